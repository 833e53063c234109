/*
 * Keeps every preference as a string in a private Properties copy. Typed getters parse on read and
 * fall back to a default or the look-and-feel's value when a key is missing or unreadable, while
 * setters given null remove the key. Colours are stored as "r,g,b" text. The static helpers turn a
 * Properties into the plain key=value text that AppPreferences saves on the server, and back
 * again.
 */
package com.norvono.common;

import java.awt.Color;
import java.awt.Component;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Locale;
import java.util.Properties;

import javax.swing.UIManager;

/**
 * The user's screen and application preferences, kept as string properties. The properties given to
 * the constructor are copied, so two Preferences made from the same properties are independent.
 * The parent component is the window the preferences are for; they keep nothing of it.
 */
public class Preferences {
    public static final String THEME_NAME = "themeName";
    public static final String FONT_NAME = "fontName";
    public static final String FONT_SIZE = "fontSize";
    public static final String LOOK_AND_FEEL_NAME = "lookAndFeelName";
    public static final String CONTROL_COLOR = "controlColor";
    public static final String TEXT_COLOR = "textColor";
    public static final String BACKGROUND_COLOR = "backgroundColor";
    public static final String LINE_COLOR = "initialConflictGraphLineColor";
    public static final String LINE_WIDTH = "initialConflictGraphLineWidth";
    public static final String LOCALE_LANGUAGE = "appLocaleLanguage";
    public static final String LOCALE_COUNTRY = "appLocaleCountry";
    public static final String SHOW_BLUE_GLOBES = "showBlueGlobes";

    public static final Color DEFAULT_LINE_COLOR = Color.RED;
    public static final int DEFAULT_LINE_WIDTH = 2;
    public static final int DEFAULT_FONT_SIZE = 12;

    /**
     * Only setProperty changes it; the constructor and getProperties both copy, so no outside
     * Properties shares it.
     */
    private final Properties properties = new Properties();

    public Preferences(Component parent, Properties props) {
        if (props != null) {
            properties.putAll(props);
        }
    }

