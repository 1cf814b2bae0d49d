package com.crashlytics.android;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

/**
 * Stand-in for Fabric Crashlytics (no crash-report service here): the kit the app hands to
 * Fabric.with, and the user data it would attach to crash reports, kept in memory. As in the SDK,
 * user data given before Fabric.with is ignored.
 */
public class Crashlytics extends Kit {

    private String userIdentifier;
    private String userName;

    public static Crashlytics getInstance() {
        return Fabric.getKit(Crashlytics.class);
    }

    public static void setUserIdentifier(String identifier) {
        Crashlytics crashlytics = getInstance();
        // Here the identifier is only stored in this field, while the SDK attaches it to the crash
        // reports it sends.
        if (crashlytics != null) crashlytics.userIdentifier = identifier;
    }

    public static void setUserName(String name) {
        Crashlytics crashlytics = getInstance();
        if (crashlytics != null) crashlytics.userName = name;
    }
}
