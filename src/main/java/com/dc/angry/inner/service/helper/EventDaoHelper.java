/*
 * Stores events as rows of the SQLite table eventList through EventDbHelper and reads them back as
 * EventInfo objects. The database helper is created only when the application-create lifecycle
 * event fires, and onServiceStart subscribes to that event. getAllData, insertData and deleteTable
 * therefore require that event to have happened. Each insert runs in its own transaction and
 * closes the database afterwards.
 */
package com.dc.angry.inner.service.helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dc.angry.api.service.IServiceLifecycle;
import com.dc.angry.api.service.helper.IEventDaoHelper;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.inner.database.EventDbHelper;
import com.dc.angry.utils.log.Agl;

import java.util.ArrayList;
import java.util.List;

@ServiceProvider(IEventDaoHelper.class)
public class EventDaoHelper implements IEventDaoHelper, IServiceLifecycle<Object> {

    /**
     * Null until the application-create callback runs, and every data method dereferences it.
     */
    public EventDbHelper database;
    public String logTag = "a";
    public String tableName = "eventList";


    public IAndroidService androidService;

    @Override
    public void onServiceLoad(Object config) {

    }

    /**
     * Query projection for getAllData. id is read as an int and the rest as strings, each looked
     * up by name, so column order does not matter.
     */
    public final String[] columns = {"id", "eventId", "eventName", "jsonStr", "timeStamp", "logicalRegionId"};


    @Override
    public void onServiceStart() {
        // Defers creation until the Application object is available; androidService must already
        // be injected when start runs.
        androidService.getLifeCycle().getOnApplicationCreate().subscribe(() -> {
            database = new EventDbHelper(androidService.getApplication());
        });
    }

    @Override
    public void onServiceUnload() {

    }


    @Override
    public List<EventInfo> getAllData() {
        // Stays null when the table has no rows, so callers get null rather than an empty list. An
        // exception is logged and also yields null.
        List<EventInfo> infoArrayList = null;
        // Try-with-resources closes the cursor and then the database on both return paths.
        try (SQLiteDatabase db = database.getReadableDatabase()) {
            try (Cursor cursor = db.query(tableName, columns, null, null, null, null, null)) {
                if (cursor.getCount() > 0) {
                    infoArrayList = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        EventInfo eventInfo = new EventInfo();
                        eventInfo.id = cursor.getInt(cursor.getColumnIndex("id"));
                        eventInfo.eventId = cursor.getString(cursor.getColumnIndex("eventId"));
                        eventInfo.eventName = cursor.getString(cursor.getColumnIndex("eventName"));
                        eventInfo.jsonStr = cursor.getString(cursor.getColumnIndex("jsonStr"));
                        eventInfo.timeStamp = cursor.getString(cursor.getColumnIndex("timeStamp"));
                        eventInfo.logicalRegionId = cursor.getString(cursor.getColumnIndex("logicalRegionId"));
                        infoArrayList.add(eventInfo);
                    }
                }
                return infoArrayList;
            }
        } catch (Exception e) {
            Agl.e(logTag, " getAllData e = " + e);
            return null;
        }
    }

    @Override
    public void deleteTable() {
        // Drops the whole table rather than deleting its rows; IF EXISTS makes a repeat call do
        // nothing.
        SQLiteDatabase db = database.getWritableDatabase();
        String DROP_TABLE = "DROP TABLE IF EXISTS "
                + tableName;
        db.execSQL(DROP_TABLE);
    }

    @Override
    public void insertData(String eventId, String eventName, String jsonStr, String timeStamp, String lrid) {
        // This local shadows the field, so the helper is reached through this.database.
        SQLiteDatabase database = null;
        try {
            database = this.database.getWritableDatabase();
            database.beginTransaction();
            ContentValues contentValues = new ContentValues();
            contentValues.put("eventId", eventId);
            contentValues.put("eventName", eventName);
            contentValues.put("jsonStr", jsonStr);
            contentValues.put("timeStamp", timeStamp);
            contentValues.put("logicalRegionId", lrid);
            // insertOrThrow throws on failure, which skips setTransactionSuccessful, so
            // endTransaction rolls the insert back. The id column is not supplied here.
            database.insertOrThrow(tableName, null, contentValues);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Agl.d(logTag, " insertData e = " + e);
        } finally {
            // database stays null if getWritableDatabase threw, and then there is no transaction
            // to end or database to close.
            if (database != null) {
                database.endTransaction();
                database.close();
            }
        }
    }
}
