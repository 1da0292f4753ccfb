/*
 * Runs the app's home screen: it builds the sticker, frame and favourite strips, hosts the home,
 * feed, leader board and profile tabs, shows ads, and turns a tap or shop choice into a picked or
 * captured photo that opens FrameEditorActivity. A tap first calls resetSelection, then stores
 * what was chosen in the selection fields (selectedSticker, stickerPosition, selectedFrameType,
 * selectedFramePack, selectedFrameRes), then calls launchEditor. The image comes back through
 * onActivityResult, which hands gallery results to photoPicker; its EditorResultCallback, or the
 * camera branch directly, reaches startFrameEditor. startFrameEditor reads those fields into
 * extras and then clears them. Social state is read from SocialState, a live listener on the
 * signed-in user drives the feed badge and snackbar, and onDestroy removes that listener and
 * prunes expired notifications.
 */
package com.fennolor.art.studio.activity;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cas.sweet.selfie.beauty.camera.R;

import com.airbnb.lottie.LottieAnimationView;
import com.fennolor.art.studio.adapter.OverlayAdapter;
import com.fennolor.art.studio.gallery.GalleryFragment;
import com.fennolor.art.studio.helpers.FragmentNavigator;
import com.fennolor.art.studio.helpers.NativeAdLoader;
import com.fennolor.art.studio.helpers.ServiceKeys;
import com.fennolor.art.studio.helpers.ads.AdDisplayHelper;
import com.fennolor.art.studio.helpers.media.ImagePicker;
import com.fennolor.art.studio.logging.AdsUtil;
import com.fennolor.art.studio.logging.CommonUtils;
import com.fennolor.art.studio.logging.DialogUtils;
import com.fennolor.art.studio.logging.Settings;
import com.fennolor.art.studio.model.ShopListener;
import com.fennolor.art.studio.model.StickerItem;
import com.fennolor.art.studio.preview.CollectionFragment;
import com.fennolor.art.studio.preview.ThumbnailPreviewFragment;
import com.fennolor.art.studio.service.StatusService;
import com.fennolor.art.studio.sticker.FavouriteDemoCatalog;
import com.fennolor.art.studio.sticker.StickerCatalog;
import com.fennolor.art.studio.social.analytics.AnalyticsLogger;
import com.fennolor.art.studio.social.data.UpdateChecker;
import com.fennolor.art.studio.social.data.UserService;
import com.fennolor.art.studio.social.feed.LeaderBoardFragment;
import com.fennolor.art.studio.social.feed.LoginFragment;
import com.fennolor.art.studio.social.feed.NotificationFragment;
import com.fennolor.art.studio.social.feed.ProfileFragment;
import com.fennolor.art.studio.social.feed.SocialFeedFragment;
import com.fennolor.art.studio.social.model.Notification;
import com.fennolor.art.studio.social.model.User;
import com.fennolor.art.studio.social.session.SocialState;
import com.fennolor.art.studio.widget.SpacingItemDecoration;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import permissions.dispatcher.PermissionRequest;

import java.io.File;
import java.util.List;

public class MainActivity extends AppCompatActivity implements ShopListener {

    /**
     * Set by the first back press that reaches the exit case in onBackPressed and reset by a
     * handler two seconds later; while it is true, the next back press finishes the activity.
     */
    boolean exitPending = false;

    /**
     * The camera writes to this name in external storage in launchCamera, and the request-code-54
     * branch of onActivityResult reads the same file back, so the two must stay the same.
     */
    private final String cameraFileName = "pic.jpg";
    /**
     * Request code for gallery picks that end in the frame editor; onActivityResult routes its
     * result to photoPicker. shareRequestCode below routes its result to sharePicker instead.
     */
    private final int frameRequestCode = 123;
    private final int shareRequestCode = 1905;
    /**
     * A final true field, so the isEnabled term in setupContentLists never stops the lists from
     * being built.
     */
    private final boolean isEnabled = true;
    /**
     * Together with the next two fields and the two String selections, this holds the current
     * choice that startFrameEditor turns into intent extras; -1 or null means nothing was chosen.
     */
    private int stickerPosition = -1;
    private int selectedFrameType = -1;
    private int selectedFrameRes = -1;
    private View progressDialog;
    private ImagePicker photoPicker;
    private ImagePicker sharePicker;
    private String selectedSticker;
    private FrameLayout feedsFragment;
    private FrameLayout profileFragment;
    private FrameLayout leaderBoardFragment;
    private Snackbar notificationSnackbar;
    private NotificationFragment notificationFragment;
    private View rootView;
    private View feedBadge;
    private View navigationBar;
    private View[] tabIndicators;
    private ImageButton[] tabButtons;
    private ValueEventListener userListener;
    private String userListenerId;
    private InterstitialAd interstitialAd;
    private Handler backHandler;
    private ShimmerFrameLayout socialContainer;
    /**
     * Set by openThumbnailFragment, it tells onItemSelected whether a pick from the thumbnail
     * preview is a frame pack or a sticker.
     */
    private boolean isFrameSelection;
    /**
     * On a successful sign-in, sends the social feed fragment back if one is attached; a failed
     * sign-in does nothing.
     */
    private LoginFragment.SignInListener sessionListener = new LoginFragment.SignInListener() {
        @Override
        public void onSuccess() {
            SocialFeedFragment fragment = FragmentNavigator.findSocialFeedFragment(MainActivity.this);
            if (fragment != null) {
                fragment.goBack();
            }
        }

        @Override
        public void onFailure() {
        }
    };

    /**
     * These indexes are the positions used in tabIndicators, tabButtons and tabIconRes in
     * selectTab, so all four arrays must keep this order.
     */
    private final int TAB_HOME = 0;
    private final int TAB_FEED = 1;
    private final int TAB_LEADER_BOARD = 2;
    private final int TAB_PROFILE = 3;
    /**
     * One row per tab, in TAB_ order. selectTab shows column 0 for a tab that is not selected and
     * column 1 for the selected tab.
     */
    private int[][] tabIconRes = {{R.drawable.ic_home_main_pink, R.drawable.ic_home_main_white},
            {R.drawable.ic_feeds_pink, R.drawable.ic_feeds_white},
            {R.drawable.ic_leader_board_pink, R.drawable.ic_leader_board_white},
            {R.drawable.ic_profile_main_pink, R.drawable.ic_profile_main_white}};
    /**
     * The tab whose indicator and icon selectTab resets before marking the new one; it starts at
     * TAB_HOME to match the initial layout.
     */
    private int currentTab = 0;
    private AdView adView;
    private String selectedFramePack;
    /**
     * Registered in onCreate only when the catalog was not yet loaded; onDestroy unregisters it
     * only if it is non-null.
     */
    private ProcessResponseReceiver processReceiver;
    /**
     * Set through markPendingRefresh; the next leader board tap then refreshes an existing
     * fragment instead of only showing it.
     */
    private boolean leaderBoardPending;

