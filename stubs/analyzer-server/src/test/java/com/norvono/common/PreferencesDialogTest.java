package com.norvono.common;

import static com.norvono.noraanalyzer.Ui.*;
import static org.junit.Assert.*;

import com.norvono.noraanalyzer.NoraAnalyzerApp;
import com.norvono.noraanalyzer.ServiceLocator;
import com.norvono.stubs.analyzer.AnalyzerServer;
import com.norvono.swing.LinePreferencePanel;

import java.awt.Color;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class PreferencesDialogTest {

    @Test
    public void submitKeepsRestoreDefaultsResetsCancelReverts() throws Exception {
        System.setProperty("com.norvono.analyzer.muffins", File.createTempFile("muffins", ".properties").getPath());
        AnalyzerServer.install();
        AppPreferences prefs = AppPreferences.getInstance();

        JDialog d = open();
        edt(() -> find(d, LinePreferencePanel.class, null).setLineColor(Color.GREEN));
        press(d, "okayButton");
        closeMessage("Preferences Applied");
        waitFor(() -> Color.GREEN.equals(prefs.getPreferences().getInitialConflictGraphLineColor()));
        assertTrue(ServiceLocator.getInstance().getUserHome().findByNameAndPassword(AppState.getInstance().getDataSource(), "analyst", "analyst")
                       .getVO().getPreferences().contains("initialConflictGraphLineColor=0,255,0"));

        JDialog d2 = open();
        press(d2, "resetButton");
        JOptionPane confirm = find(dialog("Warning").getContentPane(), JOptionPane.class, null);
        edt(() -> confirm.setValue(JOptionPane.OK_OPTION));
        closeMessage("Preferences Applied");
        waitFor(() -> Color.RED.equals(prefs.getPreferences().getInitialConflictGraphLineColor()));
        assertEquals("INFO", AppState.getInstance().getMuffin("logSettingDetailLevelAPIName"));

        JDialog d3 = open();
        edt(() -> {
            find(d3, LinePreferencePanel.class, null).setLineColor(Color.GREEN);
            ((JCheckBox) find(d3, LogSettingsPanel.class, null).getComponent(0)).doClick();
        });
        assertEquals("true", AppState.getInstance().getMuffin("logSettingLoggingEnabled"));
        press(d3, "cancelButton");
        waitFor(() -> !d3.isShowing());
        assertEquals("false", AppState.getInstance().getMuffin("logSettingLoggingEnabled"));
        assertEquals(Color.RED, prefs.getPreferences().getInitialConflictGraphLineColor());
    }

    private static JDialog open() throws Exception {
        SwingUtilities.invokeLater(() -> NoraAnalyzerApp.getInstance().showPreferences());
        return dialog("Preferences");
    }

    private static void press(JDialog d, String name) {
        JButton b = find(d.getContentPane(), JButton.class, name);
        SwingUtilities.invokeLater(b::doClick);
    }
}
