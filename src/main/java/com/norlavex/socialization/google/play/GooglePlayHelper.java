/*
 * Runs in-app billing for Google Play purchases and reports each purchase to a pay-center server,
 * with a local database table as a fallback queue. checkState reads the public key and builds the
 * notify URL, and its flag gates every public entry point. A purchase either returns through
 * onActivityResult, or is found by checkUnFinishedPurchase, which queries the inventory, consumes
 * one owned purchase, stores it and notifies. sendPurchaseNotify POSTs the purchase in the
 * background on the shared fixed executor, removes the stored row for certain replies, and
 * re-queues itself after a delay on HTTP or I/O failure. checkUnFinishedPurchaseInDB resends every
 * stored row, one per minute.
 */
package com.norlavex.socialization.google.play;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.norlavex.socialization.components.AGSHelper;
import com.norlavex.socialization.components.AGSSystem;
import com.norlavex.socialization.components.AGSTester;
import com.norlavex.support.base.Action;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FileUtil;
import com.norlavex.support.utils.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public class GooglePlayHelper {

	/**
	 * Lazily created singleton; getInstance is synchronized, so concurrent first calls still
	 * produce one instance.
	 */
	private static GooglePlayHelper instance = null;

	/**
	 * Built in initHelper and set to null by disposeWhenFinished, after which
	 * checkUnFinishedPurchase falls through to the database scan.
	 */
	private IabHelper mIabHelper = null;
	private Activity mActivity = null;

	private String mGooglePlayPublicKey = null;
	private String mEGLSPayCenterAppId = null;
	private String currentSku = null; // 记录队列处理未完成订单时当前处理的订单商品ID
	private String notifyUrl = null;
	/**
	 * Set on a pool thread just before the purchase activity is launched; onActivityResult ignores
	 * any result whose request code differs.
	 */
	private int currentRequestCode = -1;

	/**
	 * Outcome codes of checkState; they are only written to the debug log and never returned.
	 */
	private static final int RESULT_INIT_GOOGLE_PLAY_SUCCESS = 0;
	private static final int RESULT_INIT_GOOGLE_PLAY_WITHOUT_PARAM = 1;
	private static final int RESULT_INIT_GOOGLE_PLAY_WITHOUT_ABLE = 2;
	private static final int RESULT_INIT_GOOGLE_PLAY_WITHOUT_APP = 3;
	private static final int RESULT_INIT_GOOGLE_PLAY_WITHOUT_NOTIFY_URL = 4;

	/**
	 * Set only by checkState; while false, every public method and the database scan return at
	 * once.
	 */
	private boolean checkState = false;
	/**
	 * Delay multiplier for resending notifications, shared by all notifications in flight; grows
	 * by one per failure up to 10 and resets to 0 on a handled reply.
	 */
	private int notifyResendTime = 0;

	private GooglePlayHelper() {
	}

	public static synchronized GooglePlayHelper getInstance() {
		if (instance == null) {
			instance = new GooglePlayHelper();
		}
		return instance;
	}

	/**
	 * Must be called before any other method, since it loads the key, builds the URL, stores the
	 * activity and creates the billing helper. It stops at the first failed check and leaves the
	 * helper unbuilt.
	 */
	public void checkState(Activity activity) {
		int resultCode = -1;
		if (!EglsBase.isGooglePay()) {
			checkState = false;
			resultCode = RESULT_INIT_GOOGLE_PLAY_WITHOUT_ABLE;
			AGSTester.printDebug("GooglePlayHelper -> checkState():resultCode = " + resultCode);
			return;
		}
		
		mGooglePlayPublicKey = AppUtil.getAppMeta(activity)
				.getString("CHANNEL_GOOGLE_PUBLIC_KEY", "");
		if (TextUtils.isEmpty(mGooglePlayPublicKey)) {
			checkState = false;
			resultCode = RESULT_INIT_GOOGLE_PLAY_WITHOUT_PARAM;
			AGSTester.printDebug("GooglePlayHelper -> checkState():resultCode = " + resultCode);
			return;
		}

		// The URL is built before the server index is checked, so a negative index still leaves a
		// value here, but checkState then stays false.
		notifyUrl = "http://" + AGSSystem.getDefaultPassportPolicy(EglsBase.eglsPlatformServer)
				+ "/paycenter/google/notify";
		if (EglsBase.eglsPlatformServer < 0) {
			checkState = false;
			resultCode = RESULT_INIT_GOOGLE_PLAY_WITHOUT_NOTIFY_URL;
			AGSTester.printDebug("GooglePlayHelper -> checkState():resultCode = " + resultCode);
			return;
		}

		checkState = true;
		resultCode = RESULT_INIT_GOOGLE_PLAY_SUCCESS;
		AGSTester.printDebug("GooglePlayHelper -> checkState():resultCode = " + resultCode);
		
		this.mActivity = activity;
		mEGLSPayCenterAppId = EglsBase.packageName;

		// Debug logging for the billing helper is always turned off here.
		initHelper(activity, false);
	}

	public boolean isReady() {
		return checkState;
	}

	/**
	 * Does nothing unless checkState succeeded. The launched activity receives the sku, the
	 * caller's order id, the app id and the public key, and its reply arrives in onActivityResult.
	 */
	public void requestPurchase(final Activity activity, final String sku, final String orderId, final int requestCode) {
		if (!isReady()) {
			return;
		}
		
		// Saved before launch so that sendPurchaseNotify can put the same order id into its
		// success callback later, possibly in another run of the app.
		FileUtil.setSPString(activity, "eglsOrderId", orderId);
		
		AGSHelper.getInstance().getFixedExecutorService().execute(new Runnable() {
			
			@Override
			public void run() {
				currentRequestCode = requestCode;
				Intent intent = new Intent(activity, GooglePlayActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("sku", sku);
				bundle.putString("orderId", orderId);
				bundle.putString("appId", mEGLSPayCenterAppId);
				bundle.putString("payKey", mGooglePlayPublicKey);
				bundle.putInt("requestCode", requestCode);
				intent.putExtras(bundle);
				activity.startActivityForResult(intent, requestCode);
			}
		});
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!isReady()) {
			return;
		}

		// Accepts only the current request code, result code 0 and a "success" status extra; any
		// other result reports HTTP_REQUEST_FAILED to the callback.
		if (requestCode == currentRequestCode && resultCode == 0
				&& data != null && data.getStringExtra("status").equals("success")) {
			String orderId = data.getStringExtra("orderId");
			String signature = data.getStringExtra("signature");
			String purchaseData = data.getStringExtra("data");
			String purchaseTime = data.getStringExtra("purchaseTime");
			
			ContentValues cv = new ContentValues();
			cv.put("appId", mEGLSPayCenterAppId);
			cv.put("orderId", orderId);
			cv.put("signature", signature);
			cv.put("data", purchaseData);
			cv.put("purchaseTime", purchaseTime);
			
			// Purchases on this path are not written to the database first, so the delete in
			// sendPurchaseNotify only matters if a row with the same order id already exists.
			sendPurchaseNotify(cv, "orderId", orderId);
			
		} else {
			if (AGSHelper.onAGSDataSubmitCallback != null) {
				AGSHelper.onAGSDataSubmitCallback.onDataSubmit(
						Action.Client.HTTP_REQUEST_FAILED.ordinal(), null);
			}
		}
	}

	/**
	 * Picks a path on a pool thread. If the helper is set up it queries the inventory. If it
	 * exists but is not set up it runs setup, then queries. If it is null it goes to the database
	 * scan. Every failure also ends in the database scan.
	 */
	public void checkUnFinishedPurchase() {
		if (!isReady()) {
			return;
		}
		
		AGSTester.printDebug("GooglePlayHelper -> checkUnFinishedPurchase()");
		
		AGSHelper.getInstance().getFixedExecutorService().execute(new Runnable() {

			@Override
			public void run() {
				if (getIabHelper() != null && getIabHelper().getSetupDone()) {
					try {
						// The inventory answer comes on the main thread, so this pool thread is free
						// at once.
						getIabHelper().queryInventoryAsync(mGotInventoryListener);
					} catch (IabHelper.IabAsyncInProgressException e) {
						e.printStackTrace();
						LogUtil.toast(mActivity, "BS012");
						checkUnFinishedPurchaseInDB();
					}
				} else {
					if (getIabHelper() != null) {
						getIabHelper().startSetup(new IabHelper.OnIabSetupFinishedListener() {
							public void onIabSetupFinished(IabResult result) {
								if (!result.isSuccess()) {
									LogUtil.toast(mActivity, "BS013");
									checkUnFinishedPurchaseInDB();
								} else {
									try {
										getIabHelper().queryInventoryAsync(mGotInventoryListener);
									} catch (IabHelper.IabAsyncInProgressException e) {
										e.printStackTrace();
										LogUtil.toast(mActivity, "BS014");
										checkUnFinishedPurchaseInDB();
									}
								}
							}
						});
					} else {
						checkUnFinishedPurchaseInDB();
					}
				}
			}
		});
	}

	/**
	 * No-op unless ready; afterwards getIabHelper returns null until checkState runs again.
	 */
	public void disposeWhenFinished() {
		if (!isReady()) {
			return;
		}
		
		if (mIabHelper != null) {
			mIabHelper.disposeWhenFinished();
			mIabHelper = null;
		}
	}

	/**
	 * Builds a form-encoded body in the fixed order appId, orderId, signature, data, purchaseTime,
	 * UTF-8 encoding each value. It returns an empty string for a null or empty map. If a key is
	 * missing, the exception is caught and the body keeps only the pairs appended before it.
	 */
	private String getUrlParamString(ContentValues cv) {
		StringBuffer sb = new StringBuffer();
		if (cv != null && cv.size() > 0) {
			try {
				sb.append(
						"appId="
								+ URLEncoder.encode(cv.get("appId").toString(), "utf-8") + "&")
						.append("orderId="
								+ URLEncoder.encode(cv.get("orderId").toString(), "utf-8") + "&")
						.append("signature="
								+ URLEncoder.encode(cv.get("signature").toString(), "utf-8") + "&")
						.append("data="
								+ URLEncoder.encode(cv.get("data").toString(), "utf-8")
								+ "&")
						.append("purchaseTime="
								+ URLEncoder.encode(cv.get("purchaseTime").toString(), "utf-8"));
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.toast(mActivity, "BS032");
			}
		}
		return sb.toString();
	}

	/**
	 * Resends every row of the GooglePlay table. Each send is queued as its own task, and this
	 * task sleeps 60 s between rows, so it holds one pool thread for about a minute per row.
	 */
	private void checkUnFinishedPurchaseInDB() {
		if (!isReady()) {
			return;
		}
		
		AGSTester.printDebug("GooglePlayHelper -> checkUnFinishedPurchaseInDB");

		AGSHelper.getInstance().getFixedExecutorService()
				.execute(new Runnable() {

					@Override
					public void run() {
						IabDBManager manager = new IabDBManager(mActivity);
						Cursor cursor = manager.tableSelectAll("GooglePlay");
						if (cursor != null && cursor.moveToFirst()) {
							while (cursor != null && !cursor.isAfterLast()) {
								String data = cursor.getString(cursor.getColumnIndex("data"));
								String appId = cursor.getString(cursor.getColumnIndex("appId"));
								String orderId = cursor.getString(cursor.getColumnIndex("orderId"));
								String signature = cursor.getString(cursor.getColumnIndex("signature"));
								String purchaseTime = cursor.getString(cursor.getColumnIndex("purchaseTime"));

								ContentValues cv = new ContentValues();
								cv.put("appId", appId);
								cv.put("orderId", orderId);
								cv.put("signature", signature);
								cv.put("data", data);
								cv.put("purchaseTime", purchaseTime);

								// The key is orderId, so a reply that leads to deletion removes
								// this row and any other row with the same order id.
								sendPurchaseNotify(cv, "orderId", orderId);

								try {
									// 60 * 1000 ms = 60 s; an interrupt skips the rest of the wait
									// and moves to the next row.
									Thread.sleep(60 * 1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
									LogUtil.toast(mActivity, "BS022");
								}
								cursor.moveToNext();
							}
						}
						if (cursor != null) {
							cursor.close();
						}
						manager.closeDB();
					}
				});
	}
	
	/**
	 * Binds the public key read by checkState to a new helper and replaces any earlier one.
	 */
	private void initHelper(Activity activity, boolean isEnableDebugLogging) {
		mIabHelper = new IabHelper(activity, mGooglePlayPublicKey);
		mIabHelper.enableDebugLogging(isEnableDebugLogging);
	}

	/**
	 * keyName and keyValue select the rows to delete from the GooglePlay table. On HTTP 200 the
	 * reply decides the outcome. A non-200 code or any exception reports HTTP_REQUEST_AGAIN and
	 * re-queues the same arguments after a delay.
	 */
	private void sendPurchaseNotify(final ContentValues cv, final String keyName, final String keyValue) {
		AGSHelper.getInstance().getFixedExecutorService().execute(new Runnable() {
					
					@Override
					public void run() {
						// Returns silently if checkState never built a URL, so nothing is sent or
						// retried.
						if (notifyUrl == null
								|| notifyUrl.length() <= 0) {
							return;
						}
						
						StringBuffer sb = new StringBuffer();
						PrintWriter out = null;
						BufferedReader in = null;
						HttpURLConnection connection = null;

						try {
							String parameter = getUrlParamString(cv);
							AGSTester.printDebug("GooglePlayHelper -> sendPurchaseNotify():notifyUrl = " + notifyUrl + "?" + parameter);

							URL realUrl = new URL(notifyUrl);
							connection = (HttpURLConnection) realUrl.openConnection();
							connection.setDoOutput(true);
							connection.setDoInput(true);
							connection.setRequestMethod("POST");
							out = new PrintWriter(connection.getOutputStream());// 获取输出流
							out.print(parameter);// 参数写入输出流
							out.flush();

							int responseCode = connection.getResponseCode();// 获取服务端的响应代码
							AGSTester.printDebug("GooglePlayHelper -> sendPurchaseNotify():responseCode = " + responseCode);

							if (responseCode == 200) {
								String line;
								in = new BufferedReader(new InputStreamReader(connection.getInputStream()));// 接收服务端返回的数据
								while ((line = in.readLine()) != null) {
									sb.append(line);
								}

								String responseResult = sb.toString();
								AGSTester.printDebug("GooglePlayHelper -> sendPurchaseNotify():responseResult = " + responseResult);
								
								// Exact reply "success": delete the stored row, report success
								// with the saved order id (empty if none was saved) and reset the
								// backoff.
								if (responseResult.equals("success")) {
									if (mActivity != null && keyName != null && keyValue != null) {
										IabDBManager manager = new IabDBManager(mActivity);
										manager.tableDelete("GooglePlay", keyName + "=?", new String[] { keyValue });
										manager.closeDB();
									}
									
									if (AGSHelper.onAGSDataSubmitCallback != null) {
										ContentValues cvInfo = new ContentValues(); 
										String eglsOrderId = FileUtil.getSPString(mActivity, "eglsOrderId", "");
										cvInfo.put("eglsOrderId",eglsOrderId);
										AGSHelper.onAGSDataSubmitCallback.onDataSubmit(
												Action.Client.HTTP_REQUEST_SUCCESS.ordinal(), cvInfo);
									}
									
									notifyResendTime = 0;
								} else if(responseResult.length() > 0 && cv.getAsString("data").contains(responseResult)){
									if (mActivity != null && keyName != null && keyValue != null) {
										IabDBManager manager = new IabDBManager(mActivity);
										manager.tableDelete("GooglePlay", keyName + "=?", new String[] { keyValue });
										manager.closeDB();

										if (AGSHelper.onAGSDataSubmitCallback != null) {
											ContentValues cvInfo = new ContentValues(); 
											String eglsOrderId = FileUtil.getSPString(mActivity, "eglsOrderId", responseResult);
											cvInfo.put("eglsOrderId",eglsOrderId);
											AGSHelper.onAGSDataSubmitCallback.onDataSubmit(
													Action.Client.HTTP_REQUEST_SUCCESS.ordinal(), cvInfo);
										}
										
										notifyResendTime = 0;
									} else {
										if (AGSHelper.onAGSDataSubmitCallback != null) {
											AGSHelper.onAGSDataSubmitCallback.onDataSubmit(
													Action.Client.HTTP_REQUEST_FAILED.ordinal(), null);
										}
									}
								} else {
									// Any other reply removes the row as well, so that purchase is
									// not resent and the failure is only reported.
									if (mActivity != null && keyName != null && keyValue != null) {
										IabDBManager manager = new IabDBManager(mActivity);
										manager.tableDelete("GooglePlay", keyName + "=?", new String[] { keyValue });
										manager.closeDB();
									}
									if (AGSHelper.onAGSDataSubmitCallback != null) {
										AGSHelper.onAGSDataSubmitCallback.onDataSubmit(
												Action.Client.HTTP_REQUEST_FAILED.ordinal(), null);
									}
								}
							} else {
								if (AGSHelper.onAGSDataSubmitCallback != null) {
									AGSHelper.onAGSDataSubmitCallback.onDataSubmit(
											Action.Client.HTTP_REQUEST_AGAIN.ordinal(), null);
								}
								// Delay is 60 * n * 500 ms, that is 30 s per step. For example n =
								// 0 resends at once, n = 3 waits 90 s, and the cap of 10 gives 300
								// s. The sleep blocks this pool thread.
								Thread.sleep(60 * notifyResendTime * 500);
								sendPurchaseNotify(cv, keyName, keyValue);
								// Incremented after the retry is queued, so the new task may read
								// either value.
								if (notifyResendTime < 10) {
									notifyResendTime++;
								}
							}
						} catch (Exception e) {
							AGSTester.printDebug("GooglePlayHelper -> sendPurchaseNotify():e = " + e.getMessage());
							if (AGSHelper.onAGSDataSubmitCallback != null) {
								AGSHelper.onAGSDataSubmitCallback.onDataSubmit(
										Action.Client.HTTP_REQUEST_AGAIN.ordinal(), null);
							}
							// Same 30 s-per-step backoff and re-queue as a non-200 reply, for
							// errors such as a bad URL, I/O failure or an interrupted sleep.
							SystemClock.sleep(60 * notifyResendTime * 500);
							sendPurchaseNotify(cv, keyName, keyValue);
							if (notifyResendTime < 10) {
								notifyResendTime++;
							}
						} finally {
							if (connection != null) {
								connection.disconnect();
							}
							try {
								if (out != null) {
									out.close();
								}
								if (in != null) {
									in.close();
								}
							} catch (IOException ex) {
								AGSTester.printDebug("GooglePlayHelper -> sendPurchaseNotify():ex = " + ex.getMessage());
							}
						}
					}
				});
	}

	public IabHelper getIabHelper() {
		return mIabHelper;
	}

	/**
	 * Returns true for every purchase, so the inventory listener consumes any non-null owned
	 * purchase.
	 */
	private boolean verifyDeveloperPayload(Purchase p) {
		// Android 平台下未启用token验证功能
		// 可自行对发货请求方的签名、唯一标识符、开发者负载过程等一系列验证
		// 确认商户来源与交易是否正常
		return true;
	}

	/**
	 * On failure, or when no sku is owned, it falls back to the database scan.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			AGSTester.printDebug("GooglePlayHelper -> onQueryInventoryFinished()");
			if (result.isFailure()) {
				LogUtil.toast(mActivity, "BS001");
				checkUnFinishedPurchaseInDB();
			} else {
				List<String> ownSkus = inventory.getAllOwnedSkus();
				if (ownSkus == null || ownSkus.size() <= 0) {
					checkUnFinishedPurchaseInDB();
				} else {
					try {
						// Consumes only the first owned sku that has a purchase, then returns
						// without scanning the database. Other owned skus wait for a later call of
						// checkUnFinishedPurchase.
						for (int i = 0; i < ownSkus.size(); i++) {
							currentSku = ownSkus.get(i);
							Purchase purchase = inventory.getPurchase(currentSku);
							if (purchase != null && verifyDeveloperPayload(purchase)) {
								AGSTester.printDebug("GooglePlayHelper -> onQueryInventoryFinished():currentSku = " + currentSku);
								getIabHelper().consumeAsync(inventory.getPurchase(currentSku), mConsumeFinishedListener);
								return;
							}
							
						}
						// Reached only when no owned sku had a purchase.
						checkUnFinishedPurchaseInDB();
					} catch (Exception e) {
						LogUtil.toast(mActivity, "BS002");
						AGSTester.printDebug("GooglePlayHelper -> onQueryInventoryFinished():e = " + e.getMessage());
						checkUnFinishedPurchaseInDB();
					}
				}
			}
		}
	};

	/**
	 * Accepts only a non-null purchase with state 0 and a successful consume; other cases only
	 * show a toast code and store nothing.
	 */
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {

		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			// The stored purchaseTime is the time the consume finished, in milliseconds, not the
			// store's own purchase time.
			String time = System.currentTimeMillis() + "";
			AGSTester.printDebug("GooglePlayHelper -> onConsumeFinished():time = " + time);
			if (purchase == null) {
				LogUtil.toast(mActivity, "BS003");
			} else if (purchase.getPurchaseState() != 0) { // 仅仅支持支付状态为0的，对于1表示已取消，2表示已退款
				LogUtil.toast(mActivity, "BS004");
			} else if (result.isSuccess()) {
				try {
					String signature = purchase.getSignature();
					String purchaseData = purchase.getOriginalJson();
					String orderId = purchase.getOrderId();
					String developerPayload = purchase.getDeveloperPayload();
										
					ContentValues cv = new ContentValues();
					cv.put("appId", mEGLSPayCenterAppId);
					cv.put("orderId", orderId);
					cv.put("signature", signature);
					cv.put("data", purchaseData);
					cv.put("purchaseTime", time);
					// The developer payload is stored with the row but is not among the fields
					// getUrlParamString sends.
					cv.put("extra_1", developerPayload);

					// Saving the row before notifying keeps it in the table until the server reply
					// removes it, so checkUnFinishedPurchaseInDB can resend it if the app stops
					// first.
					IabDBManager manager = new IabDBManager(mActivity);
					manager.tableReplace("GooglePlay", null, cv);
					manager.closeDB();
					
					sendPurchaseNotify(cv, "orderId", orderId);
				} catch (Exception e) {
					LogUtil.toast(mActivity, "BS005");
					AGSTester.printDebug("GooglePlayHelper -> onConsumeFinished():e = " + e.getMessage());
				}
			} else {
				LogUtil.toast(mActivity, "BS006");
			}
		}
	};

}
