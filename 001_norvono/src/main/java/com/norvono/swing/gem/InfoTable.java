package com.norvono.swing.gem;

import java.util.function.Function;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

/**
 * Read-only table of value objects, one row each, sortable by column; one row can be selected.
 */
class InfoTable<T> extends JTable {
    private final String[] columns;
    private final Function<T, Object>[] values;
    private final Class[] types;
    private Object[] rows = new Object[0];

    InfoTable(String[] columns, Class[] types, Function<T, Object>[] values) {
        this.columns = columns;
        this.types = types;
        this.values = values;
        setModel(new AbstractTableModel() {
            public int getRowCount() { return rows.length; }
            public int getColumnCount() { return columns.length; }
            public String getColumnName(int c) { return columns[c]; }
            public Class getColumnClass(int c) { return types[c]; }
            public Object getValueAt(int r, int c) { return values[c].apply((T) rows[r]); }
        });
        setAutoCreateRowSorter(true);
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }

    void setRows(Object[] data) {
        rows = data == null ? new Object[0] : data;
        ((AbstractTableModel) getModel()).fireTableDataChanged();
    }

    /** The selected row's object, or null. */
    T getSelectedRowObject() {
        int r = getSelectedRow();
        return r < 0 ? null : (T) rows[convertRowIndexToModel(r)];
    }
}
