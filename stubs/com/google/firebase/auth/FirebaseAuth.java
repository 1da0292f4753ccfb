// Stand-in for Firebase Auth (a plain stand-in for the sign-in service): a Google credential signs
// in the user its id token names (a JWT's sub, name, email and picture claims; the signature is
// not checked), who stays signed in, in the app's preferences, until signOut.
package com.google.firebase.auth;

import android.content.SharedPreferences;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class FirebaseAuth {
    private static FirebaseAuth instance;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    private SharedPreferences prefs() {
        return FirebaseApp.getInstance().getApplicationContext().getSharedPreferences("firebase_auth", 0);
    }

    public FirebaseUser getCurrentUser() {
        SharedPreferences prefs = prefs();
        String uid = prefs.getString("uid", null);
        if (uid == null) return null;
        return new FirebaseUser(uid, prefs.getString("name", null), prefs.getString("email", null),
                prefs.getString("picture", null));
    }

    public void signOut() {
        prefs().edit().clear().apply();
    }

    /**
     * The returned task is already complete and no server is contacted, unlike Firebase, whose
     * task finishes later once its service has checked the credential.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        try {
            String[] parts = credential.idToken.split("\\.");
            JSONObject claims = new JSONObject(new String(
                    Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP), StandardCharsets.UTF_8));
            String uid = claims.getString("sub");
            prefs().edit()
                    .putString("uid", uid)
                    .putString("name", claims.optString("name", null))
                    .putString("email", claims.optString("email", null))
                    .putString("picture", claims.optString("picture", null))
                    .apply();
            final FirebaseUser user = getCurrentUser();
            return Tasks.<AuthResult>forResult(new AuthResult() {
                @Override
                public FirebaseUser getUser() {
                    return user;
                }
            });
        } catch (Exception e) {
            return Tasks.forException(new IllegalArgumentException("The supplied auth credential is malformed", e));
        }
    }
}
