/*
 * Shares the bean to the WeChat timeline and tracks the outcome through result broadcasts. shareTo
 * registers a receiver on the application context for the three WX result actions before
 * WXShareHelper sends the timeline request on an io thread. On success it broadcasts the request
 * and reports STATE_SHARE_SEND; on failure it reports STATE_SHARE_ERROR. The receiver later
 * converts the result action into RECEIVE_RESULT, SHARE_CANCEL or SHARE_ERROR. onDestroy must be
 * called to unregister that receiver.
 */
package com.melrinia.share;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.melrinia.share.model.ShareInfoBean;
import com.melrinia.share.third.ThirdShareApi;
import com.melrinia.share.third.WXShareHelper;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class ShareToWXTimeline extends ShareBase {

  private IWXAPI wxapi;
  private BroadcastReceiver shareResultReceiver;
  /**
   * Set to the same application context the base holds; it is used for registering and
   * unregistering the result receiver.
   */
  private Context context;

  private ShareProgressManager shareProgressManager;


  public ShareToWXTimeline(Activity activity, ShareInfoBean shareInfoBean,ShareProgressManager shareProgressManager) {
    super(activity.getApplicationContext(), shareInfoBean);
    this.context = activity.getApplicationContext();
    this.shareProgressManager = shareProgressManager;

    // Only the application context is kept, so this sharer holds no reference to the activity.
    wxapi = ThirdShareApi.getWxapi(activity.getApplicationContext());
  }

  @Override
  public void shareTo() {
    // 注册微信分享结果广播
    regShareResultReceiver();
    // The request is sent on an io thread; the consumers run on the main thread, where the
    // progress callbacks are delivered.
    WXShareHelper.getInstance()
        .sendShareToTimelineRequest(wxapi, mShareInfoBean)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<SendMessageToWX.Req>() {
          @Override public void accept(SendMessageToWX.Req req) {
            // The request broadcast goes out before the progress state; neither happens if sending
            // fails.
            sendShareRequestSendBroadcast();
            // 向界面传递分享已发送状态
            shareProgressManager.setCurrentState(ShareProgressManager.STATE_SHARE_SEND,
                ShareProgressManager.createEvent(mShareInfoBean));
          }
        }, new Consumer<Throwable>() {
          // Errors from building or sending the request land here and are reported as
          // STATE_SHARE_ERROR.
          @Override public void accept(Throwable throwable) {
            shareProgressManager.setCurrentState(ShareProgressManager.STATE_SHARE_ERROR,
                ShareProgressManager.createEvent(mShareInfoBean));
          }
        });
  }

  @Override
  public void onDestroy() {
    // 注销微信分享结果广播
    unRegShareResultReceiver();
  }

  /**
   * 注册微信分享分享结果广播
   */
  private void regShareResultReceiver() {
    try {
      // A second shareTo unregisters the earlier receiver first, so one result never produces
      // duplicate states.
      if (shareResultReceiver != null) {
        context.unregisterReceiver(shareResultReceiver);
        shareResultReceiver = null;
      }

      IntentFilter shareResultFilter = new IntentFilter();

      shareResultFilter.addAction(ShareConstants.ACTION_WX_SHARE_RESULT_SUCCESS);
      shareResultFilter.addAction(ShareConstants.ACTION_WX_SHARE_RESULT_ERROR);
      shareResultFilter.addAction(ShareConstants.ACTION_WX_SHARE_RESULT_CANCEL);

      shareResultReceiver = new ShareResultBroadcastReceiver();
      // Registration happens on the application context, so results are still received while the
      // activity is in the background.
      context.registerReceiver(shareResultReceiver, shareResultFilter);
    } catch (Exception e) {
      // Only logged: the share request still goes out, but its result will not reach the progress
      // manager.
      Log.e("WXregShareReceiver","reg receiver error",e);
    }
  }

  /**
   * 注销broadcast
   */
  private void unRegShareResultReceiver() {
    try {
      // Throws when nothing was registered; the catch only logs it, and the field keeps its value
      // after unregistering.
      context.unregisterReceiver(shareResultReceiver);
    }catch (Exception e){
      Log.e("WXregShareReceiver","unreg receiver error",e);
    }
  }

  /**
   * Inner class so onReceive can use the outer shareProgressManager and mShareInfoBean; actions
   * outside the three constants are ignored.
   */
  private class ShareResultBroadcastReceiver extends BroadcastReceiver {
    @Override public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();

      // 微信分享成功
      if (ShareConstants.ACTION_WX_SHARE_RESULT_SUCCESS.equals(action)) {
        // A WeChat success maps to STATE_RECEIVE_RESULT, as it does in the group sharer.
        shareProgressManager.setCurrentState(ShareProgressManager.STATE_RECEIVE_RESULT
            ,ShareProgressManager.createEvent(mShareInfoBean));
      }

      // 微信分享取消
      if (ShareConstants.ACTION_WX_SHARE_RESULT_CANCEL.equals(action)) {
        shareProgressManager.setCurrentState(ShareProgressManager.STATE_SHARE_CANCEL,
            ShareProgressManager.createEvent(mShareInfoBean));
      }

      // 微信分享失败
      if (ShareConstants.ACTION_WX_SHARE_RESULT_ERROR.equals(action)) {
        shareProgressManager.setCurrentState(ShareProgressManager.STATE_SHARE_ERROR,
            ShareProgressManager.createEvent(mShareInfoBean));
      }
    }
  }
}
