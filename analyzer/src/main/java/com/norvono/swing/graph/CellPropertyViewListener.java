package com.norvono.swing.graph;

import java.util.EventListener;

/**
 * Told when the user maximizes, minimizes or restores a CellPropertyView.
 */
public interface CellPropertyViewListener extends EventListener {
    void cellPropertyViewEventReceived(CellPropertyViewEvent event);
}
