/*
 * Builds a panel whose top is a title bar with a label and three small buttons, and whose center
 * holds at most one swappable view. Each button press sends a CellPropertyViewEvent of its own
 * type to every registered listener. setView replaces the center component, and getCurrentViewType
 * reports the kind of that component from its class.
 */
package com.norvono.swing.graph;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Properties panel under a graph: a title bar with Maximize, Minimize and Restore buttons above
 * the current view (the entity or the attribute properties view, or nothing).
 */
public class CellPropertyView extends JPanel {
    /**
     * These are the codes getCurrentViewType returns; NO_VIEW also covers a set view of any other
     * class.
     */
    public static final int NO_VIEW = 0;
    public static final int ENTITY_VIEW = 1;
    public static final int ATTRIBUTE_VIEW = 2;

    private final List<CellPropertyViewListener> listeners = new ArrayList<CellPropertyViewListener>();
    private final JPanel titleBar = new JPanel(new BorderLayout());
    private final JLabel titleLabel = new JLabel(" ");
    private JComponent view;

    public CellPropertyView() {
        super(new BorderLayout());
        titleLabel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 0));
        buttons.add(button("+", CellPropertyViewEvent.MAXIMIZE));
        buttons.add(button("-", CellPropertyViewEvent.MINIMIZE));
        buttons.add(button("=", CellPropertyViewEvent.RESTORE));
        titleBar.add(titleLabel, BorderLayout.CENTER);
        titleBar.add(buttons, BorderLayout.EAST);
        titleBar.setBorder(BorderFactory.createEtchedBorder());
        add(titleBar, BorderLayout.NORTH);
    }

    /**
     * The event type is also the button's name and tooltip, so each button carries the constant
     * its events report.
     */
    private JButton button(String text, final String eventType) {
        JButton b = new JButton(text);
        b.setName(eventType);
        b.setToolTipText(eventType);
        b.setMargin(new java.awt.Insets(0, 4, 0, 4));
        b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                CellPropertyViewEvent event = new CellPropertyViewEvent(CellPropertyView.this, eventType);
                // Listeners are called over a copy of the list, so one that registers another
                // during dispatch causes no ConcurrentModificationException; the new listener is
                // first told on the next press.
                for (CellPropertyViewListener l : new ArrayList<CellPropertyViewListener>(listeners)) {
                    l.cellPropertyViewEventReceived(event);
                }
            }
        });
        return b;
    }

    public void addCellPropertyViewListener(CellPropertyViewListener l) {
        listeners.add(l);
    }

    /**
     * Uses the preferred height, so the value does not depend on the bar having been laid out.
     */
    public int getTitleBarHeight() {
        return titleBar.getPreferredSize().height;
    }

    public void setTitle(String title) {
        titleLabel.setText(title);
    }

    public boolean isViewNull() {
        return view == null;
    }

    public int getCurrentViewType() {
        if (view instanceof EntityCellPropertiesView) {
            return ENTITY_VIEW;
        }
        if (view instanceof AttributeCellPropertiesView) {
            return ATTRIBUTE_VIEW;
        }
        return NO_VIEW;
    }

    /**
     * The old view is removed first so only one component sits in CENTER; null just empties it.
     * revalidate and repaint make a shown panel pick up the change.
     */
    public void setView(JComponent newView) {
        if (view != null) {
            remove(view);
        }
        view = newView;
        if (view != null) {
            add(view, BorderLayout.CENTER);
        }
        revalidate();
        repaint();
    }
}
