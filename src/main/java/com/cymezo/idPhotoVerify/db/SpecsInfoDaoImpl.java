package com.cymezo.idPhotoVerify.db;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.e0;
import androidx.room.h0;
import androidx.room.j;

import d.v.a.h_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Every write method follows one pattern: b(), then c(), then the statement, then q() only after
 * it succeeds, and g() in a finally block. An exception therefore skips q() but never g().
 */
public final class SpecsInfoDaoImpl implements SpecDao {
    private final AnyConverters converter = new AnyConverters();
    private final h0 deleteAllStatement;
    private final RoomDatabase database;
    private final j insertionAdapter;
    private final h0 selectStatement;
    private final h0 unselectStatement;

    public SpecsInfoDaoImpl(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        // Binding positions 1 to 12 must follow the column list in the INSERT at 211. Swapping two
        // same-typed columns in only one place would store values in the wrong columns without any
        // error.
        this.insertionAdapter = new j<SpecsInfoBean>(roomDatabase) {
            @Override
            public void a(h_2 statement, SpecsInfoBean specsInfoBean) {
                statement.a(1, specsInfoBean.getSpecId());
                // Booleans are stored as 1 or 0, and the readers turn any nonzero value back into
                // true.
                statement.a(2, specsInfoBean.isPrint() ? 1L : 0L);
                if (specsInfoBean.getPhotoFormat() == null) {
                    statement.d(3);
                } else {
                    statement.a(3, specsInfoBean.getPhotoFormat());
                }
                statement.a(4, specsInfoBean.getPpi());
                if (specsInfoBean.getSpecName() == null) {
                    statement.d(5);
                } else {
                    statement.a(5, specsInfoBean.getSpecName());
                }
                // A null result from the converter is stored as SQL NULL, which file_size, px_size
                // and mmSize allow.
                String fileSize = SpecsInfoDaoImpl.this.converter.objectToString(specsInfoBean.getFileSize());
                if (fileSize == null) {
                    statement.d(6);
                } else {
                    statement.a(6, fileSize);
                }
                String pxSize = SpecsInfoDaoImpl.this.converter.objectToString(specsInfoBean.getPxSize());
                if (pxSize == null) {
                    statement.d(7);
                } else {
                    statement.a(7, pxSize);
                }
                String mmSize = SpecsInfoDaoImpl.this.converter.objectToString(specsInfoBean.getMmSize());
                if (mmSize == null) {
                    statement.d(8);
                } else {
                    statement.a(8, mmSize);
                }
                statement.a(9, specsInfoBean.isSelected() ? 1L : 0L);
                if (specsInfoBean.getGroupName() == null) {
                    statement.d(10);
                } else {
                    statement.a(10, specsInfoBean.getGroupName());
                }
                if (specsInfoBean.getGroupPicUrl() == null) {
                    statement.d(11);
                } else {
                    statement.a(11, specsInfoBean.getGroupPicUrl());
                }
                if (specsInfoBean.getColor() == null) {
                    statement.d(12);
                } else {
                    statement.a(12, specsInfoBean.getColor());
                }
            }

            @Override
            public String c() {
                // OR REPLACE means a bean whose spec_id and spec_name match an existing row
                // overwrites that whole row, isSelected included.
                return "INSERT OR REPLACE INTO `SpecsInfo`(`spec_id`,`is_print`,`photo_format`,`ppi`,`spec_name`,`file_size`,`px_size`,`mmSize`,`isSelected`,`group_name`,`group_pic_url`,`color`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
            }
        };
        this.deleteAllStatement = new h0(roomDatabase) {
            @Override
            public String c() {
                return "DELETE FROM SpecsInfo";
            }
        };
        this.selectStatement = new h0(roomDatabase) {
            @Override
            public String c() {
                // Matches on spec_id alone, so every row sharing that id is marked, whatever its
                // spec_name.
                return "UPDATE SpecsInfo SET isSelected = 1 WHERE spec_id =?";
            }
        };
        this.unselectStatement = new h0(roomDatabase) {
            @Override
            public String c() {
                return "UPDATE SpecsInfo SET isSelected = 0 WHERE spec_id =?";
            }
        };
    }

    /**
     * Returns the number of rows changed, which is 0 when no row has this spec_id.
     */
    @Override
    public int unselect(int specId) {
        this.database.b();
        h_2 statement = this.unselectStatement.a();
        statement.a(1, specId);
        this.database.c();
        try {
            int result = statement.t();
            this.database.q();
            return result;
        } finally {
            this.database.g();
            // The statement goes back to unselectStatement in the finally block, so it is handed
            // back even when execution fails.
            this.unselectStatement.a(statement);
        }
    }

