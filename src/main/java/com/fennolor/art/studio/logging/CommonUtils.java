/*
 * Static helpers for the photo editor and sharing screens. Bitmap loading reads the image bounds
 * first, picks a power-of-two sample size with calculateInSampleSize, decodes, rotates, and can
 * return a mutable ARGB_8888 copy; each intermediate bitmap is recycled once it has been replaced.
 * Size limits take a square side from getAvailableMemory, so the same call can return different
 * values as the heap changes. Names that extractArchive produces end in .bin, which
 * isSupportedExtension accepts through Settings.extensions. The rest covers app-private
 * directories, file deletion, views, dialogs and the sign-in step that comes before posting.
 */
package com.fennolor.art.studio.logging;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cas.sweet.selfie.beauty.camera.R;

import com.fennolor.art.studio.helpers.FragmentNavigator;
import com.fennolor.art.studio.helpers.ImageRotator;
import com.fennolor.art.studio.model.StickerItem;
import com.fennolor.art.studio.social.data.UserService;
import com.fennolor.art.studio.social.feed.LoginFragment;
import com.fennolor.art.studio.social.feed.PostDialogFragment;
import com.fennolor.art.studio.social.session.SocialState;
import com.google.android.gms.ads.AdSize;
import com.google.firebase.auth.FirebaseAuth;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

public class CommonUtils {
    /**
     * Opens the MediaStore image with this id, decodes it scaled down toward maxSize, rotates it
     * by rotationAngle and, if mutable is set, returns a mutable bitmap. Returns null when the
     * descriptor cannot be opened or the decode fails. The same descriptor is decoded twice, once
     * for bounds and once for pixels, and only then closed.
     */
    @SuppressLint("NewApi")
    public static Bitmap loadBitmapFromMediaStore(Context context, long mediaId, int rotationAngle, int maxSize, boolean mutable) {
        AssetFileDescriptor assetFileDescriptor = null;
        Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.toString(mediaId));
        Options opts = new Options();
        opts.inJustDecodeBounds = true;

        try {
            assetFileDescriptor = context.getContentResolver().openAssetFileDescriptor(uri, "r");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (assetFileDescriptor == null)
            return null;

        // With inJustDecodeBounds set this decode returns no pixels and only fills opts.outWidth
        // and opts.outHeight, which the sample size needs.
        Bitmap image = BitmapFactory.decodeFileDescriptor(assetFileDescriptor.getFileDescriptor(), null, opts);

        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inSampleSize = CommonUtils.calculateInSampleSize(opts, maxSize, maxSize);
        // inMutable exists only from API 11. On older versions mutability comes from the copy step
        // below instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            if (mutable)
                o.inMutable = true;
        image = BitmapFactory.decodeFileDescriptor(assetFileDescriptor.getFileDescriptor(), null, o);
        try {
            assetFileDescriptor.close();
        } catch (IOException e) {
            e.printStackTrace();
        }


        if (image == null)
            return null;

        Bitmap rotatedImage = rotateBitmap(image, rotationAngle);
        // Recycles the decoded bitmap only when rotation made a new one, so the bitmap that is
        // returned is never recycled.
        if (rotatedImage != null && image != rotatedImage) {
            image.recycle();
        }

        // Makes a mutable ARGB_8888 copy and recycles the source unless copy returned that same
        // object.
        if (!rotatedImage.isMutable() && mutable) {
            //image not mutable, create a mutable copy
            Bitmap mut = rotatedImage.copy(Config.ARGB_8888, true);
            if (mut != rotatedImage) {
                rotatedImage.recycle();
            }
            return mut;
        }
        return rotatedImage;
    }

