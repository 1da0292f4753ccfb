/*
 * Loads a photo from the path in the launch extras and shows it in PipView, a custom view that
 * draws it on its own or inside a frame, where a black mask limits where the photo shows and the
 * frame thumbnail is drawn on top. Around the view, the user can pan, pinch, rotate, flip, crop,
 * blur, apply effects and add stickers and text. Footer taps go through myClickHandler to
 * showFooterPanel, which switches the ViewFlipper page and highlights the matching button. The
 * effect, crop and shop screens report back through listeners that replace filteredBitmap or
 * originalBitmap and redraw. The activity's bitmaps and its imageMatrix, overlayMatrix and
 * backgroundMatrix fields are shared with PipView, and applyMatrixToStickers makes each sticker
 * follow imageMatrix. Saving runs SaveImageTask: PipView redraws the scene into an off-screen
 * bitmap and writes it to external storage, then the editor finishes, shares the file or opens the
 * save screen.
 */
package com.fennolor.art.studio.activity;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cas.sweet.selfie.beauty.camera.R;

import com.fennolor.art.studio.adapter.StickerItemAdapter;
import com.fennolor.art.studio.adapter.pattern.PatternHelper;
import com.fennolor.art.studio.logging.CommonUtils;
import com.fennolor.art.studio.logging.AdsUtil;
import com.fennolor.art.studio.logging.Settings;
import com.fennolor.art.studio.crop.CropFragment;
import com.fennolor.art.studio.sticker.FavouriteDemoCatalog;
import com.fennolor.art.studio.decorate.DecorateData;
import com.fennolor.art.studio.decorate.DecorateMatrix;
import com.fennolor.art.studio.decorate.DecorateView;
import com.fennolor.art.studio.decorate.TextManager;
import com.fennolor.art.studio.textsticker.TextSticker;
import com.fennolor.art.studio.textsticker.TextStickerView;
import com.fennolor.art.studio.preview.EffectFragment;
import com.fennolor.art.studio.fragment.OverlayProcessor;
import com.fennolor.art.studio.fragment.StickerShopFragment;
import com.fennolor.art.studio.social.analytics.AnalyticsLogger;
import com.fennolor.art.studio.sticker.OnStickerSelectedListener;
import com.fennolor.art.studio.sticker.StickerData;
import com.fennolor.art.studio.model.StickerItem;
import com.fennolor.art.studio.sticker.StickerManager;
import com.fennolor.art.studio.textsticker.StickerView;
import com.fennolor.art.studio.task.BaseAsyncTask;
import com.fennolor.art.studio.helpers.ServiceKeys;
import com.fennolor.art.studio.helpers.ads.AdDisplayHelper;
import com.fennolor.art.studio.helpers.FrameState;
import com.fennolor.art.studio.utils.image.BitmapHelper;
import com.fennolor.art.studio.widget.RotationGestureDetector;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import jp.wasabeef.blurry.Blurry;
import permissions.dispatcher.PermissionRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * TargetApi(13) only tells lint that calls up to API level 13 are expected here; which calls
 * actually run is still decided by the Build.VERSION checks in the code.
 */
@TargetApi(13)
public class FrameEditorActivity extends FragmentActivity implements OnStickerSelectedListener
{
    protected static final String TAG = "FrameEditorActivity";
    /**
     * Unselected icons, indexed in the same order as footerButtons and the TAB_ constants 0 to 5;
     * highlightFooterButton puts one back on the button it deselects.
     */
    private static final int[] pinkIconResIds = {
        R.drawable.ic_overlay,
        R.drawable.ic_frame_pink,
        R.drawable.ic_tool_pink,
        R.drawable.ic_sticker_pink,
        R.drawable.ic_blend_pink,
        R.drawable.collage_blur_pink
    };
    /**
     * Selected icons, with the same indexing as pinkIconResIds; highlightFooterButton shows one on
     * the newly selected button over the red background.
     */
    private static final int[] whiteIconResIds = {
        R.drawable.ic_overlay_white,
        R.drawable.ic_frame_white,
        R.drawable.ic_tool_white,
        R.drawable.ic_sticker_white,
        R.drawable.ic_blend_white,
        R.drawable.ic_blur_white
    };
    /**
     * These values are child positions in footerFlipper, passed straight to setDisplayedChild; 0
     * to 5 also index footerButtons and both icon arrays, while TAB_HIDDEN has no button, so
     * highlighting is cleared with -1 instead.
     */
    private final int TAB_OVERLAY = 0;
    private final int TAB_FRAME = 1;
    private final int TAB_TOOL = 2;
    private final int TAB_STICKER = 3;
    private final int TAB_BLEND = 4;
    private final int TAB_BLUR = 5;
    private final int TAB_BLUR_ALIAS = 5;
    private final int TAB_HIDDEN = 7;
    
    private final String shopTabTag = "ShopFragmentTab";
    /**
     * Request codes for the two ShopActivity launches; onActivityResult tells a sticker shop
     * result from a frame shop result by these values.
     */
    private final int REQUEST_STICKER_SHOP = 2311;
    private final int REQUEST_FRAME_SHOP = 2312;
    
    /**
     * Index of the highlighted footer button, or -1 for none; highlightFooterButton reads it to
     * restore the old button before marking the new one.
     */
    private int selectedFooterIndex = -1;
    Button[] footerButtons;
    
    private RecyclerView patternRecycler;
    private RecyclerView colorRecycler;
    private PatternHelper patternManager;
    private LinearLayout colorLayout;
    private LinearLayout patternLayout;
    
    private Animation slideInLeft;
    private Animation slideOutLeft;
    private Animation slideInRight;
    private Animation slideOutRight;
    /**
     * View id of the footer button whose panel is open. myClickHandler compares every tap against
     * it first, so tapping the same button again hides the panel; actions that close the panel
     * reset it to -1.
     */
    private int selectedButtonId;
    
    private FrameState editState;
    FragmentActivity activityRef;
    Context hostContext;
    
    RelativeLayout pipMainLayout;
    PipView pipView;
    ViewFlipper footerFlipper;
    AlertDialog saveDialog;
    /**
     * drawContent and openCropFragment use filteredBitmap only when this is 0 or 2. With the value
     * 2 set in the constructor, an existing, unrecycled filteredBitmap is chosen over
     * originalBitmap.
     */
    int drawMode;
    final int initialMode = 1;
    int screenWidth;
    int screenHeight;
    
    private StickerShopFragment shopFragment;
    private EffectFragment effectFragment;
    private CropFragment cropFragment;
    private StickerItemAdapter overlayAdapter = null;
    
    int selectedFrameIndex = -1;
    private int lastFrameIndex = -1;
    /**
     * Footer height in pixels, set in onCreate to 140 dp; updateViewport subtracts it from the
     * screen height, e.g. density 3 gives 420 px.
     */
    float footerHeight;
    /**
     * Smart banner height in pixels. resetTransform subtracts it from availableHeight and adds it
     * when centring vertically, so it must be set before PipView is built.
     */
    private float adHeight;
    
    /**
     * Filtered copy of the original image, drawn with imageMatrix when available
     */
    Bitmap filteredBitmap;
    /**
     * Notice that frameBitmap and overlayBitmap can be NULL.
     */
    Bitmap originalBitmap;
    /**
     * Opaque black mask the size of the frame thumbnail, built by createBlankBackground;
     * drawContent draws the photo through it with SRC_IN, so the photo only appears where this
     * layer has alpha.
     */
    Bitmap frameBitmap;
    /**
     * Overlay bitmap will show at last
     */
    Bitmap overlayBitmap;
    
    /**
     * Remove and scale handles, decoded once on the first sticker and shared by every StickerView
     * created afterwards.
     */
    Bitmap scaleIcon, removeIcon;
    
    /**
     * Image matrix, overlay matrix and background (frame mask) matrix
     */
    Matrix imageMatrix, overlayMatrix, backgroundMatrix;
    /**
     * Reused by getTransformMatrix on every call, so every caller receives this same instance and
     * it changes on the next call.
     */
    Matrix transformMatrix = new Matrix();
    Matrix tempMatrix = new Matrix();

    FrameLayout stickerContainer;
    private AdView adView;
    private InterstitialAd interstitialAd;
    
    private OverlayProcessor frameProcessor;
    /**
     * Replaced in onCreate by the MAX_SIZE extra and passed to decodeImage as the size bound; if
     * the extra is missing, Bundle.getInt yields 0 rather than 600.
     */
    int maxSize = 600;

    private final int pendingRequestCode = 357;
    
    //Save image modes
    int actionSaveQuit = 4;
    int actionShare = 5;
    int actionSaveNormal = 3;
    
    TextManager layerManager;
    StickerManager stickerManager;
    /**
     * Container where TextManager places its text editing fragment; the same id is used when
     * adding, restoring and saving text layers.
     */
    int pipContainerId = R.id.pip_text_view_fragment_container;
    
    /**
     * Footer scroller height, written once by the global layout listener in onCreate; while it is
     * still 0, resetTransform uses the header_height dimension instead.
     */
    private int footerScrollHeight;
    private TextView blurText;
    
    /**
     * The activity is its own context, so both references point at this instance; drawMode starts
     * at 2, which lets drawing prefer filteredBitmap.
     */
    public FrameEditorActivity()
    {
        activityRef = FrameEditorActivity.this;
        hostContext = FrameEditorActivity.this;
        drawMode = 2;
    }

    /**
     * Type 0 decodes a drawable by name from resources and type 2 decodes a sticker file from
     * data.filePath, both bounded by 400; any other type adds nothing. Adding the view to
     * stickerContainer triggers StickerHierarchyListener, which attaches the touch-up listener.
     */
    @Override
    public void onStickerSelected(StickerItem data, int pos)
    {
        if(removeIcon == null)removeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.remove_text);
        if(scaleIcon == null)scaleIcon = BitmapFactory.decodeResource(getResources(), R.drawable.scale_text);
       

