package com.norvono.swing.graph;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.ToolTipManager;

import org.jgraph.JGraph;
import org.jgraph.graph.DefaultCellViewFactory;
import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.GraphLayoutCache;

/**
 * The graph component of the client's graph views. Its layout cache is partial, so cells can be
 * hidden and shown again. Listeners hear of clicks (on mouse release, after the selection is
 * updated) and of drags that start on empty space; cells and edges show their tooltips.
 */
public class BaseGraphComponent extends JGraph {
    private final List<CellClickEventListener> listeners = new ArrayList<CellClickEventListener>();
    private boolean pressedOnEmpty;

    public BaseGraphComponent(DefaultGraphModel model) {
        super(model, new GraphLayoutCache(model, new DefaultCellViewFactory(), true));
        ToolTipManager.sharedInstance().registerComponent(this);
        MouseAdapter mouse = new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                pressedOnEmpty = getFirstCellForLocation(e.getX(), e.getY()) == null;
            }

            public void mouseReleased(MouseEvent e) {
                CellClickEvent event = new CellClickEvent(BaseGraphComponent.this, e, getFirstCellForLocation(e.getX(), e.getY()));
                for (CellClickEventListener l : new ArrayList<CellClickEventListener>(listeners)) {
                    l.cellClicked(event);
                }
            }

            public void mouseDragged(MouseEvent e) {
                if (!pressedOnEmpty) {
                    return;
                }
                CellClickEvent event = new CellClickEvent(BaseGraphComponent.this, e, null);
                for (CellClickEventListener l : new ArrayList<CellClickEventListener>(listeners)) {
                    l.graphMouseDragged(event);
                }
            }
        };
        addMouseListener(mouse);
        addMouseMotionListener(mouse);
    }

    public void addCellClickEventListener(CellClickEventListener l) {
        listeners.add(l);
    }

    /**
     * Hides or shows the cells. Hiding takes their edges along; showing brings back the edges whose
     * other end is visible.
     */
    public void setVisible(Object[] cells, boolean visible) {
        if (cells == null || cells.length == 0) {
            return;
        }
        GraphLayoutCache cache = getGraphLayoutCache();
        Set<Object> all = new LinkedHashSet<Object>();
        for (Object c : cells) {
            if (c == null) {
                continue;
            }
            all.add(c);
            if (c instanceof BaseGraphCell) {
                for (Object edge : ((BaseGraphCell) c).getEdges()) {
                    Object other = BaseGraphCell.getOpposite(edge, c);
                    if (!visible || cache.isVisible(other) || all.contains(other)) {
                        all.add(edge);
                    }
                }
            }
        }
        cache.setVisible(all.toArray(), visible);
    }

    public void setVisible(Object cell, boolean visible) {
        setVisible(new Object[] {cell}, visible);
    }

    /** Hides or shows the cell and the given edges of it. */
    public void setVisible(Object cell, Object[] edges, boolean visible) {
        List<Object> all = new ArrayList<Object>();
        all.add(cell);
        if (edges != null) {
            for (Object e : edges) {
                all.add(e);
            }
        }
        getGraphLayoutCache().setVisible(all.toArray(), visible);
    }

    public String getToolTipText(MouseEvent e) {
        Object cell = getFirstCellForLocation(e.getX(), e.getY());
        if (cell instanceof BaseGraphCell && ((BaseGraphCell) cell).getTooltipString() != null) {
            return ((BaseGraphCell) cell).getTooltipString();
        }
        if (cell instanceof BaseGraphEdgeComponent && ((BaseGraphEdgeComponent) cell).getTooltipString() != null) {
            return ((BaseGraphEdgeComponent) cell).getTooltipString();
        }
        return super.getToolTipText(e);
    }
}
