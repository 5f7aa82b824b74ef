/*
 * Tests the rules screen that the engine's Login leads to while the rules are not yet accepted,
 * both the default agree-or-disagree layout and area 3 with separate agreement and policy toggles.
 * Acceptance is kept in AGPHelper's static agreementAccepted and policyAccepted flags and the
 * texts in agreementText and policyText, so tests either clear the texts or wait until init has
 * filled them. Each test ends by checking which screen the rules start or that they finish.
 */
package com.norlavex.platform.account;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norlavex.agp.R;
import com.norlavex.platform.components.AGPHelper;
import com.norlavex.support.components.EglsBase;
import com.ralritra.cls.gp.MainActivity;
import com.ralritra.cls.gp.SdkTestCase;
import com.sdk.common.SDKManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RulesTest extends SdkTestCase {

    /**
     * eglsPublishmentArea is static, so the area 3 set by the KR tests would carry into later
     * tests unless it is reset here.
     */
    @After
    public void backToTheSettingsArea() {
        EglsBase.eglsPublishmentArea = 2;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The engine's Login before the rules are accepted: the login entry hands on to the rules screen. */
    private AGPCheckRulesActivity openRules() {
        SDKManager.getInstance().Login("");
        // The first launchNext opens the login entry started by the game, the second the rules
        // screen that entry starts.
        return launchNext(launchNext(game));
    }

    private void startWithTexts() {
        startGame();
        // Tests that compare a screen's text with agreementText and policyText wait here until
        // init has filled both.
        waitUntil("texts", () -> !AGPHelper.agreementText.isEmpty() && !AGPHelper.policyText.isEmpty());
    }

    @Test
    public void theLoginEntryShowsTheRulesWithTheAgreementAsItArrivesAndAgreeOpensTheIndex() {
        // The agreement is cleared and the first-run screen's intent is kept unconfirmed, so the
        // rules screen opens with an empty agreement and init runs only once that screen is
        // confirmed.
        AGPHelper.agreementText = "";
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent firstRun = shadowOf(game).getNextStartedActivity();
        AGPCheckRulesActivity rules = openRules();
        assertEquals("", text(rules, R.id.tv_checkrules_agreement));
        launch(firstRun).findViewById(com.norlavex.support.R.id.btn_permission_confirm).performClick();
        // The text fills in on the rules screen that is already open, without reopening it.
        waitUntil("agreement text", () -> !text(rules, R.id.tv_checkrules_agreement).isEmpty());
        assertEquals(AGPHelper.agreementText, text(rules, R.id.tv_checkrules_agreement));

        // Agree sets agreementAccepted, finishes the rules and starts the index.
        rules.findViewById(R.id.btn_checkrules_agree).performClick();
        assertTrue(AGPHelper.agreementAccepted);
        assertTrue(rules.isFinishing());
        AGPIndexActivity index = launchNext(rules);
        assertFalse(index.isFinishing());
    }

    @Test
    public void disagreeClosesTheRulesWithoutTheIndex() {
        startGame();
        AGPCheckRulesActivity rules = openRules();
        rules.findViewById(R.id.btn_checkrules_disagree).performClick();
        assertTrue(rules.isFinishing());
        assertFalse(AGPHelper.agreementAccepted);
        // No started activity means disagree finishes the rules and opens nothing else.
        assertNull(shadowOf(rules).getNextStartedActivity());
    }

    @Test
    public void krShowsBothTextsAndOpensTheIndexOnceBothTogglesAreOn() {
        startWithTexts();
        EglsBase.eglsPublishmentArea = 3;
        AGPCheckRulesActivity rules = openRules();
        assertEquals(AGPHelper.agreementText, text(rules, R.id.tv_checkrules_agreement_kr));
        assertEquals(AGPHelper.policyText, text(rules, R.id.tv_checkrules_policy_kr));
        ImageButton agreement = rules.findViewById(R.id.ib_checkrules_agreement_kr);

        // Toggle sequence: agreement on sets its flag and shows kr_40, off clears it and shows
        // kr_74; policy on while the agreement is off starts nothing; agreement on again, with the
        // policy on, accepts the policy and starts the index.
        agreement.performClick();
        assertTrue(AGPHelper.agreementAccepted);
        assertEquals(R.drawable.kr_40, shadowOf(agreement.getDrawable()).getCreatedFromResId());
        agreement.performClick();
        assertFalse(AGPHelper.agreementAccepted);
        assertEquals(R.drawable.kr_74, shadowOf(agreement.getDrawable()).getCreatedFromResId());
        rules.findViewById(R.id.ib_checkrules_policy_kr).performClick();
        assertNull(shadowOf(rules).getNextStartedActivity());
        agreement.performClick();
        assertTrue(AGPHelper.policyAccepted);
        assertEquals(AGPIndexActivity.class.getName(), shadowOf(rules).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leavingTheKrRulesHalfwayByCloseOrBackClearsTheChoice() {
        startGame();
        EglsBase.eglsPublishmentArea = 3;
        AGPCheckRulesActivity rules = openRules();
        rules.findViewById(R.id.ib_checkrules_agreement_kr).performClick();
        // Closing with only the agreement on leaves agreementAccepted false; below, Back with only
        // the policy on leaves policyAccepted false.
        rules.findViewById(R.id.ib_checkrules_close).performClick();
        assertTrue(rules.isFinishing());
        assertFalse(AGPHelper.agreementAccepted);

        AGPCheckRulesActivity again = openRules();
        again.findViewById(R.id.ib_checkrules_policy_kr).performClick();
        again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(again.isFinishing());
        assertFalse(AGPHelper.policyAccepted);
    }

    @Test
    public void theAgreementFromTheRegisterScreenAndThePolicyScreenShowTheServedTexts() {
        startWithTexts();
        AGPIndexActivity index = openLogin();
        index.findViewById(R.id.btn_index_register).performClick();
        AGPNewAccountActivity register = launchNext(index);
        // The agreement link on the register screen opens the agreement screen with the served
        // text, and its close button finishes it.
        register.findViewById(R.id.tv_newaccount_agreement).performClick();
        AGPAgreementActivity agreement = launchNext(register);
        assertEquals(AGPHelper.agreementText, text(agreement, R.id.tv_agreement_content));
        agreement.findViewById(R.id.ib_agreement_close).performClick();
        assertTrue(agreement.isFinishing());

        // The policy screen is launched straight from an intent rather than through a button.
        AGPPolicyActivity policy = launch(new Intent(game, AGPPolicyActivity.class));
        assertEquals(AGPHelper.policyText, text(policy, R.id.tv_policy_content));
    }
}
