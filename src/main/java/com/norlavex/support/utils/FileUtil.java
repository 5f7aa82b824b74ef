/*
 * Wraps two SDK needs: string values kept in one private SharedPreferences file, and key=value
 * property files merged into a caller's map.
 */
package com.norlavex.support.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Properties;

/**
 * $工具类$: 偏好设置与属性文件
 */
public class FileUtil {

    /** The one SharedPreferences file of the SDK. */
    private static final String SP_NAME = "egls_support";

    /**
     * Returns defValue when the key has never been stored; AppUtil.setFirstRun passes null to tell
     * an unset flag apart.
     */
    public static String getSPString(Context context, String key, String defValue) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void setSPString(Context context, String key, String value) {
        // apply() writes to disk in the background, but the in-memory value changes at once, so
        // the next getSPString already sees it.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /** Adds the key=value lines of a UTF-8 file to data ("#" starts a comment). */
    public static void loadPropFile(File file, HashMap<String, String> data) {
        Properties props = new Properties();
        // try-with-resources closes the reader even when loading fails.
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            props.load(reader);
        } catch (IOException e) {
            // On a missing or unreadable file the error is only printed, and whatever was loaded
            // so far is still copied below.
            e.printStackTrace();
        }
        for (String key : props.stringPropertyNames()) {
            // Values are trimmed, and keys already in data are overwritten.
            data.put(key, props.getProperty(key).trim());
        }
    }
}
