// Stand-in for the Facebook SDK's share result type (outside SDK, not rebuilt).
package com.facebook.share;

public interface Sharer {
    class Result {
    }
}
