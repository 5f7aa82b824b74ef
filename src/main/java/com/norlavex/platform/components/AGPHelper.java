package com.norlavex.platform.components;

import com.norlavex.platform.utils.AGPDebugUtil;
import com.norlavex.support.components.EglsBase;

/**
 * Static platform configuration: rule and channel switches, the loaded texts and the login mode.
 */
public class AGPHelper {
    /** Agreement accepted on the rules screen. */
    public static boolean agreementAccepted = false;
    /** Policy accepted on the rules screen (KR). */
    public static boolean policyAccepted = false;
    public static boolean googleLoginEnabled = false;
    public static boolean facebookLoginEnabled = false;
    public static boolean wechatLoginEnabled = false;
    public static boolean qqLoginEnabled = false;

    public static String agreementText = "";
    public static String policyText = "";
    /** From the passport profile. */
    public static String clientVersionStatus = "";

    private static String initKey = "";
    /** 1 auto, 2 quick (guest), other normal. */
    private static int loginMode = 0;
    /** Set when the user must choose the login again (switch, token failure). */
    private static boolean needLogout = false;

    public interface InitCallback {
        void onInit();
    }

    /**
     * Keeps the key and sets the login channels of the publishment: WeChat and QQ on CN, Google
     * and Facebook elsewhere.
     */
    public static void init(String initKey, InitCallback cb) {
        AGPHelper.initKey = initKey;
        wechatLoginEnabled = EglsBase.isCNPublishment();
        qqLoginEnabled = EglsBase.isCNPublishment();
        googleLoginEnabled = !EglsBase.isCNPublishment();
        facebookLoginEnabled = !EglsBase.isCNPublishment();
        cb.onInit();
    }

    /**
     * Turns the platform logs on when egls.prop or player.prop holds debug=true.
     */
    public static void applyDebugSettings() {
        boolean debug = "true".equals(EglsBase.sysPropData.get("debug")) || "true".equals(EglsBase.gamePropData.get("debug"));
        DebugLog.debug = debug;
        AGPDebugUtil.debug = debug;
    }

    public static void setLoginMode(int mode) {
        loginMode = mode;
    }

    public static boolean isAutoLoginMode() {
        return loginMode == 1;
    }

    public static boolean isQuickLoginMode() {
        return loginMode == 2;
    }

    public static boolean isNeedLogout() {
        return needLogout;
    }

    public static void setNeedLogout(boolean needLogout) {
        AGPHelper.needLogout = needLogout;
    }

    /**
     * The government (real-name) build: the CN publishment.
     */
    public static boolean isGovernment() {
        return EglsBase.isCNPublishment();
    }
}
