package com.norlavex.platform.interfaces;

/**
 * Init result: tag is Action.Client.SUCESS or ERROR (ordinal), info the passport message.
 */
public interface AGPInitProcessListener {
    void onInitProcess(int tag, String info);
}
