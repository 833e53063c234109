package com.norvono.entityresolutiondetail;

import java.io.Serializable;

/**
 * A resolution detail with the two matched objects (inbound side first). The class code is 0 name,
 * 1 address, 2 NumberInfo, 3 AttributeInfo, 4 e-mail, 5 DisclosedRelationVO.
 */
public class EntityResolutionDetailInfo implements Serializable {
    private EntityResolutionDetailVO vo;
    private int relatedObject1VOClass;
    private Object relatedObject1;
    private Object relatedObject2;

    public EntityResolutionDetailInfo(EntityResolutionDetailVO vo, int relatedObject1VOClass, Object relatedObject1, Object relatedObject2) {
        this.vo = vo;
        this.relatedObject1VOClass = relatedObject1VOClass;
        this.relatedObject1 = relatedObject1;
        this.relatedObject2 = relatedObject2;
    }

    public EntityResolutionDetailVO getVO() {
        return vo;
    }

    public int getRelatedObject1VOClass() {
        return relatedObject1VOClass;
    }

    public Object getRelatedObject1() {
        return relatedObject1;
    }

    public Object getRelatedObject2() {
        return relatedObject2;
    }
}
