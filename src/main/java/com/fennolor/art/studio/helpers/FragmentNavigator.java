package com.fennolor.art.studio.helpers;

import android.content.Intent;
import android.support.v4.app.i;
import android.support.v4.app.m;
import android.support.v4.app.s;

import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.collage.CollageArtActivity;
import com.fennolor.art.studio.preview.CollectionFragment;
import com.fennolor.art.studio.preview.FullscreenPreviewFragment;
import com.fennolor.art.studio.preview.ThumbnailPreviewFragment;
import com.fennolor.art.studio.gallery.GalleryFragment;
import com.fennolor.art.studio.helpers.ads.AdDisplayHelper;
import com.fennolor.art.studio.media.ImageItem;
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
import com.fennolor.art.studio.sticker.StickerItem;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds and shows the app's fragments and builds the listeners that close them.
 */
public class FragmentNavigator {

    protected static final String TAG = "c";

    /**
     * Uses the same "CollectionFragmentTag" string as showCollectionFragment, so both must change
     * together.
     */
    public static CollectionFragment getCollectionFragment(i activity){
        return (CollectionFragment) activity.f()
                .a("CollectionFragmentTag");
    }

    /**
     * A fragment found under the tag is passed to c() and returned as is. The ad arguments are
     * then unused, and its callback keeps the values from when it was created.
     */
    public static CollectionFragment  showCollectionFragment(
                                            final i activity, int rootId,
                                            final InterstitialAd interstitialAd,
                                            final boolean showAd)
    {
        final m manager = activity.f();
        CollectionFragment fragment = (CollectionFragment) manager.a("CollectionFragmentTag");
        if(fragment == null) {
            final CollectionFragment collectionFragment = new CollectionFragment();
            s transaction = manager.a();
            transaction.a(rootId, collectionFragment, "CollectionFragmentTag");
            transaction.d();

            // The callback is attached after d() is called. It closes over this fragment, the ad
            // and showAd.
            collectionFragment.setCallback(createCollectionListener(
                    activity, collectionFragment, interstitialAd, showAd
            ));

            return collectionFragment;
        } else {
            activity.f().a().c(fragment).d();
        }
        return fragment;
    }


    public static FullscreenPreviewFragment getFullscreenFragment(i activity){
        return (FullscreenPreviewFragment) activity.f()
                .a("FullscreenFragmentTag");
    }

    /**
     * images and assetPosition only take effect when a new fragment is created. A found fragment
     * keeps its earlier images and start position.
     */
    public static FullscreenPreviewFragment showFullscreenFragment(
                                            i activity, int rootId,
                                            ArrayList<ImageItem> images,
                                            int assetPosition)
    {
        m manager = activity.f();
        FullscreenPreviewFragment fragment = (FullscreenPreviewFragment) manager.a("FullscreenFragmentTag");
        if(fragment == null) {
            FullscreenPreviewFragment previewFragment = FullscreenPreviewFragment.newInstance();
            fragment = previewFragment;
            fragment.setStartPosition(assetPosition);
            fragment.setImages(images);
            fragment.setShareSize(rootId);

            s transaction = manager.a();
            transaction.a(rootId, fragment, "FullscreenFragmentTag");
            transaction.d();
        } else {
            manager.a().c(fragment).d();
        }
        return fragment;
    }


    public static ThumbnailPreviewFragment getPreviewThumbnailFragment(i activity){
        return (ThumbnailPreviewFragment) activity.f()
                .a("PreviewThumbnailFragmentTag");
    }

    /**
     * Shows the thumbnail preview fragment, or the existing one if it was already added.
     */
    public static ThumbnailPreviewFragment showPreviewThumbnailFragment(i activity, int rootId,
                                                                        List<StickerItem> items,
                                                                        int previewIndex,
                                                                        boolean isScrap)
    {
        m manager = activity.f();
        ThumbnailPreviewFragment fragment = (ThumbnailPreviewFragment) manager.a("PreviewThumbnailFragmentTag");
        if(fragment == null) {
            ThumbnailPreviewFragment previewFragment = ThumbnailPreviewFragment
                    .newInstance(previewIndex, isScrap);
            fragment = previewFragment;
            fragment.setItems(items);
            manager.a().a(rootId, fragment, "PreviewThumbnailFragmentTag").d();
        } else {
            manager.a().c(fragment).d();
        }
        return fragment;
    }

