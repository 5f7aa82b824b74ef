package com.norlavex.platform.components;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.norlavex.agp.R;
import com.norlavex.platform.usercenter.AGPUserCenterActivity;

/**
 * The float button on the game activity; hidden until the game is entered, it opens the user center.
 */
public class FloatMenuManager {
    private static FloatMenuManager instance = null;

    private Activity activity;
    private Button floatButton;

    private FloatMenuManager() {
    }

    public synchronized static FloatMenuManager getInstance() {
        if (instance == null) {
            instance = new FloatMenuManager();
        }
        return instance;
    }

    /**
     * Adds the hidden button to the top left of the game activity's content.
     */
    public void init(final Activity activity) {
        this.activity = activity;
        floatButton = new Button(activity);
        floatButton.setText(R.string.egls_agp_float_menu);
        floatButton.setVisibility(View.GONE);
        floatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, AGPUserCenterActivity.class));
            }
        });
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(floatButton, params);
    }

    /**
     * Shows the button; the engine may call this from its own thread.
     */
    public void show() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                floatButton.setVisibility(View.VISIBLE);
            }
        });
    }
}
