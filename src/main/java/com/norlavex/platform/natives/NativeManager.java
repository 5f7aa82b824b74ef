/*
 * Each public request method names a directory and an Action.Request and passes key/value pairs to
 * post. post builds the form on the caller's thread and queues the HTTP call. The single executor
 * thread runs calls one at a time in queue order, and deliver then updates the static state.
 * Replies are merged into the results map rather than replacing it, so each getter returns the
 * latest value any reply carried, or "" before one has. Host, login token and role values are all
 * read when post is called, so the policy answer and the role setters must come before the
 * requests that depend on them.
 */
package com.norlavex.platform.natives;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.norlavex.platform.components.DebugLog;
import com.norlavex.socialization.components.AGSSystem;
import com.norlavex.support.base.Action;
import com.norlavex.support.components.EglsBase;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Client of the passport and pay-center server. Every request is a form POST run on one
 * background thread. On the main thread the reply is kept for the getters (request ordinal,
 * response ordinal of its "code", "message" and the result fields), then the broadcast
 * com.norlavex.support.RECEIVER goes to this package with "state" 1 (answered) or 2 (unreachable
 * or garbled).
 */
public class NativeManager
{
    /**
     * A single daemon thread: requests never overlap, their broadcasts follow the order they were
     * queued, and a waiting request does not keep the process alive.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory()
    {
        @Override
        public Thread newThread(Runnable runnable)
        {
            Thread thread = new Thread(runnable, "NativeManager");
            thread.setDaemon(true);
            return thread;
        }
    });
    // Result fields of the replies by name; a later reply overwrites the fields it carries.
    private static final Map<String, String> results = new ConcurrentHashMap<>();
    /**
     * Replaced whole whenever a reply carries activities; it starts empty so the activity getters
     * return empty values.
     */
    private static JSONObject activities = new JSONObject();
    /**
     * Ordinals of the last finished request and of its response code. Both are -1 before any
     * reply, and the response goes back to -1 when a request fails.
     */
    private static int passportRequestAction = -1;
    private static int passportResponse = -1;
    private static String passportMessage = "";
    private static boolean login = false;
    /**
     * Role values for pay-center forms, "" until the setters run.
     */
    private static String subgame = "";
    private static String roleId = "";
    private static String level = "";
    private static String vipLevel = "";

