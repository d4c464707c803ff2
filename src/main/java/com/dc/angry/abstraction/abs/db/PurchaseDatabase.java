/*
 * Room database holder for purchase order records, exposed as a lazily built process-wide
 * singleton. initApplication must be called first to supply the context. getInstance then builds
 * dc_pay.db once, registering the 1→2 and 2→3 migrations and allowing queries on the main thread.
 */
package com.dc.angry.abstraction.abs.db;

import android.app.Application;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public abstract class PurchaseDatabase extends RoomDatabase {

    /**
     * volatile lets the double-checked locking publish a fully built instance to other threads.
     */
    private static volatile PurchaseDatabase INSTANCE;
    public static Application application;

    public static PurchaseDatabase getInstance() {
        if (application == null) {
            // Calling getInstance before initApplication always throws.
            throw new IllegalStateException("application not init...please call AppDatabase.initApplication() method");
        }
        if (INSTANCE == null) {
            synchronized (PurchaseDatabase.class) {
                if (INSTANCE == null) {
                    INSTANCE = Room.databaseBuilder(application, PurchaseDatabase.class, "dc_pay.db")
                            .addMigrations(MIGRATION_1_2, MIGRATION_2_3)
                            .allowMainThreadQueries()
                            .build();
                }
            }
        }
        return INSTANCE;
    }

    public static void initApplication(Application application) {
        PurchaseDatabase.application = application;
    }

    public abstract PayOrderInfoDao getOrderInfoDao();

    /**
     * 1 - 2 数据库版本升级
     */
    private static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Adds payType to version-1 files, nullable as the schema has it; existing rows hold null.
            database.execSQL("ALTER TABLE [pay_order_info] ADD COLUMN [payType] TEXT");
        }
    };

    /**
     * 2 - 3 数据库版本升级
     */
    private static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Adds subscribeStatus to version-2 files; existing rows receive 0.
            database.execSQL("ALTER TABLE [pay_order_info] ADD COLUMN [subscribeStatus] INTEGER NOT NULL DEFAULT 0");
        }
    };
}
