/*
 * Turns a ShareInfoBean into the Bundle of keys the QQ share call expects, wrapped in an RxJava
 * Observable so the work runs when the caller subscribes. Both public methods use one private
 * builder and differ only in the destination. The destination sets cflag to 1 for QZone and 0 for
 * QQ. Image shares send only a local image path, and every other type becomes a link share with
 * title, target URL, summary and picture.
 */
package com.melrinia.share.third;

import android.os.Bundle;
import android.text.TextUtils;

import com.melrinia.share.model.ShareInfoBean;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class QQShareHelper {
    private static final String TAG = "QQShareHelper";
    private static final QQShareHelper INSTANCE = new QQShareHelper();
    private static final String APPNAME = "演示应用";
    private static final int DEST_QQ = 1;
    private static final int DEST_QZONE = 2;

    /**
     * Used as imageUrl when a link share has no picUrl (null or empty).
     */
    private String DEFAULT_PIC = "https://img.example/static/img/ico_150.png";

    private QQShareHelper() {
    }

    public static QQShareHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Emits exactly one Bundle and then completes. An exception thrown while building is delivered
     * through onError instead.
     */
    public Observable<Bundle> buildShareQQBundle(final ShareInfoBean shareInfo) {
        return Observable.create(new ObservableOnSubscribe<Bundle>() {
            @Override
            public void subscribe(ObservableEmitter<Bundle> emitter) {
                try {
                    emitter.onNext(buildBundle(shareInfo, DEST_QQ));
                } catch (Exception exception) {
                    emitter.onError(exception);
                }
                emitter.onComplete();
            }
        });
    }

    public Observable<Bundle> buildShareQZoneBundle(final ShareInfoBean shareInfo) {
        return Observable.create(new ObservableOnSubscribe<Bundle>() {
            @Override
            public void subscribe(ObservableEmitter<Bundle> emitter) {
                try {
                    emitter.onNext(buildBundle(shareInfo, DEST_QZONE));
                } catch (Exception exception) {
                    emitter.onError(exception);
                }
                emitter.onComplete();
            }
        });
    }
    

    private Bundle buildBundle(ShareInfoBean shareInfo, int dest) throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("appName", APPNAME);
        bundle.putInt("cflag", dest == DEST_QZONE ? 1 : 0);
        // Only an exact TYPE_IMAGE match takes the image path; null or any other type falls
        // through to the link share.
        if (ShareInfoBean.TYPE_IMAGE.equals(shareInfo.getType())) {
            // Image shares carry req_type 5 and only imageLocalUrl; title, URL and summary are not
            // put into the bundle.
            bundle.putInt("req_type", 5);
            bundle.putString("imageLocalUrl", shareInfo.getLocalUrl());
        } else {
            bundle.putString("title", shareInfo.getTitle());
            bundle.putString("targetUrl", shareInfo.getUrl());
            bundle.putString("summary", shareInfo.getContent());
            String picUrl = shareInfo.getPicUrl();
            bundle.putString("imageUrl", TextUtils.isEmpty(picUrl) ? DEFAULT_PIC : picUrl);
            bundle.putInt("req_type", 1);
        }
        return bundle;
    }
}
