package com.norvono.common;

import static org.junit.Assert.*;

import com.norvono.idanalyzer.AppPrefs;
import com.norvono.report.BaseReportForm;

import java.awt.Color;
import java.util.Date;
import java.util.Properties;

import org.junit.Test;

public class PreferencesTest {

    @Test
    public void preferencesSurviveTheirStringFormAndAreSeenThroughAppState() {
        Properties p = new Properties();
        p.setProperty("entityGraphLayout", "Organic");
        p.setProperty("note", "a=b: c#d\nnext");
        Preferences prefs = new Preferences(null, p);
        prefs.setInitialConflictGraphLineColor(new Color(1, 2, 3));
        p.setProperty("entityGraphLayout", "Tree");             // the preferences hold a copy
        Preferences back = new Preferences(null, Preferences.stringToProperties(Preferences.propertiesToString(prefs.getProperties())));
        assertEquals("Organic", back.getProperty("entityGraphLayout"));
        assertEquals("a=b: c#d\nnext", back.getProperty("note"));
        assertEquals(new Color(1, 2, 3), back.getInitialConflictGraphLineColor());
        assertTrue(Preferences.stringToProperties("").isEmpty());
        Preferences defaults = new Preferences(null, new Properties());
        assertEquals(Color.RED, defaults.getInitialConflictGraphLineColor());
        assertEquals(2, defaults.getInitialConflictGraphLineWidth());
        assertEquals(12, defaults.getFontSize());

        // the views read these through AppState
        AppPreferences.getInstance().setPreferences(back);
        assertEquals("Organic", AppState.getInstance().getProperty("entityGraphLayout"));
        String[] heard = new String[1];
        AppPrefs.getInstance().addPropertyChangeListener("dataSourceName", e -> heard[0] = (String) e.getNewValue());
        AppPrefs.getInstance().setProperty("dataSourceName", "OTHER");
        assertEquals("OTHER", AppState.getInstance().getDataSource());
        assertEquals("OTHER", heard[0]);
    }

    @Test
    public void reportDatesAreSplitFromAnyDateFormTheFieldsAccept() throws Exception {
        MultiDateFormat f = new MultiDateFormat();
        Date d = (Date) f.parseObject("2024-03-05");
        assertEquals(d, f.parseObject(f.format(d)));
        assertEquals("2024", BaseReportForm.getDateYear("03/05/2024"));
        assertEquals("3", BaseReportForm.getDateMonth("2024-03-05"));
        assertEquals("5", BaseReportForm.getDateDay("Mar 5, 2024"));
        assertEquals("", BaseReportForm.getDateDay("13/45/2024"));
        try {
            f.parseObject("03/05/2024x");
            fail();
        } catch (java.text.ParseException expected) {
        }
    }
}
