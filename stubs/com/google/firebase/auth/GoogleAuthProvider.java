// Stand-in for Firebase Auth's GoogleAuthProvider (a plain stand-in for the sign-in service).
package com.google.firebase.auth;

public class GoogleAuthProvider {
    public static final String PROVIDER_ID = "google.com";

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken);
    }
}
