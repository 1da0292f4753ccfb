/*
 * Robolectric tests of the save screen's share targets and links, and of the pack shop and the
 * thumbnail preview that download packs. setUp grants storage and camera, clears the shared
 * catalog and starts the local pack server that packs and the catalog come from. Shop tests first
 * load the catalog through StatusService, then tap list items and poll until an item's state
 * reaches 2 before checking the unpacked files. A second tap on a downloaded item returns its name
 * to the caller as the activity result.
 */
package com.fennolor.art.studio.activity;

import static com.fennolor.art.studio.HomeSupport.answer;
import static com.fennolor.art.studio.HomeSupport.grantStorageAndCamera;
import static com.fennolor.art.studio.HomeSupport.photo;
import static com.fennolor.art.studio.HomeSupport.picked;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cas.sweet.selfie.beauty.camera.R;

import com.fennolor.art.studio.AppHost;
import com.fennolor.art.studio.HomeSupport;
import com.fennolor.art.studio.helpers.FragmentNavigator;
import com.fennolor.art.studio.logging.Settings;
import com.fennolor.art.studio.model.StickerItem;
import com.fennolor.art.studio.service.StatusService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SaveShopJobsTest {
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        Settings.catalog = null;
        AppHost.installProviders();
        grantStorageAndCamera();
        server = AppHost.startPackServer();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Forces a 720x1280 size so the lists and pagers create their item views before they are
     * clicked.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1280);
    }

    /**
     * Opens the save screen on a given image with the folder and tweet text extras it reads.
     */
    private SaveActivity saveScreen(File image) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaveActivity.class)
                .putExtra("imagePath", image.getAbsolutePath())
                .putExtra("folder", "/SweetSelfie/")
                .putExtra("twitter_message", "#SweetSelfie ");
        return (SaveActivity) AppHost.start(intent);
    }

    private void loadCatalog() throws Exception {
        // One start command of StatusService fills Settings.catalog from the server; the test
        // polls until it is set.
        Robolectric.buildService(StatusService.class).create().startCommand(0, 1);
        assertTrue(AppHost.runUntil(() -> Settings.catalog != null));
    }

    @Test
    public void saveScreenSharesToEachAppAndGoesHomeOrBackToEditing() throws Exception {
        File image = photo("SweetSelfie/saved.jpg");
        SaveActivity save = saveScreen(image);
        save.findViewById(R.id.share_image_whatsapp).performClick();
        Intent whatsapp = shadowOf(save).getNextStartedActivity();
        assertEquals("com.whatsapp", whatsapp.getPackage());
        // The image goes to WhatsApp as a content URI, not a file path.
        Uri stream = whatsapp.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        save.findViewById(R.id.share_image_instagram).performClick();
        assertEquals("com.instagram.android", shadowOf(save).getNextStartedActivityForResult().intent.getPackage());
        save.findViewById(R.id.share_image_facebook).performClick();
        assertEquals("com.facebook.katana", shadowOf(save).getNextStartedActivity().getPackage());
        save.findViewById(R.id.share_image_more).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(save).getNextStartedActivity().getAction());

        // With no Twitter app installed, the button only shows a toast. Once the package is
        // installed, it sends the tweet text from the twitter_message extra.
        save.findViewById(R.id.share_image_twitter).performClick();
        assertEquals(save.getString(R.string.save_image_no_twitter_app), ShadowToast.getTextOfLatestToast());
        PackageInfo twitter = new PackageInfo();
        twitter.packageName = "com.twitter.android";
        shadowOf(save.getPackageManager()).installPackage(twitter);
        save.findViewById(R.id.share_image_twitter).performClick();
        Intent tweet = shadowOf(save).getNextStartedActivity();
        assertEquals("com.twitter.android", tweet.getPackage());
        assertEquals("#SweetSelfie ", tweet.getStringExtra(Intent.EXTRA_TEXT));

        save.findViewById(R.id.ll_save_social_edit_more).performClick();
        Intent editMore = shadowOf(save).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), editMore.getComponent().getClassName());
        // Edit more goes back to the home screen with openButton set and closes the save screen.
        assertTrue(editMore.getBooleanExtra("openButton", false));
        assertTrue(save.isFinishing());
    }

    @Test
    public void saveScreenOpensTheGalleryAndPostingAsksToSignIn() throws Exception {
        SaveActivity save = saveScreen(photo("SweetSelfie/saved.jpg"));
        save.findViewById(R.id.ll_save_social_gallery).performClick();
        AppHost.idle();
        assertNotNull(FragmentNavigator.findCollectionFragment(save));
        save.onBackPressed();
        save.findViewById(R.id.ll_save_social_post_feed).performClick();
        AppHost.idle();
        assertNotNull(FragmentNavigator.getRegisterFragment(save));
        // The sign-in screen covers the VIEW button: a tap there doesn't reach it.
        View view = save.findViewById(R.id.btn_freestyle);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            save.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
                    at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0));
        }
        AppHost.idle();
        assertNull(FragmentNavigator.findFullscreenPreview(save));
        save.findViewById(R.id.menu_home).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(save).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shopDownloadsAndUnzipsAPackThenUsesIt() throws Exception {
        loadCatalog();
        final Activity shop = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), ShopActivity.class));
        final RecyclerView list = (RecyclerView) shop.findViewById(R.id.rcv_shop);
        layout(list);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        final File pack = new File(shop.getFilesDir(), "s/sample_hearts");
        final StickerItem item = Settings.catalog.getStickers().get(0);
        // The download runs in the background, so the test polls until the item's state reaches 2.
        // Three .bin files unpacked into files/s/sample_hearts show that the zip was unpacked.
        assertTrue(AppHost.runUntil(() -> item.getState() == 2));
        assertEquals(3, pack.list((dir, name) -> name.endsWith(".bin")).length);

        // The list is laid out again so the row reflects the new state before the second tap.
        layout(list);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(shop.isFinishing());
        Intent result = shadowOf(shop).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(shop).getResultCode());
        assertEquals("sample_hearts", result.getStringExtra("is_use_sticker"));
        // The second tap ends the shop with RESULT_OK, naming the pack and marking the download
        // complete.
        assertTrue(result.getBooleanExtra("is_download_completed", false));
    }

    @Test
    public void shopBackWithoutAChoiceGivesNoResultAndAPremiumPackDownloadsWhenNoVideoIsLoaded() throws Exception {
        loadCatalog();
        Activity shop = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), ShopActivity.class)
                .putExtra("is_frame_shop", true));
        RecyclerView list = (RecyclerView) shop.findViewById(R.id.rcv_shop);
        layout(list);
        final StickerItem premium = Settings.catalog.getFrames().get(0);
        assertTrue(premium.isPremium());
        // A premium frame is labelled as free with a video. With no video loaded, a tap downloads
        // it anyway, into files/f/sample_border.
        assertEquals(shop.getString(R.string.shop_free_with_video),
                ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txt_item_shop_action)).getText().toString());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(AppHost.runUntil(() -> premium.getState() == 2));
        assertTrue(new File(shop.getFilesDir(), "f/sample_border/border_1.bin").isFile());

        Activity second = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), ShopActivity.class));
        second.onBackPressed();
        // Backing out of a shop without choosing anything gives RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(second).getResultCode());
    }

    @Test
    public void shopRecreatedByRotationStillClosesFromItsCloseControl() throws Exception {
        loadCatalog();
        // recreate rebuilds the activity as a rotation would; the close control must still work on
        // the new instance.
        org.robolectric.android.controller.ActivityController<ShopActivity> shop =
                Robolectric.buildActivity(ShopActivity.class).setup().recreate();
        shop.get().findViewById(R.id.imb_shop_close).performClick();
        assertTrue(shop.get().isFinishing());
    }

    @Test
    public void thumbnailPreviewDownloadsThenUsesThePackInTheEditor() throws Exception {
        MainActivity home = HomeSupport.startHome();
        final RecyclerView stickers = (RecyclerView) home.findViewById(R.id.rcv_main_sticker_list);
        assertTrue(AppHost.runUntil(() -> stickers.getAdapter() != null));
        layout(stickers);
        stickers.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppHost.idle();
        ViewPager pager = (ViewPager) FragmentNavigator.findThumbnailPreviewFragment(home).getView().findViewById(R.id.vpg_preview_img);
        layout(pager);
        // Each preview page is tagged with its position, so page 0 is found by the tag "preview0".
        final TextView action = (TextView) pager.findViewWithTag("preview0").findViewById(R.id.txt_preview_download);
        action.performClick();
        // The action's text turns to "USE" once the download finishes. contentEquals is used
        // because getText returns a CharSequence.
        assertTrue(AppHost.runUntil(() -> "USE".contentEquals(action.getText())));

        action.performClick();
        // Tapping USE asks for a photo and then opens the editor with the downloaded pack as its
        // sticker.
        answer(home, picked(photo("edit.jpg")));
        Intent editor = shadowOf(home).getNextStartedActivity();
        assertEquals(FrameEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("sample_hearts", editor.getStringExtra("selectedSticker"));
    }
}
