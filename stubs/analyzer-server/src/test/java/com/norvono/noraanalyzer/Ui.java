package com.norvono.noraanalyzer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Helpers of the Swing tests: run on the event thread, wait, find components and dialogs. */
public class Ui {
    public static <T> T edt(Callable<T> c) throws Exception {
        AtomicReference<T> r = new AtomicReference<>();
        AtomicReference<Exception> e = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                r.set(c.call());
            } catch (Exception ex) {
                e.set(ex);
            }
        });
        if (e.get() != null) throw e.get();
        return r.get();
    }

    public static void edt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    public static void waitFor(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(50);
        }
        edt(() -> { });
    }

    public static <T extends Component> List<T> all(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) found.add(type.cast(c));
            if (c instanceof Container) found.addAll(all((Container) c, type));
        }
        return found;
    }

    public static <T extends Component> T find(Container root, Class<T> type, String name) {
        for (T c : all(root, type)) {
            if (name == null || name.equals(c.getName())) return c;
        }
        return null;
    }

    /** Waits for a showing dialog whose title is title (any if null). */
    public static JDialog dialog(String title) throws Exception {
        AtomicReference<JDialog> d = new AtomicReference<>();
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && (title == null || title.equals(((JDialog) w).getTitle()))) {
                    d.set((JDialog) w);
                    return true;
                }
            }
            return false;
        });
        return d.get();
    }

    /** The message of a showing option-pane dialog with that title; the dialog is closed. */
    public static String closeMessage(String title) throws Exception {
        JDialog d = dialog(title);
        JOptionPane pane = find(d.getContentPane(), JOptionPane.class, null);
        String message = String.valueOf(pane.getMessage());
        edt(() -> d.setVisible(false));
        return message;
    }
}
