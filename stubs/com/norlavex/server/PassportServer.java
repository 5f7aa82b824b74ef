/*
 * Stand-in for the game's passport and pay-center server, which is not part of this project.
 * A small in-memory HTTP server (com.sun.net.httpserver) on the loopback address only. It answers
 * the SDK's passport client (NativeManager: POST /passport/<request> and /paycenter/<request>,
 * replies {"code": <Action.Response name>, "message": ..., result fields}), serves the SDK texts,
 * campaign pages and images, and takes the Google Play and OneStore notify posts.
 */
package com.norlavex.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * Every HTTP request runs through the synchronized handle, so the in-memory accounts, tokens,
 * orders and outbox change one request at a time, and test code reads them through lastCode,
 * orderStatus and orderForm under the same lock. handle routes by path: fixed texts, generated
 * images and campaign pages, the two store notify posts that mark an order paid, and everything
 * else under /passport/ or /paycenter/ goes to answer by its last path segment. answer serves
 * sign-in, registration and reset requests first and needs a token from login for the rest; json
 * turns each reply map into the {"code", "message", ...} body. Nothing outlives the process: a new
 * server starts with no accounts or orders.
 */
public class PassportServer implements HttpHandler
{
    /** Whether a prepaid card pays. The card is never charged here; only tests set it to true. */
    public static boolean paid = false;

    // type, title, description, number of images
    private static final String[][] CAMPAIGNS = {
            {"APP_RATING", "Rate the game", "Give the game a rating in the store and collect a gift.", "2"},
            {"FACEBOOK_FANS", "Join our fan page", "Like our fan page to hear about events first.", "2"},
            {"FACEBOOK_SHARE", "Share with friends", "Share one of these pictures every day for a daily reward.", "3"},
            {"LINE_PROMOTION", "Add us on LINE", "Add the official LINE account for gift codes.", "2"}};
    private static final Pattern ORDER_ID = Pattern.compile("EGLS\\d{18}");
    private static final Pattern PRODUCT_ID = Pattern.compile("\"productId\"\\s*:\\s*\"([^\"]*)\"");

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    /**
     * Codes and reset passwords are never mailed or texted here. send only appends {target, code}
     * to this list and prints it, so a client or test gets them back through lastCode, which
     * returns the newest entry for that target.
     */
    private final List<String[]> outbox = new ArrayList<>();
    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, Account> guests = new HashMap<>();
    private final Map<String, Account> tokens = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private int orderCount = 0;

    private static class Account
    {
        String id, name, password = "", mail = "", mobile = "", deviceId = "";
        // captcha validated for a bind or rebind; targets that bind codes were last sent to
        String captcha = "", newMail = "", newMobile = "";
        Map<String, String> channels = new HashMap<>();
        Date created = new Date();
    }

    private static class Order
    {
        String id;
        Account account;
        Map<String, String> form;
        Date created = new Date();
        boolean paid;
    }

    private PassportServer(HttpServer server)
    {
        this.server = server;
    }

