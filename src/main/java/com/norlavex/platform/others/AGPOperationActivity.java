/*
 * Shows one promotional campaign picked by the "activityType" intent extra: app rating, a two-tab
 * Facebook screen (join fans or daily share), or a Line promotion. The flow is onCreate, then
 * initState, which reads the extras and builds the image adapters, then setContentView, then
 * bindViews. bindViews finds the views and calls refreshViewsForActivityType, which reveals the
 * block for the current type. Rating, fans and Line confirms open AGPBrowserAcitivity for a
 * result, using the same Action.Client ordinal as both request code and "clientAction".
 * onActivityResult matches the returned finish code, runs an AGPHelper2 callback and closes. Share
 * instead posts the bitmap at imageIndex through the Facebook helper. activityType and imageIndex
 * are state shared by the rendering, paging and click handlers.
 */
package com.norlavex.platform.others;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlavex.platform.adapter.AGPSimpleUriPagerAdapter;
import com.norlavex.platform.components.AGPBaseActivity;
import com.norlavex.platform.components.AGPHelper2;
import com.norlavex.platform.components.DebugLog;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.net.AGPBrowserAcitivity;
import com.norlavex.platform.views.AGPAutoPlayViewPager;
import com.norlavex.socialization.components.AGSHelper;
import com.norlavex.socialization.components.AGSManager;
import com.norlavex.socialization.facebook.FacebookHelper;
import com.norlavex.support.R;
import com.norlavex.support.base.Action;

public class AGPOperationActivity extends AGPBaseActivity implements View.OnClickListener {
    private static Handler mainHandler = null;

    // UI
    private ImageButton closeButton;
    private TextView rateTitle;
    private AGPAutoPlayViewPager rateImagePager;
    private Button rateConfirmButton;
    private TextView rateDescription;
    private ImageView fbHyphen;
    private Button fbJoinFansButton;
    private Button fbDailyShareButton;
    private AGPAutoPlayViewPager fbImagePager;
    private ImageButton fbLeftButton;
    private ImageButton fbRightButton;
    private Button fbConfirmButton;
    private TextView lineTitle;
    private AGPAutoPlayViewPager linePager;
    private Button lineConfirmButton;

    // Params
    private AGPSimpleUriPagerAdapter rateAdapter;
    private AGPSimpleUriPagerAdapter fbJoinFansAdapter;
    private AGPSimpleUriPagerAdapter fbShareAdapter;
    private AGPSimpleUriPagerAdapter lineAdapter;
    /**
     * Holds the mode being shown. For Facebook it switches between "FACEBOOK_FANS" and
     * "FACEBOOK_SHARE", never "FACEBOOK_OPERATION", because initState rewrites that value.
     */
    private String activityType;
    /**
     * Set from the intent extras and false when absent. Each flag decides whether the Facebook
     * confirm button can be clicked and which background it gets.
     */
    private boolean enableJoin = false;
    private boolean enableShare = false;

    /**
     * The page currently shown in the share pager. onClick uses it to index the share adapter's
     * bitmap array, so it must follow every page change.
     */
    private int imageIndex = 0;

    private void closeActivity() {
        finish();
    }

    //update Fb navigation display
    private void updateFbNavigation(int position) {
        // Acts only in share mode, because fans mode keeps both arrows hidden. Example with 3
        // images: position 0 hides left and shows right, position 2 shows left and hides right,
        // and position 1 shows both.
        if ("FACEBOOK_SHARE".equals(activityType)) {
            imageIndex = position;
            if (NativeManager.getActivityImages(activityType).length == 0) {
                fbLeftButton.setVisibility(View.GONE);
                fbRightButton.setVisibility(View.GONE);
            } else if (imageIndex == 0) {//第一张
                fbLeftButton.setVisibility(View.GONE);
                fbRightButton.setVisibility(View.VISIBLE);
            } else if (imageIndex == NativeManager.getActivityImages(activityType).length - 1) {//最后一张
                fbLeftButton.setVisibility(View.VISIBLE);
                fbRightButton.setVisibility(View.GONE);
            } else {//其他
                fbLeftButton.setVisibility(View.VISIBLE);
                fbRightButton.setVisibility(View.VISIBLE);
            }
        }
    }

