/*
 * Shows the agreement text from AGPHelper.agreementText in a scrolling text view, with a close
 * button that finishes the screen. initData reads the isHideRootBG extra before the layout is set.
 * changeUI uses it to make the root background transparent and, for the CN publishment when
 * AGPHelper.isGovernment is true, to give the frame a fixed 300dp height and another background.
 */
package com.norlavex.platform.account;

import android.graphics.Color;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlavex.platform.components.AGPBaseActivity;
import com.norlavex.platform.components.AGPHelper;
import com.norlavex.support.R;
import com.norlavex.support.components.EglsBase;

public class AGPAgreementActivity extends AGPBaseActivity implements View.OnClickListener {
    private ConstraintLayout clAgreementRoot;
    /**
     * Reused to copy the root's constraints, change one height and apply them back.
     */
    private ConstraintSet rootConstraintSet = new ConstraintSet();
    private ImageView ivAgreementFrame;
    private ImageButton ibAgreementClose;
    private TextView tvAgreementContent;

    private boolean isHideRootBg = false;

    @Override
    protected void handleResultFromPlatform(int state, int requestAction, int responseAction, String message) {

    }

    private void changeUI() {
        if (isHideRootBg) {
            clAgreementRoot.setBackgroundColor(Color.TRANSPARENT);

            if (EglsBase.isCNPublishment() && AGPHelper.isGovernment()) {
                // clone copies the current constraints first, so applyTo changes only the frame
                // height and keeps every other constraint as laid out.
                rootConstraintSet.clone(clAgreementRoot);
                rootConstraintSet.constrainHeight(ivAgreementFrame.getId(), this.getResources().getDimensionPixelSize(R.dimen.egls_support_dp_300));
                rootConstraintSet.applyTo(clAgreementRoot);
                ivAgreementFrame.setBackgroundResource(R.drawable.kr_116_2);
            }
        }

        tvAgreementContent.setText(AGPHelper.agreementText);
        // ScrollingMovementMethod lets the TextView scroll long text itself, without a surrounding
        // ScrollView.
        tvAgreementContent.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initData();

        setContentView(com.norlavex.agp.R.layout.egls_agp_agreement_layout);

        initViews();
    }

    private void initData() {
        // Defaults to false, which leaves the layout's background and frame untouched.
        this.isHideRootBg = getIntent().getBooleanExtra("isHideRootBG", false);
    }

    private void initViews() {
        clAgreementRoot = findViewById(com.norlavex.agp.R.id.cl_agreement_root);
        ivAgreementFrame = findViewById(com.norlavex.agp.R.id.iv_agreement_frame);

        ibAgreementClose = findViewById(com.norlavex.agp.R.id.ib_agreement_close);
        ibAgreementClose.setOnClickListener(this);

        tvAgreementContent = findViewById(com.norlavex.agp.R.id.tv_agreement_content);

        changeUI();
    }

    @Override
    public void onClick(View v) {
        if (v.equals(ibAgreementClose)) {
            finish();
        }
    }
}
