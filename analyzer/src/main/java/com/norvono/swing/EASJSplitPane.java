package com.norvono.swing;

import javax.swing.JSplitPane;

/**
 * Split pane whose proportional divider location may be set before it has a size: the proportion
 * is applied once the pane is first laid out.
 */
public class EASJSplitPane extends JSplitPane {
    private double pendingLocation = -1;

    public EASJSplitPane(int orientation) {
        super(orientation);
    }

    public void setDividerLocation(double proportionalLocation) {
        if (getWidth() == 0 || getHeight() == 0) {
            pendingLocation = proportionalLocation;
        } else {
            super.setDividerLocation(proportionalLocation);
        }
    }

    public void doLayout() {
        super.doLayout();
        if (pendingLocation >= 0 && getWidth() > 0 && getHeight() > 0) {
            double p = pendingLocation;
            pendingLocation = -1;
            super.setDividerLocation(p);
        }
    }
}
