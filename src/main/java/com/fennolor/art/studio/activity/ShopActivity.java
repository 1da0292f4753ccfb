/*
 * Restores or adds the tagged ShopFragment and tracks two things: the chosen sticker name, and
 * whether any download finished. Both survive recreation through the instance state, under the
 * same keys that the result intent uses. Each path that leaves the activity (the close listener,
 * choosing an item, or back) calls setResultIfChanged first, so the caller gets RESULT_OK extras
 * only when something changed.
 */
package com.fennolor.art.studio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import cas.sweet.selfie.beauty.camera.R;

import com.fennolor.art.studio.preview.ShopFragment;
import com.fennolor.art.studio.model.ShopListener;
import com.fennolor.art.studio.model.StickerItem;

/**
 * Hosts ShopFragment and tells the caller which sticker was chosen or whether any download
 * finished. As ShopListener it receives the fragment's events.
 */
public class ShopActivity extends AppCompatActivity implements ShopListener {

    /**
     * Set in onCreate; the listener methods fall back to a tag lookup when it is null.
     */
    private ShopFragment shopFragment;

    private String selectedSticker;
    private boolean downloadCompleted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);
        boolean isFrameShop = false;
        if (getIntent() != null) isFrameShop = getIntent().getBooleanExtra("is_frame_shop", false);
        // Looking up by tag first keeps a fragment restored after recreation, instead of adding a
        // second one.
        shopFragment = (ShopFragment) getSupportFragmentManager().findFragmentByTag("ShopFragmentTag");
        if (shopFragment == null) {
            shopFragment = ShopFragment.newInstance(isFrameShop);
            // commitAllowingStateLoss lets the transaction run even after the state was saved, at
            // the cost of it not being part of that saved state.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fml_shop_fragment_container, shopFragment, "ShopFragmentTag")
                    .commitAllowingStateLoss();
        } else
            getSupportFragmentManager().beginTransaction().show(shopFragment).commitAllowingStateLoss();
        // A restored fragment needs its close listener again, as a new one does.
        shopFragment.setOnCloseListener(new ShopFragment.OnCloseListener() {
            @Override
            public void onClose() {
                finishWithFragment(shopFragment);
            }
        });
        // Read only on recreation; a fresh start keeps null and false.
        if (savedInstanceState != null) {
            selectedSticker = savedInstanceState.getString("is_use_sticker");
            downloadCompleted = savedInstanceState.getBoolean("is_download_completed");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("is_use_sticker", selectedSticker);
        outState.putBoolean("is_download_completed", downloadCompleted);
    }

    /**
     * Removes the fragment, sets any result and then finishes, so the result is in place before
     * the activity closes.
     */
    private void finishWithFragment(ShopFragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .remove(fragment)
                .commitAllowingStateLoss();
        setResultIfChanged();
        finish();
    }

    @Override
    public void onBackPressed() {
        ShopFragment shopFragment = (ShopFragment) getSupportFragmentManager().findFragmentByTag("ShopFragmentTag");
        if (shopFragment != null && shopFragment.isVisible()) {
            // A true return means the fragment used the back press itself, so the activity stays
            // open and sets no result.
            if (!shopFragment.handleBackPressed()) {
                setResultIfChanged();
                super.onBackPressed();
            }
        } else {
            setResultIfChanged();
            super.onBackPressed();
        }
    }

    private void setResultIfChanged() {
        // A result is set only when a download finished or a non-empty name was chosen; for
        // example, a null name with no download leaves the default RESULT_CANCELED.
        if (downloadCompleted || (selectedSticker != null && !selectedSticker.equals(""))) {
            setResult(RESULT_OK, new Intent()
                    .putExtra("is_use_sticker", selectedSticker)
                    .putExtra("is_download_completed", downloadCompleted));
        }
    }

    @Override
    public void onItemSelected(StickerItem sticker, int position) {
        // Type 1 items start a download at that list position and keep the shop open; any other
        // type is taken as chosen and closes the shop with its name.
        if (sticker.getType() == 1) {
            if (shopFragment != null) shopFragment.downloadItem(position);
            else {
                ShopFragment fragment = (ShopFragment) getSupportFragmentManager().findFragmentByTag("ShopFragmentTag");
                if (fragment != null) fragment.downloadItem(position);
            }
        } else {
            selectedSticker = sticker.getName();
            if (shopFragment != null) finishWithFragment(shopFragment);
            else {
                ShopFragment fragment = (ShopFragment) getSupportFragmentManager().findFragmentByTag("ShopFragmentTag");
                if (fragment != null) finishWithFragment(fragment);
            }
        }
    }

    @Override
    public void onItemDownloaded(int position) {
        // Both download callbacks set the flag, so a result is returned even if no sticker is
        // picked afterwards.
        downloadCompleted = true;
        if (shopFragment != null) shopFragment.onItemDownloaded(position);
        else {
            ShopFragment fragment = (ShopFragment) getSupportFragmentManager().findFragmentByTag("ShopFragmentTag");
            if (fragment != null) fragment.onItemDownloaded(position);
        }
    }

    @Override
    public void onStickerReady(String filename) {
        downloadCompleted = true;
        if (shopFragment != null) shopFragment.onStickerDownloaded(filename);
        else {
            ShopFragment fragment = (ShopFragment) getSupportFragmentManager().findFragmentByTag("ShopFragmentTag");
            if (fragment != null) fragment.onStickerDownloaded(filename);
        }
    }
}
