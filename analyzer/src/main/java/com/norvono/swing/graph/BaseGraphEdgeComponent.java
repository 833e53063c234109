package com.norvono.swing.graph;

import org.jgraph.graph.DefaultEdge;

/**
 * Edge of the client's graphs; it may carry a tooltip.
 */
public class BaseGraphEdgeComponent extends DefaultEdge {
    private String tooltipString;

    public String getTooltipString() {
        return tooltipString;
    }

    public void setTooltipString(String tooltipString) {
        this.tooltipString = tooltipString;
    }
}
