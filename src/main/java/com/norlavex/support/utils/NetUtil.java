package com.norlavex.support.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * $工具类$: 网络请求
 */
public class NetUtil {

    public interface OnResponseCallback {
        void onResponse(int requestId, int responseCode, String content, String msg);
    }

    /**
     * Synchronous GET; the caller runs it off the main thread. Reports the HTTP code, the body
     * (the error body on a failure code) and the status message; when no answer comes, code -1
     * and the exception's message.
     */
    public static void doGet(int id, String url, OnResponseCallback callback) {
        int code = -1;
        String content = "";
        String msg;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            code = connection.getResponseCode();
            msg = connection.getResponseMessage();
            InputStream in = code < HttpURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream() : connection.getErrorStream();
            if (in != null) {
                content = read(in);
            }
        } catch (IOException e) {
            code = -1;
            msg = e.getMessage();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        callback.onResponse(id, code, content, msg);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        try {
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
