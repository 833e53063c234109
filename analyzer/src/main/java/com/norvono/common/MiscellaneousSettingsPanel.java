package com.norvono.common;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.ToolTipManager;
import javax.swing.border.TitledBorder;

/**
 * Miscellaneous settings of the preferences dialog: whether tooltips are shown. The choice takes
 * effect at once and is kept in the dialog's preferences as "tooltipsEnabled"; Cancel puts it back.
 */
public class MiscellaneousSettingsPanel extends JPanel {
    private final JCheckBox tooltipsCB;

    public MiscellaneousSettingsPanel(final PreferencesDialog dialog) {
        super(new FlowLayout(FlowLayout.LEFT));
        ResourceBundle rb = ResourceBundle.getBundle("resource/easVisualizer");
        setBorder(new TitledBorder(rb.getString("MiscellaneousSettings")));
        String stored = dialog.getPreferences().getProperty("tooltipsEnabled");
        tooltipsCB = new JCheckBox(rb.getString("ShowTooltips"), stored == null || Boolean.parseBoolean(stored));
        tooltipsCB.setName("tooltipsEnabled");
        tooltipsCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dialog.getPreferences().setProperty("tooltipsEnabled", Boolean.toString(tooltipsCB.isSelected()));
                ToolTipManager.sharedInstance().setEnabled(tooltipsCB.isSelected());
            }
        });
        add(tooltipsCB);
    }
}
