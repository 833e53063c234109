package com.norvono.swing;

import java.awt.Rectangle;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Small helpers of the Swing client.
 */
public class Utilities {
    private Utilities() {
    }

    /** The text of key in the resource/nls bundle; a key the bundle lacks is returned as it is. */
    public static String getNLS(String key) {
        try {
            return ResourceBundle.getBundle("resource/nls").getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }

    /** Places the dialog at the centre of the frame. */
    public static void centerDialogInFrame(JFrame frame, JDialog dialog) {
        Rectangle f = frame.getBounds();
        int x = f.x + (f.width - dialog.getWidth()) / 2;
        int y = f.y + (f.height - dialog.getHeight()) / 2;
        dialog.setLocation(Math.max(0, x), Math.max(0, y));
    }
}
