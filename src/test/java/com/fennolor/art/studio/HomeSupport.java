package com.fennolor.art.studio;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;

import com.fennolor.art.studio.activity.MainActivity;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** Test helpers that play the user and the outside apps around the home screen. */
public final class HomeSupport {

    /** From the launcher to the home screen, as the app starts. */
    public static MainActivity startHome() throws Exception {
        Activity splash = AppHost.launch();
        AppHost.advance(Duration.ofSeconds(2));
        return (MainActivity) AppHost.next(splash);
    }

    public static void grantStorageAndCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** A photo file of the given size and colour in the external storage root. */
    public static File photo(String name, int width, int height, int color) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    public static File photo(String name) throws Exception {
        return photo(name, 400, 300, Color.rgb(30, 120, 200));
    }

    /** Answers the activity's last request for a result with RESULT_OK and the given data. */
    public static Intent answer(Activity activity, Intent data) {
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
        AppHost.idle();
        return request.intent;
    }

    /** The activity's next request for a result, past the permission requests. */
    public static org.robolectric.shadows.ShadowActivity.IntentForResult nextRequest(Activity activity) {
        org.robolectric.shadows.ShadowActivity.IntentForResult request;
        do {
            request = shadowOf(activity).getNextStartedActivityForResult();
        } while (request != null && (request.requestCode < 0
                || "android.content.pm.action.REQUEST_PERMISSIONS".equals(request.intent.getAction())));
        return request;
    }

    public static Intent picked(File file) {
        return new Intent().setData(Uri.fromFile(file));
    }
}
