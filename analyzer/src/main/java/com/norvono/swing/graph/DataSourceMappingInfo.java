/*
 * Pairs a data source with an account, equal and hashed by both fields, so a list's contains
 * treats repeats as one entry.
 */
package com.norvono.swing.graph;

import java.util.Objects;

/**
 * A data source and the account in it that a value came from.
 */
public class DataSourceMappingInfo {
    private final String dataSource;
    private final String acct;

    public DataSourceMappingInfo(String dataSource, String acct) {
        this.dataSource = dataSource;
        this.acct = acct;
    }

    /**
     * Objects.equals lets either field be null; two infos with nulls in the same places are equal.
     */
    public boolean equals(Object o) {
        return o instanceof DataSourceMappingInfo && Objects.equals(dataSource, ((DataSourceMappingInfo) o).dataSource)
            && Objects.equals(acct, ((DataSourceMappingInfo) o).acct);
    }

    public int hashCode() {
        return Objects.hash(dataSource, acct);
    }

    public String toString() {
        return dataSource + " - " + acct;
    }
}
