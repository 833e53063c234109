package com.norvono.swing.graph;

import java.awt.event.MouseEvent;
import java.util.EventObject;

/**
 * A mouse event on a graph with the cell under the mouse (null for empty space).
 */
public class CellClickEvent extends EventObject {
    private final MouseEvent mouseEvent;
    private final Object targetCell;

    public CellClickEvent(Object source, MouseEvent mouseEvent, Object targetCell) {
        super(source);
        this.mouseEvent = mouseEvent;
        this.targetCell = targetCell;
    }

    public MouseEvent getMouseEvent() {
        return mouseEvent;
    }

    public Object getTargetCell() {
        return targetCell;
    }
}
