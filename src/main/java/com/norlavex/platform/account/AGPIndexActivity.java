/*
 * Shows the login entry screen and turns each choice into a platform login call or a jump to
 * another account screen. onCreate first sends the user to AGPCheckRulesActivity and finishes if
 * the required terms are not accepted; otherwise it creates a fresh PlayerInfo, inflates the
 * layout, binds the views and sets which controls show for the current publishment region. Each
 * login button stamps an account type code on that shared PlayerInfo before calling AGPHelper2
 * login, and handleResultFromPlatform closes the screen on success. The close button and the back
 * key report a cancel to the login listener.
 */
package com.norlavex.platform.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlavex.agp.R;
import com.norlavex.platform.components.AGPBaseActivity;
import com.norlavex.platform.components.AGPHelper;
import com.norlavex.platform.components.AGPHelper2;
import com.norlavex.platform.request.PlayerInfo;
import com.norlavex.support.base.Action;
import com.norlavex.support.components.EglsBase;

public class AGPIndexActivity extends AGPBaseActivity implements OnClickListener
{
	/**
	 * Stays null until initData runs in onCreate, so every click and the quick-login call rely on
	 * onCreate having passed the terms check; each login click overwrites its account type before
	 * reuse.
	 */
	private PlayerInfo mAGPPlayer = null;

	private ConstraintLayout clIndexFrame;
	private ImageButton ibIndexClose, ibIndexGuestLogin, ibIndexChannelGoogle, ibIndexChannelFacebook, ibIndexChannelEgls, ibIndexChannelWeChat, ibIndexChannelQQ;
	private ImageView ivIndexGuestLogin, ivIndexLineLeft, ivIndexLineRight, ivIndexLineKR;
	private TextView tvIndexGuestLogin, tvIndexHyphen, tvIndexTip, tvIndexOR, tvIndexWarningKR;
	private Button btnIndexRegister, btnIndexGuestLoginKR, btnIndexAccountLogin;

