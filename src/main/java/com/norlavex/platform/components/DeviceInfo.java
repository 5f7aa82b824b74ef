package com.norlavex.platform.components;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.norlavex.support.components.EglsBase;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Device facts the platform sends with its requests.
 */
public class DeviceInfo {

    /**
     * The device's ANDROID_ID, used as the guest account's device id.
     */
    public static String getDeviceId() {
        return Settings.Secure.getString(EglsBase.gameActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Country for a language when the locale names none: the countries of the languages the SDK
     * has texts for, else the language code itself upper-cased.
     */
    public static String countryCodeOf(String lang) {
        if (lang.startsWith("zh")) {
            return "CN";
        } else if (lang.startsWith("en")) {
            return "US";
        } else if (lang.startsWith("ja")) {
            return "JP";
        } else if (lang.startsWith("ko")) {
            return "KR";
        }
        return lang.toUpperCase();
    }

    /**
     * Opens the dialer with the number filled in.
     */
    public static void dial(Activity activity, String number) {
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }

    /**
     * The first IPv4 address of this device that is not the loopback, or "" when there is none.
     */
    public static String getLocalIp() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "";
    }
}