    @Override
    public void onItemSelected(StickerItem stickerItem, int position) {

        // Reached from the thumbnail preview through ShopListener. Items of type 1 start nothing
        // here. Any other item becomes a frame pack or a sticker, depending on which list opened
        // the preview.
        resetSelection();

        if (stickerItem.getType() != 1) {
            if (isFrameSelection) {
                this.selectedFrameType = 2;
                this.selectedFramePack = stickerItem.getPath();
            } else {
                this.selectedSticker = stickerItem.getPath();
            }
            launchEditor(frameRequestCode);
        }

    }

    /**
     * Reached from EditorResultCallback once photoPicker has finished with a gallery result.
     */
    private void restartFrameEditor() {
        startFrameEditor();
    }

    /*
    * Opens the frame editor with the picked image and the current selection, then clears the selection.
    * */
    protected void startFrameEditor() {
        // The maximum image size passed to the editor. The camera branch of onActivityResult
        // computes it with the same arguments when it checks that the captured bitmap loads.
        int maxSize = CommonUtils.calculateOptimalSize(this, 1, 1500.0F);
        Intent intent = new Intent(getApplicationContext(),
                FrameEditorActivity.class);
        // imagePath is set either by photoPicker after a gallery pick or by the camera branch of
        // onActivityResult before this method runs.
        intent.putExtra("selectedImagePath", this.photoPicker.imagePath);
        intent.putExtra("isSession", false);
        intent.putExtra("MAX_SIZE", maxSize);

        // Sticker extras are added only when a sticker was chosen, so a frame-only launch carries
        // no sticker keys.
        if (selectedSticker != null) {
            intent.putExtra("selectedSticker", selectedSticker);
            intent.putExtra("selectedStickerPos", stickerPosition);
        }

        if (selectedFramePack != null) {
            intent.putExtra("selectedPackFrame", selectedFramePack);
            intent.putExtra("selectedFrameRes", selectedFrameRes);
        }

        // Always sent, so the editor receives -1 when nothing was chosen, or -2 and -3 from the
        // edit and frame buttons.
        intent.putExtra("selectedFrameType", selectedFrameType);
        CommonUtils.init(this);
        // Code 404 comes back to onActivityResult when the editor closes, and that branch shows
        // the interstitial ad.
        this.startActivityForResult(intent, 404);
        // The selection is cleared once the editor starts, so a later pick from the edit or share
        // buttons does not inherit this sticker or frame.
        selectedSticker = null;
        selectedFrameRes = -1;
        selectedFramePack = null;
        stickerPosition = -1;
        selectedFrameType = -1;
    }

    /**
     * Every entry point calls this before setting its own fields, so a sticker left from an
     * earlier tap cannot travel with a frame choice, or the other way round.
     */
    private void resetSelection() {
        selectedSticker = null;
        selectedFrameRes = -1;
        selectedFramePack = null;
        stickerPosition = -1;
        selectedFrameType = -1;
    }

    /**
     * Lists are built only when the network is up and Settings.catalog has both stickers and
     * frames. Otherwise only the sponsored title is hidden. This runs from onCreate when the data
     * is already present, or later from ProcessResponseReceiver on status 1.
     */
    private void setupContentLists() {
        final RecyclerView stickerListView = (RecyclerView) findViewById(R.id.rcv_main_sticker_list);
        final RecyclerView frameListView = (RecyclerView) findViewById(R.id.rcv_main_frame_list);

        // All of these must hold: the network check, a non-null catalog with sticker and frame
        // lists, and isEnabled. The else branch only hides the sponsored title and leaves both
        // lists hidden.
        if (CommonUtils.isNetworkAvailable(this) && Settings.catalog != null && Settings.catalog.getStickers() != null && Settings.catalog.getFrames() != null && this.isEnabled) {

            findViewById(R.id.txt_main_sticker_pack_title).setVisibility(View.VISIBLE);
            findViewById(R.id.txt_main_frame_title).setVisibility(View.VISIBLE);
            stickerListView.setVisibility(View.VISIBLE);
            frameListView.setVisibility(View.VISIBLE);

            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false); //Horizontal orientation
            int spacingInPixels = (int) getResources().getDimension(R.dimen.sticker_gllery_grid_item_layout_padding); //Grid spacing of sticker elements

            // The list is final because the selection listener below captures it and passes it to
            // the thumbnail preview with the tapped position.
            final List<StickerItem> stickers = CommonUtils.filterAvailable(Settings.catalog.getStickers());

            //Set adapter and launch ThumbnailPreviewFragment in case user makes a selection
            stickerListView.setLayoutManager(layoutManager);
            stickerListView.addItemDecoration(new SpacingItemDecoration(spacingInPixels, 1));
            OverlayAdapter stickerAdapter = new OverlayAdapter(stickers, this, R.layout.item_sticker_main);
            stickerAdapter.setCompactLayout(true);
            // A type 1 item opens the thumbnail preview at that position; any other item is used
            // as the sticker at once and sent through the gallery pick.
            stickerAdapter.setOnOverlaySelectListener(new OverlayAdapter.OverlaySelectListener() {
                @Override
                public void onOverlaySelected(StickerItem stickerItem, int position) {
                    MainActivity.this.resetSelection();

                    if (stickerItem.getType() == 1) {
                        MainActivity.this.openThumbnailFragment(stickers, position, false);
                    } else {
                        MainActivity.this.selectedSticker = stickerItem.getPath();
                        MainActivity.this.launchEditor(frameRequestCode);
                    }
                }
            });
            stickerAdapter.setActionEnabled(true);
            // The per-item action opens the sticker shop, whose result returns as request code
            // 2911.
            stickerAdapter.setOnItemActionListener(new OverlayAdapter.ItemActionListener() {
                @Override
                public void onActionClicked(StickerItem stickerItem) {
                    openShop(false);
                }
            });
            stickerListView.setAdapter(stickerAdapter);

            final List<StickerItem> frames = CommonUtils.filterAvailable(Settings.catalog.getFrames());

            int paddingBetweenItems = (int) getResources().getDimension(R.dimen.padding_main_frame_list);

            layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            frameListView.setLayoutManager(layoutManager);
            frameListView.addItemDecoration(new SpacingItemDecoration(paddingBetweenItems, 1));
            OverlayAdapter frameAdapter = new OverlayAdapter(frames, this, R.layout.item_frame_main);
            frameAdapter.setCompactLayout(true);
            // Same routing as the sticker strip, except that a non-preview item becomes a frame
            // pack with selectedFrameType 2 rather than a sticker.
            frameAdapter.setOnOverlaySelectListener(new OverlayAdapter.OverlaySelectListener() {
                @Override
                public void onOverlaySelected(StickerItem stickerItem, int position) {
                    MainActivity.this.resetSelection();

                    if (stickerItem.getType() == 1) {
                        MainActivity.this.openThumbnailFragment(frames, position, true);
                    } else {
                        MainActivity.this.selectedFrameType = 2;
                        MainActivity.this.selectedFramePack = stickerItem.getPath();
                        MainActivity.this.launchEditor(frameRequestCode);
                    }
                }
            });
            frameAdapter.setActionEnabled(true);
            // The frame strip's action opens the frame shop, whose result returns as request code
            // 3011.
            frameAdapter.setOnItemActionListener(new OverlayAdapter.ItemActionListener() {
                @Override
                public void onActionClicked(StickerItem stickerItem) {
                    openShop(true);
                }
            });
            frameListView.setAdapter(frameAdapter);
        } else{
            findViewById(R.id.txt_main_sponsored).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        // With the catalog already present the lists are built now. Otherwise a receiver waits for
        // StatusService to broadcast status 1 and builds them then. This check does not test the
        // network; setupContentLists does.
        if (Settings.catalog != null && Settings.catalog.getStickers() != null && Settings.catalog.getFrames() != null) {
            setupContentLists();
        } else {
            IntentFilter filter = new IntentFilter(StatusService.ACTION_PROCESS_RESPONSE);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            processReceiver = new ProcessResponseReceiver();
            // Kept in a field so onDestroy can unregister it.
            registerReceiver(processReceiver, filter);
        }
        // Created before any result can arrive; onActivityResult also recreates them if they are
        // null.
        initPhotoPickers();

        // Loaded once here and shared with the feed, profile, gallery and collection fragments and
        // with the post-editor branch of onActivityResult.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(ServiceKeys.getApiKey(this));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);

        socialContainer = (ShimmerFrameLayout) findViewById(R.id.sfl_main_social_container);
        progressDialog = findViewById(R.id.rlt_dialog_progress);
        feedBadge = findViewById(R.id.vie_home_feed_badge);


        // A true result means the native ad is shown, so the shimmering placeholder stops and is
        // hidden. A false result hides the title block instead.
        new NativeAdLoader().load(this, R.id.rlt_main_title, new NativeAdLoader.LoadCallback() {
            @Override
            public void onResult(boolean adVisibility) {
                if (adVisibility) {
                    socialContainer.stopShimmerAnimation();
                    socialContainer.setVisibility(View.GONE);
                } else {
                    findViewById(R.id.rlt_main_title).setVisibility(View.GONE);
                }
            }
        });

        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.fml_main_sponsored);
        // Add Banner
        this.adView = new AdView(this);
        this.adView.setAdUnitId(ServiceKeys.getAdUnitKey(this));
        this.adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        frameLayout.addView(this.adView);
        AdRequest bannerAdRequest = new AdRequest.Builder().build();
        this.adView.loadAd(bannerAdRequest);

