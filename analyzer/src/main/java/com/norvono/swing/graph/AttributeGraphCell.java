package com.norvono.swing.graph;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertex of one value of an entity (name, address, number, attribute, e-mail or disclosure). It
 * keeps the ids of the records behind it and the data sources they came from.
 */
public class AttributeGraphCell extends BaseGraphCell {
    private final DataSourceMapping dataSourceMapping = new DataSourceMapping();
    private final List<Long> attributeIDList = new ArrayList<Long>();
    private String attributeDataClass;

    public AttributeGraphCell(String label) {
        super(label);
    }

    /** The label. */
    public String getName() {
        return getUserObject() == null ? null : getUserObject().toString();
    }

    public DataSourceMapping getDataSourceMapping() {
        return dataSourceMapping;
    }

    /** Ids already held are not added twice. */
    public void addAttributeID(Long id) {
        if (id != null && !attributeIDList.contains(id)) {
            attributeIDList.add(id);
        }
    }

    public boolean containsAttributeID(long id) {
        return attributeIDList.contains(id);
    }

    /** The ids themselves, not a copy. */
    public List getAttributeIDList() {
        return attributeIDList;
    }

    public String getAttributeDataClass() {
        return attributeDataClass;
    }

    public void setAttributeDataClass(String dataClass) {
        attributeDataClass = dataClass;
    }
}
