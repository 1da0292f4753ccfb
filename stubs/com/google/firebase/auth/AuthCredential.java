// Stand-in for Firebase Auth's AuthCredential (a plain stand-in for the sign-in service).
package com.google.firebase.auth;

public class AuthCredential {
    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }

    public String getProvider() {
        return GoogleAuthProvider.PROVIDER_ID;
    }
}
