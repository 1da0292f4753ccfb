package com.fennolor.art.studio;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import cas.sweet.selfie.beauty.camera.R;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/**
 * The start, with Robolectric as the host: the pack server stand-in on a loopback port, the
 * launcher activity started by the manifest's launcher intent, its delay passed, the home screen
 * reached with its lists filled, and a screenshot of each screen in target/screens/.
 * Run: mvn -q test-compile exec:java -Dexec.mainClass=com.fennolor.art.studio.AppStart -Dexec.classpathScope=test
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(AppStart.class);
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        AppHost.installProviders();
        HttpServer server = AppHost.startPackServer();
        try {
            Activity splash = AppHost.launch();
            System.out.println("Splash screen: " + AppHost.screenshot(splash, "splash"));
            AppHost.advance(Duration.ofSeconds(2));
            Activity home = AppHost.next(splash);
            final RecyclerView stickers = (RecyclerView) home.findViewById(R.id.rcv_main_sticker_list);
            AppHost.runUntil(() -> stickers.getAdapter() != null);
            final long imagesLoaded = System.currentTimeMillis() + 2000;
            AppHost.runUntil(() -> System.currentTimeMillis() > imagesLoaded);
            System.out.println("Home screen: " + AppHost.screenshot(home, "home"));
        } finally {
            server.stop(0);
        }
    }
}