    /**
     * Decodes a file path the same way, but the rotation comes from the file's EXIF orientation
     * through ImageRotator. On the normal path any result that is not mutable is copied to a
     * mutable bitmap, whatever the mutable flag says; the flag only sets inMutable for the decode.
     * An IOException while opening or reading the file returns null.
     */
    @SuppressLint("NewApi")
    public static Bitmap loadBitmap(String imagePath, int max, boolean mutable) {
        // 1 is the EXIF value for normal orientation. It stays in place when the EXIF data cannot
        // be opened.
        int orientation = 1;
        Bitmap scaledImage = null;
        File f = new File(imagePath);

        try {

            Options opts = new Options();
            opts.inJustDecodeBounds = true;
            // decodeStream consumes its stream, so the bounds pass and the pixel pass each open
            // their own FileInputStream.
            FileInputStream boundsStream = new FileInputStream(f);
            BitmapFactory.decodeStream(boundsStream, null, opts);
            boundsStream.close();

            Options o = new BitmapFactory.Options();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                if (mutable)
                    o.inMutable = true;
            o.inSampleSize = CommonUtils.calculateInSampleSize(opts, max, max);
            FileInputStream imageStream = new FileInputStream(f);
            scaledImage = BitmapFactory.decodeStream(imageStream, null, o);
            imageStream.close();

            try {
                ExifInterface exif = new ExifInterface(imagePath);
                try {
                    orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    // If reading the tag throws, the method returns at once with
                    // normal-orientation handling and skips the mutable-copy step below.
                    Bitmap rotatedImage = ImageRotator.rotateByExifOrientation(scaledImage, ExifInterface.ORIENTATION_NORMAL);
                    return rotatedImage == null ? scaledImage : rotatedImage;
                }
            } catch (IOException e) {
                // If ExifInterface cannot be created, orientation stays 1 and processing goes on.
                e.printStackTrace();
            }

            Bitmap rotatedImage = ImageRotator.rotateByExifOrientation(scaledImage, orientation);
            // A non-null result from the rotator replaces the decoded bitmap, which is then
            // recycled. Null keeps the decoded bitmap as it is.
            if (rotatedImage != null) {
                scaledImage.recycle();
            } else {
                rotatedImage = scaledImage;
            }

            if (rotatedImage != null && !rotatedImage.isMutable()) {
                //image not mutable, create a mutable copy
                Bitmap mut = rotatedImage.copy(Config.ARGB_8888, true);
                if (mut != rotatedImage) {
                    rotatedImage.recycle();
                }
                return mut;
            }
            return rotatedImage;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Rotates through a matrix only for 90, 180 or 270. An angle of 0 returns the same object. Any
     * other non-zero angle still goes through createBitmap, with no rotation applied.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int rotationAngle) {
        Bitmap rotatedBitmap = bitmap;
        Matrix matrix = new Matrix();
        if (rotationAngle == 90)
            matrix.postRotate(90);
        else if (rotationAngle == 180)
            matrix.postRotate(180);
        else if (rotationAngle == 270)
            matrix.postRotate(270);

        if (rotationAngle != 0) {
            rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return rotatedBitmap;
    }

    /**
     * Returns the smallest power of two at which half of each dimension, divided by it, is no
     * larger than the request. The decoded image can therefore be up to about twice the requested
     * size. Example: 4000x3000 with 1024x1024 gives halves 2000 and 1500. At 1, 2000 is over 1024,
     * so it doubles to 2. At 2 the values are 1000 and 750, which fit, so it returns 2 and the
     * decode gives 2000x1500. If options holds no bounds (0 or -1), the result is 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Double inSampleSize until half of each dimension fits
            // within the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight || (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Estimates free bytes as maximum Java heap, minus Java heap in use (total minus free), minus
     * allocated native heap. Example: 256 MiB max, 64 MiB total, 16 MiB free and 40 MiB native
     * gives 256 − 48 − 40 = 168 MiB. The result can be negative.
     */
    public static double getAvailableMemory() {
        double allocated = Runtime.getRuntime().totalMemory();
        double free = Runtime.getRuntime().freeMemory();
        double maxSize = Runtime.getRuntime().maxMemory();
        double native_allocated = Debug.getNativeHeapAllocatedSize();
        return maxSize - (allocated - free) - native_allocated;
    }

    /**
     * Treats available bytes divided by 160 (Honeycomb or older) or by 30 as an area and takes its
     * square root as a side, capped at fullSize. Example: 168 MiB is 176,160,768 bytes; divided by
     * 30 that is 5,872,025.6, whose square root is about 2423, so a fullSize of 2048 is returned.
     * If memory is zero or negative, the square root is 0 or NaN, casts to 0, and fullSize comes
     * back uncapped.
     */
    public static int calculateMaxBitmapSize(Context context, float fullSize) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
            double available = getAvailableMemory() / 160;
            int side = (int) Math.sqrt(available);
            if (side > 0) {
                side = (int) Math.min(side, fullSize);
                return side;
            }
        } else {
            double available = getAvailableMemory() / 30;
            int side = (int) Math.sqrt(available);
            if (side > 0) {
                side = (int) Math.min(side, fullSize);
                return side;
            }
        }

        return (int)fullSize;

    }

