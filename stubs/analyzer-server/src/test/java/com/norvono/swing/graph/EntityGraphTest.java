package com.norvono.swing.graph;

import static com.norvono.noraanalyzer.Ui.*;
import static org.junit.Assert.*;

import com.norvono.common.AppState;
import com.norvono.entity.EntityInfo;
import com.norvono.noraanalyzer.AppPanels;
import com.norvono.noraanalyzer.ServiceLocator;
import com.norvono.stubs.analyzer.AnalyzerServer;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSlider;
import javax.swing.MenuElement;

import org.jgraph.graph.DefaultGraphModel;
import org.junit.Test;

public class EntityGraphTest {

    @Test
    public void entityGraphShowsAttributesRelatedEntitiesLayoutAndZoom() throws Exception {
        AnalyzerServer.install();
        EntityGraph g = edt(() -> (EntityGraph) AppPanels.getInstance().displayPanel("EntityGraph"));
        EntityInfo info = ServiceLocator.getInstance().getEntityHome().selectInfoById(AppState.getInstance().getDataSource(), 1);
        edt(() -> g.setEntity(info));
        waitFor(() -> g.graph != null);

        List<String> labels = new ArrayList<>();
        EntityGraphCell entity1 = null;
        for (Object c : DefaultGraphModel.getAll(g.graph.getModel())) {
            if (c instanceof AttributeGraphCell) labels.add(((AttributeGraphCell) c).getName());
            if (c instanceof EntityGraphCell && ((EntityInfo) ((EntityGraphCell) c).getInfoObject()).getId() == 3) entity1 = (EntityGraphCell) c;
        }
        String all = String.join("|", labels);
        for (String v : new String[] {"John A Smith", "12 Oak Street", "123-45-6789", "john.smith@example.com", "1970-03-14"}) {
            assertTrue(v + " in " + all, all.contains(v));
        }
        assertEquals(3, entityCells(g).size());

        // attributes of one entity only are hidden until "Show all attributes"
        EntityGraphCell e3 = entity1;
        Object[] single = e3.getSingularlyConnectedCells(g.graph.getModel());
        assertTrue(single.length > 0);
        assertFalse(g.graph.getGraphLayoutCache().isVisible(single[0]));
        edt(() -> item(g.getBasePopupMenu(e3), "Show all attributes").doClick());
        assertTrue(g.graph.getGraphLayoutCache().isVisible(single[0]));

        // related entities of entity 3 bring entity 4
        edt(() -> item(g.getBasePopupMenu(e3), "Show related entities").doClick());
        waitFor(() -> entityCells(g).size() == 4);

        // a layout change is kept by the user and used when the graph is built again
        edt(() -> item(g.getBasePopupMenu(e3), "Hierarchical").doClick());
        assertEquals("Hierarchical", AppState.getInstance().getProperty("entityGraphLayout"));
        assertTrue(ServiceLocator.getInstance().getUserHome().findByNameAndPassword(AppState.getInstance().getDataSource(), "analyst", "analyst")
                       .getVO().getPreferences().contains("entityGraphLayout=Hierarchical"));
        BaseGraphComponent before = g.graph;
        edt(() -> g.setEntity(info));
        waitFor(() -> g.graph != before);
        assertEquals("Hierarchical", g.lastLayout);

        edt(() -> find(g, JSlider.class, null).setValue(150));
        assertEquals(1.5, g.graph.getScale(), 1e-9);
    }

    private static List<Object> entityCells(BaseGraph g) {
        List<Object> l = new ArrayList<>();
        for (Object c : g.getCells()) if (c instanceof EntityGraphCell) l.add(c);
        return l;
    }

    static JMenuItem item(MenuElement menu, String text) {
        for (MenuElement e : menu.getSubElements()) {
            if (e instanceof JMenuItem && text.equals(((JMenuItem) e).getText())) return (JMenuItem) e;
            JMenuItem inner = item(e, text);
            if (inner != null) return inner;
        }
        return null;
    }
}
