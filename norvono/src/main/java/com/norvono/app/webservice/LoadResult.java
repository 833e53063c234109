package com.norvono.app.webservice;

/**
 * The result of loadRecord: the entity the record was resolved to, and whether it joined an
 * existing entity.
 */
public class LoadResult implements java.io.Serializable {

    private long entityID;
    private boolean merged;

    public LoadResult() {
    }

    public long getEntityID() {
        return entityID;
    }

    public void setEntityID(long entityID) {
        this.entityID = entityID;
    }

    public boolean isMerged() {
        return merged;
    }

    public void setMerged(boolean merged) {
        this.merged = merged;
    }
}
