/*
 * Shares the bean to QZone through the Tencent SDK, following the same path as the QQ sharer but
 * with a QZone bundle from QQShareHelper. shareTo builds the bundle, passes it to
 * tencent.shareToQQ with a listener, then broadcasts the request and reports STATE_SHARE_SEND, or
 * STATE_SHARE_ERROR if the chain fails. ShareUiListener turns the SDK's cancel, complete and error
 * callbacks into progress states. The hosting activity must forward onActivityResult for request
 * code 10103 so those callbacks fire.
 */
package com.melrinia.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.melrinia.share.model.ShareInfoBean;
import com.melrinia.share.third.QQShareHelper;
import com.melrinia.share.third.ThirdShareApi;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;

public class ShareToQZone extends ShareBase {

  private Tencent tencent;
  private IUiListener qqShareListener;
  private Activity activity;
  private QQShare qqShare;

  private ShareProgressManager shareProgressManager;

  /**
   * Inner class so callbacks reach the outer shareProgressManager and mShareInfoBean; the
   * ShareToQZone argument is not kept.
   */
  private class ShareUiListener implements IUiListener {

    /**
     * Weak reference: after the activity is collected, nonNull fails and no progress state is
     * reported.
     */
    private WeakReference<Activity> mWeakActivity = null;

    ShareUiListener(Activity activity, ShareToQZone shareToQZone) {
      mWeakActivity = new WeakReference<>(activity);
    }

    private boolean nonNull() {
      return mWeakActivity != null && mWeakActivity.get() != null;
    }

    @Override
    public void onCancel() {
      if (nonNull()) {
        shareProgressManager.setCurrentState(ShareProgressManager.STATE_SHARE_CANCEL
            ,ShareProgressManager.createEvent(mShareInfoBean));
      }
    }

    @Override
    public void onComplete(Object o) {
      // The SDK's result object is not inspected; every completion maps to STATE_RECEIVE_RESULT.
      if (nonNull()) {
        shareProgressManager.setCurrentState(ShareProgressManager.STATE_RECEIVE_RESULT
            ,ShareProgressManager.createEvent(mShareInfoBean));
      }
    }

    @Override
    public void onError(UiError uiError) {

      if (nonNull()) {
        shareProgressManager.setCurrentState(ShareProgressManager.STATE_SHARE_ERROR
            ,ShareProgressManager.createEvent(mShareInfoBean));
      }
    }
  }

  public ShareToQZone(Activity activity, ShareInfoBean shareInfoBean,ShareProgressManager shareProgressManager) {
    // Broadcasts use the application context passed to the base, while the activity is stored for
    // the SDK call.
    super(activity.getApplicationContext(), shareInfoBean);
    this.activity = activity;
    this.shareProgressManager = shareProgressManager;
    //get tencent instance
    tencent = ThirdShareApi.getTencent(activity.getApplicationContext());
    // The same listener is used by the share call and by onActivityResultData, so both routes
    // report identically.
    qqShareListener = new ShareUiListener(activity, ShareToQZone.this);
  }

  @Override
  public void shareTo() {
    // observeOn(mainThread) before flatMap makes the SDK call run on the main thread, while
    // subscribeOn(io) subscribes to the bundle source on an io thread; results are again observed
    // on the main thread.
    QQShareHelper.getInstance().buildShareQZoneBundle(mShareInfoBean)
        .observeOn(AndroidSchedulers.mainThread())
        .flatMap(new Function<Bundle, ObservableSource<Bundle>>() {
          @Override public ObservableSource<Bundle> apply(Bundle bundle) {
            // Same SDK entry point as the QQ sharer; only the bundle built above differs. An
            // exception here reaches the error consumer.
            tencent.shareToQQ(activity, bundle, qqShareListener);
            return Observable.just(bundle);
          }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<Bundle>() {
          @Override public void accept(Bundle bundle) {
            // Broadcast first, then the progress state, matching the order used by the other
            // sharers.
            sendShareRequestSendBroadcast();
            shareProgressManager.setCurrentState(ShareProgressManager.STATE_SHARE_SEND,
                ShareProgressManager.createEvent(mShareInfoBean));
          }
        }, new Consumer<Throwable>() {
          @Override public void accept(Throwable throwable) {
            shareProgressManager.setCurrentState(ShareProgressManager.STATE_SHARE_ERROR,
                ShareProgressManager.createEvent(mShareInfoBean));
          }
        });
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Results with any other request code are left for the host to handle.
    if (requestCode == 10103) {// 处理qq分享
      Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
    }
  }

  /**
   * No receiver or other resource is held, so there is nothing to release.
   */
  @Override
  public void onDestroy() {

  }
}
