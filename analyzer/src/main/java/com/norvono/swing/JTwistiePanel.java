/*
 * Collapsible section built on a BorderLayout. A toggle button in the north acts as the header,
 * and the single content panel in the centre is shown or hidden to follow the button's selected
 * state. A click and a call to setTwistieExpandedState both end in the same method, so the button
 * and the content cannot disagree.
 */
package com.norvono.swing;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.UIManager;

/**
 * A titled section that opens and closes: a twistie (arrow) button with the title, and the
 * content below it while expanded.
 */
public class JTwistiePanel extends JPanel {
    private final JToggleButton twistie;
    private JPanel content;

    public JTwistiePanel(String title) {
        super(new BorderLayout());
        // The final true starts the section expanded, so content set later is visible until the
        // user collapses it.
        twistie = new JToggleButton(title, UIManager.getIcon("Tree.collapsedIcon"), true);
        twistie.setSelectedIcon(UIManager.getIcon("Tree.expandedIcon"));
        twistie.setBorderPainted(false);
        twistie.setContentAreaFilled(false);
        twistie.setFocusPainted(false);
        twistie.setHorizontalAlignment(JToggleButton.LEFT);
        twistie.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setTwistieExpandedState(twistie.isSelected());
            }
        });
        add(twistie, BorderLayout.NORTH);
    }

    public void setContentPanel(JPanel panel) {
        if (content != null) {
            remove(content);
        }
        content = panel;
        add(panel, BorderLayout.CENTER);
        // A replacement panel takes on the current expanded state; the old panel was removed
        // first, so only one panel sits in the centre.
        panel.setVisible(twistie.isSelected());
        revalidate();
    }

    public void setTwistieExpandedState(boolean expanded) {
        twistie.setSelected(expanded);
        if (content != null) {
            content.setVisible(expanded);
        }
        revalidate();
        repaint();
    }

    public void setShowBorder(boolean show) {
        setBorder(show ? BorderFactory.createEtchedBorder() : null);
    }
}
