/*
 * Maps BLEData entities to rows of the BLEDATA SQLite table on behalf of greenDAO's AbstractDao.
 * createTable and dropTable issue the DDL, the two bindValues overloads fill insert and update
 * statements from an entity, and readKey and the readEntity pair turn cursor columns back into
 * entities. All of them share one column order: 0 id (_id), 1 data, 2 time, matching the
 * Properties ordinals, while statement bind indexes run one higher, 1 to 3. After an insert, the
 * generated row id is written back into the entity.
 */
package com.fenmebex.kyy.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.fenmebex.kyy.greenDaoBean.BLEData;

/**
 * DAO for table "BLEDATA", in the form greenDAO's generator gives it.
 */
public class BLEDataDao extends AbstractDao<BLEData, Long> {

    public static final String TABLENAME = "BLEDATA";

    /**
     * Properties of entity BLEData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Arguments are ordinal, Java type, field name, primary-key flag and column name; the
         * ordinal is the same offset that readEntity adds to the cursor position.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Data = new Property(1, String.class, "data", false, "DATA");
        public final static Property Time = new Property(2, String.class, "time", false, "TIME");
    }


    public BLEDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, an existing table and its rows are left alone; with false, SQLite
        // rejects the statement if the table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT keeps SQLite from reusing the _id of a deleted row, so ids of
        // uploaded-and-deleted frames never come back.
        db.execSQL("CREATE TABLE " + constraint + "\"BLEDATA\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"DATA\" TEXT," + // 1: data
                "\"TIME\" TEXT);"); // 2: time
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BLEDATA\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BLEData entity) {
        // Clearing first is what makes a skipped bind mean NULL; without it, a null field would
        // keep the value bound for the previous entity on this reused statement.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 as NULL, so on insert SQLite assigns the next _id itself.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String data = entity.getData();
        if (data != null) {
            stmt.bindString(2, data);
        }

        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(3, time);
        }
    }

    /**
     * Same binding for Android's own SQLiteStatement; both overloads must keep the same order and
     * null handling.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, BLEData entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String data = entity.getData();
        if (data != null) {
            stmt.bindString(2, data);
        }

        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(3, time);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Offset lets this entity's columns start anywhere in a wider cursor; each column is read
        // at offset plus its ordinal.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public BLEData readEntity(Cursor cursor, int offset) {
        // The isNull checks turn a NULL _id into null rather than the 0 that getLong would return.
        BLEData entity = new BLEData( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // data
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // time
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, BLEData entity, int offset) {
        // Refreshes an existing object in place, using the same column order as the constructor
        // path above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setData(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTime(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }

    @Override
    protected final Long updateKeyAfterInsert(BLEData entity, long rowId) {
        // Stores the insert's row id in the entity, so a BLEData inserted with a null id holds its
        // database key afterwards.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(BLEData entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(BLEData entity) {
        // Unlike getKey, this expects a non-null entity.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true lets greenDAO run update statements for BLEData rows.
        return true;
    }

}
