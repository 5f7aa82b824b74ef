package com.norlavex.socialization.components;

import android.app.Activity;
import android.content.Intent;

import com.norlavex.socialization.alipay.AliPayHelper;
import com.norlavex.socialization.facebook.FacebookHelper;
import com.norlavex.socialization.gash.GashHelper;
import com.norlavex.socialization.google.games.GoogleGamesHelper;
import com.norlavex.socialization.google.play.GooglePlayHelper;
import com.norlavex.socialization.google.signin.GoogleSignInHelper;
import com.norlavex.socialization.mycard.MyCardHelper;
import com.norlavex.socialization.naver.NaverHelper;
import com.norlavex.socialization.onestore.OneStoreHelperV5;
import com.norlavex.socialization.sina.WeiBoHelper;
import com.norlavex.socialization.tencent.TencentHelper;
import com.norlavex.socialization.wechat.WeChatHelper;

/**
 * Static entry of the socialization part: reads every helper's settings, forwards the game
 * activity's lifecycle and activity results, and hands out the helpers.
 */
public class AGSManager
{
	/**
	 * Each helper reads its settings here; a helper whose settings are missing stays not ready.
	 */
	public static void initSDK(Activity activity)
	{
		AGSTester.printDebug("AGSManager -> initSDK()");
		getGoogleSignInHelper().checkState(activity);
		getFacebookHelper().checkState(activity);
		getWeChatHelper().checkState(activity);
		getTencentHelper().checkState(activity);
		WeiBoHelper.getInstance().checkState(activity);
		NaverHelper.getInstance().checkState(activity);
		getGooglePlayHelper().checkState(activity);
		getOneStoreHelper().checkState(activity);
		// Alipay, MyCard and Gash read no settings; a settings check of theirs belongs here.
		
		getFacebookHelper().initFacebook(activity);
		if (getOneStoreHelper().isReady())
		{
			getOneStoreHelper().initPurchase(activity);
		}
	}
	
	/**
	 * Sign-in and share results of the channel SDKs; each helper takes only its own.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		getGoogleSignInHelper().onActivityResult(requestCode, resultCode, data);
		getFacebookHelper().onActivityResult(requestCode, resultCode, data);
		getTencentHelper().onActivityResult(requestCode, resultCode, data);
		WeiBoHelper.getInstance().onActivityResult(requestCode, resultCode, data);
	}
	
	public static void onResume(Activity activity)
	{
		getFacebookHelper().activateApp(activity);
		getOneStoreHelper().onResume();
	}
	
	public static void onPause(Activity activity)
	{
		getFacebookHelper().deactivateApp(activity);
	}
	
	public static void onDestroy()
	{
		getOneStoreHelper().onDestroy();
		getGooglePlayHelper().disposeWhenFinished();
	}
	
	public static GoogleSignInHelper getGoogleSignInHelper()
	{
		return GoogleSignInHelper.getInstance();
	}
	
	public static FacebookHelper getFacebookHelper()
	{
		return FacebookHelper.getInstance();
	}
	
	public static WeChatHelper getWeChatHelper()
	{
		return WeChatHelper.getInstance();
	}
	
	public static TencentHelper getTencentHelper()
	{
		return TencentHelper.getInstance();
	}
	
	public static GoogleGamesHelper getGoogleGamesHelper()
	{
		return GoogleGamesHelper.getInstance();
	}
	
	public static GooglePlayHelper getGooglePlayHelper()
	{
		return GooglePlayHelper.getInstance();
	}
	
	public static OneStoreHelperV5 getOneStoreHelper()
	{
		return OneStoreHelperV5.getInstance();
	}
	
	public static AliPayHelper getAliPayHelper()
	{
		return AliPayHelper.getInstance();
	}
	
	public static MyCardHelper getMyCardHelper()
	{
		return MyCardHelper.getInstance();
	}
	
	public static GashHelper getGashHelper()
	{
		return GashHelper.getInstance();
	}
}
