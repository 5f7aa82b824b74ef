/*
 * Wraps the ONE STORE v5 in-app purchase service as one shared object. checkState reads manifest
 * meta-data and the server setting to decide readiness, initPurchase binds the store service and
 * probes billing support, requestPurchase opens the store's purchase screen, and onActivityResult
 * passes a successful purchase to consumePurchase. After a consume succeeds, the order is written
 * to a local "OneStore" table and POSTed to a notify URL by sendOrderNotify; server replies delete
 * the row, while network failures replay the table through checkUnFinishedPurchaseInDB. Results
 * reach the game only through AGSHelper.onAGSDataSubmitCallback as Action.Client ordinals. Fields
 * such as eglsOrderId, continuationKey and notifyResendTime are shared by tasks on AGSHelper's
 * fixed executor.
 */
package com.norlavex.socialization.onestore;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.norlavex.socialization.components.AGSHelper;
import com.norlavex.socialization.components.AGSSystem;
import com.norlavex.socialization.components.AGSTester;
import com.norlavex.support.base.Action;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FileUtil;
import com.onestore.extern.iap.IInAppPurchaseService;
import com.onestore.iap.api.AppInstaller;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * OneStore支付V5版
 */
public class OneStoreHelperV5
{
    // 单例对象
    private static OneStoreHelperV5 instance;
    
    /**
     * Codes written only into checkState's debug log to show which check stopped it; nothing
     * returns them to a caller.
     */
    private static final int RESULT_INIT_ONESTORE_SUCCESS      = 0;
    private static final int RESULT_INIT_ONESTORE_WITHOUT_PARAM = 1;
    private static final int RESULT_INIT_ONESTORE_WITHOUT_ABLE  = 2;
    private static final int RESULT_INIT_ONESTORE_WITHOUT_APP   = 3;
    private static final int RESULT_INIT_ONESTORE_WITHOUT_NOTIFY_URL   = 4;
    
    /**
     * Remote proxy set in onServiceConnected and cleared on disconnect or onDestroy; null means no
     * bound service, which requestPurchase and checkUnFinishedPurchase test before any remote
     * call.
     */
    private IInAppPurchaseService mIInAppPurchaseService;           // ONE STORE服务对象
    private Activity mActivity;                                     // 调用对象
    private ServiceConnection mServiceConnection;                   // 服务对象
    private Intent mIntent;                                         // 服务信息
    /**
     * Starts at 5, but checkState overwrites it with the "iap:api_version" meta-data; it is passed
     * to every remote call and sent as the apiVersion notify parameter.
     */
    private int apiVersion = 5;                                     // API版本
    private String oneStoreAppId;                                   // 发布平台注册时，由ONE STORE提供的ID
    /**
     * Set by requestPurchase and also saved to shared preferences under the same key, so
     * checkUnFinishedPurchase can reload it after a restart; consumePurchase stores this value,
     * not anything from the purchase JSON, as the row's orderId.
     */
    private String eglsOrderId              = "";                   // EGLS订单号
    private String notifyUrl;                                       // 异步通知地址
    /**
     * True only when every check in checkState passed; isReady returns it.
     */
    private boolean checkState              = false;                // 账户缺失参数标识
    /**
     * Set by the billing probe in initPurchase; while false, onResume binds again.
     */
    private boolean isBillingSupported      = false;                // 检测ONE STORE支付功能完善标识
    private boolean isUseSandBoxMode        = false;                // 沙盒模式标识
    /**
     * True from onServiceConnected until a disconnect, a missing service or onDestroy.
     */
    private boolean isConnected             = false;                // 连接ONE STORE标识
    /**
     * Starts at -1 and is set just before the purchase screen opens, so onActivityResult only
     * handles results for the latest purchase request.
     */
    private int currentRequestCode          = -1;                   // 当前请求码，此处仅限支付回调使用
    /**
     * Backoff step for non-200 notify replies; grows by one per failure up to 10 and returns to 0
     * after a success reply.
     */
    private int notifyResendTime            = 0;                    // 再次预发送回调补偿时间
    /**
     * Sent as the query list by getProductDetails and then replaced by the list the service
     * returns.
     */
    private ArrayList<String> productList;                          // 物品列表
    /**
     * Paging cursor for getPurchases, kept between calls; null on the first call sends no cursor.
     */
    private String continuationKey;                                 // 继续标识
    /**
     * Product type sent to getProductDetails, getPurchaseIntent and getPurchases.
     */
    private String productType              = "inapp";              // 支付类型
    
    /**
     * Private so getInstance is the only way to get an instance.
     */
    private OneStoreHelperV5() {}
    