    /**
     * Splits one fullSize square evenly among the stickers by area. Example: 4 stickers at 1000
     * give 1000 / 2 = 500.
     */
    private static int computeSize(int numOfStickers, float fullSize) {
        return (int) (fullSize / Math.sqrt(numOfStickers));
    }

    /**
     * Gives the direction of (x, y) seen from (touchX, touchY) in degrees, with y growing
     * downward, in the range −180 to 180. Each branch covers one quadrant: straight right is 0 and
     * straight down is 90. Example: x = touchX + 10 and y = touchY − 10 takes the first branch,
     * 270 + 45 = 315, which wraps to −45. The up-left branch drops the fraction through its int
     * cast. Identical points match no branch and give 0.
     */
    public static float calculateAngle(float x, float y, float touchX, float touchY) {
        float angle = 0;
        if (x >= touchX && y < touchY) {
            angle = (float) (270 + Math.toDegrees(Math.atan((double) (x - touchX) / (double) (touchY - y))));
        } else if (x > touchX && y >= touchY) {
            angle = (float) Math.toDegrees(Math.atan((double) (y - touchY) / (double) (x - touchX)));
        } else if (x <= touchX && y > touchY) {
            angle = (float) (90 + Math.toDegrees(Math.atan((double) (touchX - x) / (double) (y - touchY))));
        } else if (x < touchX && y <= touchY) {
            angle = 180 + (int) Math.toDegrees(Math.atan((double) (touchY - y) / (double) (touchX - x)));
        }

        if (angle < -180) {
            angle = angle + 360;
        }
        if (angle > 180) {
            angle = angle - 360;
        }
        return angle;
    }

