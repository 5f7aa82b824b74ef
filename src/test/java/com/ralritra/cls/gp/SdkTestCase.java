package com.ralritra.cls.gp;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.norlavex.platform.account.AGPIndexActivity;
import com.norlavex.platform.components.AGPHelper;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.server.PassportServer;
import com.norlavex.socialization.wechat.WeChatHelper;
import com.norlavex.support.R;
import com.norlavex.support.activities.EglsPermissionActivity;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FormatUtil;
import com.sdk.common.SDKManager;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the game as the engine would: the passport stand-in listens on the port the manifest setting
 * names, MainActivity is created and the SDK's screens are launched from the intents it starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {

    protected PassportServer server;
    protected MainActivity game;

    @Before
    public void startServer() throws Exception {
        String host = AppUtil.getAppMeta(RuntimeEnvironment.getApplication()).getString("EGLS_PASSPORT_POLICY_HOST");
        server = PassportServer.start(Integer.parseInt(host.substring(host.indexOf(':') + 1)));
        UnityPlayer.messages.clear();
        // each test is a fresh start of the game process
        EglsBase.isInitOK = false;
        EglsBase.isLoadPropFile = false;
        AGPHelper.agreementAccepted = false;
        AGPHelper.policyAccepted = false;
        AGPHelper.agreementText = "";
        AGPHelper.setNeedLogout(false);
        Field weChat = WeChatHelper.class.getDeclaredField("instance");
        weChat.setAccessible(true);
        weChat.set(null, null);
    }

    @After
    public void stopServer() throws Exception {
        // replies still on their way arrive within this test, not in the next one's setup
        Field requests = NativeManager.class.getDeclaredField("executor");
        requests.setAccessible(true);
        for (int i = 0; i < 3; i++) {
            ((ExecutorService) requests.get(null)).submit(() -> { }).get(20, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
        server.stop();
        for (String vendor : new String[]{"google", "facebook", "wechat", "qq", "weibo", "naver"}) {
            System.clearProperty("stub." + vendor + ".user");
            System.clearProperty("stub." + vendor + ".installed");
        }
        System.clearProperty("stub.facebook.friends");
    }

    /** Creates the game activity, confirms the first-run permission screen and waits for the SDK init
     *  (the agreement text is loaded once the profile has answered). */
    protected MainActivity startGame() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(game).peekNextStartedActivity();
        if (next != null && next.getComponent().getClassName().equals(EglsPermissionActivity.class.getName())) {
            launch(shadowOf(game).getNextStartedActivity()).findViewById(R.id.btn_permission_confirm).performClick();
        }
        waitUntil("SDK init", new Callable<Boolean>() {
            public Boolean call() {
                return !FormatUtil.isEmpty(AGPHelper.agreementText);
            }
        });
        return game;
    }

    /** The engine's Login with the rules already accepted; returns the login screen that opens. */
    protected <T extends Activity> T openLogin() {
        AGPHelper.agreementAccepted = true;
        SDKManager.getInstance().Login("");
        waitUntil("login screen", new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(game).peekNextStartedActivity() != null;
            }
        });
        return launchNext(game);
    }

    /** Starts the game and logs in as a guest from the index screen. */
    protected void loginAsGuest() {
        startGame();
        AGPIndexActivity index = openLogin();
        index.findViewById(com.norlavex.agp.R.id.ib_index_guest_login).performClick();
        waitUntil("guest login", new Callable<Boolean>() {
            public Boolean call() {
                return NativeManager.isLogin() && !UnityPlayer.messages.isEmpty();
            }
        });
    }

    /** Runs the main looper until the condition holds; replies arrive on other threads. */
    protected static void waitUntil(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("timed out waiting for " + what);
    }

    /** Creates, starts and resumes the activity an intent names. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T launch(Intent intent) {
        assertNotNull("no activity was started", intent);
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return (T) Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Launches the next activity started by an activity. */
    protected static <T extends Activity> T launchNext(Activity from) {
        return launch(shadowOf(from).getNextStartedActivity());
    }

    /** Launches the activity the host started for result and hands its result back to the host. */
    protected static <T extends Activity> T launchForResult(Activity host) {
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertNotNull("no activity was started for result", started);
        T screen = launch(started.intent);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(host).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return screen;
    }
}
