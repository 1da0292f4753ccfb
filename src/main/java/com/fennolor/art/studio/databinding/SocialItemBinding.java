/*
 * Exposes the views of one social feed item as fields: avatar, title, date, follow and edit
 * buttons, caption, preview image, like and comment counters, hide switch and the like and comment
 * buttons with their spacers. The constructor fills 20 slots from a single mapBindings call,
 * clears the tags on the two tagged containers, tags the root with this binding and schedules a
 * first pass. The dirtyFlags field is shared under the object's lock by invalidateAll,
 * hasPendingBindings and executeBindings. No variables or observed fields are declared, so binding
 * never writes to these views.
 */
package com.fennolor.art.studio.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v4.widget.Space;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import cas.sweet.selfie.beauty.camera.R;

public class SocialItemBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Maps each id to a fixed slot from 2 to 19. Changing a number here requires the matching cast
     * in the constructor to change too, or the cast reads the wrong view.
     */
    private static final SparseIntArray viewIds = new SparseIntArray();
    public final RelativeLayout btnItemSocialComment;
    public final Button btnItemSocialFollow;
    public final RelativeLayout btnItemSocialLike;
    public final ImageButton imvItemSocialEditPost;
    public final ImageView imvItemSocialLikeBtn;
    public final ImageView imvItemSocialLikeTotal;
    public final ImageView imvItemSocialPreview;
    public final ImageView imvSocialAvatar;
    public final Space spcItemSocialCommentBtn;
    public final Space spcItemSocialLikeBtn;
    public final Switch swcItemSocialHide;
    public final TextView txtItemSocialCaption;
    public final TextView txtItemSocialComment;
    public final TextView txtItemSocialDot;
    public final TextView txtItemSocialLikeBtn;
    public final TextView txtItemSocialLikeTotal;
    public final TextView txtItemSocialTitle;
    public final TextView txtSocialDateTime;
    /**
     * Unlike the other bindings, both container layouts are public here, so callers can reach the
     * item root directly.
     */
    public final LinearLayout rootLayout;
    public final RelativeLayout contentLayout;
    private long dirtyFlags = -1L;

    static {
        viewIds.put(R.id.imv_social_avatar, 2);
        viewIds.put(R.id.txt_item_social_title, 3);
        viewIds.put(R.id.txt_social_date_time, 4);
        viewIds.put(R.id.btn_item_social_follow, 5);
        viewIds.put(R.id.imv_item_social_edit_post, 6);
        viewIds.put(R.id.txt_item_social_caption, 7);
        viewIds.put(R.id.imv_item_social_preview, 8);
        viewIds.put(R.id.imv_item_social_like_total, 9);
        viewIds.put(R.id.txt_item_social_like_total, 10);
        viewIds.put(R.id.txt_item_social_dot, 11);
        viewIds.put(R.id.txt_item_social_comment, 12);
        viewIds.put(R.id.swc_item_social_hide, 13);
        viewIds.put(R.id.btn_item_social_like, 14);
        viewIds.put(R.id.imv_item_social_like_btn, 15);
        viewIds.put(R.id.spc_item_social_like_btn, 16);
        viewIds.put(R.id.txt_item_social_like_btn, 17);
        viewIds.put(R.id.btn_item_social_comment, 18);
        viewIds.put(R.id.spc_item_social_comment_btn, 19);
    }

    public SocialItemBinding(DataBindingComponent bindingComponent, View view) {
        super(bindingComponent, view, 0);
        // Slot 0 is the root and slot 1 the content container, both found by tag; slots 2 to 19
        // come from viewIds. That gives 20 entries, one more than the largest index.
        Object[] bindings = mapBindings(bindingComponent, view, 20, includes, viewIds);
        btnItemSocialComment = (RelativeLayout) bindings[18];
        btnItemSocialFollow = (Button) bindings[5];
        btnItemSocialLike = (RelativeLayout) bindings[14];
        imvItemSocialEditPost = (ImageButton) bindings[6];
        imvItemSocialLikeBtn = (ImageView) bindings[15];
        imvItemSocialLikeTotal = (ImageView) bindings[9];
        imvItemSocialPreview = (ImageView) bindings[8];
        imvSocialAvatar = (ImageView) bindings[2];
        rootLayout = (LinearLayout) bindings[0];
        // Clears each tag after it has been matched, so the views keep no binding marker.
        rootLayout.setTag(null);
        contentLayout = (RelativeLayout) bindings[1];
        contentLayout.setTag(null);
        spcItemSocialCommentBtn = (Space) bindings[19];
        spcItemSocialLikeBtn = (Space) bindings[16];
        swcItemSocialHide = (Switch) bindings[13];
        txtItemSocialCaption = (TextView) bindings[7];
        txtItemSocialComment = (TextView) bindings[12];
        txtItemSocialDot = (TextView) bindings[11];
        txtItemSocialLikeBtn = (TextView) bindings[17];
        txtItemSocialLikeTotal = (TextView) bindings[10];
        txtItemSocialTitle = (TextView) bindings[3];
        txtSocialDateTime = (TextView) bindings[4];
        // Stores this binding on the root view so the binding can later be found from that view.
        setRootTag(view);
        // Marks the binding dirty and queues the first pass as soon as it is constructed.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True from construction until a pass runs, because the flag starts at -1 and
            // invalidateAll sets it to 1.
            if (dirtyFlags != 0L) {
                return true;
            }
            return false;
        }
    }

    // Nothing is bound here; only the dirty flags are cleared.
    @Override
    protected void executeBindings() {
        // The flags are swapped out under the lock, so an invalidateAll that arrives after the
        // swap sets a fresh bit and is reported as pending again.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // False means no observed field change causes a rebind.
        return false;
    }
}
