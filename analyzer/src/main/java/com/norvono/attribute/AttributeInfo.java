package com.norvono.attribute;

import java.io.Serializable;

/**
 * An attribute (date of birth, gender, ...) of an entity. A display level
 * of 500 means the type is shown instead of the value.
 */
public class AttributeInfo implements Serializable {
    private long id;
    private long dsrcAcctId;
    private short typeId;
    private String type;
    private String value;
    private int attributeDisplayLevel;

    public AttributeInfo(long id, long dsrcAcctId, short typeId, String type, String value, int attributeDisplayLevel) {
        this.id = id;
        this.dsrcAcctId = dsrcAcctId;
        this.typeId = typeId;
        this.type = type;
        this.value = value;
        this.attributeDisplayLevel = attributeDisplayLevel;
    }

    public long getId() {
        return id;
    }

    public long getDsrcAcctId() {
        return dsrcAcctId;
    }

    public short getTypeId() {
        return typeId;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public int getAttributeDisplayLevel() {
        return attributeDisplayLevel;
    }
}
