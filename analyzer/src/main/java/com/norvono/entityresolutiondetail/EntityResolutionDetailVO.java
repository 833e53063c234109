/*
 * Serializable value for one match behind an entity resolution, filled once by the constructor and
 * only read afterwards. EntityResolutionDetailInfo wraps it together with the two matched objects,
 * and Entity's resolution queries return lists of those wrappers.
 */
package com.norvono.entityresolutiondetail;

import java.io.Serializable;

/**
 * One match behind a resolution: the inbound record's key matched a key of the matched entity.
 */
public class EntityResolutionDetailVO implements Serializable {
    private long id;
    private long inboundKeyId;
    /**
     * Key on the matched entity's side, paired with inboundKeyId on the inbound side.
     */
    private long matchedKeyId;
    private long matchedEntityId;
    /**
     * The matched type is a free string, separate from the numeric class code that
     * EntityResolutionDetailInfo carries.
     */
    private String matchedType;
    private float matchPrecision;

    public EntityResolutionDetailVO(long id, long inboundKeyId, long matchedKeyId, long matchedEntityId, String matchedType, float matchPrecision) {
        this.id = id;
        this.inboundKeyId = inboundKeyId;
        this.matchedKeyId = matchedKeyId;
        this.matchedEntityId = matchedEntityId;
        this.matchedType = matchedType;
        this.matchPrecision = matchPrecision;
    }

    public long getId() {
        return id;
    }

    public long getInboundKeyId() {
        return inboundKeyId;
    }

    public long getMatchedKeyId() {
        return matchedKeyId;
    }

    public long getMatchedEntityId() {
        return matchedEntityId;
    }

    public String getMatchedType() {
        return matchedType;
    }

    public float getMatchPrecision() {
        return matchPrecision;
    }
}
