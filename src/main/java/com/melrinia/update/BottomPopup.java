/*
 * Wraps one titleless Dialog that lives as long as the popup object; subclasses supply the content
 * view and may adjust it in setContentViewAfter() before it is attached. Gravity is only stored
 * until the next show() applies it, while outside-touch cancelling goes straight to the dialog.
 */
package com.melrinia.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

/**
 * 弹窗基类：show() 时由 makeContentView() 生成内容，按键交给 onKeyDown()
 */
public abstract class BottomPopup<V extends View> {

    protected Activity activity;

    private Dialog dialog;

    /**
     * Stays 0 until setGravity() is called.
     */
    private int gravity;

    public BottomPopup(Activity activity) {
        this.activity = activity;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
                // Only key-down events reach onKeyDown(); up events, and any key onKeyDown()
                // returns false for, are left to the dialog's own handling.
                return event.getAction() == KeyEvent.ACTION_DOWN && onKeyDown(keyCode, event);
            }
        });
    }

    protected abstract V makeContentView();

    protected void setContentViewAfter(V contentView) {
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void show() {
        // A new content view is built on every show(), so showing twice replaces the earlier view.
        V contentView = makeContentView();
        setContentViewAfter(contentView);
        dialog.setContentView(contentView);
        dialog.getWindow().setGravity(gravity);
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
