/*
 * Shows one row per AssociatedAlertTableInfo through the InfoTable model. Each column's header and
 * value class are given in the constructor, in the same order that getValue reads them.
 */
package com.norvono.swing.gem;

import com.norvono.gemeventsituation.AssociatedAlertTableInfo;
import com.norvono.swing.Utilities;

import java.util.Date;

/**
 * The alerts an event is part of: alert id, date, status and description.
 */
public class AssociatedAlertsTable extends InfoTable<AssociatedAlertTableInfo> {
    public AssociatedAlertsTable() {
        super(new String[] {Utilities.getNLS("AlertID"), Utilities.getNLS("Date"), Utilities.getNLS("Status"), Utilities.getNLS("Description")},
              new Class[] {Long.class, Date.class, String.class, String.class});
    }

    /**
     * Builds all four values and indexes the array by the model column, so the array order must
     * match the headers and classes above.
     */
    protected Object getValue(AssociatedAlertTableInfo info, int column) {
        return new Object[] {info.getAlertId(), info.getCreateDate(), info.getStatus(), info.getDescription()}[column];
    }

    public void setData(AssociatedAlertTableInfo[] data) {
        setRows(data);
    }
}
