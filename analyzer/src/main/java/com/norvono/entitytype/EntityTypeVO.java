/*
 * Serializable entry of the entity-type lookup list that EntityTypeHome.selectAll returns.
 */
package com.norvono.entitytype;

import java.io.Serializable;

/**
 * One entry of the entity type list.
 */
public class EntityTypeVO implements Serializable {
    /**
     * Short id, the same type as EntityInfo.getTypeId.
     */
    private short id;
    private String description;

    public EntityTypeVO(short id, String description) {
        this.id = id;
        this.description = description;
    }

    public short getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }
}
