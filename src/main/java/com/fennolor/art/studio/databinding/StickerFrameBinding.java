/*
 * Exposes a sticker and frame picker layout: a paging RecyclerView plus an empty-state panel with
 * a Lottie animation. The constructor resolves the views with one mapBindings call over 4 slots
 * and queues a first binding pass. The layout has no variables, so passes only reset the shared
 * dirty flag under the lock.
 */
package com.fennolor.art.studio.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import cas.sweet.selfie.beauty.camera.R;

import com.airbnb.lottie.LottieAnimationView;

public class StickerFrameBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Slots 1 to 3 come from this table; slot 0, the root, is found by its tag.
     */
    private static final SparseIntArray viewIds = new SparseIntArray();
    public final LottieAnimationView lavStickerFrameNoData;
    public final RecyclerView rcvStickerFramePager;
    public final RelativeLayout rltStickerNoData;
    private final RelativeLayout rootLayout;
    private long dirtyFlags = -1L;

    static {
        viewIds.put(R.id.rcv_fragment_sticker_frame_pager, 1);
        viewIds.put(R.id.rlt_fragment_sticker_no_data, 2);
        viewIds.put(R.id.lav_fragment_sticker_frame_no_data, 3);
    }

    public StickerFrameBinding(DataBindingComponent bindingComponent, View view) {
        super(bindingComponent, view, 0);
        // Four slots, because the largest index used is 3.
        Object[] bindings = mapBindings(bindingComponent, view, 4, includes, viewIds);
        lavStickerFrameNoData = (LottieAnimationView) bindings[3];
        rootLayout = (RelativeLayout) bindings[0];
        // Clears the root's tag once it has been matched to slot 0.
        rootLayout.setTag(null);
        rcvStickerFramePager = (RecyclerView) bindings[1];
        rltStickerNoData = (RelativeLayout) bindings[2];
        // Attaches this binding to the root view so it can be looked up from there.
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Sets the flags under the lock so hasPendingBindings and executeBindings on other
            // threads see a consistent value.
            dirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Stays true from construction until the first pass, because the flag starts at -1.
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
        // No variable ids are accepted, since the layout declares none.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
