/*
 * Adds, reuses and closes the app's fragments through the activity's support FragmentManager. Most
 * show methods look up a fixed tag and, only when nothing is found, build the fragment, apply the
 * arguments and add it under that tag. Otherwise they commit a show of the found one, so arguments
 * reach a fragment only on creation. The comment, search, settings and detailed-profile methods,
 * and attachFeedFragment, add a new untagged fragment each time, which no find method returns.
 * Every commit uses commitAllowingStateLoss and runs later, so a fragment added here is not found
 * by tag until its transaction has run. The create*Listener factories return listeners whose close
 * handlers remove or hide their fragment and may show an interstitial through AdDisplayHelper; the
 * feed and profile handlers also send MainActivity home.
 */
package com.fennolor.art.studio.helpers;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.collage.CollageArtActivity;
import com.fennolor.art.studio.preview.CollectionFragment;
import com.fennolor.art.studio.preview.FullscreenPreviewFragment;
import com.fennolor.art.studio.preview.ThumbnailPreviewFragment;
import com.fennolor.art.studio.gallery.GalleryFragment;
import com.fennolor.art.studio.helpers.ads.AdDisplayHelper;
import com.fennolor.art.studio.model.ImageItem;
import com.fennolor.art.studio.social.feed.CommentFragment;
import com.fennolor.art.studio.social.feed.FullscreenImageFragment;
import com.fennolor.art.studio.social.feed.LeaderBoardFragment;
import com.fennolor.art.studio.social.feed.LoginFragment;
import com.fennolor.art.studio.social.feed.NotificationFragment;
import com.fennolor.art.studio.social.feed.PostDialogFragment;
import com.fennolor.art.studio.social.feed.ProfileEditFragment;
import com.fennolor.art.studio.social.feed.ProfileFragment;
import com.fennolor.art.studio.social.feed.SocialFeedFragment;
import com.fennolor.art.studio.social.feed.SocialUserFragment;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;
import com.fennolor.art.studio.social.session.SocialState;
import com.fennolor.art.studio.model.StickerItem;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds and shows the app's fragments and builds the listeners that close them.
 */
public class FragmentNavigator {

