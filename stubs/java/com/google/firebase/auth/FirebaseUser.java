/*
 * Stand-in for Firebase phone sign-in, a sign-in service that can't be had here: the signed-in
 * user, known by the phone number that was verified.
 */
package com.google.firebase.auth;

public class FirebaseUser {
    private final String phoneNumber;

    FirebaseUser(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
