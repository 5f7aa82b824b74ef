// Stand-in for the Weibo SDK's sign-in listener (outside sign-in SDK, not rebuilt).
package com.sina.weibo.sdk.auth;

public interface WbAuthListener {
    void onSuccess(Oauth2AccessToken token);

    void cancel();

    void onFailure(WbConnectErrorMessage errorMessage);
}
