/*
 * Shows the signed-in user's account center with two tabs: account security bindings and purchase
 * history. On creation it reads the last stored account name from the local database, inflates the
 * layout and, when logged in, asks the native layer for the account's bindings. The answer arrives
 * later in handleResultFromPlatform, which stores the bound mobile and email and redraws the
 * security tab through changeUI. Selecting the history tab queries purchases on a worker thread,
 * and the same callback parses the newline-separated result into list rows. Bind, rebind and
 * modify screens are launched for result, and a successful bind triggers a fresh binding query.
 */
package com.norlavex.platform.usercenter;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norlavex.platform.adapter.RechargeRecordAdapter;
import com.norlavex.platform.components.AGPBaseActivity;
import com.norlavex.platform.components.AGPHelper2;
import com.norlavex.platform.components.DebugLog;
import com.norlavex.platform.components.DeviceInfo;
import com.norlavex.platform.database.AccountDatabase;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.utils.AGPDebugUtil;
import com.norlavex.support.R;
import com.norlavex.support.base.Action;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;
import com.norlavex.support.views.EglsAutoScaleMinSizeTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户中心界面
 */
public class AGPUserCenterActivity extends AGPBaseActivity implements
		View.OnClickListener {

	/** 关闭 */
	private ImageButton ibUserCenterClose;
	/** 账号安全 */
	private EglsAutoScaleMinSizeTextView asmstvUserCenterSecurity;
	/** 充值记录 */
	private EglsAutoScaleMinSizeTextView asmstvUserCenterRechargeRecord;
	/** 版本号 */
	private TextView tvUserCenterVersion;
	/** 账号名 */
	private TextView tvUserCenterNickname;
	/** 底部横线 */
	private ImageView ivUserCenterBottomLine;
	/** 底部提示文字 */
	private TextView tvUserCenterBottomTip;
	/** 底部按钮-调用账号修改界面 */
	private ImageButton ibUserCenterBottomModify;
	/** 底部按钮-联系客服 */
	private ImageButton ibUserCenterBottomContact;

	/** 手机背景区域 */
	private ImageView ivSecurityInfoBindMobileFrame;
	/** 绑定图标 */
	private ImageView ivSecurityInfoBindMobileIcon;
	/** 绑定方式 */
	private EglsAutoScaleMinSizeTextView asmstvSecurityInfoBindMobileTip;
	/** 绑定值手机号 */
	private EglsAutoScaleMinSizeTextView asmstvSecurityInfoBindMobileContent;
	/** 手机按钮 */
	private ImageButton ibSecurityInfoBindMobile;
	/** 邮箱背景区域 */
	private ImageView ivSecurityInfoBindMailFrame;
	/** 绑定图标 */
	private ImageView ivSecurityInfoBindMailIcon;
	/** 绑定方式 */
	private EglsAutoScaleMinSizeTextView asmstvSecurityInfoBindMailTip;
	/** 绑定值邮箱 */
	private EglsAutoScaleMinSizeTextView asmstvSecurityInfoBindMailContent;
	/** 邮箱按钮 */
	private ImageButton ibSecurityInfoBindMail;

	/** 渠道帐号背景区域 */
	private ImageView ivSecurityInfoBindChannelFrame;
	/** 绑定图标 */
	private ImageView ivSecurityInfoBindChannelIcon;
	/** 绑定方式 */
	private EglsAutoScaleMinSizeTextView asmstvSecurityInfoBindChannelTip;

	/** 充值记录列表 */
	private ListView lvRechargeRecordList;
	/** 充值记录适配器 */
	private RechargeRecordAdapter agpUserCenterRechargeRecordAdapter;

	/** 绑定的手机号 */
	private String bindMobile;
	/** 绑定的邮箱号 */
	private String bindEmail;
	/** 是否绑定手机号 */
	private boolean isBindMobile = false;
	/** 是否绑定邮箱 */
	private boolean isBindMail = false;
	/** 用户账号 */
	private String userAccount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loads userAccount before any view exists; it is read only later, when the modify screen
		// is opened, so running it before the layout is inflated is harmless.
		initData();
		setContentView(com.norlavex.agp.R.layout.egls_agp_usercenter_layout);

		// initViews must run after setContentView, because findViewById finds nothing until the
		// layout is inflated; it ends by drawing the default state through changeUI(null).
		initViews();

		// Binding state starts as unbound and is filled in only when the QUERY_ACCOUNT response
		// reaches handleResultFromPlatform, which also hides this progress and redraws the
		// security tab. When not logged in, no query is sent and the bind rows keep their layout
		// state.
		if (NativeManager.isLogin()) {// 已登录时查询账号绑定信息
			showProgress();
			NativeManager.requestEglsAccountQuery(AGPHelper2.getInstance()
					.getAccountInfo().getEglsToken());
		}
	}

	/**
	 * Keeps the user_account column of the first row returned by getLastAccount. A null or empty
	 * cursor leaves userAccount null, and that null is passed unchanged to the modify screen. The
	 * cursor and the database are closed on every path.
	 */
	private void initData() {
		AccountDatabase accountDatabase = new AccountDatabase(this);
		Cursor cursor = accountDatabase.getLastAccount();

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				userAccount = cursor.getString(cursor
						.getColumnIndex("user_account"));
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		accountDatabase.close();
	}

	private void initViews() {
		// Only the views that onClick dispatches on get this activity as click listener; labels,
		// frames, icons and the list stay passive.
		ibUserCenterClose = (ImageButton) findViewById(com.norlavex.agp.R.id.ib_usercenter_close);
		ibUserCenterClose.setOnClickListener(this);

		asmstvUserCenterSecurity = (EglsAutoScaleMinSizeTextView) findViewById(com.norlavex.agp.R.id.asmstv_usercenter_security);
		asmstvUserCenterSecurity.setOnClickListener(this);

		asmstvUserCenterRechargeRecord = (EglsAutoScaleMinSizeTextView) findViewById(com.norlavex.agp.R.id.asmstv_usercenter_rechargerecord);
		asmstvUserCenterRechargeRecord.setOnClickListener(this);

		tvUserCenterVersion = (TextView) findViewById(com.norlavex.agp.R.id.tv_usercenter_version);
		tvUserCenterNickname = (TextView) findViewById(com.norlavex.agp.R.id.tv_usercenter_nickname);

		ivUserCenterBottomLine = (ImageView) findViewById(com.norlavex.agp.R.id.iv_usercenter_bottomline);
		tvUserCenterBottomTip = (TextView) findViewById(com.norlavex.agp.R.id.tv_usercenter_bottomtip);
		ibUserCenterBottomModify = (ImageButton) findViewById(com.norlavex.agp.R.id.ib_usercenter_bottommodify);
		ibUserCenterBottomModify.setOnClickListener(this);
		ibUserCenterBottomContact = (ImageButton) findViewById(com.norlavex.agp.R.id.ib_usercenter_bottomcontact);
		ibUserCenterBottomContact.setOnClickListener(this);

		ivSecurityInfoBindMobileFrame = (ImageView) findViewById(com.norlavex.agp.R.id.iv_security_infobind_mobile_frame);
		ivSecurityInfoBindMobileIcon = (ImageView) findViewById(com.norlavex.agp.R.id.iv_security_infobind_mobile_icon);
		asmstvSecurityInfoBindMobileTip = (EglsAutoScaleMinSizeTextView) findViewById(com.norlavex.agp.R.id.asmstv_security_infobind_mobile_tip);
		asmstvSecurityInfoBindMobileContent = (EglsAutoScaleMinSizeTextView) findViewById(com.norlavex.agp.R.id.asmstv_security_infobind_mobile_content);
		ibSecurityInfoBindMobile = (ImageButton) findViewById(com.norlavex.agp.R.id.ib_security_infobind_mobile);
		ibSecurityInfoBindMobile.setOnClickListener(this);

		ivSecurityInfoBindMailFrame = (ImageView) findViewById(com.norlavex.agp.R.id.iv_security_infobind_mail_frame);
		ivSecurityInfoBindMailIcon = (ImageView) findViewById(com.norlavex.agp.R.id.iv_security_infobind_mail_icon);
		asmstvSecurityInfoBindMailTip = (EglsAutoScaleMinSizeTextView) findViewById(com.norlavex.agp.R.id.asmstv_security_infobind_mail_tip);
		asmstvSecurityInfoBindMailContent = (EglsAutoScaleMinSizeTextView) findViewById(com.norlavex.agp.R.id.asmstv_security_infobind_mail_content);
		ibSecurityInfoBindMail = (ImageButton) findViewById(com.norlavex.agp.R.id.ib_security_infobind_mail);
		ibSecurityInfoBindMail.setOnClickListener(this);

		ivSecurityInfoBindChannelFrame = (ImageView) findViewById(com.norlavex.agp.R.id.iv_security_infobind_channel_frame);
		ivSecurityInfoBindChannelIcon = (ImageView) findViewById(com.norlavex.agp.R.id.iv_security_infobind_channel_icon);
		asmstvSecurityInfoBindChannelTip = (EglsAutoScaleMinSizeTextView) findViewById(com.norlavex.agp.R.id.asmstv_security_infobind_channel_tip);

		// The list gets an adapter only after a successful purchase query, so it stays empty until
		// the history tab has been opened and answered.
		lvRechargeRecordList = (ListView) findViewById(com.norlavex.agp.R.id.lv_rechargerecord_list);

		// Passing null refreshes the version and nickname texts and only makes the security tab
		// label visible, without selecting a tab or drawing any bind row.
		changeUI(null);
	}

	/**
	 * Redraws the screen for the tab whose label view is passed, matching it by equals against the
	 * two tab labels; any other non-null view only refreshes the header texts. Each call
	 * re-derives the nickname and sets every visibility it controls, so it can run again after
	 * each binding query.
	 */
	private void changeUI(View view) {
		tvUserCenterVersion.setText("V4.4.31");

		String userCenterNicknameText = "";
		// Prefers the account name from the account info; when that is empty, the stored user
		// account is passed through AppUtil.deCode instead.
		if (FormatUtil.isEmpty(AGPHelper2.getInstance().getAccountInfo().getEglsAccount())) {
			userCenterNicknameText = AppUtil.deCode(AGPHelper2.getInstance()
					.getAccountInfo().getUserAccount());
		} else {
			userCenterNicknameText = AGPHelper2.getInstance().getAccountInfo()
					.getEglsAccount();
		}

		// The shown name is masked when FormatUtil recognizes it as a phone number or an email;
		// any other name is shown unchanged.
		if (FormatUtil.isPhoneNumber(userCenterNicknameText)) {
			userCenterNicknameText = FormatUtil
					.hidePhoneNumber(userCenterNicknameText);
		} else if (FormatUtil.isEmail(userCenterNicknameText)) {
			userCenterNicknameText = FormatUtil
					.hideEmail(userCenterNicknameText);
		}

		tvUserCenterNickname.setText(userCenterNicknameText);

		if (view == null) {
			asmstvUserCenterSecurity.setVisibility(View.VISIBLE);
		} else {
			if (view.equals(asmstvUserCenterSecurity)) {
				asmstvUserCenterSecurity.setBackgroundColor(Color
						.parseColor("#FF6600"));
				asmstvUserCenterRechargeRecord.setBackgroundColor(Color.TRANSPARENT);
				lvRechargeRecordList.setVisibility(View.GONE);

				ibUserCenterBottomContact.setVisibility(View.GONE);

				// The mobile row appears only when EglsBase.isCNPublishment() is true and the
				// account type string is "1".
				if (EglsBase.isCNPublishment()
						&& AGPHelper2.getInstance().getAccountInfo().getAccountType()
								.equals("1")) {
					ivSecurityInfoBindMobileFrame.setVisibility(View.VISIBLE);
					ivSecurityInfoBindMobileIcon.setVisibility(View.VISIBLE);
					asmstvSecurityInfoBindMobileTip
							.setVisibility(View.VISIBLE);
					asmstvSecurityInfoBindMobileContent
							.setVisibility(View.VISIBLE);
					ibSecurityInfoBindMobile.setVisibility(View.VISIBLE);

					// isBindMobile comes from the last successful account query. A bound number is
					// masked and the button gets the bound image; otherwise the unbind text and
					// the bind image are shown.
					if (isBindMobile) {
						String bindMobileForShow = FormatUtil
								.hidePhoneNumber(bindMobile);
						asmstvSecurityInfoBindMobileContent
								.setText(bindMobileForShow);
						ibSecurityInfoBindMobile
								.setImageResource(R.drawable.kr_132);

						// For a bound number the rebind button stays visible only when AGPHelper2
						// reports a version over "4.3"; otherwise it is INVISIBLE, so it keeps its
						// space in the layout but takes no clicks.
						if (AGPHelper2.getInstance().isOverVersion("4.3")) {
							ibSecurityInfoBindMobile.setVisibility(View.VISIBLE);
						} else {
							ibSecurityInfoBindMobile.setVisibility(View.INVISIBLE);
						}

					} else {
						asmstvSecurityInfoBindMobileContent
								.setText(getString(com.norlavex.agp.R.string.egls_agp_text_unbind));
						ibSecurityInfoBindMobile
								.setImageResource(R.drawable.kr_131);
					}
				}

				// Account type "1" gets the email row and the modify button. Any other type shows
				// a single row naming the channel the account belongs to and hides the modify
				// controls.
				if (AGPHelper2.getInstance().getAccountInfo().getAccountType()
						.equals("1")) {
					ivSecurityInfoBindMailFrame.setVisibility(View.VISIBLE);
					ivSecurityInfoBindMailIcon.setVisibility(View.VISIBLE);
					asmstvSecurityInfoBindMailTip.setVisibility(View.VISIBLE);
					asmstvSecurityInfoBindMailContent
							.setVisibility(View.VISIBLE);
					ibSecurityInfoBindMail.setVisibility(View.VISIBLE);

					// Same rule as the mobile row: a bound email is masked and shows the bound
					// image, an unbound one shows the unbind text with its own bind image.
					if (isBindMail) {
						String bindEmailForShow = FormatUtil
								.hideEmail(bindEmail);
						asmstvSecurityInfoBindMailContent
								.setText(bindEmailForShow);
						ibSecurityInfoBindMail
								.setImageResource(R.drawable.kr_132);

						if (AGPHelper2.getInstance().isOverVersion("4.3")) {
							ibSecurityInfoBindMail.setVisibility(View.VISIBLE);
						} else {
							ibSecurityInfoBindMail.setVisibility(View.INVISIBLE);
						}

					} else {
						asmstvSecurityInfoBindMailContent
								.setText(getString(com.norlavex.agp.R.string.egls_agp_text_unbind));
						ibSecurityInfoBindMail
								.setImageResource(R.drawable.kr_129);
					}
					tvUserCenterBottomTip.setVisibility(View.VISIBLE);
					ivUserCenterBottomLine.setVisibility(View.VISIBLE);
					ibUserCenterBottomModify.setVisibility(View.VISIBLE);
				} else {
					String bindChannelTip = "";
					ivSecurityInfoBindChannelFrame.setVisibility(View.VISIBLE);
					ivSecurityInfoBindChannelIcon.setVisibility(View.VISIBLE);
					asmstvSecurityInfoBindChannelTip
							.setVisibility(View.VISIBLE);
					// The channel flags are tested in a fixed order and the first true one picks
					// the tip text; if none is set, the tip keeps whatever text it already had.
					if (AGPHelper2.getInstance().getAccountInfo().isGoogleAccount()) {
						bindChannelTip = getString(com.norlavex.agp.R.string.egls_agp_sys_tip_68);
						asmstvSecurityInfoBindChannelTip
								.setText(bindChannelTip);
					} else if (AGPHelper2.getInstance().getAccountInfo().isFacebookAccount()) {
						bindChannelTip = getString(com.norlavex.agp.R.string.egls_agp_sys_tip_69);
						asmstvSecurityInfoBindChannelTip
								.setText(bindChannelTip);
					} else if (AGPHelper2.getInstance().getAccountInfo().isWeChatAccount()) {
						bindChannelTip = getString(com.norlavex.agp.R.string.egls_agp_sys_tip_70);
						asmstvSecurityInfoBindChannelTip
								.setText(bindChannelTip);
					} else if (AGPHelper2.getInstance().getAccountInfo().isQQAccount()) {
						bindChannelTip = getString(com.norlavex.agp.R.string.egls_agp_sys_tip_71);
						asmstvSecurityInfoBindChannelTip
								.setText(bindChannelTip);
					}

					tvUserCenterBottomTip.setVisibility(View.GONE);
					ivUserCenterBottomLine.setVisibility(View.GONE);
					ibUserCenterBottomModify.setVisibility(View.GONE);
				}
			} else if (view.equals(asmstvUserCenterRechargeRecord)) {
				// The highlight moves to the history label, mirroring the colors set for the
				// security tab.
				asmstvUserCenterSecurity.setBackgroundColor(Color.TRANSPARENT);
				asmstvUserCenterRechargeRecord.setBackgroundColor(Color
						.parseColor("#FF6600"));

				// Every security row, frame and icon is hidden so nothing from the other tab
				// overlaps the list.
				ivSecurityInfoBindMobileFrame.setVisibility(View.GONE);
				ivSecurityInfoBindMobileIcon.setVisibility(View.GONE);
				asmstvSecurityInfoBindMobileTip.setVisibility(View.GONE);
				asmstvSecurityInfoBindMobileContent.setVisibility(View.GONE);
				ibSecurityInfoBindMobile.setVisibility(View.GONE);

				ivSecurityInfoBindMailFrame.setVisibility(View.GONE);
				ivSecurityInfoBindMailIcon.setVisibility(View.GONE);
				asmstvSecurityInfoBindMailTip.setVisibility(View.GONE);
				asmstvSecurityInfoBindMailContent.setVisibility(View.GONE);
				ibSecurityInfoBindMail.setVisibility(View.GONE);

				ivSecurityInfoBindChannelFrame.setVisibility(View.GONE);
				ivSecurityInfoBindChannelIcon.setVisibility(View.GONE);
				asmstvSecurityInfoBindChannelTip.setVisibility(View.GONE);

				lvRechargeRecordList.setVisibility(View.VISIBLE);
				
				// Only the CN publishment shows the bottom tip with the contact button; the modify
				// button is hidden in both cases.
				if (EglsBase.isCNPublishment()) {
					tvUserCenterBottomTip.setVisibility(View.VISIBLE);
					ivUserCenterBottomLine.setVisibility(View.VISIBLE);
					ibUserCenterBottomContact.setVisibility(View.VISIBLE);
					ibUserCenterBottomModify.setVisibility(View.GONE);
				} else {
					tvUserCenterBottomTip.setVisibility(View.GONE);
					ivUserCenterBottomLine.setVisibility(View.GONE);
					ibUserCenterBottomContact.setVisibility(View.GONE);
					ibUserCenterBottomModify.setVisibility(View.GONE);
				}

				// Each selection of this tab sends a new purchase query off the UI thread. The
				// progress shown here is hidden in handleResultFromPlatform on both success and
				// failure of QUERY_PAY.
				showProgress();
				AGPHelper2.getInstance().getThreadPool().execute(new Runnable() {
					@Override
					public void run() {
						NativeManager.queryPay();
					}
				});
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches by comparing the clicked view with each registered widget in turn.
		if (v.equals(ibUserCenterClose)) {
			closeSelf();
		} else if (v.equals(asmstvUserCenterSecurity)) {
			changeUI(asmstvUserCenterSecurity);
		} else if (v.equals(asmstvUserCenterRechargeRecord)) {
			changeUI(asmstvUserCenterRechargeRecord);
		} else if (v.equals(ibSecurityInfoBindMobile)) {
			Intent mobileIntent = new Intent(AGPUserCenterActivity.this,
					AGPInfoBindActivity.class);

			// A bound mobile opens the bind screen in change mode with REBIND_MOBILE, an unbound
			// one with BIND_MOBILE; both current values are sent either way. The same ordinal
			// serves as the clientAction extra and the request code, which lets onActivityResult
			// tell the flows apart.
			if (isBindMobile) {
				mobileIntent.putExtra("clientAction",
						Action.Client.REBIND_MOBILE.ordinal());
				mobileIntent.putExtra("isChangeBindMode", true);
				mobileIntent.putExtra("bind_mobile", bindMobile);
				mobileIntent.putExtra("bind_email", bindEmail);
				startActivityForResult(mobileIntent,
						Action.Client.REBIND_MOBILE.ordinal());
			} else {
				mobileIntent.putExtra("clientAction",
						Action.Client.BIND_MOBILE.ordinal());
				mobileIntent.putExtra("isChangeBindMode", false);
				mobileIntent.putExtra("bind_mobile", bindMobile);
				mobileIntent.putExtra("bind_email", bindEmail);
				startActivityForResult(mobileIntent,
						Action.Client.BIND_MOBILE.ordinal());
			}
		} else if (v.equals(ibSecurityInfoBindMail)) {

			Intent mailIntent = new Intent(AGPUserCenterActivity.this,
					AGPInfoBindActivity.class);
			// Same pattern as the mobile button, keyed on isBindMail with the email actions.
			if (isBindMail) {
				mailIntent.putExtra("clientAction",
						Action.Client.REBIND_EMAIL.ordinal());
				mailIntent.putExtra("isChangeBindMode", true);
				mailIntent.putExtra("bind_mobile", bindMobile);
				mailIntent.putExtra("bind_email", bindEmail);
				startActivityForResult(mailIntent,
						Action.Client.REBIND_EMAIL.ordinal());
			} else {
				mailIntent.putExtra("clientAction",
						Action.Client.BIND_EMAIL.ordinal());
				mailIntent.putExtra("isChangeBindMode", false);
				mailIntent.putExtra("bind_mobile", bindMobile);
				mailIntent.putExtra("bind_email", bindEmail);
				startActivityForResult(mailIntent,
						Action.Client.BIND_EMAIL.ordinal());
			}

		} else if (v.equals(ibUserCenterBottomModify)) {
			Intent modifyIntent = new Intent(AGPUserCenterActivity.this,
					AGPModifyActivity.class);
			// Hands over the account name read by initData, which is null if the database had no
			// row.
			modifyIntent.putExtra("userAccount", userAccount);
			startActivityForResult(modifyIntent,
					Action.Client.MODIFY.ordinal());
		} else if (v.equals(ibUserCenterBottomContact)) {
			// Opens the dialer with a fixed number through DeviceInfo.
			DeviceInfo.dial(this, "4000000000");
		}
	}

	/**
	 * Single exit path, used by the close button, the back key and a successful password change.
	 */
	private void closeSelf() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event is consumed to close the screen; repeats and other keys go
		// to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			closeSelf();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Handles platform responses for requests this screen sends; only QUERY_ACCOUNT and QUERY_PAY
	 * are handled, and other request actions are ignored.
	 */
	@Override
	protected void handleResultFromPlatform(int state,
			int requestAction, int responseAction, String message) {
		if (requestAction == Action.Request.QUERY_ACCOUNT
				.ordinal()) {
			if (responseAction == Action.Response.SUCCESS.ordinal()) {
				NativeManager.getLoginPassportAccountId();
				NativeManager.getAccountRegisterTime();
				NativeManager.getAccountDeviceId();
				bindMobile = NativeManager.getAccountMobile();
				// An empty mobile or the literal text "null" counts as unbound, so an unset value
				// that comes back as that text is not shown as a bound number. The email below
				// follows the same rule.
				if (TextUtils.isEmpty(bindMobile) || bindMobile.equals("null")) {
					isBindMobile = false;
				} else {
					isBindMobile = true;
				}
				bindEmail = NativeManager.getAccountMail();

				if (TextUtils.isEmpty(bindEmail) || bindEmail.equals("null")) {
					isBindMail = false;
				} else {
					isBindMail = true;
				}
				// Progress is hidden before the redraw, and changeUI switches straight to the
				// security tab even if the history tab was selected.
				hideProgress();
				changeUI(asmstvUserCenterSecurity);
			} else if (responseAction == Action.Response.LOGIN_FAIL.ordinal()) {
				AGPDebugUtil
						.printInfo(getString(com.norlavex.agp.R.string.egls_agp_sys_tip_7));
				hideProgress();
				LogUtil.toast(this, message);
				AGPHelper2.getInstance().getLoginListener().onTokenFailure();
			} else {
				hideProgress();
				LogUtil.toast(this, NativeManager.getPassportMessage());
			}
		} else if (requestAction == Action.Request.QUERY_PAY
				.ordinal()) {
			if (responseAction == Action.Response.SUCCESS.ordinal()) {
				AGPDebugUtil
						.printInfo(getString(com.norlavex.agp.R.string.egls_agp_sys_tip_58));
				// The result holds one purchase per line, each with four comma-separated fields:
				// order, time, amount and status.
				String strData = NativeManager.getQueryPayResult();

				DebugLog.log("pay result content = " + strData);

				if (!TextUtils.isEmpty(strData)) {
					String[] purchaseArray = strData.split("\n");
					if (purchaseArray != null) {
						DebugLog.log("pay result sum  = "
								+ purchaseArray.length);
					} else {
						DebugLog.log("pay result sum  = " + 0);
					}

					List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();

					// For example "A1,t1,6,done" becomes a row with order A1, time t1, cost 6 and
					// status done, and extra fields are ignored. A line with fewer fields, such as
					// "A2,t2", still yields a row with all fields blank, so the row count equals
					// the line count.
					for (int i = 0; i < purchaseArray.length; i++) {
						Map<String, Object> itemData = new HashMap<String, Object>();

						String[] purchaseData = purchaseArray[i].split(",");// 按逗号分割，依次为订单号、充值时间、充值金额、状态
						if (purchaseData.length >= 4) {
							itemData.put("channelType", 1);
							itemData.put("purchaseOrder", purchaseData[0]);
							itemData.put("purchaseDate", purchaseData[1]);
							itemData.put("purchaseCost", purchaseData[2]);
							itemData.put("purchaseStatus", purchaseData[3]);
						} else {
							itemData.put("channelType", 1);
							itemData.put("purchaseOrder", "");
							itemData.put("purchaseDate", "");
							itemData.put("purchaseCost", "");
							itemData.put("purchaseStatus", "");
						}

						dataList.add(itemData);
					}

					DebugLog.log("pay result list  = " + dataList.size());

					// The list can be empty only when split returns nothing, for example for a
					// result made only of newlines, since split drops trailing empty strings; that
					// case shows the same no-record toast as an empty result.
					if (dataList.size() == 0) {
						LogUtil.toast(this,
								getString(com.norlavex.agp.R.string.egls_agp_sys_tip_59));
					} else {
						// A new adapter is built for each result and set on the list, replacing
						// any earlier rows.
						agpUserCenterRechargeRecordAdapter = new RechargeRecordAdapter(
								this, dataList);
						agpUserCenterRechargeRecordAdapter
								.notifyDataSetChanged();
						lvRechargeRecordList
								.setAdapter(agpUserCenterRechargeRecordAdapter);
					}
				} else {
					LogUtil.toast(this, getString(com.norlavex.agp.R.string.egls_agp_sys_tip_59));
				}
				// Progress is hidden on every success path, whether or not records were found.
				hideProgress();
			} else {
				hideProgress();

				LogUtil.toast(this, message);
			}
		}
	}

	/**
	 * requestCode is the Action.Client ordinal used at launch, and resultCode is compared with the
	 * matching success ordinals, so the child screens must return those ordinals as their result
	 * codes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == Action.Client.MODIFY.ordinal()) {
			if (resultCode == Action.Client.MODIFY_PASSWORD_SUCCESS
					.ordinal()) {
				// A changed password ends the session: the login listener gets a token failure and
				// this screen closes.
				AGPHelper2.getInstance().getLoginListener().onTokenFailure();
				closeSelf();
			}
		} else if (requestCode == Action.Client.BIND_EMAIL.ordinal()
				|| requestCode == Action.Client.REBIND_EMAIL
						.ordinal()) {
			if (resultCode == Action.Client.BIND_EMAIL_SUCCESS
					.ordinal()
					|| resultCode == Action.Client.REBIND_EMAIL_SUCCESS
							.ordinal()) {

				// A successful bind or rebind queries the account again so the rows show the new
				// value; the progress is hidden when the QUERY_ACCOUNT response arrives.
				showProgress();

				if (NativeManager.isLogin()) {
					NativeManager.requestEglsAccountQuery(AGPHelper2
							.getInstance().getAccountInfo().getEglsToken());
				}
			}
		} else if (requestCode == Action.Client.BIND_MOBILE.ordinal()
				|| requestCode == Action.Client.REBIND_MOBILE
						.ordinal()) {
			// Same refresh as for email, for the mobile bind and rebind flows.
			if (resultCode == Action.Client.BIND_MOBILE_SUCCESS
					.ordinal()
					|| resultCode == Action.Client.REBIND_MOBILE_SUCCESS
							.ordinal()) {

				showProgress();

				if (NativeManager.isLogin()) {
					NativeManager.requestEglsAccountQuery(AGPHelper2
							.getInstance().getAccountInfo().getEglsToken());
				}
			}
		}
	}
}
