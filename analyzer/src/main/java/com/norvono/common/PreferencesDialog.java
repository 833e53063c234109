/*
 * Builds and runs a modal preferences dialog with four tabs: window style (look and feel, theme,
 * font, size, colors), system settings (file paths, minimum score values, alert settings,
 * miscellaneous options), log settings, and graph line style. Two Preferences objects are built
 * from the same properties. Edits go into the working one, and the second is swapped back in on
 * cancel or window close. Path values are written straight to AppState muffins while the user
 * edits, so a MuffinsSnapshot taken at construction holds the starting muffins for writing back.
 * Most fields store on focus loss or selection, and each style change re-applies the preferences
 * to the dialog as a live sample. The static showDialog methods block until a handler hides the
 * dialog and then return it for reading.
 */
package com.norvono.common;

import com.norvono.idanalyzer.swing.App;
import com.norvono.swing.LinePreferencePanel;
import com.norvono.swing.Utilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.LookAndFeel;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.text.NumberFormatter;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Screen for users to change their screen display preferences. The 'preferences'
 * attribute is where the preferences are stored.
 *
 * @see         Preferences
 */
public class PreferencesDialog extends JDialog  {
    /**
     * Contains the screen preferences for the ID Analyzer.  If null,
     * defaults will be used
     *
     * @see         Preferences
     */
    protected Preferences preferences = null;

    /**
     * Contains the original screen preferences.  If null,
     * defaults will be used
     *
     * @see         Preferences
     */
    protected Preferences oldPreferences = null;

    /** Muffin values copied from the application
     */
    private MuffinsSnapshot oldMuffins = null;

    public static final String THEME_PACKAGE = "com.norvono.swing.theme.";
    /**
     * Prefix tested against the look-and-feel class name in checkTheme and enableTheme. Because it
     * is the bare "javax.swing", any look and feel whose class name starts with that package
     * passes the test.
     */
    public static final String PLASTIC_PACKAGE = "javax.swing";
    public static final String PLASTIC_THEME_PACKAGE =
        "javax.swingplaf.plastic.theme.";
    /**
     * Theme entry selected by setCustomTheme and by the font and size handlers when a style value
     * changes while the theme is Default or null.
     */
    public static final String CUSTOM_THEME = "Custom";

    /**
     * Application ids accepted by setAppID. IR hides the line-count and alert rows. RR gates only
     * the non-alerted row on a system parameter. Any other value leaves every row as built.
     */
    public static final int IR_APP_ID = 0;
    public static final int RR_APP_ID = 1;

    /**
     * AppLanguage entries built by initLanguageComboBox from the keys of the language resource;
     * the field stays null until that method runs.
     */
    private ArrayList languages;
    /**
     * Captured in the constructor before initComponents runs. Most resource-bundle lookups pass
     * it, while mnemonic and some text lookups use the JVM default, which is the same value at
     * construction time.
     */
    private Locale theLocale;

    /**
     * Owning application window, kept so the Restore Defaults handler can build fresh Preferences
     * against the same component.
     */
    private App parent;

/**
 * Creates an instance of PreferencesDialog for the MainWindow hosting
 * this dialog.
 *
 * @param parent Main application contructing this object.
 * @param props Contains the screen preferences for the ID Analyzer.
 *
 */
    public PreferencesDialog(App parent, Properties props) {
        // The App is cast to JFrame and to Component, so it must be a Swing frame. Passing true
        // makes the dialog modal, which is what lets showDialog block on show() until a handler
        // hides the dialog.
        super((JFrame) parent, true);
        this.parent = parent;
        // Both objects are built from the same properties. This working copy receives every edit,
        // and the second is kept for cancel and window close to swap back in.
        this.preferences = new Preferences( (Component)parent, props);
        this.oldPreferences = new Preferences( (Component)parent, props);
        // Muffins are captured now, before any field can write to AppState, so the snapshot holds
        // the values in force when the dialog opened.
        oldMuffins = new MuffinsSnapshot();

        // theLocale must be set before initComponents, which reads it for nearly every label. The
        // calls then run in dependency order: components, navigation combo entries, the theme test
        // (which may clear the theme name), the live sample, and the graph line values, which need
        // graphLinePreferencePanel to exist.
        this.theLocale = Locale.getDefault();
        initComponents();
        populateNavigationBarView();
        checkTheme();
        showSampleStyle();
        populateGraphLinePrefs();


        //Make the [OK] button be the default button, to ensure
        //an ENTER keystroke will be understood as an [OK] button push.
        // ENTER will be ignored if the user currently has focus on some
        // element where ENTER is already understood, such as in the
        // possible lookAndFeel drop down list.
        okayButton.setDefaultCapable (true);
        this.getRootPane().setDefaultButton (okayButton);

        // Hide the Language combo box and its label
        languageCombo.setVisible(false);
        languageLabel.setVisible(false);
    }

    /**
     * Must be called after construction, as the three-argument showDialog does before showing.
     * IR_APP_ID hides the label and field pairs for lines, threshold, non-alerted and hide-below.
     * RR_APP_ID leaves the other rows alone and shows the non-alerted pair only when the
     * VISUALIZER / ALLOW_ALERT_THRESHOLD_OVERRIDE system parameter is "1".
     */
    public void setAppID (int appID) {
        switch (appID) {
            case PreferencesDialog.IR_APP_ID:
                  linesLabel.setVisible(false);
                  linesTF.setVisible(false);
                  thresholdLabel.setVisible(false);
                  thresholdTF.setVisible(false);
                  nonAlertedLabel.setVisible(false);
                  nonAlertedCB.setVisible(false);
                  hideBelowThresholdLabel.setVisible(false);
                  hideBelowThresholdCB.setVisible(false);
                break;
            case PreferencesDialog.RR_APP_ID:
                  boolean showSettings = false;

                  // The constant is on the left, so a missing parameter (null) compares as false
                  // and the non-alerted pair stays hidden.
                  if("1".equalsIgnoreCase(AppState.getInstance().
                          getSystemParam("VISUALIZER","ALLOW_ALERT_THRESHOLD_OVERRIDE"))) {
                    showSettings = true;
                  }
                  nonAlertedLabel.setVisible(showSettings);
                  nonAlertedCB.setVisible(showSettings);
                break;
        }
    }

/**
 * Get the current state of the preferences showed in this dialog.
 *
 * @return Returns the preferences needed by AppPreferences for displaying
 *   the appropriate UI for the user
 */
    public Preferences getPreferences() {
        // Returns whichever object is current: the edited working copy after Submit, the kept
        // starting copy after cancel or window close, or a freshly defaulted object after Restore
        // Defaults.
        return preferences;
    }

    /**
     * Maps a font name to the string to select in the font combo. A null or empty theme counts as
     * Default. Under Default, a null stored font name or the name "Dialog" shows as the Default
     * entry. For example, theme "" with "Dialog" yields "Default", while theme "Custom" with
     * "Dialog" yields "Dialog" unchanged.
     */
    private String adjustFontComboBoxDisplayString(String name) {
        String theme = preferences.getThemeName();

        if(theme == null || theme.length() == 0) {
            theme = "Default";
        }

        if("Default".equals(theme) && (preferences.getFontName() == null
                || "Dialog".equalsIgnoreCase(name))) {
            // If we are using the default theme, we (hack) assume that
            // a null Font Name means default, which comes out as Dialog,
            // so show it as 'Default'
            name = "Default";
        }

        return name;
    }

    /**
     * Keyed on the stored size rather than the string passed in. Under the Default theme a stored
     * size of 12 displays as Default; for example, size 12 selects "Default" and size 14 selects
     * "14".
     */
    private String adjustSizeComboBoxDisplayString(String name) {
        String theme = preferences.getThemeName();

        if(theme == null || theme.length() == 0) {
            theme = "Default";
        }

        if("Default".equals(theme) && preferences.getFontSize() == 12) {
            // If we are using the default theme, we (hack) assume that
            // a Font Size value of 12 means default,
            // so show it as 'Default'
            name = "Default";
        }

        return name;
    }

/**
 * Populates all the scrollable window components and completes the assembly
 * of the JDialog elements.
 */
    private void initComponents()
    {
        // Several combos (size, font, theme, look and feel) are filled and selected from
        // preferences right after creation. Their action listeners are attached only further down,
        // so these initial selections do not run the handlers.
        topPanel = new JPanel();
        tabbedPane = new JTabbedPane();
        screenPreferencesPanel = new JPanel();
        jScrollPane2 = new JScrollPane();
        hostPanel = new JPanel();
        screenPrefsButtonsPanel = new JPanel();
        backgroundButton = new JButton();
        textButton = new JButton();
        controlButton = new JButton();
        valuesPanel = new JPanel();
        navBarViewLabel = new JLabel();
        navBarViewComboBox = new JComboBox();
        navBarViewLabel.setLabelFor(navBarViewComboBox);
        // One integer-only DecimalFormat serves two roles. It backs the NumberFormatter of the
        // five score and threshold fields, and it is the parser checkInteger1to100 uses on focus
        // loss.
        integerFormat=new DecimalFormat("###");
        integerFormat.setMaximumIntegerDigits(3);
        integerFormat.setMaximumFractionDigits(0);
        textFormatter=new NumberFormatter(integerFormat);
        sizeComboBox = new JComboBox();

        int  fontSize = preferences.getFontSize();
        // Fixed size choices follow a leading Default entry. The combo is not editable, so
        // selecting an unlisted size such as 16 keeps the first entry, Default, selected. The
        // stored size is then written back unchanged.
        String[] sizes = { "10", "12", "14", "18" };
        sizeComboBox.addItem("Default");
        String size = Integer.toString(fontSize);
        for(int i = 0; i < sizes.length; i++) {
            sizeComboBox.addItem(sizes[i]);
            if(sizes[i].equals(size)) {
                size = sizes[i];
            }
        }
        sizeComboBox.setSelectedItem(adjustSizeComboBoxDisplayString(size));
        preferences.setFontSize(fontSize);
        sizeLabel = new JLabel();
        sizeLabel.setLabelFor(sizeComboBox);
        fontComboBox = new JComboBox();

        int i =0;
        int count = 0;
        // The stored name keeps its value but takes the installed family's capitalization when one
        // matches ignoring case. For example, a stored "arial" becomes "Arial" when that family is
        // installed, and the normalized name is written back after the combo is set.
        String fontName = preferences.getFontName();
        // get the available font names from the system
        if(Toolkit.getDefaultToolkit()!=null)
        {
           // The family list comes from the local graphics environment, so it differs between
           // machines. A stored family not installed here cannot be selected, and the combo keeps
           // its first entry.
           GraphicsEnvironment ge=GraphicsEnvironment.getLocalGraphicsEnvironment();
           String fontNames[]=ge.getAvailableFontFamilyNames();
           fontComboBox.addItem("Default");
           for(; i < fontNames.length; i++)
           {
              fontComboBox.addItem(fontNames[i]);
              if(fontNames[i].equalsIgnoreCase(fontName)) {
                fontName = fontNames[i];
              }
           }
        }
        fontComboBox.setSelectedItem(adjustFontComboBoxDisplayString(fontName));
        preferences.setFontName(fontName);
        fontLabel = new JLabel();
        fontLabel.setLabelFor(fontComboBox);
        themeLabel = new JLabel();
        themeComboBox = new JComboBox();
        themeLabel.setLabelFor(themeComboBox);
        // A null or empty stored theme is normalized to "Default" before it is matched against the
        // first element of each row from getThemes().
        String theme = preferences.getThemeName();

        if(theme == null || theme.length() == 0) {
            theme = "Default";
        }

        themeComboBox.addItem("Default");
        String[][] themes = preferences.getThemes();

        for(i = 0; i < themes.length; i++) {
            themeComboBox.addItem(themes[i][0]);
            if(themes[i][0].equals(theme)) {
                theme = themes[i][0];
                themeComboBox.setSelectedItem(theme);
            }
        }

        // A stored theme that is neither Default nor a listed name is appended and selected so it
        // is not lost. For example, a stored "MyTheme" missing from getThemes() becomes an extra
        // last entry.
        if(theme != null && theme.length() > 0 && !theme.equals(
                themeComboBox.getSelectedItem())) {
            themeComboBox.addItem(theme);
            themeComboBox.setSelectedItem(theme);
        }

        themeComboBox.setSelectedItem(theme);
        // The normalized name goes back into preferences, so an empty stored theme is saved as
        // "Default" unless checkTheme clears it later in the constructor.
        preferences.setThemeName(theme);
        landfLabel = new JLabel();
        landfComboBox = new JComboBox();
        landfLabel.setLabelFor(landfComboBox);
        // get the installed look and feels
        UIManager.LookAndFeelInfo info[] = UIManager.
                getInstalledLookAndFeels();
        // An empty stored look and feel falls back to the name of the one active in UIManager, so
        // the combo shows what is in effect rather than the Default entry.
        LookAndFeel laf = UIManager.getLookAndFeel();
        String landf = preferences.getLookAndFeelName();
        if((landf == null || landf.length() == 0) && laf != null) {
            landf = laf.getName();
        }
        landfComboBox.addItem("Default");
        for(i = 0; i < info.length; i++) {
            landfComboBox.addItem(info[i].getName());
            if(info[i].getName().equals(landf)) {
                landf = info[i].getName();
                landfComboBox.setSelectedItem(landf);
            }
        }
        // Same rule as for themes: a stored name that no installed look and feel reports is
        // appended and selected.
        if(landf != null && landf.length() > 0 && !landf.equals(landfComboBox.
                getSelectedItem())) {
            landfComboBox.addItem(landf);
            landfComboBox.setSelectedItem(landf);
        }
        landfComboBox.setSelectedItem(landf);
        preferences.setLookAndFeelName(landf);
        samplePanel = new JPanel();
        sampleLabel = new JLabel();
        sampleTA = new JTextArea();
        systemPreferencesPanel = new JPanel();
        jScrollPane1 = new JScrollPane();
        controlsPanel = new JPanel();
        containerPanel = new JPanel();
        linesTF = new JTextField();
        // Stored values overwrite the field text only when present. getPreferences() is the
        // working copy built in the constructor, so it is non-null here.
        if(getPreferences() != null && getPreferences().getProperty("linesToDisplay")
           != null) {
          linesTF.setText(getPreferences().getProperty("linesToDisplay"));
        }
        linesLabel = new JLabel();
        linesLabel.setLabelFor(linesTF);
        languageLabel = new JLabel();
        languageCombo = new JComboBox();
        languageLabel.setLabelFor(languageCombo);

        browseButtonBulkLoad = new JButton();
        browseButtonCentrifuge = new JButton();
        spacerPanelLeft = new JPanel();
        spacerPanelRight = new JPanel();
        buttonPanel = new JPanel();
        okayButton = new JButton();
        resetButton = new JButton();
        cancelButton = new JButton();
        getContentPane().setLayout(new GridBagLayout());

        // Closing from the title bar first reaches the windowClosing listener below, which
        // restores the starting preferences and muffins. The dispose-on-close operation runs after
        // the listener.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(ResourceBundle.getBundle("resource/easVisualizer", theLocale)
                 .getString("ConfigureScreenPreferences") );
        setModal(true);
        addWindowListener(new java.awt.event.WindowAdapter()
        {
            public void windowClosing(java.awt.event.WindowEvent evt)
            {
                formWindowClosing(evt);
            }
        });


