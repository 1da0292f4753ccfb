/*
 * Drives the app under Robolectric from the launcher entry to the home screen, with a local pack
 * server standing behind the catalog load. Before each test the static catalog is cleared,
 * providers are installed and the server is started, and after it the server is stopped. The first
 * test follows the splash across its delay into MainActivity and waits for the sticker and frame
 * lists to fill. The second leaves the splash before the delay ends and checks that nothing is
 * started.
 */
package com.fennolor.art.studio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cas.sweet.selfie.beauty.camera.R;

import com.fennolor.art.studio.AppHost;
import com.fennolor.art.studio.logging.Settings;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // Settings.catalog is static and outlives a test, so a catalog loaded earlier would
        // otherwise fill the lists without any server request.
        Settings.catalog = null;
        AppHost.installProviders();
        server = AppHost.startPackServer();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void launcherStartsOnSplashAndEndsOnHomeWithThePackLists() throws Exception {
        Activity splash = AppHost.launch();
        assertTrue(splash instanceof SplashActivity);
        // Two seconds of simulated time carries the splash past its delay, after which it must be
        // finishing and have started the next screen.
        AppHost.advance(Duration.ofSeconds(2));
        assertTrue(splash.isFinishing());
        final MainActivity home = (MainActivity) AppHost.next(splash);
        final RecyclerView stickers = (RecyclerView) home.findViewById(R.id.rcv_main_sticker_list);
        // The sticker adapter is attached only once the catalog arrives asynchronously, so
        // runUntil polls for it; asserting the result turns a timeout into a clear failure instead
        // of a later null adapter.
        assertTrue(AppHost.runUntil(() -> stickers.getAdapter() != null));
        assertEquals(View.VISIBLE, home.findViewById(R.id.vie_main_home_selected).getVisibility());
        RecyclerView frames = (RecyclerView) home.findViewById(R.id.rcv_main_frame_list);
        assertEquals(View.VISIBLE, stickers.getVisibility());
        // The sample catalog's pack, then the list's "more" cell.
        assertEquals(2, stickers.getAdapter().getItemCount());
        assertEquals(2, frames.getAdapter().getItemCount());
    }

    @Test
    public void splashLeftWithinTheDelayOpensNothing() throws Exception {
        // setup() carries the activity through create, start and resume, so the delayed start is
        // already scheduled before back is pressed.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        // Advancing past the delay after destroy checks that the pending start was dropped, not
        // merely put off.
        AppHost.advance(Duration.ofSeconds(2));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
