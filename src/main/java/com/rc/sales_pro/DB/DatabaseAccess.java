package com.rc.sales_pro.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * One DatabaseOpenHelper for the whole app, so every model shares one open sales_pro.db.
 */
public class DatabaseAccess {
    private static DatabaseAccess instance;
    private Context context;
    private DatabaseOpenHelper openHelper;

    private DatabaseAccess(Context context) {
        this.context = context;
        this.openHelper = new DatabaseOpenHelper(context);
    }

    /**
     * The helper is made again only when the application itself is new (as in each Robolectric
     * test).
     */
    public static synchronized DatabaseAccess getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = new DatabaseAccess(appContext);
        }
        return instance;
    }

    /**
     * SQLiteAssetHelper hands back its one open database for both reads and writes; neither call
     * closes it.
     */
    public SQLiteDatabase openREAD() {
        return openHelper.getReadableDatabase();
    }

    public SQLiteDatabase openWrite() {
        return openHelper.getWritableDatabase();
    }
}
