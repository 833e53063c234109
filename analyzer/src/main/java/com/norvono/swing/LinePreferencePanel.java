/*
 * Lets the user pick a line colour with a colour chooser and a width from 1 to 4 in a combo box,
 * and draws a sample line using both choices. The colour is kept in a field. The width is read
 * directly from the combo's selection, so the sample and getLineWidth always match the combo.
 * Every change repaints the sample.
 */
package com.norvono.swing;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Choice of a line's colour and width (1 to 4) with a sample of the line.
 */
public class LinePreferencePanel extends JPanel {
    /**
     * Default colour until setLineColor or the chooser replaces it.
     */
    private Color lineColor = Color.RED;
    /**
     * The items are Integer objects, so setSelectedItem matches only when given an int that
     * autoboxes to one of them, such as 2.
     */
    private final JComboBox widthCombo = new JComboBox(new Integer[] {1, 2, 3, 4});
    private final JPanel sample = new JPanel() {
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            Graphics2D g2 = (Graphics2D) g;
            g2.setColor(lineColor);
            g2.setStroke(new BasicStroke(getLineWidth()));
            // The line is inset 5 pixels at each end and centred vertically in the sample.
            g2.drawLine(5, getHeight() / 2, getWidth() - 5, getHeight() / 2);
        }
    };

    public LinePreferencePanel() {
        super(new FlowLayout(FlowLayout.CENTER));
        JButton colorButton = new JButton(Utilities.getNLS("LineColor"));
        colorButton.setName("lineColor");
        colorButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Color c = JColorChooser.showDialog(LinePreferencePanel.this, Utilities.getNLS("LineColor"), lineColor);
                // showDialog returns null when the user cancels, and the current colour is then
                // kept.
                if (c != null) {
                    setLineColor(c);
                }
            }
        });
        widthCombo.setName("lineWidth");
        widthCombo.setSelectedItem(2);
        widthCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                sample.repaint();
            }
        });
        sample.setPreferredSize(new Dimension(80, 20));
        add(colorButton);
        add(new JLabel(Utilities.getNLS("LineWidth")));
        add(widthCombo);
        add(sample);
    }

    public Color getLineColor() {
        return lineColor;
    }

    public void setLineColor(Color c) {
        lineColor = c;
        sample.repaint();
    }

    public int getLineWidth() {
        return (Integer) widthCombo.getSelectedItem();
    }

    /** Widths outside 1..4 are ignored. */
    public void setLineWidth(int w) {
        if (w >= 1 && w <= 4) {
            widthCombo.setSelectedItem(w);
        }
    }
}
