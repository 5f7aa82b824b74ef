/*
 * Login, pay, onResume and onPause work against EglsBase.gameActivity, so it must be set before
 * they run. Login stores the listener and mode in AGPHelper2 and AGPHelper, then starts the first
 * login screen. Pay packs its arguments, the currency and the current role into an intent for
 * AGPChannelPayActivity. The lifecycle calls pass to AGSManager or PermissionUtil, and onDestroy
 * also releases AGPHelper2.
 */
package com.norlavex.platform.components;

import android.app.Activity;
import android.content.Intent;

import com.norlavex.platform.account.AGPIndexActivity;
import com.norlavex.platform.account.AGPLoggedinActivity;
import com.norlavex.platform.appsflyer.AppsFlyerHelper;
import com.norlavex.platform.database.AccountDatabase;
import com.norlavex.platform.interfaces.AGPClientPayProcessListener;
import com.norlavex.platform.interfaces.AGPInitProcessListener;
import com.norlavex.platform.interfaces.AGPLoginProcessListener;
import com.norlavex.platform.payment.AGPChannelPayActivity;
import com.norlavex.platform.request.PlayerInfo;
import com.norlavex.socialization.components.AGSManager;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.PermissionUtil;

/**
 * Static facade the game calls: init, login, pay and the game activity's lifecycle.
 */
public class AGPManager {

    public static void initSDK(Activity activity, String versionName, AGPInitProcessListener listener) {
        AGPHelper2.getInstance().init(activity, versionName, listener);
    }

    public static void setEnableBannerSwitch(boolean enable) {
        LoginBannerManager.getInstance().setEnableSwitch(enable);
    }

    public static void onResume() {
        AGSManager.onResume(EglsBase.gameActivity);
    }

    public static void onPause() {
        AGSManager.onPause(EglsBase.gameActivity);
    }

    public static void onNewIntent(Intent intent) {
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        PermissionUtil.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        AGSManager.onActivityResult(requestCode, resultCode, data);
    }

    public static void onDestroy() {
        AGSManager.onDestroy();
        AGPHelper2.getInstance().release();
    }

    /**
     * loginMode: 1 auto (the last account logs in without a screen), 2 quick (guest), other normal.
     */
    public static void eglsLogin(int loginMode, AGPLoginProcessListener listener) {
        // The listener and mode are stored before the screen opens, so the screen reads the new
        // values.
        AGPHelper2.getInstance().setLoginListener(listener);
        AGPHelper.setLoginMode(loginMode);
        openLoginEntry();
    }

    /**
     * Opens the pay screen; the role data of AGPHelper2.updateGameRole goes with it.
     */
    public static void eglsPay(String amount, String productId, String productName, String cpOrderInfo, String flag, AGPClientPayProcessListener listener) {
        AGPHelper2.getInstance().setClientPayListener(listener);
        Intent intent = new Intent(EglsBase.gameActivity, AGPChannelPayActivity.class);
        intent.putExtra("amount", amount);
        intent.putExtra("productId", productId);
        intent.putExtra("productName", productName);
        intent.putExtra("cpOrderInfo", cpOrderInfo);
        // payUnit is AGPHelper2's currency code at the time of the call.
        intent.putExtra("payUnit", AGPHelper2.getInstance().getCurrencyCode());
        intent.putExtra("otherParam", "");
        intent.putExtra("flag", flag);
        // Sandbox mode comes from the manifest meta-data EGLS_PAY_IS_SANDBOX and is false when
        // that is absent.
        intent.putExtra("isSandboxMode", AppUtil.getAppMeta(EglsBase.gameActivity).getBoolean("EGLS_PAY_IS_SANDBOX", false));
        intent.putExtra("isProductMode", false);
        PlayerInfo role = AGPHelper2.getInstance().getAccountInfo();
        // Without account info, the server and role extras are left out rather than sent empty.
        if (role != null) {
            intent.putExtra("serverId", role.getServerId());
            intent.putExtra("roleId", role.getRoleId());
            intent.putExtra("roleLevel", role.getRoleLevel());
            intent.putExtra("vipLevel", role.getVipLevel());
        }
        EglsBase.gameActivity.startActivity(intent);
    }

    public static AppsFlyerHelper getAppsFlyerHelper() {
        return AGPHelper2.getInstance().getAppsFlyerHelper();
    }

    /**
     * The game is entered: the float button shows.
     */
    public static void onEnterGame() {
        FloatMenuManager.getInstance().show();
    }

    /**
     * The login banner's switch: the login entry opens again and waits for the user's choice.
     */
    static void switchAccount() {
        // The flag is set before the entry opens, so the screen it opens already sees it.
        AGPHelper.setNeedLogout(true);
        openLoginEntry();
    }

    /**
     * The stored-account screen when an account is stored, else the index (which shows the rules
     * first when they are not accepted).
     */
    private static void openLoginEntry() {
        // A database is opened only for this check and closed right after. hasLoggedInAccount
        // counts rows with last_login=1, so stored accounts whose flag was cleared still lead to
        // the index, not to the stored-account screen.
        AccountDatabase db = new AccountDatabase(EglsBase.gameActivity);
        boolean hasAccount = db.hasLoggedInAccount();
        db.close();
        Class<?> entry = hasAccount ? AGPLoggedinActivity.class : AGPIndexActivity.class;
        EglsBase.gameActivity.startActivity(new Intent(EglsBase.gameActivity, entry));
    }
}
