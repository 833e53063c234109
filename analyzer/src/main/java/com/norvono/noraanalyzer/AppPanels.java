/*
 * Keeps one view of each kind in the main window's tabbed pane and hands it out by name.
 * displayPanel looks the name up in a map; on first use it builds the view with create, adds it as
 * a tab and ties the tab text to the view's "title" property. NoraAnalyzerApp places the tabbed
 * pane in its frame and opens views through this class, as does
 * VisualizerViewPanel.setEntityGraph.
 */
package com.norvono.noraanalyzer;

import com.norvono.idanalyzer.VisualizerViewPanel;
import com.norvono.swing.disclosed_relationships.DisclosedRelationshipDefinitionView;
import com.norvono.swing.gem.EntityEventsView;
import com.norvono.swing.graph.ConflictGraph;
import com.norvono.swing.graph.EntityGraph;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JTabbedPane;

/**
 * The views of the main window, one of each kind, by name. displayPanel makes the view on first
 * use, brings its tab to the front and returns it.
 */
public class AppPanels {
    /**
     * View names that displayPanel accepts; any other name makes create throw.
     */
    public static final String ENTITY_GRAPH = "EntityGraph";
    public static final String CONFLICT_GRAPH = "ConflictGraph";
    public static final String ENTITY_EVENTS = "EntityEvents";
    public static final String ADD_DISCLOSURE = "AddDisclosure";

    private static AppPanels instance;
    private final JTabbedPane tabbedPane = new JTabbedPane();
    /**
     * Views already built, by name, in the order they were first displayed.
     */
    private final Map<String, VisualizerViewPanel> panels = new LinkedHashMap<String, VisualizerViewPanel>();

    public static synchronized AppPanels getInstance() {
        if (instance == null) {
            instance = new AppPanels();
        }
        return instance;
    }

    public JTabbedPane getTabbedPane() {
        return tabbedPane;
    }

    public synchronized VisualizerViewPanel displayPanel(String name) {
        VisualizerViewPanel panel = panels.get(name);
        if (panel == null) {
            panel = create(name);
            panels.put(name, panel);
            // Final copy so the listener below can refer to this view.
            final VisualizerViewPanel p = panel;
            tabbedPane.addTab(p.getFullTitle(), p.getIcon(), p);
            // Keeps the tab text in step with the view's full title. The index is looked up on
            // each change because tab positions can shift, and a view whose tab is gone (index -1)
            // is ignored.
            p.addPropertyChangeListener("title", new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent e) {
                    int i = tabbedPane.indexOfComponent(p);
                    if (i >= 0) {
                        tabbedPane.setTitleAt(i, (String) e.getNewValue());
                    }
                }
            });
        }
        // Reached for new and existing views alike, so asking again for a view brings its tab
        // forward.
        tabbedPane.setSelectedComponent(panel);
        return panel;
    }

    private VisualizerViewPanel create(String name) {
        switch (name) {
            case ENTITY_GRAPH: return new EntityGraph();
            case CONFLICT_GRAPH: return new ConflictGraph();
            case ENTITY_EVENTS: return new EntityEventsView();
            case ADD_DISCLOSURE: return new DisclosedRelationshipDefinitionView();
            // Thrown before anything is stored, so the map and the tabs stay unchanged.
            default: throw new IllegalArgumentException("No view named " + name);
        }
    }
}
