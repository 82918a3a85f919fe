/*
 * Intent action names and the extra key used to broadcast share progress: ShareBase sends
 * ACTION_SHARE_REQUEST_SEND with the bean under BROADCAST_KEY_SHARE_BEAN, and the WeChat sharers
 * listen for the three WX result actions.
 */
package com.melrinia.share;

public class ShareConstants {
  // Broadcast的key和action
  public static final String ACTION_GLOBAL_SHARE_SUCCESS = "ACTION_GLOABL_SHARE_SUCCESS";
  public static final String ACTION_SHARE_REQUEST_SEND = "ACTION_SHARE_REQUEST_SEND";

  public static final String BROADCAST_KEY_SHARE_BEAN = "BORADCAST_KEY_SHARE_BEAN";

  // 分享结果
  public static final String ACTION_WX_SHARE_RESULT_SUCCESS = "ACTION_WX_SHARE_RESULT_SUCCESS";
  public static final String ACTION_WX_SHARE_RESULT_ERROR = "ACTION_WX_SHARE_RESULT_ERROR";
  public static final String ACTION_WX_SHARE_RESULT_CANCEL = "ACTION_WX_SHARE_RESULT_CANCEL";

}