        topPanel.setLayout(new GridBagLayout());
        // These minimum and preferred sizes shape the tab area. The three-argument showDialog then
        // sets the whole dialog to 600 by 600.
        topPanel.setMinimumSize(new Dimension(411, 329));

        tabbedPane.setMinimumSize(new Dimension(411, 246));
        tabbedPane.setName("tabbedPane");
        tabbedPane.setPreferredSize(new Dimension(411, 356));

        screenPreferencesPanel.setLayout(new GridBagLayout());
        screenPreferencesPanel.setName("screenPreferencesPanel");

        hostPanel.setLayout(new GridBagLayout());

        screenPrefsButtonsPanel.setLayout(new GridBagLayout());
        // Icons are loaded from the classpath root, and each ImageIcon is built from the URL
        // getResource returns, so every image must be packaged for construction to succeed.
        backgroundButton.setIcon(new ImageIcon(getClass().getResource("/image/opts_16.gif")));
        backgroundButton.setText(ResourceBundle.getBundle("resource/easVisualizer",theLocale).getString("BackgroundColorEllipse"));
        // The mnemonic is the first character of a separate _MNEM resource, looked up without
        // theLocale. Each such entry must be non-empty or charAt(0) throws.
        backgroundButton.setMnemonic(ResourceBundle.getBundle("resource/easVisualizer").getString("BackgroundColorEllipse_MNEM").charAt(0));
        backgroundButton.setName("backgroundButton");
        backgroundButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                backgroundButtonActionPerformed(evt);
            }
        });

        // The three color buttons share one row. Background sits at column 0 anchored east,
        // control at column 1 centered, and text at column 2 anchored west, so equal weights pull
        // them toward the middle.
        GridBagConstraints gridBagConstraints=new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        screenPrefsButtonsPanel.add(backgroundButton, gridBagConstraints);

        textButton.setIcon(new ImageIcon(getClass().getResource("/image/opts_16.gif")));
        textButton.setText(ResourceBundle.getBundle("resource/easVisualizer",theLocale).getString("TextColorEllipse"));
        textButton.setMnemonic(ResourceBundle.getBundle("resource/easVisualizer").getString("TextColorEllipse_MNEM").charAt(0));
        textButton.setName("textButton");
        textButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                textButtonActionPerformed(evt);
            }
        });

        gridBagConstraints=new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        screenPrefsButtonsPanel.add(textButton, gridBagConstraints);

        controlButton.setIcon(new ImageIcon(getClass().getResource("/image/opts_16.gif")));
        controlButton.setText(ResourceBundle.getBundle("resource/easVisualizer",theLocale).getString("ControlColorEllipse"));
        controlButton.setMnemonic(ResourceBundle.getBundle("resource/easVisualizer").getString("ControlColorEllipse_MNEM").charAt(0));
        controlButton.setName("controlButton");
        controlButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                controlButtonActionPerformed(evt);
            }
        });

        gridBagConstraints=new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        screenPrefsButtonsPanel.add(controlButton, gridBagConstraints);

        gridBagConstraints=new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        hostPanel.add(screenPrefsButtonsPanel, gridBagConstraints);

        // valuesPanel rows run look and feel (0), theme (1), font (2) and size (3). Labels sit in
        // column 0 anchored east, and combos fill column 1 horizontally.
        valuesPanel.setLayout(new GridBagLayout());

        sizeComboBox.setName("sizeComboBox");
        // Listeners are registered only now, after each combo already holds its initial selection.
        sizeComboBox.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                sizeComboBoxActionPerformed(evt);
            }
        });

        gridBagConstraints=new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        valuesPanel.add(sizeComboBox, gridBagConstraints);

        sizeLabel.setDisplayedMnemonic(ResourceBundle.getBundle("resource/easVisualizer").getString("Size_MNEM").charAt(0));
        sizeLabel.setText(ResourceBundle.getBundle("resource/easVisualizer",theLocale).getString("Size"));

        gridBagConstraints=new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        valuesPanel.add(sizeLabel, gridBagConstraints);

        fontComboBox.setName("fontComboBox");
        fontComboBox.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                fontComboBoxActionPerformed(evt);
            }
        });

        gridBagConstraints=new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        valuesPanel.add(fontComboBox, gridBagConstraints);

        fontLabel.setDisplayedMnemonic(ResourceBundle.getBundle("resource/easVisualizer").getString("Font_MNEM").charAt(0));
        fontLabel.setText(ResourceBundle.getBundle("resource/easVisualizer",theLocale).getString("Font"));

        gridBagConstraints=new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        valuesPanel.add(fontLabel, gridBagConstraints);

        themeComboBox.setName("themeComboBox");
        themeComboBox.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                themeComboBoxActionPerformed(evt);
            }
        });

        gridBagConstraints=new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        valuesPanel.add(themeComboBox, gridBagConstraints);

        themeLabel.setDisplayedMnemonic(ResourceBundle.getBundle("resource/easVisualizer").getString("Theme_MNEM").charAt(0));
        themeLabel.setText(ResourceBundle.getBundle("resource/easVisualizer",theLocale).getString("Theme"));

        gridBagConstraints=new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        valuesPanel.add(themeLabel, gridBagConstraints);

        landfComboBox.setName("landfComboBox");
        landfComboBox.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                landfComboBoxActionPerformed(evt);
            }
        });

        gridBagConstraints=new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        valuesPanel.add(landfComboBox, gridBagConstraints);

        landfLabel.setDisplayedMnemonic(ResourceBundle.getBundle("resource/easVisualizer").getString("LookAndFeel_MNEM").charAt(0));
        landfLabel.setText(ResourceBundle.getBundle("resource/easVisualizer").getString("LookAndFeel"));

        gridBagConstraints=new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        valuesPanel.add(landfLabel, gridBagConstraints);

        gridBagConstraints=new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        hostPanel.add(valuesPanel, gridBagConstraints);

        // showSampleStyle restyles the whole dialog. This titled panel gives the user a plain
        // label and a control in which to judge colors and font.
        samplePanel.setLayout(new GridBagLayout());
        samplePanel.setBorder(new TitledBorder(ResourceBundle.getBundle("resource/easVisualizer",theLocale).getString("Sample")));
        sampleLabel.setText(ResourceBundle.getBundle("resource/easVisualizer",theLocale).getString("Label"));

        gridBagConstraints=new GridBagConstraints();
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        samplePanel.add(sampleLabel, gridBagConstraints);

        // Not editable and not focusable, so the preview never takes keyboard focus while the user
        // tabs through the style fields.
        sampleTA.setEditable(false);
        sampleTA.setText(ResourceBundle.getBundle("resource/easVisualizer",theLocale).getString("Control"));
        sampleTA.setFocusable(false);

        gridBagConstraints=new GridBagConstraints();
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        samplePanel.add(sampleTA, gridBagConstraints);

        gridBagConstraints=new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        hostPanel.add(samplePanel, gridBagConstraints);

        // Each tab's content sits in a scroll pane, so the controls stay reachable when the dialog
        // is smaller than their preferred size.
        jScrollPane2.setViewportView(hostPanel);

        gridBagConstraints=new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        screenPreferencesPanel.add(jScrollPane2, gridBagConstraints);

        tabbedPane.addTab(ResourceBundle.getBundle("resource/easVisualizer",theLocale).getString(
                "WindowPreferences"), screenPreferencesPanel);

        systemPreferencesPanel.setLayout(new GridBagLayout());
        systemPreferencesPanel.setName("systemPreferencesPanel");

        // containerPanel stacks the titled groups in column 0: file paths (row 0), minimum scores
        // (row 1), alert settings (row 2) and miscellaneous settings (row 3). The hidden language
        // pair is in row 10. GridBagLayout gives empty row numbers no space, so the gaps cost
        // nothing.
        controlsPanel.setLayout(new GridBagLayout());
        containerPanel.setLayout(new GridBagLayout());

        JPanel filesPathsPanel = new JPanel();

        GridBagConstraints gbcFilesPaths = new GridBagConstraints();
        gbcFilesPaths.gridx = 0;
        gbcFilesPaths.gridy = 0;
        gbcFilesPaths.fill = GridBagConstraints.HORIZONTAL;
        gbcFilesPaths.insets = new Insets(3,3,3,3);
        gbcFilesPaths.anchor = GridBagConstraints.EAST;
        gbcFilesPaths.weightx = 0.5;
        gbcFilesPaths.weighty = 0.1;
        containerPanel.add(filesPathsPanel,gbcFilesPaths);

        filesPathsPanel.setLayout(new GridBagLayout());
        filesPathsPanel.setBorder(new TitledBorder(ResourceBundle.getBundle("resource/easVisualizer",theLocale).getString("FilePaths")));

        bulkLoadPathLabel = new JLabel();
        // Both path fields are plain text fields. Nothing checks that the folder exists, and the
        // text is written to AppState when the field loses focus.
        bulkLoadPathTextField = new JTextField();

        // Label to TextField
        bulkLoadPathLabel.setLabelFor(bulkLoadPathTextField);
        bulkLoadPathLabel.setHorizontalAlignment(JLabel.RIGHT);
        bulkLoadPathLabel.setText(ResourceBundle.getBundle("resource/easVisualizer",theLocale).getString("FileLoadPathPreferenceLabel"));
        gbcFilesPaths = new GridBagConstraints();
        gbcFilesPaths.gridx = 0;
        gbcFilesPaths.gridy = 0;
        gbcFilesPaths.fill = GridBagConstraints.HORIZONTAL;
        gbcFilesPaths.insets = new Insets(3,3,3,3);
        gbcFilesPaths.anchor = GridBagConstraints.EAST;
        filesPathsPanel.add(bulkLoadPathLabel,gbcFilesPaths);

        // TextField
        bulkLoadPathTextField.setColumns(20);

        // The path fields read AppState muffins rather than preferences, matching the note that
        // these values are kept on this computer only. A null muffin gives an empty field.
        String bulkLoadFilePath = AppState.getInstance().getMuffin("bulkLoadDefaultPath");
        bulkLoadPathTextField.setText(bulkLoadFilePath);


        bulkLoadPathTextField.addFocusListener(new FocusAdapter()
	{
            public void focusLost(FocusEvent evt)
            {
                bulkLoadPathTextFieldFocusLost(evt);
            }
        });

        gbcFilesPaths = new GridBagConstraints();
        gbcFilesPaths.gridx = 1;
        gbcFilesPaths.gridy = 0;
        gbcFilesPaths.fill = GridBagConstraints.HORIZONTAL;
        gbcFilesPaths.insets = new Insets(3,3,3,0);
        gbcFilesPaths.anchor = GridBagConstraints.WEST;
        gbcFilesPaths.weightx = 0.5;
        gbcFilesPaths.weighty = 0.1;
        filesPathsPanel.add(bulkLoadPathTextField,gbcFilesPaths);

        //Browse Button
        browseButtonBulkLoad.setText("...");
        // The ellipsis button is borderless and fixed at 26 by 19 pixels so it fits beside its
        // text field.
        browseButtonBulkLoad.setBorder(null);
        browseButtonBulkLoad.setPreferredSize(new Dimension(26, 19));


        browseButtonBulkLoad.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                browseButtonBulkLoadActionPerformed(evt);
            }
        });

        gbcFilesPaths = new GridBagConstraints();
        gbcFilesPaths.gridx = 2;
        gbcFilesPaths.gridy = 0;
        gbcFilesPaths.anchor = GridBagConstraints.WEST;
        filesPathsPanel.add(browseButtonBulkLoad, gbcFilesPaths);

        // Custom Centrifuge path to TextField
        centrifugePathTF = new JTextField();
        centrifugePathLabel = new JLabel();

        // Label to TextField
        centrifugePathLabel.setLabelFor(centrifugePathTF);
        centrifugePathTF.setColumns(20);
        centrifugePathTF.setName("Centrifuge path");

        String centrifugePath = AppState.getInstance().getMuffin("centrifugeApplicationPath");
        centrifugePathTF.setText(centrifugePath);

        centrifugePathTF.addFocusListener(new FocusAdapter()
	{
            public void focusLost(FocusEvent evt)
            {
                centrifugePathTFFocusLost(evt);
            }
        });

        gbcFilesPaths = new GridBagConstraints();
        gbcFilesPaths.gridx = 1;
        gbcFilesPaths.gridy = 1;
        gbcFilesPaths.fill = GridBagConstraints.HORIZONTAL;
        gbcFilesPaths.insets = new Insets(3,3,3,0);
        gbcFilesPaths.anchor = GridBagConstraints.WEST;
        gbcFilesPaths.weightx = 0.5;
        gbcFilesPaths.weighty = 0.1;
        filesPathsPanel.add(centrifugePathTF,gbcFilesPaths);

        centrifugePathLabel.setHorizontalAlignment(JLabel.RIGHT);
        centrifugePathLabel.setText(ResourceBundle.getBundle("resource/easVisualizer",theLocale).getString("CentrifugePath"));
	    centrifugePathLabel.setName("");
        gbcFilesPaths = new GridBagConstraints();
        gbcFilesPaths.gridx = 0;
        gbcFilesPaths.gridy = 1;
        gbcFilesPaths.fill = GridBagConstraints.HORIZONTAL;
        gbcFilesPaths.insets = new Insets(3,3,3,3);
        gbcFilesPaths.anchor = GridBagConstraints.EAST;
        gbcFilesPaths.weightx = 0.5;
        gbcFilesPaths.weighty = 0.1;
        filesPathsPanel.add(centrifugePathLabel,gbcFilesPaths);

        //Browse Button
        browseButtonCentrifuge.setText("...");
        browseButtonCentrifuge.setBorder(null);
        browseButtonCentrifuge.setPreferredSize(new Dimension(26, 19));

        browseButtonCentrifuge.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                browseButtonCentrifugeActionPerformed(evt);
            }
        });

        gbcFilesPaths = new GridBagConstraints();
        gbcFilesPaths.gridx = 2;
        gbcFilesPaths.gridy = 1;
        gbcFilesPaths.anchor = GridBagConstraints.WEST;
        filesPathsPanel.add(browseButtonCentrifuge,gbcFilesPaths);

        //LabelNote
        noteLabel1= new JLabel();
        noteLabel1.setHorizontalAlignment(JLabel.LEFT);
        noteLabel1.setText(ResourceBundle.getBundle("resource/easVisualizer",theLocale).getString("ValueSavedOnThisComputerOnly"));

        // The note spans all three columns in row 12, below both path rows. Its weighty of 1.0
        // takes the panel's spare height, while the NORTH anchor keeps the text just under the
        // fields.
        gbcFilesPaths = new GridBagConstraints();
        gbcFilesPaths.gridx = 0;
        gbcFilesPaths.gridy = 12;
        gbcFilesPaths.gridwidth = 3;
        gbcFilesPaths.fill = GridBagConstraints.HORIZONTAL;
        gbcFilesPaths.anchor = GridBagConstraints.NORTH;
        gbcFilesPaths.weightx = 0.5;
        gbcFilesPaths.weighty = 1.0;
        gbcFilesPaths.insets = new Insets(2,0,0,0);
        filesPathsPanel.add(noteLabel1,gbcFilesPaths);

        JPanel minimumScorePanel = new JPanel();
        gbcFilesPaths = new GridBagConstraints();
        gbcFilesPaths.gridx = 0;
        gbcFilesPaths.gridy = 1;
        gbcFilesPaths.fill = GridBagConstraints.HORIZONTAL;
		gbcFilesPaths.insets = new Insets(3,3,3,3);
		gbcFilesPaths.anchor = GridBagConstraints.EAST;
        gbcFilesPaths.weightx = 0.5;
        gbcFilesPaths.weighty = 0.1;
        containerPanel.add(minimumScorePanel,gbcFilesPaths);

        minimumScorePanel.setLayout(new GridBagLayout());
        minimumScorePanel.setBorder(new TitledBorder(ResourceBundle.getBundle("resource/easVisualizer",theLocale).getString("MinimumScoreValues")));


        // The field uses the shared formatter, but its text is checked again on focus loss by
        // checkInteger1to100. That check replaces empty, unparsable or out-of-range text.
        isTF = new JFormattedTextField(textFormatter);
        isLabel= new JLabel();
        isLabel.setLabelFor(isTF);

        // "100" shows when isEntity is absent, and the focus-lost handler falls back to the same
        // "100", so change both together.
        isTF.setText("100");
        isTF.setColumns(20);
        isTF.setHorizontalAlignment(JTextField.RIGHT);
        isTF.setName("is");
        if(getPreferences() != null && getPreferences().getProperty("isEntity")
           != null) {
          isTF.setText(getPreferences().getProperty("isEntity"));
        }

        isTF.addFocusListener(new FocusAdapter()
	{
            public void focusLost(FocusEvent evt)
            {
                isTFFocusLost(evt);
            }
        });

        gbcFilesPaths = new GridBagConstraints();
        gbcFilesPaths.gridx = 1;
        gbcFilesPaths.gridy = 2;
        gbcFilesPaths.gridwidth = 2;
        gbcFilesPaths.fill = GridBagConstraints.HORIZONTAL;
		gbcFilesPaths.insets = new Insets(3,3,3,3);
		gbcFilesPaths.anchor = GridBagConstraints.WEST;
        gbcFilesPaths.weightx = 0.5;
        gbcFilesPaths.weighty = 0.1;
        minimumScorePanel.add(isTF,gbcFilesPaths);

        isLabel.setHorizontalAlignment(JLabel.RIGHT);
        isLabel.setText(ResourceBundle.getBundle("resource/easVisualizer",theLocale).getString("IsEntity"));

        gbcFilesPaths = new GridBagConstraints();
        gbcFilesPaths.gridx = 0;
        gbcFilesPaths.gridy = 2;
        gbcFilesPaths.fill = GridBagConstraints.HORIZONTAL;
		gbcFilesPaths.insets = new Insets(3,3,3,3);
		gbcFilesPaths.anchor = GridBagConstraints.EAST;
        gbcFilesPaths.weightx = 0.5;
        gbcFilesPaths.weighty = 0.1;
        minimumScorePanel.add(isLabel,gbcFilesPaths);


        closeTF = new JFormattedTextField(textFormatter);
        closeLabel= new JLabel();
        closeLabel.setLabelFor(closeTF);

        // "85" matches the fallback in closeTFFocusLost; the two must stay equal.
        closeTF.setText("85");
        closeTF.setColumns(20);
        closeTF.setHorizontalAlignment(JTextField.RIGHT);
        closeTF.setName("close");
        if(getPreferences() != null && getPreferences().getProperty("closeEntityMatch")
           != null) {
          closeTF.setText(getPreferences().getProperty("closeEntityMatch"));
        }

        closeTF.addFocusListener(new FocusAdapter()
	{
            public void focusLost(FocusEvent evt)
            {
                closeTFFocusLost(evt);
            }
        });

        gbcFilesPaths = new GridBagConstraints();
        gbcFilesPaths.gridx = 1;
        gbcFilesPaths.gridy = 3;
        gbcFilesPaths.gridwidth = 2;
        gbcFilesPaths.fill = GridBagConstraints.HORIZONTAL;
		gbcFilesPaths.insets = new Insets(3,3,3,3);
		gbcFilesPaths.anchor = GridBagConstraints.WEST;
        gbcFilesPaths.weightx = 0.5;
        gbcFilesPaths.weighty = 0.1;
        minimumScorePanel.add(closeTF,gbcFilesPaths);

        closeLabel.setHorizontalAlignment(JLabel.RIGHT);
        closeLabel.setText(ResourceBundle.getBundle("resource/easVisualizer",theLocale).getString("CloseEntityMatch"));

        gbcFilesPaths = new GridBagConstraints();
        gbcFilesPaths.gridx = 0;
        gbcFilesPaths.gridy = 3;
        gbcFilesPaths.fill = GridBagConstraints.HORIZONTAL;
		gbcFilesPaths.insets = new Insets(3,3,3,3);
		gbcFilesPaths.anchor = GridBagConstraints.EAST;
        gbcFilesPaths.weightx = 0.5;
        gbcFilesPaths.weighty = 0.1;
        minimumScorePanel.add(closeLabel,gbcFilesPaths);

        goodTF = new JFormattedTextField(textFormatter);
        goodLabel= new JLabel();
        goodLabel.setLabelFor(goodTF);
        // "35" matches the fallback in goodTFFocusLost; the two must stay equal.
        goodTF.setText("35");
        goodTF.setColumns(20);
        goodTF.setHorizontalAlignment(JTextField.RIGHT);
        goodTF.setName("good");
        if(getPreferences() != null && getPreferences().getProperty("goodRelationship")
           != null) {
          goodTF.setText(getPreferences().getProperty("goodRelationship"));
        }

        goodTF.addFocusListener(new FocusAdapter()
	{
            public void focusLost(FocusEvent evt)
            {
                goodTFFocusLost(evt);
            }
        });

        gbcFilesPaths = new GridBagConstraints();
        gbcFilesPaths.gridx = 1;
        gbcFilesPaths.gridy = 4;
        gbcFilesPaths.gridwidth = 2;
        gbcFilesPaths.fill = GridBagConstraints.HORIZONTAL;
		gbcFilesPaths.insets = new Insets(3,3,3,3);
		gbcFilesPaths.anchor = GridBagConstraints.WEST;
        gbcFilesPaths.weightx = 0.5;
        gbcFilesPaths.weighty = 0.1;
        minimumScorePanel.add(goodTF,gbcFilesPaths);

        goodLabel.setHorizontalAlignment(JLabel.RIGHT);
        goodLabel.setText(ResourceBundle.getBundle("resource/easVisualizer",theLocale).getString("GoodRelationship"));

        gbcFilesPaths = new GridBagConstraints();
        gbcFilesPaths.gridx = 0;
        gbcFilesPaths.gridy = 4;
        gbcFilesPaths.fill = GridBagConstraints.HORIZONTAL;
		gbcFilesPaths.insets = new Insets(3,3,3,3);
		gbcFilesPaths.anchor = GridBagConstraints.EAST;
        gbcFilesPaths.weightx = 0.5;
        gbcFilesPaths.weighty = 0.1;
        minimumScorePanel.add(goodLabel,gbcFilesPaths);

        anyTF = new JFormattedTextField(textFormatter);
        anyLabel= new JLabel();
        anyLabel.setLabelFor(anyTF);

        // "1" matches the fallback in anyTFFocusLost; the two must stay equal.
        anyTF.setText("1");
        anyTF.setColumns(20);
        anyTF.setHorizontalAlignment(JTextField.RIGHT);
        anyTF.setName("any");
        if(getPreferences() != null && getPreferences().getProperty("anyRelationship")
           != null) {
          anyTF.setText(getPreferences().getProperty("anyRelationship"));
        }

        anyTF.addFocusListener(new FocusAdapter()
	{
            public void focusLost(FocusEvent evt)
            {
                anyTFFocusLost(evt);
            }
        });

        gbcFilesPaths = new GridBagConstraints();
        gbcFilesPaths.gridx = 1;
        gbcFilesPaths.gridy = 5;
        gbcFilesPaths.gridwidth = 2;
        gbcFilesPaths.fill = GridBagConstraints.HORIZONTAL;
		gbcFilesPaths.insets = new Insets(3,3,3,3);
		gbcFilesPaths.anchor = GridBagConstraints.WEST;
        gbcFilesPaths.weightx = 0.5;
        gbcFilesPaths.weighty = 0.1;
        minimumScorePanel.add(anyTF,gbcFilesPaths);

        anyLabel.setHorizontalAlignment(JLabel.RIGHT);
        anyLabel.setText(ResourceBundle.getBundle("resource/easVisualizer",theLocale).getString("AnyRelationship"));

        gbcFilesPaths = new GridBagConstraints();
        gbcFilesPaths.gridx = 0;
        gbcFilesPaths.gridy = 5;
        gbcFilesPaths.fill = GridBagConstraints.HORIZONTAL;
		gbcFilesPaths.insets = new Insets(3,3,3,3);
		gbcFilesPaths.anchor = GridBagConstraints.EAST;
        gbcFilesPaths.weightx = 0.5;
        gbcFilesPaths.weighty = 0.1;
        minimumScorePanel.add(anyLabel,gbcFilesPaths);

        //LabelNote
        noteLabel= new JLabel();
        noteLabel.setHorizontalAlignment(JLabel.LEFT);
        noteLabel.setText(ResourceBundle.getBundle("resource/easVisualizer",theLocale).getString("ValueMustBeLargerThanOrEqualToThisToBeIncludedInThisCategory"));

        // Row 11 with weighty 1.0 and a SOUTH anchor places this note at the bottom of the score
        // group, below the four score rows 2 to 5.
        gbcFilesPaths = new GridBagConstraints();
        gbcFilesPaths.gridx = 0;
        gbcFilesPaths.gridy = 11;
        gbcFilesPaths.gridwidth = 3;
        gbcFilesPaths.fill = GridBagConstraints.HORIZONTAL;
        gbcFilesPaths.anchor = GridBagConstraints.SOUTH;
        gbcFilesPaths.weightx = 0.5;
        gbcFilesPaths.weighty = 1.0;
        gbcFilesPaths.insets = new Insets(10,0,0,0);
        minimumScorePanel.add(noteLabel,gbcFilesPaths);

        JPanel alertSettingsPanel = new JPanel();
        gbcFilesPaths = new GridBagConstraints();
        gbcFilesPaths.gridx = 0;
        gbcFilesPaths.gridy = 2;
        gbcFilesPaths.fill = GridBagConstraints.HORIZONTAL;
		gbcFilesPaths.insets = new Insets(3,3,3,3);
		gbcFilesPaths.anchor = GridBagConstraints.EAST;
        gbcFilesPaths.weightx = 0.5;
        gbcFilesPaths.weighty = 0.1;
        containerPanel.add(alertSettingsPanel,gbcFilesPaths);

        alertSettingsPanel.setLayout(new GridBagLayout());
        alertSettingsPanel.setBorder(new TitledBorder(ResourceBundle.getBundle("resource/easVisualizer",theLocale).getString("AlertSettings")));

        nonAlertedCB= new JCheckBox();
    
        // The box starts checked only when nonAlertedConflicts equals "true" ignoring case. An
        // absent key or any other text leaves it clear.
        if(getPreferences() != null && Boolean.TRUE.toString().equalsIgnoreCase(getPreferences().getProperty("nonAlertedConflicts")))
        {
          nonAlertedCB.setSelected(true);
        }
        nonAlertedCB.setName("nonAlertedCB");
          // An AbstractAction serves as a plain ActionListener here. Its actionPerformed forwards
          // each toggle to the handler that stores the property.
          nonAlertedCB.addActionListener(new AbstractAction()
          {
                    public void actionPerformed(ActionEvent evt)
                    {
                        nonAlertedCBActionPerformed(evt);
                    }
                }
          );
        gbcFilesPaths = new GridBagConstraints();
        gbcFilesPaths.gridx = 1;
        gbcFilesPaths.gridy = 7;
        gbcFilesPaths.gridwidth = 2;
        gbcFilesPaths.fill = GridBagConstraints.NONE;
		gbcFilesPaths.insets = new Insets(3,3,3,3);
		gbcFilesPaths.anchor = GridBagConstraints.WEST;
        gbcFilesPaths.weightx = 0.5;
        gbcFilesPaths.weighty = 0.1;
        alertSettingsPanel.add(nonAlertedCB,gbcFilesPaths);

        nonAlertedLabel= new JLabel();
        nonAlertedLabel.setLabelFor(nonAlertedCB);
        nonAlertedLabel.setHorizontalAlignment(JLabel.RIGHT);
        nonAlertedLabel.setText(ResourceBundle.getBundle("resource/easVisualizer",theLocale).getString("IncludeNonAlertedRoleAlerts"));

        gbcFilesPaths = new GridBagConstraints();
        gbcFilesPaths.gridx = 0;
        gbcFilesPaths.gridy = 7;
        gbcFilesPaths.fill = GridBagConstraints.HORIZONTAL;
		gbcFilesPaths.insets = new Insets(3,3,3,3);
		gbcFilesPaths.anchor = GridBagConstraints.EAST;
        gbcFilesPaths.weightx = 0.5;
        gbcFilesPaths.weighty = 0.1;
        alertSettingsPanel.add(nonAlertedLabel,gbcFilesPaths);

        // The threshold field gets no default text. When alertThreshold is absent it starts empty
        // and becomes "0" the first time it loses focus.
        thresholdTF = new JFormattedTextField(textFormatter);
        if(getPreferences() != null && getPreferences().getProperty("alertThreshold")
           != null) {
          thresholdTF.setText(getPreferences().getProperty("alertThreshold"));
        }

        thresholdLabel= new JLabel();
        thresholdLabel.setLabelFor(thresholdTF);

        thresholdTF.setColumns(20);
        thresholdTF.setHorizontalAlignment(JTextField.RIGHT);
        thresholdTF.setName("thresholdTF");
        // Tooltip text comes from a separate tooltip bundle. The key must exist, since
        // ResourceBundle.getString throws MissingResourceException for a missing key.
        thresholdTF.setToolTipText( ResourceBundle.getBundle("resource/tooltip", theLocale).
                                getString("preferences.sysPrefs.alertSettings.relScoreVal"));

        thresholdTF.addFocusListener(new FocusAdapter()
	{
            public void focusLost(FocusEvent evt)
            {
                thresholdTFFocusLost(evt);
            }
        });

        gbcFilesPaths = new GridBagConstraints();
        gbcFilesPaths.gridx = 1;
        gbcFilesPaths.gridy = 8;
        gbcFilesPaths.gridwidth = 2;
        gbcFilesPaths.fill = GridBagConstraints.HORIZONTAL;
		gbcFilesPaths.insets = new Insets(3,3,3,3);
		gbcFilesPaths.anchor = GridBagConstraints.WEST;
        gbcFilesPaths.weightx = 0.5;
        gbcFilesPaths.weighty = 0.1;
        alertSettingsPanel.add(thresholdTF,gbcFilesPaths);

        thresholdLabel.setHorizontalAlignment(JLabel.RIGHT);
        thresholdLabel.setText(ResourceBundle.getBundle("resource/easVisualizer",theLocale).getString("RelationshipScoreFilterValueLabel"));

        gbcFilesPaths = new GridBagConstraints();
        gbcFilesPaths.gridx = 0;
        gbcFilesPaths.gridy = 8;
        gbcFilesPaths.fill = GridBagConstraints.HORIZONTAL;
		gbcFilesPaths.insets = new Insets(3,3,3,3);
		gbcFilesPaths.anchor = GridBagConstraints.EAST;
        gbcFilesPaths.weightx = 0.5;
        gbcFilesPaths.weighty = 0.1;
        alertSettingsPanel.add(thresholdLabel,gbcFilesPaths);


        hideBelowThresholdCB= new JCheckBox();
    
        // Same rule as the non-alerted box: only "true", ignoring case, starts it checked.
        if(getPreferences() != null && Boolean.TRUE.toString().equalsIgnoreCase(getPreferences().getProperty("hideConflictBelowThresholds")))
        {
          hideBelowThresholdCB.setSelected(true);
        }
        hideBelowThresholdCB.setName("hideBelowThresholdCB");
        hideBelowThresholdCB.setToolTipText( ResourceBundle.getBundle("resource/tooltip", theLocale).
                                getString("preferences.sysPrefs.alertSettings.hideBelow"));
        hideBelowThresholdCB.addActionListener(new AbstractAction()
          {
                    public void actionPerformed(ActionEvent evt)
                    {
                        hideBelowThresholdCBActionPerformed(evt);
                    }
                }
          );
        gbcFilesPaths = new GridBagConstraints();
        gbcFilesPaths.gridx = 1;
        gbcFilesPaths.gridy = 9;
        gbcFilesPaths.gridwidth = 2;
        gbcFilesPaths.fill = GridBagConstraints.NONE;
		gbcFilesPaths.insets = new Insets(3,3,3,3);
		gbcFilesPaths.anchor = GridBagConstraints.WEST;
        gbcFilesPaths.weightx = 0.5;
        gbcFilesPaths.weighty = 0.1;
        alertSettingsPanel.add(hideBelowThresholdCB,gbcFilesPaths);

        hideBelowThresholdLabel= new JLabel();
        hideBelowThresholdLabel.setLabelFor(hideBelowThresholdCB);
        hideBelowThresholdLabel.setHorizontalAlignment(JLabel.RIGHT);
        hideBelowThresholdLabel.setText(ResourceBundle.getBundle("resource/easVisualizer",theLocale).getString("HideRolealertsBelowFilterValueLabel"));

        gbcFilesPaths = new GridBagConstraints();
        gbcFilesPaths.gridx = 0;
        gbcFilesPaths.gridy = 9;
        gbcFilesPaths.fill = GridBagConstraints.HORIZONTAL;
		gbcFilesPaths.insets = new Insets(3,3,3,3);
		gbcFilesPaths.anchor = GridBagConstraints.EAST;
        gbcFilesPaths.weightx = 0.5;
        gbcFilesPaths.weighty = 0.1;
        alertSettingsPanel.add(hideBelowThresholdLabel,gbcFilesPaths);


        // linesTF is a plain text field, so its text is stored exactly as typed, with no range
        // check, unlike the formatted score fields.
        linesTF.setColumns(20);
        linesTF.setHorizontalAlignment(JTextField.RIGHT);
        linesTF.setName("linesTF");

        linesTF.addFocusListener(new FocusAdapter()
	{
            public void focusLost(FocusEvent evt)
            {
                linesTFFocusLost(evt);
            }
        });

        gbcFilesPaths = new GridBagConstraints();
        gbcFilesPaths.gridx = 1;
        gbcFilesPaths.gridy = 6;
        gbcFilesPaths.gridwidth = 2;
        gbcFilesPaths.fill = GridBagConstraints.HORIZONTAL;
		gbcFilesPaths.insets = new Insets(3,3,3,3);
		gbcFilesPaths.anchor = GridBagConstraints.WEST;
        gbcFilesPaths.weightx = 0.5;
        gbcFilesPaths.weighty = 0.1;
        alertSettingsPanel.add(linesTF,gbcFilesPaths);

        linesLabel.setHorizontalAlignment(JLabel.RIGHT);
        linesLabel.setText(ResourceBundle.getBundle("resource/easVisualizer",theLocale).getString("LinesToDisplayInRoleAlertList"));

        gbcFilesPaths = new GridBagConstraints();
        gbcFilesPaths.gridx = 0;
        gbcFilesPaths.gridy = 6;
        gbcFilesPaths.fill = GridBagConstraints.HORIZONTAL;
		gbcFilesPaths.insets = new Insets(3,3,3,3);
		gbcFilesPaths.anchor = GridBagConstraints.EAST;
        gbcFilesPaths.weightx = 0.5;
        gbcFilesPaths.weighty = 0.1;
        alertSettingsPanel.add(linesLabel,gbcFilesPaths);

        // The miscellaneous group is a separate panel that receives this dialog. It sits in row 3
        // of the system settings stack.
        miscellaneousSettingsPanel = new MiscellaneousSettingsPanel(this);
        gbcFilesPaths = new GridBagConstraints();
        gbcFilesPaths.gridx = 0;
        gbcFilesPaths.gridy = 3;
        gbcFilesPaths.fill = GridBagConstraints.HORIZONTAL;
        gbcFilesPaths.insets = new Insets(3,3,3,3);
        gbcFilesPaths.anchor = GridBagConstraints.EAST;
        gbcFilesPaths.weightx = 0.5;
        gbcFilesPaths.weighty = 0.1;
        containerPanel.add(miscellaneousSettingsPanel,gbcFilesPaths);

        // The language pair is still laid out in row 10 even though the constructor hides it.
        languageLabel.setHorizontalAlignment(JLabel.RIGHT);
        languageLabel.setText(ResourceBundle.getBundle("resource/easVisualizer",theLocale).getString("Language"));

        // Used to display the root locale to user via tool tip text when
        // user holds shift and clicks mouse on Language label.

        languageLabel.addMouseListener(new MouseAdapter()
                            {
                public void mouseReleased(MouseEvent e)
                {
                    languageLabelMouseReleased(e);
                }
            });

        gbcFilesPaths = new GridBagConstraints();
        gbcFilesPaths.gridx = 0;
        gbcFilesPaths.gridy = 10;
        gbcFilesPaths.fill = GridBagConstraints.HORIZONTAL;
		gbcFilesPaths.insets = new Insets(3,3,3,3);
		gbcFilesPaths.anchor = GridBagConstraints.EAST;
        containerPanel.add(languageLabel,gbcFilesPaths);

        languageCombo.setDoubleBuffered(true);
		languageCombo.setMinimumSize(new Dimension(50,18));
		languageCombo.setPreferredSize(new Dimension(50,20));


        languageCombo.addActionListener(new java.awt.event.ActionListener()
                            {
		                          public void actionPerformed(java.awt.event.ActionEvent evt)
		                          {
				                        languageComboActionPerformed(evt);
		                          }
        });

        gbcFilesPaths = new GridBagConstraints();
        gbcFilesPaths.gridx = 1;
        gbcFilesPaths.gridy = 10;
        gbcFilesPaths.gridwidth = 2;
        gbcFilesPaths.fill = GridBagConstraints.HORIZONTAL;
		gbcFilesPaths.insets = new Insets(3,3,3,3);
		gbcFilesPaths.anchor = GridBagConstraints.WEST;
        containerPanel.add(languageCombo,gbcFilesPaths);

        gbcFilesPaths = new GridBagConstraints();
        gbcFilesPaths.gridx = 1;
        gbcFilesPaths.gridy = 1;
        // containerPanel sits in column 1 with no horizontal weight. The spacer panels in columns
        // 0 and 2 each carry weightx 0.5, so extra width is split evenly on both sides and the
        // groups stay centered.
        gbcFilesPaths.fill = GridBagConstraints.BOTH;
		gbcFilesPaths.insets = new Insets(15,3,3,3);
        controlsPanel.add(containerPanel,gbcFilesPaths);

		gbcFilesPaths = new GridBagConstraints();
        gbcFilesPaths.gridx = 0;
        gbcFilesPaths.gridy = 1;
        gbcFilesPaths.fill = GridBagConstraints.BOTH;
		gbcFilesPaths.weightx = 0.5;
		gbcFilesPaths.insets = new Insets(0,15,0,0);
		controlsPanel.add(spacerPanelLeft,gbcFilesPaths);

		gbcFilesPaths = new GridBagConstraints();
        gbcFilesPaths.gridx = 2;
        gbcFilesPaths.gridy = 1;
        gbcFilesPaths.fill = GridBagConstraints.BOTH;
		gbcFilesPaths.weightx = 0.5;
		gbcFilesPaths.insets = new Insets(0,0,0,15);
		controlsPanel.add(spacerPanelRight,gbcFilesPaths);

        jScrollPane1.setViewportView(controlsPanel);

        gbcFilesPaths = new GridBagConstraints();
        gbcFilesPaths.fill = GridBagConstraints.BOTH;
		gbcFilesPaths.weightx = 1.0;
        gbcFilesPaths.weighty = 1.0;
        systemPreferencesPanel.add(jScrollPane1, gbcFilesPaths);

        tabbedPane.addTab(ResourceBundle.getBundle("resource/easVisualizer",theLocale).getString(
                "SystemPreferences"), systemPreferencesPanel);


        // Log settings live in their own panel, given this dialog. Its values are checked and
        // applied only by the Submit and Restore Defaults handlers.
        logSettingsPanel = new LogSettingsPanel( this );
        JPanel logPanel = new JPanel();
        GridBagLayout gbl = new GridBagLayout();
        logPanel.setLayout( gbl );
        // NONE fill with a CENTER anchor keeps the log panel at its preferred size in the middle
        // of the tab.
        gbl.setConstraints( logSettingsPanel, new GridBagConstraints(0,0,1,1,0,0,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
        logPanel.add( logSettingsPanel );
        tabbedPane.addTab( ResourceBundle.getBundle("resource/easVisualizer",theLocale).getString("LogSettings"),logPanel);

        // Add graph preferences tab
        JPanel graphPanel = new JPanel();        
        graphPanel.setLayout( new GridBagLayout() );
        GridBagConstraints gbc = null;
        
        JTextPane graphInstructions = new JTextPane();
        // Instructions go in a read-only text pane with centered paragraphs. The bundle key is
        // read without theLocale.
        graphInstructions.setText(ResourceBundle.getBundle("resource/easVisualizer")
                    .getString("GraphPreferencesOriginalRoleAlertInstructions"));
        SimpleAttributeSet attributes = new SimpleAttributeSet();          
        StyleConstants.setAlignment(attributes, StyleConstants.ALIGN_CENTER);         
        graphInstructions.setParagraphAttributes(attributes, false);
        graphInstructions.setEditable(false);
        graphInstructions.setOpaque(true);
        UIDefaults instructionsPanelDefaults = UIManager.getLookAndFeelDefaults();
        // The pane takes the look and feel's "control" color so it blends with the tab. A new
        // Color is built from the red, green and blue parts, so the pane holds a plain Color
        // rather than the object stored in the defaults.
        if(null != instructionsPanelDefaults.getColor("control")) {
            Color lafBG = instructionsPanelDefaults.getColor("control");
            graphInstructions.setBackground(new Color(lafBG.getRed(),lafBG.getGreen(),lafBG.getBlue()));
        }
        // The line panel supplies the color and width copied into preferences on Submit.
        // populateGraphLinePrefs loads the stored values into it after construction.
        graphLinePreferencePanel = new LinePreferencePanel();

        //Row 1
        gbc = new GridBagConstraints();
        // Rows 1 and 4 are empty panels with weighty 0.5, and rows 2 and 3 carry 0.2, so spare
        // height is shared 0.5 : 0.2 : 0.2 : 0.5. With 140 extra pixels that gives 50, 20, 20 and
        // 50, which centers the instructions and line panel vertically.
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 3;
        gbc.weightx = 1.0;
        gbc.weighty = 0.5;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(0,0,0,0);
        graphPanel.add(new JPanel(),gbc);    

        //Row 2
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = 3;
        gbc.weightx = 1.0;
        gbc.weighty = 0.2;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(0,30,0,30);
        graphPanel.add(graphInstructions,gbc);
        
        //Row 3
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 2;
        gbc.weightx = 1.0;
        gbc.weighty = 0.2;
        gbc.gridwidth = 1;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(0,0,0,0);
        graphPanel.add(graphLinePreferencePanel,gbc);
        
        //Row 4
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 3;
        gbc.gridwidth = 3;
        gbc.weightx = 1.0;
        gbc.weighty = 0.5;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(0,0,0,0);
        graphPanel.add(new JPanel(),gbc);
                
        // Add tab
        tabbedPane.addTab( ResourceBundle.getBundle("resource/easVisualizer").getString("GraphPreferences"),graphPanel);
        
        gbcFilesPaths = new GridBagConstraints();
        gbcFilesPaths.fill = GridBagConstraints.BOTH;
		gbcFilesPaths.weightx = 1.0;
        gbcFilesPaths.weighty = 1.0;
        gbcFilesPaths.insets = new Insets(0,0,0,2);
        // The tabs take all spare space in the top panel; the button row below keeps its preferred
        // height.
        topPanel.add(tabbedPane, gbcFilesPaths);

        buttonPanel.setLayout(new GridBagLayout());
        okayButton.setIcon(new ImageIcon(getClass().getResource("/image/submit_16.gif")));
        // Submit, Restore Defaults and Cancel sit in columns 0 to 2 with equal weight. Submit
        // anchors east and Cancel west, which pulls the three buttons together.
        okayButton.setMnemonic(ResourceBundle.getBundle("resource/easVisualizer").getString("Submit_MNEM").charAt(0));
        okayButton.setText(ResourceBundle.getBundle("resource/easVisualizer",theLocale).getString("Submit"));
        okayButton.setName("okayButton");
        okayButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                okayButtonActionPerformed(evt);
            }
        });

        gridBagConstraints=new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(8, 3, 8, 3);
        buttonPanel.add(okayButton, gridBagConstraints);

        resetButton.setIcon(new ImageIcon(getClass().getResource("/image/stop_16.gif")));
        resetButton.setText(ResourceBundle.getBundle("resource/easVisualizer",theLocale).getString("RestoreDefaults"));
        resetButton.setMnemonic(ResourceBundle.getBundle("resource/easVisualizer").getString("Reset_MNEM").charAt(0));
        resetButton.setName("resetButton");
        resetButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                resetButtonActionPerformed(evt);
            }
        });

        gridBagConstraints=new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(8, 3, 8, 3);
        buttonPanel.add(resetButton, gridBagConstraints);

        cancelButton.setIcon(new ImageIcon(getClass().getResource("/image/cancl_16.gif")));
        cancelButton.setMnemonic(ResourceBundle.getBundle("resource/easVisualizer").getString("Cancel_MNEM").charAt(0));
        cancelButton.setText(ResourceBundle.getBundle("resource/easVisualizer",theLocale).getString("Cancel"));
        cancelButton.setName("cancelButton");
        cancelButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                cancelButtonActionPerformed(evt);
            }
        });

        gridBagConstraints=new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(8, 3, 8, 0);
        buttonPanel.add(cancelButton, gridBagConstraints);

        gridBagConstraints=new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(4, 0, 4, 2);
        // The button panel goes in row 1 below the tabs, anchored east and not stretched
        // horizontally.
        topPanel.add(buttonPanel, gridBagConstraints);

        gridBagConstraints=new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        getContentPane().add(topPanel, gridBagConstraints);
    }

