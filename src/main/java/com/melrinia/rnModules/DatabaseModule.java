/*
 * Runs SQL from JavaScript against the local SQLite database and reports back through callbacks.
 * Each method starts a GuardedAsyncTask so the work runs on a background AsyncTask thread, and
 * takes the writable database from DatabaseHelper. query and batchQuery turn cursor rows into
 * arrays of maps keyed by column name, with every value read as a string. batchExecute runs its
 * statements in one transaction, and execute binds arguments into a single statement.
 */
package com.melrinia.rnModules;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.GuardedAsyncTask;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.melrinia.database.DatabaseHelper;

/**
- 与本地sqlite3数据库进行交互：原生端主要实现封装与数据库的链接与控制
  - 执行单条语句,并通知结果：`query(sql, next)`
  - 执行多条语句,直接返回所有结果：`batchQuery(sqls, next)`
  - 执行多条语句,并通知成功状态：`batchExecute(sqls, next)`
  - 执行单条语句,并通知成功状态：`execute(sql, values, next)`
*/
@ReactModule(name = DatabaseModule.NAME)
public class DatabaseModule extends ReactContextBaseJavaModule {

    static final String NAME = "DatabaseModule";

    public DatabaseModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return NAME;
    }

    /**
     * 执行单条数据查询语句,并回调返回当前查询结果
     * @param sql：执行的语句
     * @param callback：回调通知接口
     */
    @ReactMethod
    @SuppressLint("StaticFieldLeak")
    public void query(String sql, final Callback callback) {
        // AsyncTask.execute uses the shared serial executor, so tasks from these methods run one
        // at a time in call order.
        new GuardedAsyncTask<Void, Void>(getReactApplicationContext()) {
            @Override
            protected void doInBackgroundGuarded(Void... params) {
                SQLiteDatabase db = DatabaseHelper.getDbHelper().getWritableDatabase();
                WritableArray array = Arguments.createArray();
                Cursor cursor = null;
                try {
                    // With null selection args the sql must be complete, with no ? placeholders to
                    // bind.
                    cursor = db.rawQuery(sql, null);

                    // An empty result skips the loop and returns an empty array.
                    if (cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            WritableMap map = Arguments.createMap();
                            for (int i = 0; i < cursor.getColumnCount(); i++) {
                                // Every column is read with getString, so numbers reach JavaScript
                                // as text; for example, a count of 3 arrives as "3".
                                map.putString(cursor.getColumnName(i), cursor.getString(i));
                            }
                            array.pushMap(map);
                        }
                    }
                } catch (Exception ex) {
                    // A failed query is only logged, and rows read before the failure stay in the
                    // array.
                    Log.e("SQL", ex.getMessage(), ex);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    // This runs in finally, so JavaScript also gets an answer on error, as an
                    // empty or partial array.
                    callback.invoke(array);
                }
            }
        }.execute();
    }

    /**
     * 执行多条数据查询语句,并回调返回当前查询结果
     * @param sqls：执行的语句数组
     * @param callback：回调通知接口
     */
    @ReactMethod
    @SuppressLint("StaticFieldLeak")
    public void batchQuery(final ReadableArray sqls, final Callback callback) {

        new GuardedAsyncTask<Void, Void>(getReactApplicationContext()) {
            @Override
            protected void doInBackgroundGuarded(Void... params) {

                SQLiteDatabase db = DatabaseHelper.getDbHelper().getWritableDatabase();
                WritableArray result = Arguments.createArray();
                for (int j = 0; j < sqls.size(); j++) {

                    String sql = sqls.getString(j);
                    // Each statement gets its own row array. Example: for three queries where the
                    // second fails, result holds two arrays, and the second of them belongs to the
                    // third query.
                    WritableArray array = Arguments.createArray();
                    Cursor cursor = null;
                    try {
                        cursor = db.rawQuery(sql, null);
                        if (cursor.getCount() > 0) {
                            while (cursor.moveToNext()) {
                                WritableMap map = Arguments.createMap();
                                for (int i = 0; i < cursor.getColumnCount(); i++) {
                                    map.putString(cursor.getColumnName(i), cursor.getString(i));
                                }
                                array.pushMap(map);
                            }
                        }
                        // 出错的语句不加入结果
                        result.pushArray(array);
                    } catch (Exception ex) {
                        Log.e("SQL", ex.getMessage(), ex);
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
                // The callback is invoked once, after all statements, not once per statement.
                callback.invoke(result);
            }
        }.execute();
    }

    /**
     * 在一个事务中执行多条语句,并回调通知是否成功
     * @param sqls：执行的语句数组
     * @param callback：回调通知接口
     */
    @ReactMethod
    @SuppressLint("StaticFieldLeak")
    public void batchExecute(final ReadableArray sqls, final Callback callback) {
        new GuardedAsyncTask<Void, Void>(getReactApplicationContext()) {
            @Override
            protected void doInBackgroundGuarded(Void... params) {
                SQLiteDatabase db = DatabaseHelper.getDbHelper().getWritableDatabase();
                // Without setTransactionSuccessful, endTransaction rolls back every statement
                // already run in this block.
                db.beginTransaction();
                try {
                    for (int i = 0; i < sqls.size(); i++) {
                        String sql = sqls.getString(i);
                        // execSQL takes one statement per call and returns no rows.
                        db.execSQL(sql);
                    }
                    db.setTransactionSuccessful();
                } catch (Exception ex) {
                    Log.e("SQL", ex.getMessage(), ex);
                    callback.invoke(false);
                    // false is sent first, and the return then still runs the finally block, which
                    // rolls the transaction back.
                    return;
                } finally {
                    db.endTransaction();
                }
                // 提交之后再通知成功
                callback.invoke(true);
            }
        }.execute();
    }

    /**
     * 执行单条语句，通知执行状态
     * @param sql：执行的语句
     * @param values：语句中的参数
     * @param callback：回调通知接口
     */
    @ReactMethod
    @SuppressLint("StaticFieldLeak")
    public void execute(final String sql, final ReadableArray values, final Callback callback) {
        new GuardedAsyncTask<Void, Void>(getReactApplicationContext()) {
            @Override
            protected void doInBackgroundGuarded(Void... params) {
                SQLiteDatabase db = DatabaseHelper.getDbHelper().getWritableDatabase();
                try {
                    // The values supply the ? arguments in order and keep their bridge types; for
                    // example, numbers arrive as Double.
                    db.execSQL(sql, values.toArrayList().toArray());
                    // true is sent only after execSQL returns without throwing.
                    callback.invoke(true);
                } catch (Exception ex) {
                    Log.e("SQL", ex.getMessage(), ex);
                    callback.invoke(false);
                }
            }
        }.execute();
    }
}
