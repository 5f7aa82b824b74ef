/*
 * Hosts the Unity player and relays each lifecycle callback, activity result, new intent and
 * permission result to the SDKManager singleton, so the SDK sees the same sequence of events as
 * the activity. Touches are screened while a video plays, and when the window regains focus it is
 * put into immersive fullscreen.
 */
package com.ralritra.cls.gp;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.sdk.common.SDKManager;

public class MainActivity extends com.unity3d.player.UnityPlayerActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SDKManager.getInstance().OnActivityCreate(this);
		// Sends the launch intent down the same path as later intents, so the SDK receives it once
		// at creation as well.
		onNewIntent(getIntent());		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		SDKManager.getInstance().OnActivityStart();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
		SDKManager.getInstance().OnActivityRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		SDKManager.getInstance().OnActivityResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		SDKManager.getInstance().OnActivityPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		SDKManager.getInstance().OnActivityStop();
	}

	@Override
	protected void onDestroy() {		
		// The SDK is torn down before super.onDestroy, while the activity is still fully alive.
		SDKManager.getInstance().OnActivityDestroy();	
		super.onDestroy();		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SDKManager.getInstance().OnActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		SDKManager.getInstance().OnActivityNewIntent(intent);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only the first finger-down of a gesture is checked: if a video is playing and SkipVideo
		// returns false, the touch is consumed here and never reaches the Unity view; otherwise it
		// proceeds as normal.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			SDKManager sdkMgr = SDKManager.getInstance();
			if (sdkMgr.GetIsPlayingVideo()) {
				if (!sdkMgr.SkipVideo()) {
					return false;
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Below Android M, neither the superclass nor the SDK is told about permission results.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			SDKManager.getInstance().OnActivityRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// immersive sticky fullscreen, hiding status and navigation bars
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
	}

}
