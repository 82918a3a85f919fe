/*
 * Abstract base for sharing one ShareInfoBean to a single platform, with a static factory that
 * picks the concrete subclass from the bean's shareto string. Subclasses implement shareTo and
 * onDestroy and read the shared context and bean fields. They call sendShareRequestSendBroadcast
 * once their request has gone out. Hosting code may forward onActivityResult and onNewIntent,
 * which do nothing unless a subclass overrides them.
 */
package com.melrinia.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.melrinia.share.model.ShareInfoBean;

public abstract class ShareBase {

  /**
   * Matched against the bean's shareto in createShareInstance: "weixin" selects ShareToWXGroup and
   * "wxgroup" selects ShareToWXTimeline.
   */
  public static final String PLATFORM_WX_GROUP_JS = "weixin";
  public static final String PLATFORM_WX_TIMELINE_JS = "wxgroup";

  public static final String PLATFORM_QQ = "qq";
  public static final String PLATFORM_QZONE = "qzone";

  protected Context context;

  protected ShareInfoBean mShareInfoBean;
  
  /**
   * constructor
   * 
   * @param context
   *          : the context used to send broadcasts
   * @param mShareInfoBean
   *          : the shareinfobean
   */
  public ShareBase(Context context, ShareInfoBean mShareInfoBean) {
    this.context = context;
    this.mShareInfoBean = mShareInfoBean;
  }

  /**
   * share interface. MUST call this interface to share
   */
  public abstract void shareTo();

  public abstract void onDestroy();

  /**
   * Announces app-wide that a share request was sent, carrying the bean as an extra; every
   * subclass calls this just before reporting STATE_SHARE_SEND.
   */
  protected void sendShareRequestSendBroadcast() {
    Intent intent = new Intent();
    intent.setAction(ShareConstants.ACTION_SHARE_REQUEST_SEND);
    intent.putExtra(ShareConstants.BROADCAST_KEY_SHARE_BEAN, mShareInfoBean);
    context.sendBroadcast(intent);
  }

  /**
   * onActivityResult interface. CAN be called from the hosting activity's
   * #onActivityResult
   */
  public void onActivityResult(int requestCode, int resultCode, Intent data) {

  }

  /**
   * No-op by default; a subclass overrides it if its SDK delivers results through a new intent.
   */
  public void onNewIntent(Intent intent) {

  }

  // 创建分享实例
  public static ShareBase createShareInstance(Activity activity, ShareInfoBean bean, ShareProgressManager manager) {
    // Stays null when shareto matches none of the four constants; a null shareto also matches
    // nothing, because TextUtils.equals treats null as unequal to a non-null string, so callers
    // must check the result.
    ShareBase shareInstance = null;
    String shareTo = bean.getShareto();

    if (TextUtils.equals(PLATFORM_QQ, shareTo)) {
      shareInstance = new ShareToQQ(activity, bean,manager);
    } else if (TextUtils.equals(PLATFORM_QZONE, shareTo)) {
      shareInstance = new ShareToQZone(activity, bean,manager);
    } else if (TextUtils.equals(PLATFORM_WX_GROUP_JS, shareTo)) {
      shareInstance = new ShareToWXGroup(activity, bean, manager);
    } else if (TextUtils.equals(PLATFORM_WX_TIMELINE_JS, shareTo)) {
      shareInstance = new ShareToWXTimeline(activity, bean, manager);
    }
    return shareInstance;
  }
}
