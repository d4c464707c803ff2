/*
 * One SQLite database a log name ("angry_event" gives angry_event.db) with a single table
 * log_table, opened once per name and shared. Its DAO runs plain parameterised SQL on the
 * helper's writable database.
 */
package com.dc.angry.plugin_log.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LogDatabase extends SQLiteOpenHelper {
    /**
     * Cache of helpers keyed by log name, guarded by the synchronized getInstance; entries are
     * never removed, so each name keeps one helper for the life of the process.
     */
    private static final Map<String, LogDatabase> INSTANCES = new HashMap<>();

    /**
     * Rows read by one getElements call.
     */
    private static final int BATCH_SIZE = 100;

    private final ILogDao eventLogDao = new LogDao();

    private LogDatabase(Context context, String name) {
        // Version 1 with an empty onUpgrade: raising the version would run no migration.
        super(context, name + ".db", null, 1);
    }

    public static synchronized LogDatabase getInstance(Context context, String name) {
        LogDatabase database = INSTANCES.get(name);
        if (database == null) {
            // The application context is stored so the cached helper does not hold on to the
            // caller's context.
            database = new LogDatabase(context.getApplicationContext(), name);
            INSTANCES.put(name, database);
        }
        return database;
    }

    public ILogDao getEventLogDao() {
        return eventLogDao;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // deleted defaults to 0 so inserts need not set it, and AUTOINCREMENT keeps ids
        // increasing, so ordering by id is insert order.
        db.execSQL("CREATE TABLE IF NOT EXISTS `log_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `content` TEXT NOT NULL, `time` INTEGER NOT NULL, `deleted` INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private class LogDao implements ILogDao {
        @Override
        public Integer clean() {
            // Deletes only rows already marked deleted; for example, three marked rows give 3, and
            // unmarked rows are kept.
            return getWritableDatabase().delete("log_table", "deleted = ?", new String[]{"1"});
        }

        @Override
        public Element[] getElements() {
            List<Element> elements = new ArrayList<>();
            // Takes unmarked rows with the lowest ids, at most 100: with 250 live rows the call
            // returns ids in insert order up to the hundredth, and it returns the same batch again
            // until those rows are marked deleted.
            try (Cursor cursor = getWritableDatabase().query("log_table", new String[]{"id", "content", "time"},
                    "deleted = ?", new String[]{"0"}, null, null, "id", String.valueOf(BATCH_SIZE))) {
                while (cursor.moveToNext()) {
                    // Column indexes 0, 1 and 2 follow the projection order id, content, time.
                    Element element = new Element(cursor.getString(1), cursor.getLong(2));
                    element.id = cursor.getLong(0);
                    elements.add(element);
                }
            }
            // No live rows gives an empty array, not null.
            return elements.toArray(new Element[0]);
        }

        @Override
        public void deleteElementsLogical(List<Long> ids) {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("deleted", 1);
            // One transaction, so either every id is marked or none is; an id with no row updates
            // nothing.
            db.beginTransaction();
            try {
                for (Long id : ids) {
                    db.update("log_table", values, "id = ?", new String[]{String.valueOf(id)});
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        @Override
        public void insert(Element element) {
            ContentValues values = new ContentValues();
            values.put("content", element.content);
            values.put("time", element.time);
            // insertOrThrow raises an SQLException instead of returning -1, and a null content
            // fails the NOT NULL column; the new row id is not written back to element.id.
            getWritableDatabase().insertOrThrow("log_table", null, values);
        }
    }
}
