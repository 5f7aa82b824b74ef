package com.norlavex.support.interfaces;

/**
 * EglsBase.init() result.
 */
public interface OnEglsBaseListener {

    /** Base info is ready (after the first-run permission screen, when it is shown). */
    void onInitOK();
}
