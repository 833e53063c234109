/*
 * Builds the controls from the stored muffins, and each listener writes its change straight back
 * with AppState.setMuffin, which also saves the file. adjustLoggingSettings reads those muffins
 * rather than the controls, using the combo only when no level is stored. It swaps the one shared
 * file handler on the root logger under a class-wide lock.
 */
package com.norvono.common;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ResourceBundle;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Log settings of the preferences dialog: logging on or off, the detail level and the directory of
 * the log files. Each change is written at once to the muffins logSettingLoggingEnabled,
 * logSettingDetailLevelAPIName and logSettingFileDirectoryPath; adjustLoggingSettings applies them.
 */
public class LogSettingsPanel extends JPanel {
    private static final String[] LEVELS = {"SEVERE", "WARNING", "INFO", "CONFIG", "FINE", "FINER", "FINEST"};
    /**
     * Static, so one handler is shared by all panels; it is read and written only inside the class
     * lock of adjustLoggingSettings.
     */
    private static Handler fileHandler;

    private final JCheckBox enabledCB;
    private final JComboBox levelCombo = new JComboBox(LEVELS);
    private final JTextField directoryTF = new JTextField(20);

    public LogSettingsPanel(PreferencesDialog dialog) {
        super(new GridBagLayout());
        ResourceBundle rb = ResourceBundle.getBundle("resource/easVisualizer");
        final AppState state = AppState.getInstance();
        // parseBoolean gives false for a missing muffin, so the box starts unticked until logging
        // has been turned on.
        enabledCB = new JCheckBox(rb.getString("TurnOnLogging"), Boolean.parseBoolean(state.getMuffin("logSettingLoggingEnabled")));
        String level = state.getMuffin("logSettingDetailLevelAPIName");
        levelCombo.setSelectedItem(level == null || level.length() == 0 ? "INFO" : level);
        directoryTF.setText(state.getMuffin("logSettingFileDirectoryPath"));

        // Listeners are attached only after the controls hold their stored values, so filling them
        // in does not write the same values back.
        enabledCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                state.setMuffin("logSettingLoggingEnabled", Boolean.toString(enabledCB.isSelected()));
            }
        });
        levelCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                state.setMuffin("logSettingDetailLevelAPIName", (String) levelCombo.getSelectedItem());
            }
        });
        // Fires on each keystroke, and setText fires a removal then an insertion, so typing
        // rewrites the muffin file many times.
        directoryTF.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                changed();
            }

            public void removeUpdate(DocumentEvent e) {
                changed();
            }

            public void changedUpdate(DocumentEvent e) {
                changed();
            }

            private void changed() {
                state.setMuffin("logSettingFileDirectoryPath", directoryTF.getText());
            }
        });
        JButton browse = new JButton("...");
        browse.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JFileChooser fc = new JFileChooser(directoryTF.getText());
                fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                if (fc.showOpenDialog(LogSettingsPanel.this) == JFileChooser.APPROVE_OPTION) {
                    directoryTF.setText(fc.getSelectedFile().getPath());
                }
            }
        });

        // Row 0 holds the checkbox across three columns; row 1 holds the level label and combo;
        // row 2 holds the directory label, the field stretched horizontally and the browse button.
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(3, 3, 3, 3);
        c.anchor = GridBagConstraints.WEST;
        c.gridx = 0; c.gridy = 0; c.gridwidth = 3;
        add(enabledCB, c);
        c.gridwidth = 1; c.gridy = 1;
        add(new JLabel(rb.getString("LogDetailLevel")), c);
        c.gridx = 1;
        add(levelCombo, c);
        c.gridx = 0; c.gridy = 2;
        add(new JLabel(rb.getString("LogFileDirectory")), c);
        c.gridx = 1; c.fill = GridBagConstraints.HORIZONTAL;
        add(directoryTF, c);
        c.gridx = 2; c.fill = GridBagConstraints.NONE;
        add(browse, c);
    }

    public boolean isLoggingEnabled() {
        return enabledCB.isSelected();
    }

    public boolean isDirectoryNameValid() {
        // Whitespace-only text fails here, as does a path that is not an existing directory.
        String d = directoryTF.getText().trim();
        return d.length() > 0 && new File(d).isDirectory();
    }

    /** Applies the stored log settings: a log file in the directory at the level (the shown one if none is stored), or none. */
    public void adjustLoggingSettings() {
        AppState state = AppState.getInstance();
        Logger root = Logger.getLogger("");
        synchronized (LogSettingsPanel.class) {
            // The old handler is removed and closed first, so a change of settings never leaves
            // two log files open at once.
            if (fileHandler != null) {
                root.removeHandler(fileHandler);
                fileHandler.close();
                fileHandler = null;
            }
            if (!Boolean.parseBoolean(state.getMuffin("logSettingLoggingEnabled"))) {
                return;
            }
            String dir = state.getMuffin("logSettingFileDirectoryPath");
            if (dir == null || !new File(dir).isDirectory()) {
                return;
            }
            try {
                String name = state.getMuffin("logSettingDetailLevelAPIName");
                // An unknown level name makes Level.parse throw, which the catch below logs,
                // leaving no file handler.
                Level level = Level.parse(name == null || name.length() == 0 ? (String) levelCombo.getSelectedItem() : name);
                // %g is the generation number, so there are at most three files, analyzer0.log to
                // analyzer2.log, each limited to 1 << 20 = 1,048,576 bytes; append mode continues
                // an existing file after a restart.
                fileHandler = new FileHandler(new File(dir, "analyzer%g.log").getPath(), 1 << 20, 3, true);
                fileHandler.setFormatter(new SimpleFormatter());
                fileHandler.setLevel(level);
                root.addHandler(fileHandler);
                // The root level is set too because a logger drops records below its own level
                // before any handler sees them; for FINE output both must be at FINE or lower.
                root.setLevel(level);
            } catch (Exception e) {
                Logger.getLogger(LogSettingsPanel.class.getName()).log(Level.WARNING, e.getMessage(), e);
            }
        }
    }
}
