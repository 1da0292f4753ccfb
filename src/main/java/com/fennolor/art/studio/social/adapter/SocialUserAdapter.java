/*
 * Binds a list of users into rows showing a name, an avatar and a follow button, and forwards
 * follow and row taps with the user and position. Its nested UserHolder is the row shared with the
 * leader board and notification adapters. bind fills the text and avatar, and bindFollow sets the
 * button and the click handlers. Both the follow state and the own-row check read
 * SocialState.currentUser at bind time.
 */
package com.fennolor.art.studio.social.adapter;

import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cas.sweet.selfie.beauty.camera.R;

import com.fennolor.art.studio.social.model.User;
import com.fennolor.art.studio.social.session.SocialState;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of users (followers, following, likes) with a follow button on every row but the
 * signed-in user's own.
 */
public class SocialUserAdapter extends RecyclerView.Adapter<SocialUserAdapter.UserHolder> {

    public interface SocialUserActionListener {
        void onFollowClick(User user, int position);

        void onProfileClick(User user, int position);
    }

    private final FragmentActivity activity;
    /**
     * The list starts empty, so no rows show until setUsers is called. setUsers keeps the given
     * list and does not notify the adapter.
     */
    private List<User> users = new ArrayList<>();
    private SocialUserActionListener listener;

    public SocialUserAdapter(FragmentActivity activity) {
        this.activity = activity;
    }

    public void setUsers(List<User> users) {
        this.users = users;
    }

    public void setActionListener(SocialUserActionListener listener) {
        this.listener = listener;
    }

    @Override
    public UserHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UserHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_social_user, parent, false));
    }

    @Override
    public void onBindViewHolder(UserHolder holder, final int position) {
        final User user = users.get(position);
        // Passing null as the second line hides the info text on these rows.
        holder.bind(activity, user.getDisplayName(), user.avatarUrl, null);
        // The background is set on every bind, so a recycled row that was highlighted goes back to
        // transparent 0.
        holder.itemView.setBackgroundColor(user.isHighLight() ? ContextCompat.getColor(activity, R.color.highlight_item) : 0);
        // Follow state is asked of the row's user with the signed-in user's id, and a signed-out
        // user always reads as not followed.
        holder.bindFollow(user.userId, SocialState.currentUser != null && user.isFollowedByUser(SocialState.currentUser.userId),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) listener.onFollowClick(user, position);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) listener.onProfileClick(user, position);
                    }
                });
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    /** One row of item_social_user: avatar, name, a second line and a follow button. */
    static class UserHolder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView name;
        final TextView info;
        final Button follow;

        UserHolder(View view) {
            super(view);
            avatar = (ImageView) view.findViewById(R.id.imv_item_user_avatar);
            name = (TextView) view.findViewById(R.id.txt_item_user_name);
            info = (TextView) view.findViewById(R.id.txt_item_user_info);
            follow = (Button) view.findViewById(R.id.btn_item_user_follow);
        }

        void bind(FragmentActivity activity, CharSequence title, String avatarUrl, CharSequence second) {
            name.setText(title);
            info.setText(second);
            // A null second line hides the view, while an empty one keeps it visible but blank.
            info.setVisibility(second == null ? View.GONE : View.VISIBLE);
            // The default avatar is set first so that a recycled row without a URL does not keep
            // the previous user's picture.
            avatar.setImageResource(R.drawable.ic_avatar_user_2);
            if (avatarUrl != null && !avatarUrl.isEmpty()) {
                Picasso.with(activity).load(avatarUrl).placeholder(R.drawable.ic_avatar_user_2)
                        .error(R.drawable.ic_avatar_user_2).into(avatar);
            }
        }

        /** The follow button, hidden on the signed-in user's own row; a row tap opens the profile. */
        void bindFollow(String userId, boolean followed, View.OnClickListener onFollow, View.OnClickListener onProfile) {
            // A null userId never matches, so the button stays visible.
            boolean own = SocialState.currentUser != null && SocialState.currentUser.userId.equals(userId);
            follow.setVisibility(own ? View.GONE : View.VISIBLE);
            // On the user's own row the button text is left unchanged, since the button is hidden.
            if (!own) {
                follow.setText(followed ? R.string.following : R.string.follow);
            }
            // Both handlers are set on every bind, replacing those of the row's previous user.
            follow.setOnClickListener(onFollow);
            itemView.setOnClickListener(onProfile);
        }
    }
}