/**
 * Shows the default locale as tool tip text of the Language combo box
 * when the shift key is held.
 *
 * @param evt the MouseEvent related to this callback
 */
    private void languageLabelMouseReleased(MouseEvent evt)
    {
      // Holding Shift while releasing the mouse on the language label puts the default locale's
      // string, e.g. "en_US", in the combo's tooltip.
      if (evt.isShiftDown()) {
         languageCombo.setToolTipText( Locale.getDefault().toString() );
      }
    }

/**
 * Save the language preference.
 *
 * @param evt the ActionEvent related to this callback
 */
    private void languageComboActionPerformed(ActionEvent evt)
    {
        // The cast requires the selected entry to be an AppLanguage. Language and country are
        // stored separately; for example, a locale of fr_CA stores "fr" and "CA". A null locale
        // changes nothing.
        Locale selectedLocale = ((AppLanguage) languageCombo.getSelectedItem()).getLocale();

		if(selectedLocale!=null)
		{
            preferences.setAppLocaleLanguage( selectedLocale.getLanguage() );
			preferences.setAppLocaleCountry( selectedLocale.getCountry() );
		}
    }

/**
 * Browse centrifuge directory.
 *
 * @param evt the ActionEvent related to this callback
 */
    private void browseButtonCentrifugeActionPerformed(ActionEvent evt)
    {
      // The muffin is written after the chooser closes whether or not a folder was picked. On
      // cancel the field keeps its text, and that same text is stored.
      browseForPath(centrifugePathTF);
      setCentrifugePathMuffin();
    }

    /**
 * Browse bulk loading directory.
 *
 * @param evt the ActionEvent related to this callback
 */
    private void browseButtonBulkLoadActionPerformed(ActionEvent evt)
    {
        // Same flow for the bulk-load field: browse, then write the field text to AppState.
        browseForPath(bulkLoadPathTextField);
        setBulkLoadPathMuffin();
    }

    /**
 * Focus Lost on Bulk Load path.
 *
 * @param evt the FocusEvent related to this callback
 */
    private void bulkLoadPathTextFieldFocusLost(FocusEvent evt)
    {
       // Typed paths reach AppState as soon as focus leaves the field, before Submit. Cancel and
       // window close undo them through the muffin snapshot.
       setBulkLoadPathMuffin();
    }

