/*
 * Opens Naver Cafe screens and image or text post writers through the Glink SDK from a single
 * shared helper. checkState must run first: it loads the login client id, client secret and cafe
 * id from the app's meta-data, and every public entry point does nothing until all three are
 * non-empty. On the first real use, initNaver starts Glink once and registers a posted-article
 * listener. That listener reports success to the callback stored by the latest share call, and
 * only while the isBeginShare flag is set.
 */
package com.norlavex.socialization.naver;

import android.app.Activity;
import android.net.Uri;

import com.norlavex.socialization.components.AGSTester;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FormatUtil;
import com.naver.glink.android.sdk.Glink;

import java.io.File;

public class NaverHelper
{
	
	private static final int		RESULT_INIT_NAVER_SUCCESS					= 0;
	private static final int		RESULT_INIT_NAVER_WITHOUT_LOGIN_CLIENT_ID	= 1;
	private static final int		RESULT_INIT_NAVER_WITHOUT_LOGIN_CLIENT_SECRET	= 2;
	private static final int		RESULT_INIT_NAVER_WITHOUT_CAFE_ID	= 3;
	private static final int		RESULT_INIT_NAVER_WITHOUT_APP	= 4;
	
	public static final int		OPEN_FORUM_IN_HOME	= 0;
	public static final int		OPEN_FORUM_IN_NOTICE	= 1;
	public static final int		OPEN_FORUM_IN_EVENT	= 2;
	public static final int		OPEN_FORUM_IN_MENU	= 3;
	public static final int		OPEN_FORUM_IN_PROFILE	= 4;
	
	/**
	 * Created lazily by getInstance and never replaced, so the loaded settings and flags persist
	 * for the process.
	 */
	private static NaverHelper		instance									= null;
	
	private NaverShareCallback		mNaverShareCallback							= null;
	
	// 네이버 아이디 로그인 ClientId
	private String					mNaverLoginClientId							= null;
	// 네이버 아이디 로그인 ClientSecret
	private String					mNaverLoginClientSecret						= null;
	// 네이버 카페 아이디
	private String					mNaverCafeId								= null;
	
	/**
	 * Set only after Glink.init and the listener registration both succeed, so a failure there
	 * leaves it false and the next call retries.
	 */
	private boolean					isInitOK									= false;
	
	/**
	 * Raised just before a share call opens the writer and cleared by the listener on the first
	 * reported post, so one share yields at most one onSuccess.
	 */
	private boolean					isBeginShare								= false;
	
	/**
	 * Outcome of the last checkState call, returned by isReady; it starts false, so nothing runs
	 * before checkState.
	 */
	private boolean					checkState									= false;
	
	private NaverHelper()
	{
	}
	
	public static synchronized NaverHelper getInstance()
	{
		if (instance == null)
		{
			instance = new NaverHelper();
		}
		return instance;
	}
	
	/**
	 * Does nothing unless ready and not yet initialized. Integer.parseInt throws
	 * NumberFormatException for a non-numeric cafe id; every caller wraps this call in a try
	 * block, so the exception is printed and initialization is retried later.
	 */
	private void initNaver(final Activity activity, final String clientId,
			final String clientSecret, final String cafeId)
	{
		if (isReady())
		{
			if (isInitOK)
			{
				return;
			}
			isBeginShare = false;
			// Glink init
			Glink.init(activity, clientId, clientSecret,
					Integer.parseInt(cafeId));

			// 카페 글 작성 완료 시 공유 성공 콜백
			Glink.setOnPostedArticleListener(new Glink.OnPostedArticleListener()
			{

				// Ignores postId, error and depth, so any posted article, with any error value, is
				// reported as a share success.
				@Override
				public void onPostedArticle(int postId, int error, int depth)
				{
					if (mNaverShareCallback != null)
					{
						if (isBeginShare)
						{
							isBeginShare = false;
							mNaverShareCallback.onSuccess();
						}
					}
				}
			});

			isInitOK = true;
		}
	}
	
