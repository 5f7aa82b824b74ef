/*
 * Handles Sina Weibo login and sharing through one shared helper that must be prepared by
 * checkState, which requires a non-empty app key from the app's meta-data. On first use, initWeiBo
 * installs the SDK with an AuthInfo built from that key, a fixed redirect URL and an empty scope.
 * It also creates the SSO and share handlers bound to that call's Activity, plus one share
 * listener that forwards to whichever callback was stored last. Login and share results return
 * through onActivityResult, which the host Activity must forward. Each share method stores its
 * callback, initializes, builds a WeiboMultiMessage and passes it to shareMessage with false.
 */
package com.norlavex.socialization.sina;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.norlavex.socialization.components.AGSTester;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FormatUtil;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;

import java.io.File;

public class WeiBoHelper
{
	
	private static final int		RESULT_INIT_WEIBO_SUCCESS		= 0;
	private static final int		RESULT_INIT_WEIBO_WITHOUT_APPKEY	= 1;
	private static final int		RESULT_INIT_WEIBO_WITHOUT_SECRET	= 2;
	private static final int		RESULT_INIT_WEIBO_WITHOUT_APP	= 3;
	
	/**
	 * Created lazily by getInstance and kept for the process, together with its handlers and
	 * callbacks.
	 */
	private static WeiBoHelper		instance						= null;
	
	/** 微博事件回掉接口 */
	private WeiBoShareCallback		mWeiBoShareCallback;
	/** 微博 AppKey */
	private String					mWeiBoAppKey					= null;
	/**
	 * Passed into AuthInfo together with the app key and scope when the SDK is installed.
	 */
	private String					mWeiBoRedirectUrl				= "https://api.weibo.com/oauth2/default.html";
	private String					mWeiBoScope						= "";
	
	/** 微博登录授权的 SsoHandler */
	private SsoHandler				mSsoHandler;
	
	/**
	 * Replaced on every requestLogin; the auth listener reads this field when an event arrives, so
	 * only the most recent caller is notified.
	 */
	private WeiBoSignInCallback		mWeiBoSignInCallback;
	
	/** 微博分享的handler */
	private WbShareHandler			mWbShareHandler;
	/**
	 * Built once in initWeiBo and handed to doResultIntent, so share results reach the current
	 * mWeiBoShareCallback.
	 */
	private WbShareCallback			mWbShareCallback;
	
	/**
	 * Once true, later calls never rebuild the handlers, so they stay bound to the Activity passed
	 * on the first call.
	 */
	private boolean					isInitOK						= false;
	
	private boolean					checkState						= false;
	
	private WeiBoHelper()
	{
		
	}
	
	public static synchronized WeiBoHelper getInstance()
	{
		if (instance == null)
		{
			instance = new WeiBoHelper();
		}
		return instance;
	}
	
	/**
	 * No-op unless checkState succeeded and nothing was built yet. After it runs, mSsoHandler and
	 * mWbShareHandler are non-null, which the login and share methods rely on.
	 */
	private void initWeiBo(final Activity activity)
	{
		if (isReady())
		{
			if (isInitOK)
			{
				return;
			}
			AuthInfo authInfo = new AuthInfo(activity, mWeiBoAppKey, mWeiBoRedirectUrl, mWeiBoScope);
			WbSdk.install(activity, authInfo);
			
			mSsoHandler = new SsoHandler(activity);
			
			// Share
			mWbShareHandler = new WbShareHandler(activity);
			mWbShareHandler.registerApp();
			
			mWbShareCallback = new WbShareCallback()
			{
				
				@Override
				public void onWbShareSuccess()
				{
					if (mWeiBoShareCallback != null)
					{
						mWeiBoShareCallback.onSuccess();
					}
				}
				
				@Override
				public void onWbShareFail()
				{
					if (mWeiBoShareCallback != null)
					{
						// A failed share is reported as error code 2 with an empty message.
						mWeiBoShareCallback.onError(2, "");
					}
				}
				
				@Override
				public void onWbShareCancel()
				{
					if (mWeiBoShareCallback != null)
					{
						mWeiBoShareCallback.onCancel();
					}
				}
			};
			
			isInitOK = true;
		}
	}
	
	/**
	 * Only the app key is checked, so readiness depends on that one value, and every non-zero code
	 * in the switch clears readiness.
	 */
	public void checkState(Activity activity)
	{
		int resultCode;
		mWeiBoAppKey = AppUtil.getAppMeta(activity).getString("wb_app_key", null);
		if (TextUtils.isEmpty(mWeiBoAppKey))
		{
			resultCode = RESULT_INIT_WEIBO_WITHOUT_APPKEY;
		}
		else
		{
			
			resultCode = RESULT_INIT_WEIBO_SUCCESS;
		}
		
		AGSTester.printDebug("WeiBoHelper -> checkState():resultCode = " + resultCode);
		
		switch (resultCode)
		{
			case RESULT_INIT_WEIBO_SUCCESS:
				checkState = true;
				break;
			case RESULT_INIT_WEIBO_WITHOUT_APPKEY:
			case RESULT_INIT_WEIBO_WITHOUT_SECRET:
			case RESULT_INIT_WEIBO_WITHOUT_APP:
			default:
				checkState = false;
				break;
				
		}
	}
	
	public boolean isReady()
	{
		return checkState;
	}
	
