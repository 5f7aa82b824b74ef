// Stand-in for the WeChat open SDK's web page object (outside SDK, not rebuilt).
package com.tencent.mm.opensdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
