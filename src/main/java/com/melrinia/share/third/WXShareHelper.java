/*
 * Builds WeChat share messages from a ShareInfoBean and sends them through an IWXAPI, either to
 * Moments or to a chat. Each send is an RxJava Observable that does its work on subscribe.
 * createMessage picks a mini-program, image or webpage message. Remote pictures are fetched
 * through Fresco's image pipeline while the subscribing thread waits on a latch until the pipeline
 * succeeds, fails or cancels. Thumbnails come from compressToLength, which lowers JPEG quality
 * until the bytes fit within MAX_THUMB_SIZE.
 */
package com.melrinia.share.third;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.melrinia.MainApplication;
import com.melrinia.share.model.ShareInfoBean;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;

import javax.annotation.Nullable;

public class WXShareHelper {
    private static final String TAG = "WXShareHelper";
    private static final WXShareHelper INSTANCE = new WXShareHelper();
    /**
     * 32 * 1024 = 32768 bytes. A bitmap that still exceeds this at the lowest quality tried gets
     * no thumbnail.
     */
    private static final int MAX_THUMB_SIZE = 32 * 1024;
    private static final int DEST_TIMELINE = 1;
    private static final int DEST_GROUP = 2;
    private WXShareHelper() {
    }

    public static WXShareHelper getInstance() {
        return INSTANCE;
    }


    /**
     * Uses the Moments (timeline) scene. It emits the request only when sendReq returns true and
     * an error otherwise. Building the message can block while pictures download.
     */
    public Observable<SendMessageToWX.Req> sendShareToTimelineRequest(final IWXAPI api, final ShareInfoBean shareInfo) {
        return Observable.create(new ObservableOnSubscribe<SendMessageToWX.Req>() {
            @Override
            public void subscribe(ObservableEmitter<SendMessageToWX.Req> emitter) throws Exception {
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    try {
                        req.message = createMessage(shareInfo);
                        // A false return from sendReq becomes an error, so subscribers see a
                        // failed send instead of silence.
                        if (api.sendReq(req)) {
                            emitter.onNext(req);
                        } else {
                            emitter.onError(new Exception("send share request return error"));
                        }
                    } catch (Exception ex) {
                        emitter.onError(ex);
                    }
                    emitter.onComplete();
            }
        });
    }

    /**
     * Same flow as sendShareToTimelineRequest, but sends to the chat session scene.
     */
    public Observable<SendMessageToWX.Req> sendShareToWXGroupRequest(final IWXAPI api, final ShareInfoBean shareInfo) {
        return Observable.create(new ObservableOnSubscribe<SendMessageToWX.Req>() {
            @Override
            public void subscribe(ObservableEmitter<SendMessageToWX.Req> emitter) {
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.scene = SendMessageToWX.Req.WXSceneSession;
                    try {
                        req.message = createMessage(shareInfo);
                        if (api.sendReq(req)) {
                            emitter.onNext(req);
                        } else {
                            emitter.onError(new Exception("send share request return error"));
                        }
                    } catch (Exception ex) {
                        emitter.onError(ex);
                    }
                    emitter.onComplete();
            }
        });
    }

