/*
 * Shows one leaderboard tab as a vertical list and handles the follow and profile taps its adapter
 * reports back. The caller fills the list, board type, title, tab position and container ids
 * through the setters before the view is created, because onCreateView builds the adapter from
 * those fields. The binding is kept across view recreation, so the list is set up only once per
 * fragment instance. A follow tap is blocked by canFollow until the service callback returns; the
 * callback then asks MainActivity to update feed followers and reload this tab. The logged-in user
 * is read from SocialState.currentUser, and a guest is sent to the register screen instead.
 */
package com.fennolor.art.studio.social.feed;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cas.sweet.selfie.beauty.camera.R;
import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.databinding.LeaderBoardBinding;
import com.fennolor.art.studio.helpers.FragmentNavigator;
import com.fennolor.art.studio.social.adapter.LeaderBoardAdapter;
import com.fennolor.art.studio.social.analytics.AnalyticsLogger;
import com.fennolor.art.studio.social.data.NotificationService;
import com.fennolor.art.studio.social.data.UserService;
import com.fennolor.art.studio.social.model.UserForLeaderBoard;
import com.fennolor.art.studio.social.session.SocialState;

import java.util.ArrayList;
import java.util.List;

public class LeaderBoardPageFragment extends Fragment implements LeaderBoardAdapter.LeaderBoardActionListener {
    private int boardType;
    private String title;
    private List<UserForLeaderBoard> users = new ArrayList<>();
    private FragmentActivity activity;
    private LeaderBoardAdapter adapter;
    private LeaderBoardBinding binding;
    /**
     * Cleared on a follow or unfollow tap and set back to true only in the service callback, so a
     * second tap is ignored while a request is still pending.
     */
    private boolean canFollow = true;
    /**
     * Last profile opened from this page; onBackPressed forwards to it while it is visible.
     */
    private ProfileFragment profileFragment;
    private int tabPosition;
    private int containerId;
    /**
     * Passed unchanged to the detailed profile screen in onProfileClick.
     */
    private boolean allowFollow;
    private int registerContainerId;

    /**
     * The list is stored by reference, and initList later inserts a null row at index 0 of this
     * same list, so the caller's list gains that entry too.
     */
    public void setUserData(List<UserForLeaderBoard> users, int boardType, String title) {
        this.users = users;
        this.boardType = boardType;
        this.title = title;
    }

    public void setTabPosition(int tabPosition) {
        this.tabPosition = tabPosition;
    }

    public int getTabPosition() {
        return tabPosition;
    }

    public void setContainerId(int containerId) {
        this.containerId = containerId;
    }

    public void setRegisterContainerId(int registerContainerId) {
        this.registerContainerId = registerContainerId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        // Reusing an existing binding means that when the view is recreated, initList and its null
        // insertion do not run a second time.
        if(binding == null) {
            binding = DataBindingUtil.inflate(inflater, R.layout.fragment_leader_board_type, container, false);
            initList();
        }
        return binding.getRoot();
    }

    /**
     * Given to the register screen when a guest taps follow; on a successful sign-in MainActivity
     * reloads the profile and the feed, and a failure does nothing.
     */
    private LoginFragment.SignInListener loginCallback = new LoginFragment.SignInListener() {
        @Override
        public void onSuccess() {
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).refreshProfile();
                ((MainActivity) activity).refreshFeedList();
            }
        }

        @Override
        public void onFailure() {

        }
    };

    private void initList() {
        // null placeholder entry at the top of the list
        users.add(0, null);
        // Because of the null row, list index 0 holds the placeholder and the first real user sits
        // at adapter position 1.
        adapter = new LeaderBoardAdapter(activity, users, boardType, title);
        adapter.setActionListener(this);
        LinearLayoutManager manager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        binding.rcvLeaderBoardList.setAdapter(adapter);
        binding.rcvLeaderBoardList.setLayoutManager(manager);
    }

    @Override
    public void onFollowClick(final UserForLeaderBoard user, final int position) {
        if (SocialState.currentUser != null) {
            boolean follow = false;
            if (user != null) {
                // Guests go to the register screen, and the null placeholder row only shows a
                // toast.
                if (canFollow) {
                    canFollow = false;
                    // Whether this tap follows or unfollows depends on the current user's
                    // following list at the moment of the tap.
                    if (user.isFollowingByUser(SocialState.currentUser.followingList)) {
                        UserService.unfollowUser(user.userId, SocialState.currentUser, new NotificationService.NotificationCallback() {
                            @Override
                            public void onComplete(boolean success) {
                                canFollow = true;
                                if (activity != null && activity instanceof MainActivity) {
                                    ((MainActivity) activity).updateFeedFollowers(user.userId, SocialState.currentUser.userId, false);
                                    ((MainActivity) activity).updateLeaderBoard(tabPosition);
                                }
                            }
                        });
                        AnalyticsLogger.logScreen(activity, "LeaderBoard-Unfollow");
                    } else {
                        UserService.followUser(user.userId, SocialState.currentUser, new NotificationService.NotificationCallback() {
                            @Override
                            public void onComplete(boolean success) {
                                canFollow = true;
                                if (activity != null && activity instanceof MainActivity) {
                                    ((MainActivity) activity).updateFeedFollowers(user.userId, SocialState.currentUser.userId, true);
                                    ((MainActivity) activity).updateLeaderBoard(tabPosition);
                                }
                            }
                        });
                        follow = true;
                        AnalyticsLogger.logScreen(activity, "LeaderBoard-Follow");
                    }
                    // The local flag changes before the server answers, so the row redraws at
                    // once; follow stays false on the unfollow branch.
                    user.followByCurrentUser(follow);
                    refreshItem(position);
                }
            } else {
                Toast.makeText(activity, "Cannot follow", Toast.LENGTH_SHORT).show();
            }
        } else {
            FragmentNavigator.showRegisterFragment(getActivity(), loginCallback, registerContainerId);
        }
    }

    private void refreshItem(int position) {
        if (adapter != null) {
            adapter.notifyItemChanged(position);
        }
    }

    private void refreshAll() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Resets the per-user follow state on every real row, skipping the null placeholder, then
     * redraws the whole list.
     */
    public void clearFollowStatus() {
        if (users != null) {
            for (UserForLeaderBoard user : users) {
                if (user != null) {
                    user.clearFollowByCurrentUser();
                }
            }
            refreshAll();
        }
    }

    /**
     * Returns false when a visible profile screen consumed the back press, and true when the
     * caller should handle it.
     */
    public boolean onBackPressed() {
        boolean finish = true;
        if (this.profileFragment != null) {
            if (profileFragment.isVisible()) {
                profileFragment.onBackPressed();
                finish = false;
            }
        }
        return finish;
    }

    @Override
    public void onProfileClick(final UserForLeaderBoard user, int i) {
        profileFragment = FragmentNavigator.showProfileFragmentDetailed(activity, null, user.userId, containerId, registerContainerId, null, false, allowFollow, new ProfileFragment.OnProfileBackListener() {
            @Override
            public void onBack() {
                // commitAllowingStateLoss lets the removal go through even after the activity has
                // saved its state.
                activity.getSupportFragmentManager().beginTransaction().remove(profileFragment).commitAllowingStateLoss();
            }
        });
        AnalyticsLogger.logScreen(activity, "LeaderBoard-Profile");
    }
}
