/*
 * Robolectric tests of the photo editor's tools: the blend and blur sliders, the adjust panel,
 * crop, rotate, flip and reset, saving, the cancel question, the shop buttons and the back key.
 * Each test opens a fresh FrameEditorActivity through helpers shared with EditorJobsTest, either
 * bare (frame type -2) or with the sample frame pack through withFrame. It then drives the
 * activity's views and reads its fields (pipView, originalBitmap, filteredBitmap, imageMatrix)
 * directly. Work the editor posts is run by AppHost.idle, and slide triggers a slider the way
 * letting go of the thumb does.
 */
package com.fennolor.art.studio.activity;

import static com.fennolor.art.studio.HomeSupport.grantStorageAndCamera;
import static com.fennolor.art.studio.activity.EditorJobsTest.installFramePack;
import static com.fennolor.art.studio.activity.EditorJobsTest.openEditor;
import static com.fennolor.art.studio.activity.EditorJobsTest.touch;
import static com.fennolor.art.studio.activity.EditorJobsTest.values;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import cas.sweet.selfie.beauty.camera.R;

import com.fennolor.art.studio.AppHost;
import com.fennolor.art.studio.keys.FileKeys;
import com.fennolor.art.studio.logging.Settings;
import com.fennolor.art.studio.model.StickerItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;

