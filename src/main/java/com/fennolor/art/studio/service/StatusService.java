/*
 * Fetches the pack catalog over HTTP when started, turns its sticker and frame arrays into item
 * lists marked by what is already on disk, and stores them in a shared static field. Control runs
 * from onStartCommand through the asynchronous response handler into readPacks, then to finish,
 * which broadcasts the outcome and stops the service.
 */
package com.fennolor.art.studio.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cas.sweet.selfie.beauty.camera.R;

import com.fennolor.art.studio.download.HttpHelper;
import com.fennolor.art.studio.keys.FileKeys;
import com.fennolor.art.studio.logging.Settings;
import com.fennolor.art.studio.model.StickerItem;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the pack catalog from R.string.pack_catalog_url, puts the sticker and frame packs in
 * Settings.catalog, then broadcasts PROCESS_RESPONSE with status 1, or 2 when the catalog
 * can't be had, and stops.
 */
public class StatusService extends Service {
    public static final String ACTION_PROCESS_RESPONSE = "com.fennolor.art.studio.PROCESS_RESPONSE";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The call returns at once, and the result arrives later in one of the two callbacks
        // below.
        HttpHelper.get(this, getString(R.string.pack_catalog_url), null, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                try {
                    JSONObject catalog = new JSONObject(response);
                    // Settings.catalog is set only after both arrays parse, so a missing key or a
                    // bad entry leaves the earlier catalog in place and reports status 2.
                    Settings.catalog = new FileKeys(readPacks(catalog.getJSONArray("stickers"), "s"),
                            readPacks(catalog.getJSONArray("frames"), "f"));
                    finish(1);
                } catch (JSONException e) {
                    finish(2);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
                finish(2);
            }
        });
        return START_NOT_STICKY;
    }

    /** A pack is downloaded (state 2) when its folder under files/s or files/f holds its images. */
    private List<StickerItem> readPacks(JSONArray packs, String folder) throws JSONException {
        List<StickerItem> items = new ArrayList<>();
        for (int i = 0; i < packs.length(); i++) {
            JSONObject pack = packs.getJSONObject(i);
            String name = pack.getString("name");
            // list gives null when the folder does not exist, which the loop below treats as no
            // files.
            String[] files = new File(getFilesDir(), folder + "/" + name).list();
            boolean downloaded = false;
            for (String file : files == null ? new String[0] : files) {
                // One .bin file is enough: a folder holding a.png and b.bin gives state 2, and one
                // holding only a.png gives 1.
                downloaded |= file.endsWith(".bin");
            }
            items.add(new StickerItem(name, pack.getString("preview"), pack.getString("zip"),
                    pack.optBoolean("premium"), downloaded ? 2 : 1));
        }
        return items;
    }

    private void finish(int status) {
        Intent response = new Intent(ACTION_PROCESS_RESPONSE);
        response.addCategory(Intent.CATEGORY_DEFAULT);
        response.putExtra("status", status);
        sendBroadcast(response);
        // With no start id this stops the service even if another start arrived meanwhile.
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
