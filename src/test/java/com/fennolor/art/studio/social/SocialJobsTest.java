/*
 * Drives the app's social features end to end under Robolectric, clicking real views and then
 * checking both the screen and the Firebase Realtime Database paths the app wrote. The tests set
 * up users and posts through SocialTestSupport first, write any "Config/" values the screen will
 * read, then open the home activity or the save screen. After each click the main looper is run
 * with AppHost.idle, because database callbacks and fragment work land there. Private helpers read
 * and write database paths synchronously, lay out RecyclerViews so their adapters yield rows, bind
 * one row for inspection, and reach the topmost popup menu through its window. Static SocialState
 * is cleared in setUp so no signed-in user carries from one test to the next.
 */
package com.fennolor.art.studio.social;

import static com.fennolor.art.studio.HomeSupport.grantStorageAndCamera;
import static com.fennolor.art.studio.HomeSupport.startHome;
import static com.fennolor.art.studio.social.SocialTestSupport.signIn;
import static com.fennolor.art.studio.social.SocialTestSupport.signOut;
import static com.fennolor.art.studio.social.SocialTestSupport.upload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cas.sweet.selfie.beauty.camera.R;

import com.fennolor.art.studio.AppHost;
import com.fennolor.art.studio.HomeSupport;
import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;
import com.fennolor.art.studio.social.session.SocialState;
import com.fennolor.art.studio.social.widget.TouchImageView;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;

