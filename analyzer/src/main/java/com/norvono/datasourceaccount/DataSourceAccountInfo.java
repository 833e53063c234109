/*
 * Serializable value for one data-source account of an entity: its own id, the owning entity's id,
 * the source code, a description and the account string. The constructor sets all of them once,
 * and afterwards they are only read.
 */
package com.norvono.datasourceaccount;

import java.io.Serializable;

/**
 * An account of an entity in one data source.
 */
public class DataSourceAccountInfo implements Serializable {
    private long id;
    /**
     * Owning entity's id; EntityInfo lists these accounts in getDataSourceList.
     */
    private long entityId;
    private String dsrcCode;
    private String descript;
    private String acct;

    public DataSourceAccountInfo(long id, long entityId, String dsrcCode, String descript, String acct) {
        this.id = id;
        this.entityId = entityId;
        this.dsrcCode = dsrcCode;
        this.descript = descript;
        this.acct = acct;
    }

    public long getId() {
        return id;
    }

    public long getEntityId() {
        return entityId;
    }

    public String getDsrcCode() {
        return dsrcCode;
    }

    public String getDescript() {
        return descript;
    }

    public String getAcct() {
        return acct;
    }
}
