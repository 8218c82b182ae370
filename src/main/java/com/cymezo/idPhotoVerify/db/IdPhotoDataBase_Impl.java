package com.cymezo.idPhotoVerify.db;

import androidx.room.RoomDatabase;
import androidx.room.d0;
import androidx.room.q0.f_2;
import androidx.room.t;

import d.v.a.c_2;
import d.v.a.d_2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class IdPhotoDataBase_Impl extends IdPhotoDataBase {
    /**
     * Volatile so that a thread which skips the lock at 22 sees a fully built DAO, never a
     * half-constructed one.
     */
    private volatile SpecDao specsInfoDao;

    @Override
    public SpecDao specDao() {
        SpecDao specDao;
        if (this.specsInfoDao != null) {
            return this.specsInfoDao;
        }
        // The second null check under the lock stops two racing threads from each creating a
        // SpecsInfoDaoImpl.
        synchronized (this) {
            if (this.specsInfoDao == null) {
                this.specsInfoDao = new SpecsInfoDaoImpl(this);
            }
            specDao = this.specsInfoDao;
        }
        return specDao;
    }

    @Override
    public void d() {
        super.a();
        c_2 db = super.k().b();
        // The finally block runs g() even when the DELETE throws. It then still issues the
        // checkpoint and the conditional VACUUM.
        try {
            super.c();
            db.b("DELETE FROM `SpecsInfo`");
            super.q();
        } finally {
            super.g();
            db.d("PRAGMA wal_checkpoint(FULL)").close();
            if (!db.J()) {
                // SQLite refuses VACUUM inside an open transaction, so it is issued only here,
                // after g().
                db.b("VACUUM");
            }
        }
    }

    @Override
    protected t f() {
        HashMap<String, String> shadowTables = new HashMap<>(0);
        HashMap<String, Set<String>> viewTables = new HashMap<>(0);
        return new t(this, shadowTables, viewTables, "SpecsInfo");
    }

    @Override
    protected d_2 a(androidx.room.d_2 configuration) {
        d0 openCallback = new d0(configuration, new d0.a(1) {
            @Override
            public void a(c_2 db) {
                // The primary key spans spec_id and spec_name, so one spec_id may appear in
                // several rows with different names.
                db.b("CREATE TABLE IF NOT EXISTS `SpecsInfo` (`spec_id` INTEGER NOT NULL, `is_print` INTEGER NOT NULL, `photo_format` TEXT, `ppi` INTEGER NOT NULL, `spec_name` TEXT NOT NULL, `file_size` TEXT, `px_size` TEXT, `mmSize` TEXT, `isSelected` INTEGER NOT NULL, `group_name` TEXT, `group_pic_url` TEXT, `color` TEXT, PRIMARY KEY(`spec_id`, `spec_name`))");
                db.b("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // This identity string must stay identical to the first string passed to the d0
                // constructor below.
                db.b("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'bf08181cea49d6f0af19a8c4cec1acf5')");
            }

            @Override
            public void b(c_2 db) {
                db.b("DROP TABLE IF EXISTS `SpecsInfo`");
            }

            @Override
            protected void c(c_2 db) {
                if (IdPhotoDataBase_Impl.this.h != null) {
                    int size = IdPhotoDataBase_Impl.this.h.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.b) IdPhotoDataBase_Impl.this.h.get(i)).a(db);
                    }
                }
            }

            @Override
            public void d(c_2 db) {
                IdPhotoDataBase_Impl.this.a_4 = db;
                IdPhotoDataBase_Impl.this.a(db);
                if (IdPhotoDataBase_Impl.this.h != null) {
                    int size = IdPhotoDataBase_Impl.this.h.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.b) IdPhotoDataBase_Impl.this.h.get(i)).b(db);
                    }
                }
            }

            @Override
            public void f(c_2 db) {
                androidx.room.q0.b.a(db);
            }

            @Override
            protected void g(c_2 db) {
                // Each entry must mirror the CREATE statement at 63. True marks a NOT NULL column,
                // and 1 and 2 give each key column's position in the primary key.
                HashMap<String, f_2.a> columns = new HashMap<>(12);
                columns.put("spec_id", new f_2.a("spec_id", "INTEGER", true, 1));
                columns.put("is_print", new f_2.a("is_print", "INTEGER", true, 0));
                columns.put("photo_format", new f_2.a("photo_format", "TEXT", false, 0));
                columns.put("ppi", new f_2.a("ppi", "INTEGER", true, 0));
                columns.put("spec_name", new f_2.a("spec_name", "TEXT", true, 2));
                columns.put("file_size", new f_2.a("file_size", "TEXT", false, 0));
                columns.put("px_size", new f_2.a("px_size", "TEXT", false, 0));
                columns.put("mmSize", new f_2.a("mmSize", "TEXT", false, 0));
                columns.put("isSelected", new f_2.a("isSelected", "INTEGER", true, 0));
                columns.put("group_name", new f_2.a("group_name", "TEXT", false, 0));
                columns.put("group_pic_url", new f_2.a("group_pic_url", "TEXT", false, 0));
                columns.put("color", new f_2.a("color", "TEXT", false, 0));
                HashSet<f_2.b> foreignKeys = new HashSet<>(0);
                HashSet<f_2.d_2> indices = new HashSet<>(0);
                f_2 expected = new f_2("SpecsInfo", columns, foreignKeys, indices);
                f_2 existing = f_2.a(db, "SpecsInfo");
                // Any difference in columns, nullability or key order aborts the open with this
                // exception.
                if (!expected.equals(existing)) {
                    throw new IllegalStateException("Migration didn't properly handle SpecsInfo(com.cymezo.idPhotoVerify.db.SpecsInfoBean).\n Expected:\n" + expected + "\n Found:\n" + existing);
                }
            }

            @Override
            public void e(c_2 db) {
            }
        }, "bf08181cea49d6f0af19a8c4cec1acf5", "1cf2808a278a831cf4c2213f73cfde4e");
        d_2.b helperConfig = d_2.b.a(configuration.b).a(configuration.c).a(openCallback).a();
        return configuration.a.a(helperConfig);
    }
}
