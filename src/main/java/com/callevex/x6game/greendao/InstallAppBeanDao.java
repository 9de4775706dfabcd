/*
 * Maps InstallAppBean to one SQLite table with greenDAO. createTable holds the DDL, the two
 * bindValues methods copy the seven fields into statement parameters 1 to 7 in column order, and
 * the readEntity methods read cursor columns offset+0 to offset+6 back in that same order. The key
 * is the text column mId, so readKey, getKey and hasKey all go through it, and no SQLite row id is
 * used. Each column keeps one position across Properties, the DDL, both binders and both readers,
 * so moving or adding a column means changing all of them together.
 */
package com.callevex.x6game.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.callevex.x6game.bean.InstallAppBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "INSTALL_APP_BEAN".
 * The downloaded packages, keyed by the package file's absolute path.
*/
public class InstallAppBeanDao extends AbstractDao<InstallAppBean, String> {

    public static final String TABLENAME = "INSTALL_APP_BEAN";

    /**
     * Properties of entity InstallAppBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The true flag makes this the primary key; ordinal 0 matches M_ID's place in the DDL and
         * the offset+0 read in readKey.
         */
        public final static Property MId = new Property(0, String.class, "mId", true, "M_ID");
        public final static Property PackageName = new Property(1, String.class, "packageName", false, "PACKAGE_NAME");
        public final static Property VersionName = new Property(2, String.class, "versionName", false, "VERSION_NAME");
        /**
         * Version code is stored as TEXT, so ordering by it compares strings: "9" sorts after
         * "10".
         */
        public final static Property VersionCode = new Property(3, String.class, "versionCode", false, "VERSION_CODE");
        public final static Property AppName = new Property(4, String.class, "appName", false, "APP_NAME");
        /**
         * This is the only non-text column. The image bytes go into a BLOB with bindBlob and come
         * back with getBlob.
         */
        public final static Property AppImage = new Property(5, byte[].class, "appImage", false, "APP_IMAGE");
        public final static Property AppTime = new Property(6, String.class, "appTime", false, "APP_TIME");
    }


    public InstallAppBeanDao(DaoConfig config) {
        super(config);
    }
    
    public InstallAppBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the statement reads CREATE TABLE IF NOT EXISTS "INSTALL_APP_BEAN"
        // (...), which does nothing on a file that already has the table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"INSTALL_APP_BEAN\" (" + //
                "\"M_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: mId
                "\"PACKAGE_NAME\" TEXT," + // 1: packageName
                "\"VERSION_NAME\" TEXT," + // 2: versionName
                "\"VERSION_CODE\" TEXT," + // 3: versionCode
                "\"APP_NAME\" TEXT," + // 4: appName
                "\"APP_IMAGE\" BLOB," + // 5: appImage
                "\"APP_TIME\" TEXT);"); // 6: appTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"INSTALL_APP_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, InstallAppBean entity) {
        // Statements are reused, and a null field below skips its bind call. Clearing first makes
        // that parameter NULL instead of leaving the value from the previous entity.
        stmt.clearBindings();
 
        String mId = entity.getMId();
        // A null mId leaves parameter 1 NULL, which the NOT NULL primary key rejects on insert.
        if (mId != null) {
            stmt.bindString(1, mId);
        }

        String packageName = entity.getPackageName();
        if (packageName != null) {
            stmt.bindString(2, packageName);
        }

        String versionName = entity.getVersionName();
        if (versionName != null) {
            stmt.bindString(3, versionName);
        }

        String versionCode = entity.getVersionCode();
        if (versionCode != null) {
            stmt.bindString(4, versionCode);
        }

        String appName = entity.getAppName();
        if (appName != null) {
            stmt.bindString(5, appName);
        }

        // Each array is bound as it stands; a null image leaves column APP_IMAGE NULL.
        byte[] appImage = entity.getAppImage();
        if (appImage != null) {
            stmt.bindBlob(6, appImage);
        }

        String appTime = entity.getAppTime();
        if (appTime != null) {
            stmt.bindString(7, appTime);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, InstallAppBean entity) {
        // Same binding as the DatabaseStatement form, for the platform SQLiteStatement; the two
        // bodies must stay identical.
        stmt.clearBindings();
 
        String mId = entity.getMId();
        if (mId != null) {
            stmt.bindString(1, mId);
        }

        String packageName = entity.getPackageName();
        if (packageName != null) {
            stmt.bindString(2, packageName);
        }

        String versionName = entity.getVersionName();
        if (versionName != null) {
            stmt.bindString(3, versionName);
        }

        String versionCode = entity.getVersionCode();
        if (versionCode != null) {
            stmt.bindString(4, versionCode);
        }

        String appName = entity.getAppName();
        if (appName != null) {
            stmt.bindString(5, appName);
        }

        byte[] appImage = entity.getAppImage();
        if (appImage != null) {
            stmt.bindBlob(6, appImage);
        }

        String appTime = entity.getAppTime();
        if (appTime != null) {
            stmt.bindString(7, appTime);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The offset lets this read a row whose columns start part way through a wider cursor; a
        // plain load passes 0, so the key is column 0.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public InstallAppBean readEntity(Cursor cursor, int offset) {
        // Arguments follow the column order. A column holding SQL NULL becomes a Java null, not an
        // empty string or an empty array.
        InstallAppBean entity = new InstallAppBean( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // mId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // packageName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // versionName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // versionCode
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // appName
            cursor.isNull(offset + 5) ? null : cursor.getBlob(offset + 5), // appImage
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // appTime
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, InstallAppBean entity, int offset) {
        // Refills an object already held in place, using the same offsets as the constructor form,
        // and the key is overwritten too.
        entity.setMId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setPackageName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setVersionName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setVersionCode(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAppName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAppImage(cursor.isNull(offset + 5) ? null : cursor.getBlob(offset + 5));
        entity.setAppTime(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }
    
    @Override
    protected final String updateKeyAfterInsert(InstallAppBean entity, long rowId) {
        // The key is the path the caller set, so the rowId from the insert is not used.
        return entity.getMId();
    }
    
    @Override
    public String getKey(InstallAppBean entity) {
        // getKey accepts null, but hasKey below calls getMId directly, so hasKey needs a non-null
        // entity.
        if(entity != null) {
            return entity.getMId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(InstallAppBean entity) {
        return entity.getMId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
