/*
 * Drives ShareModule.share through QQ, Qzone and WeChat on Robolectric, checking the request each
 * target gets and which step the module reaches, read from its log under the tag "ShareModule". QQ
 * targets are checked through the activity started for result, answered with receiveResult. WeChat
 * is replaced by a proxy IWXAPI put into ThirdShareApi's static wxapi field, and its answers
 * arrive by creating WXEntryActivity with a response bundle. The successes list records each
 * onSuccess callback, so a cancel or an error must leave it unchanged. Thumbnail compression,
 * ShareInfoBean parceling and an unknown target are checked too.
 */
package com.melrinia.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcel;

import com.facebook.react.bridge.JavaOnlyMap;
import com.melrinia.AppTest;
import com.melrinia.rnModules.ShareModule;
import com.melrinia.share.model.ShareInfoBean;
import com.melrinia.share.third.ThirdShareApi;
import com.melrinia.share.third.WXShareHelper;
import com.melrinia.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public class ShareTest extends AppTest {

    /**
     * Gives every message logged under "ShareModule", oldest first, so a test can ask whether a
     * step such as onShareSend has happened yet.
     */
    private static List<String> progress() {
        return ShadowLog.getLogsForTag("ShareModule").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /** Each call of a share's onSuccess callback, in order. */
    private final List<String> successes = new CopyOnWriteArrayList<>();

    /**
     * Every share sends the same title, description and url; only the target and picture vary. The
     * callback adds the target name, so successes shows which shares reached onSuccess.
     */
    private void share(String shareTo, String pic) {
        module(ShareModule.class).share(JavaOnlyMap.of("shareTo", shareTo, "title", "单词", "desc", "每日一词",
                "url", "https://m.example.com/w", "pic", pic), args -> successes.add(shareTo));
    }

    /**
     * Polls until an activity has been started for result and onShareSend has been logged, then
     * returns the started request.
     */
    private ShadowActivity.IntentForResult qqShareScreen() throws Exception {
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null
                && progress().contains("onShareSend"));
        return started[0];
    }

    @Test
    public void qqGetsLinkShareAndItsResultsComeBack() throws Exception {
        // With an empty pic, the bundle is expected to carry a fixed icon URL as imageUrl.
        share("qq", "");
        ShadowActivity.IntentForResult started = qqShareScreen();
        assertEquals(Tencent.REQUEST_QQ_SHARE, started.requestCode);
        Bundle bundle = started.intent.getExtras();
        assertEquals("单词", bundle.getString("title"));
        assertEquals("https://m.example.com/w", bundle.getString("targetUrl"));
        assertEquals("每日一词", bundle.getString("summary"));
        assertEquals("https://img.example/static/img/ico_150.png", bundle.getString("imageUrl"));
        assertEquals(1, bundle.getInt("req_type"));
        // cflag is 0 for a "qq" share, against 1 for "qzone" in the next test; req_type is 1 in
        // both.
        assertEquals(0, bundle.getInt("cflag"));

        // The RESULT_OK result delivered through the shadow activity is expected to be logged as
        // onReceiveResult and to call onSuccess once.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        assertTrue(progress().contains("onReceiveResult"));
        assertEquals(Collections.singletonList("qq"), successes);

        // A picture URL given as pic replaces the fixed icon as imageUrl.
        share("qq", "https://img.example/p.png");
        started = qqShareScreen();
        assertEquals("https://img.example/p.png", started.intent.getStringExtra("imageUrl"));
        // RESULT_CANCELED with no data must log onShareCancel and leave successes at the single
        // "qq" from the first share.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertTrue(progress().contains("onShareCancel"));
        assertEquals(Collections.singletonList("qq"), successes);
    }

    @Test
    public void qzoneGetsLinkShareWithCflagAndErrorComesBack() throws Exception {
        share("qzone", "");
        ShadowActivity.IntentForResult started = qqShareScreen();
        assertEquals(1, started.intent.getIntExtra("cflag", -1));
        assertEquals(1, started.intent.getIntExtra("req_type", -1));
        // RESULT_OK that carries an error code extra counts as onShareError, not as success.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra(Tencent.EXTRA_ERROR_CODE, -6));
        assertTrue(progress().contains("onShareError"));
    }

    /** Stands in for the WeChat app: records each request, takes it or not, and answers with the response an intent carries. */
    private List<SendMessageToWX.Req> installRecordingWeChat(boolean accepts) throws Exception {
        List<SendMessageToWX.Req> sent = new CopyOnWriteArrayList<>();
        // The proxy records each sendReq and returns the accepts flag. On handleIntent it rebuilds
        // a SendMessageToWX.Resp from the intent's extras and passes it to the handler's onResp.
        // Other boolean methods return false and the rest return null.
        IWXAPI api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "sendReq":
                            sent.add((SendMessageToWX.Req) args[0]);
                            return accepts;
                        case "handleIntent":
                            ((IWXAPIEventHandler) args[1]).onResp(new SendMessageToWX.Resp(((Intent) args[0]).getExtras()));
                            return true;
                        default:
                            return method.getReturnType() == boolean.class ? false : null;
                    }
                });
        // wxapi is static, so set(null, ...) installs the proxy for every later share in this
        // test.
        Field field = ThirdShareApi.class.getDeclaredField("wxapi");
        field.setAccessible(true);
        field.set(null, api);
        return sent;
    }

    /**
     * The response is written into a bundle and WXEntryActivity is created with it. With the proxy
     * installed, handleIntent turns those extras back into a Resp for the module.
     */
    private static void weChatAnswers(int errCode) {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtras(bundle)).create();
    }

    @Test
    public void weChatGetsWebpageWithThumbnailAndItsResultsComeBack() throws Exception {
        List<SendMessageToWX.Req> sent = installRecordingWeChat(true);
        // A 400x300 PNG written to a temp file gives the share a real local image to make a
        // thumbnail from; pic passes it as a file: URI.
        File pic = File.createTempFile("pic", ".png");
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", pic);

        share("weixin", pic.toURI().toString());
        waitFor(() -> progress().contains("onShareSend"));
        SendMessageToWX.Req req = sent.get(0);
        // "weixin" must go to WXSceneSession, while "wxgroup" below goes to WXSceneTimeline.
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("https://m.example.com/w", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("单词", req.message.title);
        assertEquals("每日一词", req.message.description);
        assertNotNull(req.message.thumbData);
        // The thumbnail must exist and be at most 32 * 1024 = 32768 bytes.
        assertTrue(req.message.thumbData.length <= 32 * 1024);
        weChatAnswers(BaseResp.ErrCode.ERR_OK);
        waitFor(() -> progress().contains("onReceiveResult"));
        assertEquals(Collections.singletonList("weixin"), successes);

        // With an empty pic no thumbnail is expected. The test waits for a second recorded request
        // because the send happens asynchronously.
        share("wxgroup", "");
        waitFor(() -> sent.size() == 2);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent.get(1).scene);
        assertNull(sent.get(1).message.thumbData);
        // Neither a cancel nor a failed send may add to successes, so it still holds only
        // "weixin".
        weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL);
        waitFor(() -> progress().contains("onShareCancel"));
        weChatAnswers(BaseResp.ErrCode.ERR_SENT_FAILED);
        waitFor(() -> progress().contains("onShareError"));
        assertEquals(Collections.singletonList("weixin"), successes);
    }

    @Test
    public void refusedWeChatRequestReportsAShareError() throws Exception {
        // With accepts false every sendReq returns false, which must be logged as onShareError for
        // both targets.
        installRecordingWeChat(false);
        share("weixin", "");
        waitFor(() -> progress().contains("onShareError"));
        share("wxgroup", "");
        // The first onShareError is already in the log, so the second wait counts two of them.
        waitFor(() -> progress().stream().filter("onShareError"::equals).count() == 2);
        assertEquals(Collections.emptyList(), successes);
    }

    /**
     * The 10 000 ms timeout fails the test if compressToLength neither returns nor throws in time.
     */
    @Test(timeout = 10000)
    public void thumbnailOfARecycledBitmapFails() {
        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        bitmap.recycle();
        assertThrows(IllegalStateException.class, () -> WXShareHelper.getInstance().compressToLength(bitmap, 1024));
    }

    @Test
    public void shareInfoKeepsParamsAcrossAParcelAndFillsMissingExtraInfo() {
        ShareInfoBean bean = new ShareInfoBean();
        bean.setParams(new HashMap<>(Collections.singletonMap("from", "home")));
        Parcel parcel = Parcel.obtain();
        bean.writeToParcel(parcel, 0);
        // The parcel must be rewound to position 0 before the bean written into it can be read
        // back.
        parcel.setDataPosition(0);
        assertEquals("home", ShareInfoBean.CREATOR.createFromParcel(parcel).getParams().get("from"));

        bean.setExtraInfo("{\"uid\": \"7\"}");
        assertEquals("7", bean.parseAndGetExtraInfo().getUid());
        // A field missing from the extra-info JSON comes back as "", not null; the text "null"
        // likewise gives "" for uid.
        assertEquals("", bean.parseAndGetExtraInfo().getFrom());
        bean.setExtraInfo("null");
        assertEquals("", bean.parseAndGetExtraInfo().getUid());
    }

    @Test
    public void unknownTargetSharesNothing() {
        // "weibo" is not a known target: the only log line must be "shareError" and no activity
        // may start.
        share("weibo", "");
        assertEquals(Collections.singletonList("shareError"), progress());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