    /**
     * The callback removes exactly collectionFragment. It shows the interstitial only when showAd
     * is true and an ad was given. The event name is shared with the gallery close.
     */
    public static CollectionFragment.CollectionCallback createCollectionListener(final i activity,
                                                final CollectionFragment collectionFragment,
                                                final InterstitialAd interstitialAd,
                                                final boolean showAd) {

        return new CollectionFragment.CollectionCallback() {
            @Override
            public void onClose() {

                activity.f()
                        .a()
                        .a(collectionFragment)
                        .d();

                if (showAd && interstitialAd != null) {
                    AdDisplayHelper.showInterstitial(null, interstitialAd, activity, "COLLAGE_GALLERY_CLOSED");
                }
            }
        };
    }

    public static LoginFragment getRegisterFragment(i activity){
        return (LoginFragment) activity.f()
                .a("RegisterFragmentTag");
    }

    /**
     * listener is only attached to a newly created fragment. A found fragment keeps its first
     * listener.
     */
    public static LoginFragment showRegisterFragment( i activity,
            LoginFragment.SignInListener listener, int container)
    {
        m manager = activity.f();
        LoginFragment fragment = (LoginFragment) manager.a("RegisterFragmentTag");
        if(fragment == null){
            fragment = new LoginFragment();
            fragment.setListener(listener);
            s transaction = manager.a();
            transaction.a(container, fragment, "RegisterFragmentTag").d();
        }else {
            manager.a().c(fragment).d();
        }
        return fragment;
    }

    public static PostDialogFragment getPostFragment(i activity){
        return (PostDialogFragment) activity.f()
                .a("PostFragmentTag");
    }

    /**
     * filePath and listener only apply on creation. A found fragment keeps its earlier image path
     * and listener.
     */
    public static PostDialogFragment showPostFragment(i activity,
                                       int container, String filePath, PostDialogFragment.PostListener listener)
    {
        m manager = activity.f();
        PostDialogFragment fragment = (PostDialogFragment) manager.a("PostFragmentTag");
        if(fragment == null){
            fragment = new PostDialogFragment();
            fragment.setImagePath(filePath);
            fragment.setPostListener(listener);
            s transaction = manager.a();
            transaction.a(container, fragment, "PostFragmentTag").d();
        }else {
            manager.a().c(fragment).d();
        }
        return fragment;
    }

    public static ProfileFragment getProfileFragment(i activity){
        return (ProfileFragment) activity.f()
                .a("profile_fragment");
    }

    /**
     * user must be non-null, since user.userId is read on creation. container is passed both as
     * the container and as the request code.
     */
    public static ProfileFragment showProfileFragment( i activity,
                                                       User user,
                                                       int container,
                                                       int source,
                                                       final InterstitialAd interstitialAd,
                                                       final boolean showAd)
    {
        final m manager = activity.f();
        ProfileFragment fragment = (ProfileFragment) manager.a("profile_fragment");
        if(fragment == null){
            fragment = new ProfileFragment();
            fragment.setUserAndId(user, user.userId);
            fragment.setRequestCode(container);
            fragment.setSource(source);
            s transaction = manager.a();
            // The back listener is set between adding the fragment and calling d().
            transaction.a(container, fragment, "profile_fragment");
            fragment.setOnBackListener(
                    createProfileListener(
                            activity,
                            fragment,
                            interstitialAd,
                            showAd
                    )
            );
            transaction.d();
        }else {
            activity.f().a().c(fragment).d();
        }
        return fragment;
    }

