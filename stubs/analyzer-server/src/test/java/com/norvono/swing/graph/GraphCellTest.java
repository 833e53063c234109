package com.norvono.swing.graph;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultPort;
import org.junit.Test;

public class GraphCellTest {

    @Test
    public void edgesIdsAndSourcesAreKeptPerCell() {
        EntityGraphCell a = cell(new EntityGraphCell("A"));
        EntityGraphCell b = cell(new EntityGraphCell("B"));
        AttributeGraphCell onlyA = cell(new AttributeGraphCell("x"));
        AttributeGraphCell shared = cell(new AttributeGraphCell("y"));
        AttributeGraphCell matched = cell(new AttributeGraphCell("z"));
        AttributeGraphCell other = cell(new AttributeGraphCell("z2"));
        DefaultEdge ax = connect(a, onlyA);
        connect(a, shared);
        connect(b, shared);
        connect(a, matched);
        connect(matched, other);   // a close match keeps the attribute in view
        connect(b, other);

        assertSame(ax, a.getEdgeTo(onlyA));
        assertSame(ax, onlyA.getEdgeTo(a));
        assertTrue(shared.isConnectedTo(b));
        assertFalse(onlyA.isConnectedTo(b));
        assertEquals(Arrays.asList(onlyA), Arrays.asList(a.getSingularlyConnectedCells(null)));

        onlyA.addAttributeID(4L);
        onlyA.addAttributeID(4L);
        onlyA.addAttributeID(9L);
        assertEquals(Arrays.asList(4L, 9L), onlyA.getAttributeIDList());
        assertTrue(onlyA.containsAttributeID(9));
        assertFalse(onlyA.containsAttributeID(5));

        DataSourceMapping m = new DataSourceMapping();
        m.addDataSourceInfo("A", new DataSourceMappingInfo("CUST", "1"));
        DataSourceMapping n = new DataSourceMapping();
        n.addDataSourceInfo("A", new DataSourceMappingInfo("CUST", "1"));
        n.addDataSourceInfo("B", new DataSourceMappingInfo("HR", "2"));
        m.addDataSourceInfo(n);
        assertEquals(1, m.getMap().get("A").size());
        assertEquals("HR - 2", m.getMap().get("B").get(0).toString());
    }

    private static <T extends BaseGraphCell> T cell(T c) {
        DefaultPort p = new DefaultPort();
        c.add(p);
        p.setParent(c);
        return c;
    }

    private static DefaultEdge connect(BaseGraphCell x, BaseGraphCell y) {
        DefaultEdge e = new BaseGraphEdgeComponent();
        x.getPort().addEdge(e);
        e.setSource(x.getPort());
        y.getPort().addEdge(e);
        e.setTarget(y.getPort());
        return e;
    }
}
