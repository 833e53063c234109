/*
 * Holds one attribute type's id, name and display level, set once by the constructor and only read
 * back; AppState keys its attribute type map by the short id.
 */
package com.norvono.attributetype;

import java.io.Serializable;

/**
 * One entry of the attribute type list.
 */
public class AttributeTypeVO implements Serializable {
    private short id;
    private String type;
    private int displayLevel;

    public AttributeTypeVO(short id, String type, int displayLevel) {
        this.id = id;
        this.type = type;
        this.displayLevel = displayLevel;
    }

    public short getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public int getDisplayLevel() {
        return displayLevel;
    }
}
