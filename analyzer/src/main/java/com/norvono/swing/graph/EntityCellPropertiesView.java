/*
 * Renders an entity cell as plain text in the inherited text area. setViewData writes the id, then
 * one section per non-empty list, turning each item into a line by its runtime type. Number types
 * are named from a list of NumberTypeVO matched by id, and attribute types from a map keyed by
 * type id; each falls back to the item's own type text.
 */
package com.norvono.swing.graph;

import com.norvono.address.AddressVO;
import com.norvono.attribute.AttributeInfo;
import com.norvono.attributetype.AttributeTypeVO;
import com.norvono.datasourceaccount.DataSourceAccountInfo;
import com.norvono.emailaddress.EMailAddressVO;
import com.norvono.entity.EntityInfo;
import com.norvono.name.NameVO;
import com.norvono.number.NumberInfo;
import com.norvono.numbertype.NumberTypeVO;
import com.norvono.swing.Utilities;

import java.util.List;
import java.util.Map;

/**
 * Properties of an entity vertex: id, names, addresses, numbers, attributes, e-mail addresses and
 * data source accounts, with number and attribute types named from the lookup lists.
 */
public class EntityCellPropertiesView extends TextPropertiesView {

    protected String getHeading() {
        return Utilities.getNLS("EntityProperties");
    }

    public void setViewData(EntityGraphCell cell, List numberTypes, Map attributeTypes) {
        StringBuilder sb = new StringBuilder();
        Object o = cell.getInfoObject();
        // Any other info object, null included, shows only the cell's label with HTML stripped.
        if (!(o instanceof EntityInfo)) {
            sb.append(plain(cell.getUserObject()));
        } else {
            EntityInfo info = (EntityInfo) o;
            sb.append(Utilities.getNLS("EntityID")).append(": ").append(info.getId()).append('\n');
            section(sb, "Names", info.getNameList(), numberTypes, attributeTypes);
            section(sb, "Addresses", info.getAddressList(), numberTypes, attributeTypes);
            section(sb, "Numbers", info.getNumberList(), numberTypes, attributeTypes);
            section(sb, "Attributes", info.getAttributeList(), numberTypes, attributeTypes);
            section(sb, "EMailAddresses", info.getEMailAddressList(), numberTypes, attributeTypes);
            section(sb, "Accounts", info.getDataSourceList(), numberTypes, attributeTypes);
        }
        textArea.setText(sb.toString());
        // Moving the caret to 0 scrolls the new text back to the top.
        textArea.setCaretPosition(0);
    }

    /**
     * The first NumberTypeVO whose id equals the number's type id wins; a null list or no match
     * falls back to n.getType().
     */
    private static String numberType(List numberTypes, NumberInfo n) {
        if (numberTypes != null) {
            for (Object t : numberTypes) {
                if (t instanceof NumberTypeVO && ((NumberTypeVO) t).getId() == n.getTypeId()) {
                    return ((NumberTypeVO) t).getType();
                }
            }
        }
        return n.getType();
    }

    private static void section(StringBuilder sb, String key, List list, List numberTypes, Map attributeTypes) {
        // A null or empty list adds no heading at all.
        if (list == null || list.isEmpty()) {
            return;
        }
        sb.append('\n').append(Utilities.getNLS(key)).append(":\n");
        for (Object v : list) {
            sb.append("  ").append(line(v, numberTypes, attributeTypes)).append('\n');
        }
    }

    /** The line of a name, address, number, attribute, e-mail address or data source account. */
    private static String line(Object v, List numberTypes, Map attributeTypes) {
        if (v instanceof NameVO) {
            return ((NameVO) v).getFullName();
        }
        if (v instanceof AddressVO) {
            AddressVO a = (AddressVO) v;
            return join(a.getAddress1(), a.getAddress2(), a.getAddress3(), a.getCity(), a.getState(), a.getPostalCode(), a.getCountry());
        }
        if (v instanceof NumberInfo) {
            NumberInfo n = (NumberInfo) v;
            return numberType(numberTypes, n) + ": " + n.getValueAndLocation();
        }
        if (v instanceof AttributeInfo) {
            AttributeInfo a = (AttributeInfo) v;
            // The attribute's type id is used as the map key as is; a null map, missing entry or
            // non-AttributeTypeVO value falls back to a.getType().
            Object t = attributeTypes == null ? null : attributeTypes.get(a.getTypeId());
            return (t instanceof AttributeTypeVO ? ((AttributeTypeVO) t).getType() : a.getType()) + ": " + a.getValue();
        }
        if (v instanceof EMailAddressVO) {
            return ((EMailAddressVO) v).getAddress();
        }
        // Items of no earlier type are cast to DataSourceAccountInfo, so any other type throws
        // ClassCastException.
        DataSourceAccountInfo d = (DataSourceAccountInfo) v;
        return d.getDsrcCode() + " (" + d.getDescript() + "): " + d.getAcct();
    }

    /**
     * Skips null and blank parts and trims the rest, so ("12 Elm Rd ", null, " ", "Leeds") gives
     * "12 Elm Rd, Leeds".
     */
    private static String join(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String p : parts) {
            if (p == null || p.trim().length() == 0) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(p.trim());
        }
        return sb.toString();
    }
}
