/*
 * Exposes a layout whose root LinearLayout holds one RecyclerView, handing that list to callers as
 * a public field. The constructor resolves both views in a single mapBindings pass, tags the root
 * with this binding and schedules a rebind. No variables or observed fields exist, so a binding
 * pass only clears the dirty flag.
 */
package com.fennolor.art.studio.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import cas.sweet.selfie.beauty.camera.R;

public class LeaderBoardBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Maps a view id to its slot in the array returned by mapBindings. Slot 0 is the root, so the
     * list takes slot 1 and the array needs 2 entries.
     */
    private static final SparseIntArray viewIds = new SparseIntArray();
    private final LinearLayout leaderBoardLayout;
    /**
     * Pending-work bits, guarded by this. They start with every bit set, invalidateAll resets them
     * to 1 and executeBindings resets them to 0.
     */
    private long dirtyFlags = -1L;
    public final RecyclerView rcvLeaderBoardList;

    static {
        viewIds.put(R.id.rcv_leader_board_list, 1);
    }

    public LeaderBoardBinding(DataBindingComponent bindingComponent, View view) {
        super(bindingComponent, view, 0);
        Object[] bindings = mapBindings(bindingComponent, view, 2, includes, viewIds);
        leaderBoardLayout = (LinearLayout) bindings[0];
        // Removes the tag from the root once it has been matched to slot 0.
        leaderBoardLayout.setTag(null);
        rcvLeaderBoardList = (RecyclerView) bindings[1];
        setRootTag(view);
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
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
