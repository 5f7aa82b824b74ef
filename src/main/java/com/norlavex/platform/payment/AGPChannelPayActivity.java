/*
 * Hosts one in-app purchase for the configured payment channel: store channels (Google Play,
 * MyCard, OneStore, Gash) start a native order request directly from onCreate, while any other
 * mode shows a layout with Alipay and four prepaid-card buttons. onCreate runs initData first,
 * which registers PaymentReceiver and the data-submit callback. The native outcome arrives as a
 * broadcast that PaymentReceiver turns into a call to the matching store or Alipay helper. Store
 * helpers return through onActivityResult, keyed by request codes the receiver stored or by fixed
 * codes, and final results reach the data-submit callback, which notifies the client pay listener
 * and finishes. The fields amount, productId, cpOrderInfo, myCardTradeType and appsFlyerParams,
 * plus the static me, carry state between these stages.
 */
package com.norlavex.platform.payment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlavex.platform.components.AGPHelper2;
import com.norlavex.platform.components.DeviceInfo;
import com.norlavex.platform.components.DebugLog;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.net.AGPBrowserAcitivity;
import com.norlavex.platform.utils.AGPDebugUtil;
import com.norlavex.socialization.alipay.AliPayHelper;
import com.norlavex.socialization.components.AGSHelper;
import com.norlavex.socialization.components.AGSManager;
import com.norlavex.socialization.interfaces.OnAGSDataSubmitCallback;
import com.norlavex.support.R;
import com.norlavex.support.base.Action;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.components.EglsProgress;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class AGPChannelPayActivity extends Activity implements View.OnClickListener {

	/**
	 * Flag value from the launching intent that selects the MyCard web flow in onCreate, where
	 * myCardTradeType becomes "2".
	 */
	private static final String TYPE_FLAG_MYCARD_WEB = "TYPE_FLAG_MYCARD_WEB";

	/**
	 * Face values each prepaid card accepts. isHaveProduct compares the order amount against these
	 * lists, both to pick each button's image in changeUI and to allow its click in onClick.
	 */
	private static final int[] AGPUnicomCard = { 20, 30, 50, 100, 300, 500 };
	private static final int[] AGPMobileCard = { 10, 20, 30, 50, 100, 300 };
	private static final int[] AGPTelecomCard = { 20, 30, 50, 100 };
	private static final int[] AGPJCard = { 1, 10, 30, 50, 100, 300, 500 };

	/**
	 * Static handle on the current instance, set in initData. The receiver, the toasts and the
	 * data-submit callback use it as their context, since they run outside the activity's own
	 * method calls.
	 */
	private static Activity me = null;
	private PaymentReceiver mPaymentReceiver = null;
	private EglsProgress mEglsProgress;

	private String serverId, roleId, eglsUid, productId, productName;
	private String amount, payUnit;
	private String cpOrderInfo;
	private boolean isSandboxMode = false;
	private boolean isProductMode = false;
	/**
	 * Guards onDestroy so the receiver is unregistered at most once; requestChannelPurchase also
	 * checks it before a store request.
	 */
	private boolean isReceiverRegistered = false;

	private ImageView ivPaymentFrame;
	private ImageButton ibPaymentClose, ibPaymentAlipay, ibPaymentMobile, ibPaymentUnicom, ibPaymentTelecom,
			ibPaymentJcard;
	private TextView tvPaymentAmount;

	/**
	 * Request codes for the Google Play and OneStore helpers. Each is -1 until PaymentReceiver
	 * assigns a value from getRequestCode, and onActivityResult matches against it to route the
	 * helper's result back here.
	 */
	private int googlePlayRequestCode = -1;
	private int onestoreRequestCode = -1;

	private int roleLevel, vipLevel;
	/**
	 * Event values built by PaymentReceiver for a store purchase and sent with the af_purchase
	 * event on success. It stays null when the AppsFlyer helper was not ready.
	 */
	private Map<String, Object> appsFlyerParams = null;

	private String flag, otherParam;
	/**
	 * "1" sends a MyCard serial to the MyCard helper, and "2" opens it as a URL in the browser
	 * activity. It is set just before each NativeManager.myCardPay call and read later by
	 * PaymentReceiver.
	 */
	private String myCardTradeType = "1";

	/**
	 * Only the button layout mode draws anything here. It shows the amount with its unit and,
	 * unless isProductMode hides the card buttons, gives each card button one of two images
	 * depending on whether the amount is among its face values. For amount "10", Mobile and J-card
	 * match their lists, while Unicom and Telecom get their other image.
	 */
	private void changeUI() {
		if (EglsBase.isEglsPay()) {
			tvPaymentAmount.setText(payUnit + " " + amount);
			ivPaymentFrame.setVisibility(View.VISIBLE);
			if (isProductMode) {
				ibPaymentMobile.setVisibility(View.GONE);
				ibPaymentUnicom.setVisibility(View.GONE);
				ibPaymentTelecom.setVisibility(View.GONE);
				ibPaymentJcard.setVisibility(View.GONE);
			} else {
				ibPaymentMobile.setVisibility(View.VISIBLE);
				ibPaymentUnicom.setVisibility(View.VISIBLE);
				ibPaymentTelecom.setVisibility(View.VISIBLE);
				ibPaymentJcard.setVisibility(View.VISIBLE);
				if (isHaveProduct(amount, AGPMobileCard)) {
					ibPaymentMobile.setImageResource(R.drawable.ts_09);
				} else {
					ibPaymentMobile.setImageResource(R.drawable.ts_14);
				}

				if (isHaveProduct(amount, AGPUnicomCard)) {
					ibPaymentUnicom.setImageResource(R.drawable.ts_10);
				} else {
					ibPaymentUnicom.setImageResource(R.drawable.ts_15);
				}

				if (isHaveProduct(amount, AGPTelecomCard)) {
					ibPaymentTelecom.setImageResource(R.drawable.ts_07);
				} else {
					ibPaymentTelecom.setImageResource(R.drawable.ts_12);
				}

				if (isHaveProduct(amount, AGPJCard)) {
					ibPaymentJcard.setImageResource(R.drawable.ts_06);
				} else {
					ibPaymentJcard.setImageResource(R.drawable.ts_11);
				}
			}
		} else {
			ivPaymentFrame.setVisibility(View.GONE);
		}
	}

	private void closeSelf() {
		finish();
	}

	/**
	 * Picks a random request code from 101 to 999. Math.random() * 999 truncates to 0..998, adding
	 * 1 gives 1..999, and the loop redraws anything up to 100. A draw of 0.05 gives 49 + 1 = 50
	 * and is retried; 0.5 gives 499 + 1 = 500 and is kept. This range stays clear of the fixed
	 * codes 1 and 9999 tested in onActivityResult.
	 */
	private static int getRequestCode() {
		int max = 999;
		int min = 1;
		int requestCode = -1;

		while (requestCode <= 100) {
			requestCode = (int) (Math.random() * max) + min;
		}

		return requestCode;
	}

	/**
	 * Must run before every other step. It sets me, copies the order extras into fields, forwards
	 * the optional role data to NativeManager, registers PaymentReceiver and the data-submit
	 * callback, and builds the progress dialog that later steps show and dismiss.
	 */
	private void initData() {
		me = this;

		Bundle bundle = getIntent().getExtras();
		// getString without a default yields null for a missing key, whereas cpOrderInfo and flag
		// fall back to an empty string.
		amount = bundle.getString("amount");
		productId = bundle.getString("productId");
		productName = bundle.getString("productName");
		cpOrderInfo = bundle.getString("cpOrderInfo", "");
		payUnit = bundle.getString("payUnit");
		isSandboxMode = bundle.getBoolean("isSandboxMode", false);
		isProductMode = bundle.getBoolean("isProductMode", false);
		otherParam = bundle.getString("otherParam");
		flag = bundle.getString("flag", "");

		serverId = bundle.getString("serverId", null);
		roleId = bundle.getString("roleId", null);
		roleLevel = bundle.getInt("roleLevel", 0);
		// vipLevel defaults to -1 so that 0 remains a valid level to forward; roleLevel defaults
		// to 0 and is forwarded only when positive.
		vipLevel = bundle.getInt("vipLevel", -1);

		if (!TextUtils.isEmpty(serverId)) {
			NativeManager.setSubgame(serverId);
		}

		if (!TextUtils.isEmpty(roleId)) {
			NativeManager.setRoleId(roleId);
		}

		if (roleLevel > 0) {
			NativeManager.setLevel(roleLevel + "");
		}

		if (vipLevel >= 0) {
			NativeManager.setVipLevel(vipLevel + "");
		}

		mPaymentReceiver = new PaymentReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.norlavex.support.RECEIVER");
		// From API 33 the receiver is registered as not exported, so only broadcasts from this app
		// reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mPaymentReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mPaymentReceiver, filter);
		}
		isReceiverRegistered = true;

		setOnAGSDataSubmitCallback();

		mEglsProgress = new EglsProgress(this);
		mEglsProgress.setMax(1);
		// The dialog is made non-cancelable so that only the code's own result and rejection paths
		// close it.
		mEglsProgress.setCancelable(false);
		mEglsProgress.setCanceledOnTouchOutside(false);
		mEglsProgress.setVisibleProgress(false);
	}

	/**
	 * Binds the views only in the button layout mode, where onCreate has already set the content
	 * view. Other modes leave these view fields null, and lockButton, unlockButton and changeUI
	 * test the same mode before touching them.
	 */
	private void initViews() {
		if (EglsBase.isEglsPay()) {
			ivPaymentFrame = (ImageView) findViewById(com.norlavex.agp.R.id.iv_payment_frame);
			ibPaymentClose = (ImageButton) findViewById(com.norlavex.agp.R.id.ib_payment_close);
			ibPaymentClose.setOnClickListener(this);
			tvPaymentAmount = (TextView) findViewById(com.norlavex.agp.R.id.tv_payment_amount);
			ibPaymentAlipay = (ImageButton) findViewById(com.norlavex.agp.R.id.ib_payment_alipay);
			ibPaymentAlipay.setOnClickListener(this);
			ibPaymentMobile = (ImageButton) findViewById(com.norlavex.agp.R.id.ib_payment_mobile);
			ibPaymentMobile.setOnClickListener(this);
			ibPaymentUnicom = (ImageButton) findViewById(com.norlavex.agp.R.id.ib_payment_unicom);
			ibPaymentUnicom.setOnClickListener(this);
			ibPaymentTelecom = (ImageButton) findViewById(com.norlavex.agp.R.id.ib_payment_telecom);
			ibPaymentTelecom.setOnClickListener(this);
			ibPaymentJcard = (ImageButton) findViewById(com.norlavex.agp.R.id.ib_payment_jcard);
			ibPaymentJcard.setOnClickListener(this);

			changeUI();
		}
	}

	/**
	 * Parses amount as a float and returns true when it equals any entry, so "30" and "30.00" both
	 * match 30 while "30.5" matches nothing. An empty array returns false. A null or non-numeric
	 * amount makes Float.parseFloat throw on the first comparison.
	 */
	private boolean isHaveProduct(String amount, int[] cards) {
		boolean isHave = false;

		for (int card : cards) {
			if (card == Float.parseFloat(amount)) {
				isHave = true;
				break;
			}
		}

		return isHave;
	}

	/**
	 * Disables only the four card buttons while a card or Alipay request is in flight;
	 * unlockButton reverses this when a result comes back or the request is rejected.
	 */
	private void lockButton() {
		if (EglsBase.isEglsPay()) {
			ibPaymentMobile.setClickable(false);
			ibPaymentUnicom.setClickable(false);
			ibPaymentTelecom.setClickable(false);
			ibPaymentJcard.setClickable(false);
		}
	}

	/**
	 * Starts the store purchase for the configured channel. Each branch first shows the progress
	 * dialog. It then rejects the order through showWarningToast when cpOrderInfo is empty without
	 * AGM or a required field is empty. Otherwise it asks NativeManager to create the order, and
	 * the outcome returns to PaymentReceiver.
	 */
	private void requestChannelPurchase() {
		if (!isReceiverRegistered) {
			finish();
		}
		if (EglsBase.isGooglePay()) {
			mEglsProgress.setCancelable(false);
			mEglsProgress.show();

			if (!EglsBase.isIncludeAGM && TextUtils.isEmpty(cpOrderInfo)) {
				showWarningToast();
			} else {
				if (TextUtils.isEmpty(productId) || TextUtils.isEmpty(amount)) {
					showWarningToast();
				} else {
					NativeManager.googlePay(productId, amount, cpOrderInfo);
				}
			}
		} else if (EglsBase.isMycardPay()) {
			mEglsProgress.setCancelable(false);
			mEglsProgress.show();

			String userId = NativeManager.getLoginPassportAccount();

			if (!EglsBase.isIncludeAGM && TextUtils.isEmpty(cpOrderInfo)) {
				showWarningToast();
			} else {
				// The MyCard check also requires a logged-in passport account and a product name.
				if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(productId) || TextUtils.isEmpty(amount) || TextUtils.isEmpty(productName) || TextUtils.isEmpty(isSandboxMode + "")) {
                    showWarningToast();
				} else {
					// Type "1" tells PaymentReceiver to hand the returned serial to the MyCard
					// helper instead of opening a browser.
					myCardTradeType = "1";
					NativeManager.myCardPay(productId, amount, cpOrderInfo, productName, myCardTradeType, isSandboxMode + "");
				}
			}
		} else if (EglsBase.isOneStorePay()) {
			mEglsProgress.setCancelable(false);
			mEglsProgress.show();

			if (!EglsBase.isIncludeAGM && TextUtils.isEmpty(cpOrderInfo)) {
				showWarningToast();
			} else {
				if (TextUtils.isEmpty(productId) || TextUtils.isEmpty(amount)) {
					showWarningToast();
				} else {
					NativeManager.oneStorePay(productId, amount, cpOrderInfo);
				}
			}
		} else if (EglsBase.isGashPay()) {

			mEglsProgress.setCancelable(false);
			mEglsProgress.show();

			if (!EglsBase.isIncludeAGM && TextUtils.isEmpty(cpOrderInfo)) {
				showWarningToast();
			} else {
				if (TextUtils.isEmpty(productId) || TextUtils.isEmpty(amount)) {
					showWarningToast();
				} else {
					// Gash orders are placed in TWD and carry the device's local IP address.
					NativeManager.gashPay(productId, amount, cpOrderInfo, "TWD", DeviceInfo.getLocalIp());
				}
			}
		}
	}

	/**
	 * Registers the handler through which the store helpers, the Alipay result and
	 * onActivityResult report progress and the final outcome, compared against Action.Client
	 * ordinals. Success, failure and cancel each notify the client pay listener when one is set,
	 * then finish the activity, so every completed purchase ends here.
	 */
	private void setOnAGSDataSubmitCallback() {
		AGSHelper.getInstance().setOnAGSDataSubmitCallback(new OnAGSDataSubmitCallback() {
			@Override
			public void onDataSubmit(int result, ContentValues values) {
				DebugLog.log("OnAGSDataSubmitCallback -> onDataSubmit():resultCode = " + result);

				// Start and retry results only change the dialog text. The change is posted
				// through me.runOnUiThread because dialog views must be updated on the UI thread.
				if (result == Action.Client.HTTP_REQUEST_START.ordinal()) {
					me.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mEglsProgress.setMessage(getString(com.norlavex.agp.R.string.egls_agp_sys_tip_43));
						}
					});
				} else if (result == Action.Client.HTTP_REQUEST_SUCCESS.ordinal()) {
					// appsFlyer
					AGPHelper2.getInstance().getAppsFlyerHelper().trackEventCustom(me, "af_purchase", appsFlyerParams);

					// igaworks
					AGPHelper2.getInstance().getIgawHelper().eventIgawPurchase(me, cpOrderInfo, productId, productName, Double.parseDouble(amount),
							1, "coin");

					// The dismiss and the completion toast are posted to the UI thread; the
					// listener call and finish that follow do not wait for them.
					me.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mEglsProgress.dismiss();
							LogUtil.toast(me, me.getString(com.norlavex.agp.R.string.egls_agp_text_operation_finish));
						}
					});

					// The order id is read from the callback's values. The Alipay path passes null
					// values, so the listener then receives an empty string, as it also does when
					// reading the key throws.
					if (AGPHelper2.getInstance().getClientPayListener() != null) {
						String eglsOrderId = "";

						if (values != null) {
							try {
								eglsOrderId = values.getAsString("eglsOrderId");
								DebugLog.log("OnAGSDataSubmitCallback -> onDataSubmit():eglsOrderId = " + eglsOrderId);
							} catch (Exception e) {
								eglsOrderId = "";
							}
						}

						AGPHelper2.getInstance().getClientPayListener().onClientPayFinish(eglsOrderId);
					}

					finish();
				} else if (result == Action.Client.HTTP_REQUEST_AGAIN.ordinal()) {
					me.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mEglsProgress.setMessage(me.getString(com.norlavex.agp.R.string.egls_agp_sys_tip_43));
						}
					});
				} else if (result == Action.Client.HTTP_REQUEST_FAILED.ordinal()) {
					// Failure and cancel skip the analytics: they dismiss the dialog, call the
					// matching listener method and finish.
					mEglsProgress.dismiss();

					if (AGPHelper2.getInstance().getClientPayListener() != null) {
						AGPHelper2.getInstance().getClientPayListener().onClientPayError();
					}

					finish();
				} else if (result == Action.Client.HTTP_REQUEST_CANCEL.ordinal()) {
					mEglsProgress.dismiss();

					if (AGPHelper2.getInstance().getClientPayListener() != null) {
						AGPHelper2.getInstance().getClientPayListener().onClientPayCancel();
					}

					finish();
				}
			}
		});
	}

	/**
	 * Common rejection path for invalid orders and empty server replies. It dismisses the dialog,
	 * shows a tip and re-enables the card buttons. In the button layout mode the activity stays
	 * open so the user can choose another method; store modes have no screen of their own, so the
	 * activity closes.
	 */
	private void showWarningToast() {
		mEglsProgress.dismiss();
		LogUtil.toast(me, me.getString(com.norlavex.agp.R.string.egls_agp_sys_tip_45));
		unlockButton();
		if (!EglsBase.isEglsPay()) {
			closeSelf();
		}
	}

	private void unlockButton() {
		if (EglsBase.isEglsPay()) {
			ibPaymentMobile.setClickable(true);
			ibPaymentUnicom.setClickable(true);
			ibPaymentTelecom.setClickable(true);
			ibPaymentJcard.setClickable(true);
		}
	}

	/**
	 * Routes results by request code. Card screens use their Action.Client ordinals, Google Play
	 * and OneStore use the codes PaymentReceiver stored, and MyCard and Gash use the fixed codes
	 * 9999 and 1. The first matching branch wins, so the order of these checks decides which
	 * handler sees a code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		DebugLog.log("AGPChannelPayActivity -> onActivityResult():requestCode = " + requestCode);
		DebugLog.log("AGPChannelPayActivity -> onActivityResult():resultCode = " + resultCode);

		super.onActivityResult(requestCode, resultCode, data);

		// Success shows the payment frame and cancel closes; any other result leaves the screen
		// unchanged.
		if (requestCode == Action.Client.REAL_NAME_AUTHENTICATION.ordinal()) {
			if (resultCode == Action.Client.REAL_NAME_AUTHENTICATION_SUCCESS.ordinal()) {
				ivPaymentFrame.setVisibility(View.VISIBLE);
			} else if (resultCode == Action.Client.REAL_NAME_AUTHENTICATION_CANCEL.ordinal()) {
				closeSelf();
			}
		} else if (requestCode == Action.Client.MOBILE_PAY.ordinal()) {
			// The card screen has returned, so the dialog is dismissed and the buttons are
			// unlocked. Only the finish result closes the activity; otherwise the user can retry
			// with another card.
			mEglsProgress.dismiss();
			unlockButton();

			if (resultCode == Action.Client.MOBILE_PAY_FINISH.ordinal()) {
				closeSelf();
			}
		} else if (requestCode == Action.Client.UNICOM_PAY.ordinal()) {
			mEglsProgress.dismiss();
			unlockButton();

			if (resultCode == Action.Client.UNICOM_PAY_FINISH.ordinal()) {
				closeSelf();
			}
		} else if (requestCode == Action.Client.TELECOM_PAY.ordinal()) {
			mEglsProgress.dismiss();
			unlockButton();

			if (resultCode == Action.Client.TELECOM_PAY_FINISH.ordinal()) {
				closeSelf();
			}
		} else if (requestCode == Action.Client.J_CARD_PAY.ordinal()) {
			mEglsProgress.dismiss();
			unlockButton();

			if (resultCode == Action.Client.J_CARD_PAY_FINISH.ordinal()) {
				closeSelf();
			}
		} else if (requestCode == googlePlayRequestCode) {
			// Only resultCode 0 is forwarded to the Google Play helper, with a waiting message
			// shown. Any other code is reported as a cancel through the shared data-submit
			// callback, and the activity closes.
			if (EglsBase.isGooglePay()) {
				if (resultCode == 0) {
					mEglsProgress.setMessage(getString(com.norlavex.agp.R.string.egls_agp_sys_tip_43));

					AGSManager.getGooglePlayHelper().onActivityResult(requestCode, resultCode, data);
				} else {
					mEglsProgress.dismiss();
					AGSHelper.onAGSDataSubmitCallback.onDataSubmit(Action.Client.HTTP_REQUEST_CANCEL.ordinal(), null);
					closeSelf();
				}
			}
		} else if (requestCode == 9999) {
			// MyCard forwards only on -1, which is Activity.RESULT_OK. The channel check matters
			// because the fixed code 9999 is tested no matter which channel is active.
			if (EglsBase.isMycardPay()) {
				if (resultCode == -1) {
					mEglsProgress.setMessage(getString(com.norlavex.agp.R.string.egls_agp_sys_tip_43));

					AGSManager.getMyCardHelper().onActivityResult(me, requestCode, resultCode, data);
				} else {
					mEglsProgress.dismiss();
					AGSHelper.onAGSDataSubmitCallback.onDataSubmit(Action.Client.HTTP_REQUEST_CANCEL.ordinal(), null);
					closeSelf();
				}
			}
		} else if (requestCode == 1) {
			// Gash forwards only when resultCode is 1; every other result is reported as a cancel
			// and closes the activity.
			if (EglsBase.isGashPay()) {
				if (resultCode == 1) {
					mEglsProgress.setMessage(getString(com.norlavex.agp.R.string.egls_agp_sys_tip_43));

					AGSManager.getGashHelper().onActivityResult(this, requestCode, resultCode, data);
				} else {
					mEglsProgress.dismiss();
					AGSHelper.onAGSDataSubmitCallback.onDataSubmit(Action.Client.HTTP_REQUEST_CANCEL.ordinal(), null);
					closeSelf();
				}
			}
		} else if (requestCode == onestoreRequestCode) {
			// OneStore compares with Activity.RESULT_OK; any other result is reported as a cancel
			// in the same way.
			if (EglsBase.isOneStorePay()) {
				if (resultCode == Activity.RESULT_OK) {
					mEglsProgress.setMessage(getString(com.norlavex.agp.R.string.egls_agp_sys_tip_43));

					AGSManager.getOneStoreHelper().onActivityResult(this, requestCode, resultCode, data);
				} else {
					mEglsProgress.dismiss();
					AGSHelper.onAGSDataSubmitCallback.onDataSubmit(Action.Client.HTTP_REQUEST_CANCEL.ordinal(), null);
					closeSelf();
				}
			}
		}
	}

	/**
	 * The close button exits. Alipay validates the order like the store channels and asks
	 * NativeManager for an order, whose reply reaches PaymentReceiver's Alipay branches. Each card
	 * button opens AGPCardPayActivity only when amount is one of its face values, and otherwise
	 * shows a tip.
	 */
	@Override
	public void onClick(View v) {
		if (v.equals(ibPaymentClose)) {
			closeSelf();
		} else if (v.equals(ibPaymentAlipay)) {
			mEglsProgress.setCancelable(false);
			mEglsProgress.show();
			lockButton();

			String userId = NativeManager.getLoginPassportAccount();

			if (!EglsBase.isIncludeAGM && TextUtils.isEmpty(cpOrderInfo)) {
				showWarningToast();
			} else {
				if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(productId) || TextUtils.isEmpty(amount)) {
					showWarningToast();
				} else {
					NativeManager.aliPay(productId, amount, cpOrderInfo);
				}
			}
		} else if (v.equals(ibPaymentMobile)) {
			if (isHaveProduct(amount, AGPMobileCard)) {
				lockButton();
				// The request code is the card action's ordinal, which matches its branch in
				// onActivityResult; clientAction passes the same value to the card screen.
				Intent intent = new Intent(this, AGPCardPayActivity.class);
				intent.putExtra("eglsUid", eglsUid);
				intent.putExtra("productId", productId);
				intent.putExtra("amount", amount);
				intent.putExtra("cpOrderInfo", cpOrderInfo);
				intent.putExtra("clientAction", Action.Client.MOBILE_PAY.ordinal());
				intent.putExtra("extraData", otherParam);
				startActivityForResult(intent, Action.Client.MOBILE_PAY.ordinal());
			} else {
				LogUtil.toast(me, me.getString(com.norlavex.agp.R.string.egls_agp_sys_tip_44));
			}
		} else if (v.equals(ibPaymentUnicom)) {
			if (isHaveProduct(amount, AGPUnicomCard)) {
				lockButton();
				Intent intent = new Intent(this, AGPCardPayActivity.class);
				intent.putExtra("eglsUid", eglsUid);
				intent.putExtra("productId", productId);
				intent.putExtra("amount", amount);
				intent.putExtra("cpOrderInfo", cpOrderInfo);
				intent.putExtra("clientAction", Action.Client.UNICOM_PAY.ordinal());
				intent.putExtra("extraData", otherParam);
				startActivityForResult(intent, Action.Client.UNICOM_PAY.ordinal());
			} else {
				LogUtil.toast(me, me.getString(com.norlavex.agp.R.string.egls_agp_sys_tip_44));
			}
		} else if (v.equals(ibPaymentTelecom)) {
			if (isHaveProduct(amount, AGPTelecomCard)) {
				lockButton();
				Intent intent = new Intent(this, AGPCardPayActivity.class);
				intent.putExtra("eglsUid", eglsUid);
				intent.putExtra("productId", productId);
				intent.putExtra("amount", amount);
				intent.putExtra("cpOrderInfo", cpOrderInfo);
				intent.putExtra("clientAction", Action.Client.TELECOM_PAY.ordinal());
				intent.putExtra("extraData", otherParam);
				startActivityForResult(intent, Action.Client.TELECOM_PAY.ordinal());
			} else {
				LogUtil.toast(me, me.getString(com.norlavex.agp.R.string.egls_agp_sys_tip_44));
			}
		} else if (v.equals(ibPaymentJcard)) {
			if (isHaveProduct(amount, AGPJCard)) {
				lockButton();
				Intent intent = new Intent(this, AGPCardPayActivity.class);
				intent.putExtra("eglsUid", eglsUid);
				intent.putExtra("productId", productId);
				intent.putExtra("amount", amount);
				intent.putExtra("cpOrderInfo", cpOrderInfo);
				intent.putExtra("clientAction", Action.Client.J_CARD_PAY.ordinal());
				intent.putExtra("extraData", otherParam);
				startActivityForResult(intent, Action.Client.J_CARD_PAY.ordinal());
			} else {
				LogUtil.toast(me, me.getString(com.norlavex.agp.R.string.egls_agp_sys_tip_44));
			}
		}
	}

	/**
	 * Without a login the activity finishes at once. Store channels never set a layout. For them,
	 * a non-empty flag is accepted only for the TW MyCard web flow and otherwise finishes the
	 * activity, while an empty flag starts requestChannelPurchase. Every other channel shows the
	 * button layout.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugLog.log("AGPChannelPayActivity -> onCreate()");

		if (NativeManager.isLogin()) {
			initData();

			if (EglsBase.isGooglePay() || EglsBase.isMycardPay() || EglsBase.isOneStorePay() || EglsBase.isGashPay()) {
				if (!FormatUtil.isEmpty(flag)) {
					if (EglsBase.isTWPublishment() && flag.equals(TYPE_FLAG_MYCARD_WEB)) {
						mEglsProgress.setCancelable(false);
						mEglsProgress.show();

						String userId = NativeManager.getLoginPassportAccount();

						if (!EglsBase.isIncludeAGM && TextUtils.isEmpty(cpOrderInfo)) {
							showWarningToast();
						} else {
							if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(productId) || TextUtils.isEmpty(amount) || TextUtils.isEmpty(isSandboxMode + "")) {
								showWarningToast();
							} else {
								// Type "2" makes PaymentReceiver open the returned value as a URL
								// in the browser activity instead of calling the MyCard helper.
								myCardTradeType = "2";
								NativeManager.myCardPay(productId, amount, cpOrderInfo, productName, myCardTradeType, isSandboxMode + "");
							}
						}
					} else {
						finish();
					}
				} else {
					requestChannelPurchase();
				}
			} else {
				setContentView(com.norlavex.agp.R.layout.egls_agp_channelpay_layout);
				initViews();
			}

		} else {
			finish();
		}
	}

	/**
	 * super.onDestroy runs first. The receiver is then unregistered at most once, guarded by the
	 * flag, and any exception from unregistering is ignored so teardown completes.
	 */
	@Override
	protected void onDestroy() {
		DebugLog.log("AGPChannelPayActivity -> onDestroy()");

		super.onDestroy();
		if (mPaymentReceiver != null && isReceiverRegistered) {
			try {
				unregisterReceiver(mPaymentReceiver);
				isReceiverRegistered = false;
				mPaymentReceiver = null;
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Only the first back-key event closes the activity through closeSelf and consumes it. Repeats
	 * from a held key and all other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;

		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			closeSelf();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	@Override
	protected void onPause() {
		DebugLog.log("AGPChannelPayActivity -> onPause()");

		super.onPause();
		// Passing 0 for both animations shows no transition when the activity leaves the
		// foreground.
		overridePendingTransition(0, 0);
	}

	/**
	 * Handles broadcasts on the action registered in initData. For a state other than 0 and 2, it
	 * reads from NativeManager which native request finished and its response. It then continues
	 * that channel's flow: Alipay app or web, Google Play, MyCard, OneStore or Gash. Each branch
	 * validates the returned value and falls back to showWarningToast. A non-success response
	 * closes store flows, or for Alipay shows the passport message and unlocks the buttons.
	 */
	private class PaymentReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int stateCode = intent.getIntExtra("state", 0);
			DebugLog.log("PaymentReceiver -> onReceive():stateCode = " + stateCode);
			AGPDebugUtil.printInfo("stateCode = " + stateCode);
			// states 0 and 2 dismiss the progress and close the activity
			if (stateCode != 2 && stateCode != 0) {
				int requestCode = NativeManager.getPassportRequestAction();
				DebugLog.log("PaymentReceiver -> onReceive():requestCode = " + requestCode);
				AGPDebugUtil.printInfo("requestCode = " + requestCode);

				int resultCode = NativeManager.getPassportResponse();
				DebugLog.log("PaymentReceiver -> onReceive():resultCode = " + resultCode);
				AGPDebugUtil.printInfo("resultCode = " + resultCode);

				if (requestCode == Action.Request.ALI.ordinal()) {
					if (resultCode == Action.Response.SUCCESS.ordinal()) {
						String orderInfo = NativeManager.getPayResult();
						DebugLog.log("PaymentReceiver -> onReceive():alipay orderInfo = " + orderInfo);

						if (TextUtils.isEmpty(orderInfo)) {
							showWarningToast();
						} else {
							// The Alipay SDK result becomes a data-submit success when the code
							// equals "9000" and a failure otherwise. Both pass null values, so no
							// order id is forwarded.
							AGSManager.getAliPayHelper().requestPurchase(me, orderInfo, new AliPayHelper.OnAliPayResultCallback() {
								@Override
								public void onPayResult(String code) {
									if (TextUtils.equals(code, "9000")) {
										if (AGSHelper.onAGSDataSubmitCallback != null) {
											AGSHelper.onAGSDataSubmitCallback.onDataSubmit(Action.Client.HTTP_REQUEST_SUCCESS.ordinal(), null);
										}
									} else {
										if (AGSHelper.onAGSDataSubmitCallback != null) {
											AGSHelper.onAGSDataSubmitCallback.onDataSubmit(Action.Client.HTTP_REQUEST_FAILED.ordinal(), null);
										}
									}
								}
							});
						}
					} else {
						mEglsProgress.dismiss();
						LogUtil.toast(me, me.getString(com.norlavex.agp.R.string.egls_agp_sys_tip_46));
						LogUtil.toast(me, NativeManager.getPassportMessage());
						unlockButton();
					}
				} else if (requestCode == Action.Request.ALI_WEB.ordinal()) {
					if (resultCode == Action.Response.SUCCESS.ordinal()) {
						String orderInfo = NativeManager.getPayResult();
						DebugLog.log("PaymentReceiver -> onReceive():alipay orderInfo = " + orderInfo);

						if (TextUtils.isEmpty(orderInfo)) {
							showWarningToast();
						} else {
							// In the web variant the returned order info is a URL opened in the
							// browser activity, and this activity closes without waiting for the
							// payment.
							Intent iBrowser = new Intent(me, AGPBrowserAcitivity.class);
							iBrowser.putExtra("url", orderInfo);
							startActivity(iBrowser);
							unlockButton();
							closeSelf();
						}
					} else {
						mEglsProgress.dismiss();
						LogUtil.toast(me, NativeManager.getPassportMessage());
						unlockButton();
					}
				} else if (requestCode == Action.Request.GOOGLE.ordinal()) {
					if (resultCode == Action.Response.SUCCESS.ordinal()) {
						String orderInfo = NativeManager.getPayResult();
						DebugLog.log("PaymentReceiver -> onReceive():googleplay orderInfo = " + orderInfo);

						// The code is drawn before validation so that onActivityResult can match
						// the helper's result. The order info must also pass
						// FormatUtil.isEGLSOrderId before a purchase starts.
						googlePlayRequestCode = getRequestCode();

						if (productId == null || productId.length() == 0) {
							showWarningToast();
						} else {
							if (!FormatUtil.isEGLSOrderId(orderInfo)) {
								showWarningToast();
							} else {
								if (googlePlayRequestCode <= 0) {
									showWarningToast();
								} else {
									// appsFlyer
									if (AGPHelper2.getInstance().getAppsFlyerHelper().isReady()) {
										appsFlyerParams = new HashMap<String, Object>();
										appsFlyerParams.put("af_revenue", amount);
										appsFlyerParams.put("af_currency", AGPHelper2.getInstance().getCurrencyCode());
										appsFlyerParams.put("google_play_purchase", "success");
										appsFlyerParams.put("cpOrderInfo", cpOrderInfo);
										appsFlyerParams.put("productId", productId);
										appsFlyerParams.put("productName", productName);
										appsFlyerParams.put("extraData", orderInfo);
									}

									// The AppsFlyer values above are prepared only when the helper
									// is ready, and they are kept for the success event in the
									// data-submit callback.
									AGSManager.getGooglePlayHelper().requestPurchase(me, productId, orderInfo, googlePlayRequestCode);
								}
							}
						}
					} else {
						mEglsProgress.dismiss();
						closeSelf();
					}
				} else if (requestCode == Action.Request.MYCARD.ordinal()) {
					if (resultCode == Action.Response.SUCCESS.ordinal()) {
						String sn = NativeManager.getPayResult();
						DebugLog.log("PaymentReceiver -> onReceive():mycard orderInfo = " + sn);
						if (sn == null || sn.length() == 0) {
							showWarningToast();
						} else {
							// Trade type "2", set by the onCreate web flow, treats the serial as a
							// URL; type "1" passes it to the MyCard helper.
							if (myCardTradeType.equals("2")) {
								Intent iBrowser = new Intent(me, AGPBrowserAcitivity.class);
								DebugLog.log("url = " + sn);
								iBrowser.putExtra("url", sn);
								startActivity(iBrowser);
								unlockButton();
								closeSelf();
							} else {
								// appsFlyer
								if (AGPHelper2.getInstance().getAppsFlyerHelper().isReady()) {
									appsFlyerParams = new HashMap<String, Object>();
									appsFlyerParams.put("af_revenue", amount);
									appsFlyerParams.put("af_currency", AGPHelper2.getInstance().getCurrencyCode());
									appsFlyerParams.put("mycard_purchase", "success");
									appsFlyerParams.put("cpOrderInfo", cpOrderInfo);
									appsFlyerParams.put("productId", productId);
									appsFlyerParams.put("productName", productName);
									appsFlyerParams.put("extraData", sn);
								}
								AGSManager.getMyCardHelper().requestPurchase(me, sn);
							}
						}
					} else {
						mEglsProgress.dismiss();
						closeSelf();
					}
				} else if (requestCode == Action.Request.ONE_STORE.ordinal()) {
					// This branch treats a raw response of 0 as success instead of comparing with
					// Action.Response.SUCCESS. It draws its request code before the checks below.
					if (resultCode == 0) {
						String purchaseData = NativeManager.getPayResult();
						onestoreRequestCode = getRequestCode();
						DebugLog.log("PaymentReceiver -> onReceive():onestore orderInfo = " + purchaseData);

						if (purchaseData == null || purchaseData.length() == 0) {
							showWarningToast();
						} else {
							if (productId == null || productId.length() == 0) {
								showWarningToast();
							} else {
								// appsFlyer
								if (AGPHelper2.getInstance().getAppsFlyerHelper().isReady()) {
									appsFlyerParams = new HashMap<String, Object>();
									appsFlyerParams.put("af_revenue", amount);
									appsFlyerParams.put("af_currency", AGPHelper2.getInstance().getCurrencyCode());
									appsFlyerParams.put("onestore_purchase", "success");
									appsFlyerParams.put("cpOrderInfo", cpOrderInfo);
									appsFlyerParams.put("productId", productId);
									appsFlyerParams.put("productName", productName);
									appsFlyerParams.put("extraData", purchaseData);
								}

								// An empty product name is replaced by an empty string before it
								// goes to the OneStore helper.
								if (FormatUtil.isEmpty(productName)) {
									productName = "";
								}

								AGSManager.getOneStoreHelper().requestPurchase(me, purchaseData, productName, productId, onestoreRequestCode);
							}
						}
					} else {
						mEglsProgress.dismiss();
						closeSelf();
					}
				} else if (requestCode == Action.Request.GASH.ordinal()) {
					if (resultCode == Action.Response.SUCCESS.ordinal()) {
						String orderInfo = NativeManager.getPayResult();
						DebugLog.log("PaymentReceiver -> onReceive():gash orderInfo = " + orderInfo);
						if (!TextUtils.isEmpty(orderInfo)) {
							// The pay result is expected as parts joined by '|', escaped for the
							// regex split. "A|B" gives orderSeq "A" and orderMac "B", and "A|B|C"
							// uses only the first two parts. A value without '|' yields one part
							// and is rejected.
							String split = "\\|";
							String result = NativeManager.getPayResult();
							String[] orderParts = result.split(split);
							if (orderParts.length > 1) {
								String orderSeq = orderParts[0];
								String orderMac = orderParts[1];

								// appsFlyer
								if (AGPHelper2.getInstance().getAppsFlyerHelper().isReady()) {
									appsFlyerParams = new HashMap<String, Object>();
									appsFlyerParams.put("af_revenue", amount);
									appsFlyerParams.put("af_currency", AGPHelper2.getInstance().getCurrencyCode());
									appsFlyerParams.put("gash_purchase", "success");
									appsFlyerParams.put("cpOrderInfo", cpOrderInfo);
									appsFlyerParams.put("productId", productId);
									appsFlyerParams.put("productName", productName);
									appsFlyerParams.put("extraData", orderSeq);
								}

								AGSManager.getGashHelper().requestPurchase(me, orderSeq, orderMac);
							} else {
								showWarningToast();
							}
						} else {
							showWarningToast();
						}
					} else {
						mEglsProgress.dismiss();
						closeSelf();
					}
				}
			} else {
				mEglsProgress.dismiss();
				LogUtil.toast(me, me.getString(com.norlavex.agp.R.string.egls_agp_sys_tip_5));
				closeSelf();
			}
		}
	}

}
