/*
 * Stand-in for Tencent's push SDK: a pass-through message.
 */
package com.tencent.android.tpush;

import android.content.Intent;

public class XGPushTextMessage extends PushContent {

    XGPushTextMessage(Intent intent) {
        super(intent);
    }
}
