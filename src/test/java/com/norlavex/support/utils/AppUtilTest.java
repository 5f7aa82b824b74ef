package com.norlavex.support.utils;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppUtilTest {

    /** Stored accounts and the SD-card folder name go through enCode; screens show deCode's value. */
    @Test
    public void encodedValuesComeBackWholeAndAreSafeFileNames() {
        StringBuilder longValue = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            longValue.append("player").append(i).append('@');
        }
        // "???" and "??>" are "Pz8/" and "Pz8+" in plain Base64; "ab" needs padding
        for (String value : new String[]{"???", "??>", "ab", "玩家 alice@mail.com", longValue.toString()}) {
            String encoded = AppUtil.enCode(value);
            assertTrue(encoded, encoded.matches("[A-Za-z0-9_-]+"));
            assertEquals(value, AppUtil.deCode(encoded));
        }
        assertEquals("", AppUtil.enCode(null));
        assertEquals("", AppUtil.deCode(""));
    }

    /** EglsBase.init calls setFirstRun once per launch, then asks isFirstRun. */
    @Test
    public void onlyTheFirstLaunchIsTheFirstRun() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        AppUtil.setFirstRun(activity);
        assertTrue(AppUtil.isFirstRun(activity));
        assertTrue(AppUtil.isFirstRun(activity));
        AppUtil.setFirstRun(activity);
        assertFalse(AppUtil.isFirstRun(activity));
    }
}
