package com.norvono.swing.graph;

import java.util.EventListener;

/**
 * Told of mouse clicks on a graph (on a cell or on empty space) and of drags on empty space.
 */
public interface CellClickEventListener extends EventListener {
    void cellClicked(CellClickEvent event);

    void graphMouseDragged(CellClickEvent event);
}