    /** Starts a server on 127.0.0.1 at the given port. */
    public static PassportServer start(int port) throws IOException
    {
        PassportServer passport = new PassportServer(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0));
        passport.server.createContext("/", passport);
        passport.server.start();
        return passport;
    }

    public void stop()
    {
        server.stop(0);
    }

    /** The newest code (or reset password) sent to a mail address or mobile number, or null. */
    public synchronized String lastCode(String target)
    {
        for (int i = outbox.size() - 1; i >= 0; i--)
        {
            if (outbox.get(i)[0].equals(target))
            {
                return outbox.get(i)[1];
            }
        }
        return null;
    }

    /** "paid" or "unpaid" for an order id, or null for no such order. */
    public synchronized String orderStatus(String orderId)
    {
        Order order = orders.get(orderId);
        return order == null ? null : order.paid ? "paid" : "unpaid";
    }

    /** The form an order was made with (the role data of the pay request included), or null. */
    public synchronized Map<String, String> orderForm(String orderId)
    {
        Order order = orders.get(orderId);
        return order == null ? null : order.form;
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException
    {
        String path = exchange.getRequestURI().getPath();
        String host = exchange.getRequestHeaders().getFirst("Host");
        Map<String, String> form = form(exchange);
        String type = "text/plain; charset=utf-8";
        byte[] body = null;
        if (path.equals("/sdk/agreement"))
        {
            body = text("User agreement\n\nBy playing you accept these terms. Your account belongs to you; keep your password secret. Purchases are final unless the law says otherwise.");
        }
        else if (path.equals("/sdk/policy"))
        {
            body = text("Privacy policy\n\nWe keep your account name, bound mail and mobile and your orders to run the game. We share none of them except as the law requires.");
        }
        else if (path.startsWith("/sdk/image/"))
        {
            type = "image/png";
            body = image(path.substring("/sdk/image/".length()));
        }
        else if (path.startsWith("/sdk/campaign/"))
        {
            type = "text/html; charset=utf-8";
            String[] campaign = campaign(path.substring("/sdk/campaign/".length()));
            body = campaign == null ? null : text("<html><body><h1>" + campaign[1] + "</h1><p>" + campaign[2] + "</p></body></html>");
        }
        else if (path.equals("/paycenter/mycard/web"))
        {
            type = "text/html; charset=utf-8";
            Order order = orders.get(form.get("order"));
            body = order == null ? null : text("<html><body><h1>MyCard</h1><p>Order " + order.id + ": " + order.form.get("productName")
                    + ", " + order.form.get("amount") + "</p><p>" + (order.paid ? "Paid" : "Not paid") + "</p></body></html>");
        }
        else if (path.equals("/paycenter/google/notify"))
        {
            body = text(notify(form.get("data")));
        }
        else if (path.equals("/paycenter/tstore/notify"))
        {
            body = text(notify(form.get("purchaseData")));
        }
        else if (path.startsWith("/passport/") || path.startsWith("/paycenter/"))
        {
            type = "application/json; charset=utf-8";
            Map<String, Object> reply = answer(path.substring(path.lastIndexOf('/') + 1), form, host);
            body = reply == null ? null : text(json(reply));
        }
        if (body == null)
        {
            body = text("not found");
            exchange.sendResponseHeaders(404, body.length);
        }
        else
        {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
        }
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Answers one passport or pay-center request, or null when there is no such request. */
    private Map<String, Object> answer(String request, Map<String, String> form, String host)
    {
        String target = form.get("target");
        switch (request)
        {
            case "request_policy":
                return reply("SUCCESS", "", "passportHost", host, "agreementURI", "/sdk/agreement",
                        "policyURI", "/sdk/policy", "clientVersionStatus", "NORMAL");
            case "sdk_activity":
                return campaigns(form.get("type"), host);
            case "login_quick":
                return guestLogin(form.get("deviceId"));
            case "login":
                Account account = find(form.get("account"));
                if (account == null || account.password.isEmpty() || !account.password.equals(form.get("password")))
                {
                    return reply("AUTHENTICATION_FAIL", "The account or password is wrong");
                }
                return login(account);
            case "send_mail_register_auth_code":
            case "send_mobile_register_auth_code":
                return find(target) != null ? reply("ACCOUNT_REPEAT", target + " is already registered") : sendCode(target);
            case "register_mail":
            case "register_mobile":
                return register(request.endsWith("mail"), form);
            case "captcha_send_for_password_reset":
                return find(target) == null ? reply("AUTHENTICATION_FAIL", "No account uses " + target) : sendCode(target);
            case "reset_password_mail":
                return resetPassword(form.get("account"), form.get("authCode"));
        }
        if (request.startsWith("login_third_"))
        {
            return channelLogin(request.substring("login_third_".length()), form);
        }
        Account account = tokens.get(form.get("token"));
        if (account == null)
        {
            return reply("LOGIN_FAIL", "The login has expired, please log in again");
        }
        switch (request)
        {
            case "query_account":
                return reply("SUCCESS", "", "token", form.get("token"), "accountId", account.id, "account", account.name,
                        "mobile", account.mobile, "mail", account.mail, "ext", ext(account),
                        "registerTime", date(account.created), "deviceId", account.deviceId);
            case "send_mail_auth_code":
            case "send_mobile_auth_code":
                Account other = find(target);
                if (other != null && other != account)
                {
                    return reply("ACCOUNT_REPEAT", target + " is already bound to another account");
                }
                if (request.contains("mail"))
                {
                    account.newMail = target;
                }
                else
                {
                    account.newMobile = target;
                }
                return sendCode(target);
            case "captcha_send_for_mail_bind":
            case "captcha_send_for_mail_rebind":
            case "captcha_send_for_mobile_bind":
            case "captcha_send_for_mobile_rebind":
                if (!target.equals(account.mail) && !target.equals(account.mobile))
                {
                    return reply("AUTHENTICATION_FAIL", target + " is not bound to this account");
                }
                return sendCode(target);
            case "captcha_validate":
                String captcha = form.get("captcha");
                if (captcha.isEmpty() || !captcha.equals(lastCode(account.mail)) && !captcha.equals(lastCode(account.mobile)))
                {
                    return reply("AUTH_CODE_WRONG", "The verification code is wrong");
                }
                account.captcha = captcha;
                return reply("SUCCESS", "Verified, now enter the new address");
            case "bind_mail":
            case "bind_mobile":
            case "mail_rebind":
            case "mobile_rebind":
                return bind(account, request, form);
            case "change_password":
                if (!account.password.equals(form.get("oldPassword")))
                {
                    return reply("AUTHENTICATION_FAIL", "The old password is wrong");
                }
                account.password = form.get("newPassword");
                return reply("SUCCESS", "The password has been changed");
            case "real_name_authentication":
                // Only the format is checked: a letter plus 1 to 29 letters, dots, middle dots or
                // spaces, and 17 digits plus a digit or X. No name or ID number is looked up
                // anywhere, so any well-formed pair passes.
                if (!form.get("name").matches("\\p{L}[\\p{L}·. ]{1,29}") || !form.get("number").matches("\\d{17}[\\dXx]"))
                {
                    return reply("AUTHENTICATION_FAIL", "The name or ID number was not accepted");
                }
                return reply("SUCCESS", "Real-name verification passed");
            case "query_pay":
                StringBuilder records = new StringBuilder();
                for (Order order : orders.values())
                {
                    if (order.account == account)
                    {
                        records.append(order.id).append(',').append(date(order.created)).append(',').append(order.form.get("amount"))
                                .append(',').append(order.paid ? "paid" : "unpaid").append('\n');
                    }
                }
                return reply("SUCCESS", "", "queryPayResult", records.toString());
            case "google":
            case "one_store":
            case "ali":
            case "mycard":
            case "gash":
            case "card":
                return pay(account, request, form, host);
        }
        if (request.startsWith("bind_third_"))
        {
            return channelBind(account, request.substring("bind_third_".length()), form);
        }
        return null;
    }

    private Map<String, Object> guestLogin(String deviceId)
    {
        Account account = guests.get(deviceId);
        if (account == null)
        {
            account = newAccount("guest");
            account.deviceId = deviceId;
            guests.put(deviceId, account);
        }
        return login(account);
    }

    /** Channel sign-ins by openId; WeChat sends its sign-in code, from which the openId follows. */
    private Map<String, Object> channelLogin(String channel, Map<String, String> form)
    {
        String channelToken = form.get("channelToken");
        if (channelToken.isEmpty())
        {
            return reply("LOGIN_FAIL", "The " + channel + " sign-in was not accepted");
        }
        // The WeChat openId is worked out locally as "wx" plus the first 24 hex digits of the
        // SHA-256 of the sign-in code; WeChat is never asked. The same code therefore always gives
        // the same openId, so it reaches the same account. Other channels take the openId the
        // client sends.
        String openId = channel.equals("we_chat") ? "wx" + digest(channelToken).substring(0, 24) : form.get("openId");
        Account account = byChannel(channel, openId);
        if (account == null)
        {
            account = newAccount(channel);
            account.channels.put(channel, openId);
        }
        return login(account);
    }

    private Map<String, Object> channelBind(Account account, String channel, Map<String, String> form)
    {
        String channelToken = form.get("channelToken");
        if (channelToken.isEmpty())
        {
            return reply("LOGIN_FAIL", "The " + channel + " sign-in was not accepted");
        }
        String openId = channel.equals("we_chat") ? "wx" + digest(channelToken).substring(0, 24) : form.get("openId");
        Account other = byChannel(channel, openId);
        if (other != null && other != account)
        {
            return reply("ACCOUNT_REPEAT", "This " + channel + " account is already bound to another account");
        }
        account.channels.put(channel, openId);
        return reply("SUCCESS", "Bound successfully", "token", form.get("token"), "accountId", account.id,
                "account", account.name, "ext", ext(account));
    }

    private Map<String, Object> register(boolean mail, Map<String, String> form)
    {
        String target = form.get("account");
        if (find(target) != null)
        {
            return reply("ACCOUNT_REPEAT", target + " is already registered");
        }
        if (!form.get("authCode").equals(lastCode(target)))
        {
            return reply("AUTH_CODE_WRONG", "The verification code is wrong");
        }
        Account account = newAccount("");
        account.name = target;
        account.password = form.get("password");
        if (mail)
        {
            account.mail = target;
        }
        else
        {
            account.mobile = target;
        }
        return reply("SUCCESS", "Registered");
    }

    /**
     * Binds a mail or mobile to the account (a bind code was sent to it), or replaces the bound one
     * (the rebind names no target: it goes to where the last bind code went). An account that has a
     * mail or mobile bound must first have validated a captcha sent there.
     */
    private Map<String, Object> bind(Account account, String request, Map<String, String> form)
    {
        boolean mail = request.contains("mail");
        boolean rebind = request.endsWith("rebind");
        String target = rebind ? (mail ? account.newMail : account.newMobile) : form.get("target");
        boolean bound = !account.mail.isEmpty() || !account.mobile.isEmpty();
        if (bound && (account.captcha.isEmpty() || !account.captcha.equals(form.get("captcha"))))
        {
            return reply("AUTH_CODE_WRONG", "Verify the bound mail or mobile first");
        }
        Account other = find(target);
        if (other != null && other != account)
        {
            return reply("ACCOUNT_REPEAT", target + " is already bound to another account");
        }
        if (target.isEmpty() || !form.get("authCode").equals(lastCode(target)))
        {
            return reply("AUTH_CODE_WRONG", "The verification code is wrong");
        }
        if (mail)
        {
            account.mail = target;
        }
        else
        {
            account.mobile = target;
        }
        if (!rebind && !form.get("password").isEmpty())
        {
            account.password = form.get("password");
        }
        account.captcha = "";
        return reply("SUCCESS", target + " is now bound");
    }

    /** A right code sets a new password and sends it to the same address. */
    private Map<String, Object> resetPassword(String target, String authCode)
    {
        Account account = find(target);
        if (account == null)
        {
            return reply("AUTHENTICATION_FAIL", "No account uses " + target);
        }
        if (!authCode.equals(lastCode(target)))
        {
            return reply("AUTH_CODE_WRONG", "The verification code is wrong");
        }
        account.password = String.format("%08d", random.nextInt(100000000));
        send(target, account.password);
        return reply("SUCCESS", "A new password has been sent to " + target);
    }

    /** Makes an order; the reply's payResult is what the channel's pay step needs. */
    private Map<String, Object> pay(Account account, String channel, Map<String, String> form, String host)
    {
        if (form.get("productId").isEmpty() || form.get("amount").isEmpty())
        {
            return reply("AUTHENTICATION_FAIL", "The order has no product or amount");
        }
        Order order = new Order();
        order.id = "EGLS" + new SimpleDateFormat("yyyyMMddHHmmss").format(order.created) + String.format("%04d", ++orderCount % 10000);
        order.account = account;
        order.form = form;
        orders.put(order.id, order);
        String result = order.id;
        if (channel.equals("mycard"))
        {
            result = "2".equals(form.get("tradeType")) ? "http://" + host + "/paycenter/mycard/web?order=" + order.id : "MC" + order.id.substring(4);
        }
        else if (channel.equals("gash"))
        {
            result = order.id + "|" + digest(order.id + form.get("amount")).substring(0, 16);
        }
        else if (channel.equals("ali"))
        {
            result = "out_trade_no=" + order.id + "&subject=" + form.get("productId") + "&total_fee=" + form.get("amount");
        }
        else if (channel.equals("card"))
        {
            // The card is never charged: the reply depends only on the static paid flag. The order
            // is stored before this check, so with paid false it stays unpaid in orders and still
            // shows up in query_pay.
            if (!paid)
            {
                return reply("AUTHENTICATION_FAIL", "The card was not charged, order " + order.id + " is unpaid", "payResult", order.id);
            }
            order.paid = true;
            return reply("SUCCESS", "The card paid order " + order.id, "payResult", order.id);
        }
        return reply("SUCCESS", "Order " + order.id + " created", "payResult", result);
    }

    /**
     * A store's purchase notify: the purchase data carries the order id as its payload. The order
     * must exist and be for the purchased product; it is then paid.
     */
    private String notify(String purchaseData)
    {
        Matcher matcher = ORDER_ID.matcher(purchaseData);
        Order order = matcher.find() ? orders.get(matcher.group()) : null;
        Matcher product = PRODUCT_ID.matcher(purchaseData);
        // Nothing in the purchase data is verified beyond its text. Any post whose data contains
        // an existing order id marks that order paid, unless it also names a productId that
        // differs from the order's. Data with no productId field passes the product check.
        if (order == null || product.find() && !product.group(1).equals(order.form.get("productId")))
        {
            return "fail";
        }
        order.paid = true;
        return "success";
    }

    private Map<String, Object> campaigns(String type, String host)
    {
        Map<String, Object> activities = new LinkedHashMap<>();
        for (String[] campaign : CAMPAIGNS)
        {
            if (type == null || type.isEmpty() || type.equals(campaign[0]))
            {
                List<String> images = new ArrayList<>();
                for (int i = 1; i <= Integer.parseInt(campaign[3]); i++)
                {
                    images.add("http://" + host + "/sdk/image/" + campaign[0] + "/" + i + ".png");
                }
                Map<String, Object> activity = new LinkedHashMap<>();
                activity.put("title", campaign[1]);
                activity.put("description", campaign[2]);
                activity.put("link", "http://" + host + "/sdk/campaign/" + campaign[0]);
                activity.put("images", images);
                activities.put(campaign[0], activity);
            }
        }
        return reply("SUCCESS", "", "activities", activities);
    }

    private static String[] campaign(String type)
    {
        for (String[] campaign : CAMPAIGNS)
        {
            if (campaign[0].equals(type))
            {
                return campaign;
            }
        }
        return null;
    }

    /** A plain PNG in one colour per campaign and image number ("TYPE/N.png"). */
    private static byte[] image(String name) throws IOException
    {
        String[] parts = name.split("/");
        if (parts.length != 2 || campaign(parts[0]) == null || !parts[1].matches("\\d\\.png"))
        {
            return null;
        }
        BufferedImage image = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
        float hue = Arrays.asList(CAMPAIGNS).indexOf(campaign(parts[0])) / 4f + (parts[1].charAt(0) - '0') / 16f;
        Arrays.fill(((DataBufferInt) image.getRaster().getDataBuffer()).getData(), Color.HSBtoRGB(hue, 0.6f, 0.85f));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private Account newAccount(String kind)
    {
        Account account = new Account();
        account.id = String.valueOf(10001 + accounts.size());
        account.name = kind + account.id;
        accounts.add(account);
        return account;
    }

    /** The account whose name, mail or mobile is the target. */
    private Account find(String target)
    {
        for (Account account : accounts)
        {
            if (target != null && !target.isEmpty() && (target.equals(account.name) || target.equals(account.mail) || target.equals(account.mobile)))
            {
                return account;
            }
        }
        return null;
    }

    private Account byChannel(String channel, String openId)
    {
        for (Account account : accounts)
        {
            if (openId.equals(account.channels.get(channel)))
            {
                return account;
            }
        }
        return null;
    }

    private Map<String, Object> login(Account account)
    {
        String token = newToken();
        tokens.put(token, account);
        return reply("SUCCESS", "Logged in", "token", token, "accountId", account.id, "account", account.name, "ext", ext(account));
    }

    private static String ext(Account account)
    {
        if (!account.channels.containsKey("we_chat"))
        {
            return "{}";
        }
        Map<String, Object> ext = new LinkedHashMap<>();
        // WeChat's own access token is not had here: the SDK then skips WeChat's user-info request
        ext.put("accessToken", "");
        ext.put("openId", account.channels.get("we_chat"));
        return json(ext);
    }

    private Map<String, Object> sendCode(String target)
    {
        // The six-digit code is drawn from SecureRandom with leading zeros kept, for example 42
        // becomes 000042. It only reaches the client through this outbox; the message claims it
        // was sent.
        send(target, String.format("%06d", random.nextInt(1000000)));
        return reply("SUCCESS", "The verification code has been sent to " + target);
    }

    private void send(String target, String code)
    {
        outbox.add(new String[]{target, code});
        System.out.println("to " + target + ": " + code);
    }

    private String newToken()
    {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return String.format("%032x", new BigInteger(1, bytes));
    }

    private static String digest(String text)
    {
        try
        {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%064x", new BigInteger(1, hash));
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    private static String date(Date date)
    {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    private static Map<String, Object> reply(String code, String message, Object... fields)
    {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", code);
        reply.put("message", message);
        for (int i = 0; i + 1 < fields.length; i += 2)
        {
            reply.put((String) fields[i], fields[i + 1]);
        }
        return reply;
    }

    /** Query string and url-encoded form body; a missing field reads as "". */
    private static Map<String, String> form(HttpExchange exchange) throws IOException
    {
        InputStream in = exchange.getRequestBody();
        String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> form = new HashMap<String, String>()
        {
            @Override
            public String get(Object key)
            {
                String value = super.get(key);
                return value == null ? "" : value;
            }
        };
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&"))
        {
            int split = pair.indexOf('=');
            if (split > 0)
            {
                form.put(URLDecoder.decode(pair.substring(0, split), "UTF-8"), URLDecoder.decode(pair.substring(split + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static byte[] text(String text)
    {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static String json(Object value)
    {
        StringBuilder out = new StringBuilder();
        if (value instanceof Map)
        {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet())
            {
                out.append(out.length() == 0 ? "{" : ",").append(json(entry.getKey())).append(':').append(json(entry.getValue()));
            }
            return out.length() == 0 ? "{}" : out.append('}').toString();
        }
        if (value instanceof List)
        {
            for (Object item : (List<?>) value)
            {
                out.append(out.length() == 0 ? "[" : ",").append(json(item));
            }
            return out.length() == 0 ? "[]" : out.append(']').toString();
        }
        for (char c : String.valueOf(value).toCharArray())
        {
            out.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return "\"" + out + "\"";
    }
}
