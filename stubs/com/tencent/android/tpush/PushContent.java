/*
 * Stand-in for Tencent's push SDK: what a pushed message or notification carries, read from the
 * stand-in push service's broadcast.
 */
package com.tencent.android.tpush;

import android.content.Intent;

abstract class PushContent {

    private final String title;

    private final String content;

    private final String customContent;

    PushContent(Intent intent) {
        title = intent.getStringExtra(XGPushBaseReceiver.EXTRA_TITLE);
        content = intent.getStringExtra(XGPushBaseReceiver.EXTRA_CONTENT);
        customContent = intent.getStringExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT);
    }

    public String getCustomContent() {
        return customContent;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [title=" + title + ", content=" + content
                + ", customContent=" + customContent + "]";
    }
}