    private WXMediaMessage createMessage(ShareInfoBean shareInfo) throws Exception {
        String type = shareInfo.getType();

        // A mini-program message is built when either type or shareto equals TYPE_MINI_PROGRAM.
        // For example, type "imgshare" with shareto "miniprogram" still takes this branch and
        // never reaches the image branch.
        if (ShareInfoBean.TYPE_MINI_PROGRAM.equals(type) || ShareInfoBean.TYPE_MINI_PROGRAM.equals
                (shareInfo.getShareto())) {
            WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
            miniProgramObj.path = shareInfo.getWxMiniAppPath();
            miniProgramObj.userName = shareInfo.getWxMiniAppId();     // 小程序原始id
            miniProgramObj.webpageUrl = shareInfo.getUrl();
            miniProgramObj.miniprogramType = shareInfo.getWxMiniProVersionType();// 正式版:0，测试版:1，体验版:2
            miniProgramObj.withShareTicket = shareInfo.isWithShareTicket();

            WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
            msg.title = shareInfo.getTitle();                    // 小程序消息title
            msg.description = shareInfo.getContent();               // 小程序消息desc
            // The thumbnail is optional; without a picUrl the message is returned with no
            // thumbData.
            if (!TextUtils.isEmpty(shareInfo.getPicUrl())){
                setShareBitMap(msg, shareInfo.getPicUrl());
            }
            return msg;
        } else if (ShareInfoBean.TYPE_IMAGE.equals(type)) {
            // A local file wins over picUrl. If both are empty, imageBitmap stays null, and
            // WXImageObject receives null.
            Bitmap imageBitmap = null;
            WXMediaMessage msg = new WXMediaMessage();
            WXImageObject imgObj;
            if (!TextUtils.isEmpty(shareInfo.getLocalUrl())) {
                imageBitmap = BitmapFactory.decodeFile(shareInfo.getLocalUrl());
            } else if (!TextUtils.isEmpty(shareInfo.getPicUrl())) {
                //网络图片，走图片缓存，将bitmap置入
                imageBitmap = getShareBitMap(shareInfo.getPicUrl());
            }
            imgObj = new WXImageObject(imageBitmap);
            msg.title = shareInfo.getTitle();
            msg.mediaObject = imgObj;
            msg.description = shareInfo.getContent();
            // compressToLength throws on a null bitmap or one it cannot shrink enough. The error
            // is only logged, so the message is still returned without a thumbnail.
            try {
                // 设置缩略图
                msg.thumbData = compressToLength(imageBitmap, MAX_THUMB_SIZE);
            } catch (Exception ex) {
                Log.e("createWXShareMessage", "compress thumb error", ex);
            }
            return msg;
        } else {
            // Any type other than mini program or image, including null, ends up as a webpage link
            // here.
            WXMediaMessage msg = new WXMediaMessage();
            WXWebpageObject webpageObject = new WXWebpageObject();
            webpageObject.webpageUrl = shareInfo.getUrl();
            msg.mediaObject = webpageObject;
            msg.title = shareInfo.getTitle();
            msg.description = shareInfo.getContent();
            if (!TextUtils.isEmpty(shareInfo.getPicUrl())) {
                // 设置缩略图
                setShareBitMap(msg, shareInfo.getPicUrl());
            }
            return msg;
        }
    }

