/*
 * SQLite helper behind EventDaoHelper: database "dc_event.db" with the table eventList. The table
 * is created on open when missing, because EventDaoHelper.deleteTable drops it.
 */
package com.dc.angry.inner.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class EventDbHelper extends SQLiteOpenHelper {
    private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS eventList ("
            + "id INTEGER PRIMARY KEY AUTOINCREMENT, eventId TEXT, eventName TEXT, jsonStr TEXT, "
            + "timeStamp TEXT, logicalRegionId TEXT)";

    public EventDbHelper(Context context) {
        super(context, "dc_event.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if (!db.isReadOnly()) {
            db.execSQL(CREATE_TABLE);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
