package com.norvono.common;

import java.util.Locale;

/**
 * A language the client can be shown in: "de" or "pt_BR" style codes; the no-argument form is the
 * system's default locale.
 */
public class AppLanguage {
    private final Locale locale;

    public AppLanguage(String code) {
        String[] p = code.trim().split("_");
        locale = new Locale(p[0], p.length > 1 ? p[1] : "");
    }

    public AppLanguage() {
        locale = Locale.getDefault();
    }

    public Locale getLocale() {
        return locale;
    }

    public String toString() {
        return locale.getDisplayName(locale);
    }
}
