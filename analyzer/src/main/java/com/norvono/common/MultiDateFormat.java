package com.norvono.common;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date format that writes MM/dd/yyyy and reads any of several common forms (MM/dd/yyyy, M/d/yy,
 * yyyy-MM-dd, MMM d, yyyy, d MMM yyyy, or the locale's short and medium forms). The whole text
 * must be a date.
 */
public class MultiDateFormat extends Format {
    private static final String[] PATTERNS = {"M/d/yy", "MM/dd/yyyy", "yyyy-MM-dd", "MMM d, yyyy", "d MMM yyyy"};

    private DateFormat[] formats() {
        DateFormat[] f = new DateFormat[PATTERNS.length + 2];
        for (int i = 0; i < PATTERNS.length; i++) {
            f[i] = new SimpleDateFormat(PATTERNS[i]);
        }
        f[PATTERNS.length] = DateFormat.getDateInstance(DateFormat.SHORT);
        f[PATTERNS.length + 1] = DateFormat.getDateInstance(DateFormat.MEDIUM);
        for (DateFormat d : f) {
            d.setLenient(false);
        }
        return f;
    }

    public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
        if (obj == null) {
            return toAppendTo;
        }
        return new SimpleDateFormat(PATTERNS[1]).format((Date) obj, toAppendTo, pos);
    }

    public Object parseObject(String source, ParsePosition pos) {
        String text = source.substring(pos.getIndex()).trim();
        for (DateFormat f : formats()) {
            ParsePosition p = new ParsePosition(0);
            Date d = f.parse(text, p);
            if (d != null && p.getIndex() == text.length()) {
                pos.setIndex(source.length());
                return d;
            }
        }
        pos.setErrorIndex(pos.getIndex());
        return null;
    }
}