    //Load activity view
    private void refreshViewsForActivityType() {
        // Each branch only makes its own views visible and never hides any. The two Facebook
        // branches reveal the same views, so switching tabs reuses them and changes only the
        // adapter, colours, arrows and confirm state.
        if (activityType.equals("APP_RATING")) {
            rateTitle.setVisibility(View.VISIBLE);
            rateImagePager.setVisibility(View.VISIBLE);
            rateConfirmButton.setVisibility(View.VISIBLE);
            rateDescription.setVisibility(View.VISIBLE);

            rateTitle.setText(NativeManager.getActivityTitle(activityType));
            rateDescription.setText(NativeManager.getActivityDescription(activityType));
            rateImagePager.setAdapter(rateAdapter);
            // Rating is always clickable on entry, unlike the Facebook confirm, which depends on a
            // flag.
            rateConfirmButton.setClickable(true);
            rateConfirmButton.setBackgroundResource(R.drawable.egls_support_selector_common_button_r12);
        } else if (activityType.equals("FACEBOOK_FANS")) {
            fbHyphen.setVisibility(View.VISIBLE);
            fbJoinFansButton.setVisibility(View.VISIBLE);
            fbDailyShareButton.setVisibility(View.VISIBLE);
            fbImagePager.setVisibility(View.VISIBLE);
            fbConfirmButton.setVisibility(View.VISIBLE);
            // Arrows stay hidden in fans mode because that pager auto-plays and manual sliding is
            // turned off.
            fbLeftButton.setVisibility(View.GONE);
            fbRightButton.setVisibility(View.GONE);

            // The selected tab's text is dark (#464646) and the other tab's is grey (#9f9f9f). The
            // share branch swaps these colours.
            fbJoinFansButton.setTextColor(Color.parseColor("#464646"));
            fbDailyShareButton.setTextColor(Color.parseColor("#9f9f9f"));
            fbImagePager.setAutoPlay(true);//自动播放
            fbImagePager.setEnableSlide(false);//禁止滑动
            fbImagePager.setAdapter(fbJoinFansAdapter);
            fbConfirmButton.setText(this.getString(com.norlavex.agp.R.string.egls_agp_operation_text_5));
            // When joining is disabled, the button becomes unclickable and also gets the grey r12
            // shape, so its look matches its state.
            fbConfirmButton.setClickable(enableJoin);
            if (enableJoin) {
                fbConfirmButton.setBackgroundResource(R.drawable.egls_support_selector_common_button_r12);
            } else {
                fbConfirmButton.setBackgroundResource(R.drawable.egls_support_shape_r12_666666);
            }
        } else if (activityType.equals("FACEBOOK_SHARE")) {
            fbHyphen.setVisibility(View.VISIBLE);
            fbJoinFansButton.setVisibility(View.VISIBLE);
            fbDailyShareButton.setVisibility(View.VISIBLE);
            fbImagePager.setVisibility(View.VISIBLE);
            fbConfirmButton.setVisibility(View.VISIBLE);
            // Same arrow rule as updateFbNavigation. The adapter set below starts the pager at its
            // first page, so imageIndex starts there too.
            imageIndex = 0;
            if (NativeManager.getActivityImages(activityType).length == 0) {
                fbLeftButton.setVisibility(View.GONE);
                fbRightButton.setVisibility(View.GONE);
            } else if (imageIndex == 0) {//第一张
                fbLeftButton.setVisibility(View.GONE);
                fbRightButton.setVisibility(View.VISIBLE);
            } else if (imageIndex == NativeManager.getActivityImages(activityType).length - 1) {//最后一张
                fbLeftButton.setVisibility(View.VISIBLE);
                fbRightButton.setVisibility(View.GONE);
            } else {//其他
                fbLeftButton.setVisibility(View.VISIBLE);
                fbRightButton.setVisibility(View.VISIBLE);
            }

            fbJoinFansButton.setTextColor(Color.parseColor("#9f9f9f"));
            fbDailyShareButton.setTextColor(Color.parseColor("#464646"));
            fbImagePager.setAutoPlay(false);//停止自动播放
            fbImagePager.setEnableSlide(true);//可以滑动
            fbImagePager.setAdapter(fbShareAdapter);
            fbConfirmButton.setText(this.getString(com.norlavex.agp.R.string.egls_agp_operation_text_7));
            fbConfirmButton.setClickable(enableShare);
            if (enableShare) {
                fbConfirmButton.setBackgroundResource(R.drawable.egls_support_selector_common_button_r12);
            } else {
                fbConfirmButton.setBackgroundResource(R.drawable.egls_support_shape_r12_666666);
            }
        } else if (activityType.equals("LINE_PROMOTION")) {
            lineTitle.setVisibility(View.VISIBLE);
            linePager.setVisibility(View.VISIBLE);
            lineConfirmButton.setVisibility(View.VISIBLE);
            lineTitle.setText(NativeManager.getActivityTitle(activityType));
            linePager.setAdapter(lineAdapter);
            lineConfirmButton.setClickable(true);
            lineConfirmButton.setBackgroundResource(R.drawable.egls_support_selector_common_button_r12);
        }
    }