/**
 * The qualifiers give a 360dp by 640dp screen at xhdpi, which is twice the base density, so the
 * screen is 720 by 1280 pixels; list() measures lists at exactly that size.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SocialJobsTest {
    /**
     * A bare activity whose only jobs are to be a context for uploads and SaveActivity intents and
     * to own the cache directory that test images are written to.
     */
    private Activity helper;

    @Before
    public void setUp() throws Exception {
        // Providers are installed before anything reads the database or auth, and permissions are
        // granted so that screens opened later don't stop to ask for them.
        AppHost.installProviders();
        grantStorageAndCamera();
        // SocialState is static and outlives a single test in the same JVM, so a user signed in by
        // an earlier test would otherwise still be current here.
        SocialState.currentUser = null;
        helper = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Plays Google's sign-in activity: answers LoginFragment's request 904 with the account. */
    public static void signInThroughGoogle(Activity home, String uid, String name) throws Exception {
        // Google's SignInButton hands its inner button's click to the listener.
        ((ViewGroup) home.findViewById(R.id.btn_social_register_sign_in)).getChildAt(0).performClick();
        // The click is expected to have started an activity for result; the test answers that
        // recorded request itself, since no real sign-in screen runs.
        org.robolectric.shadows.ShadowActivity.IntentForResult request = HomeSupport.nextRequest(home);
        // The expiry argument is huge but small enough that multiplying it by 1000 still fits in a
        // long.
        GoogleSignInAccount account = GoogleSignInAccount.create(uid, SocialTestSupport.idToken(uid, name),
                uid + "@example.com", name, null, Long.MAX_VALUE / 2000, uid, new HashSet<com.google.android.gms.common.api.Scope>());
        // The result goes back against the same request intent, so the activity's result handling
        // sees its own request code, with the account under the "googleSignInAccount" extra.
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        AppHost.idle();
    }

    /** Bob's posts, one a second apart, then Alice signed in as the app remembers her. */
    private List<Post> bobPostsThenAliceSignsIn(int count) throws Exception {
        // Bob signs in first so his user record exists before his posts name him as author.
        User bob = signIn("bob", "Bob");
        java.util.ArrayList<Post> posts = new java.util.ArrayList<>();
        for (int i = 1; i <= count; i++) {
            posts.add(upload(helper, bob, "post " + i));
            // Each post is a second later than the one before, so their times are distinct and
            // rising; the newest-first ordering the feed tests check depends on this.
            AppHost.advance(Duration.ofSeconds(1));
        }
        // Signing out before signing Alice in leaves SocialState.currentUser as Alice, which is
        // the viewer every caller expects. The list comes back in upload order, so index 0 is the
        // oldest post.
        signOut();
        signIn("alice", "Alice");
        return posts;
    }

    private static Object read(String path) {
        // A one-element array lets the anonymous listener hand the value back, since it can only
        // capture effectively final locals.
        final Object[] out = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // A path with no data gives null here, so callers wrap results in String.valueOf,
                // and "contains" checks then run against "null".
                out[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // The listener fires on the main looper, so the value is only filled in after this idle;
        // if the read is cancelled, null is returned.
        AppHost.idle();
        return out[0];
    }

    private static void set(String path, Object value) {
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
        // Idling lets the write finish before the caller opens a screen that reads the value.
        AppHost.idle();
    }

    /**
     * Starts the home activity and switches to the feed tab, idling so the first page of posts is
     * loaded and bound.
     */
    private static MainActivity openFeed() throws Exception {
        MainActivity home = startHome();
        home.findViewById(R.id.btn_main_feed).performClick();
        AppHost.idle();
        return home;
    }

    private static RecyclerView list(View root, int id) {
        // The list gets a layout pass here at the screen's pixel size, so it has a height and rows
        // before a test scrolls it or counts its items.
        RecyclerView list = (RecyclerView) root.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list;
    }

    /** The row the list shows at position, bound as the list binds it. */
    @SuppressWarnings("unchecked")
    private static View row(View root, int listId, int position) {
        RecyclerView list = list(root, listId);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // A fresh holder is built and bound rather than taking a laid-out child, so any position
        // can be read whether it is on screen or not. In the paging test, position 4 is the fifth
        // item once the second page has arrived.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        // The holder is never attached to the list, but listeners set during binding still fire on
        // performClick, which is how tests tap like, follow and comment buttons.
        return holder.itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Clicks the item at index in the popup menu that is showing. */
    @SuppressWarnings("unchecked")
    private static void popupItem(int index) throws Exception {
        // A popup menu lives in a window of its own, outside the activity's view tree, so the test
        // reads the private mViews list of window roots by reflection.
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Object instance = global.getMethod("getInstance").invoke(null);
        java.lang.reflect.Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        List<View> roots = (List<View>) views.get(instance);
        // The last root is taken as the popup shown most recently; its first ListView holds the
        // menu rows, and index 0 is the first entry.
        ListView menu = find(roots.get(roots.size() - 1), ListView.class);
        menu.performItemClick(menu.getChildAt(index), index, menu.getItemIdAtPosition(index));
        AppHost.idle();
    }

    /**
     * Depth-first search that returns the view itself if it matches, otherwise the first match
     * among its descendants in child order, or null.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void signInFromTheProfileTabOpensTheProfileAndABlockedUserIsSignedOut() throws Exception {
        MainActivity home = startHome();
        home.findViewById(R.id.btn_main_profile).performClick();
        AppHost.idle();
        signInThroughGoogle(home, "alice", "Alice");
        // Signing in from the profile tab is expected to set the current user and switch straight
        // to the profile view with her name.
        assertEquals("Alice", SocialState.currentUser.displayName);
        assertEquals(View.VISIBLE, home.findViewById(R.id.fml_main_profile_fragment).getVisibility());
        assertEquals("Alice", text(home.findViewById(R.id.fml_main_profile_fragment), R.id.txt_profile_user_name));

        signOut();
        // Bob signs in once so his user record exists; only then can the flag be written onto it.
        signIn("bob", "Bob");
        signOut();
        set("User/bob/reportStatus", 1);
        MainActivity again = startHome();
        again.findViewById(R.id.btn_main_profile).performClick();
        AppHost.idle();
        // With reportStatus set to 1, signing in again is expected to end with no current user,
        // Firebase signed out, and the blocked-user dialog.
        signInThroughGoogle(again, "bob", "Bob");
        assertNull(SocialState.currentUser);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        AlertDialog blocked = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(again.getString(R.string.block_user_message), shadowOf(blocked).getMessage().toString());
    }

    @Test
    public void feedShowsPostsNewestFirstAndPagesByKey() throws Exception {
        set("Config/feedPagingLength", 3);
        // Paging length 3 with five posts: the first page shows posts 5, 4 and 3 plus the loading
        // footer.
        bobPostsThenAliceSignsIn(5);
        MainActivity home = openFeed();
        View feed = home.findViewById(R.id.fml_main_feeds_fragment);
        RecyclerView list = list(feed, R.id.rcv_social_main);
        // Three posts and the loading footer.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("post 5", text(row(feed, R.id.rcv_social_main, 0), R.id.txt_item_social_caption));
        assertEquals("Bob", text(row(feed, R.id.rcv_social_main, 0), R.id.txt_item_social_title));
        // 2000 pixels is past the 1280-pixel list, enough to reach the footer and ask for the page
        // after post 3.
        list.scrollBy(0, 2000);
        AppHost.idle();
        // The next page: posts 2 and 1, then the end.
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals("post 1", text(row(feed, R.id.rcv_social_main, 4), R.id.txt_item_social_caption));

        // A reload, as after a sign-in, keeps one divider.
        com.fennolor.art.studio.helpers.FragmentNavigator.findSocialFeedFragment(home).reload();
        AppHost.idle();
        assertEquals(1, list.getItemDecorationCount());
    }

    @Test
    public void likeAndUnlikeAPostNotifiesItsAuthor() throws Exception {
        Post post = bobPostsThenAliceSignsIn(1).get(0);
        View feed = openFeed().findViewById(R.id.fml_main_feeds_fragment);
        row(feed, R.id.rcv_social_main, 0).findViewById(R.id.btn_item_social_like).performClick();
        AppHost.idle();
        // The row is bound again after the click so the label reflects the liked state now held by
        // the adapter.
        assertEquals("Unlike", text(row(feed, R.id.rcv_social_main, 0), R.id.txt_item_social_like_btn));
        assertTrue(String.valueOf(read("Post/" + post.postId + "/likedList")).contains("alice"));
        // Liking also writes a notification into the author's list, and the unlike below is
        // expected to take that notification away again.
        assertTrue(String.valueOf(read("User/bob/notificationsList")).contains("alice"));

        row(feed, R.id.rcv_social_main, 0).findViewById(R.id.btn_item_social_like).performClick();
        AppHost.idle();
        assertEquals("Like", text(row(feed, R.id.rcv_social_main, 0), R.id.txt_item_social_like_btn));
        assertFalse(String.valueOf(read("Post/" + post.postId + "/likedList")).contains("alice"));
        assertFalse(String.valueOf(read("User/bob/notificationsList")).contains("alice"));
    }

    @Test
    public void commentIsAddedWithItsAuthorAndOwnCommentIsDeleted() throws Exception {
        Post post = bobPostsThenAliceSignsIn(1).get(0);
        MainActivity home = openFeed();
        View feed = home.findViewById(R.id.fml_main_feeds_fragment);
        row(feed, R.id.rcv_social_main, 0).findViewById(R.id.btn_item_social_comment).performClick();
        AppHost.idle();
        ((TextView) home.findViewById(R.id.edt_comment_social_comment)).setText("Nice frame");
        home.findViewById(R.id.imv_comment_social_post_btn).performClick();
        AppHost.idle();
        // The comment screen opens over the feed, so its list is found from the window's decor
        // view, not from the feed fragment.
        View comment = row(home.getWindow().getDecorView(), R.id.rcv_comment_social_list, 0);
        assertTrue(String.valueOf(read("Post/" + post.postId + "/commentList")).contains("Nice frame"));
        assertTrue(String.valueOf(read("User/bob/notificationsList")).contains("alice"));

        comment.findViewById(R.id.imb_item_comment_menu).performClick();
        // The first entry of the menu on one's own comment leads to a confirm dialog, which the
        // next line accepts.
        popupItem(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        // The deleted comment was the only one, so the whole commentList path is expected to be
        // gone, not just emptied.
        assertNull(read("Post/" + post.postId + "/commentList"));
        assertFalse(String.valueOf(read("User/bob/notificationsList")).contains("alice"));
        assertEquals(0, list(home.getWindow().getDecorView(), R.id.rcv_comment_social_list).getAdapter().getItemCount());
    }

    @Test
    public void followFromTheFeedThenUnfollowFromTheAuthorsProfile() throws Exception {
        bobPostsThenAliceSignsIn(1);
        MainActivity home = openFeed();
        View feed = home.findViewById(R.id.fml_main_feeds_fragment);
        View post = row(feed, R.id.rcv_social_main, 0);
        // On another's post the follow button stands clear of the author's name.
        post.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        post.layout(0, 0, 720, post.getMeasuredHeight());
        // On another user's post the follow button has to start at or past the right edge of the
        // author's name.
        assertTrue(post.findViewById(R.id.btn_item_social_follow).getLeft() >= post.findViewById(R.id.txt_item_social_title).getRight());
        post.findViewById(R.id.btn_item_social_follow).performClick();
        AppHost.idle();
        assertTrue(String.valueOf(read("User/bob/followerList")).contains("alice"));
        assertTrue(String.valueOf(read("User/alice/followingList")).contains("bob"));

        // Tapping the author's name opens that author's profile, where the follow button should
        // already read as following.
        row(feed, R.id.rcv_social_main, 0).findViewById(R.id.txt_item_social_title).performClick();
        AppHost.idle();
        TextView follow = (TextView) feed.getRootView().findViewById(R.id.btn_profile_follow);
        assertEquals(home.getString(R.string.following), follow.getText().toString());
        follow.performClick();
        AppHost.idle();
        assertFalse(String.valueOf(read("User/bob/followerList")).contains("alice"));
        assertEquals(home.getString(R.string.follow), follow.getText().toString());
    }

    @Test
    public void postAPhotoFromTheSaveScreenThenTheProfileOpens() throws Exception {
        signIn("alice", "Alice");
        java.io.File image = HomeSupport.photo("SweetSelfie/saved.jpg");
        Activity save = AppHost.start(new Intent(helper, com.fennolor.art.studio.activity.SaveActivity.class)
                .putExtra("imagePath", image.getAbsolutePath()));
        // The image must exist when the post dialog opens.
        save.findViewById(R.id.ll_save_social_post_feed).performClick();
        AppHost.idle();
        ((TextView) save.findViewById(R.id.edt_post_dialog_content)).setText("My selfie");
        save.findViewById(R.id.ll_post_dialog_share).performClick();
        AppHost.idle();
        // After a successful share the uploaded post is kept in SocialState.currentPost, and the
        // save screen starts home with openProfile set and then finishes.
        assertEquals("My selfie", SocialState.currentPost.caption);
        assertTrue(String.valueOf(read("Post")).contains("My selfie"));
        Intent home = shadowOf(save).getNextStartedActivity();
        assertTrue(home.getBooleanExtra("openProfile", false));
        assertTrue(save.isFinishing());
    }

    @Test
    public void leavingThePostDialogWhileAFailingUploadRunsKeepsTheSaveScreenUp() throws Exception {
        signIn("alice", "Alice");
        java.io.File image = HomeSupport.photo("SweetSelfie/gone.jpg");
        android.support.v4.app.FragmentActivity save = (android.support.v4.app.FragmentActivity) AppHost.start(
                new Intent(helper, com.fennolor.art.studio.activity.SaveActivity.class).putExtra("imagePath", image.getAbsolutePath()));
        save.findViewById(R.id.ll_save_social_post_feed).performClick();
        AppHost.idle();
        // Deleting the file after the dialog is open makes the upload fail.
        assertTrue(image.delete());
        save.findViewById(R.id.ll_post_dialog_share).performClick();
        // The dialog fragment is removed right after the share click and before the looper runs,
        // so the failure result arrives with no dialog on screen.
        for (android.support.v4.app.Fragment fragment : save.getSupportFragmentManager().getFragments())
            if (fragment instanceof com.fennolor.art.studio.social.feed.PostDialogFragment)
                save.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        AppHost.idle();
        // The failure is expected to be reported as a toast while the save screen stays up, with
        // no current post kept.
        assertEquals(save.getString(R.string.connect_internet_problem), ShadowToast.getTextOfLatestToast());
        assertNull(SocialState.currentPost);
    }

    @Test
    public void profileShowsCountsPostsAPostsDetailFollowersAndLogsOut() throws Exception {
        List<Post> posts = bobPostsThenAliceSignsIn(2);
        // Alice follows Bob directly through the service, with no callback, so Bob's profile will
        // count one follower.
        com.fennolor.art.studio.social.data.UserService.followUser("bob", SocialState.currentUser, null);
        AppHost.idle();
        signOut();
        signIn("bob", "Bob");
        MainActivity home = startHome();
        home.findViewById(R.id.btn_main_profile).performClick();
        AppHost.idle();
        View profile = home.findViewById(R.id.fml_main_profile_fragment);
        assertEquals("2", text(profile, R.id.txt_profile_posted));
        assertEquals("1", text(profile, R.id.txt_profile_follower));
        assertEquals(2, list(profile, R.id.rcv_profile_list_post).getAdapter().getItemCount());

        // Tapping the first grid tile opens the post detail list in place.
        row(profile, R.id.rcv_profile_list_post, 0).findViewById(R.id.imv_item_profile_social).performClick();
        AppHost.idle();
        // The grid shows the newest first; the detail opens at the post tapped.
        assertEquals(posts.get(1).caption, text(row(profile, R.id.rcv_social_main, 0), R.id.txt_item_social_caption));
        home.onBackPressed();
        AppHost.idle();

        profile.findViewById(R.id.ll_profile_follower).performClick();
        AppHost.idle();
        View follower = row(profile.getRootView(), R.id.rcv_social_list_user, 0);
        assertEquals("Alice", text(follower, R.id.txt_item_user_name));
        // Following back from the list.
        follower.findViewById(R.id.btn_item_user_follow).performClick();
        AppHost.idle();
        assertTrue(String.valueOf(read("User/alice/followerList")).contains("bob"));
        home.onBackPressed();
        AppHost.idle();

        profile.findViewById(R.id.imb_profile_setting).performClick();
        // The second entry of the settings menu logs out: both the app's user and Firebase's user
        // are cleared, and the profile view is hidden.
        popupItem(1);
        assertNull(SocialState.currentUser);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.fml_main_profile_fragment).getVisibility());
    }

    /**
     * Native graphics mode gives real bitmap decoding and drawing, which loading the picked photo
     * and the cropped file needs.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void editProfileSavesNameGenderAndTheCroppedAvatar() throws Exception {
        signIn("alice", "Alice");
        MainActivity home = startHome();
        home.findViewById(R.id.btn_main_profile).performClick();
        AppHost.idle();
        home.findViewById(R.id.imb_profile_setting).performClick();
        popupItem(0);
        ((TextView) home.findViewById(R.id.edt_profile_edit_display_name)).setText("Alice B");
        ((android.widget.Spinner) home.findViewById(R.id.spn_profile_edit_gender)).setSelection(1);
        home.findViewById(R.id.imv_profile_edit_avatar).performClick();
        // The picked photo is handed back, and the app is expected to ask a crop screen for a
        // square next.
        HomeSupport.answer(home, HomeSupport.picked(HomeSupport.photo("face.jpg")));
        // The crop screen is asked for a square and writes where it is told.
        org.robolectric.shadows.ShadowActivity.IntentForResult crop = HomeSupport.nextRequest(home);
        assertEquals(1, crop.intent.getIntExtra("aspect_x", 0));
        android.net.Uri output = crop.intent.getParcelableExtra("output");
        // No crop activity runs, so the test writes a 200 by 200 red image to the Uri the app
        // asked for, as a crop screen would, before sending RESULT_OK.
        java.nio.file.Files.copy(HomeSupport.photo("square.jpg", 200, 200, android.graphics.Color.RED).toPath(),
                new java.io.File(output.getPath()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        shadowOf(home).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("output", output));
        AppHost.idle();
        home.findViewById(R.id.imb_profile_edit_done).performClick();
        AppHost.idle();
        assertEquals("Alice B", read("User/alice/displayName"));
        assertEquals(2L, ((Number) read("User/alice/gender")).longValue());
        String avatar = (String) read("User/alice/avatarUrl");
        // The stored avatar is a file Uri, and the file at its path has to hold the cropped image.
        assertTrue(new java.io.File(android.net.Uri.parse(avatar).getPath()).length() > 0);
        assertEquals("Alice B", text(home.findViewById(R.id.fml_main_profile_fragment), R.id.txt_profile_user_name));
    }

    @Test
    public void notificationBadgeListAndOpeningThePostBehindOne() throws Exception {
        // Alice signs in once so her user record exists before she likes Bob's post.
        User alice = signIn("alice", "Alice");
        signOut();
        User bob = signIn("bob", "Bob");
        Post post = upload(helper, bob, "liked one");
        new com.fennolor.art.studio.social.data.PostService().likePost(post, alice, null);
        AppHost.idle();
        signOut();
        // Bob signs in again so the current user is reloaded with the notification that the like
        // just wrote.
        signIn("bob", "Bob");
        MainActivity home = openFeed();
        View feed = home.findViewById(R.id.fml_main_feeds_fragment);
        assertEquals(View.VISIBLE, feed.findViewById(R.id.txt_social_badge).getVisibility());
        assertEquals("1", text(feed, R.id.txt_social_badge));

        feed.findViewById(R.id.fml_notification_badge).performClick();
        AppHost.idle();
        // Tapping a like notification opens the post it is about.
        row(feed, R.id.rcv_social_list_notification, 0).performClick();
        AppHost.idle();
        // The feed's list is laid out first; then the first list with that id in the whole window
        // is read for the post that opened.
        RecyclerView shown = list(feed, R.id.rcv_social_main);
        View opened = row(((View) shown.getParent()).getRootView(), R.id.rcv_social_main, 0);
        assertEquals("liked one", text(opened, R.id.txt_item_social_caption));
    }

    @Test
    public void aFollowNotificationOpensTheFollowersProfileAndTwoFollowersTheirList() throws Exception {
        User carol = signIn("carol", "Carol");
        // Signing in as Bob without signing out replaces Carol as the current user.
        signIn("bob", "Bob");
        com.fennolor.art.studio.social.data.UserService.followUser("bob", carol, null);
        AppHost.idle();
        View feed = openFeed().findViewById(R.id.fml_main_feeds_fragment);
        feed.findViewById(R.id.fml_notification_badge).performClick();
        AppHost.idle();
        row(feed, R.id.rcv_social_list_notification, 0).performClick();
        AppHost.idle();
        // With one follower, a follow notification opens that follower's profile in the feed area.
        assertEquals("Carol", text(feed, R.id.txt_profile_user_name));

        signOut();
        User dave = signIn("dave", "Dave");
        com.fennolor.art.studio.social.data.UserService.followUser("bob", dave, null);
        AppHost.idle();
        signIn("bob", "Bob");
        feed = openFeed().findViewById(R.id.fml_main_feeds_fragment);
        feed.findViewById(R.id.fml_notification_badge).performClick();
        AppHost.idle();
        row(feed, R.id.rcv_social_list_notification, 0).performClick();
        AppHost.idle();
        // Once Carol and Dave both follow Bob, the notification is expected to open a list of the
        // two followers, not one profile.
        assertEquals(2, list(feed, R.id.rcv_social_list_user).getAdapter().getItemCount());
    }

    @Test
    public void aNotificationArrivingWhileHomeIsOpenBadgesTheFeedAndShowsTheSnackbar() throws Exception {
        User alice = signIn("alice", "Alice");
        signOut();
        Post post = upload(helper, signIn("bob", "Bob"), "new one");
        MainActivity home = startHome();
        // The home badge starts hidden and shows only when a notification arrives while home is
        // open.
        assertEquals(View.GONE, home.findViewById(R.id.vie_home_feed_badge).getVisibility());
        new com.fennolor.art.studio.social.data.PostService().likePost(post, alice, null);
        AppHost.idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.vie_home_feed_badge).getVisibility());
        // The snackbar is found by its content layout class anywhere under the decor view.
        TextView snackbar = find(home.getWindow().getDecorView(), android.support.design.widget.SnackbarContentLayout.class).getMessageView();
        assertEquals("You have new notifications", snackbar.getText().toString());
    }

    @Test
    public void leaderBoardRanksUsersAndFollowsFromTheBoard() throws Exception {
        Post post = bobPostsThenAliceSignsIn(1).get(0);
        // Alice likes Bob's post so Bob has a score on the board.
        new com.fennolor.art.studio.social.data.PostService().likePost(post, SocialState.currentUser, null);
        AppHost.idle();
        MainActivity home = startHome();
        home.findViewById(R.id.btn_main_leader_board).performClick();
        AppHost.idle();
        View board = home.findViewById(R.id.fml_main_leader_board_fragment);
        assertEquals(View.VISIBLE, board.getVisibility());
        // Each board is expected to have at least two tabs in its header list.
        assertTrue(list(board, R.id.rcv_leader_board_header).getAdapter().getItemCount() >= 2);
        // Position 1 is expected to hold the top-ranked user, shown with the rank before the name.
        View first = row(board, R.id.rcv_leader_board_list, 1);
        assertEquals("1. Bob", text(first, R.id.txt_item_user_name));
        first.findViewById(R.id.btn_item_user_follow).performClick();
        AppHost.idle();
        assertTrue(String.valueOf(read("User/bob/followerList")).contains("alice"));
    }

    @Test
    public void leaderBoardShowsTheMaintenanceMessageWhenTurnedOff() throws Exception {
        set("Config/leaderBoardActive", false);
        set("Config/leaderBoardMaintenanceMessage", "Back soon");
        MainActivity home = startHome();
        home.findViewById(R.id.btn_main_leader_board).performClick();
        AppHost.idle();
        assertEquals("Back soon", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.fml_main_leader_board_fragment).getVisibility());
    }

    @Test
    public void tappingAPostsImageOpensItFullscreenAndBackCloses() throws Exception {
        bobPostsThenAliceSignsIn(1);
        MainActivity home = openFeed();
        View feed = home.findViewById(R.id.fml_main_feeds_fragment);
        row(feed, R.id.rcv_social_main, 0).findViewById(R.id.imv_item_social_preview).performClick();
        AppHost.idle();
        // The fullscreen view is expected to be the zoomable TouchImageView; after back, no view
        // with that id is left.
        assertTrue(home.findViewById(R.id.imv_fullscreen_social) instanceof TouchImageView);
        home.findViewById(R.id.imb_fullscreen_social_back).performClick();
        AppHost.idle();
        assertNull(home.findViewById(R.id.imv_fullscreen_social));
    }

    // The rules the jobs rest on.

    @Test
    public void likeAndFollowTakeOneRequestAtATime() throws Exception {
        Post post = bobPostsThenAliceSignsIn(1).get(0);
        View feed = openFeed().findViewById(R.id.fml_main_feeds_fragment);
        View row = row(feed, R.id.rcv_social_main, 0);
        // A second tap while the first request runs is dropped, so it doesn't undo the first.
        row.findViewById(R.id.btn_item_social_like).performClick();
        row.findViewById(R.id.btn_item_social_like).performClick();
        row.findViewById(R.id.btn_item_social_follow).performClick();
        row.findViewById(R.id.btn_item_social_follow).performClick();
        AppHost.idle();
        assertTrue(String.valueOf(read("Post/" + post.postId + "/likedList")).contains("alice"));
        assertTrue(String.valueOf(read("User/bob/followerList")).contains("alice"));
    }

    @Test
    public void aPhotoOverTheUploadLimitIsNotPosted() throws Exception {
        set("Config/maxLengthUploadImage", 1024 * 1024);
        signIn("alice", "Alice");
        MainActivity home = startHome();
        java.io.File big = new java.io.File(helper.getCacheDir(), "big.jpg");
        java.nio.file.Files.write(big.toPath(), new byte[1024 * 1024 + 1]);
        Activity save = AppHost.start(new Intent(home, com.fennolor.art.studio.activity.SaveActivity.class)
                .putExtra("imagePath", big.getAbsolutePath()));
        save.findViewById(R.id.ll_save_social_post_feed).performClick();
        AppHost.idle();
        save.findViewById(R.id.ll_post_dialog_share).performClick();
        AppHost.idle();
        // The toast names the limit in megabytes: 1048576 / 1024 / 1024 gives " 1MB".
        assertEquals(save.getString(R.string.exceeded_upload_photo) + " 1MB", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertNull(read("Post"));
    }

    @Test
    public void expiredNotificationsArePrunedWhenHomeCloses() throws Exception {
        User alice = signIn("alice", "Alice");
        User carol = signIn("carol", "Carol");
        // Bob ends as the current user, so the like and follow below write notifications into his
        // list.
        User bob = signIn("bob", "Bob");
        new com.fennolor.art.studio.social.data.PostService().likePost(upload(helper, bob, "old"), alice, null);
        com.fennolor.art.studio.social.data.UserService.followUser("bob", carol, null);
        AppHost.idle();
        // Alice's like, made three days old here.
        int like = String.valueOf(((List<?>) read("User/bob/notificationsList")).get(0)).contains("alice") ? 0 : 1;
        set("User/bob/notificationsList/" + like + "/dateTime/value", System.currentTimeMillis() - Duration.ofDays(3).toMillis());
        // Signing in again loads both notifications, the aged one included, into the current user.
        signIn("bob", "Bob");
        assertEquals(2, SocialState.currentUser.notificationsList.size());
        // The activity runs its whole life through destroy, which is where old notifications are
        // expected to be dropped.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        AppHost.idle();
        String left = String.valueOf(read("User/bob/notificationsList"));
        // Only Carol's recent follow is expected to remain; the message shows what was left if the
        // check fails.
        assertTrue(left, left.contains("carol") && !left.contains("alice"));
    }

    @Test
    public void aForcedUpdateKeepsTheSocialTabsClosedAndAnOptionalOneDoesNot() throws Exception {
        set("Config/forceUpdateVersionCode", 7);
        set("Config/forceUpdateStatus", 2);
        MainActivity home = startHome();
        // With a forced update pending, neither tab opens: the feed stays hidden and the sign-in
        // screen is never shown.
        home.findViewById(R.id.btn_main_feed).performClick();
        home.findViewById(R.id.btn_main_profile).performClick();
        AppHost.idle();
        assertEquals(View.INVISIBLE, home.findViewById(R.id.fml_main_feeds_fragment).getVisibility());
        assertNull(home.findViewById(R.id.btn_social_register_sign_in));

        // The home screen already holds the config, so the status is changed on SocialState.config
        // itself rather than in the database.
        SocialState.config.forceUpdateStatus = 1;
        home.findViewById(R.id.btn_main_feed).performClick();
        AppHost.idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.fml_main_feeds_fragment).getVisibility());
    }
}
