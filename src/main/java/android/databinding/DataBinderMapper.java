/*
 * Resolves bindings in two steps keyed by the layout id: getLayoutId turns a root view's tag into
 * an id, and getDataBinder turns that id into a binding built on the view. An unknown tag gives 0
 * and an unknown id gives null, so neither step throws.
 */
package android.databinding;

import android.view.View;

import cas.sweet.selfie.beauty.camera.R;

import com.fennolor.art.studio.databinding.LeaderBoardBinding;
import com.fennolor.art.studio.databinding.NotificationBinding;
import com.fennolor.art.studio.databinding.SocialItemBinding;
import com.fennolor.art.studio.databinding.StickerFrameBinding;

/**
 * What a data binding build generates: maps each binding layout to its binding class, and a
 * binding layout's root tag to its layout id.
 */
class DataBinderMapper {
    static final int TARGET_MIN_SDK = 16;

    /**
     * Compares layoutId with the four layouts in turn. Any other id, including the 0 returned for
     * an unknown tag, gives null, so callers must check the result.
     */
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId == R.layout.item_social) return new SocialItemBinding(component, view);
        if (layoutId == R.layout.fragment_leader_board_type) return new LeaderBoardBinding(component, view);
        if (layoutId == R.layout.fragment_social_notification) return new NotificationBinding(component, view);
        if (layoutId == R.layout.fragment_sticker_frame) return new StickerFrameBinding(component, view);
        return null;
    }

    /**
     * For any views and any id this returns null, so no binding is built from several root views.
     */
    ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    int getLayoutId(String tag) {
        // A null tag is switched on as the empty string, because a switch on a null String throws
        // NullPointerException. The empty string then falls to default.
        switch (tag == null ? "" : tag) {
            case "layout/item_social_0":
                return R.layout.item_social;
            case "layout/fragment_leader_board_type_0":
                return R.layout.fragment_leader_board_type;
            case "layout/fragment_social_notification_0":
                return R.layout.fragment_social_notification;
            case "layout/fragment_sticker_frame_0":
                return R.layout.fragment_sticker_frame;
            default:
                // 0 marks a tag outside the four cases. For example, "layout/item_social_1"
                // returns 0.
                return 0;
        }
    }

    String convertBrIdToString(int id) {
        return null;
    }
}
