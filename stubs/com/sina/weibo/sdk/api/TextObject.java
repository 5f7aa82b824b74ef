// Stand-in for the Weibo SDK's text share object (outside SDK, not rebuilt).
package com.sina.weibo.sdk.api;

public class TextObject {
    public String title;
    public String description;
    public String text;
}