	/**
	 * Forwards every result to both handlers without filtering by requestCode. Before initWeiBo
	 * has run, both handlers are null and nothing happens.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (isReady())
		{
			/** 当SSO授权 Activity 退出时，该函数被调用 */
			if (mSsoHandler != null)
			{
				mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
			
			if (mWbShareHandler != null)
			{
				mWbShareHandler.doResultIntent(data, mWbShareCallback);
			}
		}
	}
	
	/**
	 * Stores the callback, initializes, then starts authorization. On success the token and uid
	 * are passed on with an empty third argument, and a null token produces no callback at all.
	 */
	public void requestLogin(Activity activity, final boolean useSso, WeiBoSignInCallback callback)
	{
		if (isReady())
		{
			mWeiBoSignInCallback = callback;
			
			initWeiBo(activity);
			
			mSsoHandler.authorize(new WbAuthListener()
			{
				@Override
				public void onSuccess(Oauth2AccessToken oauth2AccessToken)
				{
					if (mWeiBoSignInCallback != null && oauth2AccessToken != null)
					{
						mWeiBoSignInCallback.onSuccess(oauth2AccessToken.getToken(), oauth2AccessToken.getUid(), "");
					}
				}
				
				@Override
				public void cancel()
				{
					if (mWeiBoSignInCallback != null)
					{
						mWeiBoSignInCallback.onCancel();
					}
				}
				
				@Override
				public void onFailure(WbConnectErrorMessage errorMessage)
				{
					if (mWeiBoSignInCallback != null)
					{
						mWeiBoSignInCallback.onError();
					}
				}
			});
		}
	}
	
	/**
	 * A null bitmap returns silently without storing the callback, so the previous caller's
	 * callback stays active.
	 */
	public void shareImage(Activity activity, String title, String description, Bitmap bitmap, WeiBoShareCallback callback)
	{
		if (isReady())
		{
			if (FormatUtil.isEmpty(description))
			{
				description = "";
			}
			
			if (bitmap == null)
			{
				return;
			}
			
			mWeiBoShareCallback = callback;
			
			initWeiBo(activity);
			// 初始化微博的分享消息
			try
			{
				ImageObject imageObject = new ImageObject();
				imageObject.title = title;
				imageObject.description = description;
				imageObject.setImageObject(bitmap);
				WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
				weiboMessage.imageObject = imageObject;
				mWbShareHandler.shareMessage(weiboMessage, false);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Requires imagePath to name an existing regular file. The path is set on the image object,
	 * and the decoded bitmap is also attached to it.
	 */
	public void shareImage(Activity activity, String title, String description, String imagePath, WeiBoShareCallback callback)
	{
		if (isReady())
		{
			if (FormatUtil.isEmpty(description))
			{
				description = "";
			}
			
			if (!FormatUtil.isEmpty(imagePath))
			{
				File file = new File(imagePath);
				if (!file.exists() || !file.isFile())
				{
					return;
				}
			}
			else
			{
				return;
			}
			
			mWeiBoShareCallback = callback;
			
			initWeiBo(activity);
			// 初始化微博的分享消息
			try
			{
				ImageObject imageObject = new ImageObject();
				imageObject.title = title;
				imageObject.description = description;
				imageObject.imagePath = imagePath;
				// BitmapFactory.decodeFile returns null when the file cannot be decoded as an
				// image; that null is passed on to setImageObject.
				Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
				imageObject.setImageObject(bitmap);
				WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
				weiboMessage.imageObject = imageObject;
				mWbShareHandler.shareMessage(weiboMessage, false);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns silently when webUrl is empty; the image is optional. An ImageObject is always
	 * attached, and it gets a path and bitmap only when imagePath is an existing regular file.
	 */
	public void shareLink(Activity activity, String title, String description, String imagePath, String webUrl, WeiBoShareCallback callback)
	{
		if (isReady())
		{
			if (FormatUtil.isEmpty(description))
			{
				description = "";
			}
			if (FormatUtil.isEmpty(webUrl))
			{
				return;
			}
			
			mWeiBoShareCallback = callback;
			
			initWeiBo(activity);
			// 初始化微博的分享消息
			try
			{
				WebpageObject webpageObject = new WebpageObject();
				webpageObject.title = title;
				webpageObject.description = description;
				webpageObject.actionUrl = webUrl;
				ImageObject imageObject = new ImageObject();
				if (!FormatUtil.isEmpty(imagePath))
				{
					File file = new File(imagePath);
					if (file.exists() && file.isFile())
					{
						imageObject.imagePath = imagePath;
						Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
						imageObject.setImageObject(bitmap);
					}
				}
				WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
				weiboMessage.mediaObject = webpageObject;
				weiboMessage.imageObject = imageObject;
				
				mWbShareHandler.shareMessage(weiboMessage, false);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Description is required and is used as both the description and the body text; an empty
	 * title becomes an empty string.
	 */
	public void shareText(Activity activity, String title, String description, WeiBoShareCallback callback)
	{
		if (isReady())
		{
			if (FormatUtil.isEmpty(title))
			{
				title = "";
			}
			if (FormatUtil.isEmpty(description))
			{
				return;
			}
			mWeiBoShareCallback = callback;
			
			initWeiBo(activity);
			// 初始化微博的分享消息
			try
			{
				TextObject textObject = new TextObject();
				textObject.title = title;
				textObject.description = description;
				textObject.text = description;
				WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
				weiboMessage.textObject = textObject;
				mWbShareHandler.shareMessage(weiboMessage, false);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Receives the login result; the third argument is always an empty string in requestLogin.
	 */
	public interface WeiBoSignInCallback
	{
		void onSuccess(String token, String uid, String gameUserId);
		
		void onCancel();
		
		void onError();
	}
	
	/**
	 * Implemented by share callers; this helper calls onSuccess, onCancel, or onError with code 2.
	 */
	public interface WeiBoShareCallback
	{
		void onSuccess();
		
		void onCancel();
		
		void onError(int errorCode, String msg);
	}
}
