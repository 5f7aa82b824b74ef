package com.norlavex.socialization.facebook;

/**
 * A friend of the signed-in Facebook user.
 */
public class FacebookUserFriend {

    private String uid;
    private String nickName;
    private String picUrl;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }
}
