/*
 * Reports a client payment as finished with signed data, failed or cancelled.
 */
package com.norlavex.platform.interfaces;

public interface AGPClientPayProcessListener {
    void onClientPayFinish(String signedData);

    void onClientPayError();

    void onClientPayCancel();
}
