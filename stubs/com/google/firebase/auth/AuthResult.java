// Stand-in for Firebase Auth's AuthResult (a plain stand-in for the sign-in service).
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