    /**
     * Must run after setContentView, because findViewById searches the inflated layout. Every
     * clickable view is registered with this activity, so onClick tells them apart by identity.
     */
    private void bindViews() {
        closeButton = (ImageButton) findViewById(com.norlavex.agp.R.id.ib_operation_close);
        closeButton.setOnClickListener(this);

        rateTitle = (TextView) findViewById(com.norlavex.agp.R.id.tv_rate_title);
        rateImagePager = (AGPAutoPlayViewPager) findViewById(com.norlavex.agp.R.id.apvp_rate_image);
        rateConfirmButton = (Button) findViewById(com.norlavex.agp.R.id.btn_rate_confirm);
        rateConfirmButton.setOnClickListener(this);
        rateDescription = (TextView) findViewById(com.norlavex.agp.R.id.tv_rate_description);
        fbHyphen = (ImageView) findViewById(com.norlavex.agp.R.id.iv_fb_hyphen);
        fbJoinFansButton = (Button) findViewById(com.norlavex.agp.R.id.btn_fb_joinfans);
        fbJoinFansButton.setOnClickListener(this);
        fbDailyShareButton = (Button) findViewById(com.norlavex.agp.R.id.btn_fb_dailyshare);
        fbDailyShareButton.setOnClickListener(this);
        fbImagePager = (AGPAutoPlayViewPager) findViewById(com.norlavex.agp.R.id.apvp_fb_image);
        // Both swipes and arrow scrolls pass through onPageSelected, which keeps imageIndex and
        // the arrow visibility in step with the visible page.
        fbImagePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                updateFbNavigation(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        fbConfirmButton = (Button) findViewById(com.norlavex.agp.R.id.btn_fb_confirm);
        fbConfirmButton.setOnClickListener(this);
        fbLeftButton = (ImageButton) findViewById(com.norlavex.agp.R.id.ib_fb_left);
        fbLeftButton.setOnClickListener(this);
        fbRightButton = (ImageButton) findViewById(com.norlavex.agp.R.id.ib_fb_right);
        fbRightButton.setOnClickListener(this);
        lineTitle = (TextView) findViewById(com.norlavex.agp.R.id.tv_line_title);
        linePager = (AGPAutoPlayViewPager) findViewById(com.norlavex.agp.R.id.apvp_line_image);
        lineConfirmButton = (Button) findViewById(com.norlavex.agp.R.id.btn_line_confirm);
        lineConfirmButton.setOnClickListener(this);

        // Called last, so the first display already reflects the activityType and adapters
        // prepared by initState.
        refreshViewsForActivityType();
    }

    /**
     * Runs before setContentView and bindViews, because refreshViewsForActivityType needs
     * activityType and the adapters. Only the adapters for the incoming type are built, and any
     * other type leaves all campaign views untouched.
     */
    private void initState() {
        mainHandler = new Handler();

        // params
        activityType = getIntent().getStringExtra("activityType");
        if (activityType.equals("APP_RATING")) {// app rating类型
            rateAdapter = new AGPSimpleUriPagerAdapter(this, NativeManager.getActivityImages("APP_RATING"));
        } else if (activityType.equals("FACEBOOK_OPERATION")) {// fb类型
            // Both Facebook adapters are created up front, so tab switches only swap adapters and
            // never rebuild them.
            activityType = "FACEBOOK_FANS";// 默认显示点赞
            fbJoinFansAdapter = new AGPSimpleUriPagerAdapter(this, NativeManager.getActivityImages("FACEBOOK_FANS"));
            fbShareAdapter = new AGPSimpleUriPagerAdapter(this, NativeManager.getActivityImages("FACEBOOK_SHARE"));
        } else if (activityType.equals("LINE_PROMOTION")) {
            lineAdapter = new AGPSimpleUriPagerAdapter(this, NativeManager.getActivityImages("LINE_PROMOTION"));
        }
        enableJoin = getIntent().getBooleanExtra("isEnableJoin", false);
        enableShare = getIntent().getBooleanExtra("isEnableShare", false);
    }

    @Override
    protected void handleResultFromPlatform(int state, int requestAction, int responseAction, String message) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DebugLog.log("AGPOperationActivity -> requestCode = " + requestCode);
        DebugLog.log("AGPOperationActivity -> resultCode = " + resultCode);
        // Request codes are the ordinals passed to startActivityForResult in onClick. Result codes
        // come from AGPBrowserAcitivity's back-key mapping. Example: rating sends
        // APP_RATING.ordinal(), back returns APP_RATING_FINISH.ordinal(), and this activity then
        // runs the callback and finishes. Any other result code leaves it open.
        if (requestCode == Action.Client.APP_RATING.ordinal()) {
            if(resultCode == Action.Client.APP_RATING_FINISH.ordinal()) {
                // Disabled before the callback and finish, so the confirm button cannot start
                // another browser while the activity is closing.
                rateConfirmButton.setClickable(false);
                if (AGPHelper2.getInstance().getSuccessCallback() != null) {
                    AGPHelper2.getInstance().getSuccessCallback().onFinish();
                }
                finish();
            }
        } else if(requestCode == Action.Client.FACEBOOK_JOIN_FANS.ordinal()) {
            if(resultCode == Action.Client.FACEBOOK_JOIN_FANS_FINISH.ordinal()) {
                fbConfirmButton.setClickable(false);
                if (AGPHelper2.getInstance().getFailureCallback() != null) {
                    AGPHelper2.getInstance().getFailureCallback().onFinish();
                }
                finish();
            }
        } else if(requestCode == 64207) {
            fbConfirmButton.setClickable(false);
            AGSManager.getFacebookHelper().onActivityResult(requestCode, resultCode, data);
        } else if(requestCode == Action.Client.LINE_PROMOTION.ordinal()) {
            if(resultCode == Action.Client.LINE_PROMOTION_FINISH.ordinal()) {
                lineConfirmButton.setClickable(false);
                if (AGPHelper2.getInstance().getCloseCallback() != null) {
                    AGPHelper2.getInstance().getCloseCallback().onFinish();
                }
                finish();
            }
        }
    }

