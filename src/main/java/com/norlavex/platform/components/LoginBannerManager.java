/*
 * Singleton that draws the banner into the content view of the activity given to setActivity,
 * which must be set before show. Each show first removes any banner already up and then posts
 * dismissTask on the main handler. dismiss cancels that task and removes the view, so a second
 * show restarts the timer instead of stacking banners. The switch button dismisses the banner and
 * hands control to AGPManager.switchAccount.
 */
package com.norlavex.platform.components;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlavex.agp.R;

/**
 * Shows the logged-in account on top of the game activity for a few seconds, with a switch-account
 * button when the game enabled it.
 */
public class LoginBannerManager {
    /**
     * Milliseconds the banner stays up.
     */
    private static final int SHOW_TIME = 3000;
    private static LoginBannerManager instance = null;

    private Activity activity;
    private LinearLayout bannerView;
    private boolean enableSwitch = false;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance, so removeCallbacks can cancel exactly the pending dismissal.
     */
    private Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    private LoginBannerManager() {
    }

    public synchronized static LoginBannerManager getInstance() {
        if (instance == null) {
            instance = new LoginBannerManager();
        }
        return instance;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setEnableSwitch(boolean enableSwitch) {
        this.enableSwitch = enableSwitch;
    }

    /**
     * The initialized flag is passed on by AGPHelper2; the banner shows either way.
     */
    public void show(String text, boolean initialized) {
        // Two shows 1000 ms apart leave one banner, which goes 3000 ms after the second show.
        dismiss();
        bannerView = new LinearLayout(activity);
        bannerView.setGravity(Gravity.CENTER_VERTICAL);
        TextView textView = new TextView(activity);
        textView.setText(text);
        bannerView.addView(textView);
        // enableSwitch is read on each show, so changing it affects only the next banner.
        if (enableSwitch) {
            Button switchButton = new Button(activity);
            switchButton.setText(R.string.egls_agp_banner_switch);
            switchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The banner is removed before the login entry opens over the game.
                    dismiss();
                    AGPManager.switchAccount();
                }
            });
            bannerView.addView(switchButton);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(bannerView, params);
        handler.postDelayed(dismissTask, SHOW_TIME);
    }

    public void dismiss() {
        handler.removeCallbacks(dismissTask);
        if (bannerView != null) {
            ((ViewGroup) bannerView.getParent()).removeView(bannerView);
            // Nulled so that repeated dismiss calls do nothing.
            bannerView = null;
        }
    }
}
