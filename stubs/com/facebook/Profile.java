package com.facebook;

/**
 * Stand-in for the Facebook SDK's profile. The run or the test gives the profile of the account on
 * this phone with setCurrentProfile; there is none built in.
 */
public final class Profile {

    private static Profile currentProfile;

    private final String id;
    private final String name;
    private final String pictureUrl;

    public Profile(String id, String name, String pictureUrl) {
        this.id = id;
        this.name = name;
        this.pictureUrl = pictureUrl;
    }

    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    public static void setCurrentProfile(Profile profile) {
        currentProfile = profile;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }
}
