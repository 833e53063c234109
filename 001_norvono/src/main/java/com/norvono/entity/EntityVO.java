package com.norvono.entity;

import java.io.Serializable;

/**
 * The entity record itself.
 */
public class EntityVO implements Serializable {
    private long id;
    private short typeId;

    public EntityVO(long id, short typeId) {
        this.id = id;
        this.typeId = typeId;
    }

    public long getId() {
        return id;
    }

    public short getTypeId() {
        return typeId;
    }
}
