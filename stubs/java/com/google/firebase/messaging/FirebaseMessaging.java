package com.google.firebase.messaging;

// Stand-in for Firebase Cloud Messaging (a push service that cannot be reached here): only the members the app
// calls. The token that the cloud would issue is made here, once per process, from a random UUID.

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;
    private final String token = UUID.randomUUID().toString();

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public Task<String> getToken() {
        return new Task<>(token, null);
    }
}