    @Override
    public void onClick(final View v) {
        // Each branch compares against a view stored in bindViews.
        if (v.equals(closeButton)) {// 关闭
            finish();
        } else if (v.equals(rateConfirmButton)) {// app评价
            Intent intent = new Intent(this, AGPBrowserAcitivity.class);
            // The link is looked up by the current activityType, which is "APP_RATING" here.
            intent.putExtra("url", NativeManager.getActivityLink(activityType));
            intent.putExtra("clientAction", Action.Client.APP_RATING.ordinal());
            this.startActivityForResult(intent, Action.Client.APP_RATING.ordinal());
        } else if (v.equals(fbJoinFansButton)) {// 点赞，更换viewpager
            // Tab switches only change the mode and re-render. No network or browser work happens
            // until confirm is pressed.
            activityType = "FACEBOOK_FANS";
            refreshViewsForActivityType();
        } else if (v.equals(fbDailyShareButton)) {// 分享，更换viewpager
            activityType = "FACEBOOK_SHARE";
            refreshViewsForActivityType();
        } else if (v.equals(fbConfirmButton)) {// Facebook活动
            if (activityType.equals("FACEBOOK_FANS")) {// 点赞
                Intent intent = new Intent(this, AGPBrowserAcitivity.class);
                intent.putExtra("url", NativeManager.getActivityLink(activityType));
                intent.putExtra("clientAction", Action.Client.FACEBOOK_JOIN_FANS.ordinal());
                this.startActivityForResult(intent, Action.Client.FACEBOOK_JOIN_FANS.ordinal());
            } else if (activityType.equals("FACEBOOK_SHARE")) {// 分享
                try {
                    // Shares the image on the visible page. An exception from the lookup or the
                    // share call is printed, and the button state stays as it was.
                    Bitmap bitmap = fbShareAdapter.getImageCache().getBitmaps()[imageIndex];
                    // A null bitmap does nothing, so the button stays clickable and the user can
                    // try again.
                    if (bitmap != null) {
                        // Blocks repeat shares while one is in flight. The error and cancel
                        // callbacks restore enableShare rather than true, so a disabled share
                        // stays disabled.
                        fbConfirmButton.setClickable(false);
                        AGSHelper.getInstance().getFacebookHelper()
                                .shareImage(this, bitmap, new FacebookHelper.FacebookShareCallback() {

                                    @Override
                                    public void onSuccess() {
                                        if (AGPHelper2.getInstance().getCancelCallback() != null) {
                                            AGPHelper2.getInstance().getCancelCallback().onFinish();
                                        }
                                        closeActivity();
                                    }

                                    @Override
                                    public void onError(int errcode, String errmsg) {
                                        fbConfirmButton.setClickable(enableShare);
                                    }

                                    @Override
                                    public void onCancel() {
                                        fbConfirmButton.setClickable(enableShare);
                                    }

                                });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (v.equals(lineConfirmButton)) {// Line活动
            Intent intent = new Intent(this, AGPBrowserAcitivity.class);
            intent.putExtra("url", NativeManager.getActivityLink(activityType));
            intent.putExtra("clientAction", Action.Client.LINE_PROMOTION.ordinal());
            this.startActivityForResult(intent, Action.Client.LINE_PROMOTION.ordinal());
        } else if (v.equals(fbLeftButton)) {// 左滑
            // Moves one page. The page-change listener then updates imageIndex and the arrows.
            fbImagePager.arrowScroll(View.FOCUS_BACKWARD);
        } else if (v.equals(fbRightButton)) {// 右翻
            fbImagePager.arrowScroll(View.FOCUS_FORWARD);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This order matters: state first, then layout, then view binding, which renders using
        // that state.
        initState();
        setContentView(com.norlavex.agp.R.layout.egls_agp_operation_layout);
        bindViews();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Closes without setting a result. Returning true for every key means no other key reaches
        // the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            finish();
        }
        return true;
    }

}