    /**
     * Unlike showProfileFragment, this does no lookup and passes no "profile_fragment" string, so
     * every call builds and adds a new ProfileFragment.
     */
    public static ProfileFragment showProfileFragmentDetailed( i activity,
                                         User user, String id, int container,
                                         int source,
                                         final InterstitialAd interstitialAd,
                                         final boolean showAd,
                                         boolean compact,
                                         ProfileFragment.OnProfileBackListener listener)
    {
        m manager = activity.f();
        ProfileFragment fragment = null;

            fragment = new ProfileFragment();
            fragment.setUserAndId(user, id);
            fragment.setRequestCode(container);
            fragment.setSource(source);
            fragment.setCompact(compact);

            s transaction = manager.a();
            transaction.a(container, fragment);

            // A null listener falls back to the listener built from the ad arguments. A given
            // listener leaves interstitialAd and showAd unused.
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
            transaction.d();

        return  fragment;
    }

    /**
     * onBack removes the fragment, may show an interstitial, and sends MainActivity home. Other
     * activities only get the removal and the ad.
     */
    public static ProfileFragment.OnProfileBackListener createProfileListener(final i activity,
                                                              final ProfileFragment fragment,
                                                              final InterstitialAd interstitialAd,
                                                              final boolean showAd){

        return  new ProfileFragment.OnProfileBackListener() {
            @Override
            public void onBack() {
                final s transaction = activity.f().a();

                transaction.a(fragment)
                        .d();

                boolean showSocialAd = showAd;

                // A loaded social config overrides the caller's choice
                if(com.fennolor.art.studio.social.session.SocialState.config != null){
                    showSocialAd  = com.fennolor.art.studio.social.session.SocialState
                            .config.showAdsSocialProfile;
                }

                if (showSocialAd && interstitialAd != null) {
                    // The event name is empty here, unlike the collage and gallery close paths.
                    AdDisplayHelper.showInterstitial(null, interstitialAd, activity, "");
                }

                // This runs after the interstitial call, whether or not an ad was shown.
                if(activity instanceof MainActivity){
                    ((MainActivity)activity).goHome();
                }
            }
        };

    }

    public static SocialFeedFragment getFeedFragment(i activity){
        return (SocialFeedFragment) activity.f()
                .a("FeedFragment");
    }

    /**
     * container, requestCode, showBadge and the ad flags only apply to a newly created fragment.
     */
    public static SocialFeedFragment showFeedFragment(  final i activity,
                                       int container, int requestCode,
                                       final InterstitialAd interstitialAd,
                                       final boolean showAd,
                                       final boolean showBadge
                                        )
    {
        m manager = activity.f();
        SocialFeedFragment fragment = (SocialFeedFragment) manager.a("FeedFragment");
        if(fragment == null){
            final SocialFeedFragment postFragment = new SocialFeedFragment();
            postFragment.setContainerId(container);
            postFragment.setShowBadge(showBadge);
            postFragment.setRequestCode(requestCode);

            s transaction = manager.a();

            transaction.a(container, postFragment, "FeedFragment");
            // The listener is attached before d(), whereas the collection and gallery paths attach
            // theirs after it.
            postFragment.setFeedListener(createFeedListener(activity,postFragment, interstitialAd, showAd));

            transaction.d();

            return postFragment;

        }else {
            activity.f().a().c(fragment).d();
            return fragment;
        }

    }


    /**
     * No tag string and no lookup: the caller's fragment instance is added under containerId as
     * given.
     */
    public static void attachFeedFragment(i activity, int containerId,
                                          SocialFeedFragment fragment)
    {
            s transaction = activity.f().a();
            transaction.a(containerId, fragment);

            transaction.d();
    }

