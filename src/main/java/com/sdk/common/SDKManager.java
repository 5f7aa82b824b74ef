/*
 * Binds the game's generic SDK layer to the AGPManager platform library. Lifecycle calls from the
 * activity go to the base class and then to AGPManager, and login, payment and tracking requests
 * become AGPManager calls. Login and payment run on the activity's UI thread and answer through
 * callbacks that end in the inherited success or failure reporters, with a successful login
 * storing the token and user id for the JSON sent to Unity.
 */
package com.sdk.common;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.norlavex.platform.components.AGPManager;
import com.norlavex.platform.interfaces.AGPClientPayProcessListener;
import com.norlavex.platform.interfaces.AGPInitProcessListener;
import com.norlavex.platform.interfaces.AGPLoginProcessListener;
import com.norlavex.support.base.Action;
import com.norlavex.support.utils.AppUtil;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKManager extends CommonSDKManager {
	
	private static SDKManager _instance;
	
	final int SHOW_CONVERSATION_VIP_LEVEL = 8;
	
	String _subChannelLabel = "";
	String _token = "";
	String _uid = "";
	
	HashMap<String, String> payMap = new HashMap<>();
	
	/**
	 * Creates the single instance on first use; every later call returns that same object.
	 */
	public static SDKManager getInstance(){
		if(_instance == null){
			_instance = new SDKManager();
		}
		
		return _instance;
	}
	
	public SDKManager()
	{
		_platformType = "pf_egls_tw";
		_subChannelLabel = "pf_egls_tw_google";
		
		_notifyUrl = "";
		
	}

	@Override
	public void OnActivityCreate(Activity activity) {
		super.OnActivityCreate(activity);
		
		// Initialization reports its progress to a listener that ignores it, so an init failure is
		// not seen here.
		AGPManager.initSDK(activity, AppUtil.getVersionName(activity), new AGPInitProcessListener() {
			public void onInitProcess(int tag, String info) {
				
			}
		});
		
		AGPManager.setEnableBannerSwitch(true);
	}
	
	@Override
	public void OnActivityResume() {
		super.OnActivityResume();
		
		AGPManager.onResume();
	}

	@Override
	public void OnActivityPause() {
		super.OnActivityPause();
		
		AGPManager.onPause();
	}

	@Override
	public void OnActivityNewIntent(Intent intent) {
		super.OnActivityNewIntent(intent);
		
		AGPManager.onNewIntent(intent);
	}
	
	/**
	 * Does not call a base implementation and relies on the inherited _activity having been set.
	 */
	public void OnActivityRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		AGPManager.onRequestPermissionsResult(_activity, requestCode, permissions, grantResults);
	}

	@Override
	public void OnActivityResult(int requestCode, int resultCode, Intent data) {
		super.OnActivityResult(requestCode, resultCode, data);
		
		AGPManager.onActivityResult(requestCode, resultCode, data);
	}
		
	@Override
	public void OnActivityDestroy() {
		
		AGPManager.onDestroy();
		
		super.OnActivityDestroy();
	}	

	@Override
	public void Init() {
		super.Init();
	}
	
	@Override
	public void Login(String extraPara) {		
		_activity.runOnUiThread(new Runnable() {
			public void run() {
				int loginMode= 1;
				AGPManager.eglsLogin(loginMode, new AGPLoginProcessListener() {
					@Override
					public void onTokenFailure() {
						Logout();
						Log.d("Unity", "Elgs onTokenFailure!");
					}

					@Override
					public void onLoginProcess(int action, String token, String oid, String message) {
						// Only Response.SUCCESS counts as success; any other value reports failure.
						if(action == Action.Response.SUCCESS.ordinal()){
							// Both values must be stored before OnLoginSuccess, which reads them
							// into its JSON.
							_token  = token;
							_uid = oid;
							OnLoginSuccess();
						}
						else{
							OnLoginFailed();
						}

					}

					@Override
					public void onLoginCancel() {
						OnLoginFailed();
						Log.d("Unity", "Elgs onLoginCancel!");
					}

				});
			}
		});
	}	
	
	@Override
	protected void PayImpl() {
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String payFlag = "";			
				// A count of exactly 2 selects TYPE_FLAG_MYCARD_WEB; any other count sends an
				// empty flag.
				if (_payInfo.count == 2) {
					payFlag = "TYPE_FLAG_MYCARD_WEB";
				}
				// Appending the current time in milliseconds gives each attempt a distinct custom
				// string even when customStr repeats.
				String custom = _payInfo.customStr + System.currentTimeMillis();
				// The price uses integer division by 100, so a price of 3000 is sent as "30".
				AGPManager.eglsPay(String.valueOf(_payInfo.price / 100), _payInfo.sdkCommodityId, _payInfo.commodityName,
						custom, payFlag,
									new AGPClientPayProcessListener() {
										@Override
										public void onClientPayFinish(String signedData) {
											// The signed data is not forwarded; success and
											// failure both report an empty string, and cancelling
											// counts as a failure.
											OnPaySuccess("");
										}

										@Override
										public void onClientPayError() {
											OnPayFailed("");
										}

										@Override
										public void onClientPayCancel() {
											OnPayFailed("");
										}
									});
			}
		});
	}
	
	@Override
	public void Logout(){
		OnLogout();
	}
	
	@Override
	protected void SendPlayerInfoImpl() {		

		TrackEventType t = TrackEventType.valueOf(_gameEventInfo.eventType);
		// Only login and character-creation events reach the platform; creation is first tracked
		// as a new character, then both cases call onEnterGame.
		if (t == TrackEventType.Login || t == TrackEventType.CreatePlayer) {
			if(t == TrackEventType.CreatePlayer){//应用分析
				AGPManager.getAppsFlyerHelper().trackEventNewCharacter();
			}
			
			AGPManager.onEnterGame();
		}
		
		
	}
	
	@Override
	public void OnLoginSuccess() {
		// Both channel and channelLabel carry _platformType, while subChannelLabel carries the
		// separate sub-channel label; productCode and customParam stay empty.
		JSONObject jsonobj = new JSONObject();
		try {
			jsonobj.put("userId", _uid);
			jsonobj.put("token", _token);
			jsonobj.put("productCode", "");
			jsonobj.put("channel", _platformType);
			jsonobj.put("channelLabel", _platformType);
			jsonobj.put("subChannelLabel", _subChannelLabel);
			jsonobj.put("customParam", "");
			UnityPlayer.UnitySendMessage("SDK_Object", "OnLoginSuccess", jsonobj.toString());
		} catch (JSONException e) {
			// If building the JSON fails, no message is sent to Unity.
			e.printStackTrace();
		}

	}
	
	@Override
	public void TrackEvent(int ev) {
		TrackEventType t = TrackEventType.valueOf(ev);
		// Only the two game-update events are tracked; any other type is ignored.
		switch (t) {
		case GameUpdateStart:
			AGPManager.getAppsFlyerHelper().trackEventOneLoadStart();
			break;
		case GameUpdateFinished:
			AGPManager.getAppsFlyerHelper().trackEventOneLoadComplete();
			break;

		default:
			break;
		}
	}
	@Override
	public String GetChannelLabel() {		
		// Returns the sub-channel label rather than _platformType.
		return _subChannelLabel;
	}
	
}
