/*
 * Turns every row of the listed tables into typed cells for Backup to serialize, and reverses that
 * inside one database transaction. export reads each table with SELECT * and tags every cell as
 * null, integer, real or text. restore parses the file, deletes all listed tables, then inserts
 * rows back with values converted from those tags. Tables and columns unknown to the current
 * schema are skipped on restore, so files with a different layout can still load.
 */
package com.caldarel.youmy.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.caldarel.youmy.db.DB;
import com.caldarel.youmy.logic.Backup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Serializes all local data to one backup file and restores it.
 *
 * Restore is transactional: the whole database is wiped and rebuilt inside a single SQL
 * transaction, so a failure while restoring rolls back to the previous state.
 *
 * Rows are restored column-by-column with their real SQLite type, so NULLs stay NULL and
 * integer/real values come back exactly.
 */
public final class BackupIO {
    private BackupIO() {}

    /** Every table included in a backup. */
    public static final String[] TABLES = {
            "tasks", "expenses", "notes", "shop_lists", "shop_items",
            "badges", "habits", "habit_days", "budgets", "debts", "goals"
    };

    /** Export the whole database. Null on any failure. */
    public static String export(Context ctx) {
        try {
            SQLiteDatabase db = DB.get(ctx).getWritableDatabase();
            List<Backup.Table> tables = new ArrayList<>();
            for (String name : TABLES) {
                Backup.Table t = new Backup.Table(name);
                Cursor c = db.rawQuery("SELECT * FROM " + name, null);
                while (c.moveToNext()) {
                    Backup.Row row = new Backup.Row();
                    for (int i = 0; i < c.getColumnCount(); i++) {
                        String col = c.getColumnName(i);
                        // Columns named with the "sqlite_" prefix are skipped, so those names
                        // never reach a backup.
                        if (col == null || col.startsWith("sqlite_")) continue;
                        // The storage class is read per cell, not per column, because SQLite lets
                        // one column hold different types across rows.
                        int type = c.getType(i);
                        switch (type) {
                            case Cursor.FIELD_TYPE_NULL:
                                row.put(col, null, "null");
                                break;
                            case Cursor.FIELD_TYPE_INTEGER:
                                // Values go out as decimal strings, and the tag tells restore to
                                // parse them back with Long.parseLong or Double.parseDouble.
                                row.put(col, String.valueOf(c.getLong(i)), "integer");
                                break;
                            case Cursor.FIELD_TYPE_FLOAT:
                                row.put(col, String.valueOf(c.getDouble(i)), "real");
                                break;
                            default:
                                row.put(col, c.getString(i), "text");
                        }
                    }
                    t.rows.add(row);
                }
                c.close();
                tables.add(t);
            }
            // Any failure, including one inside Backup.write, returns null rather than a partial
            // file.
            return Backup.write(tables, System.currentTimeMillis());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Wipe the database and rebuild it from a backup file. Any exception rolls the
     * transaction back, leaving the existing data untouched, and returns false.
     */
    public static boolean restore(Context ctx, String json) {
        List<Backup.Table> tables = Backup.read(json);
        // An unreadable file stops here, before the transaction, so nothing is deleted.
        if (tables == null) return false;

        SQLiteDatabase db = DB.get(ctx).getWritableDatabase();
        db.beginTransaction();
        try {
            // wipe
            for (int i = TABLES.length - 1; i >= 0; i--) {
                db.delete(TABLES[i], null, null);
            }
            // rebuild
            for (Backup.Table t : tables) {
                boolean present = false;
                // t.name becomes part of SQL text in columnsOf and insert, so only names from
                // TABLES get that far.
                for (String known : TABLES) if (known.equals(t.name)) present = true;
                if (!present) continue; // ignore tables this build doesn't have
                Set<String> tableColumns = columnsOf(db, t.name);
                for (Backup.Row row : t.rows) {
                    // build typed content values so types round-trip exactly
                    ContentValues cv = new ContentValues();
                    for (int i = 0; i < row.columns.size(); i++) {
                        // Each column is checked against the live table, so a file carrying extra
                        // columns still inserts its other values.
                        if (!tableColumns.contains(row.columns.get(i))) continue; // ignore columns this build doesn't have
                        Backup.Cell cell = row.cells.get(i);
                        // A malformed integer or real value throws NumberFormatException here,
                        // which is caught below and rolls back the whole restore.
                        if ("null".equals(cell.type)) cv.putNull(row.columns.get(i));
                        else if ("integer".equals(cell.type))
                            cv.put(row.columns.get(i), Long.parseLong(cell.value));
                        else if ("real".equals(cell.type))
                            cv.put(row.columns.get(i), Double.parseDouble(cell.value));
                        else cv.put(row.columns.get(i), cell.value);
                    }
                    db.insert(t.name, null, cv);
                }
            }
            // The transaction is marked successful only after every table is rebuilt.
            // endTransaction in finally then commits; on any earlier exit it rolls back.
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            try { db.endTransaction(); } catch (Exception ignored) {}
        }
    }

    /** Column names of one of the known tables. */
    private static Set<String> columnsOf(SQLiteDatabase db, String table) {
        // LIMIT 0 returns no rows, but the cursor still reports the table's column names.
        Cursor c = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
        try {
            return new HashSet<>(Arrays.asList(c.getColumnNames()));
        } finally {
            c.close();
        }
    }

    /** Summary of a backup's contents. */
    public static String summaryOf(String json) {
        return Backup.summary(Backup.read(json));
    }
}
