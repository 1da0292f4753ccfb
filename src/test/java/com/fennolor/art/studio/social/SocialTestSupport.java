package com.fennolor.art.studio.social;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Base64;

import com.fennolor.art.studio.social.data.PostService;
import com.fennolor.art.studio.social.data.UserService;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;
import com.fennolor.art.studio.social.session.SocialState;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;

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

    /** Posts a small image with the caption as the author, as the post dialog does. */
    public static Post upload(Activity context, User author, String caption) throws Exception {
        File image = new File(context.getCacheDir(), caption + ".jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[]{1, 2, 3});
        }
        final Post[] out = new Post[1];
        PostService.uploadPost(context, image, author, caption, new PostService.PostActionCallback() {
            @Override
            public void onSuccess(Post post) {
                out[0] = post;
            }

            @Override
            public void onError() {
            }
        });
        idle();
        return out[0];
    }

    public static void signOut() {
        FirebaseAuth.getInstance().signOut();
        SocialState.currentUser = null;
    }
}
