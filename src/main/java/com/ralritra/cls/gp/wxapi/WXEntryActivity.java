/*
 * Receives WeChat's answers to sign-in and share requests. Each new intent is passed to the IWXAPI
 * held by WeChatHelper, which calls back onReq or onResp here; the activity then finishes straight
 * away. onResp routes a SendAuth answer to the stored sign-in callback and every other answer to
 * the stored share callback.
 */
package com.ralritra.cls.gp.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norlavex.socialization.components.AGSTester;
import com.norlavex.socialization.wechat.WeChatHelper;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * Opened by WeChat with the answer to a sign-in or share request; hands it to WeChatHelper's
 * callbacks and finishes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent() calls return this newest intent instead of the one
        // that first started the activity.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        IWXAPI api = WeChatHelper.getInstance().getIWXAPI();
        // With no IWXAPI nothing is dispatched, but the activity still finishes.
        if (api != null) {
            api.handleIntent(intent, this);
        }
        // finish() runs after handleIntent has dispatched to onResp, so the callbacks run before
        // the activity closes.
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        AGSTester.printDebug("WXEntryActivity -> onResp():errCode = " + resp.errCode);
        // Only sign-in answers are SendAuth.Resp; any other type is handled as a share answer.
        if (resp instanceof SendAuth.Resp) {
            WeChatHelper.WeChatSignInCallback callback = WeChatHelper.getInstance().getWeChatSignInCallback();
            if (callback == null) {
                // Without a registered callback the answer is only logged and then dropped.
                return;
            }
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                // ERR_OK carries the authorization code; cancel and every other code are kept
                // apart, and the rest go to onError with errCode and errStr.
                callback.onSuccess(((SendAuth.Resp) resp).code);
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                callback.onCancel();
            } else {
                callback.onError(resp.errCode, resp.errStr);
            }
        } else {
            WeChatHelper.WeChatShareCallback callback = WeChatHelper.getInstance().getWeChatShareCallback();
            if (callback == null) {
                return;
            }
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                callback.onSuccess();
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                callback.onCancel();
            } else {
                callback.onError(resp.errCode, resp.errStr);
            }
        }
    }
}
