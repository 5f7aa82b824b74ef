package com.norlavex.support.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norlavex.support.R;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.utils.FormatUtil;

/**
 * $界面$: 首次运行的权限说明
 *
 * Shows EglsBase.permissionContent; confirm closes the screen and lets the SDK init go on
 * (EglsBase.init does not call onInitOK when it opens this screen).
 */
public class EglsPermissionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.egls_support_permission_layout);

        // The game may give its own text (AGPHelper2.setPermissionContent); else the layout's stays.
        if (!FormatUtil.isEmpty(EglsBase.permissionContent)) {
            ((TextView) findViewById(R.id.tv_permission_content)).setText(EglsBase.permissionContent);
        }

        findViewById(R.id.btn_permission_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                if (EglsBase.onEglsBaseListener != null) {
                    EglsBase.onEglsBaseListener.onInitOK();
                }
            }
        });
    }
}
