/*
 * Drives FrameEditorActivity under Robolectric. Each test resets providers and grants permissions,
 * then opens the editor on a freshly written photo. It injects synthetic touch events and checks
 * the photo's matrix, the sticker container and the text panel. The helpers build single-pointer
 * and two-pointer MotionEvent sequences, unpack the sample frame pack into app storage, and lay
 * out the sticker pager at a fixed size so its grid items can be clicked. The two-finger helper
 * keeps its start time in a static field.
 */
package com.fennolor.art.studio.activity;

import static com.fennolor.art.studio.HomeSupport.grantStorageAndCamera;
import static com.fennolor.art.studio.HomeSupport.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import cas.sweet.selfie.beauty.camera.R;

import com.fennolor.art.studio.AppHost;
import com.fennolor.art.studio.logging.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The qualifiers fix a 360x640dp screen at xhdpi (density 2), so the window is 720x1280 pixels.
 * That is why the grids below are laid out 720 wide.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EditorJobsTest {

    /**
     * Runs before every test. Session statics and FileProvider roots start empty, as in a new
     * process, and storage and camera permissions are granted before any activity starts.
     */
    @Before
    public void setUp() throws Exception {
        AppHost.installProviders();
        grantStorageAndCamera();
    }

    /** The sample frame pack, downloaded: its zip unpacked into files/f/ as the download does. */
    static void installFramePack() throws Exception {
        // The pack lands in files/f/sample_border under the app's own files directory, the place
        // the editor is then given through selectedPackFrame.
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "f/sample_border");
        dir.mkdirs();
        try (InputStream in = new FileInputStream("stubs/packserver/packs/f/sample_border/pack.zip");
             OutputStream out = new FileOutputStream(new File(dir, "sample_border.io"))) {
            // Copies the whole zip byte for byte under the .io name, before it is extracted in
            // place.
            in.transferTo(out);
        }
        CommonUtils.extractArchive(null, dir.getAbsolutePath() + "/", "sample_border.io", new AtomicBoolean(false));
    }

    /** The editor as MainActivity opens it, on a photo made here. */
    static FrameEditorActivity openEditor(Intent extras) throws Exception {
        // A 600x400 solid red JPEG in external storage is the photo the editor loads.
        File image = photo("editor.jpg", 600, 400, Color.rgb(200, 60, 60));
        // The caller's extras go in last, so a key they share with the defaults above, such as
        // isSession, takes the caller's value.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrameEditorActivity.class)
                .putExtra("selectedImagePath", image.getAbsolutePath())
                .putExtra("isSession", false)
                .putExtra("MAX_SIZE", 1000)
                .putExtras(extras);
        // AppHost.start takes the activity through setup and then idles the main looper, so work
        // posted during onCreate has run when this returns.
        return (FrameEditorActivity) AppHost.start(intent);
    }

    /**
     * A single-pointer event whose down time equals its event time. It is recycled after dispatch
     * because obtain hands it out from a shared pool.
     */
    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Copies the 3x3 matrix into nine floats, read by the Matrix.MSCALE_X, MTRANS_X and MTRANS_Y
     * indices.
     */
    static float[] values(Matrix matrix) {
        float[] v = new float[9];
        matrix.getValues(v);
        return v;
    }

    /**
     * Pointer ids 0 and 1 let the receiver track each finger from one event to the next, even
     * after the pointer indices change.
     */
    private static MotionEvent.PointerProperties pointer(int id) {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        properties.id = id;
        properties.toolType = MotionEvent.TOOL_TYPE_FINGER;
        return properties;
    }

    /**
     * Pressure and size are set to 1 so the events look like a firm finger touch.
     */
    private static MotionEvent.PointerCoords at(float x, float y) {
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.x = x;
        coords.y = y;
        coords.pressure = 1;
        coords.size = 1;
        return coords;
    }

    /**
     * Written only by twoFingerGesture; every event in one gesture shares it as its down time.
     */
    private static long gestureStart;

    /** Two fingers: the first from a1 to a2, the second from b1 to b2, in steps. */
    static void twoFingerGesture(View view, float[] a1, float[] b1, float[] a2, float[] b2) {
        // The sequence is DOWN at +0 ms, POINTER_DOWN at +10, ten MOVEs from +30 to +210 in 20 ms
        // steps, POINTER_UP at +230 and UP at +240.
        gestureStart = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] both = {pointer(0), pointer(1)};
        send(view, MotionEvent.obtain(gestureStart, gestureStart, MotionEvent.ACTION_DOWN, 1,
                new MotionEvent.PointerProperties[]{pointer(0)}, new MotionEvent.PointerCoords[]{at(a1[0], a1[1])}, 0, 0, 1, 1, 0, 0, 0, 0));
        // Shifting 1 by ACTION_POINTER_INDEX_SHIFT puts pointer index 1 into the action, which
        // marks the second finger as the one going down.
        send(view, MotionEvent.obtain(gestureStart, gestureStart + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2,
                both, new MotionEvent.PointerCoords[]{at(a1[0], a1[1]), at(b1[0], b1[1])}, 0, 0, 1, 1, 0, 0, 0, 0));
        int steps = 10;
        for (int i = 1; i <= steps; i++) {
            // t runs from 0.1 to 1.0, so each finger moves in a straight line; at i = 5 both
            // fingers are halfway.
            float t = (float) i / steps;
            send(view, MotionEvent.obtain(gestureStart, gestureStart + 10 + 20 * i, MotionEvent.ACTION_MOVE, 2, both,
                    new MotionEvent.PointerCoords[]{at(a1[0] + (a2[0] - a1[0]) * t, a1[1] + (a2[1] - a1[1]) * t),
                            at(b1[0] + (b2[0] - b1[0]) * t, b1[1] + (b2[1] - b1[1]) * t)}, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        long end = gestureStart + 30 + 20 * steps;
        // The second finger lifts at its final spot first, again with index 1 in the action bits;
        // the first finger's UP follows ten milliseconds later.
        send(view, MotionEvent.obtain(gestureStart, end, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2,
                both, new MotionEvent.PointerCoords[]{at(a2[0], a2[1]), at(b2[0], b2[1])}, 0, 0, 1, 1, 0, 0, 0, 0));
        send(view, MotionEvent.obtain(gestureStart, end + 10, MotionEvent.ACTION_UP, 1,
                new MotionEvent.PointerProperties[]{pointer(0)}, new MotionEvent.PointerCoords[]{at(a2[0], a2[1])}, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private static void send(View view, MotionEvent event) {
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Fingers on either side of (cx, cy), distance apart, turned by degrees (counter-clockwise). */
    static float[][] fingers(float cx, float cy, float distance, double degrees) {
        // The offset is half the distance on each side of the centre. The y offset is negated
        // because screen y grows downward, so positive degrees turn counter-clockwise on screen.
        // For distance 200 at 0°, the fingers sit at (cx−100, cy) and (cx+100, cy). At 30°, dx ≈
        // 86.6 and dy = −50, giving (cx−86.6, cy+50) and (cx+86.6, cy−50).
        double r = Math.toRadians(degrees);
        float dx = (float) (Math.cos(r) * distance / 2), dy = (float) (-Math.sin(r) * distance / 2);
        return new float[][]{{cx - dx, cy - dy}, {cx + dx, cy + dy}};
    }

    @Test
    public void twoFingerTurnRotatesThePhotoAndSnapsNearARightAngle() throws Exception {
        installFramePack();
        FrameEditorActivity editor = openEditor(new Intent().putExtra("selectedFrameType", 2)
                .putExtra("selectedPackFrame", "sample_border"));
        // The fingers turn about the frame's centre, so the rotation pivots there.
        float cx = editor.pipView.frameBounds.centerX(), cy = editor.pipView.frameBounds.centerY();
        // Both finger pairs stay 200 apart, so the gesture changes only the angle, not the scale.
        float[][] start = fingers(cx, cy, 200, 0), turned = fingers(cx, cy, 200, 30);
        twoFingerGesture(editor.pipView, start[0], start[1], turned[0], turned[1]);
        // The angle may be off by one degree, which leaves room for the rotation detector's first
        // moves.
        assertEquals(30, editor.pipView.getMatrixAngle(editor.imageMatrix), 1);

        // This turn starts again at 0° and adds to the 30° already applied: 30 + 57.5 = 87.5°,
        // which must snap to exactly 90 with no tolerance.
        float[][] nearRight = fingers(cx, cy, 200, 57.5);
        twoFingerGesture(editor.pipView, start[0], start[1], nearRight[0], nearRight[1]);
        assertEquals(90, editor.pipView.getMatrixAngle(editor.imageMatrix), 0);
    }

    @Test
    public void pinchScalesThePhotoAboutTheFrame() throws Exception {
        installFramePack();
        FrameEditorActivity editor = openEditor(new Intent().putExtra("selectedFrameType", 2)
                .putExtra("selectedPackFrame", "sample_border"));
        // The scale before the pinch; the check afterwards is a ratio, so any starting fit scale
        // works.
        float scale = values(editor.imageMatrix)[Matrix.MSCALE_X];
        float cx = editor.pipView.frameBounds.centerX(), cy = editor.pipView.frameBounds.centerY();
        // The fingers spread from 400 to 800 apart about the frame centre, a ratio of 2 with no
        // turn.
        float[][] near = fingers(cx, cy, 400, 0), far = fingers(cx, cy, 800, 0);
        twoFingerGesture(editor.pipView, near[0], near[1], far[0], far[1]);
        // The detector starts once the fingers have spread past its slop, so a little less than x2.
        float grown = values(editor.imageMatrix)[Matrix.MSCALE_X] / scale;
        // The measured ratio is the failure message, so a miss shows the actual growth.
        assertTrue(String.valueOf(grown), grown > 1.5f && grown <= 2f);
    }

    @Test
    public void framePackPutsTheFrameOverThePhotoWhichDrags() throws Exception {
        installFramePack();
        FrameEditorActivity editor = openEditor(new Intent().putExtra("selectedFrameType", 2)
                .putExtra("selectedPackFrame", "sample_border"));
        // The pack's first frame is selected, and its overlay is 512 pixels wide.
        assertEquals(0, editor.selectedFrameIndex);
        assertNotNull(editor.overlayBitmap);
        assertEquals(512, editor.overlayBitmap.getWidth());

        // With the panel closed, the whole frame shows between the header and the footer.
        editor.findViewById(R.id.button_pip).performClick();
        // Moves the main looper's clock one second forward, so delayed work queued by the click
        // runs before the bounds are read.
        AppHost.advance(java.time.Duration.ofSeconds(1));
        // The frame must sit entirely between the header's bottom edge and the footer's top edge.
        assertTrue(editor.findViewById(R.id.pip_header).getBottom() <= editor.pipView.frameBounds.top);
        assertTrue(editor.findViewById(R.id.rlt_collage_decoration).getTop() >= editor.pipView.frameBounds.bottom);

        // A drag on the photo's upper part, as the window gets it, moves the photo.
        float[] before = values(editor.imageMatrix);
        // The touch lands 30 pixels below the frame's top, on the photo's upper part.
        float cx = editor.pipView.frameBounds.centerX(), cy = editor.pipView.frameBounds.top + 30;
        // Events go to the decor view, so they travel the window's whole view tree rather than
        // straight to pipView.
        View window = editor.getWindow().getDecorView();
        touch(window, MotionEvent.ACTION_DOWN, cx, cy);
        touch(window, MotionEvent.ACTION_MOVE, cx + 40, cy + 25);
        touch(window, MotionEvent.ACTION_UP, cx + 40, cy + 25);
        float[] after = values(editor.imageMatrix);
        // The translation must change by exactly the drag, 40 right and 25 down, within half a
        // pixel.
        assertEquals(before[Matrix.MTRANS_X] + 40, after[Matrix.MTRANS_X], 0.5f);
        assertEquals(before[Matrix.MTRANS_Y] + 25, after[Matrix.MTRANS_Y], 0.5f);
    }

    /**
     * The page on show is the child whose left edge equals the pager's scroll offset. The result
     * is null when no child lines up.
     */
    static View currentPage(android.support.v4.view.ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
        }
        return null;
    }

    /**
     * A RecyclerView makes view holders only once it is measured and laid out, so without this
     * findViewHolderForAdapterPosition would find nothing. The click's posted work runs in the
     * idle that follows.
     */
    static void clickGridItem(android.support.v7.widget.RecyclerView grid, int position) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 400);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        AppHost.idle();
    }

    /** Taps sticker position of the sticker panel's page on show. */
    static void pickSticker(FrameEditorActivity editor, int position) {
        // The pager is laid out first so its pages have left edges that currentPage can compare
        // with the scroll offset.
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) editor.findViewById(R.id.vpg_sticker_shop);
        pager.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 720, 400);
        clickGridItem((android.support.v7.widget.RecyclerView) currentPage(pager).findViewById(R.id.rcv_fragment_sticker_frame_pager), position);
    }

    @Test
    public void stickersAreAddedMovedScaledSelectedOneAtATimeAndDeleted() throws Exception {
        // The editor opens with selectedSticker set to Eye; the first sticker picked is expected
        // to be named sticker_eye_001.
        FrameEditorActivity editor = openEditor(new Intent().putExtra("selectedSticker", "Eye"));
        pickSticker(editor, 0);
        pickSticker(editor, 1);
        // Each pick adds one child view, in the order picked.
        assertEquals(2, editor.stickerContainer.getChildCount());
        com.fennolor.art.studio.textsticker.StickerView first = (com.fennolor.art.studio.textsticker.StickerView) editor.stickerContainer.getChildAt(0);
        com.fennolor.art.studio.textsticker.StickerView second = (com.fennolor.art.studio.textsticker.StickerView) editor.stickerContainer.getChildAt(1);
        assertEquals("sticker_eye_001", first.getName());

        // Both start at the same place: the touch reaches the upper one, the second.
        float x = second.getStickerData().left + 20, y = second.getStickerData().top + 20;
        // A drag of 100 right and 50 down on the second sticker, the upper one.
        touch(editor.stickerContainer, MotionEvent.ACTION_DOWN, x, y);
        touch(editor.stickerContainer, MotionEvent.ACTION_MOVE, x + 100, y + 50);
        touch(editor.stickerContainer, MotionEvent.ACTION_UP, x + 100, y + 50);
        assertTrue(second.isSelected());
        // An x translation of exactly 100 means the canvas matrix had no x translation before the
        // drag. The view matrix exists once the drag has been handled.
        assertEquals(100, values(second.getStickerData().getCanvasMatrix())[Matrix.MTRANS_X], 0.5f);
        assertNotNull(second.getStickerData().getViewMatrix());

        // A tap at the old spot selects the first sticker now that the second has moved away.
        // Selection moves to it and leaves the second unselected.
        touch(editor.stickerContainer, MotionEvent.ACTION_DOWN, x, y);
        touch(editor.stickerContainer, MotionEvent.ACTION_UP, x, y);
        assertTrue(first.isSelected());
        assertTrue(!second.isSelected());

        // The first sticker's lower right corner and centre, taken from its placement before any
        // scaling.
        float right = first.getStickerData().left + first.stickerBitmap.getWidth();
        float bottom = first.getStickerData().top + first.stickerBitmap.getHeight();
        float centerX = first.getStickerData().left + first.stickerBitmap.getWidth() / 2f;
        float centerY = first.getStickerData().top + first.stickerBitmap.getHeight() / 2f;
        touch(editor.stickerContainer, MotionEvent.ACTION_DOWN, right, bottom);
        // Drags the corner out to twice its distance from the centre. For a bitmap 100 wide, the
        // centre is at left+50 and the corner goes from left+100 to left+150, so the expected
        // scale is 2 within 0.05.
        touch(editor.stickerContainer, MotionEvent.ACTION_MOVE, centerX + (right - centerX) * 2, centerY + (bottom - centerY) * 2);
        touch(editor.stickerContainer, MotionEvent.ACTION_UP, centerX + (right - centerX) * 2, centerY + (bottom - centerY) * 2);
        assertEquals(2f, values(first.getStickerData().getCanvasMatrix())[Matrix.MSCALE_X], 0.05f);

        // The upper left corner is mapped through the canvas matrix so it points at the on-screen
        // position after the ×2 scale. A down there removes the first sticker and leaves only the
        // second.
        float[] corner = {first.getStickerData().left, first.getStickerData().top};
        first.getStickerData().getCanvasMatrix().mapPoints(corner);
        touch(editor.stickerContainer, MotionEvent.ACTION_DOWN, corner[0], corner[1]);
        assertEquals(1, editor.stickerContainer.getChildCount());
        assertTrue(editor.stickerContainer.getChildAt(0) == second);
    }

    @Test
    public void textIsWrittenStyledAddedAndEditedAgain() throws Exception {
        FrameEditorActivity editor = openEditor(new Intent().putExtra("selectedFrameType", -2));
        editor.findViewById(R.id.button_pip_text).performClick();
        AppHost.idle();
        // The text panel is the fragment placed in pip_text_view_fragment_container; its view
        // holds every control used below.
        View panel = editor.getSupportFragmentManager().findFragmentById(R.id.pip_text_view_fragment_container).getView();
        ((android.widget.EditText) panel.findViewById(R.id.text_lib_edittext)).setText("Hello");
        ((android.widget.GridView) panel.findViewById(R.id.gridview_font)).performItemClick(null, 1, 1);
        ((android.widget.GridView) panel.findViewById(R.id.gridViewColor)).performItemClick(null, 2, 2);
        ((android.widget.GridView) panel.findViewById(R.id.gridViewBackgroundColor)).performItemClick(null, 1, 1);
        ((android.widget.SeekBar) panel.findViewById(R.id.seekbar_text_background_color_opacity)).setProgress(128);
        panel.findViewById(R.id.text_lib_align).performClick();
        // The checks after OK expect grid position 1 to give the serif font, colour position 2 to
        // give red, and progress 128 to give background alpha 128. OK must also remove the panel
        // fragment.
        panel.findViewById(R.id.text_lib_ok).performClick();
        AppHost.idle();
        assertEquals(1, editor.stickerContainer.getChildCount());
        com.fennolor.art.studio.textsticker.TextStickerView text = (com.fennolor.art.studio.textsticker.TextStickerView) editor.stickerContainer.getChildAt(0);
        com.fennolor.art.studio.textsticker.TextSticker data = text.getTextData();
        assertEquals("Hello", data.text);
        assertEquals("fonts/text_serif.ttf", data.getFontPath());
        assertEquals(Color.RED, data.paint.getColor());
        assertEquals(android.graphics.Paint.Align.CENTER, data.paint.getTextAlign());
        assertEquals(128, Color.alpha(data.getArgbColor()));
        assertNull(editor.getSupportFragmentManager().findFragmentById(R.id.pip_text_view_fragment_container));

        // The text's bounds are measured against the screen width; a double tap at their centre
        // reopens the panel on that same text.
        android.graphics.RectF bounds = com.fennolor.art.studio.decorate.TextManager.measureText(data,
                editor.getResources().getDisplayMetrics().widthPixels);
        float x = bounds.centerX(), y = bounds.centerY();
        for (int tap = 0; tap < 2; tap++) {
            touch(editor.stickerContainer, MotionEvent.ACTION_DOWN, x, y);
            touch(editor.stickerContainer, MotionEvent.ACTION_UP, x, y);
        }
        AppHost.idle();
        // The panel is fetched again because OK had removed the earlier fragment.
        panel = editor.getSupportFragmentManager().findFragmentById(R.id.pip_text_view_fragment_container).getView();
        android.widget.EditText input = (android.widget.EditText) panel.findViewById(R.id.text_lib_edittext);
        assertEquals("Hello", input.getText().toString());
        input.setText("Hello again");
        panel.findViewById(R.id.text_lib_ok).performClick();
        AppHost.idle();
        // Still one child, and the same view now carries the new text, so editing changes the
        // sticker in place rather than adding another.
        assertEquals(1, editor.stickerContainer.getChildCount());
        assertEquals("Hello again", text.getTextData().text);

        // The delete handle at the selected text's upper left corner removes it, and no editor opens.
        assertTrue(text.isSelected());
        // The upper left corner of the measured bounds, mapped through the canvas matrix, is where
        // the delete handle sits.
        float[] corner = {bounds.left, bounds.top};
        text.getTextData().getCanvasMatrix().mapPoints(corner);
        touch(editor.stickerContainer, MotionEvent.ACTION_DOWN, corner[0], corner[1]);
        touch(editor.stickerContainer, MotionEvent.ACTION_UP, corner[0], corner[1]);
        AppHost.idle();
        assertEquals(0, editor.stickerContainer.getChildCount());
        assertNull(editor.getSupportFragmentManager().findFragmentById(R.id.pip_text_view_fragment_container));

        // The editor keeps its texts across a restart as parcels.
        android.os.Parcel parcel = android.os.Parcel.obtain();
        // The parcel is rewound to position 0 before reading, and it is read with this class's
        // loader so TextSticker's creator can be found.
        parcel.writeParcelable(text.getTextData(), 0);
        parcel.setDataPosition(0);
        com.fennolor.art.studio.textsticker.TextSticker copy = parcel.readParcelable(getClass().getClassLoader());
        assertEquals("Hello again", copy.text);
        assertEquals("fonts/text_serif.ttf", copy.getFontPath());
        assertEquals(Color.RED, copy.paint.getColor());
        assertEquals(android.graphics.Paint.Align.CENTER, copy.paint.getTextAlign());
        // The transform must survive the round trip as well as the text, font, colour and
        // alignment.
        assertEquals(data.transform, copy.transform);
    }
}
