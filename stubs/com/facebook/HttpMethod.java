// Stand-in for the Facebook SDK's Graph API request method (outside SDK, not rebuilt).
package com.facebook;

public enum HttpMethod {
    GET
}
