/*
 * Shows a sign-in screen that signs the user in with a Google account and then with Firebase
 * Authentication using that account's ID token. The button starts the Google picker with request
 * code 904, and onActivityResult turns the returned account into a Firebase credential.
 * onLoginResult then makes sure a user record exists through UserService before reporting to the
 * SignInListener. If the record in SocialState has reportStatus 1, the user is signed out again
 * and shown a blocked dialog. Each outcome ends by removing the fragment from its activity.
 */
package com.fennolor.art.studio.social.feed;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cas.sweet.selfie.beauty.camera.R;

import com.fennolor.art.studio.logging.DialogUtils;
import com.fennolor.art.studio.social.analytics.AnalyticsLogger;
import com.fennolor.art.studio.social.data.UserService;
import com.fennolor.art.studio.social.session.SocialState;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;

public class LoginFragment extends Fragment {

    public interface SignInListener {
        void onSuccess();
        void onFailure();
    }

    /**
     * Cached in onCreateView so the asynchronous callbacks use the same activity for toasts and
     * fragment removal.
     */
    private FragmentActivity activity;
    /**
     * Older sign-in client, kept so startSignIn can clear its default account and onPause can
     * release it; it stays null if building it failed.
     */
    private GoogleApiClient apiClient;
    /**
     * Progress overlay, shown while the Firebase sign-in runs and hidden whenever the fragment is
     * dismissed.
     */
    private View progressView;
    private SignInListener listener;
    private FirebaseAuth firebaseAuth;
    private GoogleSignInClient googleClient;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.layout_social_register, container, false);

        // Requesting an ID token for the web client id lets the Google account be exchanged for a
        // Firebase credential later.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(getString(R.string.default_web_client_id))
                .build();

        activity = getActivity();
        try {
            // enableAutoManage ties the client to the activity lifecycle. An IllegalStateException
            // from building it is ignored and leaves apiClient null, which later code checks for.
            apiClient = new GoogleApiClient.Builder(getActivity())
                    .enableAutoManage(getActivity(), null)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();
        } catch (IllegalStateException e) {
        }

        googleClient = GoogleSignIn.getClient(getActivity(), gso);

        firebaseAuth = FirebaseAuth.getInstance();

        progressView = layout.findViewById(R.id.rlt_dialog_progress);

        TextView txtSocialViewTitle = (TextView) layout.findViewById(R.id.txt_social_register_sub_title);
        // The subtitle is formatted with the app title, spaces removed.
        txtSocialViewTitle.setText(String.format(getString(R.string.social_register_sub_title),
                getString(R.string.main_title).replace(" ", "")));

        SignInButton btnGoogleSignIn = (SignInButton) layout.findViewById(R.id.btn_social_register_sign_in);
        btnGoogleSignIn.setColorScheme(SignInButton.COLOR_DARK);
        btnGoogleSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startSignIn();
            }
        });

        layout.findViewById(R.id.rtl_preview_sticker_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissFragment();
            }
        });

        return layout;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops auto-management and disconnects when the fragment pauses, so the activity no
        // longer keeps the client registered.
        if (apiClient != null) {
            apiClient.stopAutoManage(getActivity());
            apiClient.disconnect();
        }
    }

    /**
     * Always dismisses the fragment and returns true to report the back press as handled.
     */
    public boolean onBackPressed() {
        dismissFragment();

        return true;
    }

    public void dismissFragment() {
        progressView.setVisibility(View.GONE);

        // commitAllowingStateLoss lets removal happen from asynchronous callbacks after the
        // activity has saved its state, where a plain commit would throw.
        activity.getSupportFragmentManager()
                .beginTransaction()
                .remove(this)
                .commitAllowingStateLoss();
    }

    public void setListener(SignInListener listener) {
        this.listener = listener;
    }

    private void startSignIn() {
        // Clears any account cached by the older client before the picker opens.
        if (apiClient != null && apiClient.hasConnectedApi(Auth.GOOGLE_SIGN_IN_API)) {
            apiClient.clearDefaultAccountAndReconnect();
        }

        AnalyticsLogger.logScreen(activity, "SignInSocial");

        Intent signInIntent = googleClient.getSignInIntent();
        // 904 is the request code that onActivityResult matches.
        startActivityForResult(signInIntent, 904);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results with other request codes are left to the superclass only.
        if (requestCode == 904) {
            Task<GoogleSignInAccount> task =
                    GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // Google Sign In was successful, authenticate with Firebase
                GoogleSignInAccount account = task.getResult(ApiException.class);
                firebaseAuthWithGoogle(account);
            } catch (ApiException e) {
                // Google Sign In failed, update UI appropriately
                onLoginResult(null, null);
            }
        }
    }

    // This is called from onActivityResult
    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        progressView.setVisibility(View.VISIBLE);

        // Only the ID token is used; the access token argument is null.
        final AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            FirebaseUser user = firebaseAuth.getCurrentUser();
                            onLoginResult(user, "");
                        } else {
                            // If sign in fails, display a message to the user.
                            onLoginResult(null, task.getException().getLocalizedMessage());
                        }
                    }
                });
    }

    /**
     * A null user means failure. A non-empty error is appended after a colon, so an error of
     * "network down" shows "Login failed: network down".
     */
    private void onLoginResult(FirebaseUser user, String error) {
        if (user == null) {
            String message = "";
            if (!TextUtils.isEmpty(error)) {
                message = ": " + error;
            }
            Toast.makeText(activity, "Login failed" + message, Toast.LENGTH_LONG).show();

            if (listener != null) {
                listener.onFailure();
            }
            dismissFragment();
        } else {
            UserService.ensureUserRecord(user, FirebaseAuth.getInstance().getCurrentUser().getUid(), new UserService.UserCallback() {
                @Override
                public void onSuccess() {
                    // reportStatus 1 marks a blocked user, so the Firebase session is ended and
                    // the cached user cleared before the dialog appears; the listener is not told
                    // on this path.
                    if (SocialState.currentUser != null && SocialState.currentUser.reportStatus == 1) {
                        FirebaseAuth.getInstance().signOut();
                        SocialState.currentUser = null;

                        DialogUtils.showDialog(activity, getString(R.string.block_user_title), getString(R.string.block_user_message),
                                true, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dismissFragment();
                                    }
                                });
                    } else {
                        Toast.makeText(activity, "Login success", Toast.LENGTH_LONG).show();

                        if (listener != null) {
                            listener.onSuccess();
                        }
                        dismissFragment();
                    }
                }

                @Override
                public void onError() {
                    Toast.makeText(activity, "Login failed", Toast.LENGTH_LONG).show();

                    if (listener != null) {
                        listener.onFailure();
                    }
                    dismissFragment();
                }
            });
        }
    }
}
