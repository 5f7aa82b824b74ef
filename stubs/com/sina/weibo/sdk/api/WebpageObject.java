// Stand-in for the Weibo SDK's web page share object (outside SDK, not rebuilt).
package com.sina.weibo.sdk.api;

public class WebpageObject {
    public String title;
    public String description;
    public String actionUrl;
}
