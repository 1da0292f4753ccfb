/*
 * Shows a list of users given by id, loaded asynchronously, with follow and profile actions for
 * each row. The setters for ids, highlight ids, container ids and compact mode must be called
 * before the view is created. When the load returns, highlighted users are flagged and moved to
 * the top, and the adapter is attached only then. Follow taps are blocked by clickEnabled until
 * the service callback returns. The logged-in user cannot follow or open their own profile from
 * this list.
 */
package com.fennolor.art.studio.social.feed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cas.sweet.selfie.beauty.camera.R;
import com.fennolor.art.studio.helpers.FragmentNavigator;
import com.fennolor.art.studio.social.adapter.SocialUserAdapter;
import com.fennolor.art.studio.social.data.NotificationService;
import com.fennolor.art.studio.social.data.UserService;
import com.fennolor.art.studio.social.model.User;
import com.fennolor.art.studio.social.session.SocialState;

import java.util.ArrayList;
import java.util.List;

public class SocialUserFragment extends Fragment implements SocialUserAdapter.SocialUserActionListener {
    private List<String> userIds;
    private FragmentActivity activity;
    private SocialUserAdapter adapter;
    private ProfileFragment profileFragment;
    private int containerId;
    private int registerContainerId;
    /**
     * Ids whose users are flagged and moved to the top of the list once loading finishes.
     */
    private List<String> highlightIds;
    private boolean compact;
    /**
     * Cleared on a follow tap and restored only in the service callback, blocking repeat taps.
     */
    private boolean clickEnabled = true;

    public void setUserIds(List<String> userIds) {
        this.userIds = userIds;
    }

    public void setHighlightIds(List<String> highlightIds) {
        this.highlightIds = highlightIds;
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_social_list_user, container, false);
        activity = getActivity();
        final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rcv_social_list_user);
        final View progressBar = view.findViewById(R.id.pgb_social_list_user);
        UserService service = new UserService();
        // The adapter exists only after this callback runs, so refreshItem is a no-op until the
        // users arrive.
        service.getUsersByIds(userIds, new UserService.UsersCallback() {
            @Override
            public void onUsers(List<User> userList) {
                adapter = new SocialUserAdapter(activity);
                if(highlightIds != null && highlightIds.size() > 0) {
                    // highlighted users are moved to the top
                    List<User> resortUserList = new ArrayList<>();
                    for(User user : userList) {
                        if(containsUser(user, highlightIds)) {
                            user.setHighLight(true);
                            // Inserting at index 0 reverses the order among highlighted users: [A,
                            // B, C] with A and C highlighted becomes [C, A, B].
                            resortUserList.add(0, user);
                        } else {
                            resortUserList.add(user);
                        }
                    }
                    adapter.setUsers(resortUserList);
                } else {
                    adapter.setUsers(userList);
                }
                adapter.setActionListener(SocialUserFragment.this);
                LinearLayoutManager manager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
                recyclerView.setAdapter(adapter);
                recyclerView.setLayoutManager(manager);
                DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), manager.getOrientation());
                recyclerView.addItemDecoration(dividerItemDecoration);
                progressBar.setVisibility(View.GONE);
            }
        });
        if(compact) {
            view.setPadding(0, 0, 0, 0);
        }
        return view;
    }

    /**
     * Compares the user's id against each id string; an empty list gives false.
     */
    private boolean containsUser(User user, List<String> list) {
        for(String userId : list) {
            if(user.userId.equals(userId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false when a visible profile consumed the back press; otherwise this fragment
     * removes itself and returns true.
     */
    public boolean onBackPressed() {
        boolean finish = true;
        if (this.profileFragment != null && this.profileFragment.isVisible()) {
            profileFragment.onBackPressed();
            finish = false;
        } else {
            this.activity.getSupportFragmentManager().beginTransaction().remove(SocialUserFragment.this).commitAllowingStateLoss();
        }

        return finish;
    }

    public void refreshItem(int position) {
        if (adapter != null) {
            adapter.notifyItemChanged(position);
        }
    }

    @Override
    public void onFollowClick(User user, int position) {
        if(SocialState.currentUser != null) {
            // A tap on the current user's own row is ignored, as is any tap from a guest.
            if (!SocialState.currentUser.userId.equals(user.userId)) {
                if (clickEnabled) {
                    clickEnabled = false;
                    // The row is redrawn right after the request starts rather than in the
                    // callback, so it shows whatever state the user object holds at that moment.
                    if (user.isFollowedByUser(SocialState.currentUser.userId)) {
                        UserService.unfollowUserWithState(user, SocialState.currentUser, new NotificationService.NotificationCallback() {
                            @Override
                            public void onComplete(boolean success) {
                                clickEnabled = true;
                            }
                        });
                    } else {
                        UserService.followUserWithState(user, SocialState.currentUser, new NotificationService.NotificationCallback() {
                            @Override
                            public void onComplete(boolean success) {
                                clickEnabled = true;
                            }
                        });
                    }
                    refreshItem(position);
                }
            }
        }
    }

    @Override
    public void onProfileClick(User user, int position){
        // A guest may open any profile, while a logged-in user cannot open their own from this
        // list.
        if(SocialState.currentUser == null || !SocialState.currentUser.userId.equals(user.userId)) {
            profileFragment = FragmentNavigator.showProfileFragmentDetailed(activity, user, user.userId, containerId, registerContainerId, null, false, compact, new ProfileFragment.OnProfileBackListener() {
                @Override
                public void onBack() {
                    activity.getSupportFragmentManager().beginTransaction().remove(profileFragment).commitAllowingStateLoss();
                }
            });
        }
    }
}
