/*
 * Builds the Room database for the SpecsInfo table and hands out its DAO. createOpenHelper wires a
 * RoomOpenHelper delegate. The delegate creates or drops the table, checks an existing schema
 * against the expected column set, and passes create and open events to the registered callbacks.
 * onOpen stores the live database and starts the invalidation tracker, which watches only
 * SpecsInfo. specDao builds one SpecsInfoDaoImpl bound to this database on first use and reuses
 * it. clearAllTables empties SpecsInfo in a transaction, then checkpoints the write-ahead log and
 * compacts the file.
 */
package com.cymezo.idPhotoVerify.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class IdPhotoDataBase_Impl extends IdPhotoDataBase {
    /**
     * Volatile so that a thread which skips the lock below sees a fully built DAO, never a
     * half-constructed one.
     */
    private volatile SpecDao specsInfoDao;

    @Override
    public SpecDao specDao() {
        SpecDao specDao;
        // Fast path: once the DAO exists, callers return it without taking the lock.
        if (this.specsInfoDao != null) {
            return this.specsInfoDao;
        }
        synchronized (this) {
            // Checked again under the lock because another thread may have built the DAO between
            // the first check and entering this block. Without the second check two DAO instances
            // could be created.
            if (this.specsInfoDao == null) {
                this.specsInfoDao = new SpecsInfoDaoImpl(this);
            }
            specDao = this.specsInfoDao;
        }
        return specDao;
    }

    @Override
    public void clearAllTables() {
        // Room rejects this blocking call on the main thread unless main-thread queries were
        // allowed in the configuration.
        super.assertNotMainThread();
        SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        // The finally block runs endTransaction() even when the DELETE throws. It then still issues the
        // checkpoint and the conditional VACUUM.
        try {
            super.beginTransaction();
            db.execSQL("DELETE FROM `SpecsInfo`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // A FULL checkpoint copies write-ahead-log content back into the main database file.
            // Only that side effect is wanted, so the returned cursor is closed at once.
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            // If the caller already had a transaction open around this call, endTransaction() ends
            // only the inner level and the outer one stays open, so this check skips VACUUM in
            // that case.
            if (!db.inTransaction()) {
                // SQLite refuses VACUUM inside an open transaction, so it is issued only here,
                // after endTransaction().
                db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        HashMap<String, String> shadowTables = new HashMap<>(0);
        HashMap<String, Set<String>> viewTables = new HashMap<>(0);
        // Only SpecsInfo is observed for changes. The two empty maps mean no shadow tables or
        // views feed into invalidation.
        return new InvalidationTracker(this, shadowTables, viewTables, "SpecsInfo");
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Delegate(1) sets the schema version. The two strings passed after the delegate are the
        // identity hash and the legacy hash that RoomOpenHelper checks against room_master_table
        // when the database opens.
        RoomOpenHelper openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `SpecsInfo` (`spec_id` INTEGER NOT NULL, `is_print` INTEGER NOT NULL, `photo_format` TEXT, `ppi` INTEGER NOT NULL, `spec_name` TEXT NOT NULL, `file_size` TEXT, `px_size` TEXT, `mmSize` TEXT, `isSelected` INTEGER NOT NULL, `group_name` TEXT, `group_pic_url` TEXT, `color` TEXT, PRIMARY KEY(`spec_id`, `spec_name`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // This identity string must stay identical to the first string passed to the RoomOpenHelper
                // constructor below.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'bf08181cea49d6f0af19a8c4cec1acf5')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `SpecsInfo`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase db) {
                // Guarded because mCallbacks can be null. Otherwise each registered callback sees
                // the freshly created database, in list order.
                if (IdPhotoDataBase_Impl.this.mCallbacks != null) {
                    int size = IdPhotoDataBase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        IdPhotoDataBase_Impl.this.mCallbacks.get(i).onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // mDatabase is set first so that the invalidation tracker and the callbacks act on
                // the database that was just opened.
                IdPhotoDataBase_Impl.this.mDatabase = db;
                IdPhotoDataBase_Impl.this.internalInitInvalidationTracker(db);
                if (IdPhotoDataBase_Impl.this.mCallbacks != null) {
                    int size = IdPhotoDataBase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        IdPhotoDataBase_Impl.this.mCallbacks.get(i).onOpen(db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
                // Runs before any migration step and drops FTS content sync triggers if any exist.
                // SpecsInfo itself defines none.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase db) {
                // Each entry must mirror the CREATE statement in createAllTables. True marks a NOT NULL column,
                // and 1 and 2 give each key column's position in the primary key.
                HashMap<String, TableInfo.Column> columns = new HashMap<>(12);
                columns.put("spec_id", new TableInfo.Column("spec_id", "INTEGER", true, 1));
                columns.put("is_print", new TableInfo.Column("is_print", "INTEGER", true, 0));
                columns.put("photo_format", new TableInfo.Column("photo_format", "TEXT", false, 0));
                columns.put("ppi", new TableInfo.Column("ppi", "INTEGER", true, 0));
                columns.put("spec_name", new TableInfo.Column("spec_name", "TEXT", true, 2));
                columns.put("file_size", new TableInfo.Column("file_size", "TEXT", false, 0));
                columns.put("px_size", new TableInfo.Column("px_size", "TEXT", false, 0));
                columns.put("mmSize", new TableInfo.Column("mmSize", "TEXT", false, 0));
                columns.put("isSelected", new TableInfo.Column("isSelected", "INTEGER", true, 0));
                columns.put("group_name", new TableInfo.Column("group_name", "TEXT", false, 0));
                columns.put("group_pic_url", new TableInfo.Column("group_pic_url", "TEXT", false, 0));
                columns.put("color", new TableInfo.Column("color", "TEXT", false, 0));
                HashSet<TableInfo.ForeignKey> foreignKeys = new HashSet<>(0);
                HashSet<TableInfo.Index> indices = new HashSet<>(0);
                TableInfo expected = new TableInfo("SpecsInfo", columns, foreignKeys, indices);
                // TableInfo.read describes the table as it exists on disk. Any difference in a
                // column's type, nullability or primary-key position makes the equality check
                // fail.
                TableInfo existing = TableInfo.read(db, "SpecsInfo");
                if (!expected.equals(existing)) {
                    // Opening stops here rather than continuing with a SpecsInfo shape that
                    // differs from what the DAO expects. The message prints both shapes side by
                    // side.
                    throw new IllegalStateException("Migration didn't properly handle SpecsInfo(com.cymezo.idPhotoVerify.db.SpecsInfoBean).\n Expected:\n" + expected + "\n Found:\n" + existing);
                }
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
            }
        }, "bf08181cea49d6f0af19a8c4cec1acf5", "1cf2808a278a831cf4c2213f73cfde4e");
        // The open helper takes the caller's context and file name, and openCallback drives
        // create, open and migrate. The factory held in the configuration supplies the concrete
        // SQLite helper.
        SupportSQLiteOpenHelper.Configuration helperConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(openCallback).build();
        return configuration.sqliteOpenHelperFactory.create(helperConfig);
    }
}
