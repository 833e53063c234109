package com.norvono.swing.graph;

import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultPort;

/**
 * Vertex of the client's graphs. Its first child is its port (BaseGraph adds it); a locked cell
 * keeps its place when the graph is laid out.
 */
public class BaseGraphCell extends DefaultGraphCell {
    private boolean locked;
    private String tooltipString;

    public BaseGraphCell(Object userObject) {
        super(userObject);
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public String getTooltipString() {
        return tooltipString;
    }

    public void setTooltipString(String tooltipString) {
        this.tooltipString = tooltipString;
    }

    /** The port of this cell, or null if it has none yet. */
    public DefaultPort getPort() {
        return getChildCount() > 0 && getChildAt(0) instanceof DefaultPort ? (DefaultPort) getChildAt(0) : null;
    }

    /** The edges on this cell's port. */
    public Object[] getEdges() {
        DefaultPort port = getPort();
        return port == null ? new Object[0] : port.getEdges().toArray();
    }

    public int getEdgeCount() {
        DefaultPort port = getPort();
        return port == null ? 0 : port.getEdges().size();
    }

    /** The cell at the other end of an edge on this cell, or null. */
    public static Object getOpposite(Object edge, Object cell) {
        if (!(edge instanceof DefaultEdge)) {
            return null;
        }
        DefaultEdge e = (DefaultEdge) edge;
        Object source = e.getSource() instanceof DefaultPort ? ((DefaultPort) e.getSource()).getParent() : null;
        Object target = e.getTarget() instanceof DefaultPort ? ((DefaultPort) e.getTarget()).getParent() : null;
        return source == cell ? target : source;
    }

    /** An edge between this cell and other, or null. */
    public DefaultGraphCell getEdgeTo(BaseGraphCell other) {
        for (Object edge : getEdges()) {
            if (getOpposite(edge, this) == other) {
                return (DefaultGraphCell) edge;
            }
        }
        return null;
    }

    public boolean isConnectedTo(BaseGraphCell other) {
        return getEdgeTo(other) != null;
    }
}
