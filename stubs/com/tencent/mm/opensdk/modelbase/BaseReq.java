// Stand-in for the WeChat open SDK's request base (outside SDK, not rebuilt).
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public String transaction;
}
