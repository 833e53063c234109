/*
 * Holds one number type: the short id that a number's typeId refers to and the type's name, both
 * fixed at construction.
 */
package com.norvono.numbertype;

import java.io.Serializable;

/**
 * One entry of the number type list.
 */
public class NumberTypeVO implements Serializable {
    private short id;
    private String type;

    public NumberTypeVO(short id, String type) {
        this.id = id;
        this.type = type;
    }

    public short getId() {
        return id;
    }

    public String getType() {
        return type;
    }
}