    /**
     * Gives the per-sticker side as the smaller of a memory-based side (available bytes divided by
     * stickers × 160 or × 30, then the square root) and computeSize. When the memory side is 0 or
     * less, computeSize alone is used. Example: 168 MiB with 4 stickers and realSize 1000 gives
     * the square root of 1,468,006.4, about 1211, against 500, so 500.
     */
    public static int calculateOptimalSize(Context context, int numOfStickers, float realSize) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
            double available = getAvailableMemory() / (numOfStickers * 160f);
            int side = (int) Math.sqrt(available);
            return Math.min((side <= 0 ? computeSize(numOfStickers, realSize) : side), computeSize(numOfStickers, realSize));
        } else {
            double available = getAvailableMemory() / (numOfStickers * 30f);
            int side = (int) Math.sqrt(available);
            return Math.min((side <= 0 ? computeSize(numOfStickers, realSize) : side), computeSize(numOfStickers, realSize));
        }
    }

    /**
     * With no active network, getActiveNetworkInfo returns null and the call on it throws. That
     * exception and any other land in the empty catch and give false.
     */
    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            return connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();
        } catch (Exception e) {
        }
        return false;
    }

    public static void applyFont(Context context, TextView textView) {
        textView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/nabila.ttf"));
    }

    /**
     * Converts the theme's actionBarSize to pixels for the current display. Returns 0 when the
     * theme does not resolve the attribute.
     */
    public static int getActionBarHeight(Context context) {
        TypedValue typedValue = new TypedValue();
        if (context.getTheme()
                .resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            return TypedValue.complexToDimensionPixelSize(typedValue.data, context
                    .getResources()
                    .getDisplayMetrics());
        }
        return 0;
    }

    /**
     * Uses getDirectory, so the directory is created as a side effect. Null when context is null
     * or no directory path can be formed.
     */
    public static File getFile(String fileName, Context context, String dirPrefix, String rootPath) {
        if (context == null) {
            return null;
        }

        File path = getDirectory(context, dirPrefix, rootPath);
        if (path != null) {
            return new File(path, fileName);
        }

        return null;
    }

    /**
     * The path is plain string concatenation with no separator added, so dirPrefix and rootPath
     * must carry their own slashes, for example filesDir + "/a" + "/b". Creation results are not
     * checked, so the returned directory may not exist.
     */
    public static File getOrCreateDirectory(Context context, String dirPrefix, String rootPath, boolean createDirectories) {
        if (context == null) {
            return null;
        }

        File mBasePath = context.getFilesDir();
        if (mBasePath == null) {

            // Fallback when getFilesDir gives null. Here mkdir creates only the last level, so its
            // parents must already exist, unlike mkdirs below.
            String basePath = getAppDataDir(context);
            if (basePath == null) {
                return null;
            }

            File path = new File(basePath + dirPrefix + rootPath);

            if (createDirectories) {
                if (!path.exists()) {
                    path.mkdir();
                }
            }

            return path;
        }

        File path = new File(mBasePath.getAbsolutePath() + dirPrefix + rootPath);
        if (createDirectories) {
            if (!path.exists()) {
                path.mkdirs();
            }
        }

        return path;
    }

    public static File getDirectory(Context context, String dirPrefix, String rootPath) {
        return getOrCreateDirectory(context, dirPrefix, rootPath, true);
    }

    /**
     * Builds the files path from the package's dataDir. Any exception, including an unknown
     * package, gives null.
     */
    private static String getAppDataDir(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.applicationInfo.dataDir + "/files";
        }
        catch (Exception e) {
        }

        return null;

    }

    /**
     * Extracts filePath + name (concatenated, so filePath needs a trailing separator) into
     * filePath, setting the password only when zip4j reports encryption. It then renames entries
     * to .bin and returns their absolute paths. Null when the archive is missing or the task is
     * cancelled. Every entry of filePath is listed, not only the extracted ones, so other files
     * there, the archive included, are handled as well.
     */
    public static List<String> extractArchive(String password, String filePath, String name, AtomicBoolean isTaskCancelled) throws ZipException {
        List<String> result = new ArrayList<String>();
        File archiveFile = new File(filePath + name);
        if (!archiveFile.exists())
            return null;
        ZipFile zipFile = new ZipFile(archiveFile);
        if (zipFile.isEncrypted()) {
            zipFile.setPassword(password);
        }

        File outputFolder = new File(filePath);
        // Cancellation is checked before extraction and before each listed file, not while
        // extractAll runs.
        if (isTaskCancelled.get())
            return null;
        zipFile.extractAll(filePath);
        for (File file : outputFolder.listFiles()) {
            if (isTaskCancelled.get())
                return null;
            if (!file.getName().endsWith(".io")) { //Don't include .io file

                int index = file.getAbsolutePath().lastIndexOf('.');
                // A dot at index 0 is not treated as an extension. Example: "pic.png" becomes
                // "pic.bin". The rename result is not checked. The list gets the renamed path.
                if (index > 0) {
                    String newFileName = file.getAbsolutePath().substring(0, index) + ".bin";
                    File newFile = new File(newFileName);
                    file.renameTo(newFile);
                    file = newFile;
                }
                result.add(file.getAbsolutePath());
            }
        }

        return result;
    }

    /**
     * Returns the text after the last dot, or "" when there is no dot or the only dot is the first
     * character. Example: "a.tar.png" gives "png" and ".hidden" gives "".
     */
    public static String getFileExtension(String fileName) {
        String fileExtension = "";
        int index = fileName.lastIndexOf('.');
        if (index > 0) {
            fileExtension = fileName.substring(index + 1);
        }
        return fileExtension;
    }

    /**
     * Formats byte counts as MiB with two decimals, in the default locale. Example: 5242880 and
     * 10485760 give "5.00MB /10.00MB". A totalSize of 0 gives an empty string.
     */
    public static String formatSizes(float freeSize, float totalSize) {
        if (totalSize == 0) {
            return "";
        }
        return String.format("%.2f", freeSize / (1024 * 1024)) + "MB /"
                + String.format("%.2f", totalSize / (1024 * 1024)) + "MB";
    }

    /**
     * Case-insensitive suffix match with no dot required, so "x.BIN" matches and so does any name
     * ending in those letters.
     */
    public static boolean isSupportedExtension(String fileName) {

        for (int i = 0; i < Settings.extensions.length; i++) {

            if (fileName.toLowerCase().endsWith(Settings.extensions[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rounds to the nearest pixel. Example: 16 dp at density 2.0 gives 32.
     */
    public static int dpToPx(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /**
     * Deletes depth first, because File.delete fails on a directory that still has contents.
     * Delete results are ignored.
     */
    public static void deleteRecursive(String fullPath) {
        File fileOrDirectory = new File(fullPath);
        if (fileOrDirectory.exists()) {
            if (fileOrDirectory.isDirectory())
                for (File child : fileOrDirectory.listFiles())
                    deleteRecursive(child.getAbsolutePath());

            fileOrDirectory.delete();
        }
    }

    public static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.exists()) {
            if (fileOrDirectory.isDirectory())
                for (File child : fileOrDirectory.listFiles())
                    deleteRecursive(child.getAbsolutePath());

            fileOrDirectory.delete();
        }
    }

    /**
     * Matches only lowercase "png" and "jpg" extensions, so "a.JPG" or "b.jpeg" does not count as
     * an image.
     */
    public static boolean hasNoImages(File directory) {
        String[] children = directory.list();
        for (String str : children) {
            if (CommonUtils.getFileExtension(str).equals("png")
                    || CommonUtils.getFileExtension(str).equals("jpg")) {
                return false;
            }
        }
        return true;
    }

    public static void init(Context context) {
    }

    /**
     * The longer side of a saved image: maxSize, or less when memory is short
     * (calculateMaxBitmapSize).
     */
    public static int getSaveImageSize(Context context, int maxSize) {
        return calculateMaxBitmapSize(context, maxSize);
    }

    /** The height of the editor's banner slot, in pixels. */
    public static int getBannerHeight(Context context) {
        return AdSize.SMART_BANNER.getHeightInPixels(context);
    }

    /** Called after a frame is applied in the editor; like init, it has nothing more to do. */
    public static void onFrameApplied(Context context) {
    }

    /**
     * Deletes the single file first, then the directory tree at the given path.
     */
    public static void deleteFileAndDirectory(File file, String directory) {
        if (file.exists())
            file.delete();

        deleteRecursive(directory);
    }


    /**
     * Removes the sidecar at the same path plus ".dat" (for example "/x/pack.dat" for "/x/pack"),
     * then the file or directory itself.
     */
    public static void deleteWithDataFile(File file) {
        File dataFile = new File(file.getAbsolutePath() + ".dat");
        if (dataFile.exists())
            dataFile.delete();

        deleteRecursive(file);
    }

    /**
     * Keeps available items in their original order, up to 16. Null input gives an empty list. The
     * loop still walks the rest of the list but adds nothing more.
     */
    public static List<StickerItem> filterAvailable(List<StickerItem> stickerCollection) {
        if (stickerCollection == null)
            return new ArrayList<>();
        int count = 0;
        List<StickerItem> items = new ArrayList<StickerItem>();
        for (StickerItem item : stickerCollection) {
            if (item.isAvailable() && count < 16) {
                items.add(item);
                count++;
            }
        }
        return items;
    }
    public static Uri getUriForFile(Context context, File file, boolean isGIF) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !isGIF)
            return FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() +
                ".provider", file);
        else
            return Uri.fromFile(file);
    }

    /**
     * On API 13 and up, visibility is set first so a view that is being shown is visible while its
     * alpha fades in. The end listener applies the final state again. Older versions switch
     * visibility with no animation.
     */
    public static void setVisibilityAnimated(Resources res, final View v, final boolean visible) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = res.getInteger(android.R.integer.config_shortAnimTime);
            v.setVisibility(visible ? View.VISIBLE : View.GONE);
            v.animate()
                    .setDuration(shortAnimTime)
                    .alpha(visible ? 1 : 0)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            v.setVisibility(visible ? View.VISIBLE : View.GONE);
                        }
                    });
        } else {
            v.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
    /**
     * Does nothing when no view has focus, because the window token comes from the focused view.
     */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Reads the size from the content stream's available() or from the file length and compares it
     * with SocialState's upload limit. When the size stays unknown (another scheme, or an
     * exception), upload is allowed.
     */
    public static boolean isUriSizeAllowed(Uri uri, Context context) {
        long fileSize = -1;
        String fileScheme = uri.getScheme();
        if (fileScheme.equals("content")) {
            try {
                ContentResolver cr = context.getApplicationContext().getContentResolver();
                InputStream in;
                in = cr.openInputStream(uri);
                fileSize = in.available();
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (fileScheme.equals("file")) {
            String filePath = uri.getPath();
            File file = null;
            try {
                file = new File(filePath);
                fileSize = file.length();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (fileSize != -1) {
            if (fileSize <= SocialState.getMaxUploadImageSize())
                return true;
            else
                return false;
        }

        return true;
    }

    /**
     * A missing file has length 0 and passes. When the size is over the limit, a toast is shown
     * before returning false.
     */
    public static boolean isFileSizeAllowed(File file, Context context) {

        long fileSize = file.length();

        if (fileSize > SocialState.getMaxUploadImageSize()) {
            showSizeExceededToast(context);
            return false;
        }

        return true;
    }

    /**
     * The limit is shown in whole MiB by integer division. Example: 5,500,000 bytes shows as 5MB.
     */
    private static void showSizeExceededToast(Context context) {
        long maxPhotoSize = SocialState.getMaxUploadImageSize() / (1024 * 1024);
        Toast.makeText(context, context.getString(R.string.exceeded_upload_photo) + " " + maxPhotoSize + "MB", Toast.LENGTH_LONG).show();
    }

    public static void checkLoginAndShare(final FragmentActivity activity, final String imagePath, final int postContainerId, final int registerContainerId, final PostDialogFragment.PostListener listener) {
        // Without a signed-in user, registration is shown first, and posting continues only in
        // onSuccess. When currentUser is missing, a user record is ensured before posting.
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            FragmentNavigator.showRegisterFragment(activity, new LoginFragment.SignInListener() {
                @Override
                public void onSuccess() {
                    FragmentNavigator.showPostFragment(activity, postContainerId, imagePath, listener);
                }

                @Override
                public void onFailure() {

                }
            }, registerContainerId);
        } else if (SocialState.currentUser == null) {
            // If the user record cannot be ensured, a toast is shown and no post screen opens. If
            // sign-in fails, nothing happens.
            UserService.ensureUserRecord(FirebaseAuth.getInstance().getCurrentUser(), FirebaseAuth.getInstance().getCurrentUser().getUid(), new UserService.UserCallback() {
                @Override
                public void onError() {
                    Toast.makeText(activity, activity.getString(R.string.connect_internet_problem), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onSuccess() {
                    FragmentNavigator.showPostFragment(activity, postContainerId, imagePath, listener);
                }
            });
        } else {
            FragmentNavigator.showPostFragment(activity, postContainerId, imagePath, listener);
        }
    }

    public static void styleSeekBar(Context context, SeekBar seekBar) {
        seekBar.getProgressDrawable().setColorFilter(ContextCompat.getColor(context, R.color.red_main), PorterDuff.Mode.SRC_IN);
        // SeekBar.getThumb exists only from API 16, so older versions tint only the progress
        // drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            seekBar.getThumb().setColorFilter(ContextCompat.getColor(context, R.color.red_main), PorterDuff.Mode.SRC_IN);
    }

    /**
     * Applies bold across the whole string. An empty string gets an empty span from 0 to 0.
     */
    public static SpannableString makeBold(String content) {
        int end = content.length();
        SpannableString spanString = new SpannableString(content);
        spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanString;
    }
}