        // Bundled sticker: there is no file path, so the StickerView receives null for it.
        if(data.getType() == 0)
        {
            Bitmap bp = BitmapHelper.decodeResource(getResources(), data.name, 400);

            if(bp != null)
            {
                StickerView sticker_view = new StickerView(activityRef, bp, null, removeIcon, scaleIcon, data.name, null);

                // The selection listener comes from StickerManager for this container, so
                // selecting one sticker can affect the others in the same container.
                sticker_view.setTextAndStickerSelectedListner(StickerManager.getSelectedListener(stickerContainer));

                stickerContainer.addView(sticker_view);
            }
            else
            {
                Toast.makeText(activityRef, getString(R.string.sticker_loading_error_message), Toast.LENGTH_LONG).show();
            }
        }
        else if(data.getType() == 2)
        {
            // Downloaded sticker read from disk; its file path is kept on the view, unlike bundled
            // stickers.
            Bitmap bp = BitmapHelper.decodeStickerFile(data.filePath, 400);

            if(bp != null)
            {
                StickerView sticker_view = new StickerView(activityRef, bp, null, removeIcon, scaleIcon, data.name, data.filePath);

                sticker_view.setTextAndStickerSelectedListner(StickerManager.getSelectedListener(stickerContainer));

                stickerContainer.addView(sticker_view);
            }
            else
            {
                Toast.makeText(activityRef, getString(R.string.sticker_loading_error_message), Toast.LENGTH_LONG).show();
            }
        }
    }
    
    /**
     * Looks the six buttons up on first use, in the order that matches the TAB_ constants. It then
     * turns the previously selected button back to the pink style and the new one to the red and
     * white style; an index of -1 only clears.
     */
    private void highlightFooterButton(int index) 
    {

        if(footerButtons == null)
        {
            footerButtons = new Button[6];
            footerButtons[0] = (Button)findViewById(R.id.button_frame_overlay);
            footerButtons[1] = (Button)findViewById(R.id.button_pip);
            footerButtons[2] = (Button)findViewById(R.id.button_pip_layout);
            footerButtons[3] = (Button)findViewById(R.id.button_pip_sticker);
            footerButtons[4] = (Button)findViewById(R.id.button_pip_blender);
            footerButtons[5] = (Button)findViewById(R.id.button_pip_blur);
        }

        // Restoring the old button first means that selecting the same index twice still ends with
        // that button highlighted.
        if(selectedFooterIndex >= 0)
        {
            Button b = footerButtons[selectedFooterIndex];
            b.setBackgroundResource(R.drawable.collage_footer_button);
            b.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(activityRef, pinkIconResIds[selectedFooterIndex]), null, null);
            b.setTextColor(ContextCompat.getColor(this, R.color.black_30));
        }

        if(index >= 0)
        {
            footerButtons[index].setBackgroundResource(R.color.red_main);
            footerButtons[index].setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(activityRef, whiteIconResIds[index]), null,null);
            footerButtons[index].setTextColor(ContextCompat.getColor(this, R.color.white_fa));
        }
        selectedFooterIndex = index;
    }
    
    /**
     * Switches the footer page and highlights its button. The slide direction depends on where the
     * flipper is: moving from overlay to frame slides right, moving from the hidden page slides
     * left, and other moves to tabs 2 to 5 slide right. If the flipper is not set yet, nothing
     * happens.
     */
    void showFooterPanel(int index) 
    {
        if (footerFlipper != null) 
        {
            int currentIndex = footerFlipper.getDisplayedChild();
            // The overlay tab always enters from the left because it is the first page.
            if(index == TAB_OVERLAY)
            {
                highlightFooterButton(TAB_OVERLAY);
                
                if(currentIndex == TAB_OVERLAY)
                {
                    //Do nothing;
                }
                else
                {
                    footerFlipper.setInAnimation(slideInLeft);
                    footerFlipper.setOutAnimation(slideOutRight);
                    
                    footerFlipper.setDisplayedChild(TAB_OVERLAY);
                }
            }
            else if(index == TAB_FRAME)
            {
                highlightFooterButton(TAB_FRAME);
                if(currentIndex == TAB_FRAME)
                {
                    //Do nothing
                }
                else
                {
                    // Coming from overlay, page 0, the frame page lies to the right, so it slides
                    // in from the right; from any other page it comes in from the left.
                    if(currentIndex == TAB_OVERLAY)
                    {
                        footerFlipper.setInAnimation(slideInRight);
                        footerFlipper.setOutAnimation(slideOutLeft);
                    }
                    else
                    {
                        footerFlipper.setInAnimation(slideInLeft);
                        footerFlipper.setOutAnimation(slideOutRight);
                    }
                    footerFlipper.setDisplayedChild(TAB_FRAME);
                }
            }
            else if(index == TAB_TOOL)
            {
                highlightFooterButton(TAB_TOOL);
                
                if(currentIndex == TAB_TOOL)
                {
                    //Do nothing
                }
                else
                {
                    // Example: on TAB_FRAME (1), tapping the tool button finds currentIndex 1,
                    // which is not TAB_HIDDEN, so the page slides in from the right.
                    if(currentIndex == TAB_HIDDEN)
                    {
                        footerFlipper.setInAnimation(slideInLeft);
                        footerFlipper.setOutAnimation(slideOutRight);
                    }
                    else
                    {
                        footerFlipper.setInAnimation(slideInRight);
                        footerFlipper.setOutAnimation(slideOutLeft);
                    }
                    
                    footerFlipper.setDisplayedChild(TAB_TOOL);
                }
            }
            else if(index == TAB_STICKER)
            {
                highlightFooterButton(TAB_STICKER);
                
                if(currentIndex == TAB_STICKER)
                {
                    //Do nothing
                }
                else
                {
                    if(currentIndex == TAB_HIDDEN)
                    {
                        footerFlipper.setInAnimation(slideInLeft);
                        footerFlipper.setOutAnimation(slideOutRight);
                    }
                    else
                    {
                        footerFlipper.setInAnimation(slideInRight);
                        footerFlipper.setOutAnimation(slideOutLeft);
                    }
                    
                    footerFlipper.setDisplayedChild(TAB_STICKER);
                }
            }
            else if(index == TAB_BLEND)
            {
                highlightFooterButton(TAB_BLEND);
                
                if(currentIndex == TAB_BLEND)
                {
                    //Do nothing
                }
                else
                {
                    if(currentIndex == TAB_HIDDEN)
                    {
                        footerFlipper.setInAnimation(slideInLeft);
                        footerFlipper.setOutAnimation(slideOutRight);
                    }
                    else
                    {
                        footerFlipper.setInAnimation(slideInRight);
                        footerFlipper.setOutAnimation(slideOutLeft);
                    }
                    
                    footerFlipper.setDisplayedChild(TAB_BLEND);
                }
            }
            else if(index == TAB_BLUR)
            {
                highlightFooterButton(TAB_BLUR);
                
                if(currentIndex == TAB_BLUR)
                {
                    //Do nothing
                }
                else
                {
                    if(currentIndex == TAB_HIDDEN)
                    {
                        footerFlipper.setInAnimation(slideInLeft);
                        footerFlipper.setOutAnimation(slideOutRight);
                    }
                    else
                    {
                        footerFlipper.setInAnimation(slideInRight);
                        footerFlipper.setOutAnimation(slideOutLeft);
                    }
                    
                    footerFlipper.setDisplayedChild(TAB_BLUR);
                }
            }
            else if(index == TAB_HIDDEN)
            {
                // The hidden page has no button, so -1 only clears the highlight; the page switch
                // is skipped when it is already shown.
                highlightFooterButton(-1);
                if(currentIndex != TAB_HIDDEN)
                {
                    footerFlipper.setInAnimation(slideInRight);
                    footerFlipper.setOutAnimation(slideOutLeft);
                    footerFlipper.setDisplayedChild(TAB_HIDDEN);
                }
                
            }
        }
    }
    
    /**
     * Builds the screen in a fixed order. It decodes the photo, reads the screen size, sets
     * adHeight and then builds PipView, whose constructor needs all three. Then the processor,
     * ads, pattern lists, overlay list, shop fragment, seek bars and effect fragment are set up,
     * and the launch extras choose the first panel.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        // Window features must be requested before any content is set, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame);

        // 140 dp converted to pixels with the display density, e.g. 140 × 2.0 = 280 px.
        footerHeight = 140 * getResources().getDisplayMetrics().density;
        
        Bundle bundle = getIntent().getExtras();
        
        // The launch intent must carry extras; the image path and MAX_SIZE are read from them
        // without a fallback.
        String selectedImage = bundle.getString("selectedImagePath");

        maxSize = bundle.getInt("MAX_SIZE");
        
        originalBitmap = BitmapHelper.decodeImage(selectedImage, maxSize);

        // Without a decoded photo nothing else can be built, because PipView reads originalBitmap,
        // so the activity closes and returns at once.
        if(originalBitmap == null)
        {
            Toast toast = Toast.makeText(activityRef,  getString(R.string.save_image_lib_loading_error_message), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
            finish();
            return;
        }
        onImageReady(originalBitmap);

        //calculate screen size
        WindowManager wm = getWindowManager();

        // Display.getSize is available from API 13; older devices use the width and height getters
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
        {
            Point size = new Point();
            wm.getDefaultDisplay().getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;
        
        }
        else
        {
            Display display = wm.getDefaultDisplay();
            screenWidth = display.getWidth();
            screenHeight = display.getHeight();
        }

        //Create pip view
        pipMainLayout = (RelativeLayout) findViewById(R.id.layout_pip_main);
        
        // Must be set before PipView is created, because its constructor calls resetTransform,
        // which reads adHeight.
        adHeight = AdSize.SMART_BANNER.getHeightInPixels(activityRef);
        
        // Built after screenWidth, screenHeight, footerHeight, adHeight and originalBitmap are
        // set, since the constructor uses all of them.
        pipView = new PipView(activityRef);
        
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        
        pipMainLayout.addView(pipView, params);
        
        footerFlipper = (ViewFlipper) findViewById(R.id.pip_view_flipper);
        slideInLeft = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
        slideOutLeft = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
        slideInRight = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
        slideOutRight = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);

        // Created after pipView exists, because the overlay callback redraws pipView.
        initFrameProcessor();
        
        // Ad-free users get no banner and no interstitial, so interstitialAd stays null and is
        // passed to AdDisplayHelper as null in that case.
        if(AdsUtil.isAdFree(hostContext))
        {
            findViewById(R.id.fml_frame_sponsored).setVisibility(View.GONE);
        }
        else
        {
            adView = new AdView(this);
            adView.setAdUnitId(ServiceKeys.getAdUnitKey(this));

            adView.setAdSize(AdSize.SMART_BANNER);
            
            ((FrameLayout)findViewById(R.id.fml_frame_sponsored)).addView(adView);
            
            AdRequest.Builder adBuilder = new AdRequest.Builder();
            adView.loadAd(adBuilder.build());
            
            interstitialAd = new InterstitialAd(hostContext);
            interstitialAd.setAdUnitId(ServiceKeys.getApiKey(this));
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
        
        patternRecycler = (RecyclerView) findViewById(R.id.recyclerView_pattern);
        LinearLayoutManager mgr = new LinearLayoutManager(hostContext);
        mgr.setOrientation(LinearLayoutManager.HORIZONTAL);
        
        colorLayout = (LinearLayout)findViewById(R.id.color_container);
        
        patternRecycler.setLayoutManager(mgr);
        
        // colorRecycler is still null at this point, so setupPatternAdapter looks it up and gives
        // it a layout manager itself; patternManager must exist before its adapter is attached
        // below.
        setupPatternAdapter();
        
        patternRecycler.setAdapter(patternManager.adapter);
        
        patternRecycler.setItemAnimator(new DefaultItemAnimator());

        // The statements below look colorRecycler up again and give it a new horizontal layout
        // manager.
        colorRecycler = (RecyclerView) findViewById(R.id.recyclerView_color);

        LinearLayoutManager colorManager = new LinearLayoutManager(hostContext);
        colorManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        colorRecycler.setLayoutManager(colorManager);

        // Raised above pipView so stickers and text are drawn over the photo and receive touches
        // first.
        stickerContainer = (FrameLayout) findViewById(R.id.sticker_view_container);
        stickerContainer.bringToFront();
        // Every view later added to the container goes through StickerHierarchyListener, which
        // gives it a touch-up listener.
        stickerContainer.setOnHierarchyChangeListener(new StickerHierarchyListener());

        // Setup favorite overlay images
        LinearLayoutManager overlayLayoutManager = null;
        // The overlay button and list exist only when there are favourites; with none,
        // overlayAdapter stays null and later overlay selection from the extras is skipped.
        if(FavouriteDemoCatalog.favouritesBackup != null && FavouriteDemoCatalog.favouritesBackup.size() > 0)
        {
            findViewById(R.id.button_frame_overlay).setVisibility(View.VISIBLE);

            overlayAdapter = new StickerItemAdapter(FavouriteDemoCatalog.favouritesBackup, this, R.layout.item_overlay_pattern);
            overlayAdapter.setShowLabel(false);
            overlayAdapter.setHighlightSelection(true);
            overlayAdapter.setOnItemSelectedListener(new StickerItemAdapter.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(StickerItem item, int position)
                {
                    // Tapping the item that is already selected does nothing; a different item
                    // makes frameProcessor apply that overlay, and the result arrives later
                    // through onOverlayReady.
                    if(overlayAdapter.getSelectedPosition() != position)
                    {
                        frameProcessor.setOverlay(true, item.name);
                        frameProcessor.applyOverlay();
                        overlayAdapter.setSelectedPosition(position);
                    }
                }
            });
            overlayLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            RecyclerView overlayRecycler = (RecyclerView) findViewById(R.id.rcv_frame_overlay_list);
            overlayRecycler.setLayoutManager(overlayLayoutManager);
            overlayRecycler.setAdapter(overlayAdapter);

            SeekBar overlayOpacitySeekBar = (SeekBar) findViewById(R.id.skb_frame_overlay_transparent);
            CommonUtils.styleSeekBar(this, overlayOpacitySeekBar);
            // Overlay opacity is applied only when the finger lifts, not on each progress change.
            overlayOpacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
            {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar)
                {
                    int progress = seekBar.getProgress();
                    frameProcessor.setOverlayAlpha(progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar)
                {

                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                {

                }
            });
        }

        // Height of the sticker shop area: two grid items, plus half an item, plus the label
        // header, plus the banner height. For example, with 100 px items, a 40 px label and a 150
        // px banner: 200 + 50 + 40 + 150 = 440 px.
        FrameLayout container = (FrameLayout) findViewById(R.id.fml_sticker_shop_container); 
        ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
        float themeSticker = getResources().getDimension(R.dimen.sticker_gllery_grid_item_image_size);
        float header = getResources().getDimension(R.dimen.sticker_gllery_grid_item_image_size) / 2;
        float labelHeight = getResources().getDimension(R.dimen.height_header_sticker_frame);
        float spaceAdds = CommonUtils.getBannerHeight(this);
        layoutParams.height = (int) (themeSticker * 2 + header + labelHeight +  spaceAdds);
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        container.setLayoutParams(layoutParams);

        footerFlipper.bringToFront();
        findViewById(R.id.rlt_pip_decoration_line).bringToFront();

        final HorizontalScrollView footerScroll = (HorizontalScrollView) findViewById(R.id.pip_footer);
        // The listener removes itself on its first call, so footerScrollHeight is recorded once,
        // from the first layout; the old removal method is used below API 16.
        footerScroll.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    footerScroll.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                else
                {
                    footerScroll.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                footerScrollHeight = footerScroll.getHeight();
            }
        });

        // bringToFront moves a view to the top of its parent's stacking order, so among siblings
        // the last call ends up on top.
        footerScroll.bringToFront();
        findViewById(R.id.pip_header).bringToFront();
        findViewById(R.id.rlt_collage_decoration).bringToFront();
        findViewById(pipContainerId).bringToFront();
        
        layerManager = new TextManager();
        stickerManager = new StickerManager();
        // On re-creation, text and stickers are rebuilt into the container. Both managers were
        // created just above, so the null checks always pass here.
        if(savedInstanceState != null)
        {
            if(layerManager != null)
            {
                layerManager.restoreTextFragment(activityRef, stickerContainer, pipContainerId);
            }
            if(stickerManager != null)
            {
                stickerManager.restoreStickers(activityRef, stickerContainer);
            }
        }
        
        // The foreground bar is tinted directly; its thumb is tinted only on API 16 and up, where
        // SeekBar.getThumb exists.
        SeekBar sbForeground = (SeekBar)findViewById(R.id.skb_pip_foreground);
        sbForeground.setOnSeekBarChangeListener(seekListener);
        sbForeground.getProgressDrawable().setColorFilter(ContextCompat.getColor(this, R.color.red_main), PorterDuff.Mode.SRC_IN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            sbForeground.getThumb().setColorFilter(ContextCompat.getColor(this, R.color.red_main), PorterDuff.Mode.SRC_IN);
        }
        SeekBar sbBackground = (SeekBar)findViewById(R.id.skb_pip_background);
        sbBackground.setOnSeekBarChangeListener(seekListener);
        CommonUtils.styleSeekBar(this, sbBackground);
        SeekBar sbBlur = (SeekBar)findViewById(R.id.pip_blur_seek_bar);
        sbBlur.setOnSeekBarChangeListener(seekListener);
        CommonUtils.styleSeekBar(this, sbBlur);
        blurText = (TextView)findViewById(R.id.pip_blur_text_view);
        
        // Created before setupEffectFragment, which hands it to an existing effect fragment;
        // PipView.setEditState later replaces it with a copy.
        editState = new FrameState();
        setupShopFragment();
        setupEffectFragment();
        
        // The launch extras choose the first panel. selectedSticker "_default_overlay" opens the
        // overlay tab and can preselect the favourite at selectedStickerPos; any other non-empty
        // value opens the sticker tab. Without a sticker, selectedFrameType decides instead.
        String selectedSticker = bundle.getString("selectedSticker", null);
        if (selectedSticker != null && !selectedSticker.equals(""))
        {
            // The favourite is applied only when the position is within the favourites list; it is
            // then selected and scrolled into view.
            if(selectedSticker.equals("_default_overlay"))
            {
                showFooterPanel(TAB_OVERLAY);
                
                if(overlayAdapter != null)
                {
                    int selectOverlayIndex = bundle.getInt("selectedStickerPos", -1);
                    if(selectOverlayIndex >= 0 && FavouriteDemoCatalog.favouritesBackup != null && FavouriteDemoCatalog.favouritesBackup.size() > selectOverlayIndex)
                    {
                        StickerItem item = FavouriteDemoCatalog.favouritesBackup.get(selectOverlayIndex);
                        frameProcessor.setOverlay(true, item.name);
                        frameProcessor.applyOverlay();
                        overlayAdapter.setSelectedPosition(selectOverlayIndex);
                        
                        if(overlayLayoutManager != null)overlayLayoutManager.scrollToPosition(selectOverlayIndex);
                    }
                }
            }
            else 
            {
                showFooterPanel(TAB_STICKER);
            }
            
            if(colorLayout.getVisibility() == View.VISIBLE)
            {
                showPatternContainer();
            }
        }
        else
        {
            // Frame type 0 picks the frame at selectedFrameRes inside the named pack, 2 selects
            // the pack itself, -2 starts with the footer hidden, and any other value selects a
            // frame with selectedFrameIndex, which is still -1 here.
            int frameType = bundle.getInt("selectedFrameType", -1);
            String selectedPatternName = bundle.getString("selectedPackFrame", null);
            if(frameType == 0)
            {
                int frameIndex = bundle.getInt("selectedFrameRes", 0);

                patternManager.selectPackFrame(selectedPatternName,frameIndex);
                selectPipButton();
            }
            else if(frameType == 2)
            {
                patternManager.selectPack(selectedPatternName);
                selectPipButton();
            }
            else if(frameType == -2)
            {
                showFooterPanel(TAB_HIDDEN);

                if(colorLayout.getVisibility() == View.VISIBLE)
                {
                    showPatternContainer();
                }
            }
            else
            {
                patternManager.selectFrame(selectedFrameIndex, 0);
                selectPipButton();
            }
        }
        
        final LinearLayout squareFooter = (LinearLayout) findViewById(R.id.square_footer_inner_container);
        final boolean isAvailableOverlay = FavouriteDemoCatalog.favouritesBackup != null && FavouriteDemoCatalog.favouritesBackup.size() > 0;
        // After 500 ms the footer scrolls right by the width of its first visible button (child 0
        // when the overlay button shows, otherwise child 1), and at 1500 ms it scrolls back to the
        // left edge.
        footerScroll.postDelayed(new Runnable()
        {
                public void run()
                {
                        footerScroll.scrollTo(squareFooter.getChildAt(isAvailableOverlay ? 0 : 1).getMeasuredWidth(), 0);
                }
        }, 500L);
        footerScroll.postDelayed(new Runnable()
        {
                public void run()
                {
                        footerScroll.fullScroll(View.FOCUS_LEFT);
                }
        }, 1500L);
    }
    /**
     * Created only once. Its source is the current originalBitmap, and crop resets the source
     * later; each finished overlay replaces filteredBitmap and redraws the view.
     */
    private void initFrameProcessor()
    {
        if(frameProcessor == null)
        {
            frameProcessor = new OverlayProcessor();
            frameProcessor.setSourceBitmap(originalBitmap);
            frameProcessor.setEnabled(true);
            frameProcessor.attach(this);
            frameProcessor.setOverlayListener(new OverlayProcessor.OverlayListener()
            {
                @Override
                public void onOverlayReady(Bitmap bitmap)
                {
                    filteredBitmap = bitmap;
                    pipView.postInvalidate();
                }
            });
        }
    }
    
    /**
     * Records the frame button as open, so a second tap on it hides the panel, then shows the
     * frame page.
     */
    private void selectPipButton()
    {
        selectedButtonId = R.id.button_pip;
        showFooterPanel(TAB_FRAME);
    }

    /**
     * Reuses the fragment tagged FULL_FRAGMENT after re-creation and only gives it the current
     * photo and state; a new one gets the launch extras. In both cases the fragment starts hidden
     * and reports through the listener set below.
     */
    void setupEffectFragment()
    {
        if(effectFragment == null)
        {   
            
            // After re-creation the fragment manager may already hold the fragment under this tag,
            // so adding a second one is avoided.
            effectFragment = (EffectFragment)getSupportFragmentManager().findFragmentByTag("FULL_FRAGMENT");

            if(effectFragment == null)
            {
                effectFragment = new EffectFragment();
                effectFragment.setArguments(getIntent().getExtras());
                try
                {
                    getSupportFragmentManager().beginTransaction().add(R.id.pip_effect_fragment_container, effectFragment, "FULL_FRAGMENT").commitAllowingStateLoss();
                }
                catch(Exception e)
                {

                }
            }
            else
            {
                effectFragment.setSource(originalBitmap, editState);
            }

            try
            {
                // commitAllowingStateLoss lets this run even after the state was saved; any
                // exception is ignored and the fragment may stay visible.
                getSupportFragmentManager().beginTransaction().hide(effectFragment).commitAllowingStateLoss();
            }
            catch(Exception e)
            {
            }
            
            // An applied effect replaces filteredBitmap, the same field blur and overlays write,
            // so the newest of these wins. The returned state is copied through
            // PipView.setEditState so that openEffectEditor can resume from it.
            effectFragment.setEffectListener(new EffectFragment.EffectListener() 
            {
                @Override
                public void onEffectApplied(Bitmap imageBitmap, FrameState state) 
                {
                    filteredBitmap = imageBitmap;
                    pipView.setEditState(state);
                    pipView.postInvalidate();
                    getSupportFragmentManager().beginTransaction().hide(effectFragment).commitAllowingStateLoss();
                    pipView.postInvalidate();
                }

                @Override
                public void onEffectCancelled() 
                {
                    toggleEffectFragment(false);
                    pipView.postInvalidate();
                }
            });
            findViewById(R.id.pip_effect_fragment_container).bringToFront();
        }
    }
    
    /**
     * Builds a new PatternHelper each time, with white and red as normal and selected colours, and
     * loads the patterns. Callers must attach the new helper's adapter afterwards, as onCreate and
     * onActivityResult do.
     */
    void setupPatternAdapter()
    {
        if(colorRecycler == null)
        {
            colorRecycler = (RecyclerView) findViewById(R.id.recyclerView_color);

            LinearLayoutManager colorManager = new LinearLayoutManager(hostContext);
            colorManager.setOrientation(LinearLayoutManager.HORIZONTAL);

            colorRecycler.setLayoutManager(colorManager);
        }
        
        int defaultColor = getResources().getColor(R.color.white_fa);
        int selectedColor = getResources().getColor(R.color.red_main);
        patternLayout = (LinearLayout)findViewById(R.id.pattern_container);
        // colorLayout must already be found, or the helper receives null for it; onCreate looks it
        // up before calling this.
        patternManager = new PatternHelper(this, new PatternSelectListener(), patternLayout, colorLayout, colorRecycler, defaultColor, selectedColor);

        patternManager.loadPatterns(this, defaultColor, selectedColor, true);
    }
    
    /**
     * Swaps the visible lists: the colour list becomes invisible but keeps its space, and the
     * pattern list is shown.
     */
    private void showPatternContainer()
    {
        if(colorLayout == null)
        {
            colorLayout = (LinearLayout)findViewById(R.id.color_container);
        }
        colorLayout.setVisibility(View.INVISIBLE);
        patternLayout.setVisibility(View.VISIBLE);
    }
    
    /**
     * Reuses the fragment with this tag when one exists after re-creation; otherwise it adds a new
     * one with the launch extras.
     */
    void setupShopFragment()
    {
        if(shopFragment == null)
        {
            shopFragment = (StickerShopFragment)getSupportFragmentManager().findFragmentByTag(shopTabTag);

            if(shopFragment == null)
            {
                shopFragment = new StickerShopFragment();
                shopFragment.setArguments(getIntent().getExtras());
                // Unlike the effect and crop fragments, this uses commit(), which throws if called
                // after the activity state was saved.
                getSupportFragmentManager().beginTransaction().add(R.id.fml_sticker_shop_container, shopFragment, shopTabTag).commit();
            }
        }
    }
    

    /**
     * The banner is paused before super.onPause, and resumed in onResume after super.onResume.
     */
    @Override
    protected void onPause() 
    {   
        if (adView != null)
        {
            adView.pause();
        }
        
        super.onPause();
    }

    @Override
    protected void onResume() 
    {
        super.onResume();
        
        if(adView != null)
        {
            adView.resume();
        }
    }
    
    /**
     * Frees the frame, overlay, photo and pattern bitmaps; drawContent checks isRecycled, so a
     * late draw skips them instead of drawing freed bitmaps.
     */
    @Override
    public void onDestroy()
    {
        if(frameBitmap != null)
            frameBitmap.recycle();
        frameBitmap = null;
        
        if(overlayBitmap != null)
            overlayBitmap.recycle();
        overlayBitmap = null;
        
        if(originalBitmap != null)
            originalBitmap.recycle();
        originalBitmap = null;
        
        if(patternManager != null)
        {
            if(patternManager.patternBitmap != null)
                patternManager.patternBitmap.recycle();
        }
        
        if (adView != null)
        {
            adView.destroy();
        }
        
        super.onDestroy();
    }
    
    /**
     * Starts the save in the background and logs the mode right away, before the file exists;
     * share mode logs no event here.
     */
    public void saveImage(int saveMode) 
    {
        new SaveImageTask().execute(saveMode);
        
        if (saveMode == actionSaveNormal)
        {
            AnalyticsLogger.logEvent(activityRef, "Frame-SaveNormal");
        }
        else if (saveMode == actionSaveQuit)
        {
            AnalyticsLogger.logEvent(activityRef, "Frame-SaveQuit");
        }
    }
    
    /**
     * doInBackground renders and writes the file on a worker thread; onPreExecute and
     * onPostExecute run on the UI thread to show the progress dialog and act on the saved path.
     */
    private class SaveImageTask extends BaseAsyncTask<Object, Object, Object> 
    { 
        int saveMode = 0;
        ProgressDialog dialog;
        String path = null;

        @Override
        protected Object doInBackground(Object... params) 
        {
            if(params != null)
            {
                // The save mode comes from the first argument passed to execute; without arguments
                // it keeps its default of 0, which matches none of the branches below.
                saveMode = (Integer)params[0];
            }
            
            // Returns the written file path, or null when writing failed; onPostExecute checks for
            // null first.
            path = pipView.renderToFile();
            
            return null;
        }

        @Override
        protected void onPreExecute() 
        {
            if(dialog != null)dialog = null;
            
            dialog = new ProgressDialog(hostContext);
            dialog.setMessage("Saving image ...");
            dialog.show();    
        }

        @Override
        protected void onPostExecute(Object result) 
        {
            try
            {
                if(dialog != null && dialog.isShowing())
                {
                    dialog.cancel();
                }                
            }
            catch(Exception e) {}
            
            // Nothing was saved: the editor stays open and no file is shared or shown.
            if (path == null)
            {
                Toast.makeText(hostContext, R.string.save_failed, Toast.LENGTH_LONG).show();
                return;
            }

            // Save and quit: a toast shows the directory, the media scanner is told about the file
            // and the editor closes.
            if (saveMode == actionSaveQuit)
            {
                super.onPostExecute(result);
                
                Toast toast = Toast.makeText(hostContext, String.format(getString(R.string.save_image_message),  getString(R.string.directory)), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                toast.show();
                
                new MediaScanner(getApplicationContext(), new File(path), null);
                finish();
            }
            else if(saveMode == actionShare)
            {
                try
                {
                    
                    // The share intent carries a content URI for the file and hashtag text, and
                    // setPackage sends it only to the named app; if that app is missing,
                    // startActivity throws and the catch falls back to the save screen.
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("image/*");
                    
                    // From Android N, plain file URIs cannot be handed to other apps, so the
                    // receiver needs read permission on the content URI; setFlags replaces any
                    // flags set earlier.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) 
                    {
                        sharingIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    
                    sharingIntent.putExtra(Intent.EXTRA_STREAM, CommonUtils.getUriForFile(FrameEditorActivity.this, new File(path), false));
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.hashtag_twitter) + " ");
                    sharingIntent.setPackage("com.instagram.android");
                    startActivity(sharingIntent);
                }
                catch(Exception e)
                {
                    Toast toast = Toast.makeText(hostContext, getString(R.string.no_instagram_app_install), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                    toast.show();

                    openSaveScreen(path);
                }
            }
            else if(saveMode == actionSaveNormal)
            {
            	openSaveScreen(path);
            }
            // Registers the file with the media scanner so galleries list it; every mode that
            // reaches this line runs it.
            new MediaScanner(getApplicationContext(), new File(path), null);
        }
    }
    
    /**
     * Explains why storage access is needed before the system prompt. The dialog cannot be
     * dismissed by tapping outside, so the user must either proceed or cancel the pending
     * permission request.
     */
    public void showPermissionDialog(final PermissionRequest callback)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setPositiveButton(R.string.positive_dialog_button, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                callback.proceed();
            }
        }).setNegativeButton(R.string.negative_dialog_button, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                callback.cancel();
            }
        }).setTitle(R.string.permission_education_title).setCancelable(false).setMessage(R.string.permission_write_storage_rationale);

        builder.show();
    }

    /**
     * Passes the grant results to FrameEditorPermissionHelper, the same helper that the save
     * buttons call to check the permission before saving.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        FrameEditorPermissionHelper.onRequestPermissionsResult(this, requestCode, grantResults);
    }
    
    /**
     * Dispatches footer and toolbar taps by view id. A tap on the button whose panel is open is
     * checked first and hides the panel, whatever its id. Ids that match no branch go to the
     * effect fragment when it is visible.
     */
    public void myClickHandler(View target)
    {
        int id = target.getId();
        
        // Because this check comes first, the second tap on an open tab closes the panel instead
        // of reopening it.
        if (selectedButtonId == id)
        {
            showFooterPanel(TAB_HIDDEN);
            selectedButtonId = -1;
        }
        else if(id == R.id.button_frame_overlay)
        {
            showFooterPanel(TAB_OVERLAY);
            selectedButtonId = id;
            AnalyticsLogger.logEvent(activityRef, "Frame-Overlay");
        }
        else if(id == R.id.button_pip_sticker)
        {
            showFooterPanel(TAB_STICKER);
            selectedButtonId = id;
            AnalyticsLogger.logEvent(activityRef, "Frame-Sticker");
        }
        else if (id == R.id.button_pip_text)
        {
            showFooterPanel(TAB_HIDDEN);
            
            if(layerManager != null)
            {
                layerManager.addText(activityRef, stickerContainer, pipContainerId);
            }
            selectedButtonId = -1;
            
            AnalyticsLogger.logEvent(activityRef, "Frame-Text");
        }
        else if (id == R.id.button_pip_adj)
        {
            showFooterPanel(TAB_HIDDEN);
            
            openEffectEditor();
            selectedButtonId = -1;
            AnalyticsLogger.logEvent(activityRef, "Frame-Adjustment");
        }
        else if (id == R.id.button_pip)
        {
            showFooterPanel(TAB_FRAME);
            selectedButtonId = id;
            
            AnalyticsLogger.logEvent(activityRef, "Frame-FrameBtn");
        }
        else if (id == R.id.button_save_pip_image)
        {
            FrameEditorPermissionHelper.saveImageWithPermissionCheck(this, actionSaveNormal);

        }
        else if(id == R.id.button_cancel_pip_image)
        {
            showSaveDialog();
        }
        else if(id == R.id.button_pip_layout)
        {
            showFooterPanel(TAB_TOOL);
            selectedButtonId = id;
            AnalyticsLogger.logEvent(activityRef, "Frame-Tool");
        }
        else if(id == R.id.button_straighten_rotate_left)//Left
        {
            // Rotations and flips pivot on the photo's current on-screen centre, so the photo
            // keeps its place while turning.
            pipView.applyTransform(PipView.ROTATION_ACTION_SIMPLE_LEFT);
        }
        else if(id == R.id.button_straighten_rotate_right)//Right
        {
            pipView.applyTransform(PipView.ROTATION_ACTION_SIMPLE_RIGHT);
        }
        else if(id == R.id.button_straighten_flip_horizontal)//Hori
        {
            pipView.applyTransform(PipView.ROTATION_ACTION_FLIP_H);
        }
        else if(id == R.id.button_straighten_flip_vertical)//Vert
        {
            pipView.applyTransform(PipView.ROTATION_ACTION_FLIP_V);
        }
        else if(id == R.id.nocrop_center)//Center
        {
            pipView.applyTransform(PipView.ROTATION_ACTION_RESET);
        }
        else if (id == R.id.button_pip_crop)
        {
            showFooterPanel(TAB_HIDDEN);
            
            openCropFragment();
            selectedButtonId = -1;
            
            AnalyticsLogger.logEvent(activityRef, "Frame-Crop");
        }
        else if (id == R.id.button_pip_blur)
        {
            showFooterPanel(TAB_BLUR);
            selectedButtonId = id;
            
            AnalyticsLogger.logEvent(activityRef, "Frame-Blur");
        }
        else if(id == R.id.button_pip_blender)
        {
            showFooterPanel(TAB_BLEND);
            selectedButtonId = id;
        
            AnalyticsLogger.logEvent(activityRef, "Frame-Transparent");
        }
        else if (id == R.id.button_collage_pattern_download)
        {
            // The shop opens only with a network connection and a loaded catalog that has frames;
            // otherwise a connection error toast is shown.
            if(CommonUtils.isNetworkAvailable(this) && Settings.catalog != null && Settings.catalog.getFrames() != null)
            {
                AnalyticsLogger.logEvent(activityRef, "Frame-FrameShop");
                Intent shopIntent = new Intent(activityRef, ShopActivity.class);
                shopIntent.putExtra("is_frame_shop", true);
                startActivityForResult(shopIntent, REQUEST_FRAME_SHOP);
            }
            else
            {
                Toast.makeText(this, getString(R.string.connection_error), Toast.LENGTH_LONG).show();
            }
        }
        else if (R.id.rlt_fragment_sticker_shop == id)
        {
            if(CommonUtils.isNetworkAvailable(this) && Settings.catalog != null && Settings.catalog.getStickers() != null)
            {
                AnalyticsLogger.logEvent(activityRef, "Frame-StickerShop");
                Intent shopIntent = new Intent(activityRef, ShopActivity.class);
                shopIntent.putExtra("is_frame_shop", false);
                startActivityForResult(shopIntent, REQUEST_STICKER_SHOP);
            }
            else
            {
                Toast.makeText(this, getString(R.string.connection_error), Toast.LENGTH_LONG).show();
            }
        }
        else if(R.id.hide_color_container == id)
        {
            showPatternContainer();
        }
        else if (effectFragment != null && effectFragment.isVisible())
        {
            // Other ids come from the effect fragment's own buttons, so they are forwarded only
            // while that fragment is shown.
            effectFragment.myClickHandler(target);
        }
        
    }

    /**
     * Raises the crop container, then reuses the fragment tagged crop_fragment or adds a new one.
     * Either way it gets the listener and the bitmap currently on screen: the filtered copy when
     * drawn, otherwise the original.
     */
    void openCropFragment()
    {
        FrameLayout cropContainer = (FrameLayout) findViewById(R.id.crop_fragment_container);
        cropContainer.bringToFront();

        cropFragment = (CropFragment) getSupportFragmentManager().findFragmentByTag("crop_fragment");

        if (cropFragment == null)
        {
            cropFragment = new CropFragment();
            cropFragment.setCropListener(cropListener);

            // Uses the same condition as drawContent, so the crop screen shows the same pixels
            // that PipView shows.
            if (filteredBitmap != null && !filteredBitmap.isRecycled() && (drawMode == 0 || drawMode == 2))
            {
                cropFragment.setBitmap(filteredBitmap);
            }
            else
            {
                cropFragment.setBitmap(originalBitmap);
            }

            cropFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.crop_fragment_container, cropFragment, "crop_fragment").commitAllowingStateLoss();
        }
        else
        {
            cropFragment.setCropListener(cropListener);

            if (filteredBitmap != null && !filteredBitmap.isRecycled() && (drawMode == 0 || drawMode == 2))
            {
                cropFragment.setBitmap(filteredBitmap);
            }
            else
            {
                cropFragment.setBitmap(originalBitmap);
            }
        }
    }

    /**
     * Sticker shop: a finished download reloads the stickers, and a returned pack id selects that
     * pack. Frame shop: a finished download rebuilds the pattern helper and its adapter, and a
     * returned pack id selects that pack.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // The frame shop also returns its pack id under "is_use_sticker".
        if (requestCode == REQUEST_STICKER_SHOP && resultCode == RESULT_OK)
        {
            if (data != null)
            {
                // The download flag and the pack id are handled separately, so a result can reload
                // content, select a pack, or both.
                boolean isDownloadCompleted = data.getBooleanExtra("is_download_completed", false);

                if (isDownloadCompleted)
                {
                    if (shopFragment != null)
                    {
                        shopFragment.reloadStickers();
                    }
                }

                String usedPackId = data.getStringExtra("is_use_sticker");

                if (usedPackId != null && !usedPackId.equals(""))
                {
                    if (shopFragment != null)
                    {
                        shopFragment.selectPack(usedPackId);
                    }
                }
            }
        }
        else if (requestCode == REQUEST_FRAME_SHOP && resultCode == RESULT_OK)
        {
            if (data != null)
            {
                boolean isDownloadCompleted = data.getBooleanExtra("is_download_completed", false);

                if (isDownloadCompleted)
                {
                    // setupPatternAdapter creates a new helper, so its adapter has to be attached
                    // to the recycler again before the refresh.
                    setupPatternAdapter();

                    patternRecycler.setAdapter(patternManager.adapter);

                    patternManager.adapter.notifyDataSetChanged();
                }

                String usedPackId = data.getStringExtra("is_use_sticker");

                if (usedPackId != null && !usedPackId.equals(""))
                {
                    // Cleared first so the view is not treated as having a frame until the pack's
                    // pattern is applied through onPatternReady.
                    selectedFrameIndex = -1;
                    patternManager.selectPack(usedPackId);
                }
            }
        }
    }

    /**
     * A null thumbnail means no frame; otherwise the thumbnail becomes the overlay drawn on top,
     * and a black bitmap of the same size becomes the mask that cuts the photo.
     */
    class PatternSelectListener implements PatternHelper.PatternListener
    {
        @Override
        public void onPatternReady(int pos, Bitmap thumb)
        {
            if(thumb == null)
            {
                applyFrame(pos, null, null);
            }
            else
            {
                applyFrame(pos, thumb, createBlankBackground(thumb));

            }
        }

        @Override
        public void onPatternPreview(Bitmap bitmap)
        {

        }

        @Override
        public void onPatternDeselected(int pos)
        {

        }

        @Override
        public void onPatternsLoading()
        {

        }
    }
    
    /**
     * Frame on or off is tracked by selectedFrameIndex: -1 means no frame, and a frame position is
     * clamped to at least 0. The activity takes over the passed bitmaps and recycles the ones they
     * replace, so a caller must not reuse a bitmap after passing it here.
     */
    private void applyFrame(int pos, Bitmap overlay, Bitmap background)
    {
        // Clamping keeps a frame position from ever being -1, the value reserved for "no frame".
        if(pos < 0)pos = 0;
        // No frame: reset the view to the plain image
        if (overlay == null || background == null)
        {
            //this is default no frame
            selectedFrameIndex = -1;
            
            if(pipView != null)
            {
                pipView.resetTransform();
                pipView.invalidate();
            }
            
            return;
        }
        
        // There is a new frame to be applied. 
        // So we remove current frame then apply new one
        // Recycle old frame
        selectedFrameIndex = pos;
        
        // The old overlay and mask are recycled before the fields point at the new ones, so only
        // one set stays in memory.
        if(overlayBitmap != null)
        {
            overlayBitmap.recycle();
        }
        
        overlayBitmap = overlay;
        if(frameBitmap != null)
        {
            frameBitmap.recycle();
        }
        frameBitmap = background;

        // resetTransform recomputes all three matrices from the new frame size and moves the
        // stickers with them.
        if(pipView != null)
        {
            pipView.resetTransform();
            pipView.invalidate();
        }
        
        CommonUtils.onFrameApplied(hostContext);
    }

    /**
     * The mask is opaque black and the size of the overlay, so the photo shows across the whole
     * overlay rectangle. Lowering framePaint's alpha with the background bar makes the mask
     * translucent, and SRC_IN fades the photo by the same amount; for example, alpha 128 gives
     * about half opacity.
     */
    public Bitmap createBlankBackground(Bitmap overlay) 
    {
        Bitmap background = Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(background);
        canvas.drawColor(Color.BLACK);
        return background;
    }
    
    
    /**
     * Draws and transforms the photo. imageMatrix places the photo, while overlayMatrix and
     * backgroundMatrix place the frame and its mask. Touch, pinch and rotation gestures change
     * imageMatrix only when a frame is selected, and each change is passed on to the stickers.
     */
    class PipView extends View 
    {
        /**
         * Actions for applyTransform: reset, fit to frame, quarter turns left or right, and
         * horizontal or vertical mirroring.
         */
        static final int ROTATION_ACTION_RESET = 0;
        static final int ROTATION_ACTION_FIT = 1;
        static final int ROTATION_ACTION_SIMPLE_RIGHT = 2;
        static final int ROTATION_ACTION_SIMPLE_LEFT = 3;
        static final int ROTATION_ACTION_FLIP_H = 4;
        static final int ROTATION_ACTION_FLIP_V = 5;

        /**
         * Area for the picture: the full screen width, and the screen height minus footerHeight;
         * set by updateViewport.
         */
        float viewWidth;
        float viewHeight;
        float maxWidth;
        /**
         * Vertical room for the picture, computed in resetTransform and compared in fitsHeight.
         */
        private float availableHeight;
        /**
         * Scale and offset that place the overlay and mask on screen; renderToFile uses them again
         * to map the screen onto the saved bitmap.
         */
        private float fitScale;
        float offsetX;
        float offsetY;
        /**
         * Placement of the photo without a frame, computed in resetTransform with the same rule as
         * fitScale, but from the photo's own size.
         */
        private float baseScale;
        private float baseX;
        private float baseY;

        /**
         * Passed to CommonUtils.getSaveImageSize, which returns the longer side of the saved
         * bitmap.
         */
        int maxSaveSize = 1280;

        RectF imageBounds = new RectF();
        RectF transformedBounds = new RectF();
        private int activePointerId = -1;
        float touchX;
        float touchY;
        private ScaleGestureDetector scaleDetector;

        RectF frameBounds = new RectF();
        float zoomStep = 0.15F;
        Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        /**
         * SRC_IN, set in the constructor, keeps the photo only where the mask already drawn in the
         * layer has alpha.
         */
        Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        float[] centerPoint = new float[2];
        float imageWidth;
        float imageHeight;
        RectF layerRect = new RectF();
        /**
         * Set on each ACTION_DOWN: true when the touch started outside frameBounds, in which case
         * moves are not consumed and the photo does not pan.
         */
        boolean touchOutside = true;
        float[] matrixValues = new float[9];
        Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        private RotationGestureDetector rotationDetector;
        float[] scratchPoint = new float[2];
        PointF imageCenter = new PointF();
        Path horizontalGuide = new Path();
        Path transformedHorizontal = new Path();
        Path transformedVertical = new Path();
        boolean showGuides = false;
        private RectF imageRect = new RectF();
        /**
         * Last angle from the rotation detector during the current gesture; a rotation step turns
         * the matrix by its difference from the new angle, and a finger lifting resets it to 0.
         * snapTolerance is the snap window in degrees.
         */
        float rotationAngle = 0;
        float snapTolerance = 4;
        
        /**
         * Turns imageMatrix by the change in the detector's angle, around the photo's centre. It
         * predicts the resulting reading as currentAngle - rotationAngle + angle. If that is
         * within 4 of 0, ±90 or 180, it adjusts angle to land exactly and shows the guides.
         * Example: current 87, rotationAngle 10, angle 12 gives 89, which is within 4 of 90, so
         * angle becomes 13 and the matrix turns by 10 - 13 = -3.
         */
        RotationGestureDetector.OnRotationGestureListener rotationListener = new RotationGestureDetector.OnRotationGestureListener()
        {
            @Override
            public void onRotation(RotationGestureDetector detector)
            {
                float angle = detector.getAngle();

                float currentAngle = getMatrixAngle(imageMatrix);

                // Already at a right angle and within 4 degrees of the last reading: nothing turns
                // and rotationAngle is not updated, so the gesture must drift more than 4 degrees
                // before the photo leaves the snapped angle.
                if((currentAngle == 0 || currentAngle == 90 || currentAngle == 180 || currentAngle == -180 || currentAngle == -90) && Math.abs(rotationAngle - angle) < snapTolerance)
                {
                    showGuides = true;
                    return;
                }
                else if(Math.abs((currentAngle - rotationAngle + angle)) < snapTolerance)
                {
                    angle = rotationAngle - currentAngle;
                    showGuides = true;
                }
                else if(Math.abs(90 - (currentAngle - rotationAngle + angle)) < snapTolerance)
                {
                    angle = rotationAngle + 90 - currentAngle;
                    showGuides = true;
                }
                else if(Math.abs(180 - (currentAngle - rotationAngle + angle)) < snapTolerance)
                {
                    angle = rotationAngle + 180 - currentAngle;
                    showGuides = true;
                }
                else if(Math.abs(-180 - (currentAngle - rotationAngle + angle)) < snapTolerance)
                {
                    angle = rotationAngle - 180 - currentAngle;
                    showGuides = true;
                }
                else if(Math.abs(-90 - (currentAngle - rotationAngle + angle)) < snapTolerance)
                {
                    angle = rotationAngle - 90 - currentAngle;
                    showGuides = true;
                }
                else
                {
                    showGuides = false;
                }

                PointF center = getImageCenter();

                // The pivot is the photo's centre on screen, so the photo turns in place; storing
                // angle makes the next callback turn only by the new difference.
                imageMatrix.postRotate(rotationAngle - angle, center.x, center.y);

                rotationAngle = angle;
                
                invalidate();

            }
        };

        Paint guidePaint = new Paint();
        /**
         * Blur radius last applied; applyBlur skips work when asked for the same value.
         */
        public int filterLevel = 0;
        private int rotationSteps = 0;
        Path verticalGuide = new Path();
        
        /**
         * Expects the outer fields to be ready: screenWidth sets maxWidth, and resetTransform and
         * the image size read originalBitmap. The guide paint is dashed; for example, 1080 px wide
         * gives 27 px dashes and a 4.5 px stroke.
         */
        public PipView(Context context) 
        {
            super(context);
            
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            
            maxWidth = screenWidth;
            
            updateViewport();
            resetTransform();
            
            scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
            
            imageWidth = originalBitmap.getWidth();
            imageHeight = originalBitmap.getHeight();
            
            rotationDetector = new RotationGestureDetector(rotationListener);
            imageRect.set(0, 0, imageWidth, imageHeight);
            
            // A zero or negative screen width would give no visible dashes, so 5 px is used
            // instead.
            float dashLength = screenWidth / 40.0F;
            if(dashLength <= 0)
            {
                dashLength = 5;
            }

            float strokeWidth = dashLength / 6;
            if(strokeWidth <= 0)
            {
                strokeWidth = 5;
            }
            
            guidePaint.setStrokeWidth(strokeWidth);
            guidePaint.setPathEffect(new DashPathEffect(new float[]{dashLength, dashLength}, 0));
            guidePaint.setStyle(Paint.Style.STROKE);
            
            resetGuides();
        }
        
        /**
         * Stores a copy in the activity's editState, which openEffectEditor hands back to the
         * effect fragment the next time it opens.
         */
        void setEditState(FrameState state)
        {
            editState = new FrameState(state);
        }

        /**
         * Rounds to whole degrees, so the rotation listener can compare the result exactly against
         * 0, 90, 180, -90 and -180. For example, values[0] = 0 and values[1] = 1 give atan2(1, 0)
         * = 90.
         */
        float getMatrixAngle(Matrix matrix)
        {
            float[] matrixValues = new float[9];
            matrix.getValues(matrixValues);
            float x = matrixValues[1];   // sin component of the rotation
            float y = matrixValues[0];  // cos component of the rotation
            return Math.round(Math.atan2(x, y) * (180 / Math.PI)); // radians to whole degrees
        }
        
        /**
         * Blurs the unfiltered photo at the given radius into a temporary ImageView and takes the
         * result from its drawable. The result replaces filteredBitmap, so any effect or overlay
         * result stored there is dropped; negative levels become 0.
         */
        public void applyBlur(int filterLevel) 
        {
            if(filterLevel < 0)
                filterLevel = 0;
            if (this.filterLevel != filterLevel) 
            {
                // Blurry's blur at the photo's own size; radius 0 gives no bitmap, so the photo
                // shows unblurred.
                ImageView blurTarget = new ImageView(hostContext);
                // Blurry works from originalBitmap, not from filteredBitmap, so blurs do not
                // stack: a new level always starts again from the unfiltered photo.
                Blurry.with(hostContext).radius(filterLevel).from(originalBitmap).into(blurTarget);
                filteredBitmap = ((BitmapDrawable) blurTarget.getDrawable()).getBitmap();
                
                this.filterLevel = filterLevel;
                
                postInvalidate();
            }
        }

        /**
         * Center-crop fit: the larger of the two ratios makes the image cover the whole view, and
         * the excess is split evenly on both sides. Example: a 1080×1500 view and a 2000×1000
         * image give max(0.54, 1.5) = 1.5, a 3000 px width and offsetX = this.offsetX - 960.
         */
        void fitMatrix(Matrix matrix, float imageWidth, float imageHeight) 
        {
            matrix.reset();
            
            // Using max instead of min is what makes the image cover the view; min would fit the
            // whole image inside it.
            float fitScale = Math.max(viewWidth / imageWidth, viewHeight / imageHeight);
            float offsetX = this.offsetX + (viewWidth - (imageWidth * fitScale)) / 2; 
            float offsetY = this.offsetY + (viewHeight - (imageHeight * fitScale)) / 2; 

            matrix.postScale(fitScale, fitScale);
            matrix.postTranslate(offsetX, offsetY);
        }
        
        /**
         * Takes a rectangle in originalBitmap pixels and replaces the photo with that part. Right
         * and bottom are clamped to the image size, and an empty or inverted rectangle is ignored.
         * After cropping, the overlay processor runs again on the new photo, and the guides,
         * viewport and placement are rebuilt.
         */
        public void crop(int left, int top, int right, int bottom)
        {
            //Crop bitmap. 
            Bitmap bitmap = originalBitmap;

            // Clamping keeps createBitmap inside the source; for example, right = 1300 on a 1200
            // px wide photo becomes 1200.
            if(right > imageWidth)
                right = (int) imageWidth;
            if(bottom > imageHeight)
                bottom = (int) imageHeight;
            int width = right - left;
            if(width <= 0)return;
            int height = bottom - top;
            if(height <= 0)return;
            
            // The crop changes the source, so frameProcessor must get the new bitmap and recompute
            // the overlay result that ends up in filteredBitmap.
            originalBitmap = Bitmap.createBitmap(bitmap,  left, top, width, height);

            frameProcessor.setSourceBitmap(originalBitmap);
            
            frameProcessor.applyOverlay();

            // Bitmap.createBitmap may return the source itself when the rectangle covers all of
            // it, so the old bitmap is freed only when a new one was made.
            if(bitmap != originalBitmap)
            {
                bitmap.recycle();
            }

            imageHeight = originalBitmap.getHeight();
            imageWidth = originalBitmap.getWidth();
            imageRect.set(0, 0, imageWidth, imageHeight);
            updateViewport();
            resetGuides();
            applyTransform(ROTATION_ACTION_RESET);
        } 
        
        /**
         * Builds two lines through the photo's centre, in photo pixels, running one fifth past
         * each edge; drawContent maps them through imageMatrix. Example for 1000×800:
         * horizontalGuide runs from (500, -160) to (500, 960).
         */
        private void resetGuides() 
        {
            horizontalGuide.reset();
            verticalGuide.reset();
            
            horizontalGuide.moveTo(imageWidth / 2, -imageHeight / 5);
            horizontalGuide.lineTo(imageWidth / 2, (imageHeight * 6) / 5);
            
            verticalGuide.moveTo(-imageWidth / 5, imageHeight / 2);
            verticalGuide.lineTo((imageWidth * 6) / 5, imageHeight / 2);
        }
    
        /**
         * Maps the photo's centre through imageMatrix into screen coordinates. It returns the
         * shared imageCenter object, which the next call overwrites.
         */
        PointF getImageCenter()
        {
            if(imageCenter == null)
            {
                imageCenter = new PointF();
            }
            if (scratchPoint == null)
            {
                scratchPoint = new float[2];
            }
            scratchPoint[0] = imageWidth / 2;
            scratchPoint[1] = imageHeight / 2;

            //Translate scratch point to transformed system.
            imageMatrix.mapPoints(scratchPoint);
            
            imageCenter.set(scratchPoint[0], scratchPoint[1]);
            
            return imageCenter;
        }
        
        /**
         * Changes imageMatrix for one toolbar action, then moves the stickers with it and redraws.
         */
        public void applyTransform(int action) 
        {
            // The centre is read before the matrix changes, so rotations and flips pivot on where
            // the photo is now.
            PointF imageCenter = getImageCenter();
            
            if(action == ROTATION_ACTION_RESET)
            {
                resetTransform();
            } 
            else if(action == ROTATION_ACTION_FIT)
            {
                // Needs a selected frame, since it fits the photo to the frame bitmap's size with
                // a center-crop.
                fitMatrix(imageMatrix, frameBitmap.getWidth(), frameBitmap.getHeight());
            }
            else if(action == ROTATION_ACTION_SIMPLE_LEFT) //Rotate left
            {
                rotationSteps -= 90;
                imageMatrix.postRotate(-90, imageCenter.x, imageCenter.y);
            }
            else if(action == ROTATION_ACTION_SIMPLE_RIGHT)   // Rotate right
            {
                rotationSteps += 90;
                imageMatrix.postRotate(90, imageCenter.x, imageCenter.y);
            }
            else if(action == ROTATION_ACTION_FLIP_H) 
            {
                imageMatrix.postScale(-1, 1, imageCenter.x, imageCenter.y);
            }
            else if(action == ROTATION_ACTION_FLIP_V) 
            {
                imageMatrix.postScale(1, -1, imageCenter.x, imageCenter.y);
            }

            //Apply transform
            applyMatrixToStickers(getTransformMatrix());
            // postInvalidate may be called from any thread; the stickers above are updated first,
            // so both redraw in step.
            postInvalidate();
        }
        
        /**
         * Example: a 1080×1920 screen with a 420 px footer gives viewWidth 1080 and viewHeight
         * 1500.
         */
        void updateViewport()
        {
            float areaWidth = screenWidth;
            float areaHeight = screenHeight - footerHeight;
            viewWidth = areaWidth;
            viewHeight = areaHeight;
            resetGuides();
        }
        
        /**
         * Scales the bitmap to the full width and checks whether its height then fits
         * availableHeight. Example: maxWidth 1080 and a 1000×1500 bitmap give a 1.08 scale and a
         * 1620 px height, which does not fit 1300.
         */
        public boolean fitsHeight(Bitmap bmp)
        {
            float scale = maxWidth / bmp.getWidth();
            return availableHeight >= (bmp.getHeight() * scale);
        }
        
        /**
         * Recomputes every placement. Without a frame, the photo is fitted to the width or height
         * and centred. With a frame, the photo first covers the frame bitmap, then gets the same
         * fit scale and offset as the overlay, shifted so that the covered photo is centred on the
         * frame. Returns early when there is no photo.
         */
        public void resetTransform()
        {
            if(originalBitmap == null)
                return;

            // Update rect available size for this view
            updateViewport();
            rotationSteps = 0;
            
            // Calculate original image matrix
            maxWidth = screenWidth;
            float bitmapWidth, bitmapHeight;
            
            if(frameBitmap == null)
            {
                bitmapWidth = originalBitmap.getWidth();
                bitmapHeight = originalBitmap.getHeight();
            }
            else
            {
                bitmapWidth = frameBitmap.getWidth();
                bitmapHeight = frameBitmap.getHeight();
            }
            
            float originalWidth = originalBitmap.getWidth();
            float originalHeight = originalBitmap.getHeight();
            
            // Scale that makes the photo cover the frame bitmap. Example: a 600×600 frame and a
            // 1200×800 photo give max(0.5, 0.75) = 0.75, so the photo becomes 900×600 in frame
            // pixels.
            float scale = Math.max(bitmapWidth/ originalWidth, bitmapHeight/ originalHeight);
            
            float headerHeight;
            
            // Before the first layout the footer height is unknown, so the header dimension is
            // used in its place.
            if(footerScrollHeight == 0)
            {
                headerHeight = getResources().getDimension(R.dimen.header_height);
            }
            else
            {
                headerHeight = footerScrollHeight;
            }
            
            // Height left for the picture: the screen minus the padding, the banner, the header
            // and the footer height found above.
            availableHeight = screenHeight - getResources().getDimension(R.dimen.frame_editor_padding_bitmap) - adHeight - getResources().getDimension(R.dimen.header_height) - headerHeight;
            
            boolean fitsHeight;
            
            int curWidth, curHeight;
            
            if(overlayBitmap == null)
            {
                fitsHeight = fitsHeight(originalBitmap);
                
                curWidth = originalBitmap.getWidth();
                curHeight = originalBitmap.getHeight();
            }
            else
            {
                fitsHeight = fitsHeight(overlayBitmap);
                
                curWidth = overlayBitmap.getWidth();
                curHeight = overlayBitmap.getHeight();
            }
            
            // A fit by width starts at offsetX = (screenWidth - viewWidth) / 2, which is 0 since
            // viewWidth equals screenWidth. A fit by height is centred horizontally instead.
            if(fitsHeight)
            {
                fitScale = maxWidth / curWidth;
                
                offsetX = (int) ((screenWidth - viewWidth) / 2);
            }
            else
            {
                fitScale = availableHeight / curHeight;
                
                offsetX = ((float)screenWidth / 2) - ((fitScale * curWidth) / 2);
            }

            // Centres the content around half of screenHeight + adHeight. Example: 1920 + 150
            // gives a centre of 1035, so 1080 px of content starts at y = 495.
            offsetY = (screenHeight + adHeight) / 2 - ((fitScale * curHeight) / 2);
            
            // Without a frame, imageMatrix is the photo's own width or height fit; with a frame it
            // starts from the cover scale and gets the overlay placement below.
            if(selectedFrameIndex == -1)
            {
                if(imageMatrix == null)
                {
                    imageMatrix = new Matrix();
                }
                imageMatrix.reset();
                
                if(fitsHeight(originalBitmap))
                {
                    baseScale = maxWidth / originalBitmap.getWidth();
                    baseX = (int) ((screenWidth - viewWidth) / 2);
                }
                else
                {
                    baseScale = availableHeight / originalBitmap.getHeight();
                    baseX = ((float)screenWidth / 2) - ((originalBitmap.getWidth() * baseScale) / 2);
                }

                baseY = (screenHeight + adHeight)/ 2 - ((originalBitmap.getHeight() * baseScale) / 2);
                
                imageMatrix.postScale(baseScale, baseScale);
                imageMatrix.postTranslate(baseX, baseY);
            }
            else
            {
                if(imageMatrix == null)
                {
                    imageMatrix = new Matrix();
                }
                imageMatrix.reset();
                imageMatrix.postScale(scale, scale);
            }
            
            // Half the cover excess, in frame pixels, moved to the left and up. In the 600×600
            // example it gives shiftX = -(900 - 600) / 2 = -150 and shiftY = 0, so the photo's
            // sides are cut evenly.
            float shiftX = - (originalWidth * scale - bitmapWidth)/2;
            float shiftY = - (originalHeight * scale - bitmapHeight)/2;

            // Overlay and mask get the same scale and offset, so they stay aligned on screen.
            overlayMatrix = new Matrix();  
            overlayMatrix.reset();
            overlayMatrix.postScale(fitScale, fitScale);  
            overlayMatrix.postTranslate(offsetX, offsetY);   

            backgroundMatrix = new Matrix();
            backgroundMatrix.reset();
            
            backgroundMatrix.postScale(fitScale, fitScale);
            
            // The photo is scaled by fitScale before it is translated, so the translation is in
            // screen pixels; the shift is multiplied by the frame's scale only because the photo
            // already has it.
            if(selectedFrameIndex != -1)
            {
                imageMatrix.postScale(fitScale, fitScale);
            }
            
            backgroundMatrix.postTranslate(offsetX, offsetY);
            
            if(selectedFrameIndex != -1)
            {
                imageMatrix.postTranslate(offsetX + shiftX, offsetY + shiftY);
                
                // Screen rectangle of the mask, used for touch hit testing in onTouchEvent.
                frameBounds.set(0, 0, frameBitmap.getWidth(), frameBitmap.getHeight());

                backgroundMatrix.mapRect(frameBounds);
            }
            
            //Apply to all stickers
            applyMatrixToStickers(getTransformMatrix());                
        }
        
        /**
         * Drawing goes through drawContent, which renderToFile also calls on its own canvas, so
         * the saved image matches the screen.
         */
        @Override
        public void onDraw(Canvas canvas) 
        {
            drawContent(canvas);
        }
        
        /**
         * With a frame, the mask and photo are combined in a separate layer and the overlay is
         * drawn on top. Without one, only the photo is drawn, with overlayPaint, so the foreground
         * bar also fades the bare photo. The guides are drawn last, while a rotation is snapped.
         */
        private void drawContent(Canvas canvas) 
        {
            if(selectedFrameIndex != -1)
            {
                layerRect.set(0, 0, screenWidth, screenHeight);
                
                if(frameBitmap != null && !frameBitmap.isRecycled())
                {
                    // The separate layer keeps SRC_IN from cutting against whatever was already on
                    // the canvas; the photo is cut only by the mask drawn in this layer.
                    int layer = canvas.saveLayer(layerRect, null, Canvas.ALL_SAVE_FLAG);
                    canvas.drawBitmap(frameBitmap, backgroundMatrix, framePaint);
                    if(originalBitmap != null && !originalBitmap.isRecycled())
                    {
                        if(filteredBitmap != null && !filteredBitmap.isRecycled() && (drawMode == 0 || drawMode == 2))
                        {
                            // SRC_IN keeps the photo's pixels only where the mask has alpha,
                            // weighted by that alpha.
                            canvas.drawBitmap(filteredBitmap, imageMatrix, maskPaint);
                        }
                        else
                        {
                            canvas.drawBitmap(originalBitmap, imageMatrix, maskPaint);
                        }
                    }
                    
                    canvas.restoreToCount(layer);
                }
                
                // The overlay sits above the masked photo and fades with overlayPaint, which the
                // foreground bar controls.
                if(overlayBitmap != null && !overlayBitmap.isRecycled())
                {
                    canvas.drawBitmap(overlayBitmap, overlayMatrix, overlayPaint);
                }
            }
            else
            {
                // Without a frame, the filtered copy is drawn when present and allowed by
                // drawMode, otherwise the original photo.
                if(originalBitmap != null && !originalBitmap.isRecycled())
                {
                    if(filteredBitmap != null && !filteredBitmap.isRecycled() && (drawMode == 0 || drawMode == 2))
                    {
                        canvas.drawBitmap(filteredBitmap, imageMatrix, overlayPaint);
                    }
                    else
                    {
                        canvas.drawBitmap(originalBitmap, imageMatrix, overlayPaint);
                    }
                }
            }
            
            // The guides follow imageMatrix, so they rotate with the photo while the rotation is
            // held on a right angle.
            if(showGuides)
            {
                horizontalGuide.transform(imageMatrix, transformedHorizontal);
                verticalGuide.transform(imageMatrix, transformedVertical);
                canvas.drawPath(transformedHorizontal, guidePaint);
                canvas.drawPath(transformedVertical, guidePaint);
            }
        }
        
        /**
         * Zooms imageMatrix about the mask's centre on screen; each step is limited to 0.1 to 5
         * times, and the stickers follow through updateBounds.
         */
        private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener 
        {
            @Override
            public boolean onScale(ScaleGestureDetector detector) 
            {
                float scaleFactor = detector.getScaleFactor();

                float deltaX, deltaY;

                if (detector.isInProgress()) 
                {
                    float[] pos = getCenterPoint();

                    deltaX = pos[0];
                    deltaY = pos[1];

                    // Limits a single detector step, not the total zoom, so many steps can still
                    // add up past these bounds.
                    scaleFactor = Math.max(0.1f, Math.min(scaleFactor, 5.0f));
                    imageMatrix.postScale(scaleFactor, scaleFactor, deltaX, deltaY);
                } 
                else
                {
                    float[] pos = getCenterPoint();

                    deltaX = pos[0];
                    deltaY = pos[1];

                    scaleFactor = Math.max(0.1f, Math.min(scaleFactor, 5.0f));
                    imageMatrix.postScale(scaleFactor, scaleFactor, deltaX, deltaY);
                }

                updateBounds();
                
                invalidate();
                
                return true;
            }
        }
        
        /**
         * Both detectors get every event first. Without a frame, false is returned, so the view
         * stops receiving the rest of that gesture. With a frame, one finger drags the photo if it
         * went down inside frameBounds, and the other finger takes over when the tracked one
         * lifts.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event)
        {
            // Pinch and rotation are detected before the frame check, from the same event stream
            // that the drag code reads.
            scaleDetector.onTouchEvent(event);
            rotationDetector.onTouchEvent(event);

            int action = event.getAction();
            
            if(selectedFrameIndex == -1)
                return false;
            
            switch (action & MotionEvent.ACTION_MASK) 
            {
            case MotionEvent.ACTION_DOWN:
                float x = event.getX();
                float y = event.getY();

                touchX = x;
                touchY = y;

                activePointerId = event.getPointerId(0);
                
                // The touch counts as inside only when it lands within the mask's screen
                // rectangle, edges included.
                if((x<frameBounds.left || x> frameBounds.right) || (y < frameBounds.top || y> frameBounds.bottom))
                {
                    touchOutside = true;
                }
                else
                {
                    touchOutside = false;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Returning false for a move that started outside leaves the event to other views;
                // the photo does not move.
                if(!touchOutside)
                {
                    int pointerIndex = event.findPointerIndex(activePointerId);

                    x = event.getX(pointerIndex);
                    y = event.getY(pointerIndex);

                    // The photo moves by the finger's change since the last event, and touchX and
                    // touchY then store the new position.
                    imageMatrix.postTranslate(x - touchX, y - touchY);


                    updateBounds();

                    touchX = x;
                    touchY = y;
                    invalidate();
                }
                else
                {
                    return false;
                }
                break;

            case MotionEvent.ACTION_UP: 
                activePointerId = MotionEvent.INVALID_POINTER_ID;

                showGuides = false;

                break;

            // A second finger lifting ends a rotation gesture, so rotationAngle goes back to 0 and
            // the next gesture measures from 0.
            case MotionEvent.ACTION_POINTER_UP:
                rotationAngle = 0;
                showGuides = false;

                // Pulls the index of the lifted pointer out of the action bits; for example, the
                // second finger lifting gives index 1.
                final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int pointerId = event.getPointerId(pointerIndex);

                if (pointerId == activePointerId) 
                {
                    // When the tracked finger lifts, tracking moves to the other of the first two
                    // pointers, so a drag continues without a jump.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;

                    touchX = event.getX(newPointerIndex);
                    touchY = event.getY(newPointerIndex);

                    activePointerId = event.getPointerId(newPointerIndex);
                }
                break;

            case MotionEvent.ACTION_CANCEL: 

                showGuides = false;

                activePointerId = MotionEvent.INVALID_POINTER_ID;

                break;
            }

            // Every event the view handles passes the current image transform on to the stickers.
            applyMatrixToStickers(getTransformMatrix());                
            postInvalidate();

            return true;
        }
        
        /**
         * Centre of the frame bitmap mapped through backgroundMatrix to screen coordinates; it
         * returns the shared centerPoint array, which the next call overwrites.
         */
        float[] getCenterPoint()
        {
            float w = frameBitmap.getWidth();
            float h = frameBitmap.getHeight();
            
            centerPoint[0] = w/2;
            centerPoint[1] = h/2;
            
            backgroundMatrix.mapPoints(centerPoint);
            
            return centerPoint;
        }
        
        /**
         * Records the photo's on-screen rectangle in imageBounds and moves the stickers with the
         * current matrix.
         */
        private void updateBounds() 
        {
            imageBounds.set(0, 0, originalBitmap.getWidth(), originalBitmap.getHeight());
            imageMatrix.mapRect(imageBounds);
            transformedBounds.set(0, 0, originalBitmap.getWidth(), originalBitmap.getHeight());

            applyMatrixToStickers(getTransformMatrix());                
        }
        
        /**
         * Renders the on-screen composition into a new bitmap whose longer side is targetSize and
         * writes it under external storage. Returns the path, or null when writing fails.
         */
        private String renderToFile() 
        {
            // Longer side of the output, from CommonUtils with maxSaveSize as the value it is
            // given.
            int targetSize = CommonUtils.getSaveImageSize(hostContext, maxSaveSize);
            Canvas canvas = null;
            Bitmap b;
            
            float offsetX, offsetY;
            
            int initWidth, initHeight;
            
            float scale;
            
            // Without a frame, the photo's fitted screen rectangle is computed again, with the
            // same rule as resetTransform, and the canvas maps that rectangle onto the output.
            // Example: 1080×720 at (0, 600) with targetSize 1280 gives a scale of about 1.185 and
            // a 1280×853 bitmap.
            if(selectedFrameIndex == -1)
            {
                int originWidth = originalBitmap.getWidth();
                int originHeight = originalBitmap.getHeight();
                
                float fitScale;

                if (fitsHeight(originalBitmap))
                {
                    fitScale = maxWidth / originalBitmap.getWidth();
                    offsetX = (int) ((screenWidth - viewWidth) / 2);
                }
                else
                {
                    fitScale = availableHeight / originalBitmap.getHeight();
                    offsetX = ((float) screenWidth / 2) - ((originalBitmap.getWidth() * fitScale) / 2);
                }

                offsetY = (screenHeight + adHeight) / 2 - ((originalBitmap.getHeight() * fitScale) / 2);
                
                int imageWidth = (int) (originWidth * fitScale);
                int imageHeight = (int) (originHeight * fitScale);

                // Scale that brings the longer fitted side to targetSize; the translation is
                // applied before it, so the top-left of the fitted rectangle lands at the bitmap's
                // origin.
                scale = (float)targetSize/Math.max(imageHeight, imageWidth);

                initWidth = (int) (imageWidth * scale);
                initHeight = (int) (imageHeight * scale);

                // If truncation gives 0, the fitted screen size is used instead, so createBitmap
                // never gets a zero size.
                if (initWidth <= 0)
                {
                    initWidth = imageWidth;
                }
                if(initHeight <= 0)
                {
                    initHeight = imageHeight;
                }
                
                b = Bitmap.createBitmap(initWidth, initHeight, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(b);

                Matrix matrix = new Matrix();
                matrix.reset();
                
                matrix.postTranslate(-offsetX, -offsetY);
                matrix.postScale(scale, scale);
                
                canvas.setMatrix(matrix);
            }
            else
            {
                // With a frame, the output covers the overlay's screen rectangle, starting at the
                // offset that resetTransform stored.
                offsetX = this.offsetX;
                offsetY = this.offsetY;

                int originWidth = overlayBitmap.getWidth();
                int originHeight = overlayBitmap.getHeight();
                
                float fitScale;
                
                // When the overlay fits the height, the smaller view ratio is used; otherwise the
                // on-screen fitScale is reused.
                if (fitsHeight(overlayBitmap))
                {
                    fitScale = Math.min(viewWidth / originWidth, viewHeight / originHeight);
                }
                else
                {
                    fitScale = this.fitScale;
                }
                
                int imageWidth = (int) (originWidth * fitScale);
                int imageHeight = (int) (originHeight * fitScale);

                scale = (float)targetSize/Math.max(imageHeight, imageWidth);

                initWidth = (int) (imageWidth * scale);
                initHeight = (int) (imageHeight * scale);

                if (initWidth <= 0)
                {
                    initWidth = imageWidth;
                }
                if(initHeight <= 0)
                {
                    initHeight = imageHeight;
                }
                
                b = Bitmap.createBitmap(initWidth, initHeight, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(b);

                Matrix matrix = new Matrix();
                matrix.reset();
                
                matrix.postTranslate(-offsetX, -offsetY);
                matrix.postScale(scale, scale);
                
                canvas.setMatrix(matrix);
            }
            
            // The same drawing as on screen, through the canvas matrix, so the frame, mask, photo
            // and overlay land in the output as on screen.
            drawContent(canvas);
        
            boolean usingAlpha = false;
            
            //Draw all stickers and text
            for (int i = 0; i < stickerContainer.getChildCount(); i++) 
            {
                // Each sticker gets its own matrix: the sticker's canvas matrix, followed by the
                // same screen-to-output mapping. setMatrix replaces the previous matrix rather
                // than adding to it.
                Matrix matrix = new Matrix();
                View view = stickerContainer.getChildAt(i);
                
                if(view instanceof StickerView)
                {
                    StickerView stickerView = (StickerView) view;
                    
                    StickerData sticker = stickerView.getStickerData();
                    
                    // The sticker bitmap is drawn at the sticker's left and top, through its
                    // canvas matrix.
                    matrix.set(sticker.getCanvasMatrix());
                    
                    matrix.postTranslate(-offsetX, -offsetY);
                    matrix.postScale(scale, scale);
                    
                    canvas.setMatrix(matrix);
    
                    if(stickerView.stickerBitmap != null && !stickerView.stickerBitmap.isRecycled())
                    {
                        canvas.drawBitmap(stickerView.stickerBitmap, sticker.left, sticker.top, stickerView.bitmapPaint);
                    }
                }
                else if(view instanceof TextStickerView)
                {
                    TextStickerView textView = (TextStickerView) view;
                    TextSticker textSticker = textView.getTextData();
                    
                    // A text layer with an empty matrix keeps the identity, so it is placed by the
                    // mapping alone.
                    if(!textSticker.isMatrixEmpty())
                    {
                        matrix.set(textSticker.getCanvasMatrix());
                    }
                    
                    matrix.postTranslate(-offsetX, -offsetY);
                    matrix.postScale(scale, scale);
                            
                    canvas.setMatrix(matrix);          
                    
                    TextManager.drawText(canvas, textSticker, screenWidth);
                }
            }

            // Either paint being translucent means the output may have transparent pixels, which
            // JPEG cannot store, so the file becomes PNG.
            if(pipView.overlayPaint.getAlpha() < 255 || pipView.framePaint.getAlpha() < 255)
            {
                //Foreground or background is transparent
                usingAlpha = true;
            }
            
            // File path: external storage root, then the directory string, the current time in
            // milliseconds and the extension chosen above.
            String fName = Environment.getExternalStorageDirectory().toString() + getString(R.string.directory) + String.valueOf(System.currentTimeMillis()) + (usingAlpha? ".png" : ".jpg");
        
            // Creates the directory tree if needed, so opening the file does not fail on a missing
            // folder.
            new File(fName).getParentFile().mkdirs();
            
            OutputStream fos = null;
            boolean written = false;
            try 
            {
                fos = new FileOutputStream(fName);

                // PNG ignores the quality value; JPEG uses quality 90. written holds the result of
                // compress.
                if(usingAlpha)
                {
                    written = b.compress(Bitmap.CompressFormat.PNG, 100, fos);
                }
                else
                {
                    written = b.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                }

                fos.flush();
                fos.close();
                fos = null;
            } 
            catch (FileNotFoundException e) 
            {
                e.printStackTrace();
                written = false;
            } 
            catch (IOException e) 
            {   
                e.printStackTrace();
                written = false;
            }
            finally
            {
                // Closes the stream if an exception skipped the close in the try block.
                if(fos != null) try { fos.close(); } catch (IOException e) { e.printStackTrace(); }
            }
            
            // The output bitmap is recycled once it is compressed; only the path leaves this
            // method, or null when the file could not be written.
            b.recycle();
            b = null;
            
            // Callers get a path only when compress succeeded and no I/O error occurred.
            return written ? fName : null;
        }
    }
    
    /**
     * Connects to the media scanner when constructed, scans the one file once connected, and
     * disconnects when the scan completes; each instance handles one file.
     */
    final class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient
    {
        private MediaScannerConnection scanner;
        private String mimeType;
        private String filePath;
        
        public MediaScanner(Context context, File file, String mimeType) 
        {
            filePath = file.getAbsolutePath();
            // The connection is made in the constructor, so creating the object starts the scan
            // without further calls.
            scanner = new MediaScannerConnection(context, this);
            scanner.connect();
        }

        @Override
        public void onMediaScannerConnected() 
        {
            scanner.scanFile(filePath, mimeType);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) 
        {
            scanner.disconnect();
        }
        
    }

    /**
     * Neutral button of the save dialog: closes the editor without saving.
     */
    class FinishClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            FrameEditorActivity.this.finish();
        }
    }

    /**
     * Negative button of the save dialog: does nothing, and the dialog dismisses itself.
     */
    class NoOpClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {

        }
    }

    public void onImageReady(Bitmap b) {

    }

    @Override
    public void onStickerPathSelected(String imagePath) {

    }

    @Override
    public void onPageChanged(int pos) {

    }
    
    /**
     * Shows the interstitial through AdDisplayHelper, then opens SaveActivity with the path,
     * folder, share text and ad flags; with a null path, nothing is opened.
     */
    void openSaveScreen(final String imagePath) 
    {
    	AdDisplayHelper.showInterstitial(new AdDisplayHelper.AdShowListener()
        {
			@Override
			public void onComplete() {
                    
				Intent intent = new Intent(activityRef, SaveActivity.class);
		        // Only a real path leads to the save screen; with null, the interstitial still
		        // runs but the editor stays.
		        if(imagePath != null)
		        {
		            intent.putExtra("imagePath", imagePath);
		            intent.putExtra("folder", getString(R.string.directory));
		            intent.putExtra("twitter_message", getString(R.string.hashtag_twitter) + " ");
		            
		            intent.putExtra("should_show_ads", !AdsUtil.isAdFree(hostContext));

		            intent.putExtra("show_inter_ad", true);

		            startActivity(intent);
		        }
			}
        	
		}, interstitialAd, this, "");
    }
    
    /**
     * Text layers are written into the bundle before super.onSaveInstanceState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        if(layerManager != null)
            layerManager.saveState(outState, stickerContainer, null);
        super.onSaveInstanceState(outState);
    }
    
    /**
     * Runs after onCreate, so the managers and container normally exist already; the null checks
     * only matter if they do not. Then the text layers are restored from the bundle.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        
        if(layerManager == null)
        {
            layerManager = new TextManager();
        }
        if(stickerManager == null)
        {
            stickerManager = new StickerManager();
        }
        if(stickerContainer == null)
        {
            stickerContainer = (FrameLayout) findViewById(R.id.sticker_view_container);
            stickerContainer.bringToFront();
        }
        // layerManager is never null here, because it was created above if missing.
        if (layerManager != null)
        {
            layerManager.restoreState(activityRef, savedInstanceState, stickerContainer, pipContainerId, null);
        }
    }

    /**
     * Hands the current photo and the saved edit state to the effect fragment, then shows it.
     */
    public void openEffectEditor()
    {
        effectFragment.setSource(originalBitmap, editState);
        toggleEffectFragment(true);
    }
    
    /**
     * Shows or hides only when the fragment is not already in that state, then raises its
     * container above the other views.
     */
    void toggleEffectFragment(boolean isShow)
    {
        if(isShow && effectFragment.isHidden())
        {
            getSupportFragmentManager().beginTransaction().show(effectFragment).commitAllowingStateLoss();
        }
        if(!isShow && effectFragment.isVisible())
        {
            getSupportFragmentManager().beginTransaction().hide(effectFragment).commitAllowingStateLoss();
        }

        findViewById(R.id.pip_effect_fragment_container).bringToFront();
    }
    
    /**
     * Back goes through a priority chain and the first handler that takes it stops the chain:
     * crop, then text, then the effect fragment, then the colour list, then an open footer panel,
     * then the text editor, then the stickers, then deselecting all. Only when nothing takes it
     * does the save dialog appear. The empty branches mean the press was consumed.
     */
    @Override
    public void onBackPressed()
    {   
        if(stickerManager == null)
            stickerManager = new StickerManager();
        
        if(layerManager == null)
            layerManager = new TextManager();
        
        // The crop screen has its own back handling while it is visible.
        if (cropFragment != null && cropFragment.isVisible())
        {
            cropFragment.handleBack();
        }
        else if (layerManager != null && layerManager.handleBackPressed(activityRef))
        {
        }
        else if(effectFragment != null && effectFragment.isVisible())
        {
            if(!effectFragment.handleBack())
            {
                toggleEffectFragment(false);
            }
        }
        else if(footerFlipper.getDisplayedChild() == TAB_OVERLAY && colorLayout.getVisibility() == View.VISIBLE)
        {
            showPatternContainer();
        }
        else if(footerFlipper.getDisplayedChild() != TAB_HIDDEN)
        {
            showFooterPanel(TAB_HIDDEN);
            selectedButtonId = -1;
        }
        else if(layerManager != null && layerManager.closeTextEditor(activityRef))
        {
        }
        else if(stickerManager != null && stickerManager.handleBackPressed())
        {
        }
        else if(layerManager != null && stickerContainer != null && TextManager.deselectAll(stickerContainer))
        {
        }
        else
        {
            // With nothing left to close, back asks whether to save before leaving.
            showSaveDialog();
        }
    }
	
    /**
     * Yes saves in quit mode after the permission check, No dismisses the dialog, and the neutral
     * button closes the editor without saving.
     */
    private void showSaveDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(hostContext);
        builder.setMessage(getString(R.string.save_image_lib_save_image_message)).setCancelable(true).setPositiveButton(getString(R.string.positive_dialog_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                FrameEditorPermissionHelper.saveImageWithPermissionCheck(FrameEditorActivity.this, actionSaveQuit);
        }}).setNegativeButton(getString(R.string.negative_dialog_button), new NoOpClickListener()).setNeutralButton(getString(R.string.save_image_lib_save_no), new FinishClickListener());
        saveDialog = builder.create();
        saveDialog.show();
    }

    /**
     * Copies imageMatrix and concatenates tempMatrix, which was just reset to identity, so the
     * result equals imageMatrix; it returns the shared transformMatrix field.
     */
    Matrix getTransformMatrix()
    {
        transformMatrix.reset();
        tempMatrix.reset();
        
        transformMatrix.set(imageMatrix);
        // Concatenating the identity leaves the copied matrix unchanged.
        transformMatrix.postConcat(tempMatrix);
        
        return transformMatrix;
    }
    
    /**
     * Each child must be a DecorateView, or the cast fails. A child without a view matrix is
     * skipped. The others get their canvas matrix followed by transformMatrix. The field is used
     * rather than the argument; every caller here passes getTransformMatrix(), which is that
     * field.
     */
    void applyMatrixToStickers(Matrix overallMatrix)
    {
        if (overallMatrix != null && stickerContainer != null && stickerContainer.getChildCount() > 0)
        {
            int nChild = stickerContainer.getChildCount();

            for (int i = 0; i < nChild; i++)
            {
                // The hierarchy listener makes the same cast when a child is added, so the
                // container may only hold DecorateView children.
                DecorateView stickerView = (DecorateView)stickerContainer.getChildAt(i);
                DecorateData stickerData = stickerView.getData();

                DecorateMatrix childMatrix = stickerData.getViewMatrix();
                
                if(childMatrix != null)
                {
                    stickerView.setMatrix(childMatrix);
                    // A sticker's canvas matrix is relative to the photo; adding the image
                    // transform moves, zooms and turns the sticker with the photo.
                    DecorateMatrix newMatrix = new DecorateMatrix(stickerData.getCanvasMatrix());
                    newMatrix.postConcat(transformMatrix);
                    stickerView.setMatrix(newMatrix);
                    stickerView.postInvalidate();
                }
            }

        }
    }
    
    /**
     * Every view added to the sticker container gets a touch-up listener; removing a view needs
     * nothing.
     */
    class StickerHierarchyListener implements ViewGroup.OnHierarchyChangeListener
    {

        @Override
        public void onChildViewAdded(View parent, View child)
        {
            DecorateView decorateImageView = (DecorateView)child;
            decorateImageView.setOnDecorateViewTouchUp(new TouchUpListener());
        }

        @Override
        public void onChildViewRemoved(View parent, View child)
        {

        }
        
        class TouchUpListener implements DecorateView.OnDecorateViewTouchUpListener
        {
            /**
             * When a finger lifts off a sticker, its data gets the current image transform through
             * updateMatrix.
             */
            @Override
            public void onTouchUp(DecorateData stickerData)
            {
                //Update matrix to the real one
                stickerData.updateMatrix(getTransformMatrix());
            }
        }
    }

    /**
     * Both results remove the fragment. Apply crops the photo in pipView first, then clears the
     * fragment's bitmap reference.
     */
    CropFragment.CropListener cropListener = new CropFragment.CropListener()
    {
        @Override
        public void onCropCancelled()
        {
            getSupportFragmentManager().beginTransaction().remove(cropFragment).commit();
        }

        // The rectangle is in the pixels of the bitmap shown in the crop screen; pipView.crop
        // applies it to originalBitmap and clamps its right and bottom edges.
        @Override
        public void onCropApplied(int cropLeft, int cropTop, int cropRight, int cropBottom)
        {
            pipView.crop(cropLeft, cropTop, cropRight, cropBottom);
            cropFragment.setBitmap(null);
            getSupportFragmentManager().beginTransaction().remove(cropFragment).commit();
        }
    };

    /**
     * Shared by the three bars in onCreate; the value is applied when the finger lifts, not while
     * dragging.
     */
    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener()
    {
        @Override
        public void onProgressChanged(SeekBar sb, int prog, boolean isByUser)
        {

        }

        @Override
        public void onStartTrackingTouch(SeekBar sb)
        {

        }

        // The background bar sets the mask paint's alpha and the foreground bar sets the overlay
        // paint's alpha; either one below 255 makes the saved file a PNG.
        @Override
        public void onStopTrackingTouch(SeekBar sb)
        {
            int id = sb.getId();
            int prog = sb.getProgress();

            if (id == R.id.skb_pip_background)
            {
                pipView.framePaint.setAlpha(prog);
                pipView.postInvalidate();
            }
            else if (id == R.id.skb_pip_foreground)
            {
                pipView.overlayPaint.setAlpha(prog);
                pipView.postInvalidate();
            }
            else if (id == R.id.pip_blur_seek_bar)
            {
                // Blur radius is a quarter of the progress, kept within 0 to 25: progress 60 gives
                // 15, and progress 120 gives 30, which is capped at 25. The integer part goes to
                // the label and to applyBlur.
                float val = ((float) prog) / 4;
                if (val > 25)
                {
                    val = 25;
                }

                if (val < 0)
                {
                    val = 0;
                }

                blurText.setText(((int) val) + "");
                pipView.applyBlur((int) val);
            }
        }
    };
}