    /**
     * Returns how many rows the DELETE removed, which is 0 on an empty table.
     */
    @Override
    public int deleteAll() {
        this.database.b();
        h_2 statement = this.deleteAllStatement.a();
        this.database.c();
        try {
            int result = statement.t();
            this.database.q();
            return result;
        } finally {
            this.database.g();
            this.deleteAllStatement.a(statement);
        }
    }

    @Override
    public List<String> getGroupNames() {
        // DISTINCT collapses repeats, but rows without a group add one null entry to the list. An
        // empty table gives an empty list.
        e0 query = e0.b("SELECT DISTINCT SpecsInfo.group_name FROM SpecsInfo", 0);
        this.database.b();
        Cursor cursor = androidx.room.q0.b.a(this.database, query, false);
        try {
            // getCount sizes the list up front so it never grows while rows are copied.
            List<String> list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                list.add(cursor.getString(0));
            }
            return list;
        } finally {
            cursor.close();
            // Cursor and query are both released even if reading a row throws.
            query.c();
        }
    }

    @Override
    public void insertAll(List<SpecsInfoBean> list) {
        this.database.b();
        this.database.c();
        try {
            // The whole list runs inside one c()/g() span, so a failure on any bean skips q() for
            // all of them.
            this.insertionAdapter.a((Iterable) list);
            this.database.q();
        } finally {
            this.database.g();
        }
    }

    @Override
    public void insert(SpecsInfoBean specsInfoBean) {
        this.database.b();
        this.database.c();
        try {
            this.insertionAdapter.a(specsInfoBean);
            this.database.q();
        } finally {
            this.database.g();
        }
    }

    /**
     * Like unselect, this returns the count of rows changed, and it touches every row with this
     * spec_id.
     */
    @Override
    public int select(int specId) {
        this.database.b();
        h_2 statement = this.selectStatement.a();
        statement.a(1, specId);
        this.database.c();
        try {
            int result = statement.t();
            this.database.q();
            return result;
        } finally {
            this.database.g();
            this.selectStatement.a(statement);
        }
    }

    @Override
    public List<SpecsInfoBean> getSelected() {
        e0 query = e0.b("SELECT * FROM SpecsInfo WHERE SpecsInfo.isSelected = 1", 0);
        this.database.b();
        Cursor cursor = androidx.room.q0.b.a(this.database, query, false);
        try {
            // Indices are looked up by column name, so the order of columns returned by SELECT *
            // does not matter.
            int specIdIndex = androidx.room.q0.a.b(cursor, "spec_id");
            int isPrintIndex = androidx.room.q0.a.b(cursor, "is_print");
            int photoFormatIndex = androidx.room.q0.a.b(cursor, "photo_format");
            int ppiIndex = androidx.room.q0.a.b(cursor, "ppi");
            int specNameIndex = androidx.room.q0.a.b(cursor, "spec_name");
            int fileSizeIndex = androidx.room.q0.a.b(cursor, "file_size");
            int pxSizeIndex = androidx.room.q0.a.b(cursor, "px_size");
            int mmSizeIndex = androidx.room.q0.a.b(cursor, "mmSize");
            int isSelectedIndex = androidx.room.q0.a.b(cursor, "isSelected");
            int groupNameIndex = androidx.room.q0.a.b(cursor, "group_name");
            int groupPicUrlIndex = androidx.room.q0.a.b(cursor, "group_pic_url");
            int colorIndex = androidx.room.q0.a.b(cursor, "color");
            List<SpecsInfoBean> list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                SpecsInfoBean specsInfoBean = new SpecsInfoBean();
                specsInfoBean.setSpecId(cursor.getInt(specIdIndex));
                // Any nonzero stored value reads back as true.
                specsInfoBean.setPrint(cursor.getInt(isPrintIndex) != 0);
                specsInfoBean.setPhotoFormat(cursor.getString(photoFormatIndex));
                specsInfoBean.setPpi(cursor.getInt(ppiIndex));
                specsInfoBean.setSpecName(cursor.getString(specNameIndex));
                String string = cursor.getString(fileSizeIndex);
                // A NULL column reaches stringToObject as a null string.
                specsInfoBean.setFileSize(this.converter.stringToObject(string));
                String string2 = cursor.getString(pxSizeIndex);
                specsInfoBean.setPxSize(this.converter.stringToObject(string2));
                String string3 = cursor.getString(mmSizeIndex);
                specsInfoBean.setMmSize(this.converter.stringToObject(string3));
                specsInfoBean.setSelected(cursor.getInt(isSelectedIndex) != 0);
                specsInfoBean.setGroupName(cursor.getString(groupNameIndex));
                specsInfoBean.setGroupPicUrl(cursor.getString(groupPicUrlIndex));
                specsInfoBean.setColor(cursor.getString(colorIndex));
                list.add(specsInfoBean);
            }
            return list;
        } finally {
            cursor.close();
            query.c();
        }
    }

    @Override
    public List<SpecsInfoBean> getAll() {
        e0 query = e0.b("SELECT * from SpecsInfo ", 0);
        this.database.b();
        Cursor cursor = androidx.room.q0.b.a(this.database, query, false);
        try {
            int specIdIndex = androidx.room.q0.a.b(cursor, "spec_id");
            int isPrintIndex = androidx.room.q0.a.b(cursor, "is_print");
            int photoFormatIndex = androidx.room.q0.a.b(cursor, "photo_format");
            int ppiIndex = androidx.room.q0.a.b(cursor, "ppi");
            int specNameIndex = androidx.room.q0.a.b(cursor, "spec_name");
            int fileSizeIndex = androidx.room.q0.a.b(cursor, "file_size");
            int pxSizeIndex = androidx.room.q0.a.b(cursor, "px_size");
            int mmSizeIndex = androidx.room.q0.a.b(cursor, "mmSize");
            int isSelectedIndex = androidx.room.q0.a.b(cursor, "isSelected");
            int groupNameIndex = androidx.room.q0.a.b(cursor, "group_name");
            int groupPicUrlIndex = androidx.room.q0.a.b(cursor, "group_pic_url");
            int colorIndex = androidx.room.q0.a.b(cursor, "color");
            List<SpecsInfoBean> list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                SpecsInfoBean specsInfoBean = new SpecsInfoBean();
                specsInfoBean.setSpecId(cursor.getInt(specIdIndex));
                specsInfoBean.setPrint(cursor.getInt(isPrintIndex) != 0);
                specsInfoBean.setPhotoFormat(cursor.getString(photoFormatIndex));
                specsInfoBean.setPpi(cursor.getInt(ppiIndex));
                specsInfoBean.setSpecName(cursor.getString(specNameIndex));
                String string = cursor.getString(fileSizeIndex);
                specsInfoBean.setFileSize(this.converter.stringToObject(string));
                String string2 = cursor.getString(pxSizeIndex);
                specsInfoBean.setPxSize(this.converter.stringToObject(string2));
                String string3 = cursor.getString(mmSizeIndex);
                specsInfoBean.setMmSize(this.converter.stringToObject(string3));
                specsInfoBean.setSelected(cursor.getInt(isSelectedIndex) != 0);
                specsInfoBean.setGroupName(cursor.getString(groupNameIndex));
                specsInfoBean.setGroupPicUrl(cursor.getString(groupPicUrlIndex));
                specsInfoBean.setColor(cursor.getString(colorIndex));
                list.add(specsInfoBean);
            }
            return list;
        } finally {
            cursor.close();
            query.c();
        }
    }

    @Override
    public SpecsInfoBean getById(int specId) {
        SpecsInfoBean specsInfoBean;
        // spec_id alone is not unique, so several rows can match. With no ORDER BY, which one
        // comes first is up to SQLite.
        e0 query = e0.b("SELECT * FROM SpecsInfo WHERE spec_id=?", 1);
        query.a(1, specId);
        this.database.b();
        Cursor cursor = androidx.room.q0.b.a(this.database, query, false);
        try {
            int specIdIndex = androidx.room.q0.a.b(cursor, "spec_id");
            int isPrintIndex = androidx.room.q0.a.b(cursor, "is_print");
            int photoFormatIndex = androidx.room.q0.a.b(cursor, "photo_format");
            int ppiIndex = androidx.room.q0.a.b(cursor, "ppi");
            int specNameIndex = androidx.room.q0.a.b(cursor, "spec_name");
            int fileSizeIndex = androidx.room.q0.a.b(cursor, "file_size");
            int pxSizeIndex = androidx.room.q0.a.b(cursor, "px_size");
            int mmSizeIndex = androidx.room.q0.a.b(cursor, "mmSize");
            int isSelectedIndex = androidx.room.q0.a.b(cursor, "isSelected");
            int groupNameIndex = androidx.room.q0.a.b(cursor, "group_name");
            int groupPicUrlIndex = androidx.room.q0.a.b(cursor, "group_pic_url");
            int colorIndex = androidx.room.q0.a.b(cursor, "color");
            if (cursor.moveToFirst()) {
                specsInfoBean = new SpecsInfoBean();
                specsInfoBean.setSpecId(cursor.getInt(specIdIndex));
                specsInfoBean.setPrint(cursor.getInt(isPrintIndex) != 0);
                specsInfoBean.setPhotoFormat(cursor.getString(photoFormatIndex));
                specsInfoBean.setPpi(cursor.getInt(ppiIndex));
                specsInfoBean.setSpecName(cursor.getString(specNameIndex));
                String string = cursor.getString(fileSizeIndex);
                specsInfoBean.setFileSize(this.converter.stringToObject(string));
                String string2 = cursor.getString(pxSizeIndex);
                specsInfoBean.setPxSize(this.converter.stringToObject(string2));
                String string3 = cursor.getString(mmSizeIndex);
                specsInfoBean.setMmSize(this.converter.stringToObject(string3));
                specsInfoBean.setSelected(cursor.getInt(isSelectedIndex) != 0);
                specsInfoBean.setGroupName(cursor.getString(groupNameIndex));
                specsInfoBean.setGroupPicUrl(cursor.getString(groupPicUrlIndex));
                specsInfoBean.setColor(cursor.getString(colorIndex));
            } else {
                // No matching row yields null rather than an exception.
                specsInfoBean = null;
            }
            return specsInfoBean;
        } finally {
            cursor.close();
            query.c();
        }
    }

    @Override
    public List<SpecsInfoBean> getByGroupName(String str) {
        e0 query = e0.b("SELECT * FROM SpecsInfo WHERE group_name=?", 1);
        // A null name binds SQL NULL, and group_name = NULL is never true. This therefore returns
        // an empty list, even when some rows have a NULL group_name.
        if (str == null) {
            query.d(1);
        } else {
            query.a(1, str);
        }
        this.database.b();
        Cursor cursor = androidx.room.q0.b.a(this.database, query, false);
        try {
            int specIdIndex = androidx.room.q0.a.b(cursor, "spec_id");
            int isPrintIndex = androidx.room.q0.a.b(cursor, "is_print");
            int photoFormatIndex = androidx.room.q0.a.b(cursor, "photo_format");
            int ppiIndex = androidx.room.q0.a.b(cursor, "ppi");
            int specNameIndex = androidx.room.q0.a.b(cursor, "spec_name");
            int fileSizeIndex = androidx.room.q0.a.b(cursor, "file_size");
            int pxSizeIndex = androidx.room.q0.a.b(cursor, "px_size");
            int mmSizeIndex = androidx.room.q0.a.b(cursor, "mmSize");
            int isSelectedIndex = androidx.room.q0.a.b(cursor, "isSelected");
            int groupNameIndex = androidx.room.q0.a.b(cursor, "group_name");
            int groupPicUrlIndex = androidx.room.q0.a.b(cursor, "group_pic_url");
            int colorIndex = androidx.room.q0.a.b(cursor, "color");
            List<SpecsInfoBean> list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                SpecsInfoBean specsInfoBean = new SpecsInfoBean();
                specsInfoBean.setSpecId(cursor.getInt(specIdIndex));
                specsInfoBean.setPrint(cursor.getInt(isPrintIndex) != 0);
                specsInfoBean.setPhotoFormat(cursor.getString(photoFormatIndex));
                specsInfoBean.setPpi(cursor.getInt(ppiIndex));
                specsInfoBean.setSpecName(cursor.getString(specNameIndex));
                String string = cursor.getString(fileSizeIndex);
                specsInfoBean.setFileSize(this.converter.stringToObject(string));
                String string2 = cursor.getString(pxSizeIndex);
                specsInfoBean.setPxSize(this.converter.stringToObject(string2));
                String string3 = cursor.getString(mmSizeIndex);
                specsInfoBean.setMmSize(this.converter.stringToObject(string3));
                specsInfoBean.setSelected(cursor.getInt(isSelectedIndex) != 0);
                specsInfoBean.setGroupName(cursor.getString(groupNameIndex));
                specsInfoBean.setGroupPicUrl(cursor.getString(groupPicUrlIndex));
                specsInfoBean.setColor(cursor.getString(colorIndex));
                list.add(specsInfoBean);
            }
            return list;
        } finally {
            cursor.close();
            query.c();
        }
    }
}
