/*
 * Feeds a RecyclerView with a mixed list of post rows, native ad rows and an optional loading
 * footer. getItemCount and getItemViewType together decide what each position shows: with
 * showFooter set, one extra slot past the list is the footer, and a null entry or NativeAd in the
 * list becomes an ad row. onCreateViewHolder inflates one of three caller-supplied layouts for
 * that kind, and onBindViewHolder fills it. Post rows get Picasso image loads, like and comment
 * counts, and follow and edit buttons chosen from SocialState.currentUser. Clicks go to a
 * PostActionListener, which is read at click time, along with the post and its bind-time position.
 */
package com.fennolor.art.studio.social.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import cas.sweet.selfie.beauty.camera.R;

import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.session.SocialState;
import com.fennolor.art.studio.social.session.TimeFormatter;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

import java.util.ArrayList;
import java.util.List;

public class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list, held by reference and not copied; removeItem removes from it directly,
     * and entries may be Post, NativeAd or null.
     */
    private List<Object> items;
    private int footerLayoutRes;
    public Context context;
    private int itemLayoutRes;
    private int adLayoutRes;
    /**
     * When set, getItemCount reports one slot more than the list holds, and that last slot is the
     * footer row.
     */
    private boolean showFooter;
    /**
     * Once set, the footer's progress bar is bound as GONE.
     */
    private boolean endReached;

    /**
     * Pixel radius for rounded preview images; the int cast drops any fraction of the dimension
     * value.
     */
    private int cornerRadius;
    private boolean roundCorners = true;
    private boolean fadeIn = true;
    private boolean useBackgroundPlaceholder = true;
    private boolean animateItems = true;
    private boolean useAltPlaceholder = true;
    private boolean canEdit;
    /**
     * At -1 it matches no adapter position, so selectedImage is hidden on every row that has one.
     */
    private int selectedPosition = -1;

    private boolean useColorPlaceholder = true;
    private boolean profileMode;
    private boolean showDelete;
    private boolean hideFollow;
    private boolean adsEnabled = true;

    /**
     * The three layout ids become post, footer and ad rows in onCreateViewHolder; the context must
     * already have resources because the corner radius is read here.
     */
    public FeedAdapter(List<Object> items, Context context, int itemLayoutRes, int footerLayoutRes, int adLayoutRes) {
        this.items = items;
        this.context = context;
        this.itemLayoutRes = itemLayoutRes;
        this.cornerRadius = (int) context.getResources().getDimension(R.dimen.radius_item_main_list);
        this.footerLayoutRes = footerLayoutRes;
        this.adLayoutRes = adLayoutRes;

    }

    /**
     * Swaps the list reference only and notifies nothing, so the RecyclerView sees the new list at
     * the caller's next notify call.
     */
    public void setItems(List<Object> items) {
        this.items = items;
    }

    public void setRoundCorners(boolean roundCorners) {
        this.roundCorners = roundCorners;
    }

    public void setFadeIn(boolean fadeIn) {
        this.fadeIn = fadeIn;
    }

    public void setUseBackgroundPlaceholder(boolean useBackgroundPlaceholder) {
        this.useBackgroundPlaceholder = useBackgroundPlaceholder;
    }

    public void setUseAltPlaceholder(boolean useAltPlaceholder) {
        this.useAltPlaceholder = useAltPlaceholder;
    }

    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
    }

    /** In profile mode the rows are one author's, followed from the profile itself: no follow button. */
    public void setProfileMode(boolean profileMode) {
        this.profileMode = profileMode;
    }

    /** Shows the edit menu (delete) on the signed-in user's own posts, as canEdit does. */
    public void setShowDelete(boolean showDelete) {
        this.showDelete = showDelete;
    }

    public void setHideFollow(boolean hideFollow) {
        this.hideFollow = hideFollow;
    }

    /** Compact rows show their images without rounded corners. */
    public void setCompactMode(boolean compactMode) {
        this.roundCorners = !compactMode;
    }

    /** With ads off, ad rows stay empty. */
    public void setAdsEnabled(boolean adsEnabled) {
        this.adsEnabled = adsEnabled;
    }

    public void hideLoadingFooter() {
        // The footer row sat just past the last item; once showFooter is cleared that is
        // getItemCount(), the position removed. With 10 items this removes position 10.
        endReached = true;
        showFooter = false;
        notifyItemRemoved(getItemCount());
    }

    /**
     * Counts the footer slot when showFooter is set, so with 10 items and the footer on this is
     * 10.
     */
    private int getLastPosition() {
        return getItemCount() -1;
    }

    /**
     * Changes getItemCount at once without a notify call, so the caller has to announce the footer
     * row's insert or removal.
     */
    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 2 inflates the footer layout and type 3 the ad layout; any other type, in practice
        // 1, inflates the post layout.
        if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(footerLayoutRes, parent, false);
            return new ProgressViewHolder(view);
        } else if (viewType == 3) {
            View view = LayoutInflater.from(parent.getContext()).inflate(adLayoutRes, parent, false);
            return new NativeAdViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(itemLayoutRes, parent, false);
            return new PostViewHolder(view);
        }
    }

    // 1: post, 2: loading footer, 3: native ad
    @Override
    public int getItemViewType(int position) {

        // The footer test comes before items.get because the footer slot is one past the list's
        // end. With 10 items the count is 11, so position 10 returns 2 and never indexes the list.
        if (showFooter) {
            if (position == getItemCount() - 1) {
                return 2;
            }
            // Check if it's an ad
            Object item = items.get(position);
            if (item == null || item instanceof NativeAd) {
                return 3;
            }
            return 1;
        }

        // Without a footer every position indexes the list directly, using the same
        // null-or-NativeAd test for ad rows.
        Object item = items.get(position);
        if (item == null || item instanceof NativeAd) {
            return 3;
        }

        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The type is recomputed here instead of read from the holder, so it reflects showFooter
        // and the list as they stand at bind time.
        final int viewType = getItemViewType(position);

        if (viewType == 2) {
            ProgressViewHolder viewHolder = (ProgressViewHolder) holder;
            viewHolder.progressBar.setVisibility(endReached ? View.GONE : View.VISIBLE);
        } else if (viewType == 3) {
            // A null slot or disabled ads leaves the holder untouched, showing its inflated layout
            // or whatever an earlier bind put there.
            if (this.items.get(position) != null && adsEnabled) {
                bindAdView((NativeAdViewHolder) holder, (NativeAd) this.items.get(position));
            }
        } else if (viewType == 1) {

            PostViewHolder postViewHolder = (PostViewHolder) holder;
            final Post post = (Post) this.items.get(position);

            // The preview load is configured step by step below and only starts at into().
            RequestCreator request = Picasso.with(context).load(post.imagePath);
            if (request != null) {
                int placeholder = R.drawable.place_holder_item_even;
                int placeholderAlt;
                // useColorPlaceholder has no setter and starts true, so colour resources are used.
                // With alternation on, even rows get place_holder_even and odd rows get
                // place_holder_odd; with it off, both get place_holder_even.
                if (useColorPlaceholder) {
                    placeholderAlt = useAltPlaceholder ? R.color.place_holder_odd : R.color.place_holder_even;
                    placeholder = R.color.place_holder_even;
                } else {
                    placeholderAlt = useAltPlaceholder ? R.drawable.place_holder_item_odd : R.drawable.place_holder_item_even;
                }
                // Tagging with the context groups these loads, so they can be paused or cancelled
                // together through Picasso's tag calls.
                request.tag(context);

                // Row parity picks the placeholder, so row 0 uses placeholder and row 1 uses
                // placeholderAlt. The same resource serves as the error image and, optionally, as
                // the view background.
                if (position % 2 == 0) {
                    request.placeholder(placeholder).error(placeholder);

                    if (useBackgroundPlaceholder) {
                        postViewHolder.previewImage.setBackgroundResource(placeholder);
                    }
                } else {
                    request.placeholder(placeholderAlt).error(placeholderAlt);

                    if (useBackgroundPlaceholder) {
                        postViewHolder.previewImage.setBackgroundResource(placeholderAlt);
                    }
                }
                if (roundCorners) {
                    // The second argument is a zero margin, so corners are rounded right at the
                    // image edge.
                    request.transform(new RoundedCornersTransformation(cornerRadius, 0));
                }
                if (fadeIn) {
                    // fit() makes Picasso resize the image to the view's measured bounds and
                    // defers the load until the view has a size.
                    request.fit();
                }
                request.into(postViewHolder.previewImage);
            }

            // The author name and avatar listeners are only set when an author exists. Otherwise
            // the listener is told during bind, so each rebind of that row calls onAuthorMissing
            // again. A recycled row first drops the author an earlier post left on it.
            postViewHolder.titleText.setText("");
            postViewHolder.titleText.setOnClickListener(null);
            postViewHolder.avatarImage.setOnClickListener(null);
            // The cancel comes before the default icon is set, so an in-flight avatar load for the
            // post this row showed earlier cannot land after it.
            Picasso.with(context).cancelRequest(postViewHolder.avatarImage);
            postViewHolder.avatarImage.setImageResource(R.drawable.ic_avatar_user_2);
            if (post.author != null) {
                // A null or empty avatar URL leaves the default avatar icon that was set above.
                if (post.author.avatarUrl != null && !post.author.avatarUrl.equals("")) {
                    RequestCreator avatorRequest = Picasso.with(context).load(post.author.avatarUrl);
                    avatorRequest.placeholder(R.drawable.ic_avatar_user_2).error(R.drawable.ic_avatar_user_2);
                    avatorRequest.fit();
                    avatorRequest.into(postViewHolder.avatarImage);
                }

                if (post.author.getDisplayName() != null) {
                    postViewHolder.titleText.setText(post.author.getDisplayName());
                    postViewHolder.titleText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (actionListener != null) {
                                actionListener.onAuthorClick(post, position);
                            }
                        }
                    });
                }
                // The avatar is clickable for any post with an author, even when the display name
                // is null and the title stays blank.
                postViewHolder.avatarImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (actionListener != null) {
                            actionListener.onAuthorClick(post, position);
                        }
                    }
                });
            } else if (actionListener != null) {
                actionListener.onAuthorMissing(post, position);
            }

            // An empty caption hides the view so it takes no space in the row.
            if (post.caption != null && !post.caption.equals("")) {
                postViewHolder.captionText.setVisibility(View.VISIBLE);
                postViewHolder.captionText.setText(post.caption);
            } else {
                postViewHolder.captionText.setVisibility(View.GONE);
            }

            if (post.dateTime >= 0) {
                postViewHolder.dateTimeText.setVisibility(View.GONE);
            } else {
                postViewHolder.dateTimeText.setVisibility(View.VISIBLE);

                String timeString = TimeFormatter.formatRelativeTime(context, -post.dateTime);
                postViewHolder.dateTimeText.setText(timeString);
            }

            // Each click listener captures position as it was at bind time; removeItem's range
            // change rebinds the rows after a removal so their captured positions move down too.
            postViewHolder.previewImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onPostClick(post, position);
                    }
                }
            });
            if (postViewHolder.selectedImage != null) {
                // selectedImage is checked for null above because findViewById returns null when
                // the row layout has no such view.
                if (position == selectedPosition)
                    postViewHolder.selectedImage.setVisibility(View.VISIBLE);
                else
                    postViewHolder.selectedImage.setVisibility(View.GONE);
            }

            postViewHolder.likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onLikeClick(post, position);
                    }
                }
            });

            postViewHolder.commentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onCommentClick(post, position);
                    }
                }
            });

            postViewHolder.followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onFollowClick(post, position);
                    }
                }
            });

            // The count text is built from the list size with a plural suffix: 1 gives "1 like"
            // and 3 gives "3 likes". A null or empty list hides both the text and the icon.
            if (post.likedList != null && post.likedList.size() > 0) {
                postViewHolder.likeCountText.setVisibility(View.VISIBLE);
                postViewHolder.likeCountIcon.setVisibility(View.VISIBLE);
                String likes = "" + post.likedList.size();
                likes += post.likedList.size() > 1 ? " likes" : " like";

                postViewHolder.likeCountText.setText(likes);
                postViewHolder.likeCountText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (actionListener != null) {
                            actionListener.onLikesClick(post, position);
                        }
                    }
                });
                postViewHolder.likeCountIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (actionListener != null) {
                            actionListener.onLikesClick(post, position);
                        }
                    }
                });
            } else {
                postViewHolder.likeCountText.setVisibility(View.GONE);
                postViewHolder.likeCountIcon.setVisibility(View.GONE);
            }

            // The icon and label show the current state, so the label names the action a tap would
            // take.
            if (post.isLiked()) {
                postViewHolder.likeIcon.setImageResource(R.drawable.ic_loved);
                postViewHolder.likeButtonText.setText("Unlike");
            } else {
                postViewHolder.likeIcon.setImageResource(R.drawable.ic_love);
                postViewHolder.likeButtonText.setText("Like");
            }

            // Same pattern as likes: 2 comments gives "2 comments", and the separator dot shows
            // only alongside the count.
            if (post.commentList != null && post.commentList.size() > 0) {
                postViewHolder.commentCountText.setVisibility(View.VISIBLE);
                postViewHolder.dotText.setVisibility(View.VISIBLE);

                String comments = post.commentList.size() > 1 ? " comments" : " comment";

                postViewHolder.commentCountText.setText("" + post.commentList.size() + comments);
                postViewHolder.commentCountText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (actionListener != null) {
                            actionListener.onCommentClick(post, position);
                        }
                    }
                });
            } else {
                postViewHolder.commentCountText.setVisibility(View.GONE);
                postViewHolder.dotText.setVisibility(View.GONE);
            }

            // Checked in order: the hide flags win; with no signed-in user "follow" shows even for
            // authorless posts; otherwise the button is hidden for no author or for the user's own
            // post, and reads "following" or "follow" by follow state.
            if (hideFollow || profileMode) {
                postViewHolder.followButton.setVisibility(View.GONE);
            } else if (SocialState.currentUser == null) {
                postViewHolder.followButton.setVisibility(View.VISIBLE);
                postViewHolder.followButton.setText(context.getResources().getString(R.string.follow));
            } else if (post.author == null) {
                postViewHolder.followButton.setVisibility(View.GONE);
            } else if (post.author.userId.equals(SocialState.currentUser.userId)) {
                postViewHolder.followButton.setVisibility(View.GONE);
            } else if (post.author.isFollowedByUser(SocialState.currentUser.userId)) {
                postViewHolder.followButton.setVisibility(View.VISIBLE);
                postViewHolder.followButton.setText(context.getResources().getString(R.string.following));
            } else {
                postViewHolder.followButton.setVisibility(View.VISIBLE);
                postViewHolder.followButton.setText(context.getResources().getString(R.string.follow));
            }

            // The edit button needs a signed-in user who is the post's author, plus either flag;
            // currentUser and author are null-checked first because both are dereferenced.
            if (SocialState.currentUser != null && post.author != null && SocialState.currentUser.userId.equals(post.author.userId) && (canEdit || showDelete)) {

                postViewHolder.editButton.setVisibility(View.VISIBLE);
                postViewHolder.editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (actionListener != null) {
                            actionListener.onEditClick(view, post, position);
                        }
                    }
                });
            } else {
                postViewHolder.editButton.setVisibility(View.GONE);
            }

            // The hide switch is set GONE on every post bind.
            postViewHolder.hideSwitch.setVisibility(View.GONE);
        }
    }

    /**
     * Fills an ad row's text, icon, media and ad choices view from the NativeAd, then registers
     * the row so the ad SDK tracks it.
     */
    private void bindAdView(NativeAdViewHolder holder, final NativeAd nativeAd) {
        holder.adTitle.setText(nativeAd.getAdTitle());
        holder.adSocialContext.setText(nativeAd.getAdSocialContext());

        // adBody and adChoicesContainer are null-checked because the ad layout may lack them; the
        // other views are used unchecked and must exist in it.
        if (holder.adBody != null) holder.adBody.setText(nativeAd.getAdBody());

        holder.adCallToAction.setText(nativeAd.getAdCallToAction());

        NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), holder.adIcon);
        holder.adMedia.setNativeAd(nativeAd);

        if (holder.adChoicesContainer != null) {
            // A rebound row drops the ad choices view of its earlier bind.
            holder.adChoicesContainer.removeAllViews();
            AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
            holder.adChoicesContainer.addView(adChoicesView);
        }

        // Only the title and call-to-action button are passed as clickable views; the whole
        // itemView is still registered as the ad's view.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(holder.adTitle);
        clickableViews.add(holder.adCallToAction);

        nativeAd.registerViewForInteraction(holder.itemView, clickableViews);
    }

    public void setAnimateItems(boolean animateItems) {
        this.animateItems = animateItems;
    }

    /**
     * Callbacks for taps on a post row, plus onAuthorMissing, which fires during bind and not from
     * a tap. Each callback gets the post and its bind-time position.
     */
    public interface PostActionListener {
        void onLikeClick(Post post, int position);
        void onCommentClick(Post post, int position);
        void onFollowClick(Post post, int position);
        void onPostClick(Post post, int position);
        void onAuthorClick(Post post, int position);
        void onLikesClick(Post post, int position);
        void onAuthorMissing(Post post, int position);
        void onEditClick(View view, Post post, int position);
    }

    private PostActionListener actionListener;

    /**
     * Every click handler null-checks this field when the tap happens, so a listener set after
     * binding still receives clicks on rows bound earlier.
     */
    public void setActionListener(PostActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Removes from the shared list, then rebinds from the removed position onward. With 5 items,
     * removing position 2 leaves 4 and refreshes the range starting at 2 with count 4.
     */
    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, items.size());
    }

    /**
     * The footer adds one slot: 10 items give 10, or 11 with showFooter set.
     */
    @Override
    public int getItemCount() {
        if (showFooter) {
            return items.size() + 1;
        }
        return items.size();
    }

    /**
     * Looks up each post row view once per inflated layout; selectedImage may be null when the
     * layout lacks that id.
     */
    public static class PostViewHolder extends RecyclerView.ViewHolder {

        private ImageView previewImage;
        private TextView titleText;
        private TextView captionText;
        private TextView dateTimeText;
        private RelativeLayout likeButton;
        private RelativeLayout commentButton;
        private TextView likeCountText;
        private TextView commentCountText;
        private Button followButton;
        private ImageView avatarImage;
        private ImageView likeCountIcon;
        private TextView likeButtonText;
        private ImageView likeIcon;
        private TextView dotText;
        private ImageButton editButton;
        private ImageView selectedImage;
        private Switch hideSwitch;


        public PostViewHolder(View itemView) {
            super(itemView);

            previewImage = (ImageView) itemView.findViewById(R.id.imv_item_social_preview);
            titleText = (TextView) itemView.findViewById(R.id.txt_item_social_title);
            captionText = (TextView) itemView.findViewById(R.id.txt_item_social_caption);
            dateTimeText = (TextView) itemView.findViewById(R.id.txt_social_date_time);
            likeButton = (RelativeLayout) itemView.findViewById(R.id.btn_item_social_like);
            commentButton = (RelativeLayout) itemView.findViewById(R.id.btn_item_social_comment);
            likeCountText = (TextView) itemView.findViewById(R.id.txt_item_social_like_total);
            commentCountText = (TextView) itemView.findViewById(R.id.txt_item_social_comment);
            followButton = (Button) itemView.findViewById(R.id.btn_item_social_follow);
            avatarImage = (ImageView) itemView.findViewById(R.id.imv_social_avatar);
            likeCountIcon = (ImageView) itemView.findViewById(R.id.imv_item_social_like_total);
            likeButtonText = (TextView) itemView.findViewById(R.id.txt_item_social_like_btn);
            likeIcon = (ImageView) itemView.findViewById(R.id.imv_item_social_like_btn);
            dotText = (TextView) itemView.findViewById(R.id.txt_item_social_dot);
            editButton = (ImageButton) itemView.findViewById(R.id.imv_item_social_edit_post);
            selectedImage = (ImageView) itemView.findViewById(R.id.imv_item_selected);
            hideSwitch = (Switch) itemView.findViewById(R.id.swc_item_social_hide);

        }
    }

    /**
     * Holds the footer's progress bar, whose visibility onBindViewHolder sets from endReached.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {

        private ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.pgb_item_social_bottom);
        }
    }

    /**
     * Fields are package-visible and looked up once per inflated ad layout; adBody and
     * adChoicesContainer may be null.
     */
    public static class NativeAdViewHolder extends RecyclerView.ViewHolder {
        ImageView adIcon;
        TextView adTitle;
        MediaView adMedia;
        TextView adSocialContext;
        TextView adBody;
        Button adCallToAction;
        LinearLayout adChoicesContainer;

        public NativeAdViewHolder(View v) {
            super(v);
            adIcon = (ImageView) v.findViewById(R.id.native_ad_icon);
            adTitle = (TextView) v.findViewById(R.id.native_ad_title);
            adMedia = (MediaView) v.findViewById(R.id.native_ad_media);
            adSocialContext = (TextView) v.findViewById(R.id.native_ad_social_context);
            adBody = (TextView) v.findViewById(R.id.native_ad_body);
            adCallToAction = (Button) v.findViewById(R.id.native_ad_call_to_action);
            adChoicesContainer = (LinearLayout) v.findViewById(R.id.ad_choices_container);
        }
    }
}
