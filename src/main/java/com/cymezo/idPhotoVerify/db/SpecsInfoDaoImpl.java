/*
 * Implements SpecDao over the SpecsInfo table of a RoomDatabase. The constructor prepares one
 * insert adapter and three reusable statements: delete all, mark selected and clear selected. The
 * read methods take a pooled query, run it through DBUtil.query and map each row into a
 * SpecsInfoBean by column name. Three bean fields pass through AnyConverters: objectToString when
 * binding and stringToObject when reading. The one converter instance therefore governs both
 * directions. Cursors and pooled queries are released in finally blocks, so an exception during
 * mapping does not leak them.
 */
package com.cymezo.idPhotoVerify.db;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Every write method follows one pattern: assertNotSuspendingTransaction(), then beginTransaction(),
 * then the statement, then setTransactionSuccessful() only after it succeeds, and endTransaction() in
 * a finally block. An exception therefore skips setTransactionSuccessful() but never endTransaction().
 */
public final class SpecsInfoDaoImpl implements SpecDao {
    /**
     * Shared by bind() and every row mapper. Whatever objectToString writes into file_size,
     * px_size and mmSize must be something stringToObject can turn back into an object.
     */
    private final AnyConverters converter = new AnyConverters();
    private final SharedSQLiteStatement deleteAllStatement;
    private final RoomDatabase database;
    private final EntityInsertionAdapter<SpecsInfoBean> insertionAdapter;
    /**
     * Each SharedSQLiteStatement hands out its cached compiled statement when that statement is
     * free. Every acquire() is therefore paired with a release() in a finally block, so the next
     * caller can reuse it.
     */
    private final SharedSQLiteStatement selectStatement;
    private final SharedSQLiteStatement deselectStatement;

