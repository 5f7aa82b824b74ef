package com.norlavex.socialization.facebook;

/**
 * A friend of the signed-in Facebook user.
 */
public class FacebookUserFriend extends FacebookUser {
}
