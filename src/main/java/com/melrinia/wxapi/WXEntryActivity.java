/*
 * Receives the WX API's result intent, turns the share outcome into one of three broadcasts and
 * closes at once without showing anything.
 */
package com.melrinia.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.melrinia.share.ShareConstants;
import com.melrinia.share.third.ThirdShareApi;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信回调页面：将分享结果以广播通知 ShareToWXGroup / ShareToWXTimeline
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent() dispatches the incoming request or response to this activity's onReq() or
        // onResp().
        ThirdShareApi.getWxapi(getApplicationContext()).handleIntent(getIntent(), this);
        // Finishing right away keeps this activity from staying on screen once the result has been
        // handled.
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        String action;
        // Any error code other than success or user cancel ends up as the error broadcast.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            action = ShareConstants.ACTION_WX_SHARE_RESULT_SUCCESS;
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            action = ShareConstants.ACTION_WX_SHARE_RESULT_CANCEL;
        } else {
            action = ShareConstants.ACTION_WX_SHARE_RESULT_ERROR;
        }
        sendBroadcast(new Intent(action));
    }
}
