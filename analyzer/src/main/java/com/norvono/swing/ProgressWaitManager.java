package com.norvono.swing;

import java.awt.Component;
import java.awt.Cursor;

/**
 * Shows and clears the wait cursor on a window or component.
 */
public class ProgressWaitManager {
    private ProgressWaitManager() {
    }

    public static void showWaitCursor(Component c) {
        if (c != null) {
            c.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }
    }

    public static void resetCursor(Component c) {
        if (c != null) {
            c.setCursor(Cursor.getDefaultCursor());
        }
    }
}
