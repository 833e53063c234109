/*
 * Shows event-type summaries through the InfoTable model, and hands back the summary of the
 * selected row so callers can act on one type.
 */
package com.norvono.swing.gem;

import com.norvono.entity.EventSummaryByTypeInfo;
import com.norvono.swing.Utilities;

/**
 * One row per event type: the type, the number of events and their total value.
 */
public class EntityEventTypeSummaryTable extends InfoTable<EventSummaryByTypeInfo> {
    public EntityEventTypeSummaryTable() {
        super(new String[] {Utilities.getNLS("EventType"), Utilities.getNLS("Count"), Utilities.getNLS("TotalValue")},
              new Class[] {String.class, Long.class, Double.class});
    }

    protected Object getValue(EventSummaryByTypeInfo info, int column) {
        // When a type has no description, its numeric id is shown as text instead. For example, id
        // 7 with no description shows "7".
        String type = info.getEventTypeDesc() == null ? Long.toString(info.getEventTypeID()) : info.getEventTypeDesc();
        return new Object[] {type, info.getCount(), info.getValue()}[column];
    }

    public void setData(EventSummaryByTypeInfo[] data) {
        setRows(data);
    }

    /**
     * Returns the model row's object even while the table is sorted, or null when no row is
     * selected.
     */
    public EventSummaryByTypeInfo getSelectedEventSummaryByTypeInfo() {
        return getSelectedRowObject();
    }
}
