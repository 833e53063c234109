package com.norvono.number;

/**
 * A number together with the name of its type.
 */
public class NumberInfo extends NumberVO {
    private String type;

    public NumberInfo(long id, long dsrcAcctId, short typeId, String value, String location, String hash,
                      String type) {
        super(id, dsrcAcctId, typeId, value, location, hash);
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
