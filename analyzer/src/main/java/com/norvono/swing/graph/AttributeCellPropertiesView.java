/*
 * Builds a plain-text report of an attribute cell and puts it into the inherited text area. First
 * come the value, class and optional type lines, then a blank line and the data sources, each
 * followed by its mapping entries, and finally the view scrolls back to the top.
 */
package com.norvono.swing.graph;

import com.norvono.swing.Utilities;

import java.util.List;
import java.util.Map;

/**
 * Properties of an attribute vertex: its value, class and type, and the data sources and accounts
 * of each entity it came from.
 */
public class AttributeCellPropertiesView extends TextPropertiesView {

    protected String getHeading() {
        return Utilities.getNLS("AttributeProperties");
    }

    public void setViewData(AttributeGraphCell cell) {
        StringBuilder sb = new StringBuilder();
        // Newlines in the value become spaces, so a multi-line value such as an address stays on
        // one report line.
        sb.append(Utilities.getNLS("Value")).append(": ").append(plain(cell.getUserObject()).replace('\n', ' ')).append('\n');
        sb.append(Utilities.getNLS("Class")).append(": ").append(cell.getAttributeDataClass()).append('\n');
        Object type = cell.getAttributes().get(BaseGraph.TYPE);
        // The Type line appears only when the cell's attributes hold a TYPE entry.
        if (type != null) {
            sb.append(Utilities.getNLS("Type")).append(": ").append(type).append('\n');
        }
        Map<String, List<DataSourceMappingInfo>> sources = cell.getDataSourceMapping().getMap();
        // The whole data-source section is left out when the mapping is empty.
        if (!sources.isEmpty()) {
            sb.append('\n').append(Utilities.getNLS("DataSources")).append(":\n");
            for (Map.Entry<String, List<DataSourceMappingInfo>> e : sources.entrySet()) {
                // Each data-source key is indented two spaces, and each of its entries is indented
                // four spaces below it, written with the entry's own toString.
                sb.append("  ").append(plain(e.getKey()).replace('\n', ' ')).append('\n');
                for (DataSourceMappingInfo info : e.getValue()) {
                    sb.append("    ").append(info).append('\n');
                }
            }
        }
        textArea.setText(sb.toString());
        // Putting the caret at zero scrolls a long report back to its first line.
        textArea.setCaretPosition(0);
    }
}
