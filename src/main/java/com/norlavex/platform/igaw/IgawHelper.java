/*
 * Singleton over IgawCommon. checkState starts it with the application context, and the retention
 * and purchase events go out only while IgawCommon reports started; otherwise they are dropped.
 */
package com.norlavex.platform.igaw;

import android.app.Activity;

import com.igaworks.IgawCommon;

/**
 * IGAW event tracking; events are sent once checkState has started the SDK.
 */
public class IgawHelper {
    private static IgawHelper instance = null;

    private IgawHelper() {
    }

    public synchronized static IgawHelper getInstance() {
        if (instance == null) {
            instance = new IgawHelper();
        }
        return instance;
    }

    public void checkState(Activity activity) {
        IgawCommon.startApplication(activity.getApplicationContext());
    }

    public void eventIgawSocialLogin() {
        if (IgawCommon.isStarted()) {
            IgawCommon.retention("social_login");
        }
    }

    /**
     * The order info, product, amount, quantity and currency are passed through unchanged.
     */
    public void eventIgawPurchase(Activity activity, String orderInfo, String productId, String productName, double amount, int qty, String currency) {
        if (IgawCommon.isStarted()) {
            IgawCommon.purchase(activity, orderInfo, productId, productName, amount, qty, currency);
        }
    }
}
