package com.norvono.swing.entityrelationutil;

import com.norvono.emailaddress.EMailAddressVO;

import java.util.ArrayList;
import java.util.List;

/**
 * One EMailAddressVO standing for all the equal ones of an entity, with the ids of all of them.
 */
public class EMailAddressVOGroup {
    private final EMailAddressVO eMailAddressVO;
    private final List<Long> attributeIDList = new ArrayList<Long>();

    public EMailAddressVOGroup(EMailAddressVO eMailAddressVO) {
        this.eMailAddressVO = eMailAddressVO;
    }

    public EMailAddressVO getEMailAddressVO() {
        return eMailAddressVO;
    }

    public List<Long> getAttributeIDList() {
        return attributeIDList;
    }
}
