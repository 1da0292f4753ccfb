/*
 * Lets the user share a local image as a post with a text caption. setImagePath must be called
 * before the view is created, because onCreateView builds a File from that path. The share button
 * checks the file size, shows the progress overlay and uploads through PostService. On success the
 * new post is stored in SocialState.currentPost, this fragment removes itself and the PostListener
 * is told. The close button hides the keyboard and removes the fragment.
 */
package com.fennolor.art.studio.social.feed;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cas.sweet.selfie.beauty.camera.R;
import com.fennolor.art.studio.logging.CommonUtils;
import com.fennolor.art.studio.social.analytics.AnalyticsLogger;
import com.fennolor.art.studio.social.data.PostService;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.session.SocialState;

import java.io.File;

public class PostDialogFragment extends Fragment {

    private FragmentActivity activity;
    private View progressView;
    private String imagePath;
    private PostListener listener;

    public void setPostListener(PostListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_social_dialog_post, container, false);
        activity = getActivity();
        final File imageFile = new File(imagePath);
        ImageView imvPostPreview = (ImageView) view.findViewById(R.id.imv_post_social_preview);
        // A missing file only leaves the preview empty; share is still offered and the size check
        // decides.
        if(imageFile.exists()) {
            imvPostPreview.setImageBitmap(BitmapFactory.decodeFile(imagePath));
        }
        progressView = view.findViewById(R.id.rlt_dialog_progress);
        view.findViewById(R.id.rtl_post_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtils.hideKeyboard(activity);
                dismissDialog();
            }
        });
        final EditText edtView = (EditText) view.findViewById(R.id.edt_post_dialog_content);
        view.findViewById(R.id.ll_post_dialog_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The upload starts only when the size check passes; otherwise this handler does
                // nothing more.
                final boolean allowed = CommonUtils.isFileSizeAllowed(imageFile, activity);
                if (allowed) {
                    CommonUtils.setVisibilityAnimated(getResources(), progressView, true);
                    CommonUtils.hideKeyboard(activity);
                    PostService.uploadPost(activity, imageFile, SocialState.currentUser, edtView.getText().toString(), new PostService.PostActionCallback() {
                        @Override
                        public void onSuccess(Post post) {
                            // Stored before any UI work, so the post is recorded even if the
                            // fragment has been detached.
                            SocialState.currentPost = post;
                            try {
                                if(getActivity() != null && isAdded()) {
                                    CommonUtils.setVisibilityAnimated(getResources(), progressView, false);
                                }
                                Toast.makeText(activity, getString(R.string.post_feed_success), Toast.LENGTH_LONG).show();
                            } catch(IllegalStateException e) {
                                // the fragment may no longer be attached
                            }
                            // dismissDialog and the listener still run when the try block bailed
                            // out, because they use the activity captured in onCreateView rather
                            // than the fragment's resources.
                            dismissDialog();
                            if(listener != null) {
                                listener.onPosted();
                            }
                        }

                        @Override
                        public void onError() {
                            // activity.getString works while detached; the dialog stays open so
                            // the user can try sharing again.
                            Toast.makeText(activity, activity.getString(R.string.connect_internet_problem), Toast.LENGTH_LONG).show();
                            if (getActivity() != null && isAdded()) {
                                CommonUtils.setVisibilityAnimated(getResources(), progressView, false);
                            }
                        }
                    });
                    AnalyticsLogger.logScreen(activity, "PostSocial");
                }
            }
        });
        return view;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void dismissDialog() {
        // Uses the activity captured in onCreateView, so it needs the view to have been created
        // first.
        activity.getSupportFragmentManager().beginTransaction().remove(PostDialogFragment.this).commitAllowingStateLoss();
    }

    /**
     * Called once per successful upload, after this fragment has removed itself.
     */
    public interface PostListener {
        void onPosted();
    }
}
