package com.norvono.swing.gem;

import com.norvono.entity.EventSummaryByTypeInfo;
import com.norvono.swing.Utilities;

import java.util.function.Function;

/**
 * One row per event type: the type, the number of events and their total value.
 */
public class EntityEventTypeSummaryTable extends InfoTable<EventSummaryByTypeInfo> {
    public EntityEventTypeSummaryTable() {
        super(new String[] {Utilities.getNLS("EventType"), Utilities.getNLS("Count"), Utilities.getNLS("TotalValue")},
              new Class[] {String.class, Long.class, Double.class},
              new Function[] {
                  (Function<EventSummaryByTypeInfo, Object>) i -> i.getEventTypeDesc() == null ? Long.toString(i.getEventTypeID()) : i.getEventTypeDesc(),
                  (Function<EventSummaryByTypeInfo, Object>) i -> i.getCount(),
                  (Function<EventSummaryByTypeInfo, Object>) i -> i.getValue()});
    }

    public void setData(EventSummaryByTypeInfo[] data) { setRows(data); }

    public EventSummaryByTypeInfo getSelectedEventSummaryByTypeInfo() { return getSelectedRowObject(); }
}
