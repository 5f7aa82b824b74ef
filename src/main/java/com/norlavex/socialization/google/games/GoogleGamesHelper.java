package com.norlavex.socialization.google.games;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.norlavex.support.components.EglsBase;

/**
 * Google Play games achievements, which use the Google account signed in on the device.
 */
public class GoogleGamesHelper
{
	private static GoogleGamesHelper instance = null;
	
	private GoogleGamesHelper()
	{
		
	}
	
	public static synchronized GoogleGamesHelper getInstance()
	{
		if (instance == null)
		{
			instance = new GoogleGamesHelper();
		}
		return instance;
	}
	
	/** True while a Google account is signed in for the achievements. */
	public boolean isInitAchievement()
	{
		return GoogleSignIn.getLastSignedInAccount(EglsBase.gameActivity) != null;
	}
	
	public void signOutAchievement()
	{
		GoogleSignIn.getClient(EglsBase.gameActivity, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).signOut();
	}
}
