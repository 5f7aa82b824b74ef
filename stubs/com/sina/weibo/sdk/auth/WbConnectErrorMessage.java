// Stand-in for the Weibo SDK's sign-in error (outside sign-in SDK, not rebuilt).
package com.sina.weibo.sdk.auth;

public class WbConnectErrorMessage {
}
