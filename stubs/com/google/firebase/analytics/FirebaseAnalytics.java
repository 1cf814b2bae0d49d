package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Firebase Analytics (no analytics service here): it keeps the events it is given, in
 * order, in memory (getEvents).
 */
public final class FirebaseAnalytics {

    public static class Event {
        public static final String SIGN_UP = "sign_up";
        public static final String LOGIN = "login";
    }

    private static FirebaseAnalytics instance;

    private final List<Pair<String, Bundle>> events = new ArrayList<>();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        synchronized (events) {
            // Any name is recorded as given, while the SDK checks event names for length,
            // characters and reserved prefixes, and drops events whose names fail.
            events.add(new Pair<>(name, params == null ? null : new Bundle(params)));
        }
    }

    /** The events logged so far (name, parameters), oldest first. Not in the SDK: for the host. */
    public List<Pair<String, Bundle>> getEvents() {
        synchronized (events) {
            return Collections.unmodifiableList(new ArrayList<>(events));
        }
    }
}
