/*
 * Lets the user bind or rebind a mobile number or email address to the current account, in two
 * stages. When the version check requires it and the account already has a mobile or email, the
 * user must first verify that existing binding: a code is sent to it and then submitted for
 * validation. After that, or straight away when no check is needed, the same two inputs take the
 * new mobile or email and its auth code. Submit then sends a bind or a rebind request, depending
 * on isChangeBindMode. Replies arrive in handleResultFromPlatform, which on success updates the
 * shared account info and the matching database row, sets the activity result and finishes. A
 * 60-second countdown timer blocks the get-code view between sends.
 */
package com.norlavex.platform.usercenter;

import android.content.ContentValues;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlavex.agp.R;
import com.norlavex.platform.database.AccountDatabase;
import com.norlavex.platform.components.AGPBaseActivity;
import com.norlavex.platform.components.AGPHelper2;
import com.norlavex.platform.components.DebugLog;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.utils.AGPDebugUtil;
import com.norlavex.support.base.Action;
import com.norlavex.support.base.Action.Client;
import com.norlavex.support.base.Action.Request;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;
import com.norlavex.support.views.EglsAutoScaleMinSizeTextView;

/**
 * All flow state lives in the fields below and is shared between onClick, changeUI and
 * handleResultFromPlatform, so each stage switch is just a flag change followed by a UI rebuild.
 */
public class AGPInfoBindActivity extends AGPBaseActivity implements View.OnClickListener {
	private ImageButton ibInfoBindClose;
	private ImageView ivInfoBindInputFirst, ivInfoBindInputSecond;
	private TextView tvInfoBindTitle, tvInfoBindChange;
	private EditText etInfoBindInputFirst, etInfoBindInputSecond;
	private EglsAutoScaleMinSizeTextView asmstvInfoBindGetVerifyCode;
	private Button btnInfoBindSubmit;
	/**
	 * Created in initData before the views exist; this is fine because its callbacks touch
	 * asmstvInfoBindGetVerifyCode only after start(), which happens in onClick once initViews has
	 * run.
	 */
	private BindInfoCDT mBindInfoCDT;

	/**
	 * Ordinal of a Client value passed by the caller. Only the four bind/rebind mobile/email
	 * ordinals build a layout or send a bind request; any other value leaves the inputs unset and
	 * submit sends nothing.
	 */
	private int clientAction = 0;
	/**
	 * Selects the rebind requests and the rebind captcha-send kinds instead of the plain bind
	 * ones.
	 */
	private boolean isChangeBindMode = false;
	/**
	 * False means stage one, where the existing binding is verified. It becomes true in initData
	 * when no check is needed, or after a successful CAPTCHA_VALIDATE reply.
	 */
	private boolean isPassCaptcha = false;
	/**
	 * Read only by onKeyDown to choose between a success and a cancel result code.
	 */
	private boolean isBindFinished = false;

