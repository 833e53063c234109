package com.norvono.swing.graph;

import static com.norvono.noraanalyzer.Ui.*;
import static org.junit.Assert.*;

import com.norvono.common.AppPreferences;
import com.norvono.entity.EntityInfo;
import com.norvono.stubs.analyzer.AnalyzerServer;

import java.awt.Color;
import java.util.HashSet;
import java.util.Set;

import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.GraphConstants;
import org.junit.Test;

public class ConflictGraphTest {

    @Test
    public void conflictGraphShowsBothEntitiesAndTheConflictEdgeInThePreferenceColour() throws Exception {
        AnalyzerServer.install();
        AppPreferences.getInstance().getPreferences().setInitialConflictGraphLineColor(Color.BLUE);
        AppPreferences.getInstance().getPreferences().setInitialConflictGraphLineWidth(3);
        ConflictGraph g = edt(ConflictGraph::new);
        edt(() -> g.setConflict(1));
        waitFor(() -> g.graph != null);

        Set<Long> entities = new HashSet<>();
        BaseGraphEdgeComponent conflictEdge = null;
        for (Object c : DefaultGraphModel.getAll(g.graph.getModel())) {
            if (c instanceof EntityGraphCell) entities.add(((EntityInfo) ((EntityGraphCell) c).getInfoObject()).getId());
            if (c instanceof BaseGraphEdgeComponent && ((BaseGraphEdgeComponent) c).getTooltipString() != null
                && ((BaseGraphEdgeComponent) c).getTooltipString().contains("SSN")) conflictEdge = (BaseGraphEdgeComponent) c;
        }
        assertTrue(entities.contains(1L) && entities.contains(3L));
        assertNotNull(conflictEdge);
        assertEquals(Color.BLUE, GraphConstants.getLineColor(conflictEdge.getAttributes()));
        assertEquals(3f, GraphConstants.getLineWidth(conflictEdge.getAttributes()), 0f);
        assertTrue(g.graph.getGraphLayoutCache().isVisible(conflictEdge));
    }
}
