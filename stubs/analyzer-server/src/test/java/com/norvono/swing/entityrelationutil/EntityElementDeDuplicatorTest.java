package com.norvono.swing.entityrelationutil;

import static org.junit.Assert.*;

import com.norvono.emailaddress.EMailAddressVO;
import com.norvono.name.NameVO;
import com.norvono.number.NumberInfo;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class EntityElementDeDuplicatorTest {

    @Test
    public void equalElementsFoldIntoOneGroupWithAllTheirIds() {
        List<NameVOGroup> names = EntityElementDeDuplicator.removeNameListDups(Arrays.asList(
            new NameVO(1, 10, "Ann Lee", null, null), new NameVO(2, 11, "Bo Lee", null, null), new NameVO(3, 12, "Ann Lee", null, null)));
        assertEquals(2, names.size());
        assertEquals("Ann Lee", names.get(0).getNameVO().getFullName());
        assertEquals(Arrays.asList(1L, 3L), names.get(0).getAttributeIDList());
        assertEquals(Arrays.asList(2L), names.get(1).getAttributeIDList());

        // same value, other number type: two groups
        List<NumberInfoGroup> numbers = EntityElementDeDuplicator.removeNumberListDups(Arrays.asList(
            new NumberInfo(5, 10, (short) 1, "555", "", null, "SSN"), new NumberInfo(6, 10, (short) 2, "555", "", null, "PH")));
        assertEquals(2, numbers.size());

        // e-mail addresses ignore case
        List<EMailAddressVOGroup> mails = EntityElementDeDuplicator.removeEmailListDups(Arrays.asList(
            new EMailAddressVO(7, 10, "A@x.org"), new EMailAddressVO(8, 11, "a@X.org")));
        assertEquals(1, mails.size());
        assertEquals(Arrays.asList(7L, 8L), mails.get(0).getAttributeIDList());

        assertNull(EntityElementDeDuplicator.removeAddressVOListDups(null));
    }
}
