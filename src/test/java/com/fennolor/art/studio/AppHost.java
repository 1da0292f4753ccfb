package com.fennolor.art.studio;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.util.function.BooleanSupplier;

import packserver.PackServer;

/**
 * The part of Android's start that Robolectric leaves out: the content providers the manifest
 * declares are created before the app runs, and work on other threads is waited for while the
 * main looper runs. Also the pack server stand-in over the sample packs.
 */
public final class AppHost {

    public static HttpServer startPackServer() throws Exception {
        return PackServer.start(new File("stubs/packserver/packs"), PackServer.DEFAULT_PORT);
    }

    /** Runs the main looper until done holds, for up to ten seconds; false when it never did. */
    public static boolean runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    public static void installProviders() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo info : providers == null ? new ProviderInfo[0] : providers) {
            Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(info.name)).create(info);
        }
    }
}
