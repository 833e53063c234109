package com.norvono.stubs.analyzer;

import com.norvono.entity.Entity;
import com.norvono.entity.EntityHome;
import com.norvono.entity.EntityInfo;
import com.norvono.entity.EntityPK;
import com.norvono.lang.EASException;
import com.norvono.sepconflictrelation.SepConflictRelationVO;
import com.norvono.seprelation.SepRelationVO;

import javax.ejb.ObjectNotFoundException;

/**
 * Stand-in for the server's entity home (com.norvono.entity.EntityHome). It serves the one data
 * set, whatever data source is named.
 */
class EntityHomeBean extends StubHome implements EntityHome {
    EntityHomeBean(AnalyzerData data) {
        super(data);
    }

    public Entity findById(String dataSource, long id) throws ObjectNotFoundException {
        synchronized (data) {
            if (!data.hasEntity(id)) throw new ObjectNotFoundException("no entity " + id);
        }
        return new EntityBean(this, new EntityPK(id));
    }

    public EntityInfo selectInfoById(String dataSource, long id) throws EASException {
        synchronized (data) {
            if (!data.hasEntity(id)) throw new EASException("no entity " + id);
            return data.entityInfo(id);
        }
    }

    /**
     * The entity, provided it is a side of a separation relation or conflict made by that match.
     */
    public EntityInfo selectInfoByEntityResolutionIdEntityId(String dataSource, long entityResolutionId,
                                                             long entityId) throws EASException {
        synchronized (data) {
            for (SepRelationVO r : data.relations) {
                if (r.getMatchId() == entityResolutionId && (r.getEntityId() == entityId || r.getRelatedToId() == entityId))
                    return data.entityInfo(entityId);
            }
            for (SepConflictRelationVO r : data.conflictRelations) {
                if (r.getMatchId() == entityResolutionId
                    && (r.getParentEntityId() == entityId || r.getChildEntityId() == entityId))
                    return data.entityInfo(entityId);
            }
        }
        throw new EASException("entity " + entityId + " is not part of resolution " + entityResolutionId);
    }
}
