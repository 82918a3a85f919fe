/*
 * Stand-in for React Native's GuardedAsyncTask: an AsyncTask whose background work runs in
 * doInBackgroundGuarded, with a runtime error logged instead of crashing the app.
 */
package com.facebook.react.bridge;

import android.os.AsyncTask;
import android.util.Log;

public abstract class GuardedAsyncTask<Params, Progress> extends AsyncTask<Params, Progress, Void> {

    protected GuardedAsyncTask(ReactContext reactContext) {
    }

    @SafeVarargs
    @Override
    protected final Void doInBackground(Params... params) {
        try {
            doInBackgroundGuarded(params);
        } catch (RuntimeException e) {
            Log.e("GuardedAsyncTask", "background task failed", e);
        }
        return null;
    }

    protected abstract void doInBackgroundGuarded(Params... params);
}
