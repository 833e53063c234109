package com.norvono.swing;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

/**
 * Header panel painted with a gradient from dark blue at the left edge to the panel's background
 * at the given distance in pixels.
 */
public class GradientPanel extends JPanel {
    private static final Color START = new Color(0, 51, 102);
    private final int gradientWidth;

    public GradientPanel(int gradientWidth) {
        this.gradientWidth = gradientWidth;
    }

    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setPaint(new GradientPaint(0, 0, START, Math.max(1, gradientWidth), 0, getBackground()));
        g2.fillRect(0, 0, getWidth(), getHeight());
        g2.dispose();
    }
}