    public static Properties stringToProperties(String s) {
        Properties p = new Properties();
        // Null or empty text yields empty properties; a read IOException is rethrown as
        // IllegalArgumentException.
        if (s != null && s.length() > 0) {
            try {
                p.load(new StringReader(s));
            } catch (IOException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return p;
    }

    public static String propertiesToString(Properties p) {
        StringWriter w = new StringWriter();
        try {
            p.store(w, null);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        StringBuilder sb = new StringBuilder();
        // store puts a date comment first, and dropping comment and blank lines leaves only
        // values, so {fontSize=14} becomes "fontSize=14\n"; key order follows the Properties
        // table, not insertion.
        for (String line : w.toString().split("\r?\n")) {
            if (line.startsWith("#") || line.length() == 0) {
                continue;
            }
            sb.append(line).append('\n');
        }
        return sb.toString();
    }

    /** A copy of all the values. */
    public Properties getProperties() {
        Properties p = new Properties();
        p.putAll(properties);
        return p;
    }

    public String getProperty(String key) {
        return properties.getProperty(key);
    }

    /** A null value removes the key. */
    public void setProperty(String key, String value) {
        // Removing the key lets the typed getters fall back to their defaults.
        if (value == null) {
            properties.remove(key);
        } else {
            properties.setProperty(key, value);
        }
    }

    public String getThemeName() {
        return getProperty(THEME_NAME);
    }

    public void setThemeName(String name) {
        setProperty(THEME_NAME, name);
    }

    public String getFontName() {
        return getProperty(FONT_NAME);
    }

    public void setFontName(String name) {
        setProperty(FONT_NAME, name);
    }

    public String getLookAndFeelName() {
        return getProperty(LOOK_AND_FEEL_NAME);
    }

    public void setLookAndFeelName(String name) {
        setProperty(LOOK_AND_FEEL_NAME, name);
    }

    public int getFontSize() {
        return getInt(FONT_SIZE, DEFAULT_FONT_SIZE);
    }

    public void setFontSize(int size) {
        // A size of zero or less removes the key, so getFontSize then returns 12.
        setProperty(FONT_SIZE, size > 0 ? Integer.toString(size) : null);
    }

    /** Theme name and the Metal theme class behind it. */
    public String[][] getThemes() {
        // A new array on each call; Custom and Steel name the same theme class.
        return new String[][] {
            {"Custom", "javax.swing.plaf.metal.DefaultMetalTheme"},
            {"Ocean", "javax.swing.plaf.metal.OceanTheme"},
            {"Steel", "javax.swing.plaf.metal.DefaultMetalTheme"}};
    }

    /**
     * Class of the stored look-and-feel name. With nothing stored (or "Default"), storedOnly gives
     * null and otherwise the class of the look-and-feel in use.
     */
    public String getLookAndFeelClassName(boolean storedOnly) {
        String name = getLookAndFeelName();
        if (name != null && !"Default".equals(name)) {
            // Matched case-sensitively against installed look-and-feel names; an unknown name is
            // treated like nothing stored.
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if (info.getName().equals(name)) {
                    return info.getClassName();
                }
            }
        }
        if (storedOnly) {
            return null;
        }
        // Without storedOnly, this is the class of the look-and-feel currently installed, or null
        // if none is.
        return UIManager.getLookAndFeel() == null ? null : UIManager.getLookAndFeel().getClass().getName();
    }

    /** The stored colour; when none is stored, null if storedOnly, else the look-and-feel's colour. */
    public Color getControlColor(boolean storedOnly) {
        // The fallback colours come from the UIManager keys "control", "textText" and "window",
        // and may themselves be null.
        return getColor(CONTROL_COLOR, storedOnly ? null : UIManager.getColor("control"));
    }

    public Color getTextColor(boolean storedOnly) {
        return getColor(TEXT_COLOR, storedOnly ? null : UIManager.getColor("textText"));
    }

    public Color getBackgroundColor(boolean storedOnly) {
        return getColor(BACKGROUND_COLOR, storedOnly ? null : UIManager.getColor("window"));
    }

    public void setControlColor(Color c) {
        setColor(CONTROL_COLOR, c);
    }

    public void setTextColor(Color c) {
        setColor(TEXT_COLOR, c);
    }

    public void setBackgroundColor(Color c) {
        setColor(BACKGROUND_COLOR, c);
    }

    public Color getInitialConflictGraphLineColor() {
        return getColor(LINE_COLOR, DEFAULT_LINE_COLOR);
    }

    public void setInitialConflictGraphLineColor(Color c) {
        setColor(LINE_COLOR, c);
    }

    public int getInitialConflictGraphLineWidth() {
        return getInt(LINE_WIDTH, DEFAULT_LINE_WIDTH);
    }

    public void setInitialConflictGraphLineWidth(int w) {
        // Unlike setFontSize, any value is stored here, including zero or a negative width.
        setProperty(LINE_WIDTH, Integer.toString(w));
    }

    public Locale getLocale() {
        String lang = getProperty(LOCALE_LANGUAGE);
        // An unset or empty language means the system default locale; a missing country gives a
        // language-only locale.
        if (lang == null || lang.length() == 0) {
            return Locale.getDefault();
        }
        String country = getProperty(LOCALE_COUNTRY);
        return new Locale(lang, country == null ? "" : country);
    }
    public void setAppLocaleLanguage(String language) {
        setProperty(LOCALE_LANGUAGE, language);
    }

    public void setAppLocaleCountry(String country) {
        setProperty(LOCALE_COUNTRY, country);
    }

    public boolean getShowBlueGlobes() {
        // A missing value, or any text other than "true" in any case, gives false.
        return Boolean.parseBoolean(getProperty(SHOW_BLUE_GLOBES));
    }

    public void setShowBlueGlobes(boolean show) {
        setProperty(SHOW_BLUE_GLOBES, Boolean.toString(show));
    }

    private int getInt(String key, int dflt) {
        try {
            // A missing key throws NullPointerException here, which the catch turns into the
            // default; " 14 " gives 14, while "abc" gives dflt.
            return Integer.parseInt(getProperty(key).trim());
        } catch (Exception e) {
            return dflt;
        }
    }

    /** Colours are kept as "r,g,b". */
    private Color getColor(String key, Color dflt) {
        String v = getProperty(key);
        if (v == null) {
            return dflt;
        }
        try {
            // "0, 128,255" gives Color(0,128,255); fewer than three parts, non-numbers, or a part
            // outside 0-255 (Color throws) give dflt, and parts after the third are ignored.
            String[] p = v.split(",");
            return new Color(Integer.parseInt(p[0].trim()), Integer.parseInt(p[1].trim()), Integer.parseInt(p[2].trim()));
        } catch (Exception e) {
            return dflt;
        }
    }

    private void setColor(String key, Color c) {
        // Alpha is not stored, so a translucent colour reads back as opaque.
        setProperty(key, c == null ? null : c.getRed() + "," + c.getGreen() + "," + c.getBlue());
    }
}
