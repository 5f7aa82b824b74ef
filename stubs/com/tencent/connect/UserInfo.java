// Stand-in for the QQ SDK's user-info request (outside sign-in SDK, not rebuilt; no network). The
// stand-in QQ user's nickname is their openId; the answer arrives on the main looper, an error
// when the token holds no signed-in user.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class UserInfo {

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        final String openId = token.getOpenId();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (openId == null || token.getAccessToken() == null) {
                    listener.onError(new UiError(100030, "not signed in"));
                    return;
                }
                Map<String, Object> info = new HashMap<>();
                info.put("ret", 0);
                info.put("nickname", openId);
                listener.onComplete(new JSONObject(info));
            }
        });
    }
}
