/*
 * Builds and runs the analyzer's main frame as a single instance. main, on the Swing event thread,
 * loads the stored user preferences and applies the theme and look and feel. It then creates the
 * frame, applies the screen preferences and shows the frame, and opens an entity graph when given
 * an id. The entity menu actions ask for an id, fetch the entity from the server using the data
 * source from AppState, and pass it to a view obtained from AppPanels. Failures in those fetches
 * are logged and reported to the user through AppState.handleError.
 */
package com.norvono.noraanalyzer;

import com.norvono.common.AppPreferences;
import com.norvono.common.AppState;
import com.norvono.common.Preferences;
import com.norvono.common.PreferencesDialog;
import com.norvono.entity.Entity;
import com.norvono.entity.EntityInfo;
import com.norvono.idanalyzer.swing.App;
import com.norvono.swing.Utilities;
import com.norvono.swing.gem.EntityEventsView;
import com.norvono.swing.graph.ConflictGraph;
import com.norvono.swing.graph.EntityGraph;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.plaf.metal.MetalTheme;

/**
 * Main window of the analyzer client: a menu that opens the views (through AppPanels) and the
 * preferences dialog, and the views as tabs. Data comes from the EJB server through ServiceLocator.
 * At start the user's stored screen preferences (look and feel, theme, font, colours) are applied.
 * Usage: NoraAnalyzerApp [entityId] -- with an id, the entity graph of that entity opens at start.
 */
public class NoraAnalyzerApp extends App {
    private static final Logger logger = Logger.getLogger(NoraAnalyzerApp.class.getName());
    /**
     * Single frame, made lazily by getInstance; the constructor is private.
     */
    private static NoraAnalyzerApp instance;

    public static synchronized NoraAnalyzerApp getInstance() {
        if (instance == null) {
            instance = new NoraAnalyzerApp();
        }
        return instance;
    }

