// Stand-in for the WeChat open SDK's API and, behind it, the WeChat app (outside SDK and app, not
// rebuilt). "Installed" follows stub.wechat.installed ("true"). sendReq plays the WeChat app: it
// answers at once by starting <package>.wxapi.WXEntryActivity (new task) with the answer in the
// extras, as WeChat calls an app back; that activity hands the intent to handleIntent, which
// gives the handler the response. Sign-in: stub.wechat.user set -> ERR_OK with code
// "code-" + user; unset -> ERR_USER_CANCEL. Share: ERR_OK; an image with neither data nor path
// is refused, as the SDK refuses it.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;

public class IWXAPI {

    private final Context context;
    private String appId = null;

    IWXAPI(Context context) {
        this.context = context.getApplicationContext();
    }

    public boolean registerApp(String appId) {
        this.appId = appId;
        return true;
    }

    public boolean isWXAppInstalled() {
        return "true".equals(System.getProperty("stub.wechat.installed"));
    }

    /** False when WeChat is not installed, the app was not registered or the image is empty. */
    public boolean sendReq(BaseReq req) {
        if (!isWXAppInstalled() || appId == null) {
            return false;
        }
        if (req instanceof SendMessageToWX.Req && ((SendMessageToWX.Req) req).message.mediaObject instanceof WXImageObject) {
            WXImageObject image = (WXImageObject) ((SendMessageToWX.Req) req).message.mediaObject;
            if (image.imageData == null && image.imagePath == null) {
                return false;
            }
        }
        Intent intent = new Intent();
        intent.setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("wx_transaction", req.transaction);
        if (req instanceof SendAuth.Req) {
            intent.putExtra("wx_type", "auth");
            intent.putExtra("wx_state", ((SendAuth.Req) req).state);
            String user = System.getProperty("stub.wechat.user");
            if (user != null && !user.isEmpty()) {
                intent.putExtra("wx_errcode", BaseResp.ErrCode.ERR_OK);
                intent.putExtra("wx_code", "code-" + user);
            } else {
                intent.putExtra("wx_errcode", BaseResp.ErrCode.ERR_USER_CANCEL);
            }
        } else {
            intent.putExtra("wx_type", "message");
            intent.putExtra("wx_errcode", BaseResp.ErrCode.ERR_OK);
        }
        context.startActivity(intent);
        return true;
    }

    /** False when the intent carries no WeChat answer. */
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        String type = intent.getStringExtra("wx_type");
        if (type == null) {
            return false;
        }
        BaseResp resp;
        if (type.equals("auth")) {
            SendAuth.Resp authResp = new SendAuth.Resp();
            authResp.code = intent.getStringExtra("wx_code");
            authResp.state = intent.getStringExtra("wx_state");
            resp = authResp;
        } else {
            resp = new SendMessageToWX.Resp();
        }
        resp.errCode = intent.getIntExtra("wx_errcode", BaseResp.ErrCode.ERR_COMM);
        resp.transaction = intent.getStringExtra("wx_transaction");
        handler.onResp(resp);
        return true;
    }
}
