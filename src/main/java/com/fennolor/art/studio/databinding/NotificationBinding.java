/*
 * Exposes a notification screen layout, with its toolbar, back button, header, list, empty-state
 * panel with animation and progress bar, as fields. The constructor resolves every view in one
 * mapBindings pass and then schedules a first binding pass. invalidateAll, hasPendingBindings and
 * executeBindings share the dirtyFlags field under the object's lock. Because the layout declares
 * no variables or observable fields, a binding pass changes no views.
 */
package com.fennolor.art.studio.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cas.sweet.selfie.beauty.camera.R;

import com.airbnb.lottie.LottieAnimationView;

public class NotificationBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewIds = new SparseIntArray();
    public final LottieAnimationView lavSocialListUserNoData;
    public final ImageButton menuBack;
    public final ProgressBar pgbNotification;
    public final RecyclerView rcvSocialListNotification;
    public final RelativeLayout rltSocialListUserNoData;
    public final TextView textViewHeader;
    public final FrameLayout toolBar;
    private final RelativeLayout rootLayout;
    public final RelativeLayout contentLayout;
    /**
     * Starts as -1 so every bit reads as pending until the first binding pass clears it.
     */
    private long dirtyFlags = -1L;

    static {
        viewIds.put(R.id.tool_bar, 2);
        viewIds.put(R.id.menu_back, 3);
        viewIds.put(R.id.textView_header, 4);
        viewIds.put(R.id.rcv_social_list_notification, 5);
        viewIds.put(R.id.rlt_social_list_user_no_data, 6);
        viewIds.put(R.id.lav_social_list_user_no_data, 7);
        viewIds.put(R.id.pgb_notification, 8);
    }

    public NotificationBinding(DataBindingComponent bindingComponent, View view) {
        // The final 0 is the number of observed local fields, so onFieldChange never has a field
        // to react to.
        super(bindingComponent, view, 0);
        // Nine slots. Slots 0 and 1 come from the tags on the root and on the content layout, and
        // slots 2 to 8 come from viewIds. The size must exceed the largest index used.
        Object[] bindings = mapBindings(bindingComponent, view, 9, includes, viewIds);
        lavSocialListUserNoData = (LottieAnimationView) bindings[7];
        rootLayout = (RelativeLayout) bindings[0];
        rootLayout.setTag(null);
        menuBack = (ImageButton) bindings[3];
        pgbNotification = (ProgressBar) bindings[8];
        rcvSocialListNotification = (RecyclerView) bindings[5];
        contentLayout = (RelativeLayout) bindings[1];
        // contentLayout has no entry in viewIds; it is found by its tag, which is then cleared.
        contentLayout.setTag(null);
        rltSocialListUserNoData = (RelativeLayout) bindings[6];
        textViewHeader = (TextView) bindings[4];
        toolBar = (FrameLayout) bindings[2];
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 1L;
        }
        // Schedules a deferred pass instead of binding now, so several invalidations in a row lead
        // to one pass.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any nonzero value, including the initial -1, counts as pending.
            if (dirtyFlags != 0L) {
                return true;
            }
            return false;
        }
    }

    // Nothing is bound here; only the dirty flags are cleared.
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // False tells the caller the variable id is not recognized; this layout declares none.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
