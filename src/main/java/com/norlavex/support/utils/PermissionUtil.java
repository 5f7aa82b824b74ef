package com.norlavex.support.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Process;

import com.norlavex.support.interfaces.OnPermissionCallback;

/**
 * $工具类$: 运行时权限
 *
 * One request at a time. The activity's onRequestPermissionsResult must be handed to
 * onRequestPermissionsResult() here (AGPManager does so).
 */
public class PermissionUtil {

    private static final int REQUEST_CODE = 100;

    /** Set while the SDK's init waits for its permissions. */
    private static boolean isNecessary = false;

    private static OnPermissionCallback pendingCallback = null;

    private static String pendingPermission = null;

    private static boolean pendingAskAgain = false;

    public static boolean isNecessary() {
        return isNecessary;
    }

    public static void setNecessary(boolean necessary) {
        isNecessary = necessary;
    }

    /**
     * A granted permission goes to onActive at once. Else, with isCheckOnly, to onClosed without
     * asking; otherwise the user is asked and the answer reported: granted to onActive, refused
     * for good to onClosed(alwaysDenied true), refused but askable to onContinue when isAskAgain,
     * else to onClosed(false).
     */
    public static void request(Activity activity, String permission, boolean isCheckOnly, boolean isAskAgain, OnPermissionCallback callback) {
        if (activity.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED) {
            callback.onActive(activity, permission);
        } else if (isCheckOnly) {
            callback.onClosed(activity, permission, false);
        } else {
            pendingCallback = callback;
            pendingPermission = permission;
            pendingAskAgain = isAskAgain;
            activity.requestPermissions(new String[]{permission}, REQUEST_CODE);
        }
    }

    /** An interrupted request (empty results) counts as a refusal that may be asked again. */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || pendingCallback == null) {
            return;
        }
        OnPermissionCallback callback = pendingCallback;
        pendingCallback = null;
        String permission = pendingPermission;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            callback.onActive(activity, permission);
        } else if (grantResults.length > 0 && !activity.shouldShowRequestPermissionRationale(permission)) {
            callback.onClosed(activity, permission, true);
        } else if (pendingAskAgain) {
            callback.onContinue(activity, permission);
        } else {
            callback.onClosed(activity, permission, false);
        }
    }
}
