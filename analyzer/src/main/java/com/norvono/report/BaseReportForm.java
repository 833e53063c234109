package com.norvono.report;

import com.norvono.common.MultiDateFormat;
import com.norvono.idanalyzer.AppPrefs;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

/**
 * Start of a report request: the report server's address (AppPrefs "reportURL") with the report
 * name and data source; date fields are split into the year, month and day parameters reports take.
 */
public class BaseReportForm {

    public String setupURL(String reportName) {
        AppPrefs prefs = AppPrefs.getInstance();
        String url = ReportPipeThread.addURLParam(prefs.getProperty("reportURL"), "report", reportName);
        return ReportPipeThread.addURLParam(url, "ds", prefs.getProperty("dataSourceName"));
    }

    /** "03/15/2024" gives "2024"; text that is not a date gives "". */
    public static String getDateYear(String date) {
        return field(date, Calendar.YEAR, 0);
    }

    /** "03/15/2024" gives "3" (January is 1). */
    public static String getDateMonth(String date) {
        return field(date, Calendar.MONTH, 1);
    }

    /** "03/15/2024" gives "15". */
    public static String getDateDay(String date) {
        return field(date, Calendar.DAY_OF_MONTH, 0);
    }

    private static String field(String date, int field, int offset) {
        try {
            Calendar c = Calendar.getInstance();
            c.setTime((Date) new MultiDateFormat().parseObject(date));
            return Integer.toString(c.get(field) + offset);
        } catch (ParseException | NullPointerException e) {
            return "";
        }
    }
}
