package com.norvono.swing.entityrelationutil;

import com.norvono.number.NumberInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One NumberInfo standing for all the equal ones of an entity, with the ids of all of them.
 */
public class NumberInfoGroup {
    private final NumberInfo numberInfo;
    private final List<Long> attributeIDList = new ArrayList<Long>();

    public NumberInfoGroup(NumberInfo numberInfo) {
        this.numberInfo = numberInfo;
    }

    public NumberInfo getNumberInfo() {
        return numberInfo;
    }

    public List<Long> getAttributeIDList() {
        return attributeIDList;
    }
}
