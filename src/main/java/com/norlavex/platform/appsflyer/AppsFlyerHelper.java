/*
 * Lazily created singleton over the AppsFlyer SDK. checkState must come first: it keeps the
 * application context that the fixed-name events send with, and it starts the SDK. Until the SDK
 * reports itself started, setCustomerUserId and every event are dropped, not queued.
 */
package com.norlavex.platform.appsflyer;

import android.app.Activity;
import android.content.Context;

import com.appsflyer.AppsFlyerLib;

import java.util.Map;

/**
 * AppsFlyer event tracking; events are sent once checkState has started the SDK.
 */
public class AppsFlyerHelper {
    private static AppsFlyerHelper instance = null;

    private Context context;

    private AppsFlyerHelper() {
    }

    /**
     * Synchronized so two first callers cannot build two instances.
     */
    public synchronized static AppsFlyerHelper getInstance() {
        if (instance == null) {
            instance = new AppsFlyerHelper();
        }
        return instance;
    }

    public void checkState(Activity activity) {
        context = activity.getApplicationContext();
        AppsFlyerLib.getInstance().start(context);
    }

    public boolean isReady() {
        return AppsFlyerLib.getInstance().isStarted();
    }

    public void setCustomerUserId(String userId) {
        if (isReady()) {
            AppsFlyerLib.getInstance().setCustomerUserId(userId);
        }
    }

    public void trackEventCustom(Context context, String eventName, Map<String, Object> eventValues) {
        if (isReady()) {
            AppsFlyerLib.getInstance().logEvent(context, eventName, eventValues);
        }
    }

    public void trackEventOneCallLogin() {
        // The four fixed events carry no values and use the context kept by checkState.
        trackEventCustom(context, "one_call_login", null);
    }

    public void trackEventNewCharacter() {
        trackEventCustom(context, "new_character", null);
    }

    public void trackEventOneLoadStart() {
        trackEventCustom(context, "one_load_start", null);
    }

    public void trackEventOneLoadComplete() {
        trackEventCustom(context, "one_load_complete", null);
    }
}
