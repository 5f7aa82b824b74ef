package com.sdk.common;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.appsflyer.AppsFlyerLib;
import com.norlavex.agp.R;
import com.norlavex.platform.components.AGPHelper2;
import com.norlavex.platform.natives.NativeManager;
import com.ralritra.cls.gp.SdkTestCase;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;

public class GameEventsTest extends SdkTestCase {

    /**
     * Only direct children of the content view are searched, matched by label text; finding none
     * fails the test.
     */
    private View floatButton() {
        ViewGroup content = game.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child instanceof Button && ((Button) child).getText().toString().equals(game.getString(R.string.egls_agp_float_menu))) {
                return child;
            }
        }
        throw new AssertionError("no float button");
    }

    /**
     * Each recorded line is "AppsFlyer <name> ...", so word 1 is the event name: "AppsFlyer
     * new_character user=u1 {}" gives "new_character". No events gives "".
     */
    private static String events() {
        StringBuilder names = new StringBuilder();
        for (String event : AppsFlyerLib.events) {
            names.append(event.split(" ")[1]).append(' ');
        }
        return names.toString().trim();
    }

    private void sendPlayerInfo(TrackEventType event) {
        // The enum's ordinal is the number sent, so reordering TrackEventType changes what the SDK
        // receives.
        SDKManager.getInstance().SendPlayerInfo("{\"eventType\":" + event.ordinal() + "}");
        // The condition is already true, so any effect of this call comes from waitUntil itself.
        waitUntil("engine call", () -> true);
    }

    @Test
    public void createPlayerEntersTheGameAndRecordsTheNewCharacterAndTheUpdateEventsAreRecorded() {
        loginAsGuest();
        // Cleared after login so the login's own events stay out of the comparison.
        AppsFlyerLib.events.clear();
        // Logged in, yet hidden until player info arrives.
        assertEquals(View.GONE, floatButton().getVisibility());
        sendPlayerInfo(TrackEventType.CreatePlayer);
        assertEquals(View.VISIBLE, floatButton().getVisibility());
        SDKManager.getInstance().TrackEvent(TrackEventType.GameUpdateStart.ordinal());
        SDKManager.getInstance().TrackEvent(TrackEventType.GameUpdateFinished.ordinal());
        assertEquals("new_character one_load_start one_load_complete", events());
    }

    @Test
    public void onlyLoginAndCreatePlayerEnterTheGameAndOnlyTheUpdateEventsAreTracked() {
        startGame();
        AppsFlyerLib.events.clear();
        sendPlayerInfo(TrackEventType.GameUpdateStart);
        assertEquals(View.GONE, floatButton().getVisibility());
        SDKManager.getInstance().TrackEvent(TrackEventType.Login.ordinal());
        // Neither this nor the Login TrackEvent above may record anything; the last assertion
        // expects no events.
        SDKManager.getInstance().TrackEvent(99);
        // Login through SendPlayerInfo shows the button, where GameUpdateStart above did not.
        sendPlayerInfo(TrackEventType.Login);
        assertEquals(View.VISIBLE, floatButton().getVisibility());
        assertEquals("", events());
    }

    @Test
    public void theGameRoleTravelsWithALaterPayRequestToThePayCenter() {
        loginAsGuest();
        Bundle role = new Bundle();
        role.putString("serverId", "s7");
        role.putString("roleId", "r42");
        role.putInt("roleLevel", 12);
        role.putInt("vipLevel", 3);
        AGPHelper2.getInstance().updateGameRole(role);
        SDKManager.getInstance().Pay("{\"price\":15000,\"sdkCommodityId\":\"gem\",\"commodityName\":\"Gems\",\"customStr\":\"c\",\"count\":1}");
        // Opens the screen Pay started; the order reaches the test server only afterwards, hence
        // the wait keyed by the pay result.
        launchNext(game);
        waitUntil("order", () -> server.orderForm(NativeManager.getPayResult()) != null);
        Map<String, String> order = server.orderForm(NativeManager.getPayResult());
        // serverId arrives as subgame and roleLevel as level; roleId and vipLevel keep their
        // names.
        assertEquals("s7 r42 12 3", order.get("subgame") + " " + order.get("roleId") + " " + order.get("level") + " " + order.get("vipLevel"));
    }
}
