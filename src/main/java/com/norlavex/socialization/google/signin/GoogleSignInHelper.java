package com.norlavex.socialization.google.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.norlavex.socialization.components.AGSTester;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FormatUtil;

/**
 * Google sign-in. The sign-in screen answers through the activity result of the page that asked,
 * which AGSManager.onActivityResult hands on to this helper.
 */
public class GoogleSignInHelper
{
	private static final int			RC_SIGN_IN				= 9001;
	
	private static GoogleSignInHelper	instance				= null;
	
	private GoogleSignInCallback		mGoogleSignInCallback	= null;
	private String						mServerClientId			= null;
	private boolean						checkState				= false;
	
	public interface GoogleSignInCallback
	{
		void onCancel();
		
		void onError();
		
		void onSuccess(String channelToken, String openId, String displayName);
	}
	
	private GoogleSignInHelper()
	{
		
	}
	
	public static synchronized GoogleSignInHelper getInstance()
	{
		if (instance == null)
		{
			instance = new GoogleSignInHelper();
		}
		return instance;
	}
	
	/**
	 * The ID token is issued for the server client id of the google_server_client_id setting.
	 */
	public void checkState(Activity activity)
	{
		mServerClientId = AppUtil.getAppMeta(activity).getString("google_server_client_id", null);
		checkState = !FormatUtil.isEmpty(mServerClientId);
		AGSTester.printDebug("GoogleSignInHelper -> checkState():" + checkState);
	}
	
	public boolean isReady()
	{
		return checkState;
	}
	
	/**
	 * isNeedLogout signs the last Google account out first, so that an account can be chosen.
	 */
	public void requestLogin(Activity activity, boolean isNeedLogout, GoogleSignInCallback callback)
	{
		AGSTester.printDebug("GoogleSignInHelper -> requestLogin()");
		if (!isReady())
		{
			callback.onError();
			return;
		}
		mGoogleSignInCallback = callback;
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestIdToken(mServerClientId).build();
		GoogleSignInClient client = GoogleSignIn.getClient(activity, gso);
		if (isNeedLogout)
		{
			client.signOut();
		}
		activity.startActivityForResult(client.getSignInIntent(), RC_SIGN_IN);
	}
	
	/**
	 * The account's display name goes out as the third value, the text shown for the account.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode != RC_SIGN_IN || mGoogleSignInCallback == null)
		{
			return;
		}
		Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
		try
		{
			GoogleSignInAccount account = task.getResult(ApiException.class);
			mGoogleSignInCallback.onSuccess(account.getIdToken(), account.getId(), account.getDisplayName());
		}
		catch (ApiException e)
		{
			AGSTester.printDebug("GoogleSignInHelper -> onActivityResult():statusCode = " + e.getStatusCode());
			if (e.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED)
			{
				mGoogleSignInCallback.onCancel();
			}
			else
			{
				mGoogleSignInCallback.onError();
			}
		}
	}
}
