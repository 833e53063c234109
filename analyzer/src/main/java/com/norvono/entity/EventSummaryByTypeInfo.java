package com.norvono.entity;

import java.io.Serializable;

/**
 * Count and total value of the events of one type of an entity in a date interval.
 */
public class EventSummaryByTypeInfo implements Serializable {
    private long eventTypeID;
    private String eventTypeDesc;
    private long count;
    private double value;

    public EventSummaryByTypeInfo(long eventTypeID, String eventTypeDesc, long count, double value) {
        this.eventTypeID = eventTypeID;
        this.eventTypeDesc = eventTypeDesc;
        this.count = count;
        this.value = value;
    }

    public long getEventTypeID() {
        return eventTypeID;
    }

    public String getEventTypeDesc() {
        return eventTypeDesc;
    }

    public long getCount() {
        return count;
    }

    public double getValue() {
        return value;
    }
}
