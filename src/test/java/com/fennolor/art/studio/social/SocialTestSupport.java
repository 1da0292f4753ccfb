package com.fennolor.art.studio.social;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import com.fennolor.art.studio.social.data.UserService;
import com.fennolor.art.studio.social.model.User;
import com.fennolor.art.studio.social.session.SocialState;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

import org.json.JSONObject;

/** Test helpers: an id token as Google's sign-in hands it over, and the main looper run dry. */
public final class SocialTestSupport {

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String idToken(String uid, String name) throws Exception {
        JSONObject claims = new JSONObject().put("sub", uid).put("name", name).put("email", uid + "@example.com");
        int flags = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;
        return Base64.encodeToString("{\"alg\":\"none\"}".getBytes(), flags) + "."
                + Base64.encodeToString(claims.toString().getBytes(), flags) + ".sig";
    }

    /** Signs uid in through the Auth stand-in and makes sure its user record, as sign-in does. */
    public static User signIn(String uid, String name) throws Exception {
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(idToken(uid, name), null));
        UserService.ensureUserRecord(FirebaseAuth.getInstance().getCurrentUser(), uid, null);
        idle();
        return SocialState.currentUser;
    }
}
