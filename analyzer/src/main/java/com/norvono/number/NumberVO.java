package com.norvono.number;

import java.io.Serializable;

/**
 * An identifying number (phone, SSN, ...) of an entity. The type id points into the number type list.
 */
public class NumberVO implements Serializable {
    private long id;
    private long dsrcAcctId;
    private short typeId;
    private String value;
    private String location;
    private String hash;

    public NumberVO(long id, long dsrcAcctId, short typeId, String value, String location, String hash) {
        this.id = id;
        this.dsrcAcctId = dsrcAcctId;
        this.typeId = typeId;
        this.value = value;
        this.location = location;
        this.hash = hash;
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

    public String getHash() {
        return hash;
    }

    /**
     * The value followed by its location in brackets, e.g. "555-0100 (HOME)", or the bare value.
     */
    public String getValueAndLocation() {
        return location == null || location.length() == 0 ? value : value + " (" + location + ")";
    }
}
