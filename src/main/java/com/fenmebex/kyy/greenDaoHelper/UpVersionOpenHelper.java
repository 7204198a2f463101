package com.fenmebex.kyy.greenDaoHelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fenmebex.kyy.greendao.DaoMaster;

import org.greenrobot.greendao.database.Database;

/**
 * Opens the greenDAO database. On a schema upgrade the tables are created anew, because schema
 * version 1 is the only one so far and holds nothing but frames waiting for upload.
 */
public class UpVersionOpenHelper extends DaoMaster.OpenHelper {

    public UpVersionOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion);
        DaoMaster.dropAllTables(db, true);
        onCreate(db);
    }
}
