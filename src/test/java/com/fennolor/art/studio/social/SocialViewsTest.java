/*
 * Checks social views and adapters one at a time on a bare activity: TouchImageView zoom, the
 * generated data binding classes, the FeedAdapter footer and rebinding, back handling of the
 * comment and fullscreen fragments, and CommentAdapter rows and removal. Views go into one
 * FrameLayout content root and are measured and laid out by hand, so they get sizes without a full
 * screen layout.
 */
package com.fennolor.art.studio.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cas.sweet.selfie.beauty.camera.R;

import com.fennolor.art.studio.databinding.LeaderBoardBinding;
import com.fennolor.art.studio.databinding.SocialItemBinding;
import com.fennolor.art.studio.social.adapter.CommentAdapter;
import com.fennolor.art.studio.social.adapter.FeedAdapter;
import com.fennolor.art.studio.social.feed.CommentFragment;
import com.fennolor.art.studio.social.feed.FullscreenImageFragment;
import com.fennolor.art.studio.social.model.Comment;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;
import com.fennolor.art.studio.social.session.SocialState;
import com.fennolor.art.studio.social.widget.TouchImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SocialViewsTest {
    private Activity activity;
    /**
     * The content root each test adds its views to, so they have a parent and a window.
     */
    private FrameLayout root;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        activity.setContentView(root);
        // SocialState is static, so a current user left over from another test would change which
        // comment rows show a menu.
        SocialState.currentUser = null;
    }

    /**
     * The view is added first and then measured and laid out at exactly the given size, so its
     * size is known at once instead of after a later layout pass.
     */
    private void layout(View view, int width, int height) {
        root.addView(view, new FrameLayout.LayoutParams(width, height));
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    /**
     * Only the X scale is read; these tests scale the image evenly, so it stands for the zoom.
     */
    private static float scaleOf(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Test
    public void touchImageZoomsOnDoubleTapWithinLimitsAndResetsOnNewPicture() {
        TouchImageView view = new TouchImageView(activity);
        layout(view, 200, 200);
        view.setImageDrawable(new BitmapDrawable(activity.getResources(), Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        // A 100 by 100 picture fitted into the 200 by 200 view starts at scale 200 / 100 = 2.
        assertEquals(2f, scaleOf(view.getImageMatrix()), 0.01f);

        long t = SystemClock.uptimeMillis();
        // Two down-up pairs 100 ms apart at the same point form a double tap, which is expected to
        // double the zoom from 2 to 4.
        for (long at : new long[]{t, t + 100}) {
            view.onTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 100, 100, 0));
            view.onTouchEvent(MotionEvent.obtain(at, at + 10, MotionEvent.ACTION_UP, 100, 100, 0));
        }
        assertEquals(4f, scaleOf(view.getImageMatrix()), 0.01f);

        // The new 50 by 50 picture resets the zoom to its own fit, 200 / 50 = 4, so the value only
        // looks unchanged; the next picture proves the reset by going back to 2.
        view.setImageDrawable(new BitmapDrawable(activity.getResources(), Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888)));
        assertEquals(4f, scaleOf(view.getImageMatrix()), 0.01f);
        view.setImageDrawable(new BitmapDrawable(activity.getResources(), Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        assertEquals(2f, scaleOf(view.getImageMatrix()), 0.01f);
    }

    @Test
    public void bindingLayoutsMapToTheirBindings() {
        // Each layout must inflate to its own binding class, with the views it names present as
        // fields.
        SocialItemBinding item = DataBindingUtil.inflate(activity.getLayoutInflater(), R.layout.item_social, root, false);
        assertNotNull(item.btnItemSocialLike);
        assertNotNull(item.contentLayout);
        LeaderBoardBinding board = DataBindingUtil.inflate(activity.getLayoutInflater(), R.layout.fragment_leader_board_type, root, false);
        assertNotNull(board.rcvLeaderBoardList);
    }

    @Test
    public void postListFooterIsRemovedWhenTheEndIsReached() {
        List<Object> items = new ArrayList<>();
        items.add(new Post("p1", "a", "one", "file:///none.jpg", -1, null));
        FeedAdapter adapter = new FeedAdapter(items, activity, R.layout.item_social, R.layout.item_social_bottom, R.layout.item_social_ads);
        // With the footer on, one post shows as 2 items.
        adapter.setShowFooter(true);
        final List<String> events = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                events.add("removed " + positionStart);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                events.add("changed " + positionStart);
            }
        });
        assertEquals(2, adapter.getItemCount());
        adapter.hideLoadingFooter();
        assertEquals(1, adapter.getItemCount());
        // Hiding the footer is expected to send exactly one removal, at position 1, and no change
        // events.
        assertEquals(List.of("removed 1"), events);
    }

    @Test
    public void reboundPostAndAdRowsKeepNothingOfTheirEarlierBind() {
        Post named = new Post("p1", "a", "one", "file:///none.jpg", -1, null);
        // Only the first post has an author; the second has none, so it tests what a rebound row
        // drops.
        named.author = new User("a", "Alice", null, null, null);
        Post orphan = new Post("p2", "b", "two", "file:///none.jpg", -1, null);
        List<Object> items = new ArrayList<>();
        items.add(named);
        items.add(orphan);
        items.add(new com.facebook.ads.NativeAd(activity, "placement"));
        FeedAdapter adapter = new FeedAdapter(items, activity, R.layout.item_social, R.layout.item_social_bottom, R.layout.item_social_ads);
        RecyclerView.ViewHolder row = adapter.createViewHolder(root, adapter.getItemViewType(0));
        TextView title = (TextView) row.itemView.findViewById(R.id.txt_item_social_title);
        View avatar = row.itemView.findViewById(R.id.imv_social_avatar);
        adapter.bindViewHolder(row, 0);
        assertEquals("Alice", title.getText().toString());
        // Binding the authorless post into the same holder has to clear the name and the click
        // listeners left by the earlier bind.
        adapter.bindViewHolder(row, 1);
        assertEquals("", title.getText().toString());
        assertFalse(title.hasOnClickListeners());
        assertFalse(avatar.hasOnClickListeners());

        RecyclerView.ViewHolder ad = adapter.createViewHolder(root, adapter.getItemViewType(2));
        adapter.bindViewHolder(ad, 2);
        // Binding the ad row twice must leave a single child in the ad choices container, not one
        // per bind.
        adapter.bindViewHolder(ad, 2);
        assertEquals(1, ((android.view.ViewGroup) ad.itemView.findViewById(R.id.ad_choices_container)).getChildCount());
    }

    @Test
    public void commentsAndFullscreenImageCloseOnBackOutsideTheHomeScreen() {
        android.support.v7.app.AppCompatActivity host = Robolectric.buildActivity(android.support.v7.app.AppCompatActivity.class).setup().get();
        FrameLayout container = new FrameLayout(host);
        // The container takes the feed fragment's id, but the host is a plain activity, not the
        // home screen.
        container.setId(R.id.fml_main_feeds_fragment);
        host.setContentView(container);
        CommentFragment comments = CommentFragment.newInstance();
        comments.setPostContext(new Post("p1", "a", "", "", -1, null), null, 0);
        FullscreenImageFragment image = new FullscreenImageFragment();
        image.setImageUrl("file:///none.jpg");
        host.getSupportFragmentManager().beginTransaction().add(container.getId(), comments)
                .add(container.getId(), image).commitNow();
        // Each fragment is expected to remove itself on back or close; once pending transactions
        // run, none is left.
        comments.handleBackPressed();
        image.closeFragment();
        host.getSupportFragmentManager().executePendingTransactions();
        assertTrue(host.getSupportFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void commentRowsShowAuthorsAndAMenuOnOwnCommentsAndRemovalShrinksThePostList() {
        SocialState.currentUser = new User("me", "Me", null, null, null);
        Post post = new Post("p1", "a", "", "", -1, null);
        // Only the user's own comment carries an author, so the other row shows an empty name.
        Comment mine = new Comment("c1", "mine", System.currentTimeMillis(), "me");
        mine.author = SocialState.currentUser;
        Comment theirs = new Comment("c2", "theirs", System.currentTimeMillis(), "you");
        post.commentList.add(mine);
        post.commentList.add(theirs);

        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        CommentAdapter adapter = new CommentAdapter(activity);
        adapter.setComments(post.commentList);
        list.setAdapter(adapter);
        // 800 pixels is tall enough that both comment rows are laid out as children.
        layout(list, 400, 800);

        View first = list.getChildAt(0);
        View second = list.getChildAt(1);
        // The menu shows only on a comment whose author id matches the current user's.
        assertEquals(View.VISIBLE, first.findViewById(R.id.imb_item_comment_menu).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.imb_item_comment_menu).getVisibility());
        assertEquals("Me", ((android.widget.TextView) first.findViewById(R.id.txt_item_comment_name)).getText().toString());
        assertEquals("", ((android.widget.TextView) second.findViewById(R.id.txt_item_comment_name)).getText().toString());

        adapter.removeItem(0);
        assertEquals(1, post.commentList.size());
        // The adapter removes from the very list passed to setComments, so the post's own
        // commentList shrinks and the other comment stays.
        assertTrue(post.commentList.get(0) == theirs);
    }
}
