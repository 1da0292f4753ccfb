/*
 * Runs StatusService under Robolectric and reads the broadcast it sends back.
 * runServiceForResponse starts one command, waits for the first broadcast, checks its action and
 * category, and returns it. With the pack server running, the test expects status 1 and a catalog
 * parsed into Settings.catalog. Without the server, it expects status 2 and a catalog left null.
 */
package com.fennolor.art.studio.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.fennolor.art.studio.AppHost;
import com.fennolor.art.studio.logging.Settings;
import com.fennolor.art.studio.model.StickerItem;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatusServiceTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Cleared because the field is static; the null assertion in noCatalogGivesStatusTwo would
        // otherwise depend on test order.
        Settings.catalog = null;
    }

    private Intent runServiceForResponse() throws Exception {
        // startCommand(0, 1) passes flags 0 and start id 1; the response arrives asynchronously,
        // hence the wait below.
        Robolectric.buildService(StatusService.class).create().startCommand(0, 1);
        final List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertTrue("a response", AppHost.runUntil(() -> !sent.isEmpty()));
        Intent response = sent.get(0);
        assertEquals(StatusService.ACTION_PROCESS_RESPONSE, response.getAction());
        assertTrue(response.hasCategory(Intent.CATEGORY_DEFAULT));
        return response;
    }

    @Test
    public void catalogFromThePackServerFillsThePacks() throws Exception {
        // An empty file under f/sample_border puts a frame pack on disk before the service runs;
        // the frame's state of 2 is asserted with this file in place.
        new File(app.getFilesDir(), "f/sample_border").mkdirs();
        new File(app.getFilesDir(), "f/sample_border/border_1.bin").createNewFile();
        HttpServer server = AppHost.startPackServer();
        try {
            assertEquals(1, runServiceForResponse().getIntExtra("status", -1));
        } finally {
            // Stopped in finally so a failed assertion does not leave the server bound for later
            // tests.
            server.stop(0);
        }
        StickerItem stickers = Settings.catalog.getStickers().get(0);
        assertEquals("sample_hearts", stickers.getName());
        assertEquals(1, stickers.getType());
        // Only the path's ending is fixed; the front comes from the app's files directory, which
        // varies by environment.
        assertTrue(stickers.getFolder().endsWith("/s/sample_hearts/pack.zip"));
        StickerItem frames = Settings.catalog.getFrames().get(0);
        assertTrue(frames.isPremium());
        assertEquals(2, frames.getState());
    }

    @Test
    public void noCatalogGivesStatusTwo() throws Exception {
        assertEquals(2, runServiceForResponse().getIntExtra("status", -1));
        assertNull(Settings.catalog);
    }
}