    /**
     * 设置分享图片缩略图
     */
    private void setShareBitMap(final WXMediaMessage msg, final String picUrl) {
        // Declared outside the try so the catch block can release it.
        CloseableReference<CloseableImage> imageReference = null;
        try {
            //解码图片
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(picUrl))
                    .build();
            ImagePipeline imagePipeline = Fresco.getImagePipeline();
            final DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline
                    .fetchDecodedImage(imageRequest, MainApplication.getApp());
            imageReference = dataSource.getResult();
            // Has one count, so whichever callback fires first (result, failure or cancellation)
            // releases the await below.
            final CountDownLatch imageDownloadWaiter = new CountDownLatch(1);
            // CallerThreadExecutor runs the callbacks on the thread that delivers them, not on
            // this one. That is what lets them count down while this thread sits in await.
            dataSource.subscribe(new BaseBitmapDataSubscriber() {
                @Override
                public void onCancellation(DataSource<CloseableReference<CloseableImage>>
                                                   dataSource) {
                    super.onCancellation(dataSource);
                    imageDownloadWaiter.countDown();
                }

                @Override
                protected void onNewResultImpl(@Nullable Bitmap bitmap) {
                    // Writes the thumbnail straight into msg before the latch opens, so it is set
                    // by the time createMessage returns. A failed compress only leaves thumbData
                    // unset.
                    try {
                        // 设置缩略图
                        msg.thumbData = compressToLength(bitmap, MAX_THUMB_SIZE);
                    } catch (Exception e) {
                        Log.e(TAG, "compress image error", e);
                    }
                    imageDownloadWaiter.countDown();
                }

                @Override
                protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>>
                                                     dataSource) {
                    imageDownloadWaiter.countDown();
                }
            }, CallerThreadExecutor.getInstance());
            // Waits with no timeout until one of the three callbacks counts down.
            imageDownloadWaiter.await();
            CloseableReference.closeSafely(imageReference);
        } catch (Exception ex) {
            Log.e(TAG, "decode img from stream error", ex);
            // Any error while requesting or waiting is logged, and the message keeps no thumbnail.
            if (imageReference != null) {
                CloseableReference.closeSafely(imageReference);
            }
        }
    }

    /**
     * 获取分享图片
     */
    private Bitmap getShareBitMap(final String picUrl) {
        // A one-element array lets the anonymous subscriber hand the bitmap back, because a
        // captured local variable must be effectively final.
        Bitmap[] loadedBitmap = new Bitmap[]{null};
        CloseableReference<CloseableImage> imageReference = null;
        try {
            //解码图片
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(picUrl))
                    .build();
            ImagePipeline imagePipeline = Fresco.getImagePipeline();
            final DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline
                    .fetchDecodedImage(imageRequest, MainApplication.getApp());
            imageReference = dataSource.getResult();
            final CountDownLatch imageDownloadWaiter = new CountDownLatch(1);
            dataSource.subscribe(new BaseBitmapDataSubscriber() {
                @Override
                public void onCancellation(DataSource<CloseableReference<CloseableImage>>
                                                   dataSource) {
                    super.onCancellation(dataSource);
                    imageDownloadWaiter.countDown();
                }

                @Override
                protected void onNewResultImpl(@Nullable Bitmap bitmap) {
                    // A copy of the bitmap is passed back, because the pipeline may release the
                    // delivered one once this returns. The copy becomes both the shared image and
                    // the thumbnail source in createMessage.
                    try {
                        loadedBitmap[0] = bitmap == null ? null : bitmap.copy(bitmap.getConfig(), false);
                    } catch (Exception e) {
                        Log.e(TAG, "copy image error", e);
                    }
                    imageDownloadWaiter.countDown();
                }

                @Override
                protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>>
                                                     dataSource) {
                    imageDownloadWaiter.countDown();
                }
            }, CallerThreadExecutor.getInstance());
            imageDownloadWaiter.await();
            CloseableReference.closeSafely(imageReference);
        } catch (Exception ex) {
            Log.e(TAG, "decode img from stream error", ex);
            if (imageReference != null) {
                CloseableReference.closeSafely(imageReference);
            }
        }
        // Null when the load failed, was cancelled or threw, which makes createMessage's thumbnail
        // step throw and get logged.
        return loadedBitmap[0];
    }

    /**
     * 压缩bitmap到目标大小
     */
    public byte[] compressToLength(Bitmap source, int targetLength) throws Exception {
        // Rejects a target below 1 byte and a null source before any compression is tried.
        if (targetLength < 1) {
            throw new IllegalArgumentException("target length illega");
        }
        if (source == null) {
            throw new IllegalArgumentException("soure bitmap is null");
        }
        // Starts at full JPEG quality and steps down by 5 through 100, 95, ... 5, for at most 20
        // attempts. The first output at or under targetLength is returned at once.
        int quality = 100;
        while (quality > 1) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                source.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                byte[] bitmapdata = baos.toByteArray();
                if (bitmapdata.length <= targetLength) {
                    return bitmapdata;
                }
                quality = quality - 5;
                baos.reset();
            } catch (Exception e) {
                Log.e(TAG, "compress bitmap error", e);
                throw e;
            } finally {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached when even quality 5 produces more than targetLength bytes. Both callers catch
        // this and go on without a thumbnail.
        throw new Exception("source bitmap too bit");
    }
}
