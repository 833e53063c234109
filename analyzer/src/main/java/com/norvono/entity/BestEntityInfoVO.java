/*
 * Pairs an entity id with its best known name as a serializable value; Entity.getBestEntityInfo
 * returns it.
 */
package com.norvono.entity;

import java.io.Serializable;

/**
 * The best known name of an entity.
 */
public class BestEntityInfoVO implements Serializable {
    private long entityID;
    private String bestName;

    public BestEntityInfoVO(long entityID, String bestName) {
        this.entityID = entityID;
        this.bestName = bestName;
    }

    public long getEntityID() {
        return entityID;
    }

    public String getBestName() {
        return bestName;
    }
}