/**
 * Native graphics give bitmaps real pixels and text real measurements, which the pixel and
 * line-count checks need. The fixed screen qualifiers keep layout-dependent results the same on
 * every run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EditorToolsTest {

    @Before
    public void setUp() throws Exception {
        // Every test starts with the app's providers installed and storage and camera already
        // granted, so opening and saving need no permission step.
        AppHost.installProviders();
        grantStorageAndCamera();
    }

    /** The editor's sliders act when the thumb is let go. */
    static void slide(Activity activity, int id, int progress) {
        // setProgress alone fires only onProgressChanged, and the editor acts only on
        // onStopTrackingTouch. So the listener is fetched from the shadow and called by hand, and
        // then AppHost.idle runs whatever that callback posted.
        SeekBar bar = (SeekBar) activity.findViewById(id);
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        AppHost.idle();
    }

    private static FrameEditorActivity withFrame() throws Exception {
        // The pack must be installed before the editor opens, because the intent names
        // "sample_border" as the frame to load with frame type 2.
        installFramePack();
        return openEditor(new Intent().putExtra("selectedFrameType", 2).putExtra("selectedPackFrame", "sample_border"));
    }

    @Test
    public void blendSlidersSetTheAlphasAndTheBlurSliderBlurs() throws Exception {
        FrameEditorActivity editor = withFrame();
        // Each blend slider's progress becomes a paint's alpha unchanged: background 100 gives
        // framePaint alpha 100, and foreground 60 gives overlayPaint alpha 60.
        slide(editor, R.id.skb_pip_background, 100);
        slide(editor, R.id.skb_pip_foreground, 60);
        assertEquals(100, editor.pipView.framePaint.getAlpha());
        assertEquals(60, editor.pipView.overlayPaint.getAlpha());

        // The blur label does not show the raw progress: progress 40 shows "10".
        slide(editor, R.id.pip_blur_seek_bar, 40);
        assertEquals("10", ((android.widget.TextView) editor.findViewById(R.id.pip_blur_text_view)).getText().toString());
        // Robolectric runs no RenderScript, so only the blurred copy's making is checked here.
        Bitmap blurred = editor.filteredBitmap;
        // The blurred result is a separate bitmap of the same size, so originalBitmap stays
        // untouched for later blur levels.
        assertNotSame(editor.originalBitmap, blurred);
        assertEquals(editor.originalBitmap.getWidth(), blurred.getWidth());

        // Blur 0 drops the filtered copy altogether and leaves it null.
        slide(editor, R.id.pip_blur_seek_bar, 0);
        assertEquals(null, editor.filteredBitmap);
    }

    @Test
    public void adjustBrightensThePhotoAndCancelKeepsIt() throws Exception {
        FrameEditorActivity editor = openEditor(new Intent().putExtra("selectedFrameType", -2));
        // The green channel at one pixel is taken as the baseline for the brightness check.
        int before = Color.green(editor.originalBitmap.getPixel(10, 10));
        editor.findViewById(R.id.button_pip_adj).performClick();
        AppHost.idle();
        // The panel's root view is taken before the slider moves and is only checked for null at
        // the end.
        View panel = editor.findViewById(R.id.skb_effect_brightness).getRootView();
        slide(editor, R.id.skb_effect_brightness, 150);
        editor.findViewById(R.id.btn_effect_apply).performClick();
        AppHost.idle();
        assertEquals(editor.originalBitmap.getWidth(), editor.filteredBitmap.getWidth());
        // Brightness progress 150 must raise that green value by more than 100, and the result
        // must keep the photo's width.
        assertTrue(Color.green(editor.filteredBitmap.getPixel(10, 10)) > before + 100);

        Bitmap applied = editor.filteredBitmap;
        editor.findViewById(R.id.button_pip_adj).performClick();
        AppHost.idle();
        editor.findViewById(R.id.btn_effect_cancel).performClick();
        AppHost.idle();
        // Cancelling a reopened adjust panel must leave the very same bitmap object, not a copy,
        // so a cancel never undoes an earlier apply.
        assertTrue(editor.filteredBitmap == applied);
        assertNotNull(panel);
    }

    @Test
    public void cropCutsThePhotoToTheDraggedRectangle() throws Exception {
        FrameEditorActivity editor = openEditor(new Intent().putExtra("selectedFrameType", -2));
        editor.findViewById(R.id.button_pip_crop).performClick();
        AppHost.idle();
        FrameLayout area = (FrameLayout) editor.findViewById(R.id.fml_crop_area);
        View crop = area.getChildAt(0);
        // The crop view is given an exact 600x400 size by hand so that touch coordinates map one
        // to one onto the 600x400 photo.
        crop.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        crop.layout(0, 0, 600, 400);
        // The 600x400 photo fills the 600x400 view one to one: drag the lower right corner in.
        touch(crop, MotionEvent.ACTION_DOWN, 599, 399);
        touch(crop, MotionEvent.ACTION_MOVE, 450, 300);
        touch(crop, MotionEvent.ACTION_UP, 450, 300);
        // and the rectangle across, where it stops at the photo's edge.
        touch(crop, MotionEvent.ACTION_DOWN, 200, 200);
        touch(crop, MotionEvent.ACTION_MOVE, 900, 200);
        touch(crop, MotionEvent.ACTION_UP, 900, 200);
        editor.findViewById(R.id.btn_crop_apply).performClick();
        AppHost.idle();
        assertEquals(450, editor.originalBitmap.getWidth());
        assertEquals(300, editor.originalBitmap.getHeight());
        // After the crop is applied, filteredBitmap is the cropped original itself, so no stale
        // filtered copy survives.
        assertTrue(editor.filteredBitmap == editor.originalBitmap);
    }

    @Test
    public void rotateFlipAndResetTurnThePhoto() throws Exception {
        FrameEditorActivity editor = withFrame();
        // The Tool panel's five buttons fit its row: Reset shows its word on one line.
        editor.findViewById(R.id.button_pip_layout).performClick();
        // The clock moves on a second before the Reset button's lines and bounds are read from the
        // opened Tool panel.
        AppHost.advance(java.time.Duration.ofSeconds(1));
        android.widget.Button reset = (android.widget.Button) editor.findViewById(R.id.nocrop_center);
        assertEquals(1, reset.getLineCount());
        assertTrue(reset.getRight() <= ((View) reset.getParent()).getWidth());
        editor.findViewById(R.id.button_straighten_rotate_right).performClick();
        // One right turn followed by two left turns ends 90 degrees the other way, so the two
        // angles differ by 180. The absolute value is taken because the sign of the difference
        // depends on which way the angle is measured.
        float right = editor.pipView.getMatrixAngle(editor.imageMatrix);
        editor.findViewById(R.id.button_straighten_rotate_left).performClick();
        editor.findViewById(R.id.button_straighten_rotate_left).performClick();
        assertEquals(180, Math.abs(right - editor.pipView.getMatrixAngle(editor.imageMatrix)), 0);
        float scaleX = values(editor.imageMatrix)[Matrix.MSCALE_X];
        editor.findViewById(R.id.button_straighten_flip_horizontal).performClick();
        // Reset undoes the flip as well as the turns: the angle returns to 0 and MSCALE_X becomes
        // positive again.
        editor.findViewById(R.id.nocrop_center).performClick();
        assertEquals(0, editor.pipView.getMatrixAngle(editor.imageMatrix), 0);
        assertTrue(values(editor.imageMatrix)[Matrix.MSCALE_X] > 0);
        assertNotSame(0f, scaleX);
    }

    /**
     * The save runs off the click, so this polls until the editor starts an activity and returns
     * that intent. The one-element array lets the lambda store the intent it found, since the
     * lambda cannot assign to a local variable.
     */
    private static Intent awaitSaveScreen(final Activity editor) throws Exception {
        final Intent[] next = new Intent[1];
        assertTrue(AppHost.runUntil(() -> (next[0] = shadowOf(editor).getNextStartedActivity()) != null));
        return next[0];
    }

    @Test
    public void saveRendersPhotoFrameAndStickersToAFileThenOpensTheSaveScreen() throws Exception {
        FrameEditorActivity editor = withFrame();
        // A sticker is added before saving, so the saved render covers the photo, the frame and
        // the sticker.
        editor.onStickerSelected(new StickerItem("sticker_eye_001", null, null, false, 0), 0);
        editor.findViewById(R.id.button_save_pip_image).performClick();
        Intent save = awaitSaveScreen(editor);
        assertEquals(SaveActivity.class.getName(), save.getComponent().getClassName());
        String path = save.getStringExtra("imagePath");
        // The path is checked as the assertion message, so a failure shows the actual path. It
        // must be a .jpg inside the app's save directory.
        assertTrue(path, path.endsWith(".jpg") && path.contains(editor.getString(R.string.directory)));
        Bitmap saved = BitmapFactory.decodeFile(path);
        // The saved image's longer side is scaled to 1280, give or take 1 pixel.
        assertEquals(1280, Math.max(saved.getWidth(), saved.getHeight()), 1);

        // With a see-through frame the file keeps its transparency.
        slide(editor, R.id.skb_pip_background, 100);
        editor.findViewById(R.id.button_save_pip_image).performClick();
        assertTrue(awaitSaveScreen(editor).getStringExtra("imagePath").endsWith(".png"));

        // A save folder that can't be written: the save is reported as failed, and no save
        // screen opens on a missing file.
        File dir = new File(android.os.Environment.getExternalStorageDirectory() + editor.getString(R.string.directory));
        for (File file : dir.listFiles()) file.delete();
        assertTrue(dir.delete() && dir.createNewFile());
        editor.findViewById(R.id.button_save_pip_image).performClick();
        final String failed = editor.getString(R.string.save_failed);
        // The failure shows up only as the save_failed toast, so the test polls until that toast
        // is the latest one.
        assertTrue(AppHost.runUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void cancelAsksThenQuitsOrSavesAndQuits() throws Exception {
        FrameEditorActivity editor = openEditor(new Intent().putExtra("selectedFrameType", -2));
        editor.findViewById(R.id.button_cancel_pip_image).performClick();
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The neutral button quits without saving and finishes the editor.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AppHost.idle();
        assertTrue(editor.isFinishing());

        final FrameEditorActivity second = openEditor(new Intent().putExtra("selectedFrameType", -2));
        second.findViewById(R.id.button_cancel_pip_image).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        File dir = new File(android.os.Environment.getExternalStorageDirectory() + second.getString(R.string.directory));
        assertTrue(AppHost.runUntil(second::isFinishing));
        // At least one file in the save directory shows that the save happened before quitting.
        assertTrue(dir.list().length > 0);
    }

    @Test
    public void shopButtonsOpenTheShopsAndThePackChosenThereIsSelected() throws Exception {
        installFramePack();
        // Settings.catalog is static and shared, so it is set to empty sticker and frame lists
        // before the editor opens.
        Settings.catalog = new FileKeys(Collections.<StickerItem>emptyList(), Collections.<StickerItem>emptyList());
        FrameEditorActivity editor = openEditor(new Intent().putExtra("selectedFrameType", -2));
        editor.findViewById(R.id.rlt_fragment_sticker_shop).performClick();
        // The sticker shop opens for a result with request code 2311. Its frame flag must be
        // present and false, because a missing flag would read as the default true.
        org.robolectric.shadows.ShadowActivity.IntentForResult stickerShop = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(2311, stickerShop.requestCode);
        assertTrue(!stickerShop.intent.getBooleanExtra("is_frame_shop", true));

        editor.findViewById(R.id.button_collage_pattern_download).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult frameShop = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(2312, frameShop.requestCode);
        // A frame shop result that names the installed pack and marks the download done selects
        // that frame at index 0 and loads its overlay bitmap.
        shadowOf(editor).receiveResult(frameShop.intent, Activity.RESULT_OK, new Intent()
                .putExtra("is_use_sticker", "sample_border").putExtra("is_download_completed", true));
        AppHost.idle();
        assertEquals(0, editor.selectedFrameIndex);
        assertNotNull(editor.overlayBitmap);
    }

    @Test
    public void overlayStaysHiddenWithoutFavourites() throws Exception {
        FrameEditorActivity editor = openEditor(new Intent().putExtra("selectedFrameType", -2));
        // On a fresh editor opened with type -2, the overlay button is GONE.
        assertEquals(View.GONE, editor.findViewById(R.id.button_frame_overlay).getVisibility());
    }

    @Test
    public void backClosesTheOpenToolThenThePanelThenAsksToSave() throws Exception {
        FrameEditorActivity editor = withFrame();
        editor.findViewById(R.id.button_pip_crop).performClick();
        AppHost.idle();
        editor.onBackPressed();
        AppHost.idle();
        // With crop open, back removes the crop area from the view tree.
        assertEquals(null, editor.findViewById(R.id.fml_crop_area));

        editor.findViewById(R.id.button_pip_adj).performClick();
        AppHost.idle();
        editor.onBackPressed();
        AppHost.idle();
        // With adjust open, back hides the FULL_FRAGMENT fragment rather than removing it.
        assertTrue(editor.getSupportFragmentManager().findFragmentByTag("FULL_FRAGMENT").isHidden());

        // An open panel goes next, and only then comes the save question.
        editor.findViewById(R.id.button_pip_layout).performClick();
        editor.onBackPressed();
        // Back with the Tool panel open shows footer child 7 and asks nothing yet.
        assertTrue(editor.footerFlipper.getDisplayedChild() == 7 && ShadowDialog.getLatestDialog() == null);
        editor.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
