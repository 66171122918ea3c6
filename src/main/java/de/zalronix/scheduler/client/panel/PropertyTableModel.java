package de.zalronix.scheduler.client.panel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.table.AbstractTableModel;

/**
 * Editable Key/Value table. The last row is always blank, so a new entry can be typed into it.
 */
public class PropertyTableModel extends AbstractTableModel {

    private static final long serialVersionUID = 1L;

    private static final String[] COLUMNS = { "Key", "Value" };

    private final List<String[]> rows = new ArrayList<String[]>();

    public PropertyTableModel() {
        rows.add(new String[] { "", "" });
    }

    /**
     * Shows a copy of the given map, sorted by key. Edits do not reach the map until saveChanges.
     */
    public void replace(Map<String, String> properties) {
        rows.clear();
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(properties).entrySet()) {
            rows.add(new String[] { entry.getKey(), entry.getValue() });
        }
        rows.add(new String[] { "", "" });
        fireTableDataChanged();
    }

    /**
     * Puts every row with a non-empty key into the map. The map is not cleared first, so values
     * already in it stay unless a row has the same key.
     */
    public void saveChanges(Map<String, String> properties) {
        for (String[] row : rows) {
            if (!row[0].isEmpty()) {
                properties.put(row[0], row[1]);
            }
        }
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public int getColumnCount() {
        return COLUMNS.length;
    }

    @Override
    public String getColumnName(int column) {
        return COLUMNS[column];
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        return rows.get(rowIndex)[columnIndex];
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return true;
    }

    /**
     * A key typed into the blank last row adds a new blank row below it.
     */
    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        rows.get(rowIndex)[columnIndex] = value == null ? "" : value.toString();
        fireTableCellUpdated(rowIndex, columnIndex);
        int last = rows.size() - 1;
        if (rowIndex == last && !rows.get(last)[0].isEmpty()) {
            rows.add(new String[] { "", "" });
            fireTableRowsInserted(last + 1, last + 1);
        }
    }
}
