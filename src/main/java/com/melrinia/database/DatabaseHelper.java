/*
 * Opens a prebuilt SQLite database that is shipped as an asset. onCreate and onUpgrade do nothing,
 * so the tables come only from the file that initDB copies. One static instance is built when the
 * class loads, from MainApplication.getApp(), so the application object must exist before first
 * use. initDB copies the asset on a background GuardedAsyncTask only when the database file is
 * absent.
 */
package com.melrinia.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.facebook.react.bridge.GuardedAsyncTask;
import com.facebook.react.bridge.ReactApplicationContext;
import com.melrinia.MainApplication;
import com.melrinia.utils.UtilsFile;

import java.io.File;
import java.io.InputStream;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = "DatabaseHelper";

    /**
     * Stays at 1; onUpgrade is empty, so raising it would run no migration.
     */
    private static final int DB_VERSION = 1;
    private static DatabaseHelper mDbHelper = new DatabaseHelper(MainApplication.getApp());
    public final static String DB_NAME_20180927 = "20180927.db";

    public DatabaseHelper(Context context) {
        this(context, getLastDBName(), null, DB_VERSION);
    }

    public static DatabaseHelper getDbHelper() {
        return mDbHelper;
    }

    public DatabaseHelper(Context context, String name,
                          SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {}

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

    public void initDB() {
        String dbPath = MainApplication.getApp().getDatabasePath(getLastDBName()).getAbsolutePath();
        File dbFile = new File(dbPath);

        // The existence check means the copy happens once. initDB itself returns before the
        // background copy finishes.
        if (dbFile.exists()) {
            return;
        }

        // copy the bundled database from assets on first launch
        new GuardedAsyncTask<Void, Void>(new ReactApplicationContext(MainApplication.getApp())) {
            @Override
            protected void doInBackgroundGuarded(Void... params) {
                InputStream in = null;
                try {
                    in = MainApplication.getApp().getAssets().open(DB_NAME_20180927);
                    for (int i = 0; i < 2; i++) {
                        in.reset();
                        UtilsFile.copyFileFromInputStream(in, dbFile);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "copy db error", e);
                    // Removes a partly written file so that the next initDB sees no file and
                    // copies again.
                    dbFile.delete();
                } finally {
                    UtilsFile.closeSilently(in);
                }
            }
        }.execute();
    }

    /**
     * The helper's name and initDB's target path both come from this method, so they always refer
     * to the same file.
     */
    public static String getLastDBName() {
        return DB_NAME_20180927;
    }
}