    /**
     * Sends one request. The policy request goes to the policy host of the settings, every other
     * one to the passport host that the policy answer named. The stored login token is sent unless
     * params carry their own "token"; pay-center requests also carry the role data.
     */
    private static void post(String dir, final Action.Request request, String... params)
    {
        // Before a reply has carried passportHost, the host part is empty.
        String host = request == Action.Request.REQUEST_POLICY
                ? AGSSystem.getDefaultPassportPolicy(EglsBase.eglsPlatformServer) : getPassportHost();
        // The path is the request name in lower case, so LOGIN_QUICK posts to
        // .../passport/login_quick.
        final String url = "http://" + host + "/" + dir + "/" + request.name().toLowerCase();
        // Insertion order is the body order: token, then the role fields, then params. A param
        // named token overwrites the value in place, so the token is still sent first and only
        // once.
        final Map<String, String> form = new LinkedHashMap<>();
        form.put("token", getLoginToken());
        if (dir.equals("paycenter"))
        {
            form.put("subgame", subgame);
            form.put("roleId", roleId);
            form.put("level", level);
            form.put("vipLevel", vipLevel);
        }
        // params are read as key/value pairs. A trailing key without a value is skipped and a null
        // value is sent empty, so (account, a, password, null) gives account=a&password=.
        for (int i = 0; i + 1 < params.length; i += 2)
        {
            form.put(params[i], params[i + 1] == null ? "" : params[i + 1]);
        }
        // A new login ends the current session until its account query succeeds.
        if (request.name().startsWith("LOGIN"))
        {
            login = false;
        }
        DebugLog.log("NativeManager -> " + request + ": " + url);
        executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                // Every path below assigns error; it stays null only for a valid reply.
                JSONObject reply = null;
                String error;
                try
                {
                    StringBuilder body = new StringBuilder();
                    for (Map.Entry<String, String> entry : form.entrySet())
                    {
                        // Values are URL-encoded as UTF-8 and keys go as they are; & joins the
                        // pairs.
                        body.append(body.length() == 0 ? "" : "&").append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                    }
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // Connecting and reading each give up after 10 seconds, which ends in the
                    // unreachable error.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = connection.getOutputStream();
                    out.write(body.toString().getBytes("UTF-8"));
                    out.close();
                    int status = connection.getResponseCode();
                    // Any status but 200 is a failure, and its body is not read.
                    if (status != HttpURLConnection.HTTP_OK)
                    {
                        error = "The passport server answered HTTP " + status;
                    }
                    else
                    {
                        try
                        {
                            reply = new JSONObject(read(connection.getInputStream()));
                            // Only validates the reply: a code that names no Action.Response
                            // constant, a missing code or non-JSON text all land in the garbled
                            // branch.
                            Action.Response.valueOf(reply.getString("code"));
                            error = null;
                        }
                        catch (Exception e)
                        {
                            reply = null;
                            error = "The passport server answered garbled data";
                        }
                    }
                    connection.disconnect();
                }
                catch (Exception e)
                {
                    // Catches encoding, connect, write, read and timeout failures alike, and puts
                    // the exception message into the text.
                    error = "The passport server could not be reached (" + e.getMessage() + ")";
                }
                final JSONObject answer = reply;
                final String message = error;
                // Posted on failure too, so every queued request produces exactly one broadcast.
                new Handler(Looper.getMainLooper()).post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        deliver(request, answer, message);
                    }
                });
            }
        });
    }

    /**
     * Keeps the reply for the getters and announces it. Runs on the main thread, where the
     * receivers read the getters.
     */
    private static void deliver(Action.Request request, JSONObject reply, String error)
    {
        // Set on failure too, so a receiver can tell which request a state 2 belongs to.
        passportRequestAction = request.ordinal();
        int state = 2;
        if (reply == null)
        {
            passportResponse = -1;
            passportMessage = error;
        }
        else
        {
            state = 1;
            // The code was checked in post, so valueOf cannot fail here.
            passportResponse = Action.Response.valueOf(reply.optString("code")).ordinal();
            passportMessage = reply.optString("message");
            Iterator<String> keys = reply.keys();
            while (keys.hasNext())
            {
                String key = keys.next();
                // activities is kept as an object; every other key is stored as text, and nested
                // values as their JSON string.
                if (key.equals("activities"))
                {
                    activities = reply.optJSONObject(key);
                }
                else
                {
                    // Keys absent from this reply keep their old values, so the token of a login
                    // stays available through later replies that carry none.
                    results.put(key, reply.optString(key));
                }
            }
            // Only the account query changes login, setting it true or false from its response;
            // other replies leave it as it is.
            if (request == Action.Request.QUERY_ACCOUNT)
            {
                login = passportResponse == Action.Response.SUCCESS.ordinal();
            }
        }
        DebugLog.log("NativeManager -> " + request + ": state = " + state + ", " + passportMessage);
        Context context = EglsBase.gameActivity;
        Intent intent = new Intent("com.norlavex.support.RECEIVER");
        // Restricted to this app's package, so only its own receivers get it.
        intent.setPackage(context.getPackageName());
        intent.putExtra("state", state);
        context.sendBroadcast(intent);
    }

    private static String read(InputStream in) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads to the end of the stream, then decodes the whole body as UTF-8 and closes the
        // stream.
        for (int n; (n = in.read(buffer)) > 0; )
        {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toString("UTF-8");
    }

    /**
     * Turns an absent key into "" for every getter.
     */
    private static String result(String key)
    {
        String value = results.get(key);
        return value == null ? "" : value;
    }

    public static void requestEglsSdkProfile(String server)
    {
        post("passport", Action.Request.REQUEST_POLICY, "server", server);
    }

    public static void requestEglsSdkActivity(String type)
    {
        post("passport", Action.Request.SDK_ACTIVITY, "type", type);
    }

    public static void requestEglsGuestLogin(String deviceId)
    {
        post("passport", Action.Request.LOGIN_QUICK, "deviceId", deviceId);
    }

    public static void requestEglsAccountLogin(String account, String password)
    {
        post("passport", Action.Request.LOGIN, "account", account, "password", password);
    }

    public static void requestChannelBind(String requestOrdinal, String channelToken, String openId)
    {
        // The request comes from an ordinal given as text, so "5" picks
        // Action.Request.values()[5]. A non-number or out-of-range value throws on the caller's
        // thread before anything is queued.
        post("passport", Action.Request.values()[Integer.parseInt(requestOrdinal)], "channelToken", channelToken, "openId", openId);
    }

    public static void requestChannelAuth(String requestOrdinal, String openId, String channelToken)
    {
        // Same form as requestChannelBind; only the parameter order of this method differs.
        post("passport", Action.Request.values()[Integer.parseInt(requestOrdinal)], "channelToken", channelToken, "openId", openId);
    }

    public static void requestEglsAccountQuery(String token)
    {
        // The given token replaces the stored one in the form.
        post("passport", Action.Request.QUERY_ACCOUNT, "token", token);
    }

    public static void requestEglsCaptchaSend(String target, String type, String requestOrdinal)
    {
        // Same ordinal lookup as requestChannelBind.
        post("passport", Action.Request.values()[Integer.parseInt(requestOrdinal)], "target", target, "type", type);
    }

    public static void requestEglsCaptchaValidate(String captcha)
    {
        post("passport", Action.Request.CAPTCHA_VALIDATE, "captcha", captcha);
    }

    public static void requestEglsPasswordReset(String account, String authCode)
    {
        post("passport", Action.Request.RESET_PASSWORD_MAIL, "account", account, "authCode", authCode);
    }

    public static void requestEglsPasswordModify(String oldPassword, String newPassword)
    {
        post("passport", Action.Request.CHANGE_PASSWORD, "oldPassword", oldPassword, "newPassword", newPassword);
    }

    public static void requestEglsMobileRegister(String mobile, String password, String authCode)
    {
        post("passport", Action.Request.REGISTER_MOBILE, "account", mobile, "password", password, "authCode", authCode);
    }

    public static void requestEglsMailRegister(String mail, String password, String authCode)
    {
        post("passport", Action.Request.REGISTER_MAIL, "account", mail, "password", password, "authCode", authCode);
    }

    public static void requestEglsMobileVerifyForRegister(String mobile)
    {
        post("passport", Action.Request.SEND_MOBILE_REGISTER_AUTH_CODE, "target", mobile);
    }

    public static void requestEglsMailVerifyForRegister(String mail)
    {
        post("passport", Action.Request.SEND_MAIL_REGISTER_AUTH_CODE, "target", mail);
    }

    public static void requestEglsMobileVerifyForBind(String mobile)
    {
        post("passport", Action.Request.SEND_MOBILE_AUTH_CODE, "target", mobile);
    }

    public static void requestEglsMailVerifyForBind(String mail)
    {
        post("passport", Action.Request.SEND_MAIL_AUTH_CODE, "target", mail);
    }

    public static void requestEglsMobileBind(String mobile, String password, String authCode, String captcha)
    {
        post("passport", Action.Request.BIND_MOBILE, "target", mobile, "password", password, "authCode", authCode, "captcha", captcha);
    }

    public static void requestEglsMailBind(String mail, String password, String authCode, String captcha)
    {
        post("passport", Action.Request.BIND_MAIL, "target", mail, "password", password, "authCode", authCode, "captcha", captcha);
    }

    public static void requestEglsMobileRebind(String authCode, String captcha)
    {
        post("passport", Action.Request.MOBILE_REBIND, "authCode", authCode, "captcha", captcha);
    }

    public static void requestEglsMailRebind(String authCode, String captcha)
    {
        post("passport", Action.Request.MAIL_REBIND, "authCode", authCode, "captcha", captcha);
    }

    public static void requestEglsIdentityCardVerify(String name, String number)
    {
        post("passport", Action.Request.REAL_NAME_AUTHENTICATION, "name", name, "number", number);
    }

    public static void googlePay(String productId, String amount, String cpOrderInfo)
    {
        post("paycenter", Action.Request.GOOGLE, "productId", productId, "amount", amount, "cpOrderInfo", cpOrderInfo);
    }

    public static void oneStorePay(String productId, String amount, String cpOrderInfo)
    {
        post("paycenter", Action.Request.ONE_STORE, "productId", productId, "amount", amount, "cpOrderInfo", cpOrderInfo);
    }

    public static void aliPay(String productId, String amount, String cpOrderInfo)
    {
        post("paycenter", Action.Request.ALI, "productId", productId, "amount", amount, "cpOrderInfo", cpOrderInfo);
    }

    public static void myCardPay(String productId, String amount, String cpOrderInfo, String productName, String tradeType, String sandbox)
    {
        post("paycenter", Action.Request.MYCARD, "productId", productId, "amount", amount, "cpOrderInfo", cpOrderInfo,
                "productName", productName, "tradeType", tradeType, "sandbox", sandbox);
    }

    public static void gashPay(String productId, String amount, String cpOrderInfo, String currency, String localIp)
    {
        post("paycenter", Action.Request.GASH, "productId", productId, "amount", amount, "cpOrderInfo", cpOrderInfo,
                "currency", currency, "localIp", localIp);
    }

    public static void cardPay(String productId, String amount, String cpOrderInfo, String cardType, String number, String password)
    {
        post("paycenter", Action.Request.CARD, "productId", productId, "amount", amount, "cpOrderInfo", cpOrderInfo,
                "cardType", cardType, "number", number, "password", password);
    }

    public static void queryPay()
    {
        // Carries only the token and the role fields.
        post("paycenter", Action.Request.QUERY_PAY);
    }

    /**
     * The role values are read when a pay request is posted, so they must be set before paying.
     */
    public static void setSubgame(String value)
    {
        subgame = value;
    }

    public static void setRoleId(String value)
    {
        roleId = value;
    }

    public static void setLevel(String value)
    {
        level = value;
    }

    public static void setVipLevel(String value)
    {
        vipLevel = value;
    }

    public static int getPassportRequestAction()
    {
        return passportRequestAction;
    }

    public static int getPassportResponse()
    {
        return passportResponse;
    }

    public static String getPassportMessage()
    {
        return passportMessage;
    }

    public static String getPassportHost()
    {
        return result("passportHost");
    }

    public static String getAgreementURI()
    {
        return result("agreementURI");
    }

    public static String getPolicyURI()
    {
        return result("policyURI");
    }

    public static String getClientVersionStatus()
    {
        return result("clientVersionStatus");
    }

    /** True once the account query of a login succeeded, until a query fails or a new login starts. */
    public static boolean isLogin()
    {
        return login;
    }

    /**
     * The token that every later request sends by default; "" until a reply has carried one.
     */
    public static String getLoginToken()
    {
        return result("token");
    }

    public static String getLoginPassportAccountId()
    {
        return result("accountId");
    }

    public static String getLoginPassportAccount()
    {
        return result("account");
    }

    public static String getAccountMobile()
    {
        return result("mobile");
    }

    public static String getAccountMail()
    {
        return result("mail");
    }

    /** JSON with "accessToken" and "openId" for WeChat accounts, "{}" otherwise. */
    public static String getAccountExt()
    {
        return result("ext");
    }

    public static String getAccountRegisterTime()
    {
        return result("registerTime");
    }

    public static String getAccountDeviceId()
    {
        return result("deviceId");
    }

    public static String getPayResult()
    {
        return result("payResult");
    }

    /** One line "order,date,cost,status" per order. */
    public static String getQueryPayResult()
    {
        return result("queryPayResult");
    }

    private static JSONObject activity(String type)
    {
        // An unknown type yields an empty object, so title, description and link come back as "".
        JSONObject activity = activities.optJSONObject(type);
        return activity == null ? new JSONObject() : activity;
    }

    /** Image URLs of a campaign (APP_RATING, FACEBOOK_FANS, FACEBOOK_SHARE, LINE_PROMOTION). */
    public static String[] getActivityImages(String type)
    {
        JSONArray images = activity(type).optJSONArray("images");
        // A missing images array gives a zero-length result.
        String[] urls = new String[images == null ? 0 : images.length()];
        for (int i = 0; i < urls.length; i++)
        {
            // Entries are read with optString, so entries that are not text come back in their
            // text form.
            urls[i] = images.optString(i);
        }
        return urls;
    }

    public static String getActivityTitle(String type)
    {
        return activity(type).optString("title");
    }

    public static String getActivityDescription(String type)
    {
        return activity(type).optString("description");
    }

    public static String getActivityLink(String type)
    {
        return activity(type).optString("link");
    }
}