    /**
     * 获得单例对象
     * @return OneStoreHelperV5
     */
    public static synchronized OneStoreHelperV5 getInstance()
    {
        // The method is synchronized, so two threads calling first at once still share one
        // instance.
        if (instance == null)
        {
            instance = new OneStoreHelperV5();
        }
        return instance;
    }
    
    /**
     * 获得ONE STORE支付服务对象
     * @return IInAppPurchaseService
     */
    public IInAppPurchaseService getIInAppPurchaseService()
    {
        return mIInAppPurchaseService;
    }
    
    /**
     * 检查账户属性是否完善
     * @param activity 调用对象
     */
    public void checkState(Activity activity)
    {
        // The checks run in order (platform flag, API version, app id, server index), and the
        // first one that fails leaves checkState false and logs its code.
        if (!EglsBase.isOneStorePay())
        {
            checkState = false;
            AGSTester.printDebug("OneStoreHelperV5 -> checkState():resultCode = " + RESULT_INIT_ONESTORE_WITHOUT_ABLE);
        }
        else
        {
            // getInt falls back to 0, so a missing "iap:api_version" entry counts as a missing
            // parameter.
            apiVersion = AppUtil.getAppMeta(activity).getInt("iap:api_version", 0);
            if (apiVersion == 0)
            {
                checkState = false;
                
                AGSTester.printDebug("OneStoreHelperV5 -> checkState():resultCode = " + RESULT_INIT_ONESTORE_WITHOUT_PARAM);
            }
            else
            {
                // 获得ONE STORE管理后台生成的应用ID
                oneStoreAppId = AppUtil.getAppMeta(activity).getString("CHANNEL_ONESTORE_APP_ID", "");
                
                // An empty or missing CHANNEL_ONESTORE_APP_ID stops setup with the same code as a
                // missing API version.
                if (TextUtils.isEmpty(oneStoreAppId))
                {
                    checkState = false;
                    
                    AGSTester.printDebug("OneStoreHelperV5 -> checkState():resultCode = " + RESULT_INIT_ONESTORE_WITHOUT_PARAM);
                }
                else
                {
                    // The notify URL is built before the server index is checked, so it is
                    // assigned even when the next check fails.
                    notifyUrl = "http://" + AGSSystem.getDefaultPassportPolicy(EglsBase.eglsPlatformServer) + "/paycenter/tstore/notify";
                    
                    // A negative server index counts as having no notify address.
                    if (EglsBase.eglsPlatformServer < 0)
                    {
                        checkState = false;
                        AGSTester.printDebug("OneStoreHelperV5 -> checkState():resultCode = " + RESULT_INIT_ONESTORE_WITHOUT_NOTIFY_URL);
                    }
                    else
                    {
                        // mActivity is stored only on full success; onResume and onDestroy depend
                        // on it.
                        checkState = true;
                        
                        mActivity = activity;
                        AGSTester.printDebug("OneStoreHelperV5 -> checkState():resultCode = " + RESULT_INIT_ONESTORE_SUCCESS);
                    }
                }
            }
        }
    }
    
    /**
     * 检查账户属性是否完善
     * @return boolean
     */
    public boolean isReady()
    {
        return checkState;
    }
    
