/*
 * Stand-in for Tencent's push SDK receiver. The push server can't be had here: the stand-in push
 * service is any sender of an ACTION_PUSH broadcast, whose EXTRA_TYPE says which callback it
 * reaches and whose other extras make that callback's arguments.
 */
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Dispatches each ACTION_PUSH broadcast to the one abstract callback that its type extra names,
 * building that callback's arguments from the other extras. A missing type becomes the string
 * "null" through String.valueOf, so it falls to the default branch and, like any unknown type, is
 * dropped without a callback. A missing error code reads as 0.
 */
public abstract class XGPushBaseReceiver extends BroadcastReceiver {

    public static final String ACTION_PUSH = "com.tencent.android.tpush.stub.ACTION_PUSH";

    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_ERROR_CODE = "errorCode";
    public static final String EXTRA_TAG_NAME = "tagName";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_ACTION_TYPE = "actionType";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_CUSTOM_CONTENT = "customContent";

    public static final String TYPE_REGISTER = "register";
    public static final String TYPE_UNREGISTER = "unregister";
    public static final String TYPE_SET_TAG = "setTag";
    public static final String TYPE_DELETE_TAG = "deleteTag";
    public static final String TYPE_TEXT_MESSAGE = "textMessage";
    public static final String TYPE_NOTIFICATION_SHOWED = "notificationShowed";
    public static final String TYPE_NOTIFICATION_CLICKED = "notificationClicked";

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (!ACTION_PUSH.equals(intent.getAction())) {
            return;
        }
        int errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, 0);
        String type = String.valueOf(intent.getStringExtra(EXTRA_TYPE));
        switch (type) {
            case TYPE_REGISTER:
                onRegisterResult(context, errorCode, new XGPushRegisterResult(intent));
                break;
            case TYPE_UNREGISTER:
                onUnregisterResult(context, errorCode);
                break;
            case TYPE_SET_TAG:
                onSetTagResult(context, errorCode, intent.getStringExtra(EXTRA_TAG_NAME));
                break;
            case TYPE_DELETE_TAG:
                onDeleteTagResult(context, errorCode, intent.getStringExtra(EXTRA_TAG_NAME));
                break;
            case TYPE_TEXT_MESSAGE:
                onTextMessage(context, new XGPushTextMessage(intent));
                break;
            case TYPE_NOTIFICATION_SHOWED:
                onNotifactionShowedResult(context, new XGPushShowedResult(intent));
                break;
            case TYPE_NOTIFICATION_CLICKED:
                onNotifactionClickedResult(context, new XGPushClickedResult(intent));
                break;
            default:
                break;
        }
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult message);
}
