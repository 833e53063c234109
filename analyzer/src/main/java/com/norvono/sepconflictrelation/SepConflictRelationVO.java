/*
 * Serializable value that holds one relation of a separation conflict as four ids: the conflict it
 * belongs to, the parent and child entities, and the match linking them. All four are set in the
 * constructor and only read afterwards.
 */
package com.norvono.sepconflictrelation;

import java.io.Serializable;

/**
 * One relation of a separation conflict: parent and child entity and the match between them.
 */
public class SepConflictRelationVO implements Serializable {
    private long conflictId;
    private long parentEntityId;
    private long childEntityId;
    private long matchId;

    public SepConflictRelationVO(long conflictId, long parentEntityId, long childEntityId, long matchId) {
        this.conflictId = conflictId;
        this.parentEntityId = parentEntityId;
        this.childEntityId = childEntityId;
        this.matchId = matchId;
    }

    public long getConflictId() {
        return conflictId;
    }

    public long getParentEntityId() {
        return parentEntityId;
    }

    public long getChildEntityId() {
        return childEntityId;
    }

    public long getMatchId() {
        return matchId;
    }
}