/**
 * Stores whether blue globes are shown, according to the selected view.
 */
    private void navBarViewComboBoxActionPerformed(ActionEvent evt) {
        // Index 0 is the menu-icons entry and index 1 the blue-globes entry, in the order
        // populateNavigationBarView adds them.
        if(navBarViewComboBox.getSelectedIndex() == 0) {
            preferences.setShowBlueGlobes(false);
        } else {
            preferences.setShowBlueGlobes(true);
        }
    }

/**
 * Validates the isTF field and stores its value.
 */
    private void isTFFocusLost(FocusEvent evt) {
        // Each score handler validates, then stores. The preference receives either text that
        // checkInteger1to100 accepted or the field's default, and the field is rewritten with that
        // same text.
        String trimPathTF = checkInteger1to100(isTF,"100");
        getPreferences().setProperty("isEntity",trimPathTF);
    }

/**
 * Validates the closeTF field and stores its value.
 */
    private void closeTFFocusLost(FocusEvent evt) {
        String trimPathTF = checkInteger1to100(closeTF,"85");
        getPreferences().setProperty("closeEntityMatch",trimPathTF);
    }

/**
 * Validates the anyTF field and stores its value.
 */
    private void anyTFFocusLost(FocusEvent evt) {
        String trimPathTF = checkInteger1to100(anyTF,"1");
        getPreferences().setProperty("anyRelationship",trimPathTF);
    }

