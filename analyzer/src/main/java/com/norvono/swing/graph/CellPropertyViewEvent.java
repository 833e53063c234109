package com.norvono.swing.graph;

import java.util.EventObject;

/**
 * What the user asked of a CellPropertyView: one of the constants MAXIMIZE, MINIMIZE, RESTORE
 * (the same String instances, so they may be compared with ==).
 */
public class CellPropertyViewEvent extends EventObject {
    public static final String MAXIMIZE = "Maximize";
    public static final String MINIMIZE = "Minimize";
    public static final String RESTORE = "Restore";

    private final String eventType;

    public CellPropertyViewEvent(Object source, String eventType) {
        super(source);
        this.eventType = eventType;
    }

    public String getEventType() {
        return eventType;
    }
}
