/*
 * Serializable value for one separation relation: its own id, the entity on one side, the entity
 * it relates to and the id of the match that made it, all fixed at construction.
 */
package com.norvono.seprelation;

import java.io.Serializable;

/**
 * A separation relation between two entities, made by one match.
 */
public class SepRelationVO implements Serializable {
    private long id;
    private long entityId;
    private long relatedToId;
    private long matchId;

    public SepRelationVO(long id, long entityId, long relatedToId, long matchId) {
        this.id = id;
        this.entityId = entityId;
        this.relatedToId = relatedToId;
        this.matchId = matchId;
    }

    public long getId() {
        return id;
    }

    public long getEntityId() {
        return entityId;
    }

    public long getRelatedToId() {
        return relatedToId;
    }

    public long getMatchId() {
        return matchId;
    }
}
