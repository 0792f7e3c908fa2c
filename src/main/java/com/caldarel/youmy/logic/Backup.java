/*
 * Turns table-shaped data into JSON text and parses it back. Callers fill Table objects with Rows.
 * Each Row keeps parallel lists of column names and Cells, and each Cell pairs a string value with
 * a stored type name. write emits a root object with an app marker, format version, creation time
 * and a tables array, where each row maps a column to a {v, t} pair. read checks the marker and
 * version before rebuilding the tables, and summary counts rows per table. Both write and read
 * return null on any exception instead of throwing.
 */
package com.caldarel.youmy.logic;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON backup of user rows.
 *
 * Format keeps each cell's stored TYPE alongside its value.
 */
public final class Backup {
    public static final int VERSION = 1;

    private Backup() {}

    public static final class Cell {
        public final String value;   // null = SQL NULL
        public final String type;    // stored column type

        public Cell(String value, String type) {
            this.value = value;
            this.type = type;
        }
    }

    public static final class Row {
        public final List<String> columns = new ArrayList<>();
        public final List<Cell> cells = new ArrayList<>();

        /**
         * Appends to both lists together, keeping columns and cells index-aligned as write
         * expects. A column put twice is kept twice here, but in the JSON the later value replaces
         * the earlier.
         */
        public void put(String column, String value, String type) {
            columns.add(column);
            cells.add(new Cell(value, type));
        }
    }

    public static final class Table {
        public final String name;
        public final List<Row> rows = new ArrayList<>();

        public Table(String name) {
            this.name = name;
        }
    }

    public static String write(List<Table> tables, long nowMs) {
        try {
            JSONObject root = new JSONObject();
            root.put("app", "youmy");
            root.put("version", VERSION);
            root.put("createdAt", nowMs);
            JSONArray tableArray = new JSONArray();
            for (Table table : tables) {
                JSONObject tableObj = new JSONObject();
                tableObj.put("name", table.name);
                JSONArray rowArray = new JSONArray();
                for (Row row : table.rows) {
                    JSONObject rowObj = new JSONObject();
                    for (int i = 0; i < row.columns.size(); i++) {
                        JSONObject cellObj = new JSONObject();
                        Cell cell = row.cells.get(i);
                        // A null value becomes JSON null. A null type is written as the string
                        // "null", which read later returns as that string, not as null.
                        cellObj.put("v", cell.value == null ? JSONObject.NULL : cell.value);
                        cellObj.put("t", cell.type == null ? "null" : cell.type);
                        rowObj.put(row.columns.get(i), cellObj);
                    }
                    rowArray.put(rowObj);
                }
                tableObj.put("rows", rowArray);
                tableArray.put(tableObj);
            }
            root.put("tables", tableArray);
            return root.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /** Parsed tables, or null when the blob isn't a valid Youmy backup. */
    public static List<Table> read(String json) {
        try {
            JSONObject root = new JSONObject(json);
            // A missing or different app marker rejects the whole blob.
            if (!"youmy".equals(root.optString("app"))) {
                return null;
            }
            // Refuse backups from a newer format version.
            if (root.optInt("version", 0) > VERSION) {
                return null;
            }
            // A missing version reads as 0 and passes the check above. Only a missing tables array
            // is fatal here, while a table with no rows array is kept with zero rows.
            JSONArray tableArray = root.optJSONArray("tables");
            if (tableArray == null) {
                return null;
            }
            List<Table> result = new ArrayList<>();
            for (int i = 0; i < tableArray.length(); i++) {
                JSONObject tableObj = tableArray.getJSONObject(i);
                Table table = new Table(tableObj.getString("name"));
                JSONArray rowArray = tableObj.optJSONArray("rows");
                for (int r = 0; rowArray != null && r < rowArray.length(); r++) {
                    JSONObject rowObj = rowArray.getJSONObject(r);
                    Row row = new Row();
                    // Columns come back in the order keys() iterates, which need not match the
                    // order write used.
                    Iterator<String> iterator = rowObj.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        JSONObject cellObj = rowObj.getJSONObject(key);
                        // A missing t defaults to text. isNull is true for both a JSON null and an
                        // absent v, and optString gives a numeric v as its string form.
                        String type = cellObj.optString("t", "text");
                        row.put(key,
                                cellObj.isNull("v") ? null : cellObj.optString("v", null),
                                type);
                    }
                    table.rows.add(row);
                }
                result.add(table);
            }
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /** Human summary line of non-empty tables, e.g. "name: 3 · other: 5". */
    public static String summary(List<Table> tables) {
        // With tables tasks (3 rows), notes (0 rows) and expenses (5 rows), the result is "tasks:
        // 3 · expenses: 5". Empty tables are skipped, so no stray separator appears.
        if (tables == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (Table table : tables) {
            if (table.rows.isEmpty()) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(" · ");
            }
            builder.append(table.name).append(": ").append(table.rows.size());
        }
        return builder.toString();
    }
}
