/*
 * Robolectric tests of the home screen's rules around runtime permissions and the update prompt.
 * Storage and camera are not pre-granted here, so a button click leads to a permission request
 * that the test answers by calling onRequestPermissionsResult itself. The update prompt is driven
 * by values written to the Firebase Config node before the home screen starts. setUp clears the
 * static catalog and social config and starts the pack server, which tearDown stops.
 */
package com.fennolor.art.studio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import cas.sweet.selfie.beauty.camera.R;

import com.fennolor.art.studio.AppHost;
import com.fennolor.art.studio.HomeSupport;
import com.fennolor.art.studio.logging.Settings;
import com.fennolor.art.studio.social.session.SocialState;
import com.google.firebase.database.FirebaseDatabase;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeRulesTest {
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        Settings.catalog = null;
        // SocialState.config is static like the catalog, so it is cleared to keep earlier tests
        // from affecting this one.
        SocialState.config = null;
        AppHost.installProviders();
        server = AppHost.startPackServer();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Clicks, then answers the permission request the click made; each home asks once. */
    private static MainActivity clickAndAnswer(int buttonId, int codeShift, int... grants) throws Exception {
        MainActivity home = HomeSupport.startHome();
        home.findViewById(buttonId).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        // codeShift is added to the real request code, so a nonzero shift answers a request the
        // home never made. grants gives one result per requested permission.
        home.onRequestPermissionsResult(request.requestCode + codeShift, request.requestedPermissions, grants);
        return home;
    }

    @Test
    public void permissionRefusedPicksNothingAndAGrantRunsThePendingPick() throws Exception {
        MainActivity refused = clickAndAnswer(R.id.rlt_main_edit_btn, 0, PackageManager.PERMISSION_DENIED);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(refused).getLastRequestedPermission().requestedPermissions[0]);
        // When storage is refused, the pending pick is dropped and no picker starts.
        assertNull(HomeSupport.nextRequest(refused));

        MainActivity granted = clickAndAnswer(R.id.rlt_main_edit_btn, 0, PackageManager.PERMISSION_GRANTED);
        // When storage is granted, the pending pick runs as a picker request with code 123.
        assertEquals(123, HomeSupport.nextRequest(granted).requestCode);

        // A result for another code doesn't run the pending camera.
        MainActivity other = clickAndAnswer(R.id.rlt_main_camera_btn, 100, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED);
        assertNull(HomeSupport.nextRequest(other));
    }

    @Test
    public void permissionRationaleExplainsThenAsksAgainOnProceed() throws Exception {
        MainActivity home = HomeSupport.startHome();
        shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        home.findViewById(R.id.rlt_main_collection_btn).performClick();
        // When a rationale is due, the home shows an explaining dialog instead of requesting at
        // once; the request follows only on Proceed.
        assertNull(shadowOf(home).getLastRequestedPermission());
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void optionalUpdateDialogShowsOnceAndTheForcedOneFinishes() throws Exception {
        // The Config values are written before the home starts, because they are read on start.
        FirebaseDatabase.getInstance().getReference("Config/forceUpdateVersionCode").setValue(7);
        FirebaseDatabase.getInstance().getReference("Config/forceUpdateStatus").setValue(1);
        MainActivity home = HomeSupport.startHome();
        AlertDialog optional = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.update_app_title), shadowOf(optional).getTitle().toString());
        assertNotNull(optional.getButton(DialogInterface.BUTTON_NEGATIVE));
        optional.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // The dialog record is reset, so a null result below proves that the second home showed
        // nothing.
        ShadowDialog.reset();
        HomeSupport.startHome();
        assertNull(ShadowDialog.getLatestDialog());

        // With status 2, the positive button opens the store page for this package and finishes
        // the home.
        FirebaseDatabase.getInstance().getReference("Config/forceUpdateStatus").setValue(2);
        MainActivity forced = HomeSupport.startHome();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        Intent store = shadowOf(forced).getNextStartedActivity();
        assertTrue(store.getDataString().contains(forced.getPackageName()));
        assertTrue(forced.isFinishing());
    }
}
