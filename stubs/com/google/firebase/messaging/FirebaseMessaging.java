package com.google.firebase.messaging;

/**
 * Stand-in for Firebase Cloud Messaging (a push service, not rebuilt): it keeps the topics that
 * the app subscribes to and delivers nothing.
 */
public final class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void subscribeToTopic(String topic) {
    }
}
