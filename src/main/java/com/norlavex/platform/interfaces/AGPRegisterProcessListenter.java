/*
 * Reports a registration's response code and its message.
 */
package com.norlavex.platform.interfaces;

public interface AGPRegisterProcessListenter {
    void onRegisterProcess(int response, String msg);
}
