// Stand-in for the Weibo SDK's share callback (outside SDK, not rebuilt).
package com.sina.weibo.sdk.share;

public interface WbShareCallback {
    void onWbShareSuccess();

    void onWbShareFail();

    void onWbShareCancel();
}
