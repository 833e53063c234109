package com.norvono.numbertype;

import java.io.Serializable;

/**
 * One entry of the number type list.
 */
public class NumberTypeVO implements Serializable {
    private short id;
    private String type;
    private String description;

    public NumberTypeVO(short id, String type, String description) {
        this.id = id;
        this.type = type;
        this.description = description;
    }

    public short getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }
}
