/*
 * Exercises the social data layer, namely UserService, PostService, NotificationService and the
 * config and leaderboard repositories, through Firebase after AppHost.installProviders, with
 * SocialTestSupport signing in and uploading. Every call is asynchronous: a test issues its writes
 * or reads, then calls idle() to run the pending work before asserting. fetchUser and page wrap a
 * single read so that its answer is ready once idle returns. SocialState.currentUser is static and
 * is cleared before each test. The tests cover paging order and cursors, follow bookkeeping on
 * both users, post counts, notification merging and removal, and leaderboard contents.
 */
package com.fennolor.art.studio.social;

import static com.fennolor.art.studio.social.SocialTestSupport.idle;
import static com.fennolor.art.studio.social.SocialTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fennolor.art.studio.AppHost;
import com.fennolor.art.studio.social.data.ConfigRepository;
import com.fennolor.art.studio.social.data.LeaderBoardRepository;
import com.fennolor.art.studio.social.data.NotificationService;
import com.fennolor.art.studio.social.data.PostService;
import com.fennolor.art.studio.social.data.UserService;
import com.fennolor.art.studio.social.model.Config;
import com.fennolor.art.studio.social.model.LeaderBoard;
import com.fennolor.art.studio.social.model.Notification;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;
import com.fennolor.art.studio.social.model.UserForNotification;
import com.fennolor.art.studio.social.session.SocialState;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SocialDataTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        AppHost.installProviders();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SocialState.currentUser = null;
    }


    private User fetchUser(String uid) {
        // A one-element array lets the anonymous listener hand back a result; it stays null if the
        // snapshot holds no user or the read is cancelled.
        final User[] out = new User[1];
        UserService.fetchUser(uid, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                out[0] = snapshot.getValue(User.class);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // The listener fires only while idle runs, so out[0] is read after it.
        idle();
        return out[0];
    }

    private Post upload(User author, String caption) throws Exception {
        return SocialTestSupport.upload(activity, author, caption);
    }

    private List<Post> page(String lastPostId, int size) {
        final List<List<Post>> out = new ArrayList<>();
        new PostService().loadPage(lastPostId, size, new PostService.PostsCallback() {
            @Override
            public void onPosts(List<Post> posts) {
                out.add(posts);
            }
        });
        idle();
        // Each loadPage must answer exactly once; a missing or repeated callback fails here.
        assertEquals("one answer", 1, out.size());
        return out.get(0);
    }

    @Test
    public void firstSignInCreatesTheUserRecord() throws Exception {
        User user = signIn("alice", "Alice");
        assertEquals("Alice", user.displayName);
        // Read back from the database, not from the returned object, which shows that first
        // sign-in wrote a record with email and display name.
        User stored = fetchUser("alice");
        assertEquals("alice@example.com", stored.email);
        assertEquals("Alice", stored.getDisplayName());
    }

    @Test
    public void uploadedPostsAreReadInPagesWithACursor() throws Exception {
        User alice = signIn("alice", "Alice");
        Post first = upload(alice, "one");
        Post second = upload(alice, "two");
        Post third = upload(alice, "three");
        assertNotNull(third);
        assertEquals(3, fetchUser("alice").postCount);
        assertTrue(new File(android.net.Uri.parse(first.imagePath).getPath()).isFile());

        // With no cursor the newest two come back oldest first: second, then third, so the newest
        // post is last in the page.
        List<Post> newest = page(null, 2);
        assertEquals(2, newest.size());
        assertEquals(second.postId, newest.get(0).postId);
        assertEquals(third.postId, newest.get(1).postId);
        assertEquals("Alice", newest.get(1).author.displayName);

        // The cursor post itself is included: paging from second gives first and second, so
        // consecutive pages share one post.
        List<Post> older = page(second.postId, 2);
        assertEquals(first.postId, older.get(0).postId);
        assertEquals(second.postId, older.get(1).postId);
    }

    @Test
    public void followAndUnfollowKeepBothUsersInStep() throws Exception {
        signIn("alice", "Alice");
        User bob = signIn("bob", "Bob");
        // A null callback is accepted; one follow writes bob into alice's followers, alice into
        // bob's following and a follow notification to alice.
        UserService.followUser("alice", bob, null);
        idle();
        assertEquals("bob", fetchUser("alice").followerList.get(0));
        assertEquals("alice", fetchUser("bob").followingList.get(0));
        assertEquals(Notification.TYPE_FOLLOW, fetchUser("alice").notificationsList.get(0).type);

        UserService.unfollowUser("alice", bob, null);
        idle();
        assertTrue(fetchUser("alice").followerList.isEmpty());
        assertTrue(fetchUser("bob").followingList.isEmpty());
        // Unfollowing also removes the follow notification it created.
        assertTrue(fetchUser("alice").notificationsList.isEmpty());

        // A user key with no record: both answer false.
        final List<Boolean> results = new ArrayList<>();
        NotificationService.NotificationCallback record = new NotificationService.NotificationCallback() {
            @Override
            public void onComplete(boolean success) {
                results.add(success);
            }
        };
        // "ghost" has no record, so each call reports false through its callback; both answers
        // come in call order.
        UserService.followUser("ghost", bob, record);
        UserService.unfollowUser("ghost", bob, record);
        idle();
        assertEquals(java.util.Arrays.asList(false, false), results);
    }

    @Test
    public void deletingAFreshlyUploadedPostCountsItOnce() throws Exception {
        User alice = signIn("alice", "Alice");
        Post post = upload(alice, "one");
        upload(alice, "two");
        new PostService().deletePost(activity, post, alice);
        idle();
        // Two uploads then one delete leave 1, not 0, so the post was counted down once.
        assertEquals(1, fetchUser("alice").postCount);
    }

    @Test
    public void overlappingLoadsOnOnePostServiceEachAnswerOnceWithTheirAuthors() throws Exception {
        User alice = signIn("alice", "Alice");
        upload(alice, "one");
        upload(alice, "two");
        PostService service = new PostService();
        final List<List<Post>> pages = new ArrayList<>();
        final List<List<Post>> byAuthor = new ArrayList<>();
        // All four requests are issued before idle, so they overlap on one service; each must get
        // its own single answer with the author filled in.
        service.loadPage(null, 2, pages::add);
        service.loadPage(null, 2, pages::add);
        service.getPostsByAuthor("alice", byAuthor::add);
        service.getPostsByAuthor("alice", byAuthor::add);
        idle();
        assertEquals(2, pages.size());
        assertEquals(2, byAuthor.size());
        for (List<Post> posts : pages) for (Post post : posts) assertEquals("Alice", post.author.displayName);
        for (List<Post> posts : byAuthor) for (Post post : posts) assertEquals("Alice", post.author.displayName);
    }

    @Test
    public void removingANotificationPassesOverAMissingEntryInTheStoredList() throws Exception {
        User alice = signIn("alice", "Alice");
        // ServerValue.TIMESTAMP is replaced by the database's own time when written.
        UserForNotification bob = new UserForNotification("bob", "Bob", null, null, ServerValue.TIMESTAMP);
        NotificationService.addNotificationToUser(0, bob, "p1", alice, Notification.TYPE_LIKE, null);
        idle();
        Notification like = fetchUser("alice").notificationsList.get(0);
        // Moving the like from index 0 to 1 and clearing index 0 leaves a gap at the front of the
        // stored list, which removeNotification must pass over to find the like.
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference("User/alice/notificationsList/1").setValue(like);
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference("User/alice/notificationsList/0").setValue(null);
        idle();
        final List<Boolean> results = new ArrayList<>();
        NotificationService.removeNotification("p1", "alice", "bob", null, Notification.TYPE_LIKE, results::add);
        idle();
        // One true answer, and the list ends empty, so the moved entry was found and removed.
        assertEquals(java.util.Arrays.asList(true), results);
        assertTrue(fetchUser("alice").notificationsList.isEmpty());
    }

    @Test
    public void configAndLeaderBoardAreRead() throws Exception {
        User alice = signIn("alice", "Alice");
        Post post = upload(alice, "photo");
        User bob = signIn("bob", "Bob");
        new PostService().likePost(post, bob, null);
        // This argument order makes alice a follower of bob, the reverse of followUser("alice",
        // bob) above.
        UserService.followUser("bob", alice, null);
        idle();

        final Object[] out = new Object[2];
        ConfigRepository.loadConfig(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                out[0] = snapshot.getValue(Config.class);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        LeaderBoardRepository.loadLeaderBoard(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                out[1] = snapshot.getValue(LeaderBoard.class);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        Config config = (Config) out[0];
        assertTrue(config.leaderBoardActive);
        // No config is written in this test, so the paging length read back equals the Config
        // constant.
        assertEquals(Config.FEEDS_PAGING_LENGTH, config.feedPagingLength);
        LeaderBoard board = (LeaderBoard) out[1];
        // Two boards: the first, type 1, ranks alice by her single like from bob; the second ranks
        // bob, who gained alice as a follower.
        assertEquals(2, board.list.size());
        assertEquals(1, board.list.get(0).type);
        assertEquals("alice", board.list.get(0).list.get(0).userId);
        assertEquals(1.0, board.list.get(0).list.get(0).likeTotal, 0);
        assertEquals("bob", board.list.get(1).list.get(0).userId);
    }

    @Test
    public void notificationsMergeByTypeAndPost() throws Exception {
        User alice = signIn("alice", "Alice");
        UserForNotification bob = new UserForNotification("bob", "Bob", null, null, ServerValue.TIMESTAMP);
        UserForNotification carol = new UserForNotification("carol", "Carol", null, null, ServerValue.TIMESTAMP);
        // Likes on the same post merge: bob and carol on p1 share one entry, carol on p2 gets her
        // own, and the two follows merge into a third.
        NotificationService.addNotificationToUser(0, bob, "p1", alice, Notification.TYPE_LIKE, null);
        NotificationService.addNotificationToUser(0, carol, "p1", alice, Notification.TYPE_LIKE, null);
        NotificationService.addNotificationToUser(0, carol, "p2", alice, Notification.TYPE_LIKE, null);
        NotificationService.addNotificationToUser(0, bob, null, alice, Notification.TYPE_FOLLOW, null);
        NotificationService.addNotificationToUser(0, carol, null, alice, Notification.TYPE_FOLLOW, null);
        idle();
        List<Notification> stored = fetchUser("alice").notificationsList;
        assertEquals(3, stored.size());
        // Entries keep the order of their first arrival, and user ids within an entry keep the
        // order they were added.
        assertEquals(java.util.Arrays.asList("bob", "carol"), stored.get(0).getListUserId());
        assertEquals(java.util.Arrays.asList("carol"), stored.get(1).getListUserId());
        assertEquals(java.util.Arrays.asList("bob", "carol"), stored.get(2).getListUserId());
        assertFalse(stored.get(0).seen);
    }

    @Test
    public void pagingStopsAtTheOldestPostAndAnEmptyFeedAnswers() throws Exception {
        // An empty feed still answers with an empty list rather than never calling back.
        assertTrue(page(null, 5).isEmpty());
        User alice = signIn("alice", "Alice");
        Post only = upload(alice, "only");
        // Paging from the only post returns just that post, so paging stops at the oldest.
        List<Post> last = page(only.postId, 5);
        assertEquals(1, last.size());
        // A size of -1 does not fail; with one post stored it returns that one post.
        assertEquals(1, page(null, -1).size());
    }
}
