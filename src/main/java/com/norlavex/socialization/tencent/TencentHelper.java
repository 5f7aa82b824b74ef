/*
 * Signs a user in with QQ through the Tencent SDK and reports to a TencentSignInCallback.
 * checkState must run first, because it reads qq_app_id from app metadata. requestLogin then
 * creates the Tencent instance once and logs in. On success it stores the openid and token on that
 * instance and then fetches the nickname. The login listener is kept in a field so that
 * onActivityResult can pass the activity result to the SDK.
 */
package com.norlavex.socialization.tencent;

import android.app.Activity;
import android.content.Intent;

import com.norlavex.socialization.components.AGSTester;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FormatUtil;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * QQ sign-in. The QQ login screen answers through the activity result of the page that asked,
 * which AGSManager.onActivityResult hands on to this helper.
 */
public class TencentHelper
{
	private static TencentHelper	instance		= null;
	
	private Tencent					mTencent		= null;
	private IUiListener				mLoginListener	= null;
	private String					mQQAppId		= null;
	/**
	 * True only when qq_app_id is present and non-empty; while it is false, requestLogin answers
	 * onError.
	 */
	private boolean					checkState		= false;
	
	/** Note the order: openId comes before channelToken. */
	public interface TencentSignInCallback
	{
		void onCancel();
		
		void onError();
		
		void onSuccess(String openId, String channelToken, String displayName);
	}
	
	private TencentHelper()
	{
		
	}
	
	public static synchronized TencentHelper getInstance()
	{
		if (instance == null)
		{
			instance = new TencentHelper();
		}
		return instance;
	}
	
	public void checkState(Activity activity)
	{
		mQQAppId = AppUtil.getAppMeta(activity).getString("qq_app_id", null);
		checkState = !FormatUtil.isEmpty(mQQAppId);
		AGSTester.printDebug("TencentHelper -> checkState():" + checkState);
	}
	
	public boolean isReady()
	{
		return checkState;
	}
	
	/**
	 * After the login the nickname is asked for; it goes out as the third value, the text shown
	 * for the account ("" when it cannot be had).
	 */
	public void requestLogin(final Activity activity, boolean isNeedLogout, final TencentSignInCallback callback)
	{
		AGSTester.printDebug("TencentHelper -> requestLogin()");
		if (!isReady())
		{
			callback.onError();
			return;
		}
		if (mTencent == null)
		{
			// Created on the first login with the app id read at that time and the application
			// context, then reused on later logins.
			mTencent = Tencent.createInstance(mQQAppId, activity.getApplicationContext());
		}
		if (isNeedLogout)
		{
			mTencent.logout(activity);
		}
		// Replaced on each login, so an activity result goes to the listener of the latest
		// request.
		mLoginListener = new IUiListener()
		{
			@Override
			public void onComplete(Object response)
			{
				JSONObject json = (JSONObject) response;
				final String openId = json.optString("openid");
				final String accessToken = json.optString("access_token");
				// openid and token are set first so the QQToken given to UserInfo carries them.
				mTencent.setOpenId(openId);
				mTencent.setAccessToken(accessToken, json.optString("expires_in"));
				new UserInfo(activity, mTencent.getQQToken()).getUserInfo(new IUiListener()
				{
					@Override
					public void onComplete(Object info)
					{
						callback.onSuccess(openId, accessToken, ((JSONObject) info).optString("nickname"));
					}
					
					@Override
					public void onError(UiError error)
					{
						// A nickname request that fails or is cancelled still counts as a login;
						// only the display name is lost.
						callback.onSuccess(openId, accessToken, "");
					}
					
					@Override
					public void onCancel()
					{
						callback.onSuccess(openId, accessToken, "");
					}
				});
			}
			
			@Override
			public void onError(UiError error)
			{
				AGSTester.printDebug("TencentHelper -> onError():" + error.errorMessage);
				callback.onError();
			}
			
			@Override
			public void onCancel()
			{
				callback.onCancel();
			}
		};
		mTencent.login(activity, "all", mLoginListener);
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Nothing is passed on until requestLogin has set a listener.
		if (mLoginListener != null)
		{
			Tencent.onActivityResultData(requestCode, resultCode, data, mLoginListener);
		}
	}
}
