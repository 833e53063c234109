/*
 * Serializable value for one event of an entity, filled entirely by a sixteen-argument constructor
 * and read through getters only. It carries the source account as plain code, description and
 * account strings rather than as a DataSourceAccountInfo. Entity.getEventsOfType returns lists of
 * these.
 */
package com.norvono.gemevent;

import java.io.Serializable;

/**
 * One event of an entity, with its data source and account.
 */
public class GemEventInfo implements Serializable {
    private long id;
    private long entityId;
    /**
     * The type id that Entity.getEventsOfType filters on and that EventSummaryByTypeInfo reports
     * per type.
     */
    private long eventTypeId;
    /**
     * The Date reference is stored and returned as it is, so a caller that changes that Date
     * changes this event's date too.
     */
    private java.util.Date sysCreateDate;
    private String dsrcCode;
    private String dsrcDesc;
    private String dsrcAcct;
    private String eventRef;
    private String eventLoc;
    private double eventValue;
    private double eventQty;
    private String eventUom;
    /**
     * The four memo fields come in two numbered pairs, each a display string followed by an event
     * string.
     */
    private String displayMemo1;
    private String eventMemo1;
    private String displayMemo2;
    private String eventMemo2;

    /**
     * Arguments are positional, and many share a type. The three longs, the five Strings after the
     * date, the two doubles and the five Strings after them all compile in any order within their
     * group, so a swapped pair is silently stored in the wrong fields.
     */
    public GemEventInfo(long id, long entityId, long eventTypeId, java.util.Date sysCreateDate, String dsrcCode, String dsrcDesc, String dsrcAcct, String eventRef, String eventLoc, double eventValue, double eventQty, String eventUom, String displayMemo1, String eventMemo1, String displayMemo2, String eventMemo2) {
        this.id = id;
        this.entityId = entityId;
        this.eventTypeId = eventTypeId;
        this.sysCreateDate = sysCreateDate;
        this.dsrcCode = dsrcCode;
        this.dsrcDesc = dsrcDesc;
        this.dsrcAcct = dsrcAcct;
        this.eventRef = eventRef;
        this.eventLoc = eventLoc;
        this.eventValue = eventValue;
        this.eventQty = eventQty;
        this.eventUom = eventUom;
        this.displayMemo1 = displayMemo1;
        this.eventMemo1 = eventMemo1;
        this.displayMemo2 = displayMemo2;
        this.eventMemo2 = eventMemo2;
    }

    public long getId() {
        return id;
    }

    public long getEntityId() {
        return entityId;
    }

    public long getEventTypeId() {
        return eventTypeId;
    }

    public java.util.Date getSysCreateDate() {
        return sysCreateDate;
    }

    public String getDsrcCode() {
        return dsrcCode;
    }

    public String getDsrcDesc() {
        return dsrcDesc;
    }

    public String getDsrcAcct() {
        return dsrcAcct;
    }

    public String getEventRef() {
        return eventRef;
    }

    public String getEventLoc() {
        return eventLoc;
    }

    public double getEventValue() {
        return eventValue;
    }

    public double getEventQty() {
        return eventQty;
    }

    public String getEventUom() {
        return eventUom;
    }

    public String getDisplayMemo1() {
        return displayMemo1;
    }

    public String getEventMemo1() {
        return eventMemo1;
    }

    public String getDisplayMemo2() {
        return displayMemo2;
    }

    public String getEventMemo2() {
        return eventMemo2;
    }
}