/**
 * Validates the goodTF field and stores its value.
 */
    private void goodTFFocusLost(FocusEvent evt) {
        String trimPathTF = checkInteger1to100(goodTF,"35");
        getPreferences().setProperty("goodRelationship",trimPathTF);
    }

/**
 * Stores the Centrifuge path.
 *
 * @param evt the FocusEvent related to this callback
 */
    private void centrifugePathTFFocusLost(FocusEvent evt)
    {
        setCentrifugePathMuffin();
        return;
    }

/**
 * Stores the LinesTF field data.
 *
 * @param evt the FocusEvent related to this callback
 */
  private void linesTFFocusLost(FocusEvent evt)
  {
    // Stored without validation, unlike the score and threshold fields.
    getPreferences().setProperty("linesToDisplay", linesTF.getText());
  }

/**
 * Validates the thresholdTF field data.
 *
 * @param evt the FocusEvent related to this callback
 */
  private void thresholdTFFocusLost(FocusEvent evt)
  {
    // The fallback is "0", so a cleared field stores a threshold of 0 rather than the earlier
    // value.
    String trimPathTF = checkInteger1to100(thresholdTF,"0");

    this.getPreferences().setProperty("alertThreshold",trimPathTF);
  }

/**
 * Completes the business logic of verifying if a field has an integer value between 0 and 100.
 *
 * @param jTextField that may need replacement when out of the valid range.
 * @param defaultAlternative value used when the field is empty or out of range.
 * @return String with a valid correct integer in range of 0 to 100
 */
  private String checkInteger1to100(JTextField jTextField, String defaultAlternative) {
      // The accepted range is 0 through 100 inclusive. Empty or null text, text integerFormat
      // cannot parse, and values below 0 or above 100 all become the default. For example, "150"
      // with default "85" yields "85", "abc" yields the default via ParseException, "-5" fails the
      // range test, and "0" is kept.
      String trimPathTF = jTextField.getText();
      if (trimPathTF != null && trimPathTF.length() == 0) {
        trimPathTF = defaultAlternative;
      }
      Number valueToCheck = null;
      if (trimPathTF == null) {
        trimPathTF = defaultAlternative;
      } else {
          try {
              valueToCheck = integerFormat.parse(trimPathTF);
              if (valueToCheck.intValue() < 0 || valueToCheck.intValue() > 100) {
                trimPathTF = defaultAlternative;
              }
          } catch (ParseException parseException) {
                trimPathTF = defaultAlternative;
          }
      }

      // Writing the result back makes the field show exactly what is returned, replacing a
      // rejected entry on screen.
      jTextField.setText(trimPathTF);
      return trimPathTF;
  }


    private void nonAlertedCBActionPerformed(ActionEvent evt)
    {
      // Checked stores "true"; unchecked passes null instead of "false". The constructor reads any
      // value other than "true" as unchecked, while refreshInbox compares the raw strings with the
      // starting copy.
      String includeNonAlerted=Boolean.toString(nonAlertedCB.isSelected());

      if(!nonAlertedCB.isSelected())
      {
        includeNonAlerted=null;
      }
      getPreferences().setProperty("nonAlertedConflicts",includeNonAlerted);
    }

    private void hideBelowThresholdCBActionPerformed(ActionEvent evt)
    {
      // Same convention as the non-alerted box: "true" when checked, null when cleared.
      String hideConflictBelowThresholds=Boolean.toString(hideBelowThresholdCB.isSelected());

      if(!hideBelowThresholdCB.isSelected())
      {
        hideConflictBelowThresholds=null;
      }
      getPreferences().setProperty("hideConflictBelowThresholds",hideConflictBelowThresholds);
    }

