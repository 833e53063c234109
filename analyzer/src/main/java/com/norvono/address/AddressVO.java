/*
 * Carries one address as ten values fixed by the constructor; every other member is a getter and
 * there are no setters, so an instance does not change after it is built. Being Serializable with
 * no transient field, all ten values travel with Java serialization.
 */
package com.norvono.address;

import java.io.Serializable;

/**
 * A postal address of an entity, taken from one data-source account.
 */
public class AddressVO implements Serializable {
    private long id;
    private long dsrcAcctId;
    private String address1;
    private String address2;
    private String address3;
    private String city;
    private String state;
    private String postalCode;
    private String country;
    /**
     * Kept exactly as passed in; nothing here computes it from the address fields or checks that
     * it matches them.
     */
    private String addressHash;

    public AddressVO(long id, long dsrcAcctId, String address1, String address2, String address3, String city, String state, String postalCode, String country, String addressHash) {
        this.id = id;
        this.dsrcAcctId = dsrcAcctId;
        this.address1 = address1;
        this.address2 = address2;
        this.address3 = address3;
        this.city = city;
        this.state = state;
        this.postalCode = postalCode;
        this.country = country;
        this.addressHash = addressHash;
    }

    public long getId() {
        return id;
    }

    public long getDsrcAcctId() {
        return dsrcAcctId;
    }

    public String getAddress1() {
        return address1;
    }

    public String getAddress2() {
        return address2;
    }

    public String getAddress3() {
        return address3;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getCountry() {
        return country;
    }

    public String getAddressHash() {
        return addressHash;
    }
}
