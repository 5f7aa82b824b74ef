/*
 * Tests the init MainActivity starts: the storage permission request, the listener AGPHelper2
 * reports to, the stored passport host, and the agreement, policy and campaign data fetched from
 * the host in the app's EGLS_PASSPORT_POLICY_HOST meta-data. Each test starts through
 * startObserved, which resets AGPHelper2's singleton and both texts, then records every listener
 * call as "tag info" in inits. Progress is judged by counting answered RECEIVER broadcasts and by
 * comparing the texts with what the server serves at the same paths.
 */
package com.norlavex.platform.components;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.norlavex.platform.natives.NativeManager;
import com.norlavex.server.PassportServer;
import com.norlavex.support.base.Action;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FileUtil;
import com.ralritra.cls.gp.MainActivity;
import com.ralritra.cls.gp.SdkTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SdkInitTest extends SdkTestCase {

    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Each listener call is added as tag, a space, then info, so a success with empty info reads
     * as "<ordinal> ".
     */
    private final List<String> inits = new ArrayList<>();
    /**
     * The host is "name:port"; tests that restart the server take the port after the first ':'.
     */
    private final String host = AppUtil.getAppMeta(RuntimeEnvironment.getApplication()).getString("EGLS_PASSPORT_POLICY_HOST");

    /** MainActivity starts in a fresh process, its init listener observed, and the first-run screen is confirmed. */
    private void startObserved() throws Exception {
        // Nulling the private static instance by reflection makes getInstance build a fresh
        // AGPHelper2, so a listener set in an earlier test is not called.
        Field instance = AGPHelper2.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AGPHelper.agreementText = "";
        AGPHelper.policyText = "";
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The listener is set after setup but before the first-run screen is confirmed, so every
        // init call that follows the confirm is recorded.
        AGPHelper2.getInstance().setInitListener((tag, info) -> inits.add(tag + " " + info));
        launchNext(game).findViewById(com.norlavex.support.R.id.btn_permission_confirm).performClick();
    }

    private long answers() {
        // Counts only broadcasts with action RECEIVER and an int extra state of 1; a broadcast
        // without that extra reads as 0 and is not counted.
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "com.norlavex.support.RECEIVER".equals(i.getAction()) && i.getIntExtra("state", 0) == 1).count();
    }

    private String served(String path) throws Exception {
        try (Scanner in = new Scanner(new URL("http://" + host + path).openStream(), "UTF-8")) {
            // The "\A" delimiter makes the whole body one token; an empty body makes next throw
            // NoSuchElementException.
            return in.useDelimiter("\\A").next();
        }
    }

    @Test
    public void initReportsSuccessThenStoresThePassportHostAndLoadsTheTextsAndCampaigns() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        startObserved();
        // With the permission granted beforehand, two answers and both texts mark the end of init:
        // one SUCESS with empty info, the host stored, texts equal to the served ones and campaign
        // data loaded.
        waitUntil("texts and campaigns", () -> answers() == 2 && !AGPHelper.agreementText.isEmpty() && !AGPHelper.policyText.isEmpty());
        assertEquals("[" + Action.Client.SUCESS.ordinal() + " ]", inits.toString());
        assertEquals(host, FileUtil.getSPString(game, "egls_passport_host", ""));
        assertEquals(served("/sdk/agreement"), AGPHelper.agreementText);
        assertEquals(served("/sdk/policy"), AGPHelper.policyText);
        assertEquals(Action.Request.SDK_ACTIVITY.ordinal(), NativeManager.getPassportRequestAction());
        assertFalse(NativeManager.getActivityTitle("APP_RATING").isEmpty());
        assertTrue(NativeManager.getActivityImages("FACEBOOK_SHARE").length > 0);
    }

    @Test
    public void withNoServerTheListenerGetsTheErrorAndTheProfileIsAskedAgainWhenTheNetworkReturns() throws Exception {
        server.stop();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        startObserved();
        // With no server, the listener gets two calls: SUCESS with empty info, then ERROR carrying
        // NativeManager's passport message, which must not be empty.
        waitUntil("init error", () -> inits.size() == 2);
        assertEquals(Action.Client.SUCESS.ordinal() + " ", inits.get(0));
        assertFalse(NativeManager.getPassportMessage().isEmpty());
        assertEquals(Action.Client.ERROR.ordinal() + " " + NativeManager.getPassportMessage(), inits.get(1));

        server = PassportServer.start(Integer.parseInt(host.substring(host.indexOf(':') + 1)));
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE));
        // Without an active network the connectivity broadcast must start nothing; the looper runs
        // twice around a 300 ms sleep so any request it started has time to answer, and the count
        // stays 0.
        network.setActiveNetworkInfo(null);
        game.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil("no network", () -> true);
        Thread.sleep(300);
        waitUntil("no network", () -> true);
        assertEquals(0, answers());
        // Once a connected Wi-Fi network is reported, the same broadcast makes init ask again,
        // which fills the agreement and stores the host.
        network.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        game.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil("profile asked again", () -> !AGPHelper.agreementText.isEmpty());
        assertEquals(host, FileUtil.getSPString(game, "egls_passport_host", ""));
    }

    @Test
    public void aRequestFailingBeforeAnySdkPageIsOpenShowsTheNetworkTipOnTheGame() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        startObserved();
        waitUntil("texts and campaigns", () -> answers() == 2);
        server.stop();
        // After init, with the server stopped, a direct campaign request fails; since no SDK page
        // is open, tip 5 shows as a toast over the game.
        NativeManager.requestEglsSdkActivity("");
        waitUntil("network tip", () -> game.getString(com.norlavex.agp.R.string.egls_agp_sys_tip_5).equals(ShadowToast.getTextOfLatestToast()));
        // The server is started again on the same port so that it is running when the test ends.
        server = PassportServer.start(Integer.parseInt(host.substring(host.indexOf(':') + 1)));
    }

    @Test
    public void theStoragePermissionIsAskedFirstAndItsGrantGoesOnWithTheInit() throws Exception {
        // Without the grant, init waits on the permission request: storage is asked first and the
        // listener has no calls yet.
        startObserved();
        PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
        assertEquals(STORAGE, asked.requestedPermissions[0]);
        assertTrue(inits.isEmpty());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // Delivering the granted result continues init at once, so SUCESS is recorded by the time
        // this call returns.
        game.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("[" + Action.Client.SUCESS.ordinal() + " ]", inits.toString());
    }

    @Test
    public void aStoragePermissionRefusedForGoodOpensTheAppSettingsAndEndsTheGame() throws Exception {
        startObserved();
        PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
        // A denied result opens the app details settings and finishes the game, and init never
        // reports.
        game.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(game).getNextStartedActivity().getAction());
        assertTrue(game.isFinishing());
        assertTrue(inits.isEmpty());
    }
}