    /**
     * 初始化支付功能，绑定ONE STORE服务
     * @param activity 调用对象
     */
    public void initPurchase(final Activity activity)
    {
        // Each call creates a new connection object; binding goes through the application context.
        mServiceConnection = new ServiceConnection()
        {
            public void onServiceConnected(ComponentName name, IBinder service)
            {
                // Runs on the main thread, so the blocking isBillingSupported remote call is
                // handed to the executor below.
                isConnected = true;
                mIInAppPurchaseService = IInAppPurchaseService.Stub.asInterface(service);
                
                AGSHelper.getInstance().getFixedExecutorService().execute(new Runnable()
                {
                    public void run()
                    {
                        try
                        {
                            int responseCode = mIInAppPurchaseService.isBillingSupported(apiVersion, EglsBase.packageName);
                            
                            AGSTester.printDebug("ServiceConnection -> onServiceConnected():responseCode = " + responseCode);
                            
                            // 0 marks billing as available; 11 also starts updateOrInstall; any
                            // other code leaves the flag false, so the next onResume binds again.
                            if (responseCode == 0)
                            {
                                isBillingSupported = true;
                            }
                            else if (responseCode == 11)
                            {
                                updateOrInstall(activity);
                                
                                isBillingSupported = false;
                            }
                            else
                            {
                                isBillingSupported = false;
                            }
                        }
                        catch (RemoteException e)
                        {
                            // A remote failure is only printed and leaves isBillingSupported
                            // unchanged.
                            e.printStackTrace();
                        }
                    }
                });
            }
            
            public void onServiceDisconnected(ComponentName name)
            {
                // Only the proxy and isConnected are cleared; isBillingSupported keeps its value,
                // so onResume rebinds only if it was already false.
                isConnected = false;
                mIInAppPurchaseService = null;
            }
        };
        
        mIntent = new Intent();
        // The intent names the store's purchase service component and action explicitly so
        // resolveService can find it.
        mIntent.setComponent(new ComponentName("com.skt.skaf.OA00018282", "com.onestore.extern.iap.InAppPurchaseService"));
        mIntent.setAction("com.onestore.extern.iap.InAppPurchaseService" + ".ACTION");
        
        // resolveService returns null when no installed service matches, so binding is skipped and
        // the install or update flow starts instead.
        if (activity.getApplicationContext().getPackageManager().resolveService(mIntent, 0) != null)
        {
            // 绑定服务
            AGSTester.printDebug("OneStoreHelperV5 -> checkState():bind service");
            
            activity.getApplicationContext().bindService(mIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        }
        else
        {
            AGSTester.printDebug("OneStoreHelperV5 -> checkState():no service");
            
            isConnected = false;
            // A null connection makes onDestroy skip unbindService.
            mServiceConnection = null;
            
            updateOrInstall(activity);
        }
    }
    
    /**
     * 更新或安装ONE STORE服务
     * @param activity 调用对象
     */
    public void updateOrInstall(final Activity activity)
    {
        // Always runs AppInstaller on the activity's UI thread, whatever thread called; the
        // billing probe calls it from a pool thread.
        activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                AppInstaller.updateOrInstall(activity);
            }
        });
    }
    
    /**
     * 查询物品详情
     */
    private void getProductDetails()
    {
        // Sends productList under "productDetailList" and, on code 0, replaces productList with
        // the returned list; nothing runs unless isReady is true.
        AGSHelper.getInstance().getFixedExecutorService().execute(new Runnable()
        {
            public void run()
            {
                if (isReady())
                {
                    Bundle productBundle = new Bundle();
                    productBundle.putStringArrayList("productDetailList", productList);
                    
                    Bundle result = new Bundle();
                    
                    try
                    {
                        result = mIInAppPurchaseService.getProductDetails(apiVersion, EglsBase.packageName, productType, productBundle);
                    }
                    catch (RemoteException e)
                    {
                        e.printStackTrace();
                    }
                    
                    // Any code other than 0 is only logged, and productList keeps its previous
                    // value.
                    int responseCode = result.getInt("responseCode");
                    
                    if (responseCode != 0)
                    {
                        AGSTester.printDebug("OneStoreHelperV5 -> getProductDetails():responseCode = " + responseCode);
                    }
                    else
                    {
                        productList = result.getStringArrayList("productDetailList");
                        
                        // Each returned entry is logged with its index, for example
                        // productList[0], productList[1].
                        if (productList != null && productList.size() > 0)
                        {
                            for (int i = 0; i < productList.size(); i++)
                            {
                                AGSTester.printDebug("OneStoreHelperV5 -> getProductDetails():productList[" + i + "] = " + productList.get(i));
                            }
                        }
                    }
                }
            }
        });
    }
    
    /**
     * 请求调起ONE STORE充值界面
     * @param activity 调用对象
     * @param orderId EGLS订单号
     * @param productName 物品名称
     * @param productId 物品ID
     * @param requestCode 请求码
     */
    public void requestPurchase(final Activity activity, final String orderId, final String productName, final String productId, final int requestCode)
    {
        // When not ready, FAILED is reported at once on the calling thread; otherwise all work
        // runs on the executor.
        if (isReady())
        {
            AGSHelper.getInstance().getFixedExecutorService().execute(new Runnable()
            {
                public void run()
                {
                    if (mIInAppPurchaseService != null)
                    {
                        // The order id is saved in memory and in preferences before the purchase
                        // intent is requested, so a crash during payment can still pair the
                        // purchase with this order.
                        eglsOrderId = orderId;
                        FileUtil.setSPString(activity, "eglsOrderId", orderId);
                        
                        Bundle result = new Bundle();
                        
                        try
                        {
                            // orderId is passed as the last argument of getPurchaseIntent along
                            // with the product id, name and the "inapp" type.
                            result = mIInAppPurchaseService.getPurchaseIntent(apiVersion, EglsBase.packageName, productId, productName, productType, orderId);
                        }
                        catch (RemoteException e)
                        {
                            e.printStackTrace();
                        }
                        
                        int responseCode = result.getInt("responseCode");
                        AGSTester.printDebug("OneStoreHelperV5 -> requestPurchase():responseCode = " + responseCode);
                        
                        if (responseCode == 0)
                        {
                            // currentRequestCode is set before the activity starts so the result
                            // can be matched in onActivityResult.
                            Intent intent = (Intent)result.getParcelable("purchaseIntent");
                            
                            currentRequestCode = requestCode;
                            activity.startActivityForResult(intent, requestCode);
                        }
                        else if (responseCode == 11)
                        {
                            // Code 11 is reported to the game as CANCEL; every other non-zero code
                            // goes to the branch below as FAILED.
                            if (AGSHelper.onAGSDataSubmitCallback != null)
                            {
                                AGSHelper.onAGSDataSubmitCallback.onDataSubmit(Action.Client.HTTP_REQUEST_CANCEL.ordinal(), null);
                            }
                        }
                        else
                        {
                            if (AGSHelper.onAGSDataSubmitCallback != null)
                            {
                                AGSHelper.onAGSDataSubmitCallback.onDataSubmit(Action.Client.HTTP_REQUEST_FAILED.ordinal(), null);
                            }
                        }
                    }
                    else
                    {
                    	// With no bound service the request is reported as CANCEL, not FAILED.
                    	if (AGSHelper.onAGSDataSubmitCallback != null)
    					{
    						AGSHelper.onAGSDataSubmitCallback.onDataSubmit(Action.Client.HTTP_REQUEST_CANCEL.ordinal(), null);
    					}
                    }
                }
            });
        }
        else
        {
            if (AGSHelper.onAGSDataSubmitCallback != null)
            {
                AGSHelper.onAGSDataSubmitCallback.onDataSubmit(Action.Client.HTTP_REQUEST_FAILED.ordinal(), null);
            }
        }
    }
    
    /**
     * 支付结果回调
     * @param activity 调用对象
     * @param requestCode 请求码
     * @param resultCode 返回码
     * @param intent 数据
     */
    public void onActivityResult(final Activity activity, int requestCode, int resultCode, Intent intent)
    {
        // 对应请求支付的请求码
        if (requestCode == currentRequestCode)
        {
            // Only results whose request code matches the last purchase request get here; any
            // other request code returns without a callback, so a host can forward all its results
            // to this method.
            AGSTester.printDebug("OneStoreHelperV5 -> onActivityResult():requestCode = " + requestCode);
            AGSTester.printDebug("OneStoreHelperV5 -> onActivityResult():resultCode = " + resultCode);
            
            // 支付界面正常返回
            if (resultCode == Activity.RESULT_OK)
            {
                // A missing extra gives -1. Codes other than 0, 1 and 11, including -1, match no
                // branch and send no callback.
                int responseCode = intent.getIntExtra("responseCode", -1);
                AGSTester.printDebug("OneStoreHelperV5 -> onActivityResult():responseCode = " + responseCode);
                
                // 支付交易成功
                if (responseCode == 0)
                {
                    String purchaseData = intent.getStringExtra("purchaseData");
                    String purchaseSignature = intent.getStringExtra("purchaseSignature");
                    
                    JSONObject purchaseDataJson = null;
                    
                    try
                    {
                        // If purchaseData cannot be parsed, json stays null and the else branch
                        // reports FAILED instead of consuming.
                        purchaseDataJson = new JSONObject(purchaseData);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    
                    if (purchaseDataJson != null)
                    {
                        // On success nothing is reported here; the SUCCESS callback only comes
                        // later from sendOrderNotify.
                        consumePurchase(activity, purchaseDataJson, purchaseSignature); // 根据支付返回结果，消费此次支付
                    }
                    else
                    {
                        if (AGSHelper.onAGSDataSubmitCallback != null)
                        {
                            AGSHelper.onAGSDataSubmitCallback.onDataSubmit(Action.Client.HTTP_REQUEST_FAILED.ordinal(), null);
                        }
                    }
                }
                // 取消交易操作
                else if (responseCode == 1)
                {
                    // Code 1 is reported as CANCEL.
                    if (AGSHelper.onAGSDataSubmitCallback != null)
                    {
                        AGSHelper.onAGSDataSubmitCallback.onDataSubmit(Action.Client.HTTP_REQUEST_CANCEL.ordinal(), null);
                    }
                }
                
                else if (responseCode == 11)
                {
                    // Code 11 is reported as CANCEL, the same as in requestPurchase.
                    if (AGSHelper.onAGSDataSubmitCallback != null)
                    {
                    	AGSHelper.onAGSDataSubmitCallback.onDataSubmit(Action.Client.HTTP_REQUEST_CANCEL.ordinal(), null);
                    }
                }
            }
            // 支付异常
            else
            {
                // Any resultCode other than RESULT_OK, such as the user backing out, is reported
                // as FAILED.
                if (AGSHelper.onAGSDataSubmitCallback != null)
                {
                    AGSHelper.onAGSDataSubmitCallback.onDataSubmit(Action.Client.HTTP_REQUEST_FAILED.ordinal(), null);
                }
            }
        }
    }
    
    /**
     * 发送预支付订单号通知给服务器
     * @param activity 调用对象
     * @param contentValues 支付订单信息包
     * @param erollField 通知成功后删除本地订单所用的字段名
     * @param erollData 通知成功后删除本地订单所用的字段值
     */
    private void sendOrderNotify(final Activity activity, final ContentValues contentValues, final String erollField, final String erollData)
    {
        // The order is written to the local table before any network work, so a failed POST can be
        // replayed later from there.
        try
        {
            OneStoreDBManager dbManager = new OneStoreDBManager(activity);
            
            // tableReplace writes the row into "OneStore"; any database error is only printed and
            // the POST still goes ahead.
            dbManager.tableReplace("OneStore", null, contentValues);
            
            dbManager.closeDB();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        // notifyUrl is null when checkState stopped before building it; the order then exists only
        // in the local table.
        if (notifyUrl != null && notifyUrl.length() > 0)
        {
            AGSHelper.getInstance().getFixedExecutorService().execute(new Runnable()
            {
                public void run()
                {
                    PrintWriter os = null;
                    HttpURLConnection httpURLConnection = null;
                    BufferedReader reader = null;
                    
                    StringBuffer resultBuffer = new StringBuffer();
                    // The same parameter string is added to the URL query and also written as the
                    // POST body.
                    String paramString = getUrlParamString(contentValues);
                    
                    try
                    {
                        AGSTester.printDebug("OneStoreHelperV5 -> sendOrderNotify():oneStoreNotifyUrl = " +
                                             notifyUrl + "?" + paramString);
                        
                        // For example, sandbox false and API version 5 give a URL ending in
                        // "?sandbox=false&apiVersion=5&purchaseData=" followed by the encoded
                        // JSON.
                        URL connectURL = new URL(notifyUrl + "?" + paramString);
                        httpURLConnection = (HttpURLConnection)connectURL.openConnection();
                        httpURLConnection.setDoOutput(true);
                        httpURLConnection.setDoInput(true);
                        httpURLConnection.setRequestMethod("POST");
                        // Both connect and read give up after 10 000 ms, and the exception goes to
                        // the AGAIN branch below.
                        httpURLConnection.setReadTimeout(10000);
                        httpURLConnection.setConnectTimeout(10000);
                        
                        os = new PrintWriter(httpURLConnection.getOutputStream());
                        
                        os.print(paramString);
                        os.flush();  
                        
                        // Evaluate response code. This code will only return the
                        // RESPONSE_OK (code=200) for success
                        if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
                        {
                            // Only HTTP 200 reads the body; any other status goes to the backoff
                            // branch.
                            reader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                            
                            String line;
                            
                            while ((line = reader.readLine()) != null)
                            {
                                resultBuffer.append(line);
                            }
                            
                            AGSTester.printDebug("OneStoreHelperV5 -> sendOrderNotify():responseResult = " + resultBuffer.toString());
                            
                            // The body decides one of three outcomes. "success", or a body found
                            // inside the row's txid (for example txid "T100200" with body
                            // "T100200"), reports SUCCESS with the order id; anything else reports
                            // FAILED with all row values. The row is deleted in all three cases.
                            if (resultBuffer.toString().equals("success"))
                            {
                                if (activity != null && erollField != null && erollData != null)
                                {
                                // 删除本地存储订单
                                OneStoreDBManager dbManager = new OneStoreDBManager(activity);
                                
                                // The row is deleted by the named column, here always "txid",
                                // bound as a query argument.
                                String where = erollField + "=?";
                                String whereValue[] = {erollData};
                                dbManager.tableDelete("OneStore", where, whereValue);
                                }
                                
                                if (AGSHelper.onAGSDataSubmitCallback != null)
                                {
                                    ContentValues cv = new ContentValues();
                                    // The game receives only the order id, read from the row's
                                    // orderId column and put under the key "eglsOrderId".
                                    cv.put("eglsOrderId", contentValues.getAsString("orderId"));
                                    
                                    AGSHelper.onAGSDataSubmitCallback.onDataSubmit(Action.Client.HTTP_REQUEST_SUCCESS.ordinal(), cv);
                                }
                                
                                // A confirmed notify resets the backoff, so the next non-200 reply
                                // retries without waiting.
                                notifyResendTime = 0;
                            }
                            else if (contentValues.getAsString("txid").contains(resultBuffer.toString()))
                            {
                                if (activity != null && erollField != null && erollData != null)
                                {
                                // 删除本地存储订单
                                OneStoreDBManager dbManager = new OneStoreDBManager(activity);
                                
                                String where = erollField + "=?";
                                String whereValue[] = {erollData};
                                dbManager.tableDelete("OneStore", where, whereValue);
                                }
                                
                                if (AGSHelper.onAGSDataSubmitCallback != null)
                                {
                                    ContentValues cv = new ContentValues();
                                    cv.put("eglsOrderId", contentValues.getAsString("orderId"));
                                    
                                    AGSHelper.onAGSDataSubmitCallback.onDataSubmit(Action.Client.HTTP_REQUEST_SUCCESS.ordinal(), cv);
                                }
                                
                                notifyResendTime = 0;
                            }
                            else
                            {
                                // Other replies delete the row too, so this order is not replayed
                                // on later table scans.
                                if (activity != null && erollField != null && erollData != null)
                                {
                                // 删除本地存储订单
                                OneStoreDBManager dbManager = new OneStoreDBManager(activity);
                                
                                String where = erollField + "=?";
                                String whereValue[] = {erollData};
                                dbManager.tableDelete("OneStore", where, whereValue);
                                }
                                
                                if (AGSHelper.onAGSDataSubmitCallback != null)
                                {
                                    // FAILED carries the full row values so the game still has
                                    // txid, order id and purchase data.
                                    AGSHelper.onAGSDataSubmitCallback.onDataSubmit(Action.Client.HTTP_REQUEST_FAILED.ordinal(), contentValues);
                                }
                            }
                        }
                        else
                        {
                            // A non-200 reply triggers a retry only when a callback is registered;
                            // otherwise the row just stays in the table.
                            if (AGSHelper.onAGSDataSubmitCallback != null)
                            {
                                if (AGSHelper.onAGSDataSubmitCallback != null)
                                {
                                    AGSHelper.onAGSDataSubmitCallback.onDataSubmit(Action.Client.HTTP_REQUEST_AGAIN.ordinal(), null);
                                }
                                
                                // Waits 60000 × n / 2 ms, multiplied before dividing: n = 0 gives
                                // no wait, n = 1 gives 30 s, n = 4 gives 2 min, and the cap n = 10
                                // gives 5 min, holding a pool thread the whole time.
                                Thread.sleep(60000 * notifyResendTime / 2); // 延迟指定时间之后再次提交
                                
                                // Replays every stored row, including this one, since it was not
                                // deleted.
                                checkUnFinishedPurchaseInDB(activity);
                                
                                // The step stops growing at 10, so the wait never goes above 300
                                // 000 ms.
                                if (notifyResendTime < 10)
                                {
                                    notifyResendTime++;
                                }
                            }
                        }
                    }
                    catch (Exception ex)
                    {
                        // Any exception, such as a timeout or failed connect, reports AGAIN and
                        // replays the table at once, with no wait and no change to the backoff
                        // step.
                        if (AGSHelper.onAGSDataSubmitCallback != null)
                        {
                            AGSHelper.onAGSDataSubmitCallback.onDataSubmit(Action.Client.HTTP_REQUEST_AGAIN.ordinal(), null);
                        }
                        
                        checkUnFinishedPurchaseInDB(activity);
                    }
                    finally
                    {
                        // The connection is closed in finally, then the writer and reader if they
                        // were opened; a close error is only logged.
                        httpURLConnection.disconnect();
                        
                        try
                        {
                            if (os != null)
                            {
                                os.close();
                            }
                            
                            if (reader != null)
                            {
                                reader.close();
                            }
                        }
                        catch (IOException ex)
                        {
                            AGSTester.printDebug("OneStoreHelperV5 -> sendOrderNotify():ex = " + ex.getMessage());
                        }
                    }
                }
            });
        }
    }
    
    /**
     * Builds "sandbox=…&apiVersion=…&purchaseData=…" with UTF-8 URL encoding and returns an empty
     * string for null or empty values. If a lookup throws, appending stops and the partial string
     * built so far is returned.
     */
    private String getUrlParamString(ContentValues contentValues)
    {
    	StringBuffer paramString = new StringBuffer();
    	
    	// 参数非空校验
    	if (contentValues != null && contentValues.size() > 0)
    	{
	    	try
	    	{
	    		// sandbox is a Boolean when it comes from consumePurchase and a String when it
	    		// comes from the table; toString gives "true" or "false" in both cases.
	    		paramString.append("sandbox=" + URLEncoder.encode(contentValues.get("sandbox").toString(), "utf-8") + "&");
	    		paramString.append("apiVersion=" + apiVersion + "&");
	    		paramString.append("purchaseData=" + URLEncoder.encode(contentValues.get("purchaseData").toString(), "utf-8"));
	    	}
    		catch (Exception e)
	    	{
	    		e.printStackTrace();
	    	}
    	}
    	
    	return paramString.toString();
    }
    
    /**
     * 异常未完成支付处理流程
     * @param activity 调用对象
     */
    public void checkUnFinishedPurchase(final Activity activity)
    {
        // Does nothing when not ready; otherwise the store query and the table replay run on the
        // executor.
        if (isReady())
        {
            AGSTester.printDebug("OneStoreHelperV5 -> checkUnFinishedPurchase()");
            
            AGSHelper.getInstance().getFixedExecutorService().execute(new Runnable()
            {
                public void run()
                {
                    // The order id is reloaded from preferences because the in-memory value is
                    // lost after a restart; an empty value skips the store query and only replays
                    // the table.
                    eglsOrderId = FileUtil.getSPString(activity, "eglsOrderId", "");
                    
                    if (TextUtils.isEmpty(eglsOrderId))
                    {
                        checkUnFinishedPurchaseInDB(activity);
                        return;
                    }
                    
                    ArrayList<String> purchaseDetailList;
                    ArrayList<String> purchaseSignatureList;
                    
                    // Fetches purchases from the store, passing continuationKey each round and
                    // repeating while the service returns a non-empty key.
                    do
                    {
                        Bundle result = new Bundle();
                        
                        try
                        {
                            // With no bound service the task ends here, and the table replay below
                            // is skipped too.
                            if (mIInAppPurchaseService == null)
                            {
                                return;
                            }
                            
                            result = mIInAppPurchaseService.getPurchases(apiVersion, EglsBase.packageName, productType, continuationKey);
                        }
                        catch (RemoteException e)
                        {
                            e.printStackTrace();
                        }
                        
                        int responseCode = result.getInt("responseCode");
                        
                        // A non-zero code ends the whole task, so neither consumption nor the
                        // table replay happens.
                        if (responseCode != 0)
                        {
                            AGSTester.printDebug("OneStoreHelperV5 -> checkUnFinishedPurchase():responseCode = " + responseCode);
                            
                            return;
                        }
                        
                        purchaseDetailList = result.getStringArrayList("purchaseDetailList");
                        purchaseSignatureList = result.getStringArrayList("purchaseSignatureList");
                        continuationKey = result.getString("continuationKey");
                    }
                    while (!TextUtils.isEmpty(continuationKey));
                    
                    // The two lists are read in parallel: the signature at index i belongs to the
                    // purchase at index i.
                    for (int i = 0; i < purchaseDetailList.size(); i++)
                    {
                        String purchaseData = purchaseDetailList.get(i);
                        String purchaseSignature = purchaseSignatureList.get(i);
                        
                        JSONObject purchaseDataJson = null;
                        
                        try
                        {
                            purchaseDataJson = new JSONObject(purchaseData);
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                        
                        if (purchaseDataJson != null)
                        {
                            // Each parsed purchase is consumed and then recorded and notified by
                            // consumePurchase; entries that fail to parse are skipped without a
                            // callback.
                            consumePurchase(activity, purchaseDataJson, purchaseSignature);
                        }
                    }
                    
                    // Queued after the consume tasks so that rows already stored get resent as
                    // well.
                    checkUnFinishedPurchaseInDB(activity);
                }
            });
        }
    }
    
    /**
     * 检查本地存储的未完成支付订单
     * @param activity 调用对象
     */
    private void checkUnFinishedPurchaseInDB(final Activity activity)
    {
        // Reads every row of the "OneStore" table, rebuilds its values and resends it through
        // sendOrderNotify, keyed by txid for deletion.
        AGSTester.printDebug("OneStoreHelperV5 -> checkUnFinishedPurchaseInDB()");
        
        AGSHelper.getInstance().getFixedExecutorService().execute(new Runnable()
        {
            public void run()
            {
                // 查询本地存储订单
                OneStoreDBManager dbManager = new OneStoreDBManager(activity);
                
                // tableSelect returns a cursor over the table, or null; both null and an empty
                // table send nothing.
                Cursor cursor = dbManager.tableSelect("OneStore");
                
                if (cursor != null && cursor.moveToFirst())
                {
                    while (cursor != null && !cursor.isAfterLast())
                    {
                        // 获取数据
                        String txid = cursor.getString(cursor.getColumnIndex("txid"));
                        String receipt = cursor.getString(cursor.getColumnIndex("receipt"));
                        String time = cursor.getString(cursor.getColumnIndex("time"));
                        String orderId = cursor.getString(cursor.getColumnIndex("orderId"));
                        
                        String appId = cursor.getString(cursor.getColumnIndex("appId"));
                        String sandbox = cursor.getString(cursor.getColumnIndex("sandbox"));
                        String purchaseData = cursor.getString(cursor.getColumnIndex("purchaseData"));
                        
                        // Rebuilds the same seven keys consumePurchase writes, so sendOrderNotify
                        // and getUrlParamString treat a replayed row like a fresh one.
                        ContentValues cv = new ContentValues();
                        
                        cv.put("txid", txid);
                        cv.put("receipt", receipt);
                        cv.put("time", time);
                        cv.put("orderId", orderId);
                        cv.put("appId", appId);
                        cv.put("sandbox", sandbox);
                        cv.put("purchaseData", purchaseData);
                        
                        // 发送订单信息
                        sendOrderNotify(activity, cv, "txid", txid);
                        
                        try
                        {
                            // Waits one minute after each row, so three stored rows keep a pool
                            // thread busy for at least three minutes.
                            Thread.sleep(60000);
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                        
                        cursor.moveToNext();
                    }
                }
                
                if (cursor != null)
                {
                    // The cursor is closed only after every row has been queued for sending.
                    cursor.close();
                }
            }
        });
    }
    
    /**
     * 消费预支付订单
     * @param activity 调用对象
     * @param purchaseDataJson JSON格式订单信息包
     * @param purchaseSignature 签名
     */
    public void consumePurchase(final Activity activity, final JSONObject purchaseDataJson, final String purchaseSignature)
    {
        // Does nothing when not ready; the signature argument is not read below.
        if (isReady())
        {
            AGSHelper.getInstance().getFixedExecutorService().execute(new Runnable()
            {
                public void run()
                {
                    // The purchase JSON's "orderId" becomes the txid and row key, and its
                    // "purchaseId" is the token sent to consumePurchase.
                    String purchaseData = purchaseDataJson.optString("orderId");
                    String purchaseTime = purchaseDataJson.optString("purchaseTime");
                    String prePurchaseData = purchaseDataJson.optString("purchaseId");
                    
                    Bundle result = new Bundle();
                    
                    try
                    {
                        result = mIInAppPurchaseService.consumePurchase(apiVersion, EglsBase.packageName, prePurchaseData);
                    }
                    catch (RemoteException e)
                    {
                        e.printStackTrace();
                    }
                    
                    // A missing code gives -1 and is only logged.
                    int responseCode = result.getInt("responseCode", -1);
                    
                    // Both 0 and 8 go on to store and notify the order; other codes are only
                    // logged, with no callback.
                    if (responseCode == 0 || responseCode == 8)
                    {
                        // 检测沙盒模式是否开启
                        isUseSandBoxMode = AppUtil.getAppMeta(activity).getBoolean("EGLS_PAY_IS_SANDBOX", false);
                        
                        // 预支付订单入库
                        ContentValues cv = new ContentValues();
                        
                        cv.put("txid", purchaseData);
                        // receipt is always the placeholder "unknown"; getUrlParamString sends
                        // only sandbox, apiVersion and purchaseData.
                        cv.put("receipt", "unknown");
                        cv.put("time", purchaseTime);
                        cv.put("orderId", eglsOrderId);
                        cv.put("appId", oneStoreAppId);
                        cv.put("sandbox", isUseSandBoxMode);
                        cv.put("purchaseData", purchaseDataJson.toString());
                        
                        // Using the txid as the delete key lets sendOrderNotify remove exactly
                        // this row once the server answers.
                        sendOrderNotify(activity, cv, "txid", purchaseData);
                    }
                    else
                    {
                        AGSTester.printDebug("OneStoreHelperV5 -> consumePurchase():responseCode = " + responseCode);
                    }
                }
            });
        }
    }
    
    /**
     * 恢复界面时的操作事项
     */
    public void onResume()
    {
        // Binds again when setup passed but billing has not been confirmed; mActivity comes from a
        // successful checkState.
        if (isReady() &&  !isBillingSupported && mActivity != null)
        {
            initPurchase(mActivity);
        }
    }
    
    /**
     * 销毁界面时的操作事项
     */
    public void onDestroy()
    {
        // Clears both flags, so the next onResume after a destroy binds again.
        if (isReady())
        {
            isBillingSupported = false;
            isConnected = false;
            
            // Unbinds only when a connection exists and the service actually connected; a binding
            // that never connected is left as is.
            if (mServiceConnection != null && mIInAppPurchaseService != null)
            {
                AGSTester.printDebug("OneStoreHelperV5 -> onDestroy():isConnected = " + isConnected);
                
                mActivity.getApplicationContext().unbindService(mServiceConnection);
                
                mServiceConnection = null;
                mIInAppPurchaseService = null;
            }
        }
    }
}
