/*
 * Primary key of an Entity bean, compared and hashed only by its public id.
 */
package com.norvono.entity;

import java.io.Serializable;

/**
 * Primary key of an entity.
 */
public class EntityPK implements Serializable {
    public long id;

    public EntityPK(long id) {
        this.id = id;
    }

    /**
     * Any other type, or null, gives false. hashCode below uses the same id, so equal keys hash
     * alike.
     */
    public boolean equals(Object o) {
        return o instanceof EntityPK && ((EntityPK)o).id == id;
    }

    public int hashCode() {
        return Long.hashCode(id);
    }
}
