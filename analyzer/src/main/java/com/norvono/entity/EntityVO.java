/*
 * Serializable value holding only an entity's id; Entity.getVO returns it.
 */
package com.norvono.entity;

import java.io.Serializable;

/**
 * The entity record itself.
 */
public class EntityVO implements Serializable {
    private long id;

    public EntityVO(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