        navigationBar = findViewById(R.id.fml_main_navigation_bar);

        //notification popup
        rootView = findViewById(R.id.rlt_main_root);
        // Built once and shown by showNotificationBadge; its OK action opens the notification
        // fragment and keeps the returned fragment so onBackPressed can route to it.
        notificationSnackbar = Snackbar.make(rootView, "You have new notifications", 5000)
                .setAction("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        notificationFragment = FragmentNavigator.showSocialSettingsFragment(MainActivity.this, R.id.fml_main_notification_fragment, R.id.fml_main_register_fragment, true);
                        AnalyticsLogger.logEvent(MainActivity.this, "Notification-Realtime");
                    }
                });
        notificationSnackbar.setActionTextColor(Color.WHITE);
        notificationSnackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.color_main));

        CommonUtils.applyFont(this, (TextView) findViewById(R.id.txt_main_title));

        //favorite list
        RecyclerView.LayoutManager recyclerViewLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        int paddingBetweenItems = (int) getResources().getDimension(R.dimen.padding_main_frame_list);

        // The favourites strip always shows FavouriteDemoCatalog.favouriteDemos, but what a tap
        // opens depends on how many StickerCatalog categories are loaded.
        final OverlayAdapter entryAdapter = new OverlayAdapter(FavouriteDemoCatalog.favouriteDemos, this, R.layout.item_frame_main);
        entryAdapter.setCompactLayout(true);
        entryAdapter.setOnOverlaySelectListener(new OverlayAdapter.OverlaySelectListener() {
            @Override
            public void onOverlaySelected(StickerItem stickerItem, int position) {
                MainActivity.this.resetSelection();

                // With at least as many categories as demos, the tapped position picks a category.
                // With five demos and five categories, tapping position 2 uses category 2's
                // sticker and its own position.
                if (StickerCatalog.categories != null && StickerCatalog.categories.size() >= FavouriteDemoCatalog.favouriteDemos.size()) {
                    MainActivity.this.selectedSticker = StickerCatalog.categories.get(position).getSticker();
                    MainActivity.this.stickerPosition = StickerCatalog.categories.get(position).getPosition();
                    launchEditor(frameRequestCode);
                } else if (StickerCatalog.categories != null && StickerCatalog.categories.size() == 1) {
                    MainActivity.this.selectedSticker = StickerCatalog.categories.get(0).getSticker();
                    if (StickerCatalog.enabled) {
                        MainActivity.this.stickerPosition = position;
                    }

                    launchEditor(frameRequestCode);
                } else {
                    MainActivity.this.selectedFrameRes = position;
                    MainActivity.this.selectedFrameType = 0;
                    MainActivity.this.selectedFramePack = "_default_frame";
                    launchEditor(frameRequestCode);
                }
                AnalyticsLogger.logEvent(MainActivity.this, "Home-FavoriteList");
            }
        });

        ((RecyclerView) findViewById(R.id.rcv_main_favorite_list))
                .setLayoutManager(recyclerViewLayoutManager);
        ((RecyclerView) findViewById(R.id.rcv_main_favorite_list))
                .addItemDecoration(new SpacingItemDecoration(paddingBetweenItems, 1));

        ((RecyclerView) findViewById(R.id.rcv_main_favorite_list)).setAdapter(entryAdapter);


        findViewById(R.id.imb_main_rate).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MainActivity.this.openStoreListing();
                AnalyticsLogger.logEvent(MainActivity.this, "Home-Rate");
            }
        });

        findViewById(R.id.imb_main_shop).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openShop(false);
                AnalyticsLogger.logEvent(MainActivity.this, "Home-Shop");
            }
        });

        findViewById(R.id.imb_main_fb_page).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFacebookPage();
                AnalyticsLogger.logEvent(MainActivity.this, "Home-Fb");
            }
        });

        findViewById(R.id.rlt_main_camera_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // From API 23 the camera starts through ActivityLauncher's permission check; on
                // older versions it is called directly with the same request code 54.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ActivityLauncher.launchCameraWithPermissionCheck(MainActivity.this, 54);
                } else {
                    launchCamera(54);
                }
            }
        });

        findViewById(R.id.rlt_main_collection_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ActivityLauncher.openCollectionWithPermissionCheck(MainActivity.this);
            }
        });

        findViewById(R.id.rlt_main_btn_share_intant).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The share button skips resetSelection because sharePicker's result goes to
                // SaveActivity and not to the frame editor.
                launchEditor(shareRequestCode);
            }
        });

        findViewById(R.id.rlt_main_edit_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                resetSelection();
                // -2 marks an editor launch with no sticker or frame; startFrameEditor passes it
                // on as selectedFrameType.
                selectedFrameType = -2;
                launchEditor(frameRequestCode);
                AnalyticsLogger.logEvent(MainActivity.this, "Home-Edit");
            }
        });

        findViewById(R.id.rlt_main_collage_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                requestCollageEditor(false, false, false);
            }
        });

        findViewById(R.id.rlt_main_frame_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                resetSelection();
                // -3 is also used by the openButton launch extra below.
                selectedFrameType = -3;
                launchEditor(frameRequestCode);
            }
        });

        // Offline, the sponsored banner and its title are hidden and a looping animation and
        // message are shown. The user listener is attached only in the online branch.
        if (!CommonUtils.isNetworkAvailable(this)) {
            findViewById(R.id.txt_main_sponsored).setVisibility(View.GONE);
            frameLayout.setVisibility(View.GONE);

            LottieAnimationView animationView = (LottieAnimationView) findViewById(R.id.lav_main_no_internet_connect);

            animationView.setVisibility(View.VISIBLE);
            animationView.setAnimation("no.json");
            animationView.loop(true);
            animationView.playAnimation();

            findViewById(R.id.txt_main_no_internet_connect).setVisibility(View.VISIBLE);
        } else {
            observeUserData();
        }

        UpdateChecker.check(this, 6, false, null);

        feedsFragment = (FrameLayout) findViewById(R.id.fml_main_feeds_fragment);
        profileFragment = (FrameLayout) findViewById(R.id.fml_main_profile_fragment);
        leaderBoardFragment = (FrameLayout) findViewById(R.id.fml_main_leader_board_fragment);

        findViewById(R.id.btn_main_feed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The feed, leader board and profile tabs open only through onUpToDate;
                // onUpdateRequired is empty, so in that case the tap has no visible effect.
                UpdateChecker.check(MainActivity.this, 6, true, new UpdateChecker.UpdateCallback() {
                    @Override
                    public void onUpToDate() {
                        selectTab(TAB_FEED);
                        feedBadge.setVisibility(View.GONE);
                        AnalyticsLogger.logEvent(MainActivity.this, "FeedScreen");
                        FragmentNavigator.showFeedFragment(MainActivity.this, R.id.fml_main_feeds_fragment, R.id.fml_main_register_fragment, interstitialAd, true, true);
                    }

                    @Override
                    public void onUpdateRequired() {
                    }
                });

            }
        });

        findViewById(R.id.btn_main_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProfile();
            }
        });

        findViewById(R.id.btn_main_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goHome();
                AnalyticsLogger.logEvent(MainActivity.this, "Home-HomeBtn");
            }
        });

        findViewById(R.id.btn_main_leader_board).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateChecker.check(MainActivity.this, 6, true, new UpdateChecker.UpdateCallback() {
                    @Override
                    public void onUpToDate() {
                        // When the leader board is switched off, the maintenance message is shown
                        // as a dialog if one is set; with an empty message the tap does nothing.
                        if (SocialState.config.leaderBoardActive) {
                            LeaderBoardFragment leaderBoardFragment = FragmentNavigator.findLeaderBoardFragment(MainActivity.this);
                            // A new fragment loads fresh data, so a pending refresh is simply
                            // cleared. An existing fragment is refreshed only when
                            // markPendingRefresh was called since the last tap.
                            if (leaderBoardFragment == null) {
                                FragmentNavigator.showLeaderBoardFragment(MainActivity.this, R.id.fml_main_leader_board_fragment, R.id.fml_main_register_fragment);
                                leaderBoardPending = false;
                            } else if (leaderBoardPending) {
                                leaderBoardPending = false;
                                leaderBoardFragment.refresh();
                            }
                            selectTab(TAB_LEADER_BOARD);
                        } else if (!TextUtils.isEmpty(SocialState.config.leaderBoardMaintenanceMessage)) {
                            DialogUtils.showCustomDialog(MainActivity.this, "Maintenance", SocialState.config.leaderBoardMaintenanceMessage, "OK", true, false, null);
                        }
                    }

                    @Override
                    public void onUpdateRequired() {
                    }
                });
            }
        });

        // A launch intent can ask for the frame picker (same as the frame button) or for the
        // profile tab. openButton is checked first, so it wins when both extras are set.
        if (getIntent() != null) {
            if (getIntent().getBooleanExtra("openButton", false)) {
                resetSelection();
                selectedFrameType = -3;
                launchEditor(frameRequestCode);
            } else if (getIntent().getBooleanExtra("openProfile", false)) {
                openProfile();
            }
        }

        AnalyticsLogger.logEvent(this, "HomeScreen");
    }

    public void markPendingRefresh() {
        leaderBoardPending = true;
    }

    /**
     * The views are looked up on first use and cached. The container visibility is set first, then
     * the old tab's indicator and icon are cleared before the new ones are set.
     */
    private void selectTab(int index) {
        if (tabIndicators == null) {
            tabIndicators = new View[4];
            tabIndicators[0] = findViewById(R.id.vie_main_home_selected);
            tabIndicators[1] = findViewById(R.id.vie_main_feed_selected);
            tabIndicators[2] = findViewById(R.id.vie_main_leader_board_selected);
            tabIndicators[3] = findViewById(R.id.vie_main_profile_selected);
        }

        if (tabButtons == null) {
            tabButtons = new ImageButton[4];
            tabButtons[0] = (ImageButton) findViewById(R.id.btn_main_home);
            tabButtons[1] = (ImageButton) findViewById(R.id.btn_main_feed);
            tabButtons[2] = (ImageButton) findViewById(R.id.btn_main_leader_board);
            tabButtons[3] = (ImageButton) findViewById(R.id.btn_main_profile);
        }

        if (index == TAB_HOME) {
            feedsFragment.setVisibility(FrameLayout.INVISIBLE);
            profileFragment.setVisibility(FrameLayout.INVISIBLE);
            leaderBoardFragment.setVisibility(FrameLayout.INVISIBLE);
        } else if (index == TAB_FEED) {
            feedsFragment.setVisibility(FrameLayout.VISIBLE);
            profileFragment.setVisibility(FrameLayout.INVISIBLE);
            leaderBoardFragment.setVisibility(FrameLayout.INVISIBLE);
        } else if (index == TAB_PROFILE) {
            feedsFragment.setVisibility(FrameLayout.INVISIBLE);
            profileFragment.setVisibility(FrameLayout.VISIBLE);
            leaderBoardFragment.setVisibility(FrameLayout.INVISIBLE);
        } else if (index == TAB_LEADER_BOARD) {
            feedsFragment.setVisibility(FrameLayout.INVISIBLE);
            profileFragment.setVisibility(FrameLayout.INVISIBLE);
            leaderBoardFragment.setVisibility(FrameLayout.VISIBLE);
        }

        // Going from feed (1) to profile (3): tab 1's indicator is hidden and its icon set to
        // tabIconRes[1][0], then tab 3's indicator is shown with tabIconRes[3][1]. When index
        // equals currentTab, the later calls leave the tab selected.
        tabIndicators[currentTab].setVisibility(FrameLayout.INVISIBLE);
        tabButtons[currentTab].setImageResource(tabIconRes[currentTab][0]);

        tabIndicators[index].setVisibility(FrameLayout.VISIBLE);
        tabButtons[index].setImageResource(tabIconRes[index][1]);

        currentTab = index;
    }

    /**
     * Every path is gated by the update check. Without a signed-in user, the register fragment is
     * shown over home. Otherwise the profile fragment is created, or the existing one is rebound
     * to the current user with fresh counts.
     */
    private void openProfile() {
        UpdateChecker.check(this, 6, true, new UpdateChecker.UpdateCallback() {
            @Override
            public void onUpToDate() {
                if (SocialState.currentUser == null) {
                    FragmentNavigator.showRegisterFragment(MainActivity.this, new LoginFragment.SignInListener() {
                        @Override
                        public void onSuccess() {
                            SocialFeedFragment feedFragment = FragmentNavigator.findSocialFeedFragment(MainActivity.this);
                            if (feedFragment != null) {
                                feedFragment.goBack();
                                FragmentNavigator.showFeedFragment(MainActivity.this, R.id.fml_main_feeds_fragment, R.id.fml_main_register_fragment, interstitialAd, true, true);
                            }
                            refreshProfile();
                            FragmentNavigator.showProfileFragment(MainActivity.this, SocialState.currentUser, R.id.fml_main_profile_fragment, R.id.fml_main_register_fragment, interstitialAd, true);
                            selectTab(TAB_PROFILE);
                        }

                        @Override
                        public void onFailure() {

                        }
                    }, R.id.fml_main_register_fragment);
                    selectTab(TAB_HOME);
                } else {
                    ProfileFragment fragment = FragmentNavigator.findProfileFragment(MainActivity.this);
                    if (fragment == null) {
                        selectTab(TAB_PROFILE);
                        AnalyticsLogger.logEvent(MainActivity.this, "Home-Profile");
                        FragmentNavigator.showProfileFragment(MainActivity.this, SocialState.currentUser, R.id.fml_main_profile_fragment, R.id.fml_main_register_fragment, interstitialAd, true);
                    } else {
                        selectTab(TAB_PROFILE);
                        AnalyticsLogger.logEvent(MainActivity.this, "Home-Profile");
                        fragment = FragmentNavigator.findProfileFragment(MainActivity.this);
                        if (fragment != null) {
                            fragment.bindUser(SocialState.currentUser, SocialState.currentUser.userId);
                            fragment.refreshCounts();
                        }
                    }
                }
            }

            @Override
            public void onUpdateRequired() {
            }
        });
    }

    /**
     * Runs only with a signed-in user. It first sets the badge from the cached user's unseen
     * notifications, then stores the user id so onDestroy removes the listener from that same
     * user.
     */
    private void observeUserData() {
        if (SocialState.currentUser != null) {
            userListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Each update is compared with the cached SocialState.currentUser before that
                    // cache is replaced at the end, so a notification is treated as new only
                    // against the previous copy.
                    if (dataSnapshot != null) {
                        User user = dataSnapshot.getValue(User.class);

                        if (user != null) {
                            if (SocialState.currentUser != null) {
                                boolean shouldShow = false;
                                // One new notification is enough to show the badge and the
                                // snackbar; the loop stops at the first.
                                for (Notification notification : user.notificationsList) {
                                    if (isNotificationNew(notification, SocialState.currentUser.notificationsList)) {
                                        shouldShow = true;
                                        break;
                                    }
                                }

                                if (shouldShow) {
                                    showNotificationBadge(View.VISIBLE);
                                }
                            } else if (user.notificationsList.size() > 0) {
                                feedBadge.setVisibility(View.VISIBLE);
                            } else {
                                feedBadge.setVisibility(View.GONE);
                            }
                            // reported users are signed out
                            if (user.reportStatus == 1) {
                                FirebaseAuth.getInstance().signOut();

                                user = null;
                            }
                        }
                        // Also runs when the snapshot holds no user or the user was reported,
                        // which clears the cached user and makes the next update take the branch
                        // above.
                        SocialState.currentUser = user;
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            };
            // Only the first unseen notification matters; it shows the badge and asks any attached
            // feed fragment to refresh its own badge.
            for (Notification notification : SocialState.currentUser.notificationsList) {
                if (!notification.seen) {
                    feedBadge.setVisibility(View.VISIBLE);
                    SocialFeedFragment feedFragment = FragmentNavigator.findSocialFeedFragment(this);
                    if (feedFragment != null) {
                        feedFragment.refreshBadge();
                    }

                    break;
                }
            }
            userListenerId = SocialState.currentUser.userId;
            UserService.addUserListener(userListenerId, userListener);
        }
    }

    /**
     * An id missing from the cached list counts as new. A matching id counts as new only when the
     * cached copy is seen and the incoming copy is not. So a notification cached as seen and
     * arriving unseen is new, while one cached as unseen is never new again.
     */
    private boolean isNotificationNew(Notification notification, List<Notification> notificationList) {
        boolean isNew = true;
        for (Notification currentNotification : notificationList) {
            if (currentNotification.notificationId.equals(notification.notificationId)) {
                if (currentNotification.seen) {
                    isNew = !notification.seen;
                } else {
                    isNew = false;
                }
                break;
            }
        }

        return isNew;
    }

    /**
     * Shows the badge with the given visibility, then the snackbar, then logs the event.
     */
    private void showNotificationBadge(int visibility) {
        feedBadge.setVisibility(visibility);
        notificationSnackbar.show();
        AnalyticsLogger.logEvent(this, "Notification-ShowAlert");
    }

    public void showProgress() {
        progressDialog.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        progressDialog.setVisibility(View.GONE);
    }

    /**
     * Routes through ActivityLauncher's permission check. openCollageEditor is the method that
     * opens the gallery and applies the three flags.
     */
    public void requestCollageEditor(boolean editMode, boolean singleSelection, boolean cameraEnabled) {
        ActivityLauncher.openCollageWithPermissionCheck(this, editMode, singleSelection, cameraEnabled);
    }

    public void openCollageEditor(boolean editMode, boolean singleSelection, boolean cameraEnabled) {
        AnalyticsLogger.logEvent(this, "Home-Collage");
        GalleryFragment galleryFragment = FragmentNavigator.showGalleryFragment(this, getGalleryContainerId(), interstitialAd, true);
        galleryFragment.setEditMode(editMode);
        galleryFragment.setSingleSelection(singleSelection);
        galleryFragment.setCameraEnabled(cameraEnabled);
        // The selection cap applies only in multi-select mode; single-selection mode leaves the
        // fragment's own setting.
        if (!singleSelection) {
            galleryFragment.setMaxSelection(GalleryFragment.MAX_SELECTION);
        }
    }

    private void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    private void openFacebookPage() {
        // Both a missing package and any other exception fall back to opening the page URL in a
        // browser.
        PackageManager pm = getPackageManager();
        String pageUrl = "https://www.facebook.com/ExampleAppPage";
        try {
            // newer Facebook apps can open the page through the facewebmodal link
            if (pm.getPackageInfo("com.facebook.katana", 0).versionCode >= 3002850) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://facewebmodal/f?href=" + pageUrl)));
            } else {
                openUrl(pageUrl);
            }
        } catch (PackageManager.NameNotFoundException e) {
            openUrl(pageUrl);
        } catch (Exception e2) {
            openUrl(pageUrl);
        }
    }

    /**
     * selectTab already sets all three containers for the home tab; the calls that follow set the
     * same values again.
     */
    public void goHome() {
        selectTab(TAB_HOME);
        feedsFragment.setVisibility(View.INVISIBLE);
        leaderBoardFragment.setVisibility(View.INVISIBLE);
        profileFragment.setVisibility(View.INVISIBLE);
    }

    public void resetFeedState() {
        SocialFeedFragment fragment = FragmentNavigator.findSocialFeedFragment(this);
        if (fragment != null) {
            fragment.goBack();
        }
    }

    /**
     * Despite the name, it refreshes the leader board fragment when one is attached, and does
     * nothing otherwise.
     */
    public void refreshProfile() {
        LeaderBoardFragment leaderBoardFragment = FragmentNavigator.findLeaderBoardFragment(MainActivity.this);
        if (leaderBoardFragment != null) {
            leaderBoardFragment.refresh();
        }
    }

    public void updateLeaderBoard(int rank) {
        LeaderBoardFragment leaderBoardFragment = FragmentNavigator.findLeaderBoardFragment(MainActivity.this);
        if (leaderBoardFragment != null) {
            leaderBoardFragment.updateRank(rank);
        }
    }

    public void updateFeedFollowers(String authorId, String followerId, boolean followed) {
        SocialFeedFragment socialFeed = FragmentNavigator.findSocialFeedFragment(this);
        if (socialFeed != null) {
            socialFeed.updateFollowers(authorId, followerId, followed);
        }
    }

    /**
     * Hides both the home screen's badge and the feed fragment's own badge, so the two stay in
     * step.
     */
    public void hideFeedBadge() {
        feedBadge.setVisibility(View.GONE);
        SocialFeedFragment socialFeed = FragmentNavigator.findSocialFeedFragment(this);
        if (socialFeed != null) {
            socialFeed.setBadgeVisibility(View.GONE);
        }
    }

    public void hideNavigationBar() {
        navigationBar.setVisibility(View.GONE);
    }

    public void showNavigationBar() {
        navigationBar.setVisibility(View.VISIBLE);
    }

    /**
     * photoPicker ends in the frame editor, while sharePicker ends in SaveActivity;
     * onActivityResult chooses between them by request code.
     */
    public void initPhotoPickers() {
        this.photoPicker = new ImagePicker(this);
        this.photoPicker.setCallback(new EditorResultCallback());
        this.sharePicker = new ImagePicker(this);
        this.sharePicker.setCallback(new ImagePicker.PickCallback() {
            @Override
            public void onFinished() {
                Intent intent = new Intent(MainActivity.this, SaveActivity.class);
                intent.putExtra("imagePath", MainActivity.this.sharePicker.imagePath);
                intent.putExtra("folder", MainActivity.this.getString(R.string.directory));
                intent.putExtra("twitter_message", MainActivity.this.getString(R.string.hashtag_twitter) + " ");
                // Ads are requested on the save screen only when AdsUtil does not report the
                // ad-free state.
                intent.putExtra("should_show_ads", !AdsUtil.isAdFree(MainActivity.this));
                intent.putExtra("show_inter_ad", true);
                MainActivity.this.startActivity(intent);

            }
        });
    }

    public void openCollection() {
        AnalyticsLogger.logEvent(this, "Home-Collection");
        FragmentNavigator.showCollectionFragment(this, getGalleryContainerId(), interstitialAd, true);
    }

    /**
     * The request code passed here comes back to onActivityResult and decides whether the picked
     * image goes to the frame editor or to the share screen.
     */
    public void launchEditor(int code) {
        ActivityLauncher.pickImageWithPermissionCheck(this, code);
    }

    /**
     * Only the two known request codes are logged. The chooser's result returns under the same
     * code, and a device with no gallery app gets a toast instead.
     */
    public void pickImageFromGallery(int code) {
        if (code == shareRequestCode) {

            AnalyticsLogger.logEvent(this, "Home-ShareInstant");

        } else if (code == frameRequestCode) {

            AnalyticsLogger.logEvent(this, "Home-Frame");

        }
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        try {
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), code);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, getString(R.string.save_image_lib_no_gallery), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The capture app is told to write to cameraFileName in external storage, which the
     * request-code-54 branch reads back. Any exception while building or starting the intent
     * becomes a no-camera toast.
     */
    public void launchCamera(int code) {
        try {
            AnalyticsLogger.logEvent(this, "Home-Camera");
            File outputFile;

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // From API 24 the output is given as a content URI from CommonUtils.getUriForFile,
            // which the capture app can only use with a read grant.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            outputFile = new File(Environment.getExternalStorageDirectory(), cameraFileName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, CommonUtils.getUriForFile(this, outputFile, false));

            startActivityForResult(intent, code);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.photo_activity_no_camera), Toast.LENGTH_LONG).show();
        }
    }

    public void requestCamera(int code) {
        launchCamera(code);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the grant results to ActivityLauncher, which runs or skips whichever action was
        // waiting on the permission.
        ActivityLauncher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    public void onPermissionRationaleShown(PermissionRequest callback) {
        showPermissionDialog(callback);
    }

    public void onPermissionRationaleRetry(PermissionRequest callback) {
        showPermissionDialog(callback);
    }

    public void onPermissionRationaleDeferred(PermissionRequest callback) {
        showPermissionDialog(callback);
    }

    /**
     * All three rationale callbacks show this dialog. Because it cannot be cancelled, the request
     * is always resolved through proceed or cancel.
     */
    private void showPermissionDialog(final PermissionRequest callback) {
        new AlertDialog.Builder(this).setPositiveButton(R.string.positive_dialog_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.proceed();
            }
        }).setNegativeButton(R.string.negative_dialog_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.cancel();
            }
        }).setTitle(R.string.permission_education_title).setCancelable(false).setMessage(R.string.permission_education_message).show();
    }

    /**
     * Only the first matching case handles the press, in this order: gallery, thumbnail preview,
     * collection, profile, feed, leader board, login, notifications, then the two-press exit.
     */
    @Override
    public void onBackPressed() {
        ThumbnailPreviewFragment thumbnailPreviewFragment = FragmentNavigator.findThumbnailPreviewFragment(this);
        CollectionFragment collectionFragment = FragmentNavigator.findCollectionFragment(this);
        ProfileFragment profileFragment = FragmentNavigator.findProfileFragment(this);
        SocialFeedFragment socialFeedFragment = FragmentNavigator.findSocialFeedFragment(this);
        LoginFragment loginFragment = FragmentNavigator.getRegisterFragment(this);
        GalleryFragment galleryFragment = FragmentNavigator.findGalleryFragment(this);
        LeaderBoardFragment leaderBoardFragment = FragmentNavigator.findLeaderBoardFragment(this);

        if (galleryFragment != null && galleryFragment.isVisible()) {
            galleryFragment.close();
        } else if (thumbnailPreviewFragment != null && thumbnailPreviewFragment.isVisible()) {
            thumbnailPreviewFragment.close();
        } else if (collectionFragment != null && collectionFragment.isVisible()) {
            collectionFragment.onBackPressed();
        } else if (profileFragment != null && profileFragment.isVisible() && this.profileFragment.getVisibility() == View.VISIBLE) {
            profileFragment.onBackPressed();
        } else if (socialFeedFragment != null && socialFeedFragment.isVisible() && feedsFragment.getVisibility() == View.VISIBLE) {
            socialFeedFragment.onBackPressed();
        } else if (leaderBoardFragment != null && leaderBoardFragment.isVisible() && this.leaderBoardFragment.getVisibility() == View.VISIBLE) {
            // The leader board fragment decides whether it consumed the press; a true result
            // returns to the home tab.
            if (leaderBoardFragment.handleBackPressed()) {
                goHome();
            }
        } else if (loginFragment != null && loginFragment.isVisible()) {
            // Dismissing login also returns to home, because openProfile shows the register
            // fragment while the home tab is selected.
            loginFragment.dismissFragment();
            goHome();
        } else if (notificationFragment != null && notificationFragment.isVisible()) {
            notificationFragment.onBackPressed();
        } else if (exitPending)
            finish();
        else {
            // a second back press within two seconds closes the app
            exitPending = true;
            Toast.makeText(this, R.string.save_image_lib_press_back, Toast.LENGTH_SHORT).show();
            // A new handler is created on each first press, and it clears exitPending after 2000
            // ms.
            backHandler = new Handler();
            backHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 2000);
        }
    }

    /**
     * Records whether the preview holds frames, so that onItemSelected knows how to treat the item
     * the user chooses there.
     */
    private void openThumbnailFragment(List<StickerItem> stickerItems, int position, boolean isFrame) {
        isFrameSelection = isFrame;
        if (isFrame) {
            AnalyticsLogger.logEvent(this, "Home-ThumbnailFrame");
        } else {
            AnalyticsLogger.logEvent(this, "Home-ThumbnailSticker");
        }
        FragmentNavigator.showThumbnailFragment(this, R.id.fml_main_thumb_fragment, stickerItems, position, isFrame);
    }

    /**
     * The sticker shop uses request code 2911, so its returned value is treated as a sticker; the
     * frame shop uses 3011, whose result is treated as a frame pack.
     */
    private void openShop(final boolean isFrame) {
        UpdateChecker.check(this, 6, true, new UpdateChecker.UpdateCallback() {
            @Override
            public void onUpToDate() {
                // The shop opens only after the update check and only once the catalog's sticker
                // list is loaded; otherwise a wait toast is shown.
                if (Settings.catalog != null && Settings.catalog.getStickers() != null) {
                    Intent intent = new Intent(MainActivity.this, ShopActivity.class);
                    if (isFrame) {
                        intent.putExtra("is_frame_shop", true);
                    } else {
                        intent.putExtra("is_frame_shop", false);
                    }
                    startActivityForResult(intent, isFrame ? 3011 : 2911);
                } else {
                    Toast.makeText(MainActivity.this, getString(R.string.wait_for_data), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onUpdateRequired() {
            }
        });
    }

    /**
     * Tries the store app's link first and the store web page second; if neither can be opened, a
     * toast is shown.
     */
    void openStoreListing() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
            } catch (Exception e2) {
                Toast.makeText(this, "Can't open browser to go to store", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Dispatches on the request code: 123 and 1905 go to the two pickers, 54 is the camera
     * capture, 2911 and 3011 are the shop returns, and 404 is the editor returning.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // The pickers are rebuilt if they are null, for example when this activity was recreated
        // before the result arrived.
        if (this.photoPicker == null) {
            initPhotoPickers();
        }

        if (requestCode == frameRequestCode) {
            // A cancelled pick leaves the selection as it was.
            if (resultCode == RESULT_OK) {
                this.photoPicker.handleResult(result);
            }
        } else if (requestCode == shareRequestCode) {
            if (resultCode == RESULT_OK) {
                this.sharePicker.handleResult(result);
            }
        } else if (requestCode == 54) {
            // photo taken with the camera
            if (resultCode == RESULT_OK) {
                // The file path is taken from the same URI helper used at capture time. The editor
                // starts only if that path yields a bitmap at the editor's size limit, so a
                // cancelled or empty capture does nothing.
                File f = new File(Environment.getExternalStorageDirectory(), cameraFileName);
                Uri uri = CommonUtils.getUriForFile(this, f, true);
                this.photoPicker.imagePath = uri.getPath();
                if (this.photoPicker.imagePath != null && CommonUtils.loadBitmap(this.photoPicker.imagePath,
                        CommonUtils.calculateOptimalSize(this, 1, 1500.0F), false) != null) {
                    startFrameEditor();
                }
            }
        } else if (requestCode == 2911) {
            if (resultCode == RESULT_OK) {
                if (result != null) {
                    // Both shops return their choice under the extra is_use_sticker. Only the
                    // request code decides whether it becomes a sticker or a frame pack, and a
                    // null or empty value starts nothing.
                    String value = result.getStringExtra("is_use_sticker");
                    if (value != null && !value.equals("")) {
                        resetSelection();
                        this.selectedSticker = value;
                        launchEditor(frameRequestCode);
                    }
                }
            }
        } else if (requestCode == 3011) {
            if (resultCode == RESULT_OK) {
                if (result != null) {
                    String value = result.getStringExtra("is_use_sticker");
                    if (value != null && !value.equals("")) {
                        resetSelection();
                        this.selectedFrameType = 2;
                        // As with a frame chosen from the strip, type 2 goes with a pack path; the
                        // editor opens after the new image is picked.
                        this.selectedFramePack = value;
                        launchEditor(frameRequestCode);
                    }
                }
            }
        } else if (requestCode == 404) {
            // Shown whatever result code the editor returned, including a cancel.
            AdDisplayHelper.showInterstitial(null, interstitialAd, this, "");
        }
    }

    public void clearPendingShare() {
        SocialFeedFragment socialFeedFragment = FragmentNavigator.findSocialFeedFragment(this);
        if (socialFeedFragment != null) {
            socialFeedFragment.clearPendingShare();
        }
    }

    @Override
    protected void onPause() {
        if (this.adView != null) {
            this.adView.pause();
        }

        // The shimmer runs only while the placeholder is visible; once the native ad loads, the
        // container is hidden and is skipped here and in onResume.
        if (socialContainer.getVisibility() == View.VISIBLE) {
            socialContainer.stopShimmerAnimation();
        }
        super.onPause();
    }

    /**
     * The pending post is inserted at position 0 in both the profile and the feed fragment, when
     * attached, and is then cleared so that a second call adds nothing.
     */
    public void refreshFeedList() {
        if (SocialState.currentPost != null) {
            ProfileFragment profileFragment = FragmentNavigator.findProfileFragment(this);
            if (profileFragment != null) {
                profileFragment.addPost(SocialState.currentPost, 0);
            }
            SocialFeedFragment feedFragment = FragmentNavigator.findSocialFeedFragment(this);
            if (feedFragment != null) {
                feedFragment.addPost(SocialState.currentPost, 0);
            }
            SocialState.currentPost = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.adView != null) {
            this.adView.resume();
        }

        if (socialContainer.getVisibility() == View.VISIBLE) {
            socialContainer.startShimmerAnimation();
        }
    }

    @Override
    protected void onDestroy() {
        // The banner, the receiver and the user listener are all released here.
        if (this.adView != null) {
            this.adView.destroy();
        }
        if (this.processReceiver != null) {
            unregisterReceiver(this.processReceiver);
        }

        // The listener is removed before the list is changed, so the pruning below does not
        // trigger its own callback. It is removed from the user it was added for, even when that
        // user has since been reported or removed.
        if (userListener != null && !TextUtils.isEmpty(userListenerId)) {
            UserService.removeUserListener(userListenerId, userListener);
        }
        if (SocialState.currentUser != null) {
            // drop expired notifications and save the user if anything changed
            boolean shouldSave = false;
            // The loop runs backwards, so a removal shifts only entries already visited. With
            // three entries, removing index 2 and then index 0 leaves the middle one in place.
            for (int index = SocialState.currentUser.notificationsList.size() - 1; index >= 0; index--) {
                Notification notification = SocialState.currentUser.notificationsList.get(index);
                // Notifications without a positive timestamp are kept. Any other notification is
                // removed when its age in milliseconds exceeds
                // SocialState.getNotificationLifetime().
                if (notification.getDateTime() > 0) {
                    long diff = System.currentTimeMillis() - notification.getDateTime();
                    if (notification != null && diff > SocialState.getNotificationLifetime()) {
                        SocialState.currentUser.notificationsList.remove(index);
                        shouldSave = true;
                    }
                }
            }

            if (shouldSave) {
                // The user is saved only when at least one notification was dropped; both save
                // callbacks ignore the outcome.
                UserService.saveUser(SocialState.currentUser, new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
        }
        super.onDestroy();
    }

    @Override
    public void onStickerReady(String newText) {
    }

    @Override
    public void onItemDownloaded(int count) {
    }

    private void onSessionEnded() {
    }

    /**
     * The container used by both the gallery fragment and the collection fragment.
     */
    protected int getGalleryContainerId() {
        return R.id.fml_main_gallery_fragment_container;
    }

    /**
     * Set as photoPicker's callback, it connects a finished gallery pick to restartFrameEditor and
     * so to startFrameEditor.
     */
    class EditorResultCallback implements ImagePicker.PickCallback {
        @Override
        public void onFinished() {
            restartFrameEditor();
        }
    }

    /**
     * Registered in onCreate only when the catalog was missing, it listens for StatusService's
     * process-response broadcast.
     */
    public class ProcessResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing status reads as -1 and is ignored. Status 1 builds the content lists, and
            // status 2 calls onSessionEnded, whose body is empty.
            int code = intent.getIntExtra("status", -1);

            if (code == 1) {
                setupContentLists();
            } else if (code == 2) {
                onSessionEnded();
            }
        }
    }
}
