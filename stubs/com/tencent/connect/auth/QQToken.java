// Stand-in for the QQ SDK's session token (outside sign-in SDK, not rebuilt).
package com.tencent.connect.auth;

public class QQToken {

    private String openId = null;
    private String accessToken = null;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
