/*
 * Serializable value for one disclosed relation between two entities, filled once by the
 * constructor and only read afterwards. DisclosedRelationHome.create hands one back, and
 * EntityResolutionDetailInfo can carry one as a matched object.
 */
package com.norvono.disclosedrelation;

import java.io.Serializable;

/**
 * A relation between two accounts that a user disclosed.
 */
public class DisclosedRelationVO implements Serializable {
    private long id;
    private String description;
    private String relationType;
    /**
     * The two ends of the relation are plain ids, entityId on one side and relatedToId on the
     * other, not loaded entities.
     */
    private long entityId;
    private long relatedToId;

    public DisclosedRelationVO(long id, String description, String relationType, long entityId, long relatedToId) {
        this.id = id;
        this.description = description;
        this.relationType = relationType;
        this.entityId = entityId;
        this.relatedToId = relatedToId;
    }

    public long getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public String getRelationType() {
        return relationType;
    }

    public long getEntityId() {
        return entityId;
    }

    public long getRelatedToId() {
        return relatedToId;
    }
}