/**
 * User selects name of theme to use, set up the related preferences value
 *
 * @param evt the ActionEvent related to this callback
 */
    private void themeComboBoxActionPerformed(ActionEvent evt)
    {
        // Choosing Default moves the font and size combos to Default, whose own handlers then
        // store font "Default" and size 12. Any other theme selects the Metal entry of the
        // look-and-feel combo, whose handler reruns checkTheme and the sample.
        preferences.setThemeName((String) themeComboBox.getSelectedItem());

        if("Default".equals(preferences.getThemeName())) {
            fontComboBox.setSelectedItem("Default");
            sizeComboBox.setSelectedItem("Default");
        } else {
            landfComboBox.setSelectedItem("Metal");
        }
        showSampleStyle();
    }

/**
 * Closing the window cancel whatever changes have not been applied
 *
 * @param evt the WindowEvent related to this callback
 */
    private void formWindowClosing(WindowEvent evt)
    {
        // Unlike cancel, closing the window does not touch the tooltip manager. It swaps in the
        // starting preferences, writes the snapshot muffins back and re-applies the style before
        // hiding.
        preferences = oldPreferences;
        oldMuffins.resetActualMuffinValuesFromSnapshot();
        showSampleStyle();
        this.setVisible(false);
    }

/**
 * 'Other' screen size selected.  Set the visual example;
 * nulls remove previous values
 *
 * @param e the ActionEvent related to this callback
 */
    private void sizeComboBoxActionPerformed(ActionEvent e)
    {
        // Default or empty maps to 12, the size adjustSizeComboBoxDisplayString shows as Default.
        // A listed size is parsed and, when the theme is null or Default, the theme moves to
        // Custom. For example, picking "14" under Default stores 14 and selects Custom, whose
        // handler then moves the look and feel to Metal.
        String size=(String) sizeComboBox.getSelectedItem ();
        if(size == null || size.length() == 0 || "Default".equals(size)) {
            preferences.setFontSize(12);
        } else {
            preferences.setFontSize(Integer.parseInt(size));
            if(preferences.getThemeName() == null || "Default".
               equalsIgnoreCase(preferences.getThemeName())) {
                themeComboBox.setSelectedItem(CUSTOM_THEME);
            }
        }
        showSampleStyle();
    }
