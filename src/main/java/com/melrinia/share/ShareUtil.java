/*
 * Converts a React Native ReadableMap into a ShareInfoBean and holds a static callback for share
 * outcomes. parse copies each known key only when it is present, so absent keys leave the bean's
 * defaults. The error, success and cancel notifiers forward to sShareCallback and then clear it,
 * so a callback gets at most one of those results. notifyUninstallShareApp forwards without
 * clearing.
 */
package com.melrinia.share;

import com.facebook.react.bridge.ReadableMap;
import com.melrinia.share.model.ShareInfoBean;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

public class ShareUtil {
  /**
   * A single static slot shared by every caller, so only one pending share can hold a callback at
   * a time.
   */
  private static ShareCallback sShareCallback;

  public static ShareInfoBean parse(ReadableMap jsObj)
      throws UnsupportedEncodingException, JSONException {
    ShareInfoBean bean = new ShareInfoBean();
    // JS keys map onto bean fields under other names: "desc" to content, "pic" to picUrl, "path"
    // to wxMiniAppPath and "userName" to wxMiniAppId.
    if (jsObj.hasKey("title")) {
      bean.setTitle(jsObj.getString("title"));
    }

    if (jsObj.hasKey("desc")) {
      bean.setContent(jsObj.getString("desc"));
    }

    if (jsObj.hasKey("url")) {
      bean.setUrl(jsObj.getString("url"));
    }

    if (jsObj.hasKey("pic")) {
      bean.setPicUrl(jsObj.getString("pic"));
    }

    if (jsObj.hasKey("shareTo")) {
      // This value drives ShareBase.createShareInstance; for example "qq" selects ShareToQQ, and
      // an unrecognised value yields no sharer.
      bean.setShareto(jsObj.getString("shareTo"));
    }

    if (jsObj.hasKey("path")) {
      bean.setWxMiniAppPath(jsObj.getString("path"));
    }

    if (jsObj.hasKey("userName")) {
      bean.setWxMiniAppId(jsObj.getString("userName"));
    }

    if (jsObj.hasKey("wxMiniProVersionType")) {
      // Read with a typed getter, so the JS side must send a number here and a boolean for
      // withShareTicket.
      bean.setWxMiniProVersionType(jsObj.getInt("wxMiniProVersionType"));
    }

    if (jsObj.hasKey("withShareTicket")) {
      bean.setWithShareTicket(jsObj.getBoolean("withShareTicket"));
    }

    return bean;
  }

  public interface ShareCallback {

    public void onError(ShareInfoBean shareInfoBean, String share_to, String code, String msg);

    public void onSuccess(ShareInfoBean shareInfoBean, String share_to, String msg);

    public void onCancel(ShareInfoBean shareInfoBean, String share_to, String msg);

    public void onUninstallShareApp(ShareInfoBean bean, String sharetype, String error_message);
  }

  public static void notifyShareError(ShareInfoBean bean, String sharetype, String code,
      String error_message) {
    if (sShareCallback != null) {
      sShareCallback.onError(bean, sharetype, code, error_message);
      // Cleared after dispatch, so later notifications do nothing until a new callback is
      // installed.
      sShareCallback = null;
    }
  }

  public static void notifyShareSuccess(ShareInfoBean bean, String sharetype, String error_message) {
    if (sShareCallback != null) {
      sShareCallback.onSuccess(bean, sharetype, error_message);
      sShareCallback = null;
    }
  }

  public static void notifyShareCancel(ShareInfoBean bean, String sharetype, String error_message) {
    if (sShareCallback != null) {
      sShareCallback.onCancel(bean, sharetype, error_message);
      sShareCallback = null;
    }
  }

  public static void notifyUninstallShareApp(ShareInfoBean bean, String sharetype,
      String error_message) {
    if (sShareCallback != null) {
      // Unlike the other notifiers, the callback is kept, so a later error, success or cancel
      // still reaches it.
      sShareCallback.onUninstallShareApp(bean, sharetype, error_message);
    }
  }
}
