/*
 * Shows one user's profile: name, avatar, follower, following and post counts, and a three-column
 * grid of that user's posts. The user comes from setUserAndId before the view is built, or from
 * bindUser or a fetch by id afterwards; setupClickListeners binds data and handlers only once the
 * user object exists. From here the avatar opens full screen, the counts open follower lists and a
 * post opens a SocialFeedFragment detail. The button follows and unfollows, or on the signed-in
 * user's own profile gives way to a settings menu for logout and edit. onBackPressed closes
 * whichever child screen is visible before handing back to OnProfileBackListener.
 */
package com.fennolor.art.studio.social.feed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cas.sweet.selfie.beauty.camera.R;
import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.helpers.FragmentNavigator;
import com.fennolor.art.studio.logging.CommonUtils;
import com.fennolor.art.studio.social.adapter.PostAdapter;
import com.fennolor.art.studio.social.analytics.AnalyticsLogger;
import com.fennolor.art.studio.social.data.NotificationService;
import com.fennolor.art.studio.social.data.PostService;
import com.fennolor.art.studio.social.data.UserService;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;
import com.fennolor.art.studio.social.session.SocialState;
import com.fennolor.art.studio.social.widget.WrapContentGridLayoutManager;
import com.fennolor.art.studio.widget.GridSpacingItemDecoration;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ProfileFragment extends Fragment implements PostAdapter.PostClickListener {

    /**
     * Replaced by a new list on each loadPosts call, and that list's identity tells a finished
     * load whether it is still the latest. addPost inserts into it and onPostClick hands it to the
     * detail screen.
     */
    private List<Post> posts;
    private ProgressBar loadingBar;
    private PostService postLoader;

    private TextView userNameText;
    private ImageView avatarView;
    private TextView postedCountText;
    private TextView followerCountText;
    private TextView followingCountText;
    private View followerLayout;
    private View followingLayout;
    private ImageView settingButton;
    private RecyclerView postList;
    private Button followButton;

    private PostAdapter postAdapter;
    private OnProfileBackListener listener;
    /**
     * bindUserInfo, loadPosts, refreshCounts and the click handlers read user without a null
     * check, so they must run only after it is set.
     */
    private User user;
    private String userId;
    private FragmentActivity activity;
    /**
     * The last post detail opened by onPostClick; its onClose removes it and onBackPressed checks
     * it.
     */
    private SocialFeedFragment postDetailFragment;

    private int containerId;
    /**
     * Container for the register screen, used when a guest taps follow and passed on to the child
     * screens.
     */
    private int registerContainerId;
    /**
     * When set, the root view loses its padding and the child screens opened from here get the
     * same flag.
     */
    private boolean compact;
    /**
     * Set once a closed post detail reports a change. It is returned from onBackPressed and never
     * reset here.
     */
    private boolean changed;
    /**
     * The last follower or following list opened, kept so onBackPressed can pass the back press to
     * it.
     */
    private SocialUserFragment followListFragment;

    /**
     * Only stores the values; onCreateView reads them, so call it before the view is created.
     */
    public void setUserAndId(User user, String userId) {
        this.user = user;
        this.userId = userId;
    }

    /** Sets the user once the view exists, then shows it: name, avatar, click handlers, posts. */
    public void bindUser(User user, String userId) {
        setUserAndId(user, userId);
        setupClickListeners();
    }

    public void setContainerId(int containerId) {
        this.containerId = containerId;
    }

    public void setRegisterContainerId(int registerContainerId) {
        this.registerContainerId = registerContainerId;
    }

    public void setCompact(boolean compact) {
        this.compact = compact;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        activity = getActivity();

        userNameText = (TextView) view.findViewById(R.id.txt_profile_user_name);
        avatarView = (ImageView) view.findViewById(R.id.imv_profile_avatar);
        postedCountText = (TextView) view.findViewById(R.id.txt_profile_posted);
        loadingBar = (ProgressBar) view.findViewById(R.id.pgb_profile_info);
        postList = (RecyclerView) view.findViewById(R.id.rcv_profile_list_post);

        followerCountText = (TextView) view.findViewById(R.id.txt_profile_follower);
        followingCountText = (TextView) view.findViewById(R.id.txt_profile_following);
        settingButton = (ImageView) view.findViewById(R.id.imb_profile_setting);
        followButton = (Button) view.findViewById(R.id.btn_profile_follow);

        followerLayout = view.findViewById(R.id.ll_profile_follower);
        followingLayout = view.findViewById(R.id.ll_profile_following);

        if (compact) {
            view.setPadding(0, 0, 0, 0);
        }

        // The adapter must exist before setupClickListeners runs, because the callback in
        // loadPosts calls postAdapter.setPosts without a null check.
        setupPostList();

        // Click handlers, user info and posts are bound only once a user exists. With only an id
        // they wait for the fetch and for isAdded() to hold. A cancelled fetch or a missing record
        // leaves the screen unbound, and a null user with an empty id binds nothing.
        if (user == null) {
            if (!TextUtils.isEmpty(userId)) {
                // The fetched user is stored even if the fragment has been detached, but views are
                // bound only while isAdded() holds, since the screen may have been removed by the
                // time the answer arrives.
                UserService.fetchUser(userId, new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot != null) {
                            User user = dataSnapshot.getValue(User.class);
                            if (user != null) {
                                ProfileFragment.this.user = user;
                                if (isAdded()) {
                                    setupClickListeners();
                                }
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
        } else {
            setupClickListeners();
        }

        return view;
    }

    /**
     * Each call sets fresh handlers, rebinds name and avatar, restarts loadPosts and refreshes the
     * counts. It needs both the views and a non-null user.
     */
    private void setupClickListeners() {
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user != null && !TextUtils.isEmpty(user.avatarUrl)) {
                    FragmentNavigator.showFullScreenSocialFragment(activity, containerId, user
                            .avatarUrl);
                    AnalyticsLogger.logScreen(activity, "Profile-Avatar");
                }
            }
        });

        bindUserInfo();
        loadPosts();
        followerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty list opens nothing; the returned fragment is kept for onBackPressed.
                if (user.followerList.size() > 0) {
                    followListFragment = FragmentNavigator.showSearchFragment(activity,
                            containerId, registerContainerId, user.followerList, null, compact);
                    AnalyticsLogger.logScreen(activity, "Profile-Follower");
                }
            }
        });

        followingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user.followingList.size() > 0) {
                    followListFragment = FragmentNavigator.showSearchFragment(activity, containerId,
                            registerContainerId, user.followingList, null, compact);
                    AnalyticsLogger.logScreen(activity, "Profile-Following");
                }
            }
        });

        // Besides the numbers, this sets the visibility of the follow and settings buttons through
        // updateFollowButton.
        refreshCounts();
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(activity, settingButton);
                popup.getMenuInflater().inflate(R.menu.profile_menu, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Logout signs out of FirebaseAuth and clears SocialState.currentUser
                        // before MainActivity resets its feed and profile; listener.onBack runs
                        // only inside the MainActivity branch.
                        if (item.getItemId() == R.id.menu_profile_logout) {
                            FirebaseAuth.getInstance().signOut();
                            SocialState.currentUser = null;
                            if (activity instanceof MainActivity) {
                                ((MainActivity) activity).goHome();
                                ((MainActivity) activity).resetFeedState();
                                ((MainActivity) activity).hideFeedBadge();
                                ((MainActivity) activity).refreshProfile();
                                if (listener != null) {
                                    listener.onBack();
                                }
                            }
                            AnalyticsLogger.logScreen(activity, "Profile-Logout");
                        } else if (item.getItemId() == R.id.menu_profile_edit) {
                            // When the editor reports a change, bindUserInfo redisplays the name
                            // and avatar that user now holds.
                            FragmentNavigator.showProfileEditingFragment(activity, containerId,
                                    user, new ProfileEditFragment.OnEditFinishedListener() {
                                        @Override
                                        public void onEditFinished(boolean userInfoChanged) {
                                            if (userInfoChanged) {
                                                bindUserInfo();
                                                AnalyticsLogger.logScreen(activity, "Profile" +
                                                        "-DoneEdit");
                                            }
                                        }
                                    });
                            AnalyticsLogger.logScreen(activity, "Profile-Edit");
                        }
                        return true;
                    }
                });
                popup.show();
            }
        });

        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a signed-in user the tap opens the register screen, and loginListener
                // updates the button after sign-in.
                if (SocialState.currentUser != null) {
                    if (user != null) {
                        // canFollow blocks further taps until the request's onComplete runs, which
                        // lifts the block whether or not the request succeeded.
                        if (canFollow) {
                            canFollow = false;
                            boolean isFollow;
                            // The current state picks the request: if the signed-in user already
                            // follows, the tap unfollows; otherwise it follows.
                            if (user.isFollowedByUser(SocialState.currentUser.userId)) {
                                UserService.unfollowUserWithState(user, SocialState.currentUser,
                                        new NotificationService.NotificationCallback() {
                                            @Override
                                            public void onComplete(boolean isSuccessful) {
                                                canFollow = true;
                                                if (activity != null && activity instanceof
                                                        MainActivity) {
                                                    ((MainActivity) activity).updateFeedFollowers
                                                            (user.userId, SocialState
                                                                    .currentUser.userId, false);
                                                    ((MainActivity) activity).refreshProfile();
                                                }
                                            }
                                        });
                                isFollow = false;
                                AnalyticsLogger.logScreen(activity, "Profile-UnFollowOther");
                            } else {
                                UserService.followUserWithState(user, SocialState.currentUser, new
                                        NotificationService.NotificationCallback() {
                                            @Override
                                            public void onComplete(boolean isSuccessful) {
                                                canFollow = true;
                                                if (activity != null && activity instanceof
                                                        MainActivity) {
                                                    ((MainActivity) activity).updateFeedFollowers
                                                            (user.userId,
                                                                    SocialState.currentUser
                                                                            .userId, true);
                                                    ((MainActivity) activity).refreshProfile();
                                                }
                                            }
                                        });
                                isFollow = true;
                                AnalyticsLogger.logScreen(activity, "Profile-FollowOther");
                            }
                            // Text and counts are updated at tap time, without waiting for
                            // onComplete, and refreshCounts also reapplies updateFollowButton.
                            setFollowButtonText(isFollow);
                            refreshCounts();
                        }
                    } else {
                        Toast.makeText(activity, "Cannot follow", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    FragmentNavigator.showRegisterFragment(getActivity(), loginListener, registerContainerId);
                }
            }
        });
    }

    private void setupPostList() {
        // Square cell size is the screen width minus four gaps (one per column plus one), split
        // three ways. With a 1080 px screen and 8 px spacing, (1080 - 8 * 4) / 3 = 349.33 px, used
        // for both width and height.
        float spacing = getResources().getDimension(R.dimen.profile_adapter_item);
        int numberOfColumn = 3;
        float size = (getResources().getDisplayMetrics().widthPixels - spacing * (numberOfColumn + 1)
        ) / numberOfColumn;
        postAdapter = new PostAdapter(new ArrayList<Post>(), activity, R.layout
                .item_profile_social);
        postAdapter.setItemWidth(size);
        postAdapter.setItemHeight(size);
        postAdapter.setOnPostClickListener(this);

        postList.setHasFixedSize(true);
        // The decoration's column count and the layout manager's span count of 3 match
        // numberOfColumn used in the size formula.
        postList.addItemDecoration(new GridSpacingItemDecoration(3, CommonUtils.dpToPx(activity, 2), true));
        RecyclerView.LayoutManager mLayoutManager = new WrapContentGridLayoutManager(activity, 3);
        postList.setLayoutManager(mLayoutManager);
        postList.setAdapter(postAdapter);
    }

    private void updateFollowButton() {
        // On the user's own profile, follow is hidden and settings is shown. Otherwise follow is
        // shown, and its text is set only for a signed-in viewer, so a guest sees whatever text
        // the button already had.
        if (SocialState.currentUser != null && SocialState.currentUser.userId.equals(user.userId)) {
            followButton.setVisibility(View.GONE);
            settingButton.setVisibility(View.VISIBLE);
        } else {
            settingButton.setVisibility(View.GONE);
            if (SocialState.currentUser != null) {
                if (user.isFollowedByUser(SocialState.currentUser.userId)) {
                    setFollowButtonText(true);
                } else {
                    setFollowButtonText(false);
                }
            }
            followButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * False while a follow or unfollow request is pending; only that request's onComplete sets it
     * back to true.
     */
    private boolean canFollow = true;
    private void setFollowButtonText(boolean isFollow) {
        if (isFollow) {
            followButton.setText(getResources().getString(R.string.following));
        } else {
            followButton.setText(getResources().getString(R.string.follow));
        }
    }

    /**
     * Creates the PostService on first use and reuses it for every later load.
     */
    public PostService getPostLoader() {
        if (postLoader == null) {
            postLoader = new PostService();
        }
        return postLoader;
    }

    private void loadPosts() {
        // Each load gets a fresh list, and loading pins this call's list. If load A starts and
        // then load B, posts holds B's list by the time A answers, so A returns without touching
        // anything.
        posts = new ArrayList<>();
        final List<Post> loading = posts;
        loadingBar.setVisibility(View.VISIBLE);

        getPostLoader().getPostsByAuthor(user.userId, new PostService.PostsCallback() {
            @Override
            public void onPosts(List<Post> res) {
                // A later load has replaced this one's list; its own answer fills the grid.
                if (loading != posts) {
                    return;
                }
                loadingBar.setVisibility(View.GONE);
                // A null answer hides the loading bar but leaves the adapter untouched.
                if (res != null) {
                    // Oldest post first
                    Collections.sort(res, new Comparator<Post>() {
                        @Override
                        public int compare(Post o1, Post o2) {
                            return (o1.dateTime > o2.dateTime ? -1
                                    : o1.dateTime < o2.dateTime ? 1 : 0) * -1;
                        }
                    });
                    posts.addAll(res);

                    // Results are copied into posts before the isAdded() check, so posts holds them even
                    // when the adapter is not updated.
                    if (!isAdded()) {
                        return;
                    }
                    postAdapter.setPosts(posts);
                    // Keeps the stored count in step with what was loaded: a stored postCount of 5
                    // with 4 posts loaded saves 4 and refreshes the counts, while equal values
                    // skip the save.
                    if (user.postCount != posts.size()) {
                        user.postCount = posts.size();
                        UserService.saveUser(user);
                        refreshCounts();
                    }
                    refreshPostAdapter();
                }
            }
        });
    }

    /**
     * position must lie between 0 and posts.size(), or List.add throws. Before the first load
     * posts is null and the post is dropped. refreshCounts runs first and shows user.postCount,
     * not the list size.
     */
    public void addPost(Post post, int position) {
        refreshCounts();
        if (posts != null) {
            posts.add(position, post);
            refreshPostAdapter();
        }
    }

    private void refreshPostAdapter() {
        if (postAdapter != null) {
            postAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Needs user and the count views; the numbers come from the two list sizes and postCount,
     * turned into text by string concatenation.
     */
    public void refreshCounts() {
        followingCountText.setText("" + user.followingList.size());
        followerCountText.setText("" + user.followerList.size());
        postedCountText.setText("" + user.postCount);
        updateFollowButton();
    }

    private void bindUserInfo() {
        userNameText.setText(user.getDisplayName());
        userNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // The same placeholder is shown while loading and on error, and an empty URL keeps
        // whatever image the view already has.
        if (user.avatarUrl != null && !user.avatarUrl.equals("")) {
            RequestCreator request = Picasso.with(getActivity()).load(user.avatarUrl);
            request.placeholder(R.drawable.ic_avatar_user_2).error(R.drawable.ic_avatar_user_2);
            request.fit();
            request.into(avatarView);
        }
    }

    /**
     * Each back press closes only the first visible screen in this order: profile editor, follow
     * list, post detail, full-screen image. With none visible it calls the back listener. The
     * return value is changed in every case.
     */
    public boolean onBackPressed() {
        FullscreenImageFragment imageFragment = FragmentNavigator
                .getFullScreenSocialFragment(activity);
        ProfileEditFragment profileFragment = FragmentNavigator.getProfileEditingFragment
                (activity);
        if (profileFragment != null && profileFragment.isVisible()) {
            // closeEditor removes the editor without calling its OnEditFinishedListener.
            profileFragment.closeEditor();
        } else if (followListFragment != null && followListFragment.isVisible()) {
            // Counts are refreshed only when the list reports true.
            if (followListFragment.onBackPressed()) {
                refreshCounts();
            }
        } else if (postDetailFragment != null && postDetailFragment.isVisible()) {
            postDetailFragment.onBackPressed();
        } else if (imageFragment != null && imageFragment.isVisible()) {
            imageFragment.closeFragment();
        } else if (listener != null) {
            listener.onBack();
        }
        return changed;
    }

    public void setOnBackListener(OnProfileBackListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPostClick(Post post, int position) {
        SocialFeedFragment.FeedListener feedListener = new SocialFeedFragment.FeedListener() {
            @Override
            public void onClose(boolean needsRefresh) {
                // Runs when the post screen is left. The posts are reloaded and changed is set only
                // when needsRefresh is true.
                activity.getSupportFragmentManager().beginTransaction().remove(postDetailFragment).commitAllowingStateLoss();
                if (needsRefresh) {
                    refreshCounts();
                    loadPosts();
                    changed = true;
                    if (activity != null && activity instanceof MainActivity) {
                        ((MainActivity) activity).refreshFeedList();
                    }
                }
            }

            @Override
            public void onPostsLoaded(List<Post> posts) {
                // Do nothing
            }
        };
        postDetailFragment = SocialFeedFragment.newInstance(user.userId, true, position,
                user.getDisplayName());
        postDetailFragment.setPosts(posts);
        postDetailFragment.setContainerId(containerId);
        postDetailFragment.setShowBadge(false);
        // The cast selects the String overload of setPostId for the null argument.
        postDetailFragment.setPostId((String) null);
        postDetailFragment.setRegisterContainerId(registerContainerId);
        postDetailFragment.setAdsEnabled(true);
        postDetailFragment.setListener(feedListener);
        postDetailFragment.setNoPadding(compact);

        FragmentNavigator.attachFeedFragment(activity, containerId, postDetailFragment);
        AnalyticsLogger.logScreen(activity, "Profile-SeePost");
    }

    /**
     * After a sign-in started from the follow button, reapplies the button state and asks
     * MainActivity to refresh the profile and feed; a failed sign-in changes nothing.
     */
    private LoginFragment.SignInListener loginListener = new LoginFragment.SignInListener() {
        @Override
        public void onSuccess() {
            updateFollowButton();
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).refreshProfile();
                ((MainActivity) activity).refreshFeedList();
            }
        }

        @Override
        public void onFailure() {
        }
    };

    /**
     * Called when the profile screen should be left, from onBackPressed and after logout.
     */
    public interface OnProfileBackListener {
        void onBack();
    }
}
