package com.norvono.swing.gem;

import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A bold caption with its value below it; a null value shows empty.
 */
public class NameAndValuePanel extends JPanel {
    public NameAndValuePanel(String name, String value) {
        super(new GridLayout(2, 1));
        JLabel nameLabel = new JLabel(name);
        nameLabel.setFont(nameLabel.getFont().deriveFont(Font.BOLD));
        JLabel valueLabel = new JLabel(value == null ? "" : value);
        add(nameLabel);
        add(valueLabel);
        setName(name);
    }
}
