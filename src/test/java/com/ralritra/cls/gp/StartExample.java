/*
 * Runs a scripted first start of the game under Robolectric and prints what each screen shows. It
 * grants storage permission, builds MainActivity, prints and confirms the permission screen, then
 * polls SDK init state (passport host, then agreement and policy texts) before calling Login.
 * After that it follows the chain of started activities, printing each, until none is pending.
 * show and printTexts do the printing.
 */
package com.ralritra.cls.gp;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norlavex.platform.components.AGPHelper;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.support.R;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FormatUtil;
import com.sdk.common.SDKManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): `mvn -q -B test -Dtest=StartExample`. A first run of the game under
 * Robolectric with the passport stand-in listening; it does the engine's part (creates MainActivity,
 * then calls SDKManager.Login as the engine would) and prints each screen that opens. UnityPlayer
 * prints each UnitySendMessage line itself. Not named *Test, so `mvn test` does not run it.
 */
public class StartExample extends SdkTestCase {

    @Test
    public void start() {
        // The host is read from the application's metadata through AppUtil.getAppMeta.
        System.out.println(">> passport stand-in (PassportServer) listening on "
                + AppUtil.getAppMeta(RuntimeEnvironment.getApplication()).getString("EGLS_PASSPORT_POLICY_HOST"));
        System.out.println(">> (the storage permission is granted, as the user would in the system dialog)");
        // Granted before MainActivity is built; the permission screen still opens next and is
        // confirmed below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        System.out.println(">> engine: creates MainActivity");
        // setup() takes the activity through create, start and resume, so what it starts on launch
        // is pending for launchNext.
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity permission = show(launchNext(game));
        System.out.println(">> pressing the permission screen's confirm, as the user would");
        // performClick runs the button's click listener at once, on the test thread.
        permission.findViewById(R.id.btn_permission_confirm).performClick();
        waitUntil("passport host", () -> !FormatUtil.isEmpty(NativeManager.getPassportHost()));
        System.out.println(">> SDK init: passport host " + NativeManager.getPassportHost() + ", client version " + AGPHelper.clientVersionStatus);
        // Both texts are checked, since each is printed below; split("\n")[0] keeps only the first
        // line of each.
        waitUntil("agreement text", () -> !AGPHelper.agreementText.isEmpty() && !AGPHelper.policyText.isEmpty());
        System.out.println(">> SDK init: agreement and policy texts loaded: \"" + AGPHelper.agreementText.split("\n")[0]
                + "\", \"" + AGPHelper.policyText.split("\n")[0] + "\"");
        System.out.println(">> engine: SDKManager.Login(\"\")");
        SDKManager.getInstance().Login("");
        // Login starts its entry screen later, so wait until an activity started from game is
        // pending before launching it.
        waitUntil("login entry", () -> shadowOf(game).peekNextStartedActivity() != null);
        Activity screen = show(launchNext(game));
        // Each screen is followed to the one it starts; the loop stops at the first screen that
        // starts nothing.
        while (shadowOf(screen).peekNextStartedActivity() != null) {
            screen = show(launchNext(screen));
        }
        System.out.println(">> the rules wait for the user's agree; the example ends here");
    }

    /** Prints the screen's class and the texts of its visible views. */
    private static <T extends Activity> T show(T screen) {
        System.out.println("== screen " + screen.getClass().getName());
        printTexts(screen.getWindow().getDecorView());
        // A screen that already called finish() is still printed and returned, with this note.
        if (screen.isFinishing()) {
            System.out.println("   (closes at once)");
        }
        return screen;
    }

    /**
     * Walks the view tree depth-first and stops at any view that is not shown, so hidden subtrees
     * print nothing.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text falls back to the hint: an empty field with hint "Account" prints
            // "[EditText] Account".
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                // Newlines become " / " to keep one view per output line: "A\nB" prints "A / B".
                System.out.println("   [" + view.getClass().getSimpleName() + "] " + shown.toString().replace("\n", " / "));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