	/**
	 * Reads the meta-data keys in order and stops at the first empty one. For example, a present
	 * client id with a missing secret gives result 2, the cafe id is never read, and readiness
	 * becomes false. Calling it again re-evaluates readiness.
	 */
	public void checkState(Activity activity)
	{
		int resultCode;
		mNaverLoginClientId = AppUtil.getAppMeta(activity).getString("naver_login_client_id", null);
		if (FormatUtil.isEmpty(mNaverLoginClientId))
		{
			resultCode = RESULT_INIT_NAVER_WITHOUT_LOGIN_CLIENT_ID;
		}
		else
		{
			mNaverLoginClientSecret = AppUtil.getAppMeta(activity).getString("naver_login_client_secret", null);
			if (FormatUtil.isEmpty(mNaverLoginClientSecret))
			{
				resultCode = RESULT_INIT_NAVER_WITHOUT_LOGIN_CLIENT_SECRET;
			}
			else
			{
				mNaverCafeId = AppUtil.getAppMeta(activity).getString("naver_cafe_id", null);
				if (FormatUtil.isEmpty(mNaverCafeId))
				{
					resultCode = RESULT_INIT_NAVER_WITHOUT_CAFE_ID;
				}
				else
				{
					resultCode = RESULT_INIT_NAVER_SUCCESS;
				}
			}
		}
		AGSTester.printDebug("NaverHelper -> checkState():resultCode = " + resultCode);
		switch (resultCode)
		{
			case RESULT_INIT_NAVER_SUCCESS:
				checkState = true;
				break;
			case RESULT_INIT_NAVER_WITHOUT_LOGIN_CLIENT_ID:
			case RESULT_INIT_NAVER_WITHOUT_LOGIN_CLIENT_SECRET:
			case RESULT_INIT_NAVER_WITHOUT_CAFE_ID:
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
	 * Initializes Glink if needed and pushes the game user id only when it is non-empty. It
	 * applies the video and screenshot options, then opens the screen matching openType. Any other
	 * openType applies the options but opens nothing, and exceptions are printed and swallowed.
	 */
	public void requestNaverCafe(Activity activity, int openType, String gameUserId, boolean useVideoRecord, boolean useScreenshot)
	{
		if (isReady())
		{
			try
			{
				initNaver(activity, mNaverLoginClientId, mNaverLoginClientSecret, mNaverCafeId);
				if (!FormatUtil.isEmpty(gameUserId))
				{
					Glink.syncGameUserId(activity, gameUserId);
				}
				
				Glink.setUseVideoRecord(activity, useVideoRecord);
				Glink.setUseScreenshot(activity, useScreenshot);
				switch (openType)
				{
					case OPEN_FORUM_IN_HOME:
						Glink.startHome(activity);
						break;
					case OPEN_FORUM_IN_NOTICE:
						Glink.startNotice(activity);
						break;
					case OPEN_FORUM_IN_EVENT:
						Glink.startEvent(activity);
						break;
					case OPEN_FORUM_IN_MENU:
						Glink.startMenu(activity);
						break;
					case OPEN_FORUM_IN_PROFILE:
						Glink.startProfile(activity);
						break;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns silently, without storing the callback, unless imageSavePath names an existing
	 * regular file. Otherwise it opens Glink's image writer with that path converted to a file URI
	 * string.
	 */
	public void shareImage(Activity activity, String title, String description, String imageSavePath, NaverShareCallback callback)
	{
		if (isReady())
		{
			if (FormatUtil.isEmpty(title))
			{
				title = "";
			}
			
			if (FormatUtil.isEmpty(description))
			{
				description = "";
			}
			
			if (!FormatUtil.isEmpty(imageSavePath))
			{
				File file = new File(imageSavePath);
				if (!file.exists() || !file.isFile())
				{
					return;
				}
			}
			else
			{
				return;
			}
			try
			{
				mNaverShareCallback = callback;
				initNaver(activity, mNaverLoginClientId, mNaverLoginClientSecret, mNaverCafeId);
				// The flag must be set after initNaver, because the first initialization resets it
				// to false and would cancel the pending success report.
				isBeginShare = true;
				Glink.startImageWrite(activity, Uri.fromFile(new File(imageSavePath)).toString());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Opens Glink's empty post writer; the callback is stored before initialization so the
	 * posted-article listener can see it.
	 */
	public void shareText(Activity activity, String title, String description, NaverShareCallback callback)
	{
		if (isReady())
		{
			if (FormatUtil.isEmpty(title))
			{
				title = "";
			}
			if (FormatUtil.isEmpty(description))
			{
				description = "";
			}
			
			try
			{
				mNaverShareCallback = callback;
				initNaver(activity, mNaverLoginClientId, mNaverLoginClientSecret, mNaverCafeId);
				isBeginShare = true;
				Glink.startWrite(activity);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
	}
	
	public interface NaverShareCallback
	{
		void onSuccess();
		
		void onCancel();
		
		void onError(int errorCode, String msg);
	}
}
