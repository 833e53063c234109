package com.norvono.swing.entityrelationutil;

import com.norvono.address.AddressVO;
import com.norvono.attribute.AttributeInfo;
import com.norvono.emailaddress.EMailAddressVO;
import com.norvono.name.NameVO;
import com.norvono.number.NumberInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Folds the equal elements of an entity into groups, one per value, in first-seen order. Each group
 * keeps the first element and the ids of every element folded into it. Equal means: same full name;
 * same address lines, city, state, postal code and country; same number type and value with
 * location; same attribute type and value; same e-mail address ignoring case. A null list gives null.
 */
public class EntityElementDeDuplicator {
    private EntityElementDeDuplicator() {
    }

    public static List removeNameListDups(List names) {
        return group((List<NameVO>) names, NameVO::getFullName, NameVO::getId, NameVOGroup::new, NameVOGroup::getAttributeIDList);
    }

    public static List removeAddressVOListDups(List addresses) {
        return group((List<AddressVO>) addresses,
                     a -> String.join("|", a.getAddress1(), a.getAddress2(), a.getAddress3(), a.getCity(), a.getState(), a.getPostalCode(), a.getCountry()),
                     AddressVO::getId, AddressVOGroup::new, AddressVOGroup::getAttributeIDList);
    }

    public static List removeNumberListDups(List numbers) {
        return group((List<NumberInfo>) numbers, n -> n.getTypeId() + "|" + n.getValueAndLocation(), NumberInfo::getId,
                     NumberInfoGroup::new, NumberInfoGroup::getAttributeIDList);
    }

    public static List removeAttributeListDups(List attributes) {
        return group((List<AttributeInfo>) attributes, a -> a.getTypeId() + "|" + a.getValue(), AttributeInfo::getId,
                     AttributeInfoGroup::new, AttributeInfoGroup::getAttributeIDList);
    }

    public static List removeEmailListDups(List emails) {
        return group((List<EMailAddressVO>) emails, e -> e.getAddress() == null ? null : e.getAddress().toLowerCase(),
                     EMailAddressVO::getId, EMailAddressVOGroup::new, EMailAddressVOGroup::getAttributeIDList);
    }

    private static <T, G> List<G> group(List<T> list, Function<T, String> key, Function<T, Long> id,
                                        Function<T, G> newGroup, Function<G, List<Long>> ids) {
        if (list == null) return null;
        Map<String, G> groups = new LinkedHashMap<>();
        for (T element : list) {
            G g = groups.computeIfAbsent(String.valueOf(key.apply(element)), k -> newGroup.apply(element));
            ids.apply(g).add(id.apply(element));
        }
        return new ArrayList<>(groups.values());
    }
}
