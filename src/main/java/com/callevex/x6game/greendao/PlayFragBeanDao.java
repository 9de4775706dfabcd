/*
 * Stores PlayFragBean rows in one SQLite table through greenDAO: thirteen TEXT columns, with the
 * string mId as primary key. Writes go from the entity through bindValues into statement
 * parameters 1 to 13. Reads go from cursor columns offset+0 to offset+12 through readEntity into
 * an entity. Each column keeps one position across Properties, the DDL, both binders and both
 * readers. The key comes from the entity, not from SQLite, so a plain insert with an mId already
 * present breaks the primary key constraint; only an insert-or-replace call overwrites the old
 * row.
 */
package com.callevex.x6game.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.callevex.x6game.bean.PlayFragBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "PLAY_FRAG_BEAN".
 * The play list cache: the rows of the last home-page answer, keyed by game id.
*/
public class PlayFragBeanDao extends AbstractDao<PlayFragBean, String> {

    public static final String TABLENAME = "PLAY_FRAG_BEAN";

    /**
     * Properties of entity PlayFragBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the true flag make mId the key; a query such as
         * queryBuilder().where(Properties.MId.eq(id)) writes the column name M_ID given here.
         */
        public final static Property MId = new Property(0, String.class, "mId", true, "M_ID");
        public final static Property MBigImgUrl = new Property(1, String.class, "mBigImgUrl", false, "M_BIG_IMG_URL");
        public final static Property MType = new Property(2, String.class, "mType", false, "M_TYPE");
        public final static Property MSmallImgUrl = new Property(3, String.class, "mSmallImgUrl", false, "M_SMALL_IMG_URL");
        public final static Property MRecommend = new Property(4, String.class, "mRecommend", false, "M_RECOMMEND");
        public final static Property MContent = new Property(5, String.class, "mContent", false, "M_CONTENT");
        /**
         * Click count is TEXT, so sorting by this column compares characters: "900" comes after
         * "1000".
         */
        public final static Property MClickNum = new Property(6, String.class, "mClickNum", false, "M_CLICK_NUM");
        /**
         * Creation time is TEXT as well, so ordering by it is only chronological when every stored
         * value has the same fixed-width layout.
         */
        public final static Property MCreateTime = new Property(7, String.class, "mCreateTime", false, "M_CREATE_TIME");
        public final static Property MGameName = new Property(8, String.class, "mGameName", false, "M_GAME_NAME");
        public final static Property MMark = new Property(9, String.class, "mMark", false, "M_MARK");
        public final static Property MAppType = new Property(10, String.class, "mAppType", false, "M_APP_TYPE");
        public final static Property MUrl = new Property(11, String.class, "mUrl", false, "M_URL");
        /**
         * Ordinal 12 is the last column, so one entity's data spans cursor columns offset to
         * offset+12.
         */
        public final static Property Size = new Property(12, String.class, "size", false, "SIZE");
    }


    public PlayFragBeanDao(DaoConfig config) {
        super(config);
    }
    
    public PlayFragBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // When ifNotExists is false this is empty, which gives a plain CREATE TABLE that fails if
        // the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"PLAY_FRAG_BEAN\" (" + //
                "\"M_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: mId
                "\"M_BIG_IMG_URL\" TEXT," + // 1: mBigImgUrl
                "\"M_TYPE\" TEXT," + // 2: mType
                "\"M_SMALL_IMG_URL\" TEXT," + // 3: mSmallImgUrl
                "\"M_RECOMMEND\" TEXT," + // 4: mRecommend
                "\"M_CONTENT\" TEXT," + // 5: mContent
                "\"M_CLICK_NUM\" TEXT," + // 6: mClickNum
                "\"M_CREATE_TIME\" TEXT," + // 7: mCreateTime
                "\"M_GAME_NAME\" TEXT," + // 8: mGameName
                "\"M_MARK\" TEXT," + // 9: mMark
                "\"M_APP_TYPE\" TEXT," + // 10: mAppType
                "\"M_URL\" TEXT," + // 11: mUrl
                "\"SIZE\" TEXT);"); // 12: size
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false the DROP fails on a file that has no such table; dropAllTables
        // passes its caller's flag straight through.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PLAY_FRAG_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PlayFragBean entity) {
        // Statements are reused between entities. A field that is null now skips its bind below,
        // so without clearing it would keep the value bound for the previous entity instead of
        // becoming NULL.
        stmt.clearBindings();
 
        String mId = entity.getMId();
        // Parameter numbers are the column ordinal plus one: mId, ordinal 0, binds to 1, and size,
        // ordinal 12, binds to 13.
        if (mId != null) {
            // A null mId leaves the key parameter NULL, and the NOT NULL primary key then refuses
            // the insert.
            stmt.bindString(1, mId);
        }

        String mBigImgUrl = entity.getMBigImgUrl();
        if (mBigImgUrl != null) {
            stmt.bindString(2, mBigImgUrl);
        }

        String mType = entity.getMType();
        if (mType != null) {
            stmt.bindString(3, mType);
        }

        String mSmallImgUrl = entity.getMSmallImgUrl();
        if (mSmallImgUrl != null) {
            stmt.bindString(4, mSmallImgUrl);
        }

        String mRecommend = entity.getMRecommend();
        if (mRecommend != null) {
            stmt.bindString(5, mRecommend);
        }

        String mContent = entity.getMContent();
        if (mContent != null) {
            stmt.bindString(6, mContent);
        }

        String mClickNum = entity.getMClickNum();
        if (mClickNum != null) {
            stmt.bindString(7, mClickNum);
        }

        String mCreateTime = entity.getMCreateTime();
        if (mCreateTime != null) {
            stmt.bindString(8, mCreateTime);
        }

        String mGameName = entity.getMGameName();
        if (mGameName != null) {
            stmt.bindString(9, mGameName);
        }

        String mMark = entity.getMMark();
        if (mMark != null) {
            stmt.bindString(10, mMark);
        }

        String mAppType = entity.getMAppType();
        if (mAppType != null) {
            stmt.bindString(11, mAppType);
        }

        String mUrl = entity.getMUrl();
        if (mUrl != null) {
            stmt.bindString(12, mUrl);
        }

        String size = entity.getSize();
        if (size != null) {
            // Thirteen is the last parameter, and it must stay in step with the thirteen columns
            // in createTable.
            stmt.bindString(13, size);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PlayFragBean entity) {
        // Mirrors the method above for the platform SQLiteStatement; a column change has to be
        // made in both bodies.
        stmt.clearBindings();
 
        String mId = entity.getMId();
        if (mId != null) {
            stmt.bindString(1, mId);
        }

        String mBigImgUrl = entity.getMBigImgUrl();
        if (mBigImgUrl != null) {
            stmt.bindString(2, mBigImgUrl);
        }

        String mType = entity.getMType();
        if (mType != null) {
            stmt.bindString(3, mType);
        }

        String mSmallImgUrl = entity.getMSmallImgUrl();
        if (mSmallImgUrl != null) {
            stmt.bindString(4, mSmallImgUrl);
        }

        String mRecommend = entity.getMRecommend();
        if (mRecommend != null) {
            stmt.bindString(5, mRecommend);
        }

        String mContent = entity.getMContent();
        if (mContent != null) {
            stmt.bindString(6, mContent);
        }

        String mClickNum = entity.getMClickNum();
        if (mClickNum != null) {
            stmt.bindString(7, mClickNum);
        }

        String mCreateTime = entity.getMCreateTime();
        if (mCreateTime != null) {
            stmt.bindString(8, mCreateTime);
        }

        String mGameName = entity.getMGameName();
        if (mGameName != null) {
            stmt.bindString(9, mGameName);
        }

        String mMark = entity.getMMark();
        if (mMark != null) {
            stmt.bindString(10, mMark);
        }

        String mAppType = entity.getMAppType();
        if (mAppType != null) {
            stmt.bindString(11, mAppType);
        }

        String mUrl = entity.getMUrl();
        if (mUrl != null) {
            stmt.bindString(12, mUrl);
        }

        String size = entity.getSize();
        if (size != null) {
            stmt.bindString(13, size);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Only the key column is read, at the given offset; with offset 0 that is column M_ID.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public PlayFragBean readEntity(Cursor cursor, int offset) {
        // Arguments follow the column order, so the constructor's parameter order must match the
        // DDL. With offset 3, for example, mId is read from cursor column 3 and size from column
        // 15.
        PlayFragBean entity = new PlayFragBean( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // mId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // mBigImgUrl
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // mType
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // mSmallImgUrl
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // mRecommend
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // mContent
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // mClickNum
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // mCreateTime
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // mGameName
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // mMark
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // mAppType
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // mUrl
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12) // size
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, PlayFragBean entity, int offset) {
        // Overwrites all thirteen fields of an existing object, key included, from the row at the
        // given offset; any SQL NULL becomes a Java null.
        entity.setMId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setMBigImgUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMSmallImgUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMRecommend(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMContent(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setMClickNum(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setMCreateTime(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setMGameName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setMMark(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setMAppType(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setMUrl(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setSize(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
     }
    
    @Override
    protected final String updateKeyAfterInsert(PlayFragBean entity, long rowId) {
        // The rowId from SQLite is ignored because the text key is already on the entity, so the
        // method just returns it.
        return entity.getMId();
    }
    
    @Override
    public String getKey(PlayFragBean entity) {
        // A null entity gives a null key here instead of an exception.
        if(entity != null) {
            return entity.getMId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PlayFragBean entity) {
        // Only checks for null, so an entity counts as keyed as soon as mId is set; the entity
        // itself must not be null.
        return entity.getMId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
