package com.norvono.name;

import java.io.Serializable;

/**
 * A name of an entity, taken from one data-source account. The hashes are
 * the last+first and last+middle name keys.
 */
public class NameVO implements Serializable {
    private long id;
    private long dsrcAcctId;
    private String fullName;
    private String lfnHash;
    private String lmnHash;

    public NameVO(long id, long dsrcAcctId, String fullName, String lfnHash, String lmnHash) {
        this.id = id;
        this.dsrcAcctId = dsrcAcctId;
        this.fullName = fullName;
        this.lfnHash = lfnHash;
        this.lmnHash = lmnHash;
    }

    public long getId() {
        return id;
    }

    public long getDsrcAcctId() {
        return dsrcAcctId;
    }

    public String getFullName() {
        return fullName;
    }

    public String getLfnHash() {
        return lfnHash;
    }

    public String getLmnHash() {
        return lmnHash;
    }
}
