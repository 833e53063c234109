package com.norvono.swing.entityrelationutil;

import com.norvono.address.AddressVO;

import java.util.ArrayList;
import java.util.List;

/**
 * One AddressVO standing for all the equal ones of an entity, with the ids of all of them.
 */
public class AddressVOGroup {
    private final AddressVO addressVO;
    private final List<Long> attributeIDList = new ArrayList<Long>();

    public AddressVOGroup(AddressVO addressVO) {
        this.addressVO = addressVO;
    }

    public AddressVO getAddressVO() {
        return addressVO;
    }

    public List<Long> getAttributeIDList() {
        return attributeIDList;
    }
}