/**
 * 'Other' screen font selected.  Set the visual example;
 * nulls remove previous values
 *
 * @param e the ActionEvent related to this callback
 */
  private void fontComboBoxActionPerformed(ActionEvent e)
    {
        // The selected string is stored as is, including the literal "Default". A real family
        // chosen while the theme is null or Default moves the theme to Custom through the same
        // handler chain as the size combo.
        String font=(String) fontComboBox.getSelectedItem ();
        preferences.setFontName(font);
        if(!"Default".equalsIgnoreCase(preferences.getFontName()) &&
           (preferences.getThemeName() == null || "Default".
            equalsIgnoreCase(preferences.getThemeName()))) {
            themeComboBox.setSelectedItem(CUSTOM_THEME);
        }
        showSampleStyle();
    }

/**
 * User select one the available Look and Feel options.
 *
 * @param evt the ActionEvent related to this callback
 */
    private void landfComboBoxActionPerformed(ActionEvent evt)
    {
        // The new name must be stored before checkTheme, which reads the look-and-feel class from
        // preferences and clears the theme and disables the style controls when the test fails.
        preferences.setLookAndFeelName((String) landfComboBox.getSelectedItem ());
        checkTheme();
        showSampleStyle();
    }

/**
 * User activated the functionality to save the current screen preferences and
 *   to complete the work of this object in this session.
 *
 * @param evt the ActionEvent related to this callback
 */
    private void okayButtonActionPerformed(ActionEvent evt)
    {
        // Force the focus to happen on OK button, which may cause Focus Lost
        // to have to be confirmed inmediately with last minute form review.
        okayButton.requestFocus();

        // When logging is on but its folder fails validation, an error is shown and the method
        // returns with the dialog still open. None of the steps below run, so the user can correct
        // the path or cancel.
        if (logSettingsPanel.isLoggingEnabled() &&
          !logSettingsPanel.isDirectoryNameValid() ) {

            JOptionPane.showMessageDialog(
                this,
                ResourceBundle.getBundle("resource/easVisualizer").getString(
                            "When_Turn_on_logging_is_selected_a_valid_path_for_logging_files_must_be_provided__Either_unselect_Turn_on_logging_or_enter_a_valid_path"),
                ResourceBundle.getBundle("resource/easVisualizer").getString("LogSettings"),
                JOptionPane.ERROR_MESSAGE);

            return;
        }

        // Graph line values are copied into preferences only here, not on each change, so cancel
        // and close never carry them over.
        getPreferences().setInitialConflictGraphLineColor(graphLinePreferencePanel.getLineColor());
        getPreferences().setInitialConflictGraphLineWidth(graphLinePreferencePanel.getLineWidth());
        // Hiding the modal dialog lets showDialog's show() call return once this handler finishes.
        // The restart notice is parented to the owner window because this dialog is no longer
        // visible, and the log panel applies its settings last.
        this.setVisible(false);
        JOptionPane.showMessageDialog(getOwner(),ResourceBundle.getBundle("resource/easVisualizer").getString("MustRestartForPreferencesToTakeEffect"),ResourceBundle.getBundle("resource/easVisualizer").getString("PreferencesApplied"),JOptionPane.INFORMATION_MESSAGE);


        logSettingsPanel.adjustLoggingSettings();
    }

/**
 * The user canceled the dialog; return to the original screen preferences
 *   passed in at time of construction, if there were any (factory defaults
 *   will be shown otherwise) and hide the dialog, finishing the dialog.
 *
 * @param evt the ActionEvent related to this callback
 */
    private void cancelButtonActionPerformed(ActionEvent evt)
    {
        // The tooltip manager is application-wide, so cancel sets it back to what the starting
        // preferences say. It is enabled when oldPreferences is null or tooltipsEnabled is absent,
        // and otherwise only for "true" ignoring case.
        boolean tooltipsEnabled = true;
            if(this.oldPreferences != null) {
                if(this.oldPreferences.getProperty("tooltipsEnabled") == null) {
                    tooltipsEnabled = true;
                } else {
                    tooltipsEnabled = Boolean.TRUE.toString().equalsIgnoreCase(this.oldPreferences.getProperty("tooltipsEnabled"));

                }
             }
        javax.swing.ToolTipManager.sharedInstance().setEnabled(tooltipsEnabled);
        // After the swap, getPreferences returns the starting copy. The muffin snapshot is written
        // back and the style re-applied so the dialog shows the values in force before editing.
        preferences = oldPreferences;        
        oldMuffins.resetActualMuffinValuesFromSnapshot();
        showSampleStyle();
        this.setVisible(false);
    }

/**
 * The 'restore' option was selected; after confirmation, replace the preferences
 * and muffin values with their defaults.
 *
 * @param evt the ActionEvent related to this callback
 */
    private void resetButtonActionPerformed(ActionEvent evt)
    {
        // Any answer other than OK in the confirmation returns with nothing changed.
        if(JOptionPane.showConfirmDialog(this,ResourceBundle.getBundle("resource/easVisualizer").getString("RestoreDefaultPrefencesMessage"),ResourceBundle.getBundle("resource/easVisualizer").getString("Warning"),
                                JOptionPane.OK_CANCEL_OPTION,JOptionPane.WARNING_MESSAGE) !=
            JOptionPane.OK_OPTION) {
            return;
        }

        // A Preferences built from an empty property string replaces the working copy, so every
        // value falls back to the Preferences defaults. The muffins are reset in AppState, and the
        // dialog then closes as Submit does but without copying the graph line values.
        this.preferences = new Preferences((Component)parent, Preferences.stringToProperties(""));

        AppState.getInstance().restoreDefaultMuffinValues();

        this.setVisible(false);
        JOptionPane.showMessageDialog(getOwner(),ResourceBundle.getBundle("resource/easVisualizer").getString("MustRestartForPreferencesToTakeEffect"),ResourceBundle.getBundle("resource/easVisualizer").getString("PreferencesApplied"),JOptionPane.INFORMATION_MESSAGE);

        logSettingsPanel.adjustLoggingSettings();
    }

/**
 * Accept from the user the new color to use. (For all the window components panels.)
 *
 * @param evt the ActionEvent related to this callback
 */
    private void controlButtonActionPerformed(ActionEvent evt)
    {
        // JColorChooser.showDialog returns null when the chooser is cancelled, so the theme and
        // color change only on a real pick. The theme moves to Custom before the color is stored,
        // and the sample is refreshed either way.
        Color newColor = JColorChooser.showDialog(this,ResourceBundle.getBundle("resource/easVisualizer",theLocale).getString("ChooseControlColor"),preferences.getControlColor(false));
        if(newColor != null) {
            setCustomTheme();
            preferences.setControlColor(newColor);
        }
        showSampleStyle();
    }

/**
 * Accept from the user the new color to use (for all the text of the window components).
 *
 * @param evt the ActionEvent related to this callback
 */
    private void textButtonActionPerformed(ActionEvent evt)
    {
        // Same flow as the control color, applied to the text color.
        Color newColor = JColorChooser.showDialog(this,ResourceBundle.getBundle("resource/easVisualizer",theLocale).getString("ChooseTextColor"),preferences.getTextColor(false));
        if(newColor != null) {
            setCustomTheme();
            preferences.setTextColor(newColor);
        }
        showSampleStyle();
    }

/**
 * Accept from the user the new background color to use.
 *
 * @param evt the ActionEvent related to this callback
 */
    private void backgroundButtonActionPerformed(ActionEvent evt)
    {
        // Same flow as the control color, applied to the background color.
        Color newColor = JColorChooser.showDialog(this,ResourceBundle.getBundle("resource/easVisualizer",theLocale).getString("ChooseBackgroundColor"),preferences.getBackgroundColor(false));
        if(newColor != null) {
            setCustomTheme();
            preferences.setBackgroundColor(newColor);
        }
        showSampleStyle();
    }

/**
 * Conduct the interaction with the user so he or she can input the
 *   screen preferences
 *
 * @param parent The Main application used to center the dialog
 * @param currentPrefs Set of preferences currently in use for this app.
 * @param appID with APP_IDs such able to customize the preference needs
 *
 * @return Returns the dialog, whose preferences hold the user's choices
 */
    public static PreferencesDialog showDialog(App parent,
                                               Properties currentPrefs, int appID) {
        // Builds the dialog, applies the app id and sizes it to 600 by 600. show() blocks because
        // the dialog is modal. Once a handler hides it, the dialog is disposed and returned, so
        // the caller can still call getPreferences and refreshInbox on it.
        PreferencesDialog dlg = new PreferencesDialog(parent, currentPrefs);
        dlg.setAppID(appID);
        dlg.setSize(600,600);
        if(parent != null) {
            Utilities.centerDialogInFrame ( ( (JFrame) parent),dlg);
        }
        dlg.show();
        dlg.dispose();
        return dlg;
    }

/**
 * Conduct the interaction with the user so he or she can input the
 *   screen preferences
 *
 * @param parent The Main application used to center the dialog
 * @param currentPrefs Set of preferences currently in use for this app.
 *
 * @return Returns the dialog, whose preferences hold the user's choices
 */
    public static PreferencesDialog showDialog(App parent,
                                               Properties currentPrefs) {
        // Same flow, but without setAppID and without the explicit size, so every alert row stays
        // visible and no size is set here.
        PreferencesDialog dlg = new PreferencesDialog(parent, currentPrefs);
        if(parent != null) {
            Utilities.centerDialogInFrame ( ( (JFrame) parent),dlg);
        }
        dlg.show();
        dlg.dispose();
        return dlg;
    }

/**
 * Applies the current preferences to this dialog so the sample shows them.
 *
 * @return the result of applying the screen preferences
 */
    public boolean showSampleStyle() {
        // Passes this dialog as the target of AppPreferences.changeScreenPreferences, so the whole
        // dialog, sample included, is restyled with the current preferences. It runs after every
        // style change and after cancel or close.
        return AppPreferences.changeScreenPreferences(null, this.preferences, this);
    }

/**
 * Selects the custom theme, used when the user changes a style value by hand.
 */
    public void setCustomTheme() {
        // Selecting Custom runs themeComboBoxActionPerformed when Custom is one of the combo's
        // entries, since the combo is not editable. That handler stores the theme name and moves
        // the look and feel to Metal.
        themeComboBox.setSelectedItem(CUSTOM_THEME);
    }

/**
 * If the current look-and-feel is not a style that can be considered to be supported by a 'theme'
 *   setting, clear out the 'theme' being worked.
 */
    public void checkTheme() {
        // The test passes for MetalLookAndFeel's class name or any class name starting with
        // "javax.swing". A look-and-feel class in another package fails, which clears the theme
        // name and disables the style controls.
        if(preferences.getLookAndFeelClassName(false) != null &&
           (preferences.getLookAndFeelClassName(false).equals(MetalLookAndFeel.class.
                                                              getName()) ||
            preferences.getLookAndFeelClassName(false).startsWith(PLASTIC_PACKAGE))) {
            enableTheme(true);
        } else {
            preferences.setThemeName(null);
            enableTheme(false);
        }
    }

