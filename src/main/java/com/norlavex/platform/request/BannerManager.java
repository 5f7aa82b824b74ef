/*
 * Binds a banner in a host activity and reports the switch button and a close message to a
 * listener. attach must run first: it stores the activity, hides the banner frame and looks up the
 * icon, the switch button and the message view. The activity, listener, message view and switching
 * flag are static, so every instance and the static handler share them, and the latest attach
 * wins. When the message view is set, the handler shows the text from any message's obj, and a
 * what of 0 also clears switching, calls onClose and finishes the activity.
 */
package com.norlavex.platform.request;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlavex.agp.R;

public class BannerManager {
    private RelativeLayout bannerFrame;
    private ImageView channelIcon;
    private Button switchButton;
    private static TextView messageView;
    private int retryCount = 3;
    private static boolean switching = false;
    private static Activity activity;
    private static BannerListener listener;

    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (messageView != null) {
                // runOnUiThread makes the text change happen on the activity's UI thread,
                // whichever thread the handler runs on.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        messageView.setText((String) msg.obj);
                    }
                });
            }
            // Message 0 closes the hosting activity
            switch (msg.what) {
                case 0:
                    switching = false;
                    if (activity != null) {
                        if (listener != null) {
                            listener.onClose();
                        }
                        activity.finish();
                    }
                    break;
            }
        }
    };

    public interface BannerListener {
        void onClose();

        void onSwitch();
    }

    public void attach(Activity activity) {
        // This writes a static field through this, so a second attach replaces the activity for
        // every instance and for the handler.
        this.activity = activity;
        bannerFrame = (RelativeLayout) activity.findViewById(R.id.rl_banner_frame);
        bannerFrame.setVisibility(View.GONE);

        channelIcon = (ImageView) activity.findViewById(R.id.iv_banner_channel);
        switchButton = (Button) activity.findViewById(R.id.btn_banner_switch);
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switching = false;
                if (listener != null) {
                    listener.onSwitch();
                }
            }
        });
        messageView = (TextView) activity.findViewById(R.id.tv_banner_message);
    }

}
