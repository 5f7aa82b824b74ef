// Stand-in for the Facebook SDK's profile of the signed-in user (outside SDK, not rebuilt).
package com.facebook;

public class Profile {

    private static Profile currentProfile = null;

    private final String name;

    public Profile(String name) {
        this.name = name;
    }

    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    public static void setCurrentProfile(Profile profile) {
        currentProfile = profile;
    }

    public String getName() {
        return name;
    }
}