    /**
     * Returns null when no CollectionFragment has been added under this tag; the string must match
     * the one showCollectionFragment adds with.
     */
    public static CollectionFragment findCollectionFragment(FragmentActivity activity){
        return (CollectionFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("CollectionFragmentTag");
    }

    /**
     * A fragment found under the tag is shown and returned as is. The ad arguments are
     * then unused, and its callback keeps the values from when it was created.
     */
    public static CollectionFragment  showCollectionFragment(
                                            final FragmentActivity activity, int rootId,
                                            final InterstitialAd interstitialAd,
                                            final boolean showAd)
    {
        final FragmentManager manager = activity.getSupportFragmentManager();
        CollectionFragment fragment = (CollectionFragment) manager.findFragmentByTag("CollectionFragmentTag");
        // Only a new fragment gets rootId and a callback built from interstitialAd and showAd.
        if(fragment == null) {
            final CollectionFragment collectionFragment = new CollectionFragment();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(rootId, collectionFragment, "CollectionFragmentTag");
            // commitAllowingStateLoss lets this run even after the activity has saved its state,
            // at the cost that the change may be missing when that state is restored.
            transaction.commitAllowingStateLoss();

            // The callback is attached after the commit. It closes over this fragment, the ad
            // and showAd.
            collectionFragment.setCallback(createCollectionListener(
                    activity, collectionFragment, interstitialAd, showAd
            ));

            return collectionFragment;
        } else {
            // An existing fragment may have been hidden, so show makes it visible again; it stays
            // in the container it was first added to.
            activity.getSupportFragmentManager().beginTransaction().show(fragment).commitAllowingStateLoss();
        }
        return fragment;
    }


    /**
     * Returns null until showFullscreenPreview's transaction has added the fragment under this
     * tag.
     */
    public static FullscreenPreviewFragment findFullscreenPreview(FragmentActivity activity){
        return (FullscreenPreviewFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("FullscreenFragmentTag");
    }

    public static FullscreenPreviewFragment showFullscreenPreview(
                                            FragmentActivity activity, int rootId,
                                            ArrayList<ImageItem> images,
                                            int assetPosition)
    {
        FragmentManager manager = activity.getSupportFragmentManager();
        FullscreenPreviewFragment fragment = (FullscreenPreviewFragment) manager.findFragmentByTag("FullscreenFragmentTag");
        if(fragment == null) {
            // Start position, images and container are set before the add, so the fragment holds
            // them once the transaction runs. A found fragment keeps the images and start position
            // it was created with; calling again with assetPosition 5 does not move it.
            fragment = FullscreenPreviewFragment.newInstance();
            fragment.setStartPosition(assetPosition);
            fragment.setImages(images);
            fragment.setContainerId(rootId);

            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(rootId, fragment, "FullscreenFragmentTag");
            transaction.commitAllowingStateLoss();
        } else {
            manager.beginTransaction().show(fragment).commitAllowingStateLoss();
        }
        return fragment;
    }


    /**
     * Returns null until a thumbnail preview has been added under this tag.
     */
    public static ThumbnailPreviewFragment findThumbnailPreviewFragment(FragmentActivity activity){
        return (ThumbnailPreviewFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("PreviewThumbnailFragmentTag");
    }

    /**
     * Shows the thumbnail preview fragment, or the existing one if it was already added.
     */
    public static ThumbnailPreviewFragment showThumbnailFragment(FragmentActivity activity, int rootId,
                                                                        List<StickerItem> items,
                                                                        int previewIndex,
                                                                        boolean isFrame)
    {
        FragmentManager manager = activity.getSupportFragmentManager();
        ThumbnailPreviewFragment fragment = (ThumbnailPreviewFragment) manager.findFragmentByTag("PreviewThumbnailFragmentTag");
        if(fragment == null) {
            // previewIndex and isFrame go through newInstance while the item list is set
            // afterwards; none of them reach a fragment that already exists.
            fragment = ThumbnailPreviewFragment
                    .newInstance(previewIndex, isFrame);
            fragment.setItems(items);
            manager.beginTransaction().add(rootId, fragment, "PreviewThumbnailFragmentTag").commitAllowingStateLoss();
        } else {
            manager.beginTransaction().show(fragment).commitAllowingStateLoss();
        }
        return fragment;
    }

    /**
     * Closes over the exact fragment instance, so the callback removes that one even if another is
     * later added under the same tag.
     */
    public static CollectionFragment.CollectionCallback createCollectionListener(final FragmentActivity activity,
                                                final CollectionFragment collectionFragment,
                                                final InterstitialAd interstitialAd,
                                                final boolean showAd) {

        return new CollectionFragment.CollectionCallback() {
            @Override
            public void onCollectionClosed() {

                // Removal, unlike hide, takes the fragment out of the manager, so the next
                // showCollectionFragment builds a fresh fragment and callback.
                activity.getSupportFragmentManager()
                        .beginTransaction()
                        .remove(collectionFragment)
                        .commitAllowingStateLoss();

                // No ad when showAd is false or no InterstitialAd was passed; the placement label
                // is the same one the gallery close uses.
                if (showAd && interstitialAd != null) {
                    AdDisplayHelper.showInterstitial(null, interstitialAd, activity, "COLLAGE_GALLERY_CLOSED");
                }
            }
        };
    }

    /**
     * Returns the LoginFragment added by showRegisterFragment, or null.
     */
    public static LoginFragment getRegisterFragment(FragmentActivity activity){
        return (LoginFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("RegisterFragmentTag");
    }

    public static LoginFragment showRegisterFragment( FragmentActivity activity,
            LoginFragment.SignInListener listener, int container)
    {
        FragmentManager manager = activity.getSupportFragmentManager();
        LoginFragment fragment = (LoginFragment) manager.findFragmentByTag("RegisterFragmentTag");
        // The sign-in listener is attached only here; showing an existing fragment keeps the
        // listener it was created with.
        if(fragment == null){
            fragment = new LoginFragment();
            fragment.setListener(listener);
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(container, fragment, "RegisterFragmentTag").commitAllowingStateLoss();
        }else {
            manager.beginTransaction().show(fragment).commitAllowingStateLoss();
        }
        return fragment;
    }

    /**
     * Returns null when no post dialog is currently added under this tag.
     */
    public static PostDialogFragment getPostFragment(FragmentActivity activity){
        return (PostDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("PostFragmentTag");
    }

    public static PostDialogFragment showPostFragment(FragmentActivity activity,
                                       int container, String filePath, PostDialogFragment.PostListener listener)
    {
        FragmentManager manager = activity.getSupportFragmentManager();
        PostDialogFragment fragment = (PostDialogFragment) manager.findFragmentByTag("PostFragmentTag");
        // Image path and listener apply only to a new fragment; an existing one keeps its first
        // image path and listener.
        if(fragment == null){
            fragment = new PostDialogFragment();
            fragment.setImagePath(filePath);
            fragment.setPostListener(listener);
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(container, fragment, "PostFragmentTag").commitAllowingStateLoss();
        }else {
            manager.beginTransaction().show(fragment).commitAllowingStateLoss();
        }
        return fragment;
    }

    /**
     * Finds only the fragment from showProfileFragment; those from showProfileFragmentDetailed
     * have no tag.
     */
    public static ProfileFragment findProfileFragment(FragmentActivity activity){
        return (ProfileFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("profile_fragment");
    }

    /**
     * user must be non-null, since user.userId is read on creation.
     */
    public static ProfileFragment showProfileFragment( FragmentActivity activity,
                                                       User user,
                                                       int container,
                                                       int registerContainerId,
                                                       final InterstitialAd interstitialAd,
                                                       final boolean showAd)
    {
        final FragmentManager manager = activity.getSupportFragmentManager();
        ProfileFragment fragment = (ProfileFragment) manager.findFragmentByTag("profile_fragment");
        if(fragment == null){
            fragment = new ProfileFragment();
            // The profile id comes from user.userId here, whereas showProfileFragmentDetailed
            // takes it as a separate argument.
            fragment.setUserAndId(user, user.userId);
            fragment.setContainerId(container);
            fragment.setRegisterContainerId(registerContainerId);
            FragmentTransaction transaction = manager.beginTransaction();
            // The back listener is set between adding the fragment and the commit.
            transaction.add(container, fragment, "profile_fragment");
            // The default back listener removes this very fragment, then may show an ad and send
            // MainActivity home.
            fragment.setOnBackListener(
                    createProfileListener(
                            activity,
                            fragment,
                            interstitialAd,
                            showAd
                    )
            );
            transaction.commitAllowingStateLoss();
        }else {
            // An existing profile fragment is shown as is, even if user names a different profile.
            activity.getSupportFragmentManager().beginTransaction().show(fragment).commitAllowingStateLoss();
        }
        return fragment;
    }

    /**
     * Adds a new untagged ProfileFragment on every call, so several can stack in container and
     * findProfileFragment never returns them. The profile is identified by id, and user is not
     * dereferenced here.
     */
    public static ProfileFragment showProfileFragmentDetailed( FragmentActivity activity,
                                         User user, String id, int container,
                                         int registerContainerId,
                                         final InterstitialAd interstitialAd,
                                         final boolean showAd,
                                         boolean compact,
                                         ProfileFragment.OnProfileBackListener listener)
    {
        FragmentManager manager = activity.getSupportFragmentManager();
        ProfileFragment fragment = new ProfileFragment();
            fragment.setUserAndId(user, id);
            fragment.setContainerId(container);
            fragment.setRegisterContainerId(registerContainerId);
            // compact is only set on this path; showProfileFragment never sets it.
            fragment.setCompact(compact);

            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(container, fragment);

            // With no listener given, the default one built from interstitialAd and showAd is
            // used; with one given, both ad arguments go unused.
            if(listener == null){
                fragment.setOnBackListener(
                        createProfileListener(
                                activity,
                                fragment,
                                interstitialAd,
                                showAd
                        )
                );
            }else {
                fragment.setOnBackListener(
                        listener
                );
            }
            transaction.commitAllowingStateLoss();

        return  fragment;
    }

    /**
     * The returned listener removes fragment, decides on an ad and navigates home, in that order,
     * each time onBack runs.
     */
    public static ProfileFragment.OnProfileBackListener createProfileListener(final FragmentActivity activity,
                                                              final ProfileFragment fragment,
                                                              final InterstitialAd interstitialAd,
                                                              final boolean showAd){

        return  new ProfileFragment.OnProfileBackListener() {
            @Override
            public void onBack() {
                final FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();

                transaction.remove(fragment)
                        .commitAllowingStateLoss();

                // Example: showAd true but a loaded config with showAdsSocialProfile false gives
                // no ad; with no config loaded, showAd alone decides.
                boolean showSocialAd = showAd;

                // A loaded social config overrides the caller's choice
                if(SocialState.config != null){
                    showSocialAd  = SocialState
                            .config.showAdsSocialProfile;
                }

                if (showSocialAd && interstitialAd != null) {
                    // This placement label is empty, unlike the collection and gallery closes.
                    AdDisplayHelper.showInterstitial(null, interstitialAd, activity, "");
                }

                // Any other FragmentActivity only loses the fragment.
                if(activity instanceof MainActivity){
                    ((MainActivity)activity).goHome();
                }
            }
        };

    }

    /**
     * Returns null for feed fragments added through attachFeedFragment, since those carry no tag.
     */
    public static SocialFeedFragment findSocialFeedFragment(FragmentActivity activity){
        return (SocialFeedFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("FeedFragment");
    }

    /**
     * container, registerContainerId, showBadge and the ad flags only apply to a new fragment.
     */
    public static SocialFeedFragment showFeedFragment(  final FragmentActivity activity,
                                       int container, int registerContainerId,
                                       final InterstitialAd interstitialAd,
                                       final boolean showAd,
                                       final boolean showBadge
                                        )
    {
        FragmentManager manager = activity.getSupportFragmentManager();
        SocialFeedFragment fragment = (SocialFeedFragment) manager.findFragmentByTag("FeedFragment");
        if(fragment == null){
            // Container, badge flag and register container are all set before the add.
            final SocialFeedFragment postFragment = new SocialFeedFragment();
            postFragment.setContainerId(container);
            postFragment.setShowBadge(showBadge);
            postFragment.setRegisterContainerId(registerContainerId);

            FragmentTransaction transaction = manager.beginTransaction();

            transaction.add(container, postFragment, "FeedFragment");
            // The listener is attached before the commit; the collection and gallery paths attach
            // theirs after it.
            postFragment.setListener(createFeedListener(activity,postFragment, interstitialAd, showAd));

            transaction.commitAllowingStateLoss();

            return postFragment;

        }else {
            // A found feed keeps its original listener, so its ad decision still follows the
            // showAd passed when it was created.
            activity.getSupportFragmentManager().beginTransaction().show(fragment).commitAllowingStateLoss();
            return fragment;
        }

    }


    /**
     * Adds a fragment the caller built, untagged and without any listener, so all of its setup is
     * left to the caller.
     */
    public static void attachFeedFragment(FragmentActivity activity, int containerId,
                                          SocialFeedFragment fragment)
    {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.add(containerId, fragment);

            transaction.commitAllowingStateLoss();
    }

    public static SocialFeedFragment.FeedListener createFeedListener(final FragmentActivity activity,
                                                                     final SocialFeedFragment postFragment,

                                                                     final InterstitialAd interstitialAd,
                                                                     final boolean showAd){
        // onClose does not read needsRefresh. Any call removes postFragment, may show an
        // interstitial, and sends MainActivity home. onPostsLoaded does nothing.
        return  new SocialFeedFragment.FeedListener() {
            @Override
            public void onClose(boolean needsRefresh) {
                activity.getSupportFragmentManager()
                        .beginTransaction()
                        .remove(postFragment)
                        .commitAllowingStateLoss();

                // Example: showAd false but a loaded config with showAdsSocialFeed true shows the
                // ad, as long as interstitialAd is non-null.
                boolean showSocialAd = showAd;

                // A loaded social config overrides the caller's choice
                if(SocialState.config != null){
                    showSocialAd  = SocialState
                            .config.showAdsSocialFeed;
                }

                if (showSocialAd && interstitialAd != null) {
                    AdDisplayHelper.showInterstitial(null, interstitialAd, activity, "");
                }

                if(activity instanceof MainActivity){
                    ((MainActivity)activity).goHome();
                }
            }

            @Override
            public void onPostsLoaded(List<Post> posts) {

            }

        };
    }

    /**
     * Always builds a new CommentFragment. SocialState.currentUser is read at call time.
     */
    public static CommentFragment showPostListFragment(FragmentActivity activity,
                                                             int containerId,
                                                             int registerContainerId,
                                                             Post post,
                                                             int position,
                                                             List<String> highlightIds,
                                                             boolean readOnly){
        // Because the fragment is never tagged, each call stacks another CommentFragment in
        // containerId.
        FragmentManager manager = activity.getSupportFragmentManager();

        CommentFragment fragment = CommentFragment.newInstance();
        fragment.setPostContext(post, SocialState.currentUser, position);
        fragment.setHighlightIds(highlightIds);
        fragment.setContainerId(containerId);
        fragment.setRegisterContainerId(registerContainerId);
        // readOnly and the other setters run before the add, so the fragment has them once the
        // transaction runs.
        fragment.setReadOnly(readOnly);

        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(containerId, fragment);

        transaction.commitAllowingStateLoss();


        return fragment;
    }

    /**
     * Always builds a new fragment.
     */
    public static SocialUserFragment showSearchFragment(FragmentActivity activity,
                                                             int containerId,
                                                             int registerContainerId,
                                                             List<String> userIds,
                                                             List<String> highlightIds,
                                                             boolean compact){
        // Each call adds another untagged SocialUserFragment on top of containerId; userIds and
        // highlightIds are handed over as given.
        FragmentManager manager = activity.getSupportFragmentManager();

        SocialUserFragment fragment = new SocialUserFragment();
        fragment.setContainerId(containerId);
        fragment.setRegisterContainerId(registerContainerId);
        fragment.setUserIds(userIds);
        fragment.setHighlightIds(highlightIds);

        fragment.setCompact(compact);

        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(containerId, fragment);
        transaction.commitAllowingStateLoss();

        return fragment;
    }

    /**
     * Returns null when no profile editor is currently added under this tag.
     */
    public static ProfileEditFragment getProfileEditingFragment(FragmentActivity activity){
        return (ProfileEditFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("ProfileEditing");
    }

    /**
     * containerId, user and listener only apply on creation.
     */
    public static ProfileEditFragment showProfileEditingFragment(FragmentActivity activity,
                                                       int containerId,
                                                       User user,
                                                       ProfileEditFragment.OnEditFinishedListener listener)
    {
        FragmentManager manager = activity.getSupportFragmentManager();
        ProfileEditFragment fragment = (ProfileEditFragment) manager.findFragmentByTag("ProfileEditing");
        if(fragment == null){

            fragment = new ProfileEditFragment();
            fragment.setContainerId(containerId);
            fragment.setUser(user);
            fragment.setListener(listener);

            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(containerId, fragment, "ProfileEditing");
            transaction.commitAllowingStateLoss();


            return fragment;

        }else {
            // Shown as is, so a different user or listener passed now is ignored.
            activity.getSupportFragmentManager().beginTransaction().show(fragment).commitAllowingStateLoss();
            return fragment;
        }

    }

    /**
     * Returns null until showFullScreenSocialFragment has added its fragment under this tag.
     */
    public static FullscreenImageFragment getFullScreenSocialFragment(FragmentActivity activity){
        return (FullscreenImageFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("FullScreenSocial");
    }

    /**
     * url only applies on creation, and a found fragment keeps its earlier image.
     */
    public static FullscreenImageFragment showFullScreenSocialFragment(FragmentActivity activity,
                                                                      int container,
                                                                      String url)
    {
        FragmentManager manager = activity.getSupportFragmentManager();
        FullscreenImageFragment fragment = (FullscreenImageFragment) manager.findFragmentByTag("FullScreenSocial");
        if(fragment == null){
            fragment = new FullscreenImageFragment();
            fragment.setContainerId(container);
            fragment.setImageUrl(url);

            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(container, fragment, "FullScreenSocial");
            transaction.commitAllowingStateLoss();
        }else {
            activity.getSupportFragmentManager().beginTransaction().show(fragment).commitAllowingStateLoss();
        }
        return fragment;
    }

    /**
     * Returns null until showGalleryFragment's transaction has added the fragment under this tag.
     */
    public static GalleryFragment findGalleryFragment(FragmentActivity activity){
        return (GalleryFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("GalleryFragmentTag");
    }

    /**
     * Same shape as showCollectionFragment: the listener is attached after the commit, and only on
     * creation.
     */
    public static GalleryFragment  showGalleryFragment(final FragmentActivity activity,
                                           int rootId,
                                           final InterstitialAd interstitialAd,
                                           final boolean showAd)
    {
        final FragmentManager manager = activity.getSupportFragmentManager();
        GalleryFragment fragment = (GalleryFragment) manager.findFragmentByTag("GalleryFragmentTag");
        if(fragment == null) {
            final GalleryFragment galleryFragment = new GalleryFragment();

            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(rootId, galleryFragment, "GalleryFragmentTag");

            transaction.commitAllowingStateLoss();

            // The listener closes over galleryFragment, so its onClose hides this exact instance.
            galleryFragment.setGalleryListener(createGalleryListener(
                    activity, galleryFragment, interstitialAd, showAd
            ));

            return galleryFragment;
        } else {
            // Because onClose only hides the fragment, this branch is how a closed gallery
            // reappears, still with the listener from its creation.
            activity.getSupportFragmentManager().beginTransaction().show(fragment).commitAllowingStateLoss();
        }

        return fragment;
    }

    /**
     * Builds the gallery listener: a selection starts the collage editor, and a close hides the
     * fragment and may show an interstitial.
     */
    public static GalleryFragment.GalleryListener
                                        createGalleryListener(final FragmentActivity activity,
                                                                    final GalleryFragment galleryFragment,
                                                                    final InterstitialAd interstitialAd,
                                                                    final boolean showAd){
        return new GalleryFragment.GalleryListener() {
            @Override
            public void onPhotosSelected(long[] ids, int[] orientations,
                          boolean isScrapBook, boolean isShape) {
                // A selection leaves the gallery as it is and starts CollageArtActivity for a
                // result.
                Intent intent = new Intent(activity, CollageArtActivity.class);
                // The receiving activity must read these exact extra keys; the arrays go over as
                // the fragment delivers them.
                intent.putExtra("photo_id_list", ids);
                intent.putExtra("photo_orientation_list", orientations);
                intent.putExtra("is_scrap_book", isScrapBook);
                intent.putExtra("is_shape", isShape);
                // The result returns to the activity's onActivityResult with request code 404, so
                // that handler must check the same number.
                activity.startActivityForResult(intent, 404);
            }

            @Override
            public void onClose() {
                // This close path hides the fragment, where the collection listener removes
                // it.
                activity.getSupportFragmentManager().beginTransaction().hide(galleryFragment).commitAllowingStateLoss();

                if (showAd && interstitialAd != null) {
                    AdDisplayHelper.showInterstitial(null, interstitialAd, activity, "COLLAGE_GALLERY_CLOSED");
                }
            }
        };
    }

    /**
     * Always builds a new fragment.
     */
    public static NotificationFragment showSocialSettingsFragment(FragmentActivity activity,
                                                                  int containerId,
                                                                  int registerContainerId,
                                                                  boolean isCompact){
        // Untagged like the other always-new fragments, so no find method returns it and repeated
        // calls stack.
        FragmentManager manager = activity.getSupportFragmentManager();

        NotificationFragment fragment = new NotificationFragment();
        fragment.setContainerId(containerId);
        fragment.setRegisterContainerId(registerContainerId);

        fragment.setCompact(isCompact);

        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(containerId, fragment);
        transaction.commitAllowingStateLoss();

        return fragment;
    }

    /**
     * Returns null until showLeaderBoardFragment has added its fragment under this tag.
     */
    public static LeaderBoardFragment findLeaderBoardFragment(FragmentActivity activity){
        return (LeaderBoardFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("LeaderBoardFragment");
    }

    /**
     * rootId and registerContainerId only apply on creation.
     */
    public static LeaderBoardFragment  showLeaderBoardFragment(final FragmentActivity activity,
                                                            int rootId,

                                                            int registerContainerId)
    {
        final FragmentManager manager = activity.getSupportFragmentManager();
        LeaderBoardFragment fragment = (LeaderBoardFragment) manager.findFragmentByTag("LeaderBoardFragment");

        if(fragment == null) {
            final LeaderBoardFragment leaderBoardFragment = new LeaderBoardFragment();
            leaderBoardFragment.setContainerId(rootId);
            leaderBoardFragment.setRegisterContainerId(registerContainerId);

            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(rootId, leaderBoardFragment, "LeaderBoardFragment");

            transaction.commitAllowingStateLoss();

            return leaderBoardFragment;
        } else {
            // Show undoes any earlier hide; nothing here reloads the board's data.
            activity.getSupportFragmentManager().beginTransaction().show(fragment).commitAllowingStateLoss();
        }

        return fragment;
    }


}
