/*
 * Stand-in for Tencent's push SDK: a notification that was clicked (action type 0) or cleared
 * (action type 2).
 */
package com.tencent.android.tpush;

import android.content.Intent;

public class XGPushClickedResult extends PushContent {

    private final long actionType;

    XGPushClickedResult(Intent intent) {
        super(intent);
        actionType = intent.getLongExtra(XGPushBaseReceiver.EXTRA_ACTION_TYPE, 0);
    }

    public long getActionType() {
        return actionType;
    }

    @Override
    public String toString() {
        return super.toString() + " actionType=" + actionType;
    }
}
