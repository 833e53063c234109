/*
 * Holds a description, a relation type and two pairs of data source code and account, one pair for
 * each side of the relation. No method changes the values after construction, and the class is
 * Serializable.
 */
package com.norvono.umf;

import java.io.Serializable;

/**
 * Request to disclose a relation between an account of one data source and an account of another.
 */
public class AddDisclosedRelation implements Serializable {
    private String description;
    private String relationType;
    private String dsrcCode1;
    private String acct1;
    private String dsrcCode2;
    private String acct2;

    /**
     * The order is description, relation type, then the first side's source and account and the
     * second side's; all six are stored as given, nulls included.
     */
    public AddDisclosedRelation(String description, String relationType, String dsrcCode1, String acct1,
                                String dsrcCode2, String acct2) {
        this.description = description;
        this.relationType = relationType;
        this.dsrcCode1 = dsrcCode1;
        this.acct1 = acct1;
        this.dsrcCode2 = dsrcCode2;
        this.acct2 = acct2;
    }

    public String getDescription() {
        return description;
    }

    public String getRelationType() {
        return relationType;
    }

    public String getDsrcCode1() {
        return dsrcCode1;
    }

    public String getAcct1() {
        return acct1;
    }

    public String getDsrcCode2() {
        return dsrcCode2;
    }

    public String getAcct2() {
        return acct2;
    }
}
