/*
 * Binds a list of comments to rows showing the author's avatar and name, the text, a relative time
 * and a highlight color, with a menu button only on the signed-in user's own comments. Avatar,
 * name and menu clicks go to a listener the owner sets, carrying the position the row had at bind
 * time, and removeItem keeps those positions current by making later rows rebind.
 */
package com.fennolor.art.studio.social.adapter;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cas.sweet.selfie.beauty.camera.R;

import com.fennolor.art.studio.social.model.Comment;
import com.fennolor.art.studio.social.model.User;
import com.fennolor.art.studio.social.session.SocialState;
import com.fennolor.art.studio.social.session.TimeFormatter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * The comments of a post: author, text and time, a highlight on the comments a notification
 * points at, and a menu button on the signed-in user's own comments.
 */
public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder> {

    /**
     * onUserClick can receive a null user for a comment with no author, since the avatar and name
     * clicks are wired regardless.
     */
    public interface CommentItemListener {
        void onUserClick(User user, int position);

        void onCommentMenuClick(View anchor, Comment comment, int position);
    }

    private final Activity activity;
    private List<Comment> comments = new ArrayList<>();
    private CommentItemListener listener;

    public CommentAdapter(Activity activity) {
        this.activity = activity;
    }

    /** Keeps the given list itself, so removeItem shrinks it too. */
    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }

    public void setCommentItemListener(CommentItemListener listener) {
        this.listener = listener;
    }

    public void removeItem(int position) {
        comments.remove(position);
        notifyItemRemoved(position);
        // Rows from position onward rebind, so their click listeners capture the shifted
        // positions: removing row 2 of 5 makes the old row 3 report 2.
        notifyItemRangeChanged(position, comments.size());
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CommentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_social_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(CommentViewHolder holder, final int position) {
        final Comment comment = comments.get(position);
        final User author = comment.author;
        // A null author shows a blank name instead of failing.
        holder.name.setText(author == null ? "" : author.getDisplayName());
        // The default avatar is set first so a recycled row never keeps the previous author's
        // picture when this author has no URL.
        holder.avatar.setImageResource(R.drawable.ic_avatar_user_2);
        if (author != null && author.avatarUrl != null && !author.avatarUrl.isEmpty()) {
            Picasso.with(activity).load(author.avatarUrl).placeholder(R.drawable.ic_avatar_user_2)
                    .error(R.drawable.ic_avatar_user_2).into(holder.avatar);
        }
        holder.content.setText(comment.content);
        holder.time.setText(TimeFormatter.formatRelativeTime(activity, comment.dateTime));
        // Color 0 is transparent, which clears a highlight a recycled row may still carry.
        holder.itemView.setBackgroundColor(comment.isHighlight()
                ? ContextCompat.getColor(activity, R.color.highlight_item) : 0);
        // With nobody signed in the menu is hidden, and otherwise it shows only when the ids
        // match.
        boolean own = SocialState.currentUser != null && SocialState.currentUser.userId.equals(comment.authorId);
        holder.menu.setVisibility(own ? View.VISIBLE : View.GONE);
        holder.menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after binding still receives the
                // click.
                if (listener != null) listener.onCommentMenuClick(v, comment, position);
            }
        });
        View.OnClickListener userClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onUserClick(author, position);
            }
        };
        holder.avatar.setOnClickListener(userClick);
        holder.name.setOnClickListener(userClick);
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    /**
     * Views are looked up once per inflated row and reused on every bind.
     */
    static class CommentViewHolder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView name;
        final TextView content;
        final TextView time;
        final ImageButton menu;

        CommentViewHolder(View view) {
            super(view);
            avatar = (ImageView) view.findViewById(R.id.imv_item_comment_avatar);
            name = (TextView) view.findViewById(R.id.txt_item_comment_name);
            content = (TextView) view.findViewById(R.id.txt_item_comment_content);
            time = (TextView) view.findViewById(R.id.txt_item_comment_time);
            menu = (ImageButton) view.findViewById(R.id.imb_item_comment_menu);
        }
    }
}
