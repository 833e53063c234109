package com.norvono.swing.gem;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

/**
 * Read-only table of value objects, one row each, sortable by column; one row can be selected.
 */
abstract class InfoTable<T> extends JTable {
    private final String[] columns;
    private final Class[] types;
    private Object[] rows = new Object[0];

    InfoTable(String[] columns, Class[] types) {
        this.columns = columns;
        this.types = types;
        setModel(new AbstractTableModel() {
            public int getRowCount() {
                return rows.length;
            }

            public int getColumnCount() {
                return columns.length;
            }

            public String getColumnName(int c) {
                return columns[c];
            }

            public Class getColumnClass(int c) {
                return types[c];
            }

            public Object getValueAt(int r, int c) {
                return getValue((T) rows[r], c);
            }
        });
        setAutoCreateRowSorter(true);
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }

    /** The value shown in the column of the row's object. */
    protected abstract Object getValue(T row, int column);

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
