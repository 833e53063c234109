package com.norvono.swing.entityrelationutil;

import com.norvono.name.NameVO;

import java.util.ArrayList;
import java.util.List;

/**
 * One NameVO standing for all the equal ones of an entity, with the ids of all of them.
 */
public class NameVOGroup {
    private final NameVO nameVO;
    private final List<Long> attributeIDList = new ArrayList<Long>();

    public NameVOGroup(NameVO nameVO) {
        this.nameVO = nameVO;
    }

    public NameVO getNameVO() {
        return nameVO;
    }

    public List<Long> getAttributeIDList() {
        return attributeIDList;
    }
}
