/*
 * Shows a scrolling social feed of posts mixed with native ads, in one of three modes chosen in
 * onCreateView: a single post fetched by id, a list handed in through setPosts, or the paged main
 * feed. For the main feed, loadPosts fetches a page, sortAndAddPosts fills the shared items list,
 * and loadAdsThenShow chains ad requests before showPosts builds the adapter. Scrolling near the
 * end calls loadMorePosts, which resumes ad loading through loadAdsForPage. Ads sit in items at
 * slots given by getAdPosition. FeedAdapter reports clicks through the PostActionListener methods,
 * which open child fragments, update like and follow state, or ask for sign-in.
 */
package com.fennolor.art.studio.social.feed;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cas.sweet.selfie.beauty.camera.R;

import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.helpers.FragmentNavigator;
import com.fennolor.art.studio.helpers.KeyProvider;
import com.fennolor.art.studio.logging.DialogUtils;
import com.fennolor.art.studio.logging.UnityLogger;
import com.fennolor.art.studio.security.CipherProvider;
import com.fennolor.art.studio.social.adapter.FeedAdapter;
import com.fennolor.art.studio.social.analytics.AnalyticsLogger;
import com.fennolor.art.studio.social.data.CountFormatter;
import com.fennolor.art.studio.social.data.NotificationService;
import com.fennolor.art.studio.social.data.PostService;
import com.fennolor.art.studio.social.data.UserService;
import com.fennolor.art.studio.social.model.Notification;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;
import com.fennolor.art.studio.social.session.SocialState;
import com.fennolor.art.studio.social.widget.WrapContentLinearLayoutManager;
import com.fennolor.art.studio.widget.DividerDecoration;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.sackcentury.shinebuttonlib.ShineButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SocialFeedFragment extends Fragment implements FeedAdapter.PostActionListener {

    private FragmentActivity activity;
    /**
     * Read from the "author_id" argument in onCreateView; when it is non-empty, the fragment shows
     * the items given through setPosts instead of loading the feed.
     */
    private String authorId = null;

    private RecyclerView recyclerView;
    private ShimmerFrameLayout shimmerLayout;
    private FeedAdapter adapter;
    /**
     * Holds both Post and NativeAd objects in display order, and is the list handed to each new
     * FeedAdapter; reload and setPosts replace it with a fresh list.
     */
    private List<Object> items = new ArrayList<>();
    /**
     * The first page as returned to loadPosts; showPosts reads it to decide whether the feed
     * already ended and passes it to the listener.
     */
    private List<Post> posts;
    /**
     * Paging cursor for loadPage, taken from the first element of each page as returned, before
     * sortAndAddPosts reorders it; null asks for the first page.
     */
    private String lastPostId;

    private FeedListener listener;

    /**
     * loadingMore stops the scroll listener from starting a second page request while one is
     * pending; reachedEnd stops it for good until reload.
     */
    private boolean loadingMore;
    private boolean reachedEnd;

    /**
     * One-based ad slot index from which loadAdsForPage and insertAdsFrom continue.
     */
    private int loadedPage;
    /**
     * The adapter position of the post whose comments are open, so onBackPressed can redraw that
     * row after the comment screen reports a change.
     */
    private int commentPosition;

    /**
     * True means no request is pending and a new one may start; it is set to false when a like or
     * follow request is sent, and back to true in that request's completion callback, whatever its
     * outcome.
     */
    private boolean likeInProgress = true;
    private boolean followInProgress = true;

    private ProfileFragment profileFragment;
    private CommentFragment commentFragment;
    private NotificationFragment notificationFragment;
    private SocialUserFragment likesFragment;

    /**
     * Set after a follow or delete, and passed to FeedListener.onClose so the host can reload what
     * it shows.
     */
    private boolean needsRefresh;
    private boolean showBadge;
    private long startTime;

    /**
     * containerId hosts the child fragments opened from the feed; registerContainerId hosts the
     * sign-in screen.
     */
    private int containerId;
    private int registerContainerId;

    private View badgeContainer;
    private TextView badgeView;

    private boolean noPadding;

    /**
     * When non-empty, onCreateView fetches and shows only this post.
     */
    private String postId;
    private List<String> likeUserIds;
    private List<String> commentUserIds;


    /**
     * Packs the arguments that onCreateView reads; position is the row to scroll to when a preset
     * list is shown, and headerText replaces the toolbar title only when non-empty.
     */
    public static SocialFeedFragment newInstance(String userId, boolean showHeader, int position, String headerText) {
        Bundle args = new Bundle();
        args.putString("author_id", userId);
        args.putBoolean("show_header", showHeader);
        args.putInt("position", position);
        args.putString("title", headerText);

        SocialFeedFragment fragment = new SocialFeedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Copies the posts into a new items list for the author mode; it must run before onCreateView,
     * since that branch builds the adapter from items straight away. A null list keeps the current
     * items.
     */
    public void setPosts(List<Post> list) {
        if (list != null) {
            items = new ArrayList<>();
            for (Post p : list) {
                items.add(p);
            }
        }
    }

    public void setRegisterContainerId(int id) {
        this.registerContainerId = id;
    }

    public void setContainerId(int id) {
        this.containerId = id;
    }

    private boolean adsEnabled;

    public void setAdsEnabled(boolean ads) {
        this.adsEnabled = ads;
    }

    public void setShowBadge(boolean showBadge) {
        this.showBadge = showBadge;
    }

    public void setPostId(String id) {
        this.postId = id;
    }

    public void setCommentUserIds(List<String> userIds) {
        commentUserIds = userIds;
    }

    public void setLikeUserIds(List<String> l) {
        likeUserIds = l;
    }

    public void setNoPadding(boolean noPadding) {
        this.noPadding = noPadding;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Decrypts the ad placement id once, before any NativeAd is created with it.
        CipherProvider cipherProvider = CipherProvider.getInstance();
        placementId = cipherProvider.decrypt(getActivity(), KeyProvider.getEncodedKey());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_social_feeds, container, false);
        activity = getActivity();

        // Reference time for the elapsed milliseconds that logTime writes.
        startTime = System.currentTimeMillis();
        shimmerLayout = view.findViewById(R.id.sfl_feed_social_container);

        boolean showHeader = true;
        int position = 0;
        String headerText = null;
        if (getArguments() != null) {
            showHeader = getArguments().getBoolean("show_header", true);
            authorId = getArguments().getString("author_id");
            position = getArguments().getInt("position");
            headerText = getArguments().getString("title");
        }

        // An empty or missing title keeps the header text from the layout.
        if (headerText != null && !headerText.equals("")) {
            TextView header = view.findViewById(R.id.textView_header);
            header.setText(headerText);
        }

        if (noPadding) {
            view.setPadding(0, 0, 0, 0);
        }
        if (!showHeader) {
            view.findViewById(R.id.tool_bar).setVisibility(View.GONE);
            view.findViewById(R.id.rlt_save_decoration_line).setVisibility(View.GONE);
        }

        // The like burst overlay stays hidden until animateLike shows it.
        likeButton = view.findViewById(R.id.sbtn_feed_like);
        likeButton.init(activity);
        likeButton.setVisibility(View.INVISIBLE);

        badgeContainer = view.findViewById(R.id.fml_notification_badge);
        badgeView = view.findViewById(R.id.txt_social_badge);
        badgeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a signed-in user the badge opens sign-in; otherwise the badge is hidden
                // at once and the notification screen opens.
                if (SocialState.currentUser == null) {
                    FragmentNavigator.showRegisterFragment(getActivity(), signInListener, registerContainerId);
                } else {
                    badgeView.setVisibility(View.GONE);
                    notificationFragment = FragmentNavigator.showSocialSettingsFragment(activity, containerId, registerContainerId, noPadding);
                    AnalyticsLogger.logScreen(activity, "Notification-Feed");
                }
            }
        });
        refreshBadge();

        recyclerView = view.findViewById(R.id.rcv_social_main);

        //If we have clicked on a post
        if (!TextUtils.isEmpty(postId)) {
            // Single-post mode: the list holds only the fetched post, setupAdapter runs without a
            // footer, and reachedEnd blocks paging. If the post is null, only the shimmer is
            // hidden and no adapter is made.
            setupBackButton(view);
            PostService.getPostById(postId, new PostService.SinglePostCallback() {
                @Override
                public void onPost(Post post) {
                    if (post != null) {
                        items.add(post);
                        setupAdapter(0, false);
                    }
                    hideShimmer();
                }
            });
            reachedEnd = true;
        } else if (authorId != null && !authorId.equals("")) {
            // Author mode shows the items set through setPosts, scrolls to the given position, and
            // never pages.
            setupBackButton(view);
            setupAdapter(position, false);
            hideShimmer();
            reachedEnd = true;
        } else {
            loadPosts();
        }

        return view;
    }

    /**
     * Counts unseen notifications of the current user and sizes the badge by digit count: 5 shows
     * "5" in the big size, 42 shows "42" in the normal size, 150 shows "99+" in the small size,
     * and 0 hides the badge. With badges turned off, the whole container is hidden instead.
     */
    public void refreshBadge() {
        if (showBadge) {
            // The badge views do not exist before onCreateView, so early calls do nothing.
            if (badgeView == null) return;

            int n = 0;

            if (SocialState.currentUser != null) {
                for (Notification notif : SocialState.currentUser.notificationsList) {
                    if (!notif.seen)
                        n++;
                }
            }

            if (n > 0 && n < 10) {
                badgeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.badge_text_size_big));
                badgeView.setText("" + n);
                badgeView.setVisibility(View.VISIBLE);
            } else if (n >= 10 && n <= 99) {
                badgeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.badge_text_size_normal));
                badgeView.setText("" + n);
                badgeView.setVisibility(View.VISIBLE);
            } else if (n > 99) {
                badgeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.badge_text_size_small));
                badgeView.setText("99+");
                badgeView.setVisibility(View.VISIBLE);
            } else {
                badgeView.setVisibility(View.GONE);
            }
        } else {
            if (badgeContainer != null)
                badgeContainer.setVisibility(View.GONE);
        }
    }

    public void setBadgeVisibility(int visible) {
        if (badgeView != null)
            badgeView.setVisibility(visible);
    }

    private void setupBackButton(View view) {
        ImageButton backButton = view.findViewById(R.id.menu_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }

    private PostService postLoader;

    /**
     * Creates the PostService on first use and reuses it for every later request.
     */
    private PostService getPostLoader() {
        if (postLoader == null)
            postLoader = new PostService();
        return postLoader;
    }

    private void hideShimmer() {
        shimmerLayout.stopShimmerAnimation();
        shimmerLayout.setVisibility(View.GONE);
    }

    private void loadPosts() {
        // An empty or null first page only hides the shimmer and leaves the list empty; otherwise
        // ads are preloaded before anything is shown.
        PostService.PostsCallback localPostsCallback = new PostService.PostsCallback() {
            @Override
            public void onPosts(List<Post> posts) {
                SocialFeedFragment.this.posts = posts;

                if (posts != null && posts.size() > 0) {
                    lastPostId = posts.get(0).postId;
                    sortAndAddPosts(posts);

                    logTime("Fetch post: ");
                    loadAdsThenShow(1);
                } else {
                    hideShimmer();
                }
            }
        };
        // A null cursor asks for the first page, with the page length from SocialState.
        getPostLoader().loadPage(null, SocialState.getFeedPagingLength(), localPostsCallback);
    }

    /**
     * Sorts the page in place by dateTime, newest first, then walks it backwards so items receives
     * it oldest first. For dateTimes 5, 9, 7 the sort gives 9, 7, 5, and the loop appends 5, 7, 9.
     * Posts marked hide are skipped. Because the sort is in place, the list the caller passed in
     * is reordered too.
     */
    private void sortAndAddPosts(List<Post> posts) {
        logTime("start sort list ");
        Collections.sort(posts, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareByDate((Post) o1, (Post) o2);
            }

            public int compareByDate(Post o1, Post o2) {
                if (o1.dateTime > o2.dateTime) {
                    return -1;
                } else if (o1.dateTime < o2.dateTime) {
                    return 1;
                } else {
                    return 0;
                }
            }

        });
        logTime("end sort list ");

        for (int i = posts.size() - 1; i >= 0; i--) {
            Post p = posts.get(i);
            if (!p.hide) {
                items.add(p);
            }
        }
    }

    private void logTime(String string) {
        UnityLogger.log(string + (System.currentTimeMillis() - startTime));
    }

    /**
     * After a sign-in from this screen the feed loads again for the new user, and the main
     * activity refreshes its profile view.
     */
    private LoginFragment.SignInListener signInListener = new LoginFragment.SignInListener() {
        @Override
        public void onSuccess() {
            reload();
            if (activity instanceof MainActivity) {
                MainActivity activity = (MainActivity) SocialFeedFragment.this.activity;
                activity.refreshProfile();
            }
        }

        @Override
        public void onFailure() {

        }
    };

    /**
     * Resets paging and the list, then shows the shimmer until showPosts makes the RecyclerView
     * visible again.
     */
    public void reload() {
        loadingMore = false;
        reachedEnd = false;
        lastPostId = null;
        items = new ArrayList<>();
        // The new feed places its own ads; those of the earlier one are not reinserted.
        adsList.clear();
        recyclerView.setVisibility(View.INVISIBLE);
        shimmerLayout.setVisibility(View.VISIBLE);
        shimmerLayout.startShimmerAnimation();
        refreshBadge();
        loadPosts();
    }

    // Preloads the first ads one after another before the feed is shown
    private void loadAdsThenShow(int i) {
        // Stops when more ads than the preload count would be requested, or when slot i-1 would
        // fall past the end of the list. For example, with a preload count of 2 the chain runs for
        // i = 1 and 2, then ends at i = 3.
        if (i > SocialState.getFeedAmountOfPreloadAds() || getAdPosition(i - 1) >= items.size()) {
            insertPendingAds();

            showPosts();

            logTime("show UI: ");

            // The rest of the ads load after the feed is visible, starting from the slot where the
            // preload stopped.
            loadedPage = i;
            loadAdsForPage(i);
            return;
        }

        // Each request starts only when the previous one has loaded or failed, so the ads arrive
        // one at a time. A failed request adds nothing to adsList and moves on to the next slot.
        final NativeAd adLoader = new NativeAd(activity, placementId);
        adLoader.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                loadAdsThenShow(i + 1);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (adLoader != null) {
                    adLoader.unregisterView();
                }
                adsList.add(adLoader);
                loadAdsThenShow(i + 1);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        adLoader.loadAd();
    }

    private String placementId;

    // Loads further ads until every ad slot of the current list is filled
    private void loadAdsForPage(final int i) {
        // Marks an ad chain as running; loadMorePosts checks it so a second chain is not started
        // while this one runs.
        feedLoading = true;
        // The chain ends at the first slot past the end of the list; it then inserts the fetched
        // ads from loadedPage onward and redraws only if one was actually placed.
        if (getAdPosition(i - 1) >= items.size()) {
            if (insertAdsFrom(loadedPage)) {
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
            }
            logTime("load finish: ");
            feedLoading = false;
            return;
        }

        final NativeAd adLoader = new NativeAd(activity, placementId);
        adLoader.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                loadAdsForPage(i + 1);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (adLoader != null) {
                    adLoader.unregisterView();
                }
                adsList.add(adLoader);
                loadAdsForPage(i + 1);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        adLoader.loadAd();
    }

    private List<NativeAd> adsList = new ArrayList<>();

    /**
     * Puts the ad at index i of adsList into slot getAdPosition(i), skipping any slot outside the
     * list; each insert shifts every later item down by one.
     */
    private void insertPendingAds() {
        if (adsList.size() <= 0)
            return;
        for (int i = 0; i < adsList.size(); i++) {
            int adPosition = getAdPosition(i);
            if (adPosition >= 0 && adPosition < items.size()) {
                items.add(adPosition, adsList.get(i));
            }
        }
    }

    /**
     * Slot 0 is at the first ad position, and each further slot is that many items plus i steps.
     * With a first position of 3 and a step of 5, slots 0, 1 and 2 fall at 3, 8 and 13.
     */
    private int getAdPosition(int i) {
        if (i == 0)
            return SocialState.getFeedFirstAdsPosition();
        else
            return SocialState.getFeedFirstAdsPosition() + i * SocialState.getFeedAdsPosition();
    }

    /**
     * Inserts the ads of adsList from index from-1 onward at their slots. It returns true only
     * when at least one ad landed inside the list, which lets the caller skip a redraw.
     */
    private boolean insertAdsFrom(int from) {
        if (adsList.size() <= 0)
            return false;
        boolean hasChange = false;
        int j = from - 1;
        for (int i = j; i < adsList.size(); i++) {
            int adPosition = getAdPosition(i);
            if (adPosition >= 0 && adPosition < items.size()) {
                items.add(adPosition, adsList.get(i));
                hasChange = true;
            }
        }
        return hasChange;
    }

    /**
     * Builds the adapter with a loading footer. A first page shorter than the paging length means
     * there are no more pages, so paging stops and the footer goes.
     */
    private void showPosts() {
        if (posts != null) {
            setupAdapter(0, true);
            if (posts.size() < SocialState.getFeedPagingLength()) {
                reachedEnd = true;
                if (adapter != null)
                    adapter.hideLoadingFooter();
            }
        }

        if (listener != null) {
            listener.onPostsLoaded(posts);
        }

        hideShimmer();
    }

    private ShineButton likeButton;
    private int likeClickCount;

    /**
     * Plays the like burst: the button appears when the fade starts, waits 1000 ms, fades over 500
     * ms, then is hidden again.
     */
    private void animateLike() {
        // likeClickCount is reset to 0 and then incremented, so setChecked(true) runs on the 5th call
        // and then on every 4th call after it (9th, 13th, ...).
        if (likeClickCount >= 4) {
            likeButton.setChecked(true);
            likeClickCount = 0;
        } else {
            likeButton.setChecked(false);
        }
        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setStartOffset(1000);
        fadeOut.setDuration(500);

        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                likeButton.setVisibility(View.VISIBLE);
                likeButton.showAnim();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                likeButton.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        AnimationSet animation = new AnimationSet(false);
        animation.addAnimation(fadeOut);
        likeButton.setAnimation(animation);
        likeClickCount++;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The shimmer animates only while it is on screen, so it is stopped on pause and started
        // again on resume.
        if (shimmerLayout.getVisibility() == View.VISIBLE)
            shimmerLayout.startShimmerAnimation();
    }

    @Override
    public void onPause() {
        if (shimmerLayout.getVisibility() == View.VISIBLE)
            shimmerLayout.stopShimmerAnimation();
        super.onPause();
    }

    /**
     * Builds a new FeedAdapter over the current items with a fixed set of display flags, and
     * attaches a paging scroll listener. Position scrolls the list to that row when it is above 0.
     */
    private void setupAdapter(int position, boolean showFooter) {
        adapter = new FeedAdapter(items, activity, R.layout.item_social, R.layout.item_social_bottom, R.layout.item_social_ads);
        adapter.setActionListener(this);
        adapter.setProfileMode(false);
        adapter.setCanEdit(false);
        adapter.setShowDelete(false);
        adapter.setHideFollow(false);
        adapter.setCompactMode(false);
        adapter.setAdsEnabled(adsEnabled);
        adapter.setShowFooter(showFooter);

        final WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        DividerDecoration itemDecoration = new DividerDecoration(recyclerView.getContext(), R.drawable.social_divider);
        // Each setupAdapter makes a new adapter; the divider and the scroll listener stay one each.
        if (recyclerView.getItemDecorationCount() == 0)
            recyclerView.addItemDecoration(itemDecoration);
        // Removes the listener of any earlier setupAdapter call so that scrolling starts only one
        // load per threshold crossing.
        recyclerView.clearOnScrollListeners();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can page. A page loads once the last visible row is within
                // the threshold of the end: with 5 visible rows from row 12, a threshold of 3 and
                // 20 rows, 5 + 12 + 3 = 20 reaches 20 and loading starts.
                if (dy > 0 && !reachedEnd) {
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();
                    if (!loadingMore && (visibleItemCount + pastVisiblesItems) + SocialState.getLoadMoreThreshold() >= totalItemCount) {
                        loadMorePosts();
                    }
                }
            }
        });

        recyclerView.setVisibility(View.VISIBLE);

        if (position > 0)
            layoutManager.scrollToPosition(position);
    }

    private void loadMorePosts() {
        loadingMore = true;
        // Pages after the first start from lastPostId. The callback treats the last element of
        // such a page as one already shown, so a page of one or no posts means the feed has ended.
        getPostLoader().loadPage(lastPostId, SocialState.getFeedPagingLength(), new PostService.PostsCallback() {
            @Override
            public void onPosts(List<Post> posts) {
                if (posts != null) {
                    if (posts.size() <= 1) {
                        reachedEnd = true;
                        loadingMore = false;

                        adapter.hideLoadingFooter();
                    } else {
                        // The remaining posts are then at most one less than the paging length, so
                        // a shorter remainder marks the end of the feed.
                        posts.remove(posts.size() - 1);

                        lastPostId = posts.get(0).postId;

                        sortAndAddPosts(posts);

                        adapter.notifyDataSetChanged();
                        loadingMore = false;
                        if (posts.size() < SocialState.getFeedPagingLength() - 1) {
                            reachedEnd = true;

                            adapter.hideLoadingFooter();
                        }

                        // The ad chain continues at the slot after the ads already fetched; with 3
                        // ads in adsList it starts at slot 4.
                        loadedPage = adsList.size() + 1;

                        if (!feedLoading)
                            loadAdsForPage(loadedPage);
                    }
                } else {
                    // A failed page lets the next scroll try again.
                    loadingMore = false;
                }
            }
        });
    }


    private boolean feedLoading;

    /**
     * Passes the back press to the first visible screen in a fixed order: comments, profile,
     * likes, full-screen image, sign-in, notifications. Only when none is visible does the
     * listener close the feed. It returns true in every case, even with no listener set.
     */
    public boolean onBackPressed() {
        final FullscreenImageFragment fullscreenFragment = FragmentNavigator.getFullScreenSocialFragment(activity);
        LoginFragment loginFragment = FragmentNavigator.getRegisterFragment(activity);

        if (commentFragment != null && commentFragment.isVisible()) {
            // The comment screen reports whether the post changed, and only then is its row
            // redrawn.
            boolean requiedRefresh = commentFragment.handleBackPressed();

            if (requiedRefresh) {
                refreshItem(commentPosition);
            }
        } else if (profileFragment != null && profileFragment.isVisible()) {
            profileFragment.onBackPressed();
        } else if (likesFragment != null && likesFragment.isVisible()) {
            likesFragment.onBackPressed();
        } else if (fullscreenFragment != null && fullscreenFragment.isVisible()) {
            fullscreenFragment.closeFragment();
        } else if (loginFragment != null && loginFragment.isVisible()) {
            loginFragment.onBackPressed();
        } else if (notificationFragment != null && notificationFragment.isVisible()) {
            notificationFragment.onBackPressed();
            // Notifications may have been marked as seen on that screen, so the badge is counted
            // again.
            refreshBadge();
        } else if (listener != null) {
            listener.onClose(needsRefresh);
        }
        return true;
    }

    public void goBack() {
        if (listener != null) {
            listener.onClose(needsRefresh);
        }
    }


    public void setListener(FeedListener l) {
        listener = l;
    }

    public interface FeedListener {
        void onPostsLoaded(List<Post> posts);

        void onClose(boolean needsRefresh);
    }

    /**
     * Sets the follow flag on the author of every loaded post by that user, so all of that
     * author's cards agree.
     */
    private void updateFollowState(String authorId, boolean result) {
        for (Object o : items) {
            if (o != null && o instanceof Post) {
                Post post = (Post) o;
                if (post.authorId.equals(authorId) && post.author != null) {
                    post.author.followByCurrentUser(result);
                }
            }
        }
    }

    /**
     * Adds or removes the current user in the follower list of each loaded post by that author.
     * Removal walks backwards so that every copy of the id is dropped without skipping entries.
     * The list redraws only if a follower list changed, although the follow flag is set on every
     * matching author either way.
     */
    public void updateFollowers(String originalUserId, String currentUserId, boolean result) {
        boolean hasChange = false;
        for (Object o : items) {
            if (o != null && o instanceof Post) {
                Post post = (Post) o;
                if (post.authorId.equals(originalUserId) && post.author != null) {
                    if (result) {
                        boolean contains = CountFormatter.containsString(currentUserId, post.author.followerList);
                        if (!contains) {
                            post.author.followerList.add(currentUserId);
                            hasChange = true;
                        }
                    } else {
                        for (int i = post.author.followerList.size() - 1; i >= 0; i--) {
                            String follow = post.author.followerList.get(i);
                            if (follow.equals(currentUserId)) {
                                post.author.followerList.remove(i);
                                hasChange = true;
                            }
                        }
                    }
                    post.author.followByCurrentUser(result);
                }
            }
        }
        if (hasChange) {
            notifyAdapter();
        }
    }

    /**
     * Shows the post just shared from elsewhere (SocialState.currentPost) at the top, once.
     */
    public void clearPendingShare() {
        if (SocialState.currentPost != null) {
            addPost(SocialState.currentPost, 0);
            SocialState.currentPost = null;
        }
    }

    /**
     * Inserts into the shared items list and redraws everything. The position must lie between 0
     * and the list size, or List.add throws.
     */
    public void addPost(Post post, int position) {
        if (items != null) {
            items.add(position, post);
            notifyAdapter();
        }
    }

    @Override
    public void onLikeClick(final Post post, final int position) {
        // Only one like request may be pending at a time; taps during a request are ignored. The
        // row is redrawn at once, without waiting for the server callback, and the burst plays
        // only for a like, not an unlike.
        if (SocialState.currentUser != null) {
            if (likeInProgress) {
                likeInProgress = false;
                if (post.isLiked()) {
                    getPostLoader().unlikePost(post, SocialState.currentUser, new NotificationService.NotificationCallback() {
                        @Override
                        public void onComplete(boolean success) {
                            likeInProgress = true;
                        }
                    });
                    AnalyticsLogger.logScreen(activity, "Feed-Unlike");
                } else {
                    getPostLoader().likePost(post, SocialState.currentUser, new NotificationService.NotificationCallback() {
                        @Override
                        public void onComplete(boolean success) {
                            likeInProgress = true;
                        }
                    });
                    animateLike();
                    AnalyticsLogger.logScreen(activity, "Feed-Like");
                }

                refreshItem(position);
            }
        } else {
            FragmentNavigator.showRegisterFragment(getActivity(), signInListener, registerContainerId);
        }
    }

    @Override
    public void onCommentClick(Post post, int position) {
        if (SocialState.currentUser != null) {
            // Keeps the position so onBackPressed can refresh this row once comments close.
            commentFragment = FragmentNavigator.showPostListFragment(activity, containerId, registerContainerId, post, position, commentUserIds, noPadding);
            this.commentPosition = position;
            AnalyticsLogger.logScreen(activity, "Feed-Comment");
        } else {
            FragmentNavigator.showRegisterFragment(getActivity(), signInListener, registerContainerId);
        }
    }

    @Override
    public void onFollowClick(final Post post, int position) {
        if (SocialState.currentUser != null) {
            if (post.author != null) {
                // The follow state of every card by this author changes locally before the server
                // answers. The activity is told to refresh, and needsRefresh is set so the host
                // reloads after closing.
                if (followInProgress) {
                    followInProgress = false;

                    if (post.author.isFollowedByUser(SocialState.currentUser.userId)) {
                        UserService.unfollowUserWithState(post.author, SocialState.currentUser, new NotificationService.NotificationCallback() {
                            @Override
                            public void onComplete(boolean success) {
                                followInProgress = true;
                            }
                        });
                        updateFollowState(post.authorId, false);
                        AnalyticsLogger.logScreen(activity, "Feed-Unfollow");
                    } else {
                        UserService.followUserWithState(post.author, SocialState.currentUser, new NotificationService.NotificationCallback() {
                            @Override
                            public void onComplete(boolean success) {
                                followInProgress = true;
                            }
                        });
                        updateFollowState(post.authorId, true);
                        AnalyticsLogger.logScreen(activity, "Feed-Follow");
                    }

                    notifyAdapter();

                    if (activity != null && activity instanceof MainActivity) {
                        MainActivity activity = (MainActivity) SocialFeedFragment.this.activity;
                        activity.markPendingRefresh();
                    }
                    needsRefresh = true;
                }
            } else {
                Toast.makeText(activity, "Cannot follow", Toast.LENGTH_SHORT).show();
            }
        } else {
            FragmentNavigator.showRegisterFragment(getActivity(), signInListener, registerContainerId);
        }
    }

    @Override
    public void onPostClick(Post post, int position) {
        FragmentNavigator.showFullScreenSocialFragment(activity, containerId, post.imagePath);
        AnalyticsLogger.logScreen(activity, "Feed-Fullscreen");
    }

    @Override
    public void onAuthorClick(final Post post, int position) {
        // Tapping one's own name does nothing; for other authors the profile is shown and removed
        // again through its back callback. commitAllowingStateLoss lets that removal run even
        // after the activity has saved its state.
        if (SocialState.currentUser == null || !SocialState.currentUser.userId.equals(post.authorId)) {
            profileFragment = FragmentNavigator.showProfileFragmentDetailed(activity, post.author, post.authorId, containerId, registerContainerId, null, false, noPadding, new ProfileFragment.OnProfileBackListener() {
                @Override
                public void onBack() {
                    activity.getSupportFragmentManager().beginTransaction().remove(profileFragment).commitAllowingStateLoss();
                }
            });
            AnalyticsLogger.logScreen(activity, "Feed-Profile");
        }
    }

    @Override
    public void onLikesClick(Post post, int position) {
        likesFragment = FragmentNavigator.showSearchFragment(activity, containerId, registerContainerId, post.likedList, likeUserIds, noPadding);

        AnalyticsLogger.logScreen(activity, "Feed-ShowLike");
    }

    @Override
    public void onEditClick(View v, final Post post, final int position) {
        PopupMenu popup = new PopupMenu(activity, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.edit_post_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_edit_post_delete:
                        // The delete goes to the server and the row is removed from the adapter at
                        // the position captured when the menu opened.
                        DialogUtils.showCustomDialog(activity, SocialFeedFragment.this.getString(R.string.confirm_dialog_button), SocialFeedFragment.this.getString(R.string.delete_message_dialog_button), SocialFeedFragment.this.getString(R.string.delete_dialog_button), true, true, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getPostLoader().deletePost(activity, post, SocialState.currentUser);

                                if (adapter != null) {
                                    adapter.removeItem(position);
                                }

                                needsRefresh = true;
                                AnalyticsLogger.logScreen(activity, "Feed-Delete");
                            }
                        });
                        break;
                }
                return true;
            }
        });
        popup.show();
    }

    @Override
    public void onAuthorMissing(final Post post, final int position) {
        // Loads the author once a card finds it missing. The follow flag is set when the current
        // user's id is in the author's follower list, and then only that row is redrawn. A null
        // snapshot or user leaves the post unchanged.
        UserService.fetchUser(post.authorId, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot != null) {
                    User author = snapshot.getValue(User.class);

                    if (author != null) {
                        post.author = author;

                        if (SocialState.currentUser != null) {
                            for (String follower : author.followerList) {
                                if (follower.equals(SocialState.currentUser.userId)) {
                                    post.author.followByCurrentUser(true);
                                    break;
                                }
                            }
                        }
                        refreshItem(position);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });
    }

    /**
     * Both redraw helpers do nothing before an adapter exists, such as while the first page or its
     * ads are still loading.
     */
    public void refreshItem(int position) {
        if (adapter != null) {
            adapter.notifyItemChanged(position);
        }
    }

    public void notifyAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
