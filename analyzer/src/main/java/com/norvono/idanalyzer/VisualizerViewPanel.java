package com.norvono.idanalyzer;

import com.norvono.entity.EntityInfo;
import com.norvono.noraanalyzer.AppPanels;
import com.norvono.swing.graph.EntityGraph;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Base of the client's views: a title bar (icon, title, subtitle) above the view's content pane
 * and a status line below it. The title is also published as the bound property "title" so the
 * window holding the view can follow it.
 */
public class VisualizerViewPanel extends JPanel {
    private final JLabel titleLabel = new JLabel();
    private final JLabel statusLabel = new JLabel(" ");
    private JPanel contentPane;
    private String title = "";
    private String subTitle;
    private String subTitleSeparator;
    private ImageIcon icon;
    private String clipboardText;

    public VisualizerViewPanel() {
        super(new BorderLayout());
        titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
        titleLabel.setBorder(BorderFactory.createEmptyBorder(3, 5, 3, 5));
        statusLabel.setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 5));
        add(titleLabel, BorderLayout.NORTH);
        add(statusLabel, BorderLayout.SOUTH);
    }

    public void setTitle(String title) {
        String old = getFullTitle();
        this.title = title == null ? "" : title;
        titleChanged(old);
    }

    /** Shown after the title, e.g. setSubTitle("Entity: 7", " - ") gives "title - Entity: 7". */
    public void setSubTitle(String subTitle, String separator) {
        String old = getFullTitle();
        this.subTitle = subTitle;
        this.subTitleSeparator = separator;
        titleChanged(old);
    }

    public String getFullTitle() {
        return subTitle == null ? title : title + (subTitleSeparator == null ? " " : subTitleSeparator) + subTitle;
    }

    private void titleChanged(String old) {
        final String now = getFullTitle();
        titleLabel.setText(now);
        firePropertyChange("title", old, now);
    }

    public ImageIcon getIcon() {
        return icon;
    }

    public void setIcon(ImageIcon icon) {
        this.icon = icon;
        titleLabel.setIcon(icon);
    }

    public void setContentPane(final JPanel panel) {
        if (contentPane != null) {
            remove(contentPane);
        }
        contentPane = panel;
        add(panel, BorderLayout.CENTER);
        revalidate();
        repaint();
    }

    public void setShowWaitCursor(boolean wait) {
        setCursor(Cursor.getPredefinedCursor(wait ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR));
    }

    public void setStatusMessage(String message) {
        final String text = message == null || message.length() == 0 ? " " : message;
        statusLabel.setText(text);
    }

    /**
     * A message with its detail; severity 1 is an error and 2 a warning, and both are also logged.
     * The last argument is kept for callers and not used here.
     */
    public void setStatusMessage(String message, String detail, short severity, int flags) {
        if (severity == 1 || severity == 2) {
            java.util.logging.Logger.getLogger(getClass().getName()).log(
                severity == 1 ? java.util.logging.Level.SEVERE : java.util.logging.Level.WARNING, message + " " + detail);
        }
        setStatusMessage(detail == null || detail.length() == 0 ? message : message + ": " + detail);
    }

    /** Puts text on the system clipboard and keeps it as this view's copy text. */
    public void setClipboard(String text) {
        clipboardText = text;
        if (text == null) {
            return;
        }
        try {
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(text), null);
        } catch (Exception e) {
            // no system clipboard (e.g. headless)
        }
    }

    /** Copies the view's copy text to the clipboard and returns it. */
    public Object screenCopyActionPerformed(ActionEvent e) {
        if (canScreenCopy()) {
            setClipboard(clipboardText);
        }
        return clipboardText;
    }

    public boolean canScreenCopy() {
        return true;
    }

    public Component getPrintPanel() {
        return this;
    }

    public void refreshView() {
        revalidate();
        repaint();
    }

    /** Shows the entity graph view for this entity. */
    public void setEntityGraph(EntityInfo entityInfo) {
        ((EntityGraph) AppPanels.getInstance().displayPanel(AppPanels.ENTITY_GRAPH)).setEntity(entityInfo);
    }
}
