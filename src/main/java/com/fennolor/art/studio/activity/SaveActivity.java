/*
 * Shows a saved image whose path arrives in the intent, places ads around it, and offers sharing,
 * home navigation, the collection and posting to the social feed. onCreate reads imagePath and
 * twitter_message, previews the image, and puts its EXIF orientation into a one-item shareImages
 * list. When adsEnabled is set it also loads an interstitial and a medium-rectangle banner.
 * myClickHandler switches on the clicked view's id, and several cases run their action inside an
 * AdDisplayHelper.showInterstitial listener so it happens after the ad step. Lifecycle methods
 * pause, resume and destroy the banner, and onBackPressed closes open overlay fragments before
 * leaving.
 */
package com.fennolor.art.studio.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cas.sweet.selfie.beauty.camera.R;

import com.fennolor.art.studio.helpers.FragmentNavigator;
import com.fennolor.art.studio.helpers.ServiceKeys;
import com.fennolor.art.studio.helpers.ads.AdDisplayHelper;
import com.fennolor.art.studio.model.ImageItem;
import com.fennolor.art.studio.logging.AdsUtil;
import com.fennolor.art.studio.logging.CommonUtils;
import com.fennolor.art.studio.logging.UnityLogger;
import com.fennolor.art.studio.preview.CollectionFragment;
import com.fennolor.art.studio.preview.FullscreenPreviewFragment;
import com.fennolor.art.studio.social.analytics.AnalyticsLogger;
import com.fennolor.art.studio.social.feed.LoginFragment;
import com.fennolor.art.studio.social.feed.PostDialogFragment;
import com.fennolor.art.studio.social.session.SocialState;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class SaveActivity extends AppCompatActivity {
    private AdView adView;
    private InterstitialAd interstitialAd;
    /**
     * Starts true and gates both the ad loading in onCreate and the interstitial shown before
     * several actions.
     */
    boolean adsEnabled = true;
    /**
     * Request code for the share started by share_image_instagram, so onActivityResult can show
     * the interstitial when that share returns.
     */
    int instagramRequestCode = 335;
    String imagePath;
    /**
     * Text attached to the instagram and twitter shares; it stays null when the extra is absent.
     */
    String twitterMessage;

    /**
     * Stays null when the activity starts without extras, so showFullscreenImages does nothing in
     * that case.
     */
    private ArrayList<ImageItem> shareImages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save);
        ImageView imageView = (ImageView) findViewById(R.id.imvSaveImage);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            imagePath = bundle.getString("imagePath");
            // Without a path there is nothing to show or share, so the activity closes; the return
            // also skips the rest of onCreate, including ad setup.
            if (imagePath == null) {
                finish();
                return;
            }
            twitterMessage = bundle.getString("twitter_message");
            File file = new File(imagePath);
            // A missing file only leaves the preview empty; the orientation and the share list are
            // still built from the path.
            if (file.exists()) {
                UnityLogger.log(file.getAbsolutePath());
                imageView.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
            }
            // Stays 0 when reading the EXIF data throws; when the tag is absent,
            // ORIENTATION_UNDEFINED is used instead.
            int orientation = 0;
            try {
                ExifInterface exif = new ExifInterface(imagePath);
                orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            } catch (IOException e) {
                e.printStackTrace();
            }
            shareImages = new ArrayList<>();
            shareImages.add(new ImageItem(this, orientation, imagePath));
        } else {
            // With no extras at all, the launcher icon is shown at reduced size: inSampleSize 4
            // decodes a quarter of each side, one sixteenth of the pixels.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 4;
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher, options);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
        if (adsEnabled) {
            // The interstitial is loaded up front, and the same instance is later passed to
            // AdDisplayHelper and to the collection fragment.
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(ServiceKeys.getApiKey(this));
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
            adView = new AdView(this);
            adView.setAdUnitId(ServiceKeys.getAdUnitKey(this));
            adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            // The banner is built in code, added to the fml_save_sponsored container, and only
            // then given its ad request.
            FrameLayout adContainer = (FrameLayout) findViewById(R.id.fml_save_sponsored);
            adContainer.addView(adView);
            adView.loadAd(new AdRequest.Builder().build());
        }

        findViewById(R.id.btn_freestyle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFullscreenImages();
            }
        });
        TextView mTxtSocialPost = (TextView) findViewById(R.id.txt_save_social_post_feed);
        // The label is the post string plus the main title with every space removed; for example,
        // a title of "Photo Art" becomes "PhotoArt".
        mTxtSocialPost.setText(getString(R.string.post_to_social) + " " + getString(R.string.main_title).replaceAll(" ", ""));
    }

    /**
     * Opens the fullscreen preview at index 0 of the one-item list inside fml_save_fullscreen.
     */
    private void showFullscreenImages() {
        if (shareImages != null)
            FragmentNavigator.showFullscreenPreview(this, R.id.fml_save_fullscreen, shareImages, 0);
    }

    public void myClickHandler(View view) {
        // Used only by the share_image_whatsapp case, and final so the ad listener can capture it.
        // It joins the created-with string, the app label from getAppName and a store link built
        // from this package name.
        final String message = "\n\n" + getString(R.string.save_image_created) + " " + getAppName(this) + ".\n\n https://play.google.com/store/apps/details?id=" + getPackageName();
        switch (view.getId()) {
            case R.id.share_image_whatsapp:
                try {
                    AnalyticsLogger.logScreen(this, "Share-Whatsapp");
                    // When ads apply, the share runs in the listener's onComplete after the
                    // interstitial step; otherwise the same intent is built and started directly.
                    // startActivity throws when no activity in the fixed package handles the
                    // intent, which leads to the toast.
                    if (!AdsUtil.isAdFree(this) && adsEnabled)
                        AdDisplayHelper.showInterstitial(new AdDisplayHelper.AdShowListener() {
                            @Override
                            public void onComplete() {
                                try {
                                    Intent shareIntent = new Intent();
                                    File photoFile = new File(imagePath);
                                    shareIntent.setType("image/*");
                                    shareIntent.setAction(Intent.ACTION_SEND);
                                    // On API 24 (N) and above, the receiving app is granted read
                                    // access to the stream URI.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    }
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, CommonUtils.getUriForFile(SaveActivity.this, photoFile, false));
                                    shareIntent.putExtra(Intent.EXTRA_TEXT, message);
                                    shareIntent.setPackage("com.whatsapp");
                                    startActivity(shareIntent);
                                } catch (Exception e) {
                                    Toast toast = Toast.makeText(SaveActivity.this, getString(R.string.no_whatsapp_app), Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, toast.getXOffset() / 2, toast.getYOffset() / 2);
                                    toast.show();
                                }
                            }
                        }, interstitialAd, SaveActivity.this, "SAVED_IMAGE_WHATSAPP");
                    else {
                        Intent shareIntent = new Intent();
                        File photoFile = new File(imagePath);
                        shareIntent.setType("image/*");
                        shareIntent.setAction(Intent.ACTION_SEND);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                        shareIntent.putExtra(Intent.EXTRA_STREAM, CommonUtils.getUriForFile(SaveActivity.this, photoFile, false));
                        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
                        shareIntent.setPackage("com.whatsapp");
                        startActivity(shareIntent);
                    }
                } catch (Exception e) {
                    Toast toast = Toast.makeText(this, getString(R.string.no_whatsapp_app), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, toast.getXOffset() / 2, toast.getYOffset() / 2);
                    toast.show();
                }
                break;
            case R.id.share_image_instagram:
                try {
                    AnalyticsLogger.logScreen(this, "Share-Instagram");
                    // No interstitial comes before this share; it is shown in onActivityResult
                    // once the started activity returns with instagramRequestCode.
                    Intent instagram = new Intent(Intent.ACTION_SEND);
                    instagram.setType("image/*");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        instagram.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    File photoFile = new File(imagePath);
                    instagram.putExtra(Intent.EXTRA_STREAM, CommonUtils.getUriForFile(this, photoFile, false));
                    // Unlike the whatsapp case, this sends twitterMessage rather than the built
                    // message.
                    instagram.putExtra(Intent.EXTRA_TEXT, twitterMessage);
                    instagram.setPackage("com.instagram.android");
                    startActivityForResult(instagram, instagramRequestCode);
                } catch (Exception e) {
                    Toast toast = Toast.makeText(this, getString(R.string.no_instagram_app_install), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, toast.getXOffset() / 2, toast.getYOffset() / 2);
                    toast.show();
                }
                break;
            case R.id.share_image_facebook:
                // The share always runs inside the interstitial listener here, with an empty
                // string as the last argument.
                AdDisplayHelper.showInterstitial(new AdDisplayHelper.AdShowListener() {
                    @Override
                    public void onComplete() {
                        try {
                            AnalyticsLogger.logScreen(SaveActivity.this, "Share-Facebook");
                            Intent facebook = new Intent(Intent.ACTION_SEND);
                            facebook.setType("image/*");
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                facebook.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            }
                            File photoFile = new File(imagePath);
                            facebook.putExtra(Intent.EXTRA_STREAM, CommonUtils.getUriForFile(SaveActivity.this, photoFile, false));
                            facebook.setPackage("com.facebook.katana");
                            startActivity(facebook);
                        } catch (Exception e) {
                            Toast toast = Toast.makeText(SaveActivity.this, getString(R.string.no_face_app), Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, toast.getXOffset() / 2, toast.getYOffset() / 2);
                            toast.show();
                        }
                    }
                }, interstitialAd, this, "");
                break;
            case R.id.share_image_more:
                try {
                    AnalyticsLogger.logScreen(this, "Share-More");
                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setType("image/jpeg");
                    File photoFile;
                    if (imagePath != null) {
                        photoFile = new File(imagePath);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                        intent.putExtra(Intent.EXTRA_STREAM, CommonUtils.getUriForFile(SaveActivity.this, photoFile, false));
                        // The chooser lets the user pick any app that accepts the image, instead
                        // of one fixed package.
                        startActivity(Intent.createChooser(intent, "Share"));
                    }

                } catch (Exception e) {
                    Toast toast = Toast.makeText(this, getString(R.string.no_email_intent), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, toast.getXOffset() / 2, toast.getYOffset() / 2);
                    toast.show();
                }
                break;
            case R.id.share_image_twitter:
                AdDisplayHelper.showInterstitial(new AdDisplayHelper.AdShowListener() {
                    @Override
                    public void onComplete() {
                        // Checks the package named by the twitter_package string resource through
                        // isPackageInstalled, then hands off to AdDisplayHelper.shareToTwitter;
                        // the check runs only after the interstitial step.
                        if (isPackageInstalled(getString(R.string.twitter_package), SaveActivity.this)) {
                            AnalyticsLogger.logScreen(SaveActivity.this, "Share-Twitter");
                            AdDisplayHelper.shareToTwitter(SaveActivity.this, twitterMessage, imagePath);
                        } else {
                            Toast toast = Toast.makeText(SaveActivity.this, getString(R.string.save_image_no_twitter_app), Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, toast.getXOffset() / 2, toast.getYOffset() / 2);
                            toast.show();
                        }
                    }

                }, interstitialAd, SaveActivity.this, "SAVED_IMAGE_TW");
                break;
            case R.id.menu_back:
                finish();
                break;
            case R.id.menu_home:
                AnalyticsLogger.logScreen(this, "Share-Home");
                // Clears the shared current post before leaving, whether or not an interstitial is
                // shown.
                SocialState.currentPost = null;
                if (!AdsUtil.isAdFree(this) && adsEnabled)
                    AdDisplayHelper.showInterstitial(new AdDisplayHelper.AdShowListener() {
                        @Override
                        public void onComplete() {
                            // finish comes before the start; FLAG_ACTIVITY_CLEAR_TOP removes the
                            // activities above an existing MainActivity in the task.
                            finish();
                            Intent homeIntent = new Intent(getApplicationContext(), MainActivity.class);
                            homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(homeIntent);
                        }
                    }, interstitialAd, this, "SAVED_IMAGE_HOME_BUTTON");
                else {
                    finish();
                    Intent homeIntent = new Intent(getApplicationContext(), MainActivity.class);
                    homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(homeIntent);
                }
                break;
            case R.id.ll_save_social_gallery:
                AnalyticsLogger.logScreen(this, "Share-Collection");
                // Opens the collection in fml_save_gallery_fragment_container and hands it the
                // loaded interstitial; no ad is shown from this case.
                FragmentNavigator.showCollectionFragment(this, R.id.fml_save_gallery_fragment_container, interstitialAd, true);
                break;
            case R.id.ll_save_social_edit_more:
                AnalyticsLogger.logScreen(this, "Share-EditMore");
                if (!AdsUtil.isAdFree(this) && adsEnabled)
                    AdDisplayHelper.showInterstitial(new AdDisplayHelper.AdShowListener() {
                        @Override
                        public void onComplete() {
                            finish();
                            Intent homeIntent = new Intent(getApplicationContext(), MainActivity.class);
                            homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // Same as the home case, plus the openButton extra for MainActivity;
                            // the ad tag matches the home button's tag.
                            homeIntent.putExtra("openButton", true);
                            startActivity(homeIntent);
                        }
                    }, interstitialAd, this, "SAVED_IMAGE_HOME_BUTTON");
                else {
                    finish();
                    Intent homeIntent = new Intent(getApplicationContext(), MainActivity.class);
                    homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    homeIntent.putExtra("openButton", true);
                    startActivity(homeIntent);
                }
                break;

            case R.id.ll_save_social_post_feed:
                // checkLoginAndShare receives the containers for both the post dialog and the
                // register fragment; onPosted returns to MainActivity with openProfile set.
                CommonUtils.checkLoginAndShare(
                        this,
                        imagePath,
                        R.id.fml_post_dialog_fragment,
                        R.id.fml_save_register_fragment,
                        new PostDialogFragment.PostListener() {
                            @Override
                            public void onPosted() {
                                finish();
                                Intent homeIntent = new Intent(getApplicationContext(), MainActivity.class);
                                homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                homeIntent.putExtra("openProfile", true);
                                startActivity(homeIntent);
                            }
                        });

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Shows the interstitial once the share returns, with a null listener because nothing
        // follows it; the result code and data are not read.
        if (requestCode == instagramRequestCode) {
            if (!AdsUtil.isAdFree(this) && adsEnabled)
                AdDisplayHelper.showInterstitial(null, interstitialAd, this, "SAVED_IMAGE_INSTAGRAM");
        }
    }

    /**
     * Gets the app's label by resolving ApplicationInfo.labelRes as a string resource.
     */
    public static String getAppName(Context context) {
        int stringId = context.getApplicationInfo().labelRes;
        return context.getString(stringId);
    }

    /**
     * Returns true when PackageManager knows the package and false on NameNotFoundException; the
     * activity info requested by GET_ACTIVITIES is not used.
     */
    public static boolean isPackageInstalled(String packagename, Activity activity) {
        PackageManager pm = activity.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes one overlay at a time, in a fixed order: fullscreen preview, collection,
        // post dialog, login. Several can be attached at once, so the order decides which closes
        // first. The activity handles back itself only when none is visible.
        FullscreenPreviewFragment previewFragment = FragmentNavigator.findFullscreenPreview(this);

        if (previewFragment != null && previewFragment.isVisible()) {
            previewFragment.close();
        } else {
            // These three are looked up only when no fullscreen preview is visible.
            LoginFragment loginFragment = FragmentNavigator.getRegisterFragment(this);
            PostDialogFragment postDialogFragment = FragmentNavigator.getPostFragment(this);
            CollectionFragment collectionFragment = FragmentNavigator.findCollectionFragment(this);

            if (collectionFragment != null && collectionFragment.isVisible())
                collectionFragment.onBackPressed();
            else if (postDialogFragment != null && postDialogFragment.isVisible())
                postDialogFragment.dismissDialog();
            else if (loginFragment != null && loginFragment.isVisible())
                loginFragment.onBackPressed();
            else super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        // adView stays null when adsEnabled is false, which is why this method, onResume and
        // onDestroy all check it.
        if (adView != null)
            adView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null)
            adView.resume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            // The banner's child views are removed before it is destroyed.
            adView.removeAllViews();
            adView.destroy();
        }
    }

}
