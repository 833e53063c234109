package com.norvono.swing;

import javax.swing.SwingUtilities;

/**
 * Runs doWork on a background thread and then finishWork on the event thread. finishWork is told
 * whether the work failed: doWork threw, or returned an Exception; that exception is passed too.
 */
public abstract class SwingThread {
    private final Object input;

    public SwingThread(Object input) {
        this.input = input;
    }

    public abstract Object doWork(Object input);

    public abstract void finishWork(Object result, boolean failed, Exception error);

    public void start() {
        Thread t = new Thread(new Runnable() {
            public void run() {
                Object result = null;
                Exception error = null;
                try {
                    result = doWork(input);
                    if (result instanceof Exception) {
                        error = (Exception) result;
                    }
                } catch (Exception e) {
                    error = e;
                }
                final Object r = result;
                final Exception err = error;
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        finishWork(r, err != null, err);
                    }
                });
            }
        }, getClass().getName());
        t.setDaemon(true);
        t.start();
    }
}
