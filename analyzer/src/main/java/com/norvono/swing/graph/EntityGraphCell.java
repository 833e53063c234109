package com.norvono.swing.graph;

import java.util.ArrayList;
import java.util.List;

import org.jgraph.graph.GraphModel;

/**
 * Entity vertex. It holds the entity's data (infoObject) and whether the attributes joined only to
 * this entity are shown.
 */
public class EntityGraphCell extends BaseGraphCell {
    private Object infoObject;
    private boolean singularlySelectedCellsViewStatus;

    public EntityGraphCell(String label) {
        super(label);
    }

    public Object getInfoObject() {
        return infoObject;
    }

    public void setInfoObject(Object infoObject) {
        this.infoObject = infoObject;
    }

    public boolean getSingularlySelectedCellsViewStatus() {
        return singularlySelectedCellsViewStatus;
    }

    public void setSingularlySelectedCellsViewStatus(boolean status) {
        singularlySelectedCellsViewStatus = status;
    }

    /**
     * The attribute cells of the model joined to this entity and to nothing else (no other entity,
     * no close-match edge to another attribute). Cells removed from the model are left out.
     */
    public Object[] getSingularlyConnectedCells(GraphModel model) {
        List<Object> result = new ArrayList<Object>();
        for (Object edge : getEdges()) {
            Object other = getOpposite(edge, this);
            if (!(other instanceof AttributeGraphCell) || result.contains(other)) {
                continue;
            }
            if (model != null && !model.contains(other)) {
                continue;
            }
            boolean onlyThis = true;
            for (Object e2 : ((AttributeGraphCell) other).getEdges()) {
                Object end = getOpposite(e2, other);
                if (end != this) {
                    onlyThis = false;
                    break;
                }
            }
            if (onlyThis) {
                result.add(other);
            }
        }
        return result.toArray();
    }
}
