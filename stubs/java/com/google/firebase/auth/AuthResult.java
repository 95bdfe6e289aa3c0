/*
 * Stand-in for Firebase phone sign-in, a sign-in service that can't be had here: the result of a
 * sign-in, of which the app reads nothing.
 */
package com.google.firebase.auth;

public interface AuthResult {
}
