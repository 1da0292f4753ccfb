package com.fennolor.art.studio;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The part of Android's start that Robolectric leaves out: the content providers the manifest
 * declares are created before the app runs.
 */
public final class AppHost {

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
