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
        return group(names, new Grouping() {
            String key(Object element) {
                return ((NameVO) element).getFullName();
            }

            Object add(Object group, Object element) {
                NameVOGroup g = group == null ? new NameVOGroup((NameVO) element) : (NameVOGroup) group;
                g.getAttributeIDList().add(((NameVO) element).getId());
                return g;
            }
        });
    }

    public static List removeAddressVOListDups(List addresses) {
        return group(addresses, new Grouping() {
            String key(Object element) {
                AddressVO a = (AddressVO) element;
                return String.join("|", a.getAddress1(), a.getAddress2(), a.getAddress3(), a.getCity(), a.getState(), a.getPostalCode(),
                                   a.getCountry());
            }

            Object add(Object group, Object element) {
                AddressVOGroup g = group == null ? new AddressVOGroup((AddressVO) element) : (AddressVOGroup) group;
                g.getAttributeIDList().add(((AddressVO) element).getId());
                return g;
            }
        });
    }

    public static List removeNumberListDups(List numbers) {
        return group(numbers, new Grouping() {
            String key(Object element) {
                NumberInfo n = (NumberInfo) element;
                return n.getTypeId() + "|" + n.getValueAndLocation();
            }

            Object add(Object group, Object element) {
                NumberInfoGroup g = group == null ? new NumberInfoGroup((NumberInfo) element) : (NumberInfoGroup) group;
                g.getAttributeIDList().add(((NumberInfo) element).getId());
                return g;
            }
        });
    }

    public static List removeAttributeListDups(List attributes) {
        return group(attributes, new Grouping() {
            String key(Object element) {
                AttributeInfo a = (AttributeInfo) element;
                return a.getTypeId() + "|" + a.getValue();
            }

            Object add(Object group, Object element) {
                AttributeInfoGroup g = group == null ? new AttributeInfoGroup((AttributeInfo) element) : (AttributeInfoGroup) group;
                g.getAttributeIDList().add(((AttributeInfo) element).getId());
                return g;
            }
        });
    }

    public static List removeEmailListDups(List emails) {
        return group(emails, new Grouping() {
            String key(Object element) {
                EMailAddressVO e = (EMailAddressVO) element;
                return e.getAddress() == null ? null : e.getAddress().toLowerCase();
            }

            Object add(Object group, Object element) {
                EMailAddressVOGroup g = group == null ? new EMailAddressVOGroup((EMailAddressVO) element) : (EMailAddressVOGroup) group;
                g.getAttributeIDList().add(((EMailAddressVO) element).getId());
                return g;
            }
        });
    }

    /** How the elements of one kind are keyed and folded into their groups. */
    private abstract static class Grouping {
        /** The value that equal elements share. */
        abstract String key(Object element);

        /** Adds the element's id to its group (made from the element when group is null); returns the group. */
        abstract Object add(Object group, Object element);
    }

    private static List group(List list, Grouping grouping) {
        if (list == null) {
            return null;
        }
        Map<String, Object> groups = new LinkedHashMap<String, Object>();
        for (Object element : list) {
            String key = String.valueOf(grouping.key(element));
            groups.put(key, grouping.add(groups.get(key), element));
        }
        return new ArrayList<Object>(groups.values());
    }
}
