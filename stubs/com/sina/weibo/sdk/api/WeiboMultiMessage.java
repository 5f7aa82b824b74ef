// Stand-in for the Weibo SDK's share message (outside SDK, not rebuilt).
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public ImageObject imageObject;
    public TextObject textObject;
    public WebpageObject mediaObject;
}
