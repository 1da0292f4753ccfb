/*
 * Binds a leader board list into RecyclerView rows. Position 0 becomes a header holding the title,
 * and every later position becomes a SocialUserAdapter.UserHolder row showing rank, name, avatar
 * and a count. The board type decides whether likes or followers are counted. Taps on the follow
 * button or the row go to the listener with the row's position. The list is held by reference, not
 * copied, so its owner must call a notify method after changing it.
 */
package com.fennolor.art.studio.social.adapter;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cas.sweet.selfie.beauty.camera.R;

import com.fennolor.art.studio.social.data.CountFormatter;
import com.fennolor.art.studio.social.model.LeaderBoardTab;
import com.fennolor.art.studio.social.model.UserForLeaderBoard;
import com.fennolor.art.studio.social.session.SocialState;

import java.util.List;

/**
 * One leader board tab: row 0 (a null entry) shows the title, the others the rank, the user and
 * the likes (type 1) or followers (type 2) they count, with a follow button.
 */
public class LeaderBoardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface LeaderBoardActionListener {
        void onFollowClick(UserForLeaderBoard user, int position);

        void onProfileClick(UserForLeaderBoard user, int position);
    }

    private final FragmentActivity activity;
    private final List<UserForLeaderBoard> users;
    private final int boardType;
    private final String title;
    private LeaderBoardActionListener listener;

    public LeaderBoardAdapter(FragmentActivity activity, List<UserForLeaderBoard> users, int boardType, String title) {
        this.activity = activity;
        this.users = users;
        this.boardType = boardType;
        this.title = title;
    }

    public void setActionListener(LeaderBoardActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first position is the header, and the choice keys on position alone, so
        // whatever entry sits at index 0 of users is never read.
        return position == 0 ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 0) {
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_leader_board_header, parent, false)) {
            };
        }
        return new SocialUserAdapter.UserHolder(inflater.inflate(R.layout.item_social_user, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (position == 0) {
            ((TextView) viewHolder.itemView.findViewById(R.id.txt_leader_board_title)).setText(title);
            return;
        }
        final UserForLeaderBoard user = users.get(position);
        SocialUserAdapter.UserHolder holder = (SocialUserAdapter.UserHolder) viewHolder;
        // Any board type other than TYPE_LIKE falls through to the follower total and the
        // followers label.
        double total = boardType == LeaderBoardTab.TYPE_LIKE ? user.likeTotal : user.followerTotal;
        String unit = activity.getString(boardType == LeaderBoardTab.TYPE_LIKE ? R.string.likes : R.string.followers);
        // The rank is the position itself because the header takes index 0, so the entry at
        // position 3 is shown as "3. " before its name.
        holder.bind(activity, position + ". " + user.displayName, user.avatarUrl,
                CountFormatter.formatCount(total, 0) + " " + unit);
        // A signed-out user sees every row as not followed, because the state comes from the
        // signed-in user's following list.
        holder.bindFollow(user.userId, SocialState.currentUser != null && user.isFollowingByUser(SocialState.currentUser.followingList),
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
        // This count includes the header entry, so a board of 10 users needs a list of 11.
        return users.size();
    }
}
