package com.sdk.common;

import android.app.Activity;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Engine-facing base of the channel SDK managers. The engine calls the public upper-case methods;
 * results go back to the engine's "SDK_Object" through UnityPlayer.UnitySendMessage.
 */
public class CommonSDKManager {

	/** What the engine's Pay JSON carries (price in cents). */
	public static class PayInfo {
		public int count;
		public String customStr;
		public int price;
		public String sdkCommodityId;
		public String commodityName;
	}

	/** What the engine's SendPlayerInfo JSON carries. */
	public static class GameEventInfo {
		public int eventType;
	}

	protected String _platformType = "";
	protected String _notifyUrl = "";
	protected Activity _activity;
	protected PayInfo _payInfo = new PayInfo();
	protected GameEventInfo _gameEventInfo = new GameEventInfo();

	private boolean _isPlayingVideo = false;
	private boolean _isVideoSkippable = false;

	public void OnActivityCreate(Activity activity) {
		_activity = activity;
	}

	public void OnActivityStart() {
	}

	public void OnActivityRestart() {
	}

	public void OnActivityResume() {
	}

	public void OnActivityPause() {
	}

	public void OnActivityStop() {
	}

	public void OnActivityNewIntent(Intent intent) {
	}

	public void OnActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void OnActivityDestroy() {
	}

	public void Init() {
	}

	public void Login(String extraPara) {
	}

	/**
	 * JSON keys: price (cents), sdkCommodityId, commodityName, customStr, count.
	 */
	public void Pay(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			_payInfo.price = obj.optInt("price");
			_payInfo.sdkCommodityId = obj.optString("sdkCommodityId");
			_payInfo.commodityName = obj.optString("commodityName");
			_payInfo.customStr = obj.optString("customStr");
			_payInfo.count = obj.optInt("count");
		} catch (JSONException e) {
			e.printStackTrace();
			OnPayFailed("");
			return;
		}
		PayImpl();
	}

	protected void PayImpl() {
	}

	public void Logout() {
	}

	/**
	 * JSON key: eventType (a TrackEventType ordinal).
	 */
	public void SendPlayerInfo(String json) {
		try {
			_gameEventInfo.eventType = new JSONObject(json).optInt("eventType");
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		SendPlayerInfoImpl();
	}

	protected void SendPlayerInfoImpl() {
	}

	public void TrackEvent(int ev) {
	}

	public String GetChannelLabel() {
		return _platformType;
	}

	public void OnLoginSuccess() {
		UnityPlayer.UnitySendMessage("SDK_Object", "OnLoginSuccess", "");
	}

	public void OnLoginFailed() {
		UnityPlayer.UnitySendMessage("SDK_Object", "OnLoginFailed", "");
	}

	public void OnPaySuccess(String message) {
		UnityPlayer.UnitySendMessage("SDK_Object", "OnPaySuccess", message);
	}

	public void OnPayFailed(String message) {
		UnityPlayer.UnitySendMessage("SDK_Object", "OnPayFailed", message);
	}

	public void OnLogout() {
		UnityPlayer.UnitySendMessage("SDK_Object", "OnLogout", "");
	}

	/** The engine reports a video starting (playing true) or ending (playing false). */
	public void SetPlayingVideo(boolean playing, boolean skippable) {
		_isPlayingVideo = playing;
		_isVideoSkippable = skippable;
	}

	public boolean GetIsPlayingVideo() {
		return _isPlayingVideo;
	}

	/** Whether a touch-down may go through to the playing video (the engine then skips it). */
	public boolean SkipVideo() {
		return _isVideoSkippable;
	}
}
