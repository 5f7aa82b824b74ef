/*
 * Fetches a URL's text on a background thread through NetUtil.doGet and hands the body to a
 * callback only when the answer is HTTP 200.
 */
package com.norlavex.support.utils;

import java.net.HttpURLConnection;

/**
 * $工具类$: 文本加载
 */
public class StringUtil {

    public interface OnLoadStringCallback {
        void onLoaded(String value);
    }

    /** Loads the text at url on a new thread and hands it to onLoaded there (HTTP 200 only). */
    public static void uriToString(final String url, final OnLoadStringCallback callback) {
        // Each call starts its own thread, and the callback runs on that thread rather than the
        // main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                NetUtil.doGet(0, url, new NetUtil.OnResponseCallback() {
                    @Override
                    public void onResponse(int requestId, int responseCode, String content, String msg) {
                        // Any other code, including -1 when no answer came, is only logged, and
                        // the callback is never called.
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            callback.onLoaded(content);
                        } else {
                            LogUtil.error("StringUtil -> uriToString():" + url + " " + responseCode + " " + msg);
                        }
                    }
                });
            }
        }).start();
    }
}
