package com.norvono.swing.gem;

import com.norvono.gemevent.GemEventInfo;
import com.norvono.swing.Utilities;

import java.util.Date;
import java.util.function.Function;

/**
 * The events of one type: date, data source, external id, reference, location, value, quantity and
 * unit of measure.
 */
public class EventsOfTypeTable extends InfoTable<GemEventInfo> {
    public EventsOfTypeTable() {
        super(new String[] {Utilities.getNLS("Date"), Utilities.getNLS("DataSource"), Utilities.getNLS("ExternalID"),
                            Utilities.getNLS("EventReference"), Utilities.getNLS("Location"), Utilities.getNLS("Value"),
                            Utilities.getNLS("Quantity"), Utilities.getNLS("UnitOfMeasure")},
              new Class[] {Date.class, String.class, String.class, String.class, String.class, Double.class, Double.class, String.class},
              new Function[] {
                  (Function<GemEventInfo, Object>) GemEventInfo::getSysCreateDate,
                  (Function<GemEventInfo, Object>) GemEventInfo::getDsrcCode,
                  (Function<GemEventInfo, Object>) GemEventInfo::getDsrcAcct,
                  (Function<GemEventInfo, Object>) GemEventInfo::getEventRef,
                  (Function<GemEventInfo, Object>) GemEventInfo::getEventLoc,
                  (Function<GemEventInfo, Object>) GemEventInfo::getEventValue,
                  (Function<GemEventInfo, Object>) GemEventInfo::getEventQty,
                  (Function<GemEventInfo, Object>) GemEventInfo::getEventUom});
    }

    public void setData(GemEventInfo[] data) { setRows(data); }

    public GemEventInfo getSelectedGemEventInfo() { return getSelectedRowObject(); }
}
