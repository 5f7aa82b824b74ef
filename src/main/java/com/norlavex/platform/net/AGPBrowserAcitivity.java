/*
 * Shows a web page in a WebView with JavaScript on and keeps every link inside that view. When the
 * user presses back, it sets a result code matching the action that launched it, then closes. The
 * intent extras must be read before the page loads, because the URL comes from them.
 */
package com.norlavex.platform.net;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norlavex.agp.R;
import com.norlavex.support.base.Action;

public class AGPBrowserAcitivity extends Activity {
	private int clientAction;
	private String url;
	private WebView webView;

	private void bindViews() {
		webView = (WebView) findViewById(R.id.wv_browser);
	}

	private void readIntentExtras() {
		Intent intent = getIntent();
		// A missing extra gives 0, and the back-key mapping below compares that value against the
		// action ordinals.
		clientAction = intent.getIntExtra("clientAction", 0);
		url = intent.getStringExtra("url");
	}

	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		readIntentExtras();
		setContentView(R.layout.egls_agp_browser_layout);
		bindViews();
		webView.getSettings().setJavaScriptEnabled(true);
		// Loading the requested URL here and returning true keeps each link inside this WebView
		// instead of passing it to another app.
		webView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view,
					String requestedUrl) {
				view.loadUrl(requestedUrl);
				return true;
			}
		});
		webView.loadUrl(this.url);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 means holding back acts only once. Returning true consumes every
		// key, so only this branch has any effect.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			// Each launching action maps to its own FINISH ordinal. When none match, no result is
			// set and the caller gets the platform's default result.
			if(this.clientAction == Action.Client.APP_RATING.ordinal()) {
				this.setResult(Action.Client.APP_RATING_FINISH.ordinal());
			} else if(this.clientAction == Action.Client.FACEBOOK_JOIN_FANS.ordinal()) {
				this.setResult(Action.Client.FACEBOOK_JOIN_FANS_FINISH.ordinal());
			} else if(this.clientAction == Action.Client.LINE_PROMOTION.ordinal()) {
				this.setResult(Action.Client.LINE_PROMOTION_FINISH.ordinal());
			}
			this.finish();
		}
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Passing 0 and 0 turns off the transition animation when the activity leaves the screen.
		this.overridePendingTransition(0, 0);
	}
}
