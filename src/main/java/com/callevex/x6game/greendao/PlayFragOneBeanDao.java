/*
 * Maps PlayFragOneBean objects to and from a table of six text columns keyed by the text column
 * M_ID. Properties fixes each field's column index, and createTable and dropTable manage the
 * schema. The bindValues overloads write an entity into the parameters of an insert or update
 * statement, and the readEntity methods build or refill an entity from a cursor row. The key is
 * the stored string, not the SQLite row id, so inserts leave the key as it is and an entity can be
 * updated in place.
 */
package com.callevex.x6game.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.callevex.x6game.bean.PlayFragOneBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "PLAY_FRAG_ONE_BEAN".
*/
public class PlayFragOneBeanDao extends AbstractDao<PlayFragOneBean, String> {

    public static final String TABLENAME = "PLAY_FRAG_ONE_BEAN";

    /**
     * Properties of entity PlayFragOneBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal. It must match the column order in createTable,
         * the parameter numbers in bindValues (ordinal plus one) and the cursor offsets in
         * readEntity. Only MId is flagged as the primary key.
         */
        public final static Property MId = new Property(0, String.class, "mId", true, "M_ID");
        public final static Property MName = new Property(1, String.class, "mName", false, "M_NAME");
        public final static Property MImage = new Property(2, String.class, "mImage", false, "M_IMAGE");
        public final static Property MStatus = new Property(3, String.class, "mStatus", false, "M_STATUS");
        public final static Property MGameType = new Property(4, String.class, "mGameType", false, "M_GAME_TYPE");
        public final static Property MGameInfo = new Property(5, String.class, "mGameInfo", false, "M_GAME_INFO");
    }


    public PlayFragOneBeanDao(DaoConfig config) {
        super(config);
    }
    
    public PlayFragOneBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it on
        // a database that already has the table does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"PLAY_FRAG_ONE_BEAN\" (" + //
                "\"M_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: mId
                "\"M_NAME\" TEXT," + // 1: mName
                "\"M_IMAGE\" TEXT," + // 2: mImage
                "\"M_STATUS\" TEXT," + // 3: mStatus
                "\"M_GAME_TYPE\" TEXT," + // 4: mGameType
                "\"M_GAME_INFO\" TEXT);"); // 5: mGameInfo
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PLAY_FRAG_ONE_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PlayFragOneBean entity) {
        // The statement is reused across entities, so its bindings are cleared first. A null field
        // is then simply not bound and is stored as NULL. For example, an entity whose mName is
        // null binds parameters 1 and 3 to 6 and leaves parameter 2 NULL instead of keeping the
        // previous entity's name.
        stmt.clearBindings();
 
        String mId = entity.getMId();
        if (mId != null) {
            stmt.bindString(1, mId);
        }
 
        String mName = entity.getMName();
        if (mName != null) {
            stmt.bindString(2, mName);
        }
 
        String mImage = entity.getMImage();
        if (mImage != null) {
            stmt.bindString(3, mImage);
        }
 
        String mStatus = entity.getMStatus();
        if (mStatus != null) {
            stmt.bindString(4, mStatus);
        }
 
        String mGameType = entity.getMGameType();
        if (mGameType != null) {
            stmt.bindString(5, mGameType);
        }
 
        String mGameInfo = entity.getMGameInfo();
        if (mGameInfo != null) {
            stmt.bindString(6, mGameInfo);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PlayFragOneBean entity) {
        // Binds exactly as the DatabaseStatement overload does, but on Android's own
        // SQLiteStatement; the two must stay identical.
        stmt.clearBindings();
 
        String mId = entity.getMId();
        if (mId != null) {
            stmt.bindString(1, mId);
        }
 
        String mName = entity.getMName();
        if (mName != null) {
            stmt.bindString(2, mName);
        }
 
        String mImage = entity.getMImage();
        if (mImage != null) {
            stmt.bindString(3, mImage);
        }
 
        String mStatus = entity.getMStatus();
        if (mStatus != null) {
            stmt.bindString(4, mStatus);
        }
 
        String mGameType = entity.getMGameType();
        if (mGameType != null) {
            stmt.bindString(5, mGameType);
        }
 
        String mGameInfo = entity.getMGameInfo();
        if (mGameInfo != null) {
            stmt.bindString(6, mGameInfo);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the row, so the key is the first of them.
        // A NULL column gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public PlayFragOneBean readEntity(Cursor cursor, int offset) {
        // Reads columns offset through offset plus five in Properties order. With offset 3, for
        // instance, mId comes from column 3 and mGameInfo from column 8. Each NULL column becomes
        // null.
        PlayFragOneBean entity = new PlayFragOneBean( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // mId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // mName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // mImage
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // mStatus
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // mGameType
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // mGameInfo
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PlayFragOneBean entity, int offset) {
        // Overwrites every field of an existing object with the same column mapping, so a stale
        // instance can be brought back in line with its row.
        entity.setMId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setMName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMImage(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMStatus(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMGameType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMGameInfo(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(PlayFragOneBean entity, long rowId) {
        // The row id is ignored because the key is the entity's own M_ID string.
        return entity.getMId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(PlayFragOneBean entity) {
        if(entity != null) {
            return entity.getMId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(PlayFragOneBean entity) {
        // Unlike getKey, this dereferences entity directly, so callers must pass a non-null
        // entity.
        return entity.getMId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
