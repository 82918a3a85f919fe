/*
 * Stand-in for the QQ open SDK's Tencent client. The QQ app can't be had here: shareToQQ hands the
 * share bundle to QQ's share screen as an activity started for result (REQUEST_QQ_SHARE), and
 * onActivityResultData turns what that screen answers into the listener's callbacks.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {

    public static final int REQUEST_QQ_SHARE = 10103;

    /** The action of QQ's share screen. */
    public static final String ACTION_SHARE = "com.tencent.tauth.stub.ACTION_SHARE";

    public static final String EXTRA_APP_ID = "appId";

    /** Result extras of QQ's share screen: a non-zero error code means the share failed. */
    public static final String EXTRA_ERROR_CODE = "errorCode";

    public static final String EXTRA_ERROR_MESSAGE = "errorMessage";

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        Intent intent = new Intent(ACTION_SHARE);
        intent.putExtras(params);
        intent.putExtra(EXTRA_APP_ID, appId);
        try {
            activity.startActivityForResult(intent, REQUEST_QQ_SHARE);
        } catch (ActivityNotFoundException e) {
            listener.onError(new UiError(-1, "QQ is not installed", e.getMessage()));
        }
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_QQ_SHARE || listener == null) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onCancel();
            return true;
        }
        int errorCode = data.getIntExtra(EXTRA_ERROR_CODE, 0);
        if (errorCode != 0) {
            listener.onError(new UiError(errorCode, data.getStringExtra(EXTRA_ERROR_MESSAGE), null));
        } else {
            listener.onComplete(data.getExtras());
        }
        return true;
    }
}
