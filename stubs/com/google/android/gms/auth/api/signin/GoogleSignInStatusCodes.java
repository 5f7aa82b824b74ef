// Stand-in for Google sign-in's status codes (outside sign-in SDK, not rebuilt).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInStatusCodes {
    public static final int SIGN_IN_CANCELLED = 12501;
}