    public static SocialFeedFragment.FeedListener createFeedListener(final i activity,
                                                                     final SocialFeedFragment postFragment,

                                                                     final InterstitialAd interstitialAd,
                                                                     final boolean showAd){
        // onLoadingChanged does not read isLoading. Any call removes postFragment, may show an
        // interstitial, and sends MainActivity home. onPostsLoaded does nothing.
        return  new SocialFeedFragment.FeedListener() {
            @Override
            public void onLoadingChanged(boolean isLoading) {
                activity.f()
                        .a()
                        .a(postFragment)
                        .d();

                boolean showSocialAd = showAd;

                // A loaded social config overrides the caller's choice
                if(com.fennolor.art.studio.social.session.SocialState.config != null){
                    showSocialAd  = com.fennolor.art.studio.social.session.SocialState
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
     * Always builds a new CommentFragment. groupId is both the container and the feed type, and
     * SocialState.currentUser is read at call time.
     */
    public static CommentFragment showPostListFragment(i activity,
                                                             int groupId,
                                                             int requestCode,
                                                             Post post,
                                                             int position,
                                                             List<String> highlights,
                                                             boolean actionListener){
        m manager = activity.f();

        CommentFragment fragment = CommentFragment.newInstance();
        fragment.setPostContext(post, com.fennolor.art.studio.social.session.SocialState.currentUser, position);
        fragment.setHighlightIds(highlights);
        fragment.setFeedType(groupId);
        fragment.setSourceType(requestCode);
        fragment.setReadOnly(actionListener);

        s transaction = manager.a();
        transaction.a(groupId, fragment);

        transaction.d();


        return fragment;
    }

    /**
     * Always builds a new fragment. groupId is both the container and the category id, and
     * subscribeMode goes to setCompact.
     */
    public static SocialUserFragment showSearchFragment(i activity,
                                                             int groupId,
                                                             int requestCode,
                                                             List<String> userIds,
                                                             List<String> highlights,
                                                             boolean subscribeMode){
        m manager = activity.f();

        SocialUserFragment fragment = new SocialUserFragment();
        fragment.setCategoryId(groupId);
        fragment.setSourceType(requestCode);
        fragment.setUserIds(userIds);
        fragment.setHighlightIds(highlights);

        fragment.setCompact(subscribeMode);

        s transaction = manager.a();
        transaction.a(groupId, fragment);
        transaction.d();

        return fragment;
    }

    public static ProfileEditFragment getProfileEditingFragment(i activity){
        return (ProfileEditFragment) activity.f()
                .a("ProfileEditing");
    }

    /**
     * mode is also the container id passed with the "ProfileEditing" string. mode, user and
     * listener only apply on creation.
     */
    public static ProfileEditFragment showProfileEditingFragment(i activity,
                                                       int mode,
                                                       User user,
                                                       ProfileEditFragment.OnEditFinishedListener listener)
    {
        m manager = activity.f();
        ProfileEditFragment fragment = (ProfileEditFragment) manager.a("ProfileEditing");
        if(fragment == null){

            fragment = new ProfileEditFragment();
            fragment.setMode(mode);
            fragment.setUser(user);
            fragment.setListener(listener);

            s transaction = manager.a();
            transaction.a(mode, fragment, "ProfileEditing");
            transaction.d();


            return fragment;

        }else {
            activity.f().a().c(fragment).d();
            return fragment;
        }

    }

    public static FullscreenImageFragment getFullScreenSocialFragment(i activity){
        return (FullscreenImageFragment) activity.f()
                .a("FullScreenSocial");
    }

    /**
     * container is also passed to setPosition. url only applies on creation, and a found fragment
     * keeps its earlier image.
     */
    public static FullscreenImageFragment showFullScreenSocialFragment(i activity,
                                                                      int container,
                                                                      String url)
    {
        m manager = activity.f();
        FullscreenImageFragment fragment = (FullscreenImageFragment) manager.a("FullScreenSocial");
        if(fragment == null){
            fragment = new FullscreenImageFragment();
            fragment.setPosition(container);
            fragment.setImageUrl(url);

            s transaction = manager.a();
            transaction.a(container, fragment, "FullScreenSocial");
            transaction.d();
        }else {
            activity.f().a().c(fragment).d();
        }
        return fragment;
    }

    public static GalleryFragment getGalleryFragment(i activity){
        return (GalleryFragment) activity.f()
                .a("GalleryFragmentTag");
    }

    /**
     * Same shape as showCollectionFragment: the listener is attached after d(), and only on
     * creation.
     */
    public static GalleryFragment  showGalleryFragment(final i activity,
                                           int rootId,
                                           final InterstitialAd interstitialAd,
                                           final boolean showAd)
    {
        final m manager = activity.f();
        GalleryFragment fragment = (GalleryFragment) manager.a("GalleryFragmentTag");
        if(fragment == null) {
            final GalleryFragment galleryFragment = new GalleryFragment();

            s transaction = manager.a();
            transaction.a(rootId, galleryFragment, "GalleryFragmentTag");

            transaction.d();

            galleryFragment.setGalleryListener(createGalleryListener(
                    activity, galleryFragment, interstitialAd, showAd
            ));

            return galleryFragment;
        } else {
            activity.f().a().c(fragment).d();
        }

        return fragment;
    }

    /**
     * The arrays go out under the extra names below. Renaming a key here needs the same change
     * wherever the extras are read.
     */
    public static GalleryFragment.GalleryListener
                                        createGalleryListener(final i activity,
                                                                    final GalleryFragment galleryFragment,
                                                                    final InterstitialAd interstitialAd,
                                                                    final boolean showAd){
        return new GalleryFragment.GalleryListener() {
            @Override
            public void onPhotosSelected(long[] selectedIds, int[] selectedFiles,
                          boolean editPoints, boolean createMode) {
                Intent intent = new Intent(activity, CollageArtActivity.class);
                intent.putExtra("photo_id_list", selectedIds);
                intent.putExtra("photo_orientation_list", selectedFiles);
                intent.putExtra("is_scrap_book", editPoints);
                intent.putExtra("is_shape", createMode);
                // The result comes back through the activity's onActivityResult with request code
                // 404.
                activity.startActivityForResult(intent, 404);
            }

            @Override
            public void onClose() {
                // This close path calls b() on the transaction, where the collection listener
                // calls a().
                activity.f().a().b(galleryFragment).d();

                if (showAd && interstitialAd != null) {
                    AdDisplayHelper.showInterstitial(null, interstitialAd, activity, "COLLAGE_GALLERY_CLOSED");
                }
            }
        };
    }

    /**
     * Always builds a new fragment. containerId is also passed as the category id.
     */
    public static NotificationFragment showSocialSettingsFragment(i activity,
                                                                  int containerId,
                                                                  int requestCode,
                                                                  boolean isCompact){
        m manager = activity.f();

        NotificationFragment fragment = new NotificationFragment();
        fragment.setCategoryId(containerId);
        fragment.setSourceType(requestCode);

        fragment.setCompact(isCompact);

        s transaction = manager.a();
        transaction.a(containerId, fragment);
        transaction.d();

        return fragment;
    }

    public static LeaderBoardFragment getLeaderBoardFragment(i activity){
        return (LeaderBoardFragment) activity.f()
                .a("LeaderBoardFragment");
    }

    /**
     * rootId is both the container and the content id, and contentId goes to setContentType. Both
     * only apply on creation.
     */
    public static LeaderBoardFragment  showLeaderBoardFragment(final i activity,
                                                            int rootId,

                                                            int contentId)
    {
        final m manager = activity.f();
        LeaderBoardFragment fragment = (LeaderBoardFragment) manager.a("LeaderBoardFragment");

        if(fragment == null) {
            final LeaderBoardFragment leaderBoardFragment = new LeaderBoardFragment();
            leaderBoardFragment.setContentId(rootId);
            leaderBoardFragment.setContentType(contentId);

            s transaction = manager.a();
            transaction.a(rootId, leaderBoardFragment, "LeaderBoardFragment");

            transaction.d();

            return leaderBoardFragment;
        } else {
            activity.f().a().c(fragment).d();
        }

        return fragment;
    }


}