/**
 * If the current look-and-feel supports themes, enable the theme user interface components,
 *   else disable them.
 */

    public void enableTheme(boolean enabled) {
        // The enabled state of the six style controls is recomputed from the look-and-feel class
        // name with the same test as checkTheme.
        boolean isSJ = (preferences.getLookAndFeelClassName(false) != null &&
                        (preferences.getLookAndFeelClassName(false).
                         equals(MetalLookAndFeel.class.
                                getName()) ||
                         preferences.getLookAndFeelClassName(false).
                         startsWith(PLASTIC_PACKAGE)));
        themeComboBox.setEnabled(isSJ);
        fontComboBox.setEnabled(isSJ);
        sizeComboBox.setEnabled(isSJ);
        textButton.setEnabled(isSJ);
        backgroundButton.setEnabled(isSJ);
        controlButton.setEnabled(isSJ);
    }

/**
 * If the user has changed anything, we clean out the related preferences to have the original
 *   set values again.
 */
    public void resetCustomTheme() {
        // Colors and font name are cleared and size set to 0. The font and size combos then move
        // to Default, and their handlers store font name "Default" and size 12 over the cleared
        // values.
        preferences.setBackgroundColor(null);
        preferences.setTextColor(null);
        preferences.setControlColor(null);
        preferences.setFontName(null);
        preferences.setFontSize(0);
        fontComboBox.setSelectedItem("Default");
        sizeComboBox.setSelectedItem("Default");
    }

/**
 * Fills the navigation bar view combo box and selects the current view.
 */
    private void populateNavigationBarView() {
        boolean showBlueGlobes = preferences.getShowBlueGlobes();
        // Two entries in fixed order, menu icons at index 0 and blue globes at index 1; the stored
        // flag picks which one is selected.
        String[] viewNames = new String[] {
                                ResourceBundle.getBundle("resource/easVisualizer",theLocale).getString("UseMenuIcons"),
                                ResourceBundle.getBundle("resource/easVisualizer",theLocale).getString("UseBlueGlobes")};
        for(int x = 0; x < viewNames.length; x++) {
            navBarViewComboBox.addItem(viewNames[x]);
        }
        if(showBlueGlobes == true) {
            navBarViewComboBox.setSelectedIndex(1);
        } else {
            navBarViewComboBox.setSelectedIndex(0);
        }
    }


    private void populateGraphLinePrefs() {
       int lineWidth = preferences.getInitialConflictGraphLineWidth();
       Color lineColor = preferences.getInitialConflictGraphLineColor();

       // Only widths 1 through 4 and a non-null color are pushed into the panel. A stored width of
       // 0 or 5 leaves the panel's own width in place.
       if(lineWidth > 0 && lineWidth < 5) {
           graphLinePreferencePanel.setLineWidth(lineWidth);
       }
       if(lineColor!=null) {
         graphLinePreferencePanel.setLineColor(lineColor);
       }
    }
/**
 * Fills the language combo box from the language resource file and selects the
 *   current locale; disables the combo box if the languages cannot be read.
 */
    private void initLanguageComboBox()
    {
		// Each key of language.properties becomes an AppLanguage. The keys come from a Properties
		// key set, so their order in the combo is not defined. The entry whose locale equals the
		// preference locale is selected, and a final no-argument AppLanguage is appended and
		// selected when none matched.
		Locale locale = preferences.getLocale();
        String language;
        languageCombo.setEnabled( true );

        try {
            Properties languageProperties = new Properties();
            languageProperties.load (
                        this.getClass().getResource( "/resource/language.properties").openStream()
            );
            languages = new ArrayList();
            AppLanguage appLanguage;

            Iterator iterator = languageProperties.keySet().iterator();

            while ( iterator.hasNext() ) {

                language = (String) iterator.next();

                appLanguage = new AppLanguage(language);
                languages.add( appLanguage );
            }

            boolean found = false;

            for( int i=0; i<languages.size(); i++ ) {
                appLanguage = (AppLanguage) languages.get(i);
                languageCombo.addItem( appLanguage );

                if ( appLanguage.getLocale().equals( locale ) ) {
                    languageCombo.setSelectedItem( appLanguage );
                    found = true;
                }
            }

            appLanguage = new AppLanguage();
            languageCombo.addItem( appLanguage );
            if ( !found ) {
                languageCombo.setSelectedItem( appLanguage );

            }
        } catch ( Exception ex ) {

            // Any failure, including a missing resource, adds the stored locale itself as an entry
            // when it is non-null and disables the combo.
            if ( locale!=null ) {

                languageCombo.addItem( locale );
            }
            languageCombo.setEnabled( false );
        }
    }

  private void setBulkLoadPathMuffin()
  {
    // Writes the field text to AppState at once. Cancel and window close undo it via the snapshot,
    // and Restore Defaults replaces it.
    String bulkLoadPath = this.bulkLoadPathTextField.getText();

    AppState.getInstance().setMuffin("bulkLoadDefaultPath",bulkLoadPath);

  }

  private void setCentrifugePathMuffin()
  {
    String centrifugePath = this.centrifugePathTF.getText();

    AppState.getInstance().setMuffin("centrifugeApplicationPath",centrifugePath);

  }

/**
 * Lets the user pick a directory and puts its path into the given text field.
 *
 */
  private void browseForPath(JTextField jTextField)       {

              // The chooser allows one directory only. An approved choice replaces the field text,
              // and any exception is caught and leaves the field as it was.
              try {
                  JFileChooser fc = new JFileChooser();
                  fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                  fc.setMultiSelectionEnabled(false);

                  if(fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                    jTextField.setText(fc.getSelectedFile().getPath());
                  }
              } catch(Exception e) {}

  }

/**
 * Tells whether the alert-related preferences changed, so that the inbox
 *   must be refreshed.
 *
 */
    public boolean refreshInbox()
    {
      // Returns true when any of the three alert values differs from the starting copy; other
      // preferences are not compared. After cancel or close both fields refer to the same object,
      // so the result is false.
      boolean result = false;

      // Both preference sets must exist. The three alert values are compared by value, so a null on
      // one side and a value on the other always counts as a difference.
      if (this.preferences!=null && this.oldPreferences!=null &&
          (
            differs(this.preferences.getProperty("nonAlertedConflicts"),this.oldPreferences.getProperty("nonAlertedConflicts"))
            ||differs(this.preferences.getProperty("alertThreshold"),this.oldPreferences.getProperty("alertThreshold"))
            ||differs(this.preferences.getProperty("hideConflictBelowThresholds"),this.oldPreferences.getProperty("hideConflictBelowThresholds"))

          )
         ) {
            result = true;
      }

      return result;
    }

    private static boolean differs(String a, String b)
    {
      // Null-tolerant inequality. differs(null, null) and differs("50", "50") are false, while
      // differs(null, "true") and differs("50", "40") are true.
      return a == null ? b != null : !a.equals(b);
    }

    /**
     *
     * Snapshot of some of the muffins values.
     * In the AppState, muffins are +directly+ updated. We need to have 2 copies
     * , one that represent the codes values and the second one, that the user 
     * can select, in order to have the capabilities to:
     *  - cancel without applying
     *  - default without applying 
     *
     * The support is not generic enough to support all muffin values 
     * Add new method to support new muffin values.
     */
    private class MuffinsSnapshot{

        /**
         * Holds the muffin values present when the snapshot was taken. Keys whose muffin was null
         * are not stored at all.
         */
        private Properties properties = new Properties();

        MuffinsSnapshot()
        {
            // Five muffins are read from AppState: the two path values and the three log-setting
            // values.
            setProperty("bulkLoadDefaultPath",AppState.getInstance().getMuffin("bulkLoadDefaultPath"));
            setProperty("centrifugeApplicationPath",AppState.getInstance().getMuffin("centrifugeApplicationPath"));
            setProperty("logSettingLoggingEnabled",AppState.getInstance().getMuffin("logSettingLoggingEnabled"));
            setProperty("logSettingDetailLevelAPIName",AppState.getInstance().getMuffin("logSettingDetailLevelAPIName"));
            setProperty("logSettingFileDirectoryPath",AppState.getInstance().getMuffin("logSettingFileDirectoryPath"));
         }

        void resetActualMuffinValuesFromSnapshot()
        {
            // Writes each of the five keys back to AppState through resetValue.
            resetValue("bulkLoadDefaultPath");
            resetValue("centrifugeApplicationPath");
            resetValue("logSettingLoggingEnabled");
            resetValue("logSettingDetailLevelAPIName");
            resetValue("logSettingFileDirectoryPath");
        }

        String getSavedMuffinValue(String key)
        {
            // Returns the captured value, or null when the muffin was null at capture or the key
            // is not one of the five.
            return properties.getProperty(key);
        }

        private void setProperty(String key,String value)
        {
            // Properties.setProperty rejects null values, so null muffins are skipped rather than
            // stored.
            if(value == null)
            {
                return;
            }
            properties.setProperty(key, value);
        }

        private void resetValue(String key)
        {
            String value = properties.getProperty(key);
            if(value == null)
            {
                // A key skipped at capture is written back as the empty string, so a muffin that
                // was null before editing is empty, not null, after cancel or close.
                value = "";
            }
            AppState.getInstance().setMuffin(key, value);
        }
    }
    private JPanel controlsPanel;
    private JLabel navBarViewLabel;
    private JPanel screenPrefsButtonsPanel;
    private JButton backgroundButton;
    private JTextArea sampleTA;
    private JLabel sampleLabel;
    private JPanel samplePanel;
    private JLabel landfLabel;
    private JComboBox landfComboBox;
    private JLabel themeLabel;
    private JComboBox themeComboBox;
    private JComboBox fontComboBox;
    private JLabel fontLabel;
    private JPanel valuesPanel;
    private JButton textButton;
    private JButton controlButton;
    private JPanel hostPanel;
    private JScrollPane jScrollPane2;
    private JPanel screenPreferencesPanel;
    private JTabbedPane tabbedPane;
    private JLabel noteLabel1;
    private JLabel linesLabel;
    private JTextField linesTF;
    private JLabel nonAlertedLabel;
    private JCheckBox nonAlertedCB;
    private JTextField thresholdTF;
    /**
     * Shared by the five formatted fields and by checkInteger1to100; built at the start of
     * initComponents.
     */
    NumberFormat integerFormat;
    NumberFormatter textFormatter;
    private JLabel thresholdLabel;
    private JLabel hideBelowThresholdLabel;
    private JCheckBox hideBelowThresholdCB;
    private JLabel isLabel;
    private JTextField isTF;
    private JLabel closeLabel;
    private JTextField closeTF;
    private JLabel goodLabel;
    private JTextField goodTF;
    private JTextField anyTF;
    private JLabel anyLabel;
    private JLabel noteLabel;
    private MiscellaneousSettingsPanel miscellaneousSettingsPanel;
    private LinePreferencePanel graphLinePreferencePanel;
    /**
     * Queried by Submit for the logging checks and told to apply its settings by Submit and
     * Restore Defaults.
     */
    private LogSettingsPanel logSettingsPanel;
    private JLabel bulkLoadPathLabel;
    private JTextField bulkLoadPathTextField;
    private JButton browseButtonBulkLoad;
    private JButton browseButtonCentrifuge;
    private JLabel centrifugePathLabel;
    private JTextField centrifugePathTF;
    private JLabel languageLabel;
    private JComboBox languageCombo;
    private JScrollPane jScrollPane1;
    private JPanel containerPanel;
    private JPanel spacerPanelLeft;
    private JPanel spacerPanelRight;
    private JPanel systemPreferencesPanel;
    private JComboBox navBarViewComboBox;
    private JComboBox sizeComboBox;
    private JLabel sizeLabel;
    private JButton cancelButton;
    private JButton resetButton;
    private JButton okayButton;
    private JPanel buttonPanel;
    private JPanel topPanel;
}
