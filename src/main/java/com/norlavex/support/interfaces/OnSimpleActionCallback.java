package com.norlavex.support.interfaces;

/**
 * An action is done.
 */
public interface OnSimpleActionCallback {

    void onFinish();
}
