/*
 * Turns each notification into a user row. The text is a sentence built by describe from the
 * acting users and the type, the avatar is the first user's, and the time comes from
 * TimeFormatter. The follow button is always hidden, unseen notifications get a highlight
 * background, and a row tap hands the position and the notification to the listener.
 */
package com.fennolor.art.studio.social.adapter;

import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cas.sweet.selfie.beauty.camera.R;

import com.fennolor.art.studio.social.model.Notification;
import com.fennolor.art.studio.social.model.UserForNotification;
import com.fennolor.art.studio.social.session.TimeFormatter;

import java.util.List;

/**
 * The signed-in user's notifications: who did what (by type), the first user's avatar and the
 * time; unseen ones are set apart.
 */
public class NotificationAdapter extends RecyclerView.Adapter<SocialUserAdapter.UserHolder> {

    public interface NotificationActionListener {
        void onNotificationClick(int position, Notification notification);
    }

    private final FragmentActivity activity;
    private final List<Notification> notifications;
    private NotificationActionListener listener;

    public NotificationAdapter(FragmentActivity activity, List<Notification> notifications) {
        this.activity = activity;
        this.notifications = notifications;
    }

    public void setActionListener(NotificationActionListener listener) {
        this.listener = listener;
    }

    @Override
    public SocialUserAdapter.UserHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SocialUserAdapter.UserHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_social_user, parent, false));
    }

    /** "Ann", "Ann and Bob", "Ann, Bob and 2 others", then what they did. */
    static String describe(FragmentActivity activity, Notification notification) {
        List<UserForNotification> users = notification.listUser;
        // With an empty user list the name part is empty, so the text becomes the action phrase
        // after a leading space.
        String names = users.isEmpty() ? "" : users.get(0).getDisplayName();
        if (users.size() == 2) names += " " + activity.getString(R.string.and) + " " + users.get(1).getDisplayName();
        // With 4 users the tail counts 2 others, and the plurals resource picks its form from that
        // same quantity; with exactly 3 users it counts 1 other.
        if (users.size() > 2) names += ", " + users.get(1).getDisplayName() + " " + activity.getString(R.string.and)
                + " " + activity.getResources().getQuantityString(R.plurals.others, users.size() - 2, users.size() - 2);
        int[] actions = {R.string.notification_comment, R.string.notification_reply, R.string.notification_like,
                R.string.notification_follow, R.string.notification_share};
        int type = notification.type;
        // Types 1 to 5 map in order to comment, reply, like, follow and share, so type 3 picks
        // notification_like. Any other type, including 0, yields the names alone.
        return type >= 1 && type <= actions.length ? names + " " + activity.getString(actions[type - 1]) : names;
    }

    @Override
    public void onBindViewHolder(SocialUserAdapter.UserHolder holder, final int position) {
        final Notification notification = notifications.get(position);
        // A null URL makes bind keep the default avatar.
        String avatar = notification.listUser.isEmpty() ? null : notification.listUser.get(0).avatarUrl;
        holder.bind(activity, describe(activity, notification), avatar,
                TimeFormatter.formatRelativeTime(activity, notification.getDateTime()));
        // The shared row's follow button is hidden because no follow action is offered from a
        // notification.
        holder.follow.setVisibility(View.GONE);
        // Colour 0 is transparent, which clears a highlight left on a recycled row from an unseen
        // notification.
        holder.itemView.setBackgroundColor(notification.seen ? 0 : ContextCompat.getColor(activity, R.color.highlight_item));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onNotificationClick(position, notification);
            }
        });
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }
}
