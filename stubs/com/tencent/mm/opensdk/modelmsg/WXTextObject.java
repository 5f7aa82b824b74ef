// Stand-in for the WeChat open SDK's text object (outside SDK, not rebuilt).
package com.tencent.mm.opensdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject {
    public String text;
}
