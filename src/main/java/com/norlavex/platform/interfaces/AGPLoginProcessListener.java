package com.norlavex.platform.interfaces;

/**
 * Login results: action 0 (Response.SUCCESS) carries the token and uid.
 */
public interface AGPLoginProcessListener {
    void onTokenFailure();

    void onLoginProcess(int action, String token, String oid, String message);

    void onLoginCancel();
}
