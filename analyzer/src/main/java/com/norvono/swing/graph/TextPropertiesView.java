package com.norvono.swing.graph;

import com.norvono.swing.Utilities;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Read-only text of a cell's properties with a Copy button whose listeners the graph supplies.
 */
abstract class TextPropertiesView extends JPanel {
    protected final JTextArea textArea = new JTextArea();
    private final JButton copyButton = new JButton(Utilities.getNLS("Copy"));

    TextPropertiesView() {
        super(new BorderLayout());
        textArea.setEditable(false);
        copyButton.setName("copy");
        JPanel south = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        south.add(copyButton);
        add(new JScrollPane(textArea), BorderLayout.CENTER);
        add(south, BorderLayout.SOUTH);
    }

    public void addCustomCopyActionListener(ActionListener l) {
        copyButton.addActionListener(l);
    }

    public String getClipboardText() {
        return textArea.getText();
    }

    /** The text with the kind of view as a heading. */
    public String getClipboardTextForScreenCopy() {
        return getHeading() + "\n\n" + getClipboardText();
    }

    protected abstract String getHeading();

    /** The label text without HTML markup, line breaks kept as new lines. */
    static String plain(Object label) {
        if (label == null) {
            return "";
        }
        return label.toString().replaceAll("(?i)<br>|<p>", "\n").replaceAll("<[^>]*>", "").trim();
    }
}
