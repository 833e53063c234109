package com.norvono.common;

import static com.norvono.noraanalyzer.Ui.*;
import static org.junit.Assert.*;

import com.norvono.noraanalyzer.AppPanels;
import com.norvono.noraanalyzer.NoraAnalyzerApp;
import com.norvono.noraanalyzer.ServiceLocator;
import com.norvono.stubs.analyzer.AnalyzerServer;
import com.norvono.swing.LinePreferencePanel;
import com.norvono.user.User;
import com.norvono.user.UserVO;

import java.awt.Color;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class PreferencesDialogTest {

    @Test
    public void storedAppliedAtStartSubmitKeepsRestoreDefaultsResetsCancelReverts() throws Exception {
        System.setProperty("com.norvono.analyzer.muffins", File.createTempFile("muffins", ".properties").getPath());
        AnalyzerServer.install();
        AppPreferences prefs = AppPreferences.getInstance();
        User user = ServiceLocator.getInstance().getUserHome().findByNameAndPassword(AppState.getInstance().getDataSource(), "analyst", "analyst");
        UserVO stored = user.getVO();
        stored.setPreferences("fontName=Serif\nbackgroundColor=255,200,0\n");
        user.setVO(stored);
        NoraAnalyzerApp.main(new String[0]);
        waitFor(() -> NoraAnalyzerApp.getInstance().isShowing());
        assertEquals("Serif", NoraAnalyzerApp.getInstance().getJMenuBar().getMenu(0).getFont().getName());
        assertEquals(new Color(255, 200, 0), AppPanels.getInstance().getTabbedPane().getBackground());

        JDialog d = open();
        File logs = Files.createTempDirectory("logs").toFile();
        edt(() -> {
            find(d, LinePreferencePanel.class, null).setLineColor(Color.GREEN);
            LogSettingsPanel log = find(d, LogSettingsPanel.class, null);
            find(log, JCheckBox.class, null).doClick();
            find(log, JTextField.class, null).setText(logs.getPath());
        });
        press(d, "okayButton");
        closeMessage("Preferences Applied");
        waitFor(() -> Color.GREEN.equals(prefs.getPreferences().getInitialConflictGraphLineColor()));
        assertTrue(new File(logs, "analyzer0.log").isFile());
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

        // closing the window reverts the log settings as Cancel does
        JDialog d4 = open();
        edt(() -> ((JCheckBox) find(d4, LogSettingsPanel.class, null).getComponent(0)).doClick());
        edt(() -> d4.dispatchEvent(new WindowEvent(d4, WindowEvent.WINDOW_CLOSING)));
        waitFor(() -> !d4.isShowing());
        assertEquals("false", AppState.getInstance().getMuffin("logSettingLoggingEnabled"));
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
