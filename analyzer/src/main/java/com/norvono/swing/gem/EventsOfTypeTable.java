/*
 * Shows the events of one type through the InfoTable model, eight columns per event, and hands
 * back the event in the selected row, for example to open its details.
 */
package com.norvono.swing.gem;

import com.norvono.gemevent.GemEventInfo;
import com.norvono.swing.Utilities;

import java.util.Date;

/**
 * The events of one type: date, data source, external id, reference, location, value, quantity and
 * unit of measure.
 */
public class EventsOfTypeTable extends InfoTable<GemEventInfo> {
    public EventsOfTypeTable() {
        super(new String[] {Utilities.getNLS("Date"), Utilities.getNLS("DataSource"), Utilities.getNLS("ExternalID"),
                            Utilities.getNLS("EventReference"), Utilities.getNLS("Location"), Utilities.getNLS("Value"),
                            Utilities.getNLS("Quantity"), Utilities.getNLS("UnitOfMeasure")},
              new Class[] {Date.class, String.class, String.class, String.class, String.class, Double.class, Double.class, String.class});
    }

    protected Object getValue(GemEventInfo info, int column) {
        // The eight values must stay in the same order as the eight headers and classes in the
        // constructor. A mismatch would put values under the wrong column or the wrong class.
        return new Object[] {info.getSysCreateDate(), info.getDsrcCode(), info.getDsrcAcct(), info.getEventRef(), info.getEventLoc(),
                             info.getEventValue(), info.getEventQty(), info.getEventUom()}[column];
    }

    public void setData(GemEventInfo[] data) {
        setRows(data);
    }

    /**
     * Returns the model row's object even while the table is sorted, or null when no row is
     * selected.
     */
    public GemEventInfo getSelectedGemEventInfo() {
        return getSelectedRowObject();
    }
}
