/*
 * Asks the user to accept the terms before going on to AGPIndexActivity, keeping the answers in
 * the static flags AGPHelper.agreementAccepted and AGPHelper.policyAccepted. For the KR
 * publishment it shows two toggle buttons, one for the agreement and one for the operation policy,
 * and moves on once both are on. Otherwise it shows the agreement with agree and disagree buttons.
 * Back always clears both flags, while the close button clears them only in the KR layout and only
 * when one is still off. refreshAgreement and refreshOperationPolicy push newly loaded text into
 * the views after the screen is built.
 */
package com.norlavex.platform.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.Group;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norlavex.agp.R;
import com.norlavex.platform.components.AGPBaseActivity;
import com.norlavex.platform.components.AGPHelper;
import com.norlavex.platform.components.DebugLog;
import com.norlavex.support.components.EglsBase;

public class AGPCheckRulesActivity extends AGPBaseActivity implements View.OnClickListener {
    private ImageButton ibCheckRulesClose;

    /**
     * changeUI makes exactly one of gCheckRules and gCheckRulesKR visible, according to the
     * publishment.
     */
    private Group gCheckRules;
    private ImageButton ibCheckRulesAgreementKR, ibCheckRulesPolicyKR;
    private TextView tvCheckRulesAgreementKR, tvCheckRulesPolicyKR;

    private Group gCheckRulesKR;
    private TextView tvCheckRulesAgreement;
    private Button btnCheckRulesDisagree, btnCheckRulesAgree;

    @Override
    protected void handleResultFromPlatform(int state, int requestAction, int responseAction, String message) {

    }

    private void changeUI() {
        // The close listener is set for both layouts; the other listeners are attached only for
        // the layout being shown.
        ibCheckRulesClose.setOnClickListener(this);

        if (EglsBase.isKRPublishment()) {
            gCheckRulesKR.setVisibility(View.VISIBLE);

            ibCheckRulesAgreementKR.setOnClickListener(this);

            tvCheckRulesAgreementKR.setText(AGPHelper.agreementText);
            tvCheckRulesAgreementKR.setMovementMethod(ScrollingMovementMethod.getInstance());

            ibCheckRulesPolicyKR.setOnClickListener(this);

            tvCheckRulesPolicyKR.setText(AGPHelper.policyText);
            tvCheckRulesPolicyKR.setMovementMethod(ScrollingMovementMethod.getInstance());
        } else {
            gCheckRules.setVisibility(View.VISIBLE);

            tvCheckRulesAgreement.setText(AGPHelper.agreementText);
            tvCheckRulesAgreement.setMovementMethod(ScrollingMovementMethod.getInstance());

            btnCheckRulesDisagree.setOnClickListener(this);
            btnCheckRulesAgree.setOnClickListener(this);
        }
    }

    private void goIndex() {
        startActivity(new Intent(this, AGPIndexActivity.class));
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initData();

        setContentView(R.layout.egls_agp_checkrules_layout);

        initViews();

    }

    private void initData() {
    }

    private void initViews() {
        // The views of both layouts are looked up before changeUI decides which group to show.
        ibCheckRulesClose = findViewById(R.id.ib_checkrules_close);

        gCheckRules = findViewById(R.id.g_checkrules);
        tvCheckRulesAgreement = findViewById(R.id.tv_checkrules_agreement);
        btnCheckRulesDisagree = findViewById(R.id.btn_checkrules_disagree);
        btnCheckRulesAgree = findViewById(R.id.btn_checkrules_agree);

        gCheckRulesKR = findViewById(R.id.g_checkrules_kr);
        ibCheckRulesAgreementKR = findViewById(R.id.ib_checkrules_agreement_kr);
        tvCheckRulesAgreementKR = findViewById(R.id.tv_checkrules_agreement_kr);
        ibCheckRulesPolicyKR = findViewById(R.id.ib_checkrules_policy_kr);
        tvCheckRulesPolicyKR = findViewById(R.id.tv_checkrules_policy_kr);

        changeUI();
    }

    @Override
    public void onClick(View v) {
        if (v.equals(ibCheckRulesClose)) {
            // In the KR layout a half-made choice, with one toggle on and one off, is reset, so
            // both must be accepted again next time. If both are already on, they stay on.
            if (EglsBase.isKRPublishment() && (!AGPHelper.agreementAccepted || !AGPHelper.policyAccepted)) {
                AGPHelper.agreementAccepted = false;
                AGPHelper.policyAccepted = false;
            }
            finish();
        } else if (v.equals(btnCheckRulesAgree)) {
            // Only the agreement flag is set here; the non-KR buttons never touch policyAccepted.
            AGPHelper.agreementAccepted = true;
            goIndex();
        } else if (v.equals(btnCheckRulesDisagree)) {
            AGPHelper.agreementAccepted = false;
            finish();
        } else if (v.equals(ibCheckRulesAgreementKR)) {
            // Each tap flips the flag and swaps the button between two drawables to show the new
            // state. For example, with the policy already on and the agreement off, tapping the
            // agreement makes both true, and goIndex opens the index screen and finishes.
            if (AGPHelper.agreementAccepted) {
                AGPHelper.agreementAccepted = false;
                ibCheckRulesAgreementKR.setImageResource(R.drawable.kr_74);
            } else {
                AGPHelper.agreementAccepted = true;
                ibCheckRulesAgreementKR.setImageResource(R.drawable.kr_40);
            }

            if (AGPHelper.agreementAccepted && AGPHelper.policyAccepted) {
                goIndex();
            }

        } else if (v.equals(ibCheckRulesPolicyKR)) {
            if (AGPHelper.policyAccepted) {
                AGPHelper.policyAccepted = false;
                ibCheckRulesPolicyKR.setImageResource(R.drawable.kr_74);
            } else {
                AGPHelper.policyAccepted = true;
                ibCheckRulesPolicyKR.setImageResource(R.drawable.kr_40);
            }

            if (AGPHelper.agreementAccepted && AGPHelper.policyAccepted) {
                goIndex();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Unlike the close button, Back clears both flags in either layout, and it returns
            // true so the default handling does not run.
            AGPHelper.agreementAccepted = false;
            AGPHelper.policyAccepted = false;
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The null checks cover a call that arrives before initViews has found the views; text set
     * here replaces what changeUI set.
     */
    public void refreshAgreement() {
        if (EglsBase.isKRPublishment()) {
            if (tvCheckRulesAgreementKR != null) {
                DebugLog.log("AGPCheckRulesActivity -> refreshAgreement()");
                tvCheckRulesAgreementKR.setText(AGPHelper.agreementText);
            }
        } else {
            if (tvCheckRulesAgreement != null) {
                DebugLog.log("AGPCheckRulesActivity -> refreshAgreement()");
                tvCheckRulesAgreement.setText(AGPHelper.agreementText);
            }
        }
    }

    /**
     * Only the KR layout shows a policy, so in the other layout nothing happens.
     */
    public void refreshOperationPolicy() {
        if (EglsBase.isKRPublishment()) {
            if (tvCheckRulesPolicyKR != null) {
                DebugLog.log("AGPCheckRulesActivity -> refreshOperationPolicy()");
                tvCheckRulesPolicyKR.setText(AGPHelper.policyText);
            }
        }
    }
}