	/**
	 * Auth code typed in the second input during stage two, sent with the bind or rebind request.
	 */
	private String authCode = "";
	/**
	 * Stage-one code that is later sent with every bind and rebind request, so it is kept as ""
	 * rather than null.
	 */
	private String captcha = "";
	/**
	 * The mobile or email currently acted on. In stage one it is the existing binding that
	 * receives the code; in stage two it is the new value typed in the first input.
	 */
	private String bindInfo;
	private String bindMobile = "";
	private String bindEmail = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before initViews, because changeUI(null) reads the flags and bindings set here.
		initData();
		setContentView(R.layout.egls_agp_infobind_layout);
		initViews();
	}

	private void initData() {
		// Missing extras leave bindMobile and bindEmail null, which is why the checks below use
		// FormatUtil.isEmpty rather than equals.
		clientAction = getIntent().getIntExtra("clientAction", 0);
		isChangeBindMode = getIntent().getBooleanExtra("isChangeBindMode", false);
		bindMobile = getIntent().getStringExtra("bind_mobile");
		bindEmail = getIntent().getStringExtra("bind_email");
		captcha = getIntent().getStringExtra("captcha");
		if (FormatUtil.isEmpty(captcha)) {
			captcha = "";
		}
		// 60 s total with 1 s ticks, so the label counts down from about 59 to 0 before the button
		// is re-enabled.
		mBindInfoCDT = new BindInfoCDT(60000, 1000);
		// On newer versions an existing binding must be verified by captcha first
		if (AGPHelper2.getInstance().isOverVersion("4.3")) {
			// With nothing bound there is nothing to verify, so the flow skips straight to
			// entering the new value.
			if (FormatUtil.isEmpty(bindEmail) && FormatUtil.isEmpty(bindMobile)) {
				isPassCaptcha = true;
			} else {
				isPassCaptcha = false;
			}

		} else {
			isPassCaptcha = true;
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelled first so that no tick or finish callback touches views after the activity is
		// gone.
		mBindInfoCDT.cancel();
		super.onDestroy();
	}

	private void initViews() {
		ibInfoBindClose = (ImageButton) findViewById(R.id.ib_infobind_close);
		ibInfoBindClose.setOnClickListener(this);
		tvInfoBindTitle = (TextView) findViewById(R.id.tv_infobind_title);
		etInfoBindInputFirst = (EditText) findViewById(R.id.et_infobind_input_first);
		ivInfoBindInputFirst = (ImageView) findViewById(R.id.iv_infobind_input_first);
		etInfoBindInputSecond = (EditText) findViewById(R.id.et_infobind_input_second);
		ivInfoBindInputSecond = (ImageView) findViewById(R.id.iv_infobind_input_second);
		asmstvInfoBindGetVerifyCode = (EglsAutoScaleMinSizeTextView) findViewById(R.id.asmstv_infobind_get_verifycode);
		asmstvInfoBindGetVerifyCode.setOnClickListener(this);
		btnInfoBindSubmit = (Button) findViewById(R.id.btn_infobind_submit);
		btnInfoBindSubmit.setOnClickListener(this);
		tvInfoBindChange = (TextView) findViewById(R.id.tv_infobind_change);
		tvInfoBindChange.setOnClickListener(this);

		// A null view asks changeUI for the full initial layout.
		changeUI(null);
	}

	/**
	 * With a null view, this rebuilds the whole form from clientAction and the stage. With
	 * tvInfoBindChange, it only swaps the icons and masked text to match the bindInfo that onClick
	 * has already toggled.
	 */
	private void changeUI(View view) {
		if (view == null) {
			// The switch link appears only when both a mobile and an email are bound, since only
			// then is there a second target to verify.
			if (!FormatUtil.isEmpty(bindMobile) && !FormatUtil.isEmpty(bindEmail)) {
				tvInfoBindChange.setVisibility(View.VISIBLE);
				tvInfoBindChange.setText(getString(R.string.egls_agp_bindinfo_text_3));
			} else {
				tvInfoBindChange.setVisibility(View.GONE);
			}

			if (clientAction == Client.BIND_MOBILE.ordinal() || clientAction == Client.REBIND_MOBILE.ordinal()) {
				// Stage two: the first input becomes editable and empty, ready for the new number.
				if (isPassCaptcha) {
					tvInfoBindChange.setVisibility(View.GONE);
					tvInfoBindTitle.setText(getString(R.string.egls_agp_bindinfo_text_4));
					ivInfoBindInputFirst.setBackgroundResource(com.norlavex.support.R.drawable.kr_117_1);
					ivInfoBindInputSecond.setBackgroundResource(com.norlavex.support.R.drawable.kr_112_1);
					etInfoBindInputFirst.setEnabled(true);
					etInfoBindInputFirst.setText("");
					etInfoBindInputFirst.setHint(getString(R.string.egls_agp_bindemobile_hint_1));
					etInfoBindInputSecond.setText("");
				} else {
					// Stage one for a mobile action prefers the bound email. For example, with
					// both bound, the code goes to the email first, and the link lets the user
					// switch to the mobile.
					tvInfoBindTitle.setText(getString(R.string.egls_agp_bindinfo_text_1));
					if (FormatUtil.isEmpty(bindEmail)) {
						bindInfo = bindMobile;
						ivInfoBindInputFirst.setBackgroundResource(com.norlavex.support.R.drawable.kr_117_1);
						ivInfoBindInputSecond.setBackgroundResource(com.norlavex.support.R.drawable.kr_112_1);
						etInfoBindInputFirst.setText(FormatUtil.hidePhoneNumber(bindInfo));
					} else {
						bindInfo = bindEmail;
						ivInfoBindInputFirst.setBackgroundResource(com.norlavex.support.R.drawable.kr_114_1);
						ivInfoBindInputSecond.setBackgroundResource(com.norlavex.support.R.drawable.kr_118_1);
						etInfoBindInputFirst.setText(FormatUtil.hideEmail(bindInfo));
					}
					// Shown masked and disabled, so the verification target cannot be edited; only
					// the second input takes the code.
					etInfoBindInputFirst.setEnabled(false);
					etInfoBindInputSecond.setText("");
				}

			} else if (clientAction == Client.BIND_EMAIL.ordinal() || clientAction == Client.REBIND_EMAIL.ordinal()) {
				if (isPassCaptcha) {
					tvInfoBindChange.setVisibility(View.GONE);
					tvInfoBindTitle.setText(getString(R.string.egls_agp_bindinfo_text_5));
					ivInfoBindInputFirst.setBackgroundResource(com.norlavex.support.R.drawable.kr_114_1);
					ivInfoBindInputSecond.setBackgroundResource(com.norlavex.support.R.drawable.kr_118_1);
					etInfoBindInputFirst.setEnabled(true);
					etInfoBindInputFirst.setText("");
					etInfoBindInputFirst.setHint(getString(R.string.egls_agp_bindemail_hint_1));
					etInfoBindInputSecond.setText("");
				} else {
					// For email actions the preference is reversed: the bound mobile is verified
					// first when present.
					tvInfoBindTitle.setText(getString(R.string.egls_agp_bindinfo_text_1));
					if (FormatUtil.isEmpty(bindMobile)) {
						bindInfo = bindEmail;
						ivInfoBindInputFirst.setBackgroundResource(com.norlavex.support.R.drawable.kr_114_1);
						ivInfoBindInputSecond.setBackgroundResource(com.norlavex.support.R.drawable.kr_118_1);
						etInfoBindInputFirst.setText(FormatUtil.hideEmail(bindInfo));
					} else {
						bindInfo = bindMobile;
						ivInfoBindInputFirst.setBackgroundResource(com.norlavex.support.R.drawable.kr_117_1);
						ivInfoBindInputSecond.setBackgroundResource(com.norlavex.support.R.drawable.kr_112_1);
						etInfoBindInputFirst.setText(FormatUtil.hidePhoneNumber(bindInfo));
					}
					etInfoBindInputFirst.setEnabled(false);
					etInfoBindInputSecond.setText("");
				}
			}
		} else if (view.equals(tvInfoBindChange)) {
			// If bindInfo matches neither format, the form is left as it was.
			if (FormatUtil.isEmail(bindInfo)) {
				ivInfoBindInputFirst.setBackgroundResource(com.norlavex.support.R.drawable.kr_114_1);
				ivInfoBindInputSecond.setBackgroundResource(com.norlavex.support.R.drawable.kr_118_1);
				etInfoBindInputFirst.setText(FormatUtil.hideEmail(bindInfo));
				etInfoBindInputSecond.setText("");
			} else if (FormatUtil.isPhoneNumber(bindInfo)) {
				ivInfoBindInputFirst.setBackgroundResource(com.norlavex.support.R.drawable.kr_117_1);
				ivInfoBindInputSecond.setBackgroundResource(com.norlavex.support.R.drawable.kr_112_1);
				etInfoBindInputFirst.setText(FormatUtil.hidePhoneNumber(bindInfo));
				etInfoBindInputSecond.setText("");
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Toggles between the two existing bindings. It is only reachable when both are set,
		// because the link is hidden otherwise.
		if (v.equals(tvInfoBindChange)) {
			if (FormatUtil.isPhoneNumber(bindInfo)) {
				bindInfo = bindEmail;
			} else if (FormatUtil.isEmail(bindInfo)) {
				bindInfo = bindMobile;
			}

			changeUI(tvInfoBindChange);
		} else if (v.equals(btnInfoBindSubmit)) {
			// Stage one: the second input holds the code sent to the existing binding. It is
			// stored in captcha so later bind requests can reuse it, and the reply arrives as
			// CAPTCHA_VALIDATE.
			if (!isPassCaptcha) {
				captcha = etInfoBindInputSecond.getText().toString();
				if (!TextUtils.isEmpty(captcha)) {
					NativeManager.requestEglsCaptchaValidate(captcha);
				} else {
					LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_11));
				}
			} else {
				// Stage two: the first input now holds the new target, which is checked against
				// the format that clientAction expects before any code is read.
				bindInfo = etInfoBindInputFirst.getText().toString();
				if (TextUtils.isEmpty(bindInfo)) {
					String tip = "";
					if (clientAction == Client.BIND_MOBILE.ordinal() || clientAction == Client.REBIND_MOBILE.ordinal()) {
						tip = getString(R.string.egls_agp_sys_tip_19);
					} else if (clientAction == Client.BIND_EMAIL.ordinal() || clientAction == Client.REBIND_EMAIL.ordinal()) {
						tip = getString(R.string.egls_agp_sys_tip_20);
					}
					LogUtil.toast(this, tip);
				} else {
					if (clientAction == Client.BIND_MOBILE.ordinal() || clientAction == Client.REBIND_MOBILE.ordinal()) {
						if (!FormatUtil.isPhoneNumber(bindInfo)) {
							LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_21));
							return;
						}
					} else if (clientAction == Client.BIND_EMAIL.ordinal() || clientAction == Client.REBIND_EMAIL.ordinal()) {
						if (!FormatUtil.isEmail(bindInfo)) {
							LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_22));
							return;
						}
					}
					authCode = etInfoBindInputSecond.getText().toString();
					if (!TextUtils.isEmpty(authCode)) {
						if (clientAction == Client.BIND_MOBILE.ordinal() || clientAction == Client.REBIND_MOBILE.ordinal()) {
							showProgress();
							// Rebind requests carry only the auth code and captcha, not bindInfo.
							// The new value is kept in bindInfo for the success handler.
							// showProgress is matched by hideProgress in every bind and rebind
							// reply.
							if (isChangeBindMode) {
								NativeManager.requestEglsMobileRebind(authCode, captcha);
							} else {
								NativeManager.requestEglsMobileBind(bindInfo, "", authCode, captcha);
							}
						} else if (clientAction == Client.BIND_EMAIL.ordinal() || clientAction == Client.REBIND_EMAIL.ordinal()) {
							showProgress();
							if (isChangeBindMode) {
								NativeManager.requestEglsMailRebind(authCode, captcha);
							} else {
								NativeManager.requestEglsMailBind(bindInfo, "", authCode, captcha);
							}
						}
					} else {
						LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_11));
					}
				}
			}
		} else if (v.equals(asmstvInfoBindGetVerifyCode)) {
			// Stage one: the code goes to the existing binding. The request kind ordinal, passed
			// as a string, is chosen by target type and mode, and matches the requestAction cases
			// handled in handleResultFromPlatform.
			if (!isPassCaptcha) {
				DebugLog.log("isChangeBindMode = " + isChangeBindMode);
				if (FormatUtil.isPhoneNumber(bindInfo)) {
					// The timer starts before the send, so the view is locked even if the request
					// fails. If bindInfo fits neither format, no timer runs and nothing is sent.
					mBindInfoCDT.start();
					if (isChangeBindMode) {
						NativeManager.requestEglsCaptchaSend(bindInfo, "MOBILE", Action.Request.CAPTCHA_SEND_FOR_MOBILE_REBIND.ordinal() + "");
					} else {
						NativeManager.requestEglsCaptchaSend(bindInfo, "MOBILE", Action.Request.CAPTCHA_SEND_FOR_MOBILE_BIND.ordinal() + "");
					}
				} else if (FormatUtil.isEmail(bindInfo)) {
					mBindInfoCDT.start();
					if (isChangeBindMode) {
						NativeManager.requestEglsCaptchaSend(bindInfo, "MAIL", Action.Request.CAPTCHA_SEND_FOR_MAIL_REBIND.ordinal() + "");
					} else {
						NativeManager.requestEglsCaptchaSend(bindInfo, "MAIL", Action.Request.CAPTCHA_SEND_FOR_MAIL_BIND.ordinal() + "");
					}
				}
			} else {
				// Stage two: the code goes to the newly typed value, and the timer starts only
				// once its format passes.
				bindInfo = etInfoBindInputFirst.getText().toString();
				if (!TextUtils.isEmpty(bindInfo)) {
					if (clientAction == Client.BIND_MOBILE.ordinal() || clientAction == Client.REBIND_MOBILE.ordinal()) {
						if (FormatUtil.isPhoneNumber(bindInfo)) {
							mBindInfoCDT.start();
							NativeManager.requestEglsMobileVerifyForBind(bindInfo);
						} else {
							LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_21));
						}
					} else if (clientAction == Client.BIND_EMAIL.ordinal() || clientAction == Client.REBIND_EMAIL.ordinal()) {
						if (FormatUtil.isEmail(bindInfo)) {
							mBindInfoCDT.start();
							NativeManager.requestEglsMailVerifyForBind(bindInfo);
						} else {
							LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_22));
						}
					}
				} else {
					String tip = "";
					if (clientAction == Client.BIND_MOBILE.ordinal() || clientAction == Client.REBIND_MOBILE.ordinal()) {
						tip = getString(R.string.egls_agp_sys_tip_19);
					} else if (clientAction == Client.BIND_EMAIL.ordinal() || clientAction == Client.REBIND_EMAIL.ordinal()) {
						tip = getString(R.string.egls_agp_sys_tip_20);
					}
					LogUtil.toast(this, tip);
				}
			}
		} else if (v.equals(ibInfoBindClose)) {
			finish();
		}
	}

	@Override
	protected void handleResultFromPlatform(int state, int requestAction, int responseAction, String message) {
		// Dispatches on the request ordinal carried by the reply; replies for unlisted requests
		// are ignored.
		if (requestAction == Request.CAPTCHA_VALIDATE.ordinal()) {
			if (responseAction == Action.Response.SUCCESS.ordinal()) {
				AGPDebugUtil.printInfo(getString(R.string.egls_agp_sys_tip_12));
				isPassCaptcha = true;
				// cancel() does not call onFinish, so it is called directly to re-enable the
				// get-code view for the new target right away.
				mBindInfoCDT.cancel();
				mBindInfoCDT.onFinish();
				// Rebuilds the form for stage two and clears both inputs; captcha keeps the
				// validated code.
				changeUI(null);
			} else {
				isPassCaptcha = false;
				LogUtil.toast(this, message);
			}
		} else if (requestAction == Request.CAPTCHA_SEND_FOR_MOBILE_BIND.ordinal() || requestAction == Request.CAPTCHA_SEND_FOR_MOBILE_REBIND.ordinal()) {
			if (responseAction == Action.Response.SUCCESS.ordinal()) {
				AGPDebugUtil.printInfo(getString(R.string.egls_agp_sys_tip_16));
				LogUtil.toast(this, message);
			} else {
				LogUtil.toast(this, message);
			}
		} else if (requestAction == Request.SEND_MOBILE_AUTH_CODE.ordinal()) {
			if (responseAction == Action.Response.SUCCESS.ordinal()) {
				AGPDebugUtil.printInfo(getString(R.string.egls_agp_sys_tip_16));
				LogUtil.toast(this, message);
			} else {
				LogUtil.toast(this, message);
			}
		} else if (requestAction == Request.BIND_MOBILE.ordinal()) {
			if (responseAction == Action.Response.SUCCESS.ordinal()) {
				// The account key is read before any update so the database row can still be found
				// by its current value.
				String oldAccount = AGPHelper2.getInstance().getAccountInfo().getEglsAccount();
				AGPHelper2.getInstance().getAccountInfo().setMobile(bindInfo, true);
				ContentValues values = new ContentValues();
				// Reads the mobile back from the account info rather than using bindInfo, so the
				// row stores whatever form setMobile kept.
				values.put("extra_1", AGPHelper2.getInstance().getAccountInfo().getMobile());
				AccountDatabase db = new AccountDatabase(this);
				db.updateByColumn(values, "egls_account", new String[] { oldAccount });
				db.close();

				// The result code is a Client ordinal. hideProgress runs before finish to close
				// the spinner opened on submit.
				setResult(Client.BIND_MOBILE_SUCCESS.ordinal());
				hideProgress();
				LogUtil.toast(this, message);
				finish();
			} else {
				hideProgress();
				LogUtil.toast(this, message);
			}
		} else if (requestAction == Request.MOBILE_REBIND.ordinal()) {
			if (responseAction == Action.Response.SUCCESS.ordinal()) {
				String oldAccount = AGPHelper2.getInstance().getAccountInfo().getEglsAccount();
				// The stored user account is decoded before comparing. If it is itself a phone
				// number different from the new one, the login name follows the rebind; for
				// example, if it is the old number A and the rebind is to B, it becomes B.
				String account = AppUtil.deCode(AGPHelper2.getInstance().getAccountInfo().getUserAccount());
				if (FormatUtil.isPhoneNumber(account) && !account.equals(bindInfo)) {
					AGPHelper2.getInstance().getAccountInfo().setUserAccount(bindInfo, true);
				}
				AGPHelper2.getInstance().getAccountInfo().setMobile(bindInfo, true);
				ContentValues values = new ContentValues();
				// Read after setUserAccount so the row gets the possibly replaced account value.
				values.put("user_account", AGPHelper2.getInstance().getAccountInfo().getUserAccount());
				values.put("extra_1", AGPHelper2.getInstance().getAccountInfo().getMobile());
				AccountDatabase db = new AccountDatabase(this);
				db.updateByColumn(values, "egls_account", new String[] { oldAccount });
				db.close();

				setResult(Client.REBIND_MOBILE_SUCCESS.ordinal());
				hideProgress();
				LogUtil.toast(this, message);
				finish();
			} else {
				hideProgress();
				LogUtil.toast(this, message);
			}
		} else if (requestAction == Request.CAPTCHA_SEND_FOR_MAIL_BIND.ordinal() || requestAction == Request.CAPTCHA_SEND_FOR_MAIL_REBIND.ordinal()) {
			// Shares the same success and failure handling as the mobile captcha send: the server
			// message is toasted either way.
			if (responseAction == Action.Response.SUCCESS.ordinal()) {
				AGPDebugUtil.printInfo(getString(R.string.egls_agp_sys_tip_12));
				LogUtil.toast(this, message);
			} else {
				LogUtil.toast(this, message);
			}
		} else if (requestAction == Request.SEND_MAIL_AUTH_CODE.ordinal()) {
			if (responseAction == Action.Response.SUCCESS.ordinal()) {
				AGPDebugUtil.printInfo(getString(R.string.egls_agp_sys_tip_12));
				LogUtil.toast(this, message);
			} else {
				LogUtil.toast(this, message);
			}
		} else if (requestAction == Request.BIND_MAIL.ordinal()) {
			if (responseAction == Action.Response.SUCCESS.ordinal()) {
				// Same row update as the mobile bind, but the email is stored in extra_2 instead
				// of extra_1.
				String oldAccount = AGPHelper2.getInstance().getAccountInfo().getEglsAccount();
				AGPHelper2.getInstance().getAccountInfo().setMail(bindInfo, true);

				ContentValues values = new ContentValues();
				values.put("extra_2", AGPHelper2.getInstance().getAccountInfo().getMail());
				AccountDatabase db = new AccountDatabase(this);
				db.updateByColumn(values, "egls_account", new String[] { oldAccount });
				db.close();

				setResult(Client.BIND_EMAIL_SUCCESS.ordinal());
				hideProgress();
				LogUtil.toast(this, message);
				finish();
			} else {
				hideProgress();
				LogUtil.toast(this, message);
			}
		} else if (requestAction == Request.MAIL_REBIND.ordinal()) {
			if (responseAction == Action.Response.SUCCESS.ordinal()) {
				String oldAccount = AGPHelper2.getInstance().getAccountInfo().getEglsAccount();
				// Mirrors the mobile rebind: an email-style login name that differs from the new
				// email is replaced by it before the row is written.
				String account = AppUtil.deCode(AGPHelper2.getInstance().getAccountInfo().getUserAccount());
				if (FormatUtil.isEmail(account) && !account.equals(bindInfo)) {
					AGPHelper2.getInstance().getAccountInfo().setUserAccount(bindInfo, true);
				}
				AGPHelper2.getInstance().getAccountInfo().setMail(bindInfo, true);
				ContentValues values = new ContentValues();
				// Read after setUserAccount so the row gets the possibly replaced account value.
				values.put("user_account", AGPHelper2.getInstance().getAccountInfo().getUserAccount());
				values.put("extra_2", AGPHelper2.getInstance().getAccountInfo().getMail());
				AccountDatabase db = new AccountDatabase(this);
				db.updateByColumn(values, "egls_account", new String[] { oldAccount });
				db.close();

				setResult(Client.REBIND_EMAIL_SUCCESS.ordinal());
				hideProgress();
				LogUtil.toast(this, message);
				finish();
			} else {
				hideProgress();
				LogUtil.toast(this, message);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Only the first press is handled; auto-repeat events fall through to the default
			// behaviour.
			if (event.getRepeatCount() == 0) {
				if (isBindFinished) {
					// Only BIND_MOBILE and BIND_EMAIL set a result here; rebind actions finish
					// with whatever result was already set.
					if (clientAction == Client.BIND_MOBILE.ordinal()) {
						setResult(Client.BIND_MOBILE_SUCCESS.ordinal());
					} else if (clientAction == Client.BIND_EMAIL.ordinal()) {
						setResult(Client.BIND_EMAIL_SUCCESS.ordinal());
					}
				} else {
					if (clientAction == Client.BIND_MOBILE.ordinal()) {
						setResult(Client.BIND_MOBILE_CANCEL.ordinal());
					} else if (clientAction == Client.BIND_EMAIL.ordinal()) {
						setResult(Client.BIND_EMAIL_CANCEL.ordinal());
					}
				}
				finish();

				// Returning true consumes the key, so the base class does not also handle it.
				return true;
			}
			break;
		default:
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Throttles code requests. Each tick disables the get-code view and shows the seconds left;
	 * onFinish restores it.
	 */
	private class BindInfoCDT extends CountDownTimer {

		public BindInfoCDT(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			asmstvInfoBindGetVerifyCode.setClickable(true);
			asmstvInfoBindGetVerifyCode.setBackgroundResource(com.norlavex.support.R.drawable.kr_103_3);
			asmstvInfoBindGetVerifyCode.setText(getString(R.string.egls_agp_bindinfo_text_2));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			asmstvInfoBindGetVerifyCode.setClickable(false);
			asmstvInfoBindGetVerifyCode.setBackgroundResource(com.norlavex.support.R.drawable.kr_103_3_1);
			// Integer division truncates the seconds; for example, 42900 ms left displays 42.
			asmstvInfoBindGetVerifyCode.setText(getString(R.string.egls_agp_sys_tip_34) + millisUntilFinished / 1000 + getString(R.string.egls_agp_sys_tip_35));
		}
	}
}
