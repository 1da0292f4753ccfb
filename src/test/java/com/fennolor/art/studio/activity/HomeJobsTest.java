/*
 * Robolectric tests of the home screen, MainActivity: the catalog, frame and favourite lists; the
 * edit, frame, camera, share, collage and collection buttons; the rate and Facebook links; and the
 * back key. setUp clears the shared catalog and serves packs from a local HTTP server. It then
 * opens the home screen and waits until the sticker list has an adapter, which is the sign that
 * the catalog has loaded. Pickers are answered through HomeSupport.answer with files made by
 * photo, and the started intents are read from the activity's shadow.
 */
package com.fennolor.art.studio.activity;

import static com.fennolor.art.studio.HomeSupport.answer;
import static com.fennolor.art.studio.HomeSupport.grantStorageAndCamera;
import static com.fennolor.art.studio.HomeSupport.photo;
import static com.fennolor.art.studio.HomeSupport.picked;
import static com.fennolor.art.studio.HomeSupport.startHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ImageView;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cas.sweet.selfie.beauty.camera.R;

import com.fennolor.art.studio.AppHost;
import com.fennolor.art.studio.MediaStoreFake;
import com.fennolor.art.studio.collage.CollageArtActivity;
import com.fennolor.art.studio.gallery.GalleryFragment;
import com.fennolor.art.studio.preview.CollectionFragment;
import com.fennolor.art.studio.helpers.FragmentNavigator;
import com.fennolor.art.studio.logging.Settings;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    /**
     * The local pack server; it is started in setUp and stopped with no delay in tearDown.
     */
    private HttpServer server;
    private MainActivity home;

    @Before
    public void setUp() throws Exception {
        // The catalog is static, so it is cleared here to make each home screen load it again from
        // the server.
        Settings.catalog = null;
        AppHost.installProviders();
        server = AppHost.startPackServer();
        home = startHome();
        final RecyclerView stickers = (RecyclerView) home.findViewById(R.id.rcv_main_sticker_list);
        // The adapter is set only after the catalog load finishes, so the test polls for it.
        assertTrue(AppHost.runUntil(() -> stickers.getAdapter() != null));
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void clickListItem(int listId, int position) {
        RecyclerView list = (RecyclerView) home.findViewById(listId);
        // A RecyclerView makes view holders only after measure and layout, so a fixed 1080x300
        // size is forced first. Without it, findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 300);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        AppHost.idle();
    }

    @Test
    public void catalogItemOpensThePreviewAndTheMoreCellOpensTheShops() {
        // The first sticker opens the thumbnail preview, and back closes it again.
        clickListItem(R.id.rcv_main_sticker_list, 0);
        assertNotNull(FragmentNavigator.findThumbnailPreviewFragment(home));
        home.onBackPressed();
        AppHost.idle();
        assertNull(FragmentNavigator.findThumbnailPreviewFragment(home));

        // Position 1 in the frame list is the cell that opens the frame shop, with request code
        // 3011 and the frame flag set.
        clickListItem(R.id.rcv_main_frame_list, 1);
        org.robolectric.shadows.ShadowActivity.IntentForResult shop = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(ShopActivity.class.getName(), shop.intent.getComponent().getClassName());
        assertTrue(shop.intent.getBooleanExtra("is_frame_shop", false));
        assertEquals(3011, shop.requestCode);
    }

    @Test
    public void favouriteOpensTheEditorWithThatStickerCategory() throws Exception {
        grantStorageAndCamera();
        clickListItem(R.id.rcv_main_favorite_list, 1);
        // answer returns the request the home made, here a chooser, and feeds it the picked file.
        // The home then starts the editor with the favourite's sticker category.
        Intent chooser = answer(home, picked(photo("fav.jpg")));
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent editor = shadowOf(home).getNextStartedActivity();
        assertEquals(FrameEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("Heart Crown", editor.getStringExtra("selectedSticker"));
        assertTrue(editor.getStringExtra("selectedImagePath").endsWith("fav.jpg"));
    }

    @Test
    public void editAndFrameButtonsPickAnImageThenOpenTheEditor() throws Exception {
        grantStorageAndCamera();
        File image = photo("edit.jpg");
        home.findViewById(R.id.rlt_main_edit_btn).performClick();
        answer(home, picked(image));
        Intent editor = shadowOf(home).getNextStartedActivity();
        // The edit button opens the editor with frame type -2 and the frame button with -3; both
        // pass the picked path unchanged.
        assertEquals(-2, editor.getIntExtra("selectedFrameType", 0));
        assertEquals(image.getAbsolutePath(), editor.getStringExtra("selectedImagePath"));

        home.findViewById(R.id.rlt_main_frame_btn).performClick();
        answer(home, picked(image));
        assertEquals(-3, shadowOf(home).getNextStartedActivity().getIntExtra("selectedFrameType", 0));
    }

    @Test
    public void cameraButtonTakesAPhotoIntoTheExternalRootThenOpensTheEditor() throws Exception {
        grantStorageAndCamera();
        home.findViewById(R.id.rlt_main_camera_btn).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertNotNull(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // The capture result carries null data, so the home must rely on the output file it gave
        // the camera. The file is made before the result is delivered, and the editor gets that
        // path.
        File taken = photo("pic.jpg");
        shadowOf(home).receiveResult(camera.intent, android.app.Activity.RESULT_OK, null);
        AppHost.idle();
        Intent editor = shadowOf(home).getNextStartedActivity();
        assertEquals(taken.getAbsolutePath(), editor.getStringExtra("selectedImagePath"));
    }

    @Test
    public void shareInstantPicksAnImageForTheSaveScreen() throws Exception {
        grantStorageAndCamera();
        File image = photo("share.jpg");
        home.findViewById(R.id.rlt_main_btn_share_intant).performClick();
        answer(home, picked(image));
        Intent save = shadowOf(home).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), save.getComponent().getClassName());
        // The share button skips the editor and hands the picked image straight to SaveActivity.
        assertEquals(image.getAbsolutePath(), save.getStringExtra("imagePath"));
    }

    @Test
    public void rateOpensTheStoreAndFacebookOpensThePage() {
        home.findViewById(R.id.imb_main_rate).performClick();
        Intent store = shadowOf(home).getNextStartedActivity();
        // The rate link is a market URI with the app's own package name.
        assertEquals("market://details?id=" + home.getPackageName(), store.getDataString());
        home.findViewById(R.id.imb_main_fb_page).performClick();
        assertTrue(shadowOf(home).getNextStartedActivity().getDataString().startsWith("https://www.facebook.com/"));
    }

    @Test
    public void backClosesTheOpenOverlayThenTwoPressesWithinTwoSecondsExit() {
        // While an overlay is open, back closes it and does not count toward exit.
        clickListItem(R.id.rcv_main_sticker_list, 0);
        home.onBackPressed();
        AppHost.idle();
        assertNull(FragmentNavigator.findThumbnailPreviewFragment(home));
        assertTrue(!home.isFinishing());

        home.onBackPressed();
        // The first back on the bare home screen only shows the press-again toast.
        assertEquals(home.getString(R.string.save_image_lib_press_back), ShadowToast.getTextOfLatestToast());
        // Three seconds pass, more than the two-second window, so the next press counts as a first
        // press again and does not exit.
        AppHost.advance(Duration.ofSeconds(3));
        home.onBackPressed();
        assertTrue(!home.isFinishing());
        // A second press right after the first one finishes the activity.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    /**
     * Forces a 720x1280 size so RecyclerView and ViewPager children exist before they are clicked.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1280);
    }

    @Test
    public void collagePicksPhotosFromAnAlbumLaysThemOutAndSavesThem() throws Exception {
        grantStorageAndCamera();
        MediaStoreFake media = MediaStoreFake.install();
        media.add(photo("a.jpg"), "Camera", 0);
        // Two photos are registered in the same "Camera" album; the second is a 300x300 red image.
        media.add(photo("b.jpg", 300, 300, Color.RED), "Camera", 90);
        home.findViewById(R.id.rlt_main_collage_btn).performClick();
        AppHost.idle();
        GalleryFragment gallery = FragmentNavigator.findGalleryFragment(home);
        GridView grid = (GridView) gallery.getView().findViewById(R.id.gdv_gallery);
        // Photo 0 is tapped twice and photo 1 once, and the request carries 2 ids. So a repeated
        // tap on a photo neither deselects it nor adds it twice.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 0);
        gallery.getView().findViewById(R.id.btn_gallery_done).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        // The done button starts the collage for a result with request code 404 and the chosen
        // photo ids.
        assertEquals(404, request.requestCode);
        assertEquals(2, request.intent.getLongArrayExtra("photo_id_list").length);

        final CollageArtActivity collage = (CollageArtActivity) AppHost.start(request.intent);
        final ImageView shown = (ImageView) collage.findViewById(R.id.imv_collage);
        // The collage is composed off the click, so the test waits until the image view shows a
        // drawable.
        assertTrue(AppHost.runUntil(() -> shown.getDrawable() != null));
        collage.findViewById(R.id.btn_collage_save).performClick();
        Intent save = shadowOf(collage).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), save.getComponent().getClassName());
        // Registered with the media store, which the Collection grid reads.
        assertTrue(org.robolectric.shadows.ShadowMediaScannerConnection.getSavedPaths().contains(save.getStringExtra("imagePath")));
        Bitmap saved = BitmapFactory.decodeFile(save.getStringExtra("imagePath"));
        // The collage file is 1080 pixels wide, saved inside the app's directory, and sent to the
        // media scanner.
        assertEquals(1080, saved.getWidth());
        assertTrue(save.getStringExtra("imagePath").contains(home.getString(R.string.directory)));
    }

    @Test
    public void collectionShowsSavedImagesAndTheFullscreenPagerDeletesSharesAndPosts() throws Exception {
        grantStorageAndCamera();
        MediaStoreFake media = MediaStoreFake.install();
        File saved = photo("SweetSelfie/saved.jpg");
        // Only the photo in the SweetSelfie album belongs to the collection; the Camera photo is
        // there to be left out.
        media.add(saved, "SweetSelfie", 0);
        media.add(photo("other.jpg"), "Camera", 0);
        home.findViewById(R.id.rlt_main_collection_btn).performClick();
        AppHost.idle();
        CollectionFragment collection = FragmentNavigator.findCollectionFragment(home);
        RecyclerView grid = (RecyclerView) collection.getView().findViewById(R.id.rcv_collection);
        layout(grid);
        assertEquals(1, grid.getAdapter().getItemCount());
        // Every cursor the collection opened on the fake media store must be closed by the time
        // the grid is filled.
        for (android.database.Cursor cursor : media.cursors) assertTrue(cursor.isClosed());
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppHost.idle();
        ViewPager pager = (ViewPager) FragmentNavigator.findFullscreenPreview(home).getView().findViewById(R.id.vpg_fullscreen_img);
        layout(pager);

        pager.findViewById(R.id.imb_item_pager_share).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        // Sharing opens a chooser that wraps an ACTION_SEND intent.
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        FragmentNavigator.findFullscreenPreview(home).getView().findViewById(R.id.imb_fullscreen_post_feed).performClick();
        AppHost.idle();
        // Posting while signed out first shows the register fragment; after signing in, the post
        // dialog sets the caption on SocialState.currentPost.
        assertNotNull(FragmentNavigator.getRegisterFragment(home));
        // Signed in, the post dialog follows and posts the image.
        com.fennolor.art.studio.social.SocialJobsTest.signInThroughGoogle(home, "alice", "Alice");
        ((android.widget.TextView) home.findViewById(R.id.edt_post_dialog_content)).setText("From the collection");
        home.findViewById(R.id.ll_post_dialog_share).performClick();
        AppHost.idle();
        assertEquals("From the collection", com.fennolor.art.studio.social.session.SocialState.currentPost.caption);

        pager.findViewById(R.id.imb_item_pager_delete).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertTrue(!saved.exists());
        assertEquals(0, pager.getAdapter().getCount());
    }
}