    private NoraAnalyzerApp() {
        super(Utilities.getNLS("ApplicationTitle"));
        // Closing the window ends the whole process, the same as the Exit item.
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        JMenuBar bar = new JMenuBar();
        JMenu file = new JMenu(Utilities.getNLS("File"));
        file.add(item("Exit", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                System.exit(0);
            }
        }));
        JMenu view = new JMenu(Utilities.getNLS("View"));
        // Each IdAction prompts with the text of its key and calls show only with a parsed id, so
        // show never sees a cancelled or invalid entry.
        view.add(item("EntityGraphMenu", new IdAction("EntityID") {
            void show(long id) {
                showEntityGraph(id);
            }
        }));
        view.add(item("ConflictGraphMenu", new IdAction("ConflictID") {
            // The conflict view receives the bare id; unlike the entity actions, no server call is
            // made here first.
            void show(long id) {
                ((ConflictGraph) AppPanels.getInstance().displayPanel(AppPanels.CONFLICT_GRAPH)).setConflict(id);
            }
        }));
        view.add(item("EntityEventsMenu", new IdAction("EntityID") {
            void show(long id) {
                showEntityEvents(id);
            }
        }));
        // Opening the disclosure view needs no id, so a plain listener is used.
        view.add(item("AddDisclosureMenu", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                AppPanels.getInstance().displayPanel(AppPanels.ADD_DISCLOSURE);
            }
        }));
        JMenu tools = new JMenu(Utilities.getNLS("Tools"));
        tools.add(item("PreferencesMenu", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showPreferences();
            }
        }));
        bar.add(file);
        bar.add(view);
        bar.add(tools);
        setJMenuBar(bar);
        // The tabbed pane is the shared one from AppPanels, so every view opened through AppPanels
        // appears in this frame.
        getContentPane().add(AppPanels.getInstance().getTabbedPane());
        setPreferredSize(new Dimension(1000, 750));
        // pack sizes the frame from the preferred size set just before.
        pack();
    }

    private JMenuItem item(String key, ActionListener action) {
        JMenuItem item = new JMenuItem(Utilities.getNLS(key));
        // The component name is the untranslated key, so the item keeps the same name whatever
        // text the key translates to.
        item.setName(key);
        item.addActionListener(action);
        return item;
    }

    /** A menu action that asks for an id (the prompt is the text of key) and shows what has that id. */
    private abstract class IdAction implements ActionListener {
        private final String key;

        IdAction(String key) {
            this.key = key;
        }

        public void actionPerformed(ActionEvent e) {
            Long id = askId(key);
            if (id != null) {
                show(id);
            }
        }

        abstract void show(long id);
    }

    /**
     * Returns null when the dialog is cancelled, the entry is blank or the entry is not a number,
     * and shows an error dialog only in the last case. E.g. " 42 " gives 42, "   " gives null
     * quietly, and "4x" shows the dialog and gives null.
     */
    private Long askId(String key) {
        String s = JOptionPane.showInputDialog(this, Utilities.getNLS(key));
        if (s == null || s.trim().length() == 0) {
            return null;
        }
        try {
            return Long.valueOf(s.trim());
        } catch (NumberFormatException e) {
            AppState.getInstance().showMessageDialog(this, s, Utilities.getNLS("NotANumber"), JOptionPane.ERROR_MESSAGE);
            return null;
        }
    }

    /**
     * Loads the full EntityInfo from the server before opening the graph view. A failed load
     * therefore never reaches displayPanel, leaves the views as they were, and ends in error().
     */
    public void showEntityGraph(long entityId) {
        try {
            EntityInfo info = ServiceLocator.getInstance().getEntityHome().selectInfoById(AppState.getInstance().getDataSource(), entityId);
            ((EntityGraph) AppPanels.getInstance().displayPanel(AppPanels.ENTITY_GRAPH)).setEntity(info);
        } catch (Exception e) {
            error(e);
        }
    }

    public void showEntityEvents(long entityId) {
        try {
            // The data source is read once, so both server calls below use the same source even if
            // the preference changes in between.
            String ds = AppState.getInstance().getDataSource();
            Entity entity = ServiceLocator.getInstance().getEntityHome().findById(ds, entityId);
            EntityInfo info = ServiceLocator.getInstance().getEntityHome().selectInfoById(ds, entityId);
            // Stored as the current entity before the view is shown; showEntityPanel later reads
            // this value.
            AppState.getInstance().setEntity(entity);
            ((EntityEventsView) AppPanels.getInstance().displayPanel(AppPanels.ENTITY_EVENTS)).setEntity(entity, info);
        } catch (Exception e) {
            error(e);
        }
    }

    /** Shows the current entity (AppState.getEntity) in the entity graph. */
    public void showEntityPanel() {
        Entity entity = AppState.getInstance().getEntity();
        // With no current entity there is nothing to show, and no error is reported.
        if (entity == null) {
            return;
        }
        try {
            // getVO is a remote call and may throw, hence the try; showEntityGraph handles its own
            // loading failures.
            showEntityGraph(entity.getVO().getId());
        } catch (Exception e) {
            error(e);
        }
    }

    /**
     * Opens the preferences dialog on the preferences in force; what the dialog ends with becomes
     * the preferences in force and is stored with the user.
     */
    public void showPreferences() {
        PreferencesDialog dlg = PreferencesDialog.showDialog(this, AppPreferences.getInstance().getPreferences().getProperties(),
                                                             PreferencesDialog.RR_APP_ID);
        // Whatever the dialog returns replaces the preferences in force before saving, so the new
        // preferences apply for this session even if saving fails.
        AppPreferences.getInstance().setPreferences(dlg.getPreferences());
        try {
            AppPreferences.getInstance().save();
        } catch (Exception e) {
            // A save failure is only logged; no dialog is shown.
            logger.log(Level.WARNING, e.getMessage(), e);
        }
    }

    private void error(Exception e) {
        logger.log(Level.SEVERE, e.getMessage(), e);
        // String.valueOf turns a null message into the text "null", so the dialog always gets a
        // string.
        AppState.getInstance().handleError(this, String.valueOf(e.getMessage()), Utilities.getNLS("Error"), JOptionPane.ERROR_MESSAGE);
    }

    public static void main(final String[] args) {
        // All start-up work runs on the Swing event thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    AppPreferences.getInstance().load();
                } catch (Exception e) {
                    // Start-up continues with whatever getPreferences returns after the failed
                    // load.
                    logger.log(Level.WARNING, "User preferences not loaded: " + e.getMessage(), e);
                }
                Preferences prefs = AppPreferences.getInstance().getPreferences();
                try {
                    // Each theme entry is a name and a class name. Every entry whose name equals
                    // the chosen theme is instantiated reflectively and installed, so with
                    // duplicate names the last one wins. The class must be a MetalTheme with a
                    // no-argument constructor.
                    for (String[] theme : prefs.getThemes()) {
                        if (theme[0].equals(prefs.getThemeName())) {
                            MetalLookAndFeel.setCurrentTheme((MetalTheme) Class.forName(theme[1]).getDeclaredConstructor().newInstance());
                        }
                    }
                    String lookAndFeel = prefs.getLookAndFeelClassName(true);
                    // A null class name keeps the current look and feel.
                    if (lookAndFeel != null) {
                        UIManager.setLookAndFeel(lookAndFeel);
                    }
                } catch (Exception e) {
                    // One try covers both the theme and the look and feel, so a failing theme also
                    // leaves the look and feel unset; start-up goes on either way.
                    logger.log(Level.WARNING, "Look and feel not set: " + e.getMessage(), e);
                }
                // The frame is created only after the look and feel is chosen, so its components
                // are built with it.
                NoraAnalyzerApp app = getInstance();
                AppPreferences.changeScreenPreferences(app, prefs, null);
                // A null reference component centres the frame on the screen.
                app.setLocationRelativeTo(null);
                app.setVisible(true);
                // An id argument opens that entity's graph once the frame is visible; a failed
                // load goes through error().
                if (args.length > 0) {
                    app.showEntityGraph(Long.parseLong(args[0]));
                }
            }
        });
    }
}
