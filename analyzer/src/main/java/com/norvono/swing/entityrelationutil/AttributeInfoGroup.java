package com.norvono.swing.entityrelationutil;

import com.norvono.attribute.AttributeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One AttributeInfo standing for all the equal ones of an entity, with the ids of all of them.
 */
public class AttributeInfoGroup {
    private final AttributeInfo attributeInfo;
    private final List<Long> attributeIDList = new ArrayList<Long>();

    public AttributeInfoGroup(AttributeInfo attributeInfo) {
        this.attributeInfo = attributeInfo;
    }

    public AttributeInfo getAttributeInfo() {
        return attributeInfo;
    }

    public List<Long> getAttributeIDList() {
        return attributeIDList;
    }
}
