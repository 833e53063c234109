/*
 * Serializable row for one alert on one event of an entity, filled once by the constructor.
 * GemEventSituationHome returns lists of these for an event and entity pair, and each row carries
 * both ids alongside its own alert id.
 */
package com.norvono.gemeventsituation;

import java.io.Serializable;

/**
 * One alert raised on an event of an entity.
 */
public class AssociatedAlertTableInfo implements Serializable {
    private long alertId;
    /**
     * eventId can be compared with GemEventInfo.getId, and entityId with its getEntityId.
     */
    private long eventId;
    private long entityId;
    /**
     * The Date reference is kept as given, not copied.
     */
    private java.util.Date createDate;
    private String status;
    private String description;

    public AssociatedAlertTableInfo(long alertId, long eventId, long entityId, java.util.Date createDate, String status, String description) {
        this.alertId = alertId;
        this.eventId = eventId;
        this.entityId = entityId;
        this.createDate = createDate;
        this.status = status;
        this.description = description;
    }

    public long getAlertId() {
        return alertId;
    }

    public long getEventId() {
        return eventId;
    }

    public long getEntityId() {
        return entityId;
    }

    public java.util.Date getCreateDate() {
        return createDate;
    }

    public String getStatus() {
        return status;
    }

    public String getDescription() {
        return description;
    }
}
