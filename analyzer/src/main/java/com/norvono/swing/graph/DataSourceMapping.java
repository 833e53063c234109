package com.norvono.swing.graph;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Where a graph value came from, per entity: entity label to the data sources and accounts.
 * The same source and account is kept once per entity.
 */
public class DataSourceMapping {
    private final Map<String, List<DataSourceMappingInfo>> map = new LinkedHashMap<String, List<DataSourceMappingInfo>>();

    public void addDataSourceInfo(String key, DataSourceMappingInfo info) {
        List<DataSourceMappingInfo> list = map.get(key);
        if (list == null) {
            list = new ArrayList<DataSourceMappingInfo>();
            map.put(key, list);
        }
        if (!list.contains(info)) {
            list.add(info);
        }
    }

    /** Adds everything the other mapping holds. */
    public void addDataSourceInfo(DataSourceMapping other) {
        if (other == null || other == this) {
            return;
        }
        for (Map.Entry<String, List<DataSourceMappingInfo>> e : other.map.entrySet()) {
            for (DataSourceMappingInfo info : e.getValue()) {
                addDataSourceInfo(e.getKey(), info);
            }
        }
    }

    public Map<String, List<DataSourceMappingInfo>> getMap() {
        return map;
    }
}
