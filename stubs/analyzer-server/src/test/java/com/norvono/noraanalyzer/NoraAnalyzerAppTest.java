package com.norvono.noraanalyzer;

import static com.norvono.noraanalyzer.Ui.*;
import static org.junit.Assert.*;

import com.norvono.stubs.analyzer.AnalyzerServer;
import com.norvono.swing.graph.EntityGraph;

import org.junit.Test;

public class NoraAnalyzerAppTest {

    @Test
    public void mainWindowOpensWithTheEntityGraphOfTheGivenEntity() throws Exception {
        AnalyzerServer.install();
        NoraAnalyzerApp.main(new String[] {"1"});
        waitFor(() -> NoraAnalyzerApp.getInstance().isShowing() && AppPanels.getInstance().getTabbedPane().getSelectedComponent() instanceof EntityGraph);
        NoraAnalyzerApp app = NoraAnalyzerApp.getInstance();
        assertEquals(3, app.getJMenuBar().getMenuCount());
        EntityGraph g = (EntityGraph) AppPanels.getInstance().getTabbedPane().getSelectedComponent();
        waitFor(() -> g.getFullTitle().endsWith("Entity: 1"));
        edt(app::dispose);
    }
}