    public SpecsInfoDaoImpl(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        // Binding positions 1 to 12 must follow the column list in the INSERT in createQuery(). Swapping two
        // same-typed columns in only one place would store values in the wrong columns without any
        // error.
        this.insertionAdapter = new EntityInsertionAdapter<SpecsInfoBean>(roomDatabase) {
            @Override
            public void bind(SupportSQLiteStatement statement, SpecsInfoBean specsInfoBean) {
                statement.bindLong(1, specsInfoBean.getSpecId());
                // Booleans are stored as 1 or 0 in INTEGER columns. The readers turn any non-zero
                // value back into true.
                statement.bindLong(2, specsInfoBean.isPrint() ? 1L : 0L);
                if (specsInfoBean.getPhotoFormat() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, specsInfoBean.getPhotoFormat());
                }
                statement.bindLong(4, specsInfoBean.getPpi());
                // spec_name is NOT NULL in the schema and has no default, so a null name binds
                // NULL here and SQLite rejects the row. The enclosing transaction then ends
                // without being marked successful.
                if (specsInfoBean.getSpecName() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, specsInfoBean.getSpecName());
                }
                // objectToString may return null, which is stored as SQL NULL. All three converted
                // columns allow NULL.
                String fileSize = SpecsInfoDaoImpl.this.converter.objectToString(specsInfoBean.getFileSize());
                if (fileSize == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, fileSize);
                }
                String pxSize = SpecsInfoDaoImpl.this.converter.objectToString(specsInfoBean.getPxSize());
                if (pxSize == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, pxSize);
                }
                String mmSize = SpecsInfoDaoImpl.this.converter.objectToString(specsInfoBean.getMmSize());
                if (mmSize == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, mmSize);
                }
                statement.bindLong(9, specsInfoBean.isSelected() ? 1L : 0L);
                if (specsInfoBean.getGroupName() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, specsInfoBean.getGroupName());
                }
                if (specsInfoBean.getGroupPicUrl() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, specsInfoBean.getGroupPicUrl());
                }
                if (specsInfoBean.getColor() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, specsInfoBean.getColor());
                }
            }

            @Override
            public String createQuery() {
                // OR REPLACE makes a bean whose spec_id and spec_name both match an existing row
                // overwrite that row instead of failing. The key is the pair, so inserting (3,
                // "A") and then (3, "B") leaves two rows.
                return "INSERT OR REPLACE INTO `SpecsInfo`(`spec_id`,`is_print`,`photo_format`,`ppi`,`spec_name`,`file_size`,`px_size`,`mmSize`,`isSelected`,`group_name`,`group_pic_url`,`color`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM SpecsInfo";
            }
        };
        this.selectStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                // The WHERE clause tests spec_id only. Rows that differ only in spec_name are
                // therefore all updated together.
                return "UPDATE SpecsInfo SET isSelected = 1 WHERE spec_id =?";
            }
        };
        this.deselectStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "UPDATE SpecsInfo SET isSelected = 0 WHERE spec_id =?";
            }
        };
    }

    @Override
    public int deselect(int specId) {
        // Room's check that this blocking call is not made from inside a suspending transaction.
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = this.deselectStatement.acquire();
        statement.bindLong(1, specId);
        this.database.beginTransaction();
        try {
            // The count includes rows whose isSelected was already 0, because the WHERE clause
            // tests only spec_id. An unknown spec_id gives 0 and changes nothing.
            int result = statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return result;
        } finally {
            this.database.endTransaction();
            // The statement goes back to deselectStatement in the finally block, so it is handed
            // back even when execution fails.
            this.deselectStatement.release(statement);
        }
    }

    @Override
    public int deleteAll() {
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = this.deleteAllStatement.acquire();
        this.database.beginTransaction();
        try {
            // Same DELETE as clearAllTables, but without the checkpoint or VACUUM. The result is
            // the number of rows removed, and 0 on an empty table.
            int result = statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return result;
        } finally {
            this.database.endTransaction();
            this.deleteAllStatement.release(statement);
        }
    }

    @Override
    public List<String> findGroupNames() {
        // Takes no bind arguments. The pooled query goes back through release() in the finally
        // block.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT DISTINCT SpecsInfo.group_name FROM SpecsInfo", 0);
        this.database.assertNotSuspendingTransaction();
        // With false the cursor is not copied into memory, so it stays live until it is closed
        // below.
        Cursor cursor = DBUtil.query(this.database, query, false);
        try {
            // getCount() sizes the list up front. An empty table gives an empty list, never null.
            List<String> list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                // DISTINCT keeps one entry per group. If any row has a null group_name, getString
                // returns null and the list holds exactly one null entry.
                list.add(cursor.getString(0));
            }
            return list;
        } finally {
            cursor.close();
            // The cursor is closed before the query returns to the pool, because the pool may hand
            // the query object out again once it is released.
            query.release();
        }
    }

    @Override
    public void insertAll(List<SpecsInfoBean> list) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // The whole list runs inside one beginTransaction()/endTransaction() span, so a failure on
            // any bean skips setTransactionSuccessful() for all of them.
            this.insertionAdapter.insert(list);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void insert(SpecsInfoBean specsInfoBean) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // A single bean in its own transaction. If the insert throws,
            // setTransactionSuccessful() is skipped and the row is not kept.
            this.insertionAdapter.insert(specsInfoBean);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Like deselect, this returns the count of rows changed, and it touches every row with this
     * spec_id.
     */
    @Override
    public int select(int specId) {
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = this.selectStatement.acquire();
        statement.bindLong(1, specId);
        this.database.beginTransaction();
        try {
            // For the rows (3, "A") and (3, "B"), select(3) returns 2 even if one of them was
            // already selected.
            int result = statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return result;
        } finally {
            this.database.endTransaction();
            this.selectStatement.release(statement);
        }
    }

    @Override
    public List<SpecsInfoBean> findSelected() {
        // Reads only the rows that select() flagged with 1. The query takes no arguments.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM SpecsInfo WHERE SpecsInfo.isSelected = 1", 0);
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, query, false);
        try {
            // Column positions are looked up by name once, before the loop. getColumnIndexOrThrow
            // throws when the cursor lacks a column, so a renamed column fails here rather than
            // reading the wrong position.
            int specIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "spec_id");
            int isPrintIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_print");
            int photoFormatIndex = CursorUtil.getColumnIndexOrThrow(cursor, "photo_format");
            int ppiIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ppi");
            int specNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "spec_name");
            int fileSizeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_size");
            int pxSizeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "px_size");
            int mmSizeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mmSize");
            int isSelectedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isSelected");
            int groupNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "group_name");
            int groupPicUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "group_pic_url");
            int colorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "color");
            List<SpecsInfoBean> list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                SpecsInfoBean specsInfoBean = new SpecsInfoBean();
                specsInfoBean.setSpecId(cursor.getInt(specIdIndex));
                specsInfoBean.setPrint(cursor.getInt(isPrintIndex) != 0);
                specsInfoBean.setPhotoFormat(cursor.getString(photoFormatIndex));
                specsInfoBean.setPpi(cursor.getInt(ppiIndex));
                specsInfoBean.setSpecName(cursor.getString(specNameIndex));
                // A NULL column arrives here as null. What stringToObject returns for null is what
                // the bean holds.
                specsInfoBean.setFileSize(this.converter.stringToObject(cursor.getString(fileSizeIndex)));
                specsInfoBean.setPxSize(this.converter.stringToObject(cursor.getString(pxSizeIndex)));
                specsInfoBean.setMmSize(this.converter.stringToObject(cursor.getString(mmSizeIndex)));
                specsInfoBean.setSelected(cursor.getInt(isSelectedIndex) != 0);
                specsInfoBean.setGroupName(cursor.getString(groupNameIndex));
                specsInfoBean.setGroupPicUrl(cursor.getString(groupPicUrlIndex));
                specsInfoBean.setColor(cursor.getString(colorIndex));
                list.add(specsInfoBean);
            }
            return list;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public List<SpecsInfoBean> findAll() {
        // Returns every row in whatever order SQLite yields, since the query has no ORDER BY.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * from SpecsInfo ", 0);
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, query, false);
        try {
            int specIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "spec_id");
            int isPrintIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_print");
            int photoFormatIndex = CursorUtil.getColumnIndexOrThrow(cursor, "photo_format");
            int ppiIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ppi");
            int specNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "spec_name");
            int fileSizeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_size");
            int pxSizeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "px_size");
            int mmSizeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mmSize");
            int isSelectedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isSelected");
            int groupNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "group_name");
            int groupPicUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "group_pic_url");
            int colorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "color");
            List<SpecsInfoBean> list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                SpecsInfoBean specsInfoBean = new SpecsInfoBean();
                specsInfoBean.setSpecId(cursor.getInt(specIdIndex));
                specsInfoBean.setPrint(cursor.getInt(isPrintIndex) != 0);
                specsInfoBean.setPhotoFormat(cursor.getString(photoFormatIndex));
                specsInfoBean.setPpi(cursor.getInt(ppiIndex));
                specsInfoBean.setSpecName(cursor.getString(specNameIndex));
                specsInfoBean.setFileSize(this.converter.stringToObject(cursor.getString(fileSizeIndex)));
                specsInfoBean.setPxSize(this.converter.stringToObject(cursor.getString(pxSizeIndex)));
                specsInfoBean.setMmSize(this.converter.stringToObject(cursor.getString(mmSizeIndex)));
                specsInfoBean.setSelected(cursor.getInt(isSelectedIndex) != 0);
                specsInfoBean.setGroupName(cursor.getString(groupNameIndex));
                specsInfoBean.setGroupPicUrl(cursor.getString(groupPicUrlIndex));
                specsInfoBean.setColor(cursor.getString(colorIndex));
                list.add(specsInfoBean);
            }
            return list;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public SpecsInfoBean findBySpecId(int specId) {
        SpecsInfoBean specsInfoBean;
        // spec_id is only half of the primary key, so several rows can match. moveToFirst below
        // keeps the first of them and ignores the rest.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM SpecsInfo WHERE spec_id=?", 1);
        query.bindLong(1, specId);
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, query, false);
        try {
            int specIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "spec_id");
            int isPrintIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_print");
            int photoFormatIndex = CursorUtil.getColumnIndexOrThrow(cursor, "photo_format");
            int ppiIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ppi");
            int specNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "spec_name");
            int fileSizeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_size");
            int pxSizeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "px_size");
            int mmSizeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mmSize");
            int isSelectedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isSelected");
            int groupNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "group_name");
            int groupPicUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "group_pic_url");
            int colorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "color");
            // When no row matches, the method returns null rather than throwing, so callers must
            // check for null.
            if (cursor.moveToFirst()) {
                specsInfoBean = new SpecsInfoBean();
                specsInfoBean.setSpecId(cursor.getInt(specIdIndex));
                specsInfoBean.setPrint(cursor.getInt(isPrintIndex) != 0);
                specsInfoBean.setPhotoFormat(cursor.getString(photoFormatIndex));
                specsInfoBean.setPpi(cursor.getInt(ppiIndex));
                specsInfoBean.setSpecName(cursor.getString(specNameIndex));
                specsInfoBean.setFileSize(this.converter.stringToObject(cursor.getString(fileSizeIndex)));
                specsInfoBean.setPxSize(this.converter.stringToObject(cursor.getString(pxSizeIndex)));
                specsInfoBean.setMmSize(this.converter.stringToObject(cursor.getString(mmSizeIndex)));
                specsInfoBean.setSelected(cursor.getInt(isSelectedIndex) != 0);
                specsInfoBean.setGroupName(cursor.getString(groupNameIndex));
                specsInfoBean.setGroupPicUrl(cursor.getString(groupPicUrlIndex));
                specsInfoBean.setColor(cursor.getString(colorIndex));
            } else {
                specsInfoBean = null;
            }
            return specsInfoBean;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public List<SpecsInfoBean> findByGroupName(String groupName) {
        // A null groupName binds NULL, and group_name=NULL is never true in SQL. A null argument
        // therefore yields an empty list even when some rows have a null group_name.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM SpecsInfo WHERE group_name=?", 1);
        if (groupName == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, groupName);
        }
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, query, false);
        try {
            int specIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "spec_id");
            int isPrintIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_print");
            int photoFormatIndex = CursorUtil.getColumnIndexOrThrow(cursor, "photo_format");
            int ppiIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ppi");
            int specNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "spec_name");
            int fileSizeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_size");
            int pxSizeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "px_size");
            int mmSizeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mmSize");
            int isSelectedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isSelected");
            int groupNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "group_name");
            int groupPicUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "group_pic_url");
            int colorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "color");
            // As in findAll, no matching rows gives an empty list, never null.
            List<SpecsInfoBean> list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                SpecsInfoBean specsInfoBean = new SpecsInfoBean();
                specsInfoBean.setSpecId(cursor.getInt(specIdIndex));
                specsInfoBean.setPrint(cursor.getInt(isPrintIndex) != 0);
                specsInfoBean.setPhotoFormat(cursor.getString(photoFormatIndex));
                specsInfoBean.setPpi(cursor.getInt(ppiIndex));
                specsInfoBean.setSpecName(cursor.getString(specNameIndex));
                specsInfoBean.setFileSize(this.converter.stringToObject(cursor.getString(fileSizeIndex)));
                specsInfoBean.setPxSize(this.converter.stringToObject(cursor.getString(pxSizeIndex)));
                specsInfoBean.setMmSize(this.converter.stringToObject(cursor.getString(mmSizeIndex)));
                specsInfoBean.setSelected(cursor.getInt(isSelectedIndex) != 0);
                specsInfoBean.setGroupName(cursor.getString(groupNameIndex));
                specsInfoBean.setGroupPicUrl(cursor.getString(groupPicUrlIndex));
                specsInfoBean.setColor(cursor.getString(colorIndex));
                list.add(specsInfoBean);
            }
            return list;
        } finally {
            cursor.close();
            query.release();
        }
    }
}
