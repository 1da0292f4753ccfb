/*
 * Shows the notifications of SocialState.currentUser and sends a tap to a profile, a list of users
 * or a single post. onCreateView builds a display copy: notifications in reverse order, each user
 * list deduplicated by userId, then sorted newest first. The unmodified list is kept in
 * notifications so a post tap can gather related like and comment ids. A tap marks the row seen on
 * screen and saves the seen flag of the stored notification by id, and onDestroy marks every
 * notification and user seen with one save. Back presses go to whichever child screen is visible,
 * otherwise this fragment removes itself.
 */
package com.fennolor.art.studio.social.feed;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cas.sweet.selfie.beauty.camera.R;
import com.fennolor.art.studio.databinding.NotificationBinding;
import com.fennolor.art.studio.helpers.FragmentNavigator;
import com.fennolor.art.studio.social.adapter.NotificationAdapter;
import com.fennolor.art.studio.social.data.UserService;
import com.fennolor.art.studio.social.model.Notification;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;
import com.fennolor.art.studio.social.model.UserForNotification;
import com.fennolor.art.studio.social.session.SocialState;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NotificationFragment extends Fragment implements NotificationAdapter.NotificationActionListener {

    private FragmentActivity activity;
    private NotificationAdapter adapter;
    private NotificationBinding binding;
    /**
     * Shallow copy of the current user's list in stored order, without sorting or deduplication,
     * used when a post notification is tapped to find other notifications for the same post.
     */
    private List<Notification> notifications;
    private SocialFeedFragment postFragment;
    private int containerId;
    private SocialUserFragment multiUserFragment;
    private ProfileFragment profileFragment;
    private int registerContainerId;
    /**
     * When true the root padding is removed, and the flag is passed on to every child screen
     * opened from here.
     */
    private boolean compact;
    /**
     * Cleared while a profile fetch is running so repeated taps start no second fetch; both fetch
     * callbacks set it back.
     */
    private boolean clickEnabled = true;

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
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_social_notification, container, false);
        activity = getActivity();
        if(SocialState.currentUser == null) {
            showEmptyState(true);
        } else {
            notifications = new ArrayList<>(SocialState.currentUser.notificationsList);
            List<Notification> newNotification = new ArrayList<>();
            // newest first, each user listed once per notification
            for (int i = SocialState.currentUser.notificationsList.size() - 1; i >= 0; i--) {
                Notification notification = SocialState.currentUser.notificationsList.get(i);
                List<UserForNotification> listUser = new ArrayList<>();
                // Walks the users from the end and keeps the first of each userId it meets, so the
                // later duplicate survives: users [A1, B, A2] become [A2, B].
                for (int j = notification.listUser.size() - 1; j >= 0; j--) {
                    if (!containsUser(notification.listUser.get(j), listUser)) {
                        listUser.add(notification.listUser.get(j));
                    }
                }
                // These are new Notification objects, so a seen flag set on an adapter row does
                // not reach SocialState; markNotificationSeen matches the stored notification by
                // id for that.
                newNotification.add(new Notification(notification.notificationId, notification.type, notification.postId, listUser, notification.dateTime, notification.seen));
            }
            // The empty state is also shown when there is exactly one notification and its user
            // list is empty.
            if (newNotification.size() > 0 && (newNotification.size() != 1 || newNotification.get(0).listUser.size() > 0)) {
                showEmptyState(false);
                // Orders by getDateTime descending; equal times keep their reversed input order
                // because Collections.sort is stable.
                Collections.sort(newNotification, new Comparator() {
                    @Override
                    public int compare(Object f1, Object f2) {
                        return compareByDate((Notification) f1, (Notification) f2);
                    }

                    public int compareByDate(Notification u1, Notification u2) {
                        return (u1.getDateTime() > u2.getDateTime()) ? -1 : (u1.getDateTime() < u2.getDateTime()) ? 1 : 0;
                    }
                });
                LinearLayoutManager manager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
                binding.rcvSocialListNotification.setHasFixedSize(true);
                binding.rcvSocialListNotification.setLayoutManager(manager);
                DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(activity, manager.getOrientation());
                binding.rcvSocialListNotification.addItemDecoration(dividerItemDecoration);
                adapter = new NotificationAdapter(activity, newNotification);
                adapter.setActionListener(this);
                binding.rcvSocialListNotification.setAdapter(adapter);
            } else {
                showEmptyState(true);
            }
        }
        if(compact) {
            binding.getRoot().setPadding(0, 0, 0, 0);
        }
        binding.menuBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        return binding.getRoot();
    }

    /**
     * Matches by userId only, so two entries for the same user with different seen flags count as
     * one.
     */
    private boolean containsUser(UserForNotification user, List<UserForNotification> notifications) {
        for (UserForNotification notification : notifications) {
            if (notification.userId.equals(user.userId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Empty shows the no-data panel and loops its animation at 1.8 scale while hiding the list;
     * non-empty stops the animation and shows the list.
     */
    private void showEmptyState(boolean isEmpty) {
        if(isEmpty) {
            binding.rltSocialListUserNoData.setVisibility(View.VISIBLE);
            binding.lavSocialListUserNoData.setAnimation("em.json");
            binding.lavSocialListUserNoData.loop(true);
            binding.lavSocialListUserNoData.setScale(1.8f);
            binding.lavSocialListUserNoData.playAnimation();
            binding.rcvSocialListNotification.setVisibility(View.GONE);
        } else {
            binding.rltSocialListUserNoData.setVisibility(View.GONE);
            binding.lavSocialListUserNoData.cancelAnimation();
            binding.rcvSocialListNotification.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Always returns true. Child screens are checked in a fixed order (user list, post, profile),
     * and only when none is visible is this fragment removed.
     */
    public boolean onBackPressed() {
        if (multiUserFragment != null && multiUserFragment.isVisible()) {
            multiUserFragment.onBackPressed();
        } else if (postFragment != null && postFragment.isVisible()) {
            postFragment.onBackPressed();
        } else if (profileFragment != null && profileFragment.isVisible()) {
            profileFragment.onBackPressed();
        } else {
            activity.getSupportFragmentManager().beginTransaction().remove(NotificationFragment.this).commitAllowingStateLoss();
        }
        return true;
    }

    public void refreshItem(int position) {
        if (adapter != null) {
            adapter.notifyItemChanged(position);
        }
    }

    @Override
    public void onNotificationClick(int position, Notification notification) {
        if(notification != null) {
            markSeen(notification, position);
            final Notification noti = notification;
            // Type 4 opens one user's profile when exactly one user with a non-empty id is listed,
            // or a user list when there are several; types 1, 2 and 3 open the post named by
            // postId; other types are only marked seen.
            if (notification.type == 4) {
                if ((notification.listUser.size() == 1) && (!TextUtils.isEmpty(notification.listUser.get(0).userId))) {
                    if(clickEnabled) {
                        clickEnabled = false;
                        // The progress bar stays visible until onDataChange or onCancelled hides
                        // it.
                        binding.pgbNotification.setVisibility(View.VISIBLE);
                        UserService.fetchUser(noti.listUser.get(0).userId, new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot snapshot) {
                                clickEnabled = true;
                                binding.pgbNotification.setVisibility(View.GONE);
                                if (snapshot != null) {
                                    // A profile opens only when the snapshot parses to a User; a
                                    // null snapshot or value falls through to the error toast.
                                    final User user = snapshot.getValue(User.class);
                                    if (user != null) {
                                        profileFragment = FragmentNavigator.showProfileFragmentDetailed(activity, user, user.userId, containerId, registerContainerId, null, false, compact, new ProfileFragment.OnProfileBackListener() {
                                            @Override
                                            public void onBack() {
                                                activity.getSupportFragmentManager().beginTransaction().remove(profileFragment).commitAllowingStateLoss();
                                            }
                                        });
                                        return;
                                    }
                                }
                                Toast.makeText(getActivity(), getString(R.string.exception_unexpected), Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onCancelled(DatabaseError error) {
                                Toast.makeText(getActivity(), getString(R.string.exception_unexpected), Toast.LENGTH_LONG).show();
                                clickEnabled = true;
                                binding.pgbNotification.setVisibility(View.GONE);
                            }
                        });
                    }
                } else if(notification.listUser.size() > 1) {
                    // The full id list fills the screen, and the not-yet-seen ids are passed
                    // separately so those users can be highlighted.
                    multiUserFragment = FragmentNavigator.showSearchFragment(activity, containerId, registerContainerId, notification.getListUserId(), notification.getListUserIdNotSeen(), compact);
                }
            } else if (notification.type == 3 || notification.type == 1 || notification.type == 2) {
                if(TextUtils.isEmpty(notification.postId)) {
                    // Returning here skips markNotificationSeen, so only the on-screen row was
                    // marked seen.
                    return;
                }
                SocialFeedFragment.FeedListener listener = new SocialFeedFragment.FeedListener() {
                    @Override
                    public void onClose(boolean needsRefresh) {
                        activity.getSupportFragmentManager().beginTransaction().remove(postFragment).commitAllowingStateLoss();
                    }

                    @Override
                    public void onPostsLoaded(List<Post> posts) {

                    }
                };
                // The post screen gets no preloaded posts and a postId instead, with ads and the
                // badge turned off.
                postFragment = SocialFeedFragment.newInstance(null, true, 0, "Post");
                postFragment.setPosts((List<Post>) null);
                postFragment.setContainerId(containerId);
                postFragment.setShowBadge(false);
                postFragment.setPostId(notification.postId);
                postFragment.setRegisterContainerId(registerContainerId);
                postFragment.setAdsEnabled(false);
                postFragment.setListener(listener);
                postFragment.setNoPadding(compact);
                List<String> commentUserIds = null, likeUserIds = null;
                // Every stored notification for the same post contributes: type 3 sets the unseen
                // like ids, and type 1 or 2 sets the unseen comment ids. When several match, the
                // last one in stored order wins, so two type 2 entries leave the second one's ids.
                for (Notification notification1 : notifications) {
                    if (notification1.postId != null) {
                        if (notification1.postId.equals(notification.postId)) {
                            if (notification1.type == 3) {
                                likeUserIds = notification1.getListUserIdNotSeen();
                            }
                            if (notification1.type == 2) {
                                commentUserIds = notification1.getListCommentIdNotSeen();
                            } else if (notification1.type == 1) {
                                commentUserIds = notification1.getListCommentIdNotSeen();
                            }
                        }
                    }
                }
                postFragment.setCommentUserIds(commentUserIds);
                postFragment.setLikeUserIds(likeUserIds);
                FragmentNavigator.attachFeedFragment(activity, containerId, postFragment);
            }
            markNotificationSeen(noti);
        }
    }

    @Override
    public void onDestroy() {
        // Runs before super.onDestroy while SocialState.currentUser is still reachable, saving
        // once for everything the user has now seen.
        markAllSeen();
        super.onDestroy();
    }

    private void markSeen(Notification notification, int position) {
        notification.seen = true;
        refreshItem(position);
    }

    private void markAllSeen() {
        if(SocialState.currentUser != null) {
            boolean changed = false;
            // changed turns true only when a flag actually flips, so nothing is saved when
            // everything was already seen.
            for (Notification notification : SocialState.currentUser.notificationsList) {
                if(!notification.seen) {
                    notification.seen = true;
                    changed = true;
                }
                for(UserForNotification user : notification.listUser) {
                    if(!user.seen) {
                        user.seen = true;
                        changed = true;
                    }
                }
            }
            if(changed) {
                UserService.saveUser(SocialState.currentUser);
            }
        }
    }

    private void markNotificationSeen(Notification notification) {
        if(SocialState.currentUser != null) {
            boolean changed = false;
            for (Notification not : SocialState.currentUser.notificationsList) {
                // Any id match sets changed even if the notification was already seen, so a save
                // happens whenever the id is found.
                if(not.notificationId.equals(notification.notificationId)) {
                    not.seen = true;
                    changed = true;
                }
            }
            if(changed) {
                UserService.saveUser(SocialState.currentUser);
            }
        }
    }
}
