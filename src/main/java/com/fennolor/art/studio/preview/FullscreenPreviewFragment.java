/*
 * Shows a list of saved images full screen in a swipeable pager and lets the user delete, share or
 * post the current one. The host must call setImages, setStartPosition and setContainerId before
 * the view is created, because onCreateView hands the list to the adapter and scrolls to the start
 * page. Delete and share taps on a page come back from the adapter through
 * FullscreenActionListener. A delete first removes matching MediaStore rows, then the list entry.
 * close() closes an open post dialog or sign-in screen first, and removes this fragment only when
 * neither is visible.
 */
package com.fennolor.art.studio.preview;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import cas.sweet.selfie.beauty.camera.R;

import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.activity.SaveActivity;
import com.fennolor.art.studio.adapter.ImagePagerAdapter;
import com.fennolor.art.studio.helpers.FragmentNavigator;
import com.fennolor.art.studio.logging.CommonUtils;
import com.fennolor.art.studio.model.ImageItem;
import com.fennolor.art.studio.social.analytics.AnalyticsLogger;
import com.fennolor.art.studio.social.feed.LoginFragment;
import com.fennolor.art.studio.social.feed.PostDialogFragment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class FullscreenPreviewFragment extends Fragment {
    //region [ Fields ]

    private ArrayList<ImageItem> images;
    private ImagePagerAdapter adapter;

    /**
     * Built once per view. Each delete tap replaces its positive button, so the confirmation
     * always acts on the position that was just tapped.
     */
    private AlertDialog.Builder dialogBuilder;
    private AlertDialog dialog;
    /**
     * Notified only when close() actually removes this fragment, not when it only closes the post
     * dialog or sign-in screen.
     */
    private DismissListener closeListener;
    private FragmentActivity activity;

    /**
     * Read once in onCreateView, so setting it after the view exists does not move the pager.
     */
    private int startPosition;
    private int containerId;
    //endregion

    //region [ Constructors ]
    public static FullscreenPreviewFragment newInstance() {
        return new FullscreenPreviewFragment();
    }
    //endregion

    //region [ Properties ]
    public void setImages(ArrayList<ImageItem> images) {
        this.images = images;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    public void setContainerId(int containerId) {
        this.containerId = containerId;
    }
    //endregion

    //region [ Event Handlers ]

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_fullscreen_preview, container, false);
        // Kept for the listeners and close(), which run after this method returns.
        activity = getActivity();

        dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setMessage(R.string.delete_image_message);
        dialogBuilder.setNegativeButton(R.string.collage_lib_header_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing
            }
        });
        final ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.vpg_fullscreen_img);

        ImageButton backButton = (ImageButton) rootView.findViewById(R.id.imb_fullscreen_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        // The adapter gets whatever list setImages stored, or null if setImages was never called.
        adapter = new ImagePagerAdapter(getActivity(), images);
        adapter.setListener(new FullscreenActionListener());
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(startPosition);

        final ImageButton postButton = (ImageButton) rootView.findViewById(R.id.imb_fullscreen_post_feed);
        // Inside SaveActivity the post button is hidden, but its click listener below is still
        // attached.
        if (activity != null && activity instanceof SaveActivity) {
            postButton.setVisibility(View.GONE);
        }
        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the page shown at tap time, not the start position.
                ImageItem item = adapter.getItem(viewPager.getCurrentItem());
                if (item != null && item.getPath() != null) {
                    // containerId takes both the post dialog and the sign-in screen, and is 0
                    // unless setContainerId was called.
                    CommonUtils.checkLoginAndShare(activity, item.getPath(), containerId, containerId, new PostDialogFragment.PostListener() {
                        @Override
                        public void onPosted() {
                            // Only a MainActivity host has its pending share cleared after a
                            // successful post.
                            if (activity != null && activity instanceof MainActivity) {
                                ((MainActivity) activity).clearPendingShare();
                            }
                        }
                    });
                    AnalyticsLogger.logScreen(activity, "Collection-ShareSocial");
                }
            }
        });

        return rootView;
    }
    //endregion

    //region [ Public Methods ]
    public void setDismissListener(DismissListener listener) {
        closeListener = listener;
    }

    public void close() {
        LoginFragment registerFragment = FragmentNavigator.getRegisterFragment(activity);
        PostDialogFragment postDialogFragment = FragmentNavigator.getPostFragment(activity);

        // Order matters: an open post dialog is closed first, then a visible sign-in screen gets a
        // back press. Only when neither is showing is the fragment itself removed.
        if (postDialogFragment != null && postDialogFragment.isVisible()) {
            postDialogFragment.dismissDialog();
        } else if (registerFragment != null && registerFragment.isVisible()) {
            registerFragment.onBackPressed();
        } else {
            // Allowing state loss lets close() run even after the activity has saved its state,
            // where a plain commit would throw.
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (closeListener != null) closeListener.onDismiss();
        }
    }
    //endregion

    //region [ Private Methods ]
    private void deleteMediaFile(ContentResolver cr, File file) {
        // The MediaStore DATA column is matched against the canonical path first. When that
        // deletes nothing and the absolute path differs, for example when the path goes through a
        // symbolic link, a second delete tries the absolute path.
        String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            canonicalPath = file.getAbsolutePath();
        }
        final Uri uri = MediaStore.Files.getContentUri("external");
        final int result = cr.delete(uri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{canonicalPath});
        // A non-zero result means the canonical path matched, so no second query is made.
        if (result == 0) {
            final String absolutePath = file.getAbsolutePath();
            if (!absolutePath.equals(canonicalPath)) {
                cr.delete(uri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{absolutePath});
            }
        }
    }
    //endregion

    //region | Interfaces |

    class FullscreenActionListener implements ImagePagerAdapter.PagerActionListener {

        @Override
        public void onDeleteClick(View view, final int position) {
            // Because the builder is shared, the listener set here replaces the one from any
            // earlier tap.
            dialogBuilder.setPositiveButton(R.string.collage_lib_context_button_delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The position is checked again when the user confirms, so a position outside
                    // the current list removes nothing and only logs the event.
                    if (position >= 0 && position < images.size()) {
                        ImageItem imageItem = images.get(position);
                        File file = new File(imageItem.getPath());
                        // The list entry is removed and the adapter refreshed only when the file
                        // still exists on disk. Otherwise the list stays as it is.
                        if (file.exists()) {
                            deleteMediaFile(getActivity().getContentResolver(), file);
                            images.remove(position);
                            adapter.notifyDataSetChanged();
                        }
                    }
                    AnalyticsLogger.logScreen(activity, "Collection-Delete");
                }
            });

            // A new dialog is created for each tap, so it uses the positive button just set.
            dialog = dialogBuilder.create();
            dialog.show();
        }

        @Override
        public void onShareClick(View view, int position) {
            // Positions outside the list are ignored, with no toast.
            if (position >= 0 && position < images.size()) {
                ImageItem imageItem = images.get(position);

                try {
                    AnalyticsLogger.logScreen(activity, "Collection-Share");

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    shareIntent.setType("image/jpeg"); // 'image/jpeg' for a .jpg
                    // With no path, nothing is started and no toast is shown.
                    if (null != imageItem.getPath()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // On Android N and later, the app receiving the share is granted read
                            // access to the content URI.
                            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                        shareIntent.putExtra(Intent.EXTRA_STREAM, CommonUtils.getUriForFile(getActivity(), new File(imageItem.getPath()), false));
                        startActivity(Intent.createChooser(shareIntent, "Share"));
                    }
                } catch (Exception e) {
                    // Any exception while building the URI or starting the chooser ends in this
                    // toast.
                    Toast.makeText(getActivity(), getString(R.string.no_share_intent), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Implemented by the host to learn when the preview has been removed.
     */
    public interface DismissListener {
        void onDismiss();
    }
    //endregion
}
