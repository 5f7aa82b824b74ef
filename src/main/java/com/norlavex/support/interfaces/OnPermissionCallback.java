package com.norlavex.support.interfaces;

import android.app.Activity;

/**
 * PermissionUtil.request() result.
 */
public interface OnPermissionCallback {

    /** The permission is granted. */
    void onActive(Activity activity, String permission);

    /** The permission is refused; alwaysDenied when the system will not ask again. */
    void onClosed(Activity activity, String permission, boolean alwaysDenied);

    /** The permission is refused but may be asked for again. */
    void onContinue(Activity activity, String permission);
}
