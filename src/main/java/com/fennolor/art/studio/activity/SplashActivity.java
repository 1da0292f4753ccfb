/*
 * Holds the splash screen until three things are true: a 2000 ms delay has passed, the remote
 * config has loaded, and the signed-in user has been checked. onCreate starts StatusService and
 * posts this Runnable on the main looper. When the network is available it also starts the config
 * load and the user check; offline, both flags are set at once. Each callback sets its flag and
 * calls navigateIfReady only if the delay is done, and run calls it after the delay, so whichever
 * finishes last opens MainActivity.
 */
package com.fennolor.art.studio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import cas.sweet.selfie.beauty.camera.R;

import com.fennolor.art.studio.logging.CommonUtils;
import com.fennolor.art.studio.service.StatusService;
import com.fennolor.art.studio.social.data.ConfigRepository;
import com.fennolor.art.studio.social.data.UserService;
import com.fennolor.art.studio.social.model.Config;
import com.fennolor.art.studio.social.model.User;
import com.fennolor.art.studio.social.session.SocialState;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

public class SplashActivity extends Activity implements Runnable {
    /**
     * Minimum time the splash stays on screen, in milliseconds.
     */
    private final int splashDelayMs = 2000;

    private Handler handler;
    private boolean delayElapsed;
    private boolean configLoaded;
    private boolean userChecked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Initialises analytics; the returned instance is not kept.
        FirebaseAnalytics.getInstance(this);
        startService(new Intent(getApplicationContext(), StatusService.class));

        handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(this, splashDelayMs);

        if(CommonUtils.isNetworkAvailable(this)) {
            loadConfig();
            checkLoggedInUser();
        } else {
            configLoaded = true;
            userChecked = true;
        }
    }

    private void checkLoggedInUser() {
         // When FirebaseAuth.getInstance().getCurrentUser() or its getUid() is null there is nothing to refresh. The
         // flag is set, and navigation happens here only if the delay has already passed;
         // otherwise run() does it.
         if (FirebaseAuth.getInstance().getCurrentUser() == null || FirebaseAuth.getInstance().getCurrentUser().getUid() == null) {
            userChecked = true;
            if (delayElapsed)
                navigateIfReady();
            return;
        }
        //If there is a logged in user, refresh the cached user data
        //and update the login time
        UserService.fetchUser(FirebaseAuth.getInstance().getCurrentUser().getUid(), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot != null) {
                    // The fetched user replaces the shared SocialState.currentUser, which becomes
                    // null when the snapshot holds no value.
                    SocialState.currentUser = dataSnapshot.getValue(User.class);
                    if(SocialState.currentUser != null) {
                        // A stored versionCode below 6 is raised to 6, with versionName 2.2.0,
                        // before the save; higher values are left unchanged.
                        if(SocialState.currentUser.versionCode < 6) {
                            SocialState.currentUser.versionCode = 6;
                            SocialState.currentUser.versionName = "2.2.0";
                        }
                        // ServerValue.TIMESTAMP is a marker that the database replaces with its
                        // server time when the user is written.
                        SocialState.currentUser.setLoginTime(ServerValue.TIMESTAMP);
                        UserService.saveUser(SocialState.currentUser);
                    }
                }
                // The flag is set on both success and cancel, so a failed read cannot hold the
                // splash indefinitely.
                userChecked = true;
                if (delayElapsed)
                    navigateIfReady();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                userChecked = true;
                if (delayElapsed)
                    navigateIfReady();
            }
        });
    }

    private void loadConfig() {
        ConfigRepository.loadConfig(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // On cancel SocialState.config is left unchanged; a snapshot without data gives a
                // null config.
                if (dataSnapshot != null)
                    SocialState.config = dataSnapshot.getValue(Config.class);
                configLoaded = true;
                if (delayElapsed)
                    navigateIfReady();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                configLoaded = true;
                if (delayElapsed)
                    navigateIfReady();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // A splash that was left or recreated within the delay must not open the main screen.
        handler.removeCallbacks(this);
        super.onDestroy();
    }

    @Override
    public void run() {
        delayElapsed = true;
        navigateIfReady();
    }

    private void navigateIfReady() {
        // Reached from run and from both callbacks; finish comes before startActivity, so the
        // splash does not stay on the back stack.
        if (configLoaded && delayElapsed && userChecked) {
            finish();
            startActivity(new Intent(this, MainActivity.class));
        }
    }
}