	/**
	 * Set only on a SUCCESS response, so a back press after a successful login closes nothing and
	 * reports no cancel.
	 */
	private boolean isLogin = false;

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);

		// KR builds need both agreement and policy accepted, other builds only the agreement; the
		// early return skips layout and view binding entirely.
		if (EglsBase.isKRPublishment())
		{
			if (!AGPHelper.agreementAccepted || !AGPHelper.policyAccepted)
			{
				startActivity(new Intent(this, AGPCheckRulesActivity.class));
				finish();
				return;
			}
		}
		else
		{
			if (!AGPHelper.agreementAccepted)
			{
				startActivity(new Intent(this, AGPCheckRulesActivity.class));
				finish();
				return;
			}
		}

		// Must precede the quick-login call below, which uses mAGPPlayer.
		initData();

		setContentView(R.layout.egls_agp_index_layout);

		initViews();

		// In quick-login mode changeUI has already hidden the whole frame, and login starts at
		// once with type "0", the same code the guest buttons send.
		if (AGPHelper.isQuickLoginMode())
		{
			mAGPPlayer.setAccountType("0");
			AGPHelper2.getInstance().login(this, AGPHelper.isNeedLogout(), false, mAGPPlayer);
		}
		else
		{
			AGPHelper2.getInstance().getAppsFlyerHelper().trackEventOneCallLogin();
		}
	}

	@Override
	protected void handleResultFromPlatform(final int state, final int requestAction, final int responseAction, final String message)
	{
		// Only SUCCESS closes the screen; any other response leaves it open so the user can pick
		// again, and state and message are not used.
		if (responseAction == Action.Response.SUCCESS.ordinal())
		{
			isLogin = true;
			closeSelf();
		}
	}

	@Override
	public void onClick(final View v)
	{
		// Cancel is reported only when a login listener is registered; the screen closes either
		// way.
		if (v.equals(ibIndexClose))
		{
			if (EglsBase.isKRPublishment())
			{
				if (AGPHelper2.getInstance().getLoginListener() != null)
					AGPHelper2.getInstance().getLoginListener().onLoginCancel();
			}
			else
			{
				if (AGPHelper2.getInstance().getLoginListener() != null)
					AGPHelper2.getInstance().getLoginListener().onLoginCancel();
			}
			closeSelf();
		}
		else if (v.equals(ibIndexChannelEgls) || v.equals(btnIndexAccountLogin))
		{
			// The Egls channel icon and the account login button lead to the same screen, and this
			// one finishes so it is not left behind it.
			startActivity(new Intent(this, AGPAccountLoginActivity.class));
			closeSelf();
		}
		else if (v.equals(btnIndexRegister))
		{
			Intent toRegister = new Intent(this, AGPNewAccountActivity.class);
			// The receiving activity reads the REGISTER action ordinal under the "clientAction"
			// key.
			toRegister.putExtra("clientAction", Action.Client.REGISTER.ordinal());
			startActivity(toRegister);
			closeSelf();
		}
		else if (v.equals(ibIndexGuestLogin) || v.equals(btnIndexGuestLoginKR))
		{
			// The guest icon and the KR guest button share type "0"; WeChat sends "4", QQ "5",
			// Google "2" and Facebook "3" below.
			mAGPPlayer.setAccountType("0");
			AGPHelper2.getInstance().login(this, AGPHelper.isNeedLogout(), false, mAGPPlayer);
		}
		else if (v.equals(ibIndexChannelWeChat))
		{
			mAGPPlayer.setAccountType("4");
			AGPHelper2.getInstance().login(this, AGPHelper.isNeedLogout(), false, mAGPPlayer);
		}
		else if (v.equals(ibIndexChannelQQ))
		{
			mAGPPlayer.setAccountType("5");
			AGPHelper2.getInstance().login(this, AGPHelper.isNeedLogout(), false, mAGPPlayer);
		}
		else if (v.equals(ibIndexChannelGoogle))
		{
			mAGPPlayer.setAccountType("2");
			AGPHelper2.getInstance().login(this, AGPHelper.isNeedLogout(), false, mAGPPlayer);
		}
		else if (v.equals(ibIndexChannelFacebook))
		{
			mAGPPlayer.setAccountType("3");
			AGPHelper2.getInstance().login(this, AGPHelper.isNeedLogout(), false, mAGPPlayer);
		}
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event)
	{
		// A first back press is consumed here (returns true); after a successful login it does
		// nothing. Repeated back events and all other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			if (!isLogin)
			{
				if (AGPHelper2.getInstance().getLoginListener() != null)
					AGPHelper2.getInstance().getLoginListener().onLoginCancel();
				closeSelf();
			}
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	private void initData()
	{
		mAGPPlayer = new PlayerInfo();
	}

	/**
	 * Every clickable view gets this activity as listener whatever its visibility; changeUI at the
	 * end needs all fields bound first.
	 */
	private void initViews()
	{
		clIndexFrame = (ConstraintLayout) findViewById(R.id.cl_index_frame);

		ibIndexClose = (ImageButton) findViewById(R.id.ib_index_close);
		ibIndexClose.setOnClickListener(this);
		// 游客登录
		ibIndexGuestLogin = (ImageButton) findViewById(R.id.ib_index_guest_login);
		ibIndexGuestLogin.setOnClickListener(this);
		ivIndexGuestLogin = (ImageView) findViewById(R.id.iv_index_guest_login);
		tvIndexGuestLogin = (TextView) findViewById(R.id.tv_index_guest_login);

		btnIndexAccountLogin = (Button) findViewById(R.id.btn_index_account_login);
		btnIndexAccountLogin.setOnClickListener(this);
		btnIndexRegister = (Button) findViewById(R.id.btn_index_register);
		btnIndexRegister.setOnClickListener(this);
		tvIndexHyphen = (TextView) findViewById(R.id.tv_index_hyphen);

		ibIndexChannelGoogle = (ImageButton) findViewById(R.id.ib_index_channel_google);
		ibIndexChannelGoogle.setOnClickListener(this);
		ibIndexChannelFacebook = (ImageButton) findViewById(R.id.ib_index_channel_facebook);
		ibIndexChannelFacebook.setOnClickListener(this);

		tvIndexTip = (TextView) findViewById(R.id.tv_index_tip);
		ibIndexChannelEgls = (ImageButton) findViewById(R.id.ib_index_channel_egls);
		ibIndexChannelEgls.setOnClickListener(this);
		ibIndexChannelWeChat = (ImageButton) findViewById(R.id.ib_index_channel_wechat);
		ibIndexChannelWeChat.setOnClickListener(this);
		ibIndexChannelQQ = (ImageButton) findViewById(R.id.ib_index_channel_qq);
		ibIndexChannelQQ.setOnClickListener(this);

		ivIndexLineLeft = (ImageView) findViewById(R.id.iv_index_line_left);
		ivIndexLineRight = (ImageView) findViewById(R.id.iv_index_line_right);
		tvIndexOR = (TextView) findViewById(R.id.tv_index_or);
		btnIndexGuestLoginKR = (Button) findViewById(R.id.btn_index_guest_login_kr);
		btnIndexGuestLoginKR.setOnClickListener(this);
		ivIndexLineKR = (ImageView) findViewById(R.id.iv_index_line_kr);
		tvIndexWarningKR = (TextView) findViewById(R.id.tv_index_warning_kr);

		changeUI();
	}

	/**
	 * Only switches views to VISIBLE or GONE, so anything not touched keeps the visibility from
	 * the layout. CN shows the Egls icon, WeChat and QQ per their flags, and guest login, while
	 * hiding account login and register; KR shows Google and Facebook per flags plus the KR guest
	 * button and warning; other regions show Google, Facebook, guest, account login and register.
	 */
	private void changeUI()
	{
		if (AGPHelper.isQuickLoginMode())
		{
			clIndexFrame.setVisibility(View.GONE);
		}
		else
		{
			if (EglsBase.isCNPublishment())
			{
				tvIndexTip.setVisibility(View.VISIBLE);
				ibIndexChannelEgls.setVisibility(View.VISIBLE);
				if (AGPHelper.wechatLoginEnabled)
				{
					ibIndexChannelWeChat.setVisibility(View.VISIBLE);
				}
				if (AGPHelper.qqLoginEnabled)
				{
					ibIndexChannelQQ.setVisibility(View.VISIBLE);
				}
				ivIndexLineLeft.setVisibility(View.VISIBLE);
				ivIndexLineRight.setVisibility(View.VISIBLE);
				tvIndexOR.setVisibility(View.VISIBLE);
				ibIndexGuestLogin.setVisibility(View.VISIBLE);
				ivIndexGuestLogin.setVisibility(View.VISIBLE);
				tvIndexGuestLogin.setVisibility(View.VISIBLE);
				btnIndexAccountLogin.setVisibility(View.GONE);
				btnIndexRegister.setVisibility(View.GONE);
				tvIndexHyphen.setVisibility(View.GONE);
			}
			else if (EglsBase.isKRPublishment())
			{
				if (AGPHelper.googleLoginEnabled)
				{
					ibIndexChannelGoogle.setVisibility(View.VISIBLE);
				}
				if (AGPHelper.facebookLoginEnabled)
				{
					ibIndexChannelFacebook.setVisibility(View.VISIBLE);
				}
				btnIndexGuestLoginKR.setVisibility(View.VISIBLE);
				ivIndexLineKR.setVisibility(View.VISIBLE);
				tvIndexWarningKR.setVisibility(View.VISIBLE);
			}
			else
			{
				if (AGPHelper.googleLoginEnabled)
				{
					ibIndexChannelGoogle.setVisibility(View.VISIBLE);
				}
				if (AGPHelper.facebookLoginEnabled)
				{
					ibIndexChannelFacebook.setVisibility(View.VISIBLE);
				}
				ibIndexGuestLogin.setVisibility(View.VISIBLE);
				ivIndexGuestLogin.setVisibility(View.VISIBLE);
				tvIndexGuestLogin.setVisibility(View.VISIBLE);
				btnIndexAccountLogin.setVisibility(View.VISIBLE);
				btnIndexRegister.setVisibility(View.VISIBLE);
				tvIndexHyphen.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * The single exit point used after success, cancel and navigation; it only finishes the
	 * activity.
	 */
	private void closeSelf()
	{
		finish();
	}
}
