// Stand-in for the ONE STORE installer helper (part of a billing SDK: not rebuilt here). Nothing
// can be installed here, so it tells the user that the ONE STORE service is missing or outdated.
package com.onestore.iap.api;

import android.app.Activity;
import android.widget.Toast;

public class AppInstaller {
	public static void updateOrInstall(Activity activity) {
		Toast.makeText(activity, "Install or update ONE store to pay.", Toast.LENGTH_LONG).show();
	}
}
