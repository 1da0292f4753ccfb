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

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EditorJobsTest {

    @Before
    public void setUp() throws Exception {
        AppHost.installProviders();
        grantStorageAndCamera();
    }

    /** The sample frame pack, downloaded: its zip unpacked into files/f/ as the download does. */
    static void installFramePack() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "f/sample_border");
        dir.mkdirs();
        try (InputStream in = new FileInputStream("stubs/packserver/packs/f/sample_border/pack.zip");
             OutputStream out = new FileOutputStream(new File(dir, "sample_border.io"))) {
            in.transferTo(out);
        }
        CommonUtils.extractArchive(null, dir.getAbsolutePath() + "/", "sample_border.io", new AtomicBoolean(false));
    }

    /** The editor as MainActivity opens it, on a photo made here. */
    static FrameEditorActivity openEditor(Intent extras) throws Exception {
        File image = photo("editor.jpg", 600, 400, Color.rgb(200, 60, 60));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrameEditorActivity.class)
                .putExtra("selectedImagePath", image.getAbsolutePath())
                .putExtra("isSession", false)
                .putExtra("MAX_SIZE", 1000)
                .putExtras(extras);
        return (FrameEditorActivity) AppHost.start(intent);
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    static float[] values(Matrix matrix) {
        float[] v = new float[9];
        matrix.getValues(v);
        return v;
    }

    private static MotionEvent.PointerProperties pointer(int id) {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        properties.id = id;
        properties.toolType = MotionEvent.TOOL_TYPE_FINGER;
        return properties;
    }

    private static MotionEvent.PointerCoords at(float x, float y) {
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.x = x;
        coords.y = y;
        coords.pressure = 1;
        coords.size = 1;
        return coords;
    }

    private static long gestureStart;

    /** Two fingers: the first from a1 to a2, the second from b1 to b2, in steps. */
    static void twoFingerGesture(View view, float[] a1, float[] b1, float[] a2, float[] b2) {
        gestureStart = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] both = {pointer(0), pointer(1)};
        send(view, MotionEvent.obtain(gestureStart, gestureStart, MotionEvent.ACTION_DOWN, 1,
                new MotionEvent.PointerProperties[]{pointer(0)}, new MotionEvent.PointerCoords[]{at(a1[0], a1[1])}, 0, 0, 1, 1, 0, 0, 0, 0));
        send(view, MotionEvent.obtain(gestureStart, gestureStart + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2,
                both, new MotionEvent.PointerCoords[]{at(a1[0], a1[1]), at(b1[0], b1[1])}, 0, 0, 1, 1, 0, 0, 0, 0));
        int steps = 10;
        for (int i = 1; i <= steps; i++) {
            float t = (float) i / steps;
            send(view, MotionEvent.obtain(gestureStart, gestureStart + 10 + 20 * i, MotionEvent.ACTION_MOVE, 2, both,
                    new MotionEvent.PointerCoords[]{at(a1[0] + (a2[0] - a1[0]) * t, a1[1] + (a2[1] - a1[1]) * t),
                            at(b1[0] + (b2[0] - b1[0]) * t, b1[1] + (b2[1] - b1[1]) * t)}, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        long end = gestureStart + 30 + 20 * steps;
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
        double r = Math.toRadians(degrees);
        float dx = (float) (Math.cos(r) * distance / 2), dy = (float) (-Math.sin(r) * distance / 2);
        return new float[][]{{cx - dx, cy - dy}, {cx + dx, cy + dy}};
    }

    @Test
    public void twoFingerTurnRotatesThePhotoAndSnapsNearARightAngle() throws Exception {
        installFramePack();
        FrameEditorActivity editor = openEditor(new Intent().putExtra("selectedFrameType", 2)
                .putExtra("selectedPackFrame", "sample_border"));
        float cx = editor.pipView.frameBounds.centerX(), cy = editor.pipView.frameBounds.centerY();
        float[][] start = fingers(cx, cy, 200, 0), turned = fingers(cx, cy, 200, 30);
        twoFingerGesture(editor.pipView, start[0], start[1], turned[0], turned[1]);
        assertEquals(30, editor.pipView.getMatrixAngle(editor.imageMatrix), 1);

        float[][] nearRight = fingers(cx, cy, 200, 57.5);
        twoFingerGesture(editor.pipView, start[0], start[1], nearRight[0], nearRight[1]);
        assertEquals(90, editor.pipView.getMatrixAngle(editor.imageMatrix), 0);
    }

    @Test
    public void pinchScalesThePhotoAboutTheFrame() throws Exception {
        installFramePack();
        FrameEditorActivity editor = openEditor(new Intent().putExtra("selectedFrameType", 2)
                .putExtra("selectedPackFrame", "sample_border"));
        float scale = values(editor.imageMatrix)[Matrix.MSCALE_X];
        float cx = editor.pipView.frameBounds.centerX(), cy = editor.pipView.frameBounds.centerY();
        float[][] near = fingers(cx, cy, 400, 0), far = fingers(cx, cy, 800, 0);
        twoFingerGesture(editor.pipView, near[0], near[1], far[0], far[1]);
        // The detector starts once the fingers have spread past its slop, so a little less than x2.
        float grown = values(editor.imageMatrix)[Matrix.MSCALE_X] / scale;
        assertTrue(String.valueOf(grown), grown > 1.5f && grown <= 2f);
    }

    @Test
    public void framePackPutsTheFrameOverThePhotoWhichDrags() throws Exception {
        installFramePack();
        FrameEditorActivity editor = openEditor(new Intent().putExtra("selectedFrameType", 2)
                .putExtra("selectedPackFrame", "sample_border"));
        assertEquals(0, editor.selectedFrameIndex);
        assertNotNull(editor.overlayBitmap);
        assertEquals(512, editor.overlayBitmap.getWidth());

        float[] before = values(editor.imageMatrix);
        float cx = editor.pipView.frameBounds.centerX(), cy = editor.pipView.frameBounds.centerY();
        touch(editor.pipView, MotionEvent.ACTION_DOWN, cx, cy);
        touch(editor.pipView, MotionEvent.ACTION_MOVE, cx + 40, cy + 25);
        touch(editor.pipView, MotionEvent.ACTION_UP, cx + 40, cy + 25);
        float[] after = values(editor.imageMatrix);
        assertEquals(before[Matrix.MTRANS_X] + 40, after[Matrix.MTRANS_X], 0.5f);
        assertEquals(before[Matrix.MTRANS_Y] + 25, after[Matrix.MTRANS_Y], 0.5f);
    }
}
