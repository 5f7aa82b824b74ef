package com.norlavex.socialization.facebook;

/**
 * A friend invited by a game request.
 */
public class FacebookInvitedFriend extends FacebookUser {
}
