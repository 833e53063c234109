/*
 * Serializable value for one e-mail address of an entity, tied to the account it came from and set
 * once by the constructor.
 */
package com.norvono.emailaddress;

import java.io.Serializable;

/**
 * An e-mail address of an entity, taken from one data-source account.
 */
public class EMailAddressVO implements Serializable {
    private long id;
    /**
     * Id of the source data-source account, not of the entity.
     */
    private long dsrcAcctId;
    private String address;

    public EMailAddressVO(long id, long dsrcAcctId, String address) {
        this.id = id;
        this.dsrcAcctId = dsrcAcctId;
        this.address = address;
    }

    public long getId() {
        return id;
    }

    public long getDsrcAcctId() {
        return dsrcAcctId;
    }

    public String getAddress() {
        return address;
    }
}
