/* Stand-in for Firebase Auth's FirebaseUser: the one local user (see FirebaseAuth). */
package com.google.firebase.auth;

public class FirebaseUser {
    public String getEmail() {
        return System.getProperty("firebase.email", "learner@example.com");
    }
}
