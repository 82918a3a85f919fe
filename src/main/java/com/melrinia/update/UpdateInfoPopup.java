/*
 * Centered popup that shows an update's title and HTML description, with buttons that route to
 * download or install through a callback. setUpdateInfo must be called before the content view is
 * built, because setContentViewAfter fills in the texts and the click handlers read
 * updateInfoBean. For a forced update the close icon is hidden, cancel does nothing, the update
 * button leaves the popup open, and back moves the task to the background instead of dismissing.
 */
package com.melrinia.update;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrinia.R;
import com.melrinia.utils.StringUtils;

public class UpdateInfoPopup extends BottomPopup<View> {

    private Context context;

    TextView updateTitle;

    TextView updateContent;

    Button updateButton;

    ImageView closeIcon;

    private UpdateInfoBean updateInfoBean;

    private UpdatePopupCallback callback;

    /**
     * Keeps the application context for inflation, while the activity goes to the base class,
     * whose activity field the back-key handler uses.
     */
    public UpdateInfoPopup(Activity activity, UpdatePopupCallback callback) {
        super(activity);
        setGravity(Gravity.CENTER);
        this.context = activity.getApplicationContext();
        this.callback = callback;
    }

    @Override
    protected View makeContentView() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_show_update_popup, null);

        closeIcon = view.findViewById(R.id.update_close_icon);
        // Dismisses unconditionally, which is acceptable because the icon is hidden for forced
        // updates.
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 取消下载更新
                dismiss();
            }
        });

        updateTitle = view.findViewById(R.id.update_title_text);
        updateContent = view.findViewById(R.id.update_conent_text);

        updateButton = view.findViewById(R.id.update_update_button);

        View cancelUpdate = view.findViewById(R.id.update_cancel_button);
        cancelUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!updateInfoBean.isForceUpdate()) {
                    dismiss();
                }
            }
        });

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 去下载更新
                if (callback == null) {
                    dismiss();
                    return;
                }

                // A record flagged as saved locally goes to install, otherwise to download;
                // UpdateInfoRepo sets that flag when a saved APK still exists.
                if (updateInfoBean.isUpdateInLocal()) {
                    callback.onNeedInstallUpdate(updateInfoBean);
                } else {
                    callback.onNeedDownloadUpdate(updateInfoBean);
                }

                if (!updateInfoBean.isForceUpdate()) {
                    dismiss();
                }
            }
        });

        return view;
    }

    @Override
    protected void setContentViewAfter(View contentView) {
        super.setContentViewAfter(contentView);

        // With no info set, the layout keeps its default texts and close icon state.
        if (updateInfoBean == null) {
            return;
        }

        String updateTitleStr = updateInfoBean.getUpdateTitle();
        String updateContentStr = updateInfoBean.getUpdateDesc();

        // An empty title or description leaves the layout's default text in place.
        if (!TextUtils.isEmpty(updateTitleStr)) {
            updateTitle.setText(updateTitleStr);
        }

        if (!TextUtils.isEmpty(updateContentStr)) {
            updateContent.setText(StringUtils.getStrFromHtml(updateContentStr));
        }

        if (updateInfoBean.isForceUpdate()) {
            closeIcon.setVisibility(View.GONE);
        } else {
            closeIcon.setVisibility(View.VISIBLE);
        }
    }

    public void setUpdateInfo(UpdateInfoBean updateInfoBean) {
        this.updateInfoBean = updateInfoBean;
    }

    /**
     * 返回键监听，当为强制升级时，将app退到后台，否则则为普通弹窗
     * @param keyCode keyCode
     * @param event KeyEvent
     * @return 是否已处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Under a forced update, keys other than back return false so they pass on; in every other
        // case, including no info set, any key dismisses the popup.
        if (updateInfoBean != null) {
            if (updateInfoBean.isForceUpdate()) {
                // 强制更新
                // 按下的如果是BACK
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    activity.moveTaskToBack(true);
                    return true;
                }

                return false;
            } else {
                // 手机版本允许不更新
                dismiss();
                return true;
            }
        }

        dismiss();
        return true;
    }

    /**
     * Implemented by the caller to start a download or an install for the chosen update.
     */
    public interface UpdatePopupCallback {
        void onNeedDownloadUpdate(UpdateInfoBean updateInfoBean);
        void onNeedInstallUpdate(UpdateInfoBean updateInfoBean);
    }
}
