package com.norvono.swing.disclosed_relationships;

/**
 * Told when the entity or account chosen in an EntityPanel changes.
 */
public interface AccountListPanelChangedListener {
    void accountListPanelChanged();
}
