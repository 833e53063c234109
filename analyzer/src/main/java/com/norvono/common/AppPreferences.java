package com.norvono.common;

import com.norvono.noraanalyzer.ServiceLocator;
import com.norvono.security.UserInfo;
import com.norvono.user.User;
import com.norvono.user.UserVO;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * The preferences in force in this client. They are the user's preference string kept on the server
 * (read by load, written by save); AppState.getProperty reads them too.
 */
public class AppPreferences {
    private static AppPreferences instance;
    private Preferences preferences = new Preferences(null, new Properties());

    public static synchronized AppPreferences getInstance() {
        if (instance == null) {
            instance = new AppPreferences();
        }
        return instance;
    }

    public Preferences getPreferences() {
        return preferences;
    }

    public void setPreferences(Preferences preferences) {
        this.preferences = preferences == null ? new Preferences(null, new Properties()) : preferences;
    }

    /** Reads the signed-in user's preferences from the server. */
    public void load() throws Exception {
        User user = findUser();
        setPreferences(new Preferences(null, Preferences.stringToProperties(user.getVO().getPreferences())));
    }

    /** Writes the preferences in force back to the signed-in user's record. */
    public void save() throws Exception {
        User user = findUser();
        UserVO vo = user.getVO();
        vo.setPreferences(Preferences.propertiesToString(preferences.getProperties()));
        user.setVO(vo);
    }

    private User findUser() throws Exception {
        UserInfo u = AppState.getInstance().getUserInfo();
        return ServiceLocator.getInstance().getUserHome().findByNameAndPassword(
            AppState.getInstance().getDataSource(), u.getUserName(), u.getPassword());
    }

    /**
     * Applies the font and colours of prefs to comp and its children (and to frame when given).
     * Values that are not stored are left as the look-and-feel has them. Returns false if nothing
     * could be applied.
     */
    public static boolean changeScreenPreferences(JFrame frame, Preferences prefs, Component comp) {
        if (prefs == null) {
            return false;
        }
        Font font = null;
        String name = prefs.getFontName();
        if (name != null && !"Default".equals(name)) {
            font = new Font(name, Font.PLAIN, prefs.getFontSize());
        }
        boolean applied = false;
        for (final Component c : new Component[] {frame, comp}) {
            if (c == null) {
                continue;
            }
            apply(c, font, prefs.getBackgroundColor(true), prefs.getTextColor(true));
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    c.repaint();
                }
            });
            applied = true;
        }
        return applied;
    }

    private static void apply(Component c, Font font, Color background, Color text) {
        if (font != null) {
            c.setFont(font);
        }
        if (background != null) {
            c.setBackground(background);
        }
        if (text != null) {
            c.setForeground(text);
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                apply(child, font, background, text);
            }
        }
    }
}
