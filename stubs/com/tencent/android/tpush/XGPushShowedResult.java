/*
 * Stand-in for Tencent's push SDK: a notification that was shown.
 */
package com.tencent.android.tpush;

import android.content.Intent;

public class XGPushShowedResult extends PushContent {

    XGPushShowedResult(Intent intent) {
        super(intent);
    }
}
