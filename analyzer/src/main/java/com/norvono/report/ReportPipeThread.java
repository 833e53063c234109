/*
 * Downloads one report over HTTP on a daemon thread and shows it in a modeless dialog on the Swing
 * event thread. runReportThread creates and starts the thread. run reads the whole body as UTF-8
 * text, keeps the MIME type without its parameters, and passes both to show through invokeLater.
 * Any failure, including a status other than 200, is logged and then reported through AppState's
 * error handler, also on the event thread. addURLParam is the helper that report forms use to
 * build the query string.
 */
package com.norvono.report;

import com.norvono.common.AppState;
import com.norvono.swing.Utilities;

import java.awt.Component;
import java.awt.Dimension;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Fetches a report from the report server in the background and shows it in a window.
 */
public class ReportPipeThread extends Thread {
    private static final Logger logger = Logger.getLogger(ReportPipeThread.class.getName());
    private final String url;
    private final Component parent;

    private ReportPipeThread(String url, Component parent) {
        super("report");
        this.url = url;
        this.parent = parent;
        // Daemon thread, so a slow or hung report request does not keep the JVM running at exit.
        setDaemon(true);
    }

    /** Adds name=value (URL-encoded) to the query of url. */
    public static String addURLParam(String url, String name, String value) {
        String v = URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8);
        return url + (url.indexOf('?') < 0 ? "?" : "&") + URLEncoder.encode(name, StandardCharsets.UTF_8) + "=" + v;
    }

    public static void runReportThread(String url, Component parent) {
        new ReportPipeThread(url, parent).start();
    }

    public void run() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            int status = c.getResponseCode();
            if (status != 200) {
                throw new java.io.IOException("HTTP " + status + " from " + url);
            }
            // A missing Content-Type counts as HTML; "text/html; charset=UTF-8" becomes
            // "text/html" once the parameters after the semicolon are dropped.
            final String type = c.getContentType() == null ? "text/html" : c.getContentType().split(";")[0].trim();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                in.transferTo(out);
            }
            final String text = out.toString(StandardCharsets.UTF_8);
            // Swing components must be created on the event thread, so the dialog is built there
            // and not on this worker.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    show(type, text);
                }
            });
        } catch (final Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    AppState.getInstance().handleError(parent,
                        Utilities.getNLS("ReportFailed") + " " + e.getMessage(), Utilities.getNLS("Report"), JOptionPane.ERROR_MESSAGE);
                }
            });
        }
    }

    private void show(String type, String text) {
        // Only HTML is rendered as markup; every other content type is shown as plain text.
        JEditorPane pane = new JEditorPane(type.startsWith("text/html") ? "text/html" : "text/plain", text);
        pane.setEditable(false);
        pane.setName("report");
        // With no parent the dialog has no owner window, and setLocationRelativeTo(null) below
        // then centres it on the screen.
        JDialog dlg = new JDialog(parent == null ? null : SwingUtilities.getWindowAncestor(parent), Utilities.getNLS("Report"));
        dlg.getContentPane().add(new JScrollPane(pane));
        dlg.setSize(new Dimension(700, 500));
        dlg.setLocationRelativeTo(parent);
        dlg.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dlg.setVisible(true);
    }
}
