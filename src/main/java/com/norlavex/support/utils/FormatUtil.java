package com.norlavex.support.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * $工具类$: 格式检查
 */
public class FormatUtil {

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    /** Mainland mobile number: 11 digits starting with 1. */
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

    /** Chinese characters, with the middle dot of transcribed names. */
    private static final Pattern CHINESE_NAME = Pattern.compile("^[\\u4e00-\\u9fa5·]{2,20}$");

    private static final Pattern ID_CARD = Pattern.compile("^\\d{17}[0-9Xx]$");

    private static final int[] ID_CARD_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    private static final String ID_CARD_CHECK_CODES = "10X98765432";

    /** Order id made by the pay center: "EGLS" and 18 digits. */
    private static final Pattern EGLS_ORDER_ID = Pattern.compile("^EGLS\\d{18}$");

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isEmail(String str) {
        return str != null && EMAIL.matcher(str).matches();
    }

    public static boolean isPhoneNumber(String str) {
        return str != null && PHONE.matcher(str).matches();
    }

    /** "alice@mail.com" gives "a****@mail.com"; a value without "@" is returned as it is. */
    public static String hideEmail(String email) {
        if (isEmpty(email) || email.indexOf('@') < 1) {
            return email;
        }
        return email.charAt(0) + "****" + email.substring(email.indexOf('@'));
    }

    /** Keeps the first 3 and the last 4 digits: "13812345678" gives "138****5678". */
    public static String hidePhoneNumber(String phone) {
        if (isEmpty(phone) || phone.length() <= 7) {
            return phone;
        }
        StringBuilder stars = new StringBuilder();
        for (int i = 7; i < phone.length(); i++) {
            stars.append('*');
        }
        return phone.substring(0, 3) + stars + phone.substring(phone.length() - 4);
    }

    public static boolean isChineseName(String str) {
        return str != null && CHINESE_NAME.matcher(str).matches();
    }

    /**
     * True for a valid 18-character mainland ID number: 17 digits, a real date of birth
     * (yyyyMMdd at 6..13, from 1900 and not in the future) and the ISO 7064 check character
     * (digit or X).
     */
    public static boolean isValidIDCardNumber(String str) {
        if (str == null || !ID_CARD.matcher(str).matches()) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        format.setLenient(false);
        try {
            Date birth = format.parse(str.substring(6, 14));
            if (Integer.parseInt(str.substring(6, 10)) < 1900 || birth.after(new Date())) {
                return false;
            }
        } catch (ParseException e) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (str.charAt(i) - '0') * ID_CARD_WEIGHTS[i];
        }
        return Character.toUpperCase(str.charAt(17)) == ID_CARD_CHECK_CODES.charAt(sum % 11);
    }

    public static boolean isEGLSOrderId(String str) {
        return str != null && EGLS_ORDER_ID.matcher(str).matches();
    }

    /**
     * Splits on whitespace. Leading or trailing whitespace gives empty parts, so any whitespace
     * in the value gives more than one part.
     */
    public static String[] splitWithSpace(String str) {
        return str.split("\\s+", -1);
    }
}
