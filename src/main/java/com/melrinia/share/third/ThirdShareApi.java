/*
 * Lazily creates one QQ Tencent client and one WeChat IWXAPI and keeps them in static fields for
 * the whole process. The synchronized getters ensure each is built once, using the first caller's
 * context. The WeChat client is registered with its app ID when it is created.
 */
package com.melrinia.share.third;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

public class ThirdShareApi {
    private static Tencent tencent;
    private static IWXAPI wxapi;

    public synchronized static Tencent getTencent(Context context) {
        if (tencent == null) {
            tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
        }
        return tencent;
    }

    public synchronized static IWXAPI getWxapi(Context context){
        if (wxapi == null){
            wxapi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");
            wxapi.registerApp("YOUR_WX_APP_ID");
        }
        return wxapi;
    }
}
