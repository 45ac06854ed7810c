/*
 * Stand-in for Firebase Auth (sign-in is a Google service, not rebuilt here): one local user who is
 * always signed in. Uid and e-mail come from the system properties "firebase.uid" and
 * "firebase.email", with plain defaults.
 */
package com.google.firebase.auth;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public String getUid() {
        return System.getProperty("firebase.uid", "local-user");
    }

    public FirebaseUser getCurrentUser() {
        return new FirebaseUser();
    }
}
