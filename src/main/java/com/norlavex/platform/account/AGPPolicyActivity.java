/*
 * onCreate inflates the layout, then initViews binds the close button and text view and fills the
 * text. AGPHelper.policyText is read once at that point, so later changes to it show only when the
 * activity is created again.
 */
package com.norlavex.platform.account;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norlavex.agp.R;
import com.norlavex.platform.components.AGPBaseActivity;
import com.norlavex.platform.components.AGPHelper;

/**
 * Shows the text in AGPHelper.policyText in a scrollable view, closed by its close button.
 */
public class AGPPolicyActivity extends AGPBaseActivity implements View.OnClickListener {

    private ImageButton ibPolicyClose;
    private TextView tvPolicyContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.egls_agp_policy_layout);

        initViews();
    }

    @Override
    protected void handleResultFromPlatform(int state, int requestAction, int responseAction, String message) {

    }

    @Override
    public void onClick(View view) {
        if (view.equals(ibPolicyClose)) {
            finish();
        }
    }

    private void changeUI() {
        tvPolicyContent.setText(AGPHelper.policyText);
        // ScrollingMovementMethod lets the TextView itself scroll long policy text without a
        // surrounding ScrollView.
        tvPolicyContent.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    private void initViews() {
        ibPolicyClose = findViewById(R.id.ib_policy_close);
        ibPolicyClose.setOnClickListener(this);
        tvPolicyContent = findViewById(R.id.tv_policy_content);

        changeUI();
    }

}
