package com.norlavex.support.base;

/**
 * $动作常量$: 客户端、请求、响应
 *
 * Only ordinal() is used. Ordinals are wire values (Request, Response), activity request codes
 * and result codes (Client), so the order is fixed:
 *  - Client: ordinal 0 is SUCESS, which is never a result code, a request code or a screen action
 *    (screens read a missing "clientAction" as 0); every constant used as a request code stays
 *    below 101 and is not 1 (GASH uses request code 1, Google Play and OneStore 101..999).
 *  - Response: SUCCESS is ordinal 0 (callers test "action == 0" for success).
 *  - Request and Response names are the names the passport server answers with.
 */
public class Action {

    public enum Client {
        // init results
        SUCESS,
        ERROR,
        // pay-center submit results
        HTTP_REQUEST_START,
        HTTP_REQUEST_SUCCESS,
        HTTP_REQUEST_FAILED,
        HTTP_REQUEST_CANCEL,
        HTTP_REQUEST_AGAIN,
        // register and bind (new account screen, user center)
        REGISTER,
        REGISTER_MOBILE,
        REGISTER_EMAIL,
        BIND,
        BIND_MOBILE,
        BIND_MOBILE_SUCCESS,
        BIND_MOBILE_CANCEL,
        BIND_EMAIL,
        BIND_EMAIL_SUCCESS,
        BIND_EMAIL_CANCEL,
        REBIND_MOBILE,
        REBIND_MOBILE_SUCCESS,
        REBIND_EMAIL,
        REBIND_EMAIL_SUCCESS,
        BIND_GOOGLE,
        BIND_FACEBOOK,
        BIND_WE_CHAT,
        BIND_QQ,
        // stored account picker
        SELECT_EXIST_ACCOUNT,
        SELECT_EXIST_ACCOUNT_SUCCESS,
        SELECT_EXIST_ACCOUNT_ADD,
        SELECT_EXIST_ACCOUNT_CANCEL,
        // change password
        MODIFY,
        MODIFY_PASSWORD_SUCCESS,
        MODIFY_PASSWORD_CANCEL,
        // real-name check
        REAL_NAME_AUTHENTICATION,
        REAL_NAME_AUTHENTICATION_SUCCESS,
        REAL_NAME_AUTHENTICATION_FAILED,
        REAL_NAME_AUTHENTICATION_CANCEL,
        // prepaid cards
        MOBILE_PAY,
        MOBILE_PAY_FINISH,
        MOBILE_PAY_FAILED,
        MOBILE_PAY_CANCEL,
        UNICOM_PAY,
        UNICOM_PAY_FINISH,
        UNICOM_PAY_FAILED,
        UNICOM_PAY_CANCEL,
        TELECOM_PAY,
        TELECOM_PAY_FINISH,
        TELECOM_PAY_FAILED,
        TELECOM_PAY_CANCEL,
        J_CARD_PAY,
        J_CARD_PAY_FINISH,
        J_CARD_PAY_FAILED,
        J_CARD_PAY_CANCEL,
        // campaigns
        APP_RATING,
        APP_RATING_FINISH,
        FACEBOOK_JOIN_FANS,
        FACEBOOK_JOIN_FANS_FINISH,
        LINE_PROMOTION,
        LINE_PROMOTION_FINISH
    }

    public enum Request {
        // SDK profile and campaigns
        REQUEST_POLICY,
        SDK_ACTIVITY,
        // login
        LOGIN_QUICK,
        LOGIN,
        LOGIN_THIRD_GOOGLE,
        LOGIN_THIRD_FACEBOOK,
        LOGIN_THIRD_WE_CHAT,
        LOGIN_THIRD_QQ,
        BIND_THIRD_GOOGLE,
        BIND_THIRD_FACEBOOK,
        BIND_THIRD_WE_CHAT,
        BIND_THIRD_QQ,
        QUERY_ACCOUNT,
        // register
        SEND_MOBILE_REGISTER_AUTH_CODE,
        SEND_MAIL_REGISTER_AUTH_CODE,
        REGISTER_MOBILE,
        REGISTER_MAIL,
        // bind and rebind
        SEND_MOBILE_AUTH_CODE,
        SEND_MAIL_AUTH_CODE,
        BIND_MOBILE,
        BIND_MAIL,
        CAPTCHA_SEND_FOR_MOBILE_BIND,
        CAPTCHA_SEND_FOR_MAIL_BIND,
        CAPTCHA_SEND_FOR_MOBILE_REBIND,
        CAPTCHA_SEND_FOR_MAIL_REBIND,
        CAPTCHA_SEND_FOR_PASSWORD_RESET,
        CAPTCHA_VALIDATE,
        MOBILE_REBIND,
        MAIL_REBIND,
        // password and real name
        RESET_PASSWORD_MAIL,
        CHANGE_PASSWORD,
        REAL_NAME_AUTHENTICATION,
        // pay
        QUERY_PAY,
        GOOGLE,
        ONE_STORE,
        MYCARD,
        GASH,
        ALI,
        ALI_WEB,
        CARD
    }

    public enum Response {
        SUCCESS,
        LOGIN_FAIL,
        AUTH_CODE_WRONG,
        ACCOUNT_REPEAT,
        AUTHENTICATION_FAIL
    }
}
