package com.norvono.swing.gem;

import com.norvono.gemeventsituation.AssociatedAlertTableInfo;
import com.norvono.swing.Utilities;

import java.util.Date;
import java.util.function.Function;

/**
 * The alerts an event is part of: alert id, date, status and description.
 */
public class AssociatedAlertsTable extends InfoTable<AssociatedAlertTableInfo> {
    public AssociatedAlertsTable() {
        super(new String[] {Utilities.getNLS("AlertID"), Utilities.getNLS("Date"), Utilities.getNLS("Status"), Utilities.getNLS("Description")},
              new Class[] {Long.class, Date.class, String.class, String.class},
              new Function[] {
                  (Function<AssociatedAlertTableInfo, Object>) AssociatedAlertTableInfo::getAlertId,
                  (Function<AssociatedAlertTableInfo, Object>) AssociatedAlertTableInfo::getCreateDate,
                  (Function<AssociatedAlertTableInfo, Object>) AssociatedAlertTableInfo::getStatus,
                  (Function<AssociatedAlertTableInfo, Object>) AssociatedAlertTableInfo::getDescription});
    }

    public void setData(AssociatedAlertTableInfo[] data) { setRows(data); }
}
