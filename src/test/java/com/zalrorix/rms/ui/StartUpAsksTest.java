/*
 * Walks the splash screen's start-up questions in the order it asks them: the battery optimisation
 * exemption, fine location, an alert dialog accepted with its positive button, background
 * location, the phone, storage and call group, and the camera. A refusal puts a status message in
 * errorText, and tapping the error section opens a page in another app. Restart asks again, and
 * once the camera is granted the installation key dialog shows. Replies reach the activity the way
 * the system delivers them, so its own result handling runs.
 */
package com.zalrorix.rms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.PowerManager;
import android.provider.Settings;
import android.widget.TextView;

import com.zalrorix.rms.AppHost;
import com.zalrorix.rms.AppTest;
import com.zalrorix.rms.R;
import com.zalrorix.rms.ui.dialogs.InstallationKeyDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class StartUpAsksTest extends AppTest {

    @Test
    public void refusedExemptionAndDeniedPermissionShowTheirStatusAndRestartAsksAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity splash = AppHost.launchUnanswered();
        AppHost.run(300);
        TextView errorText = splash.findViewById(R.id.errorText);

        // The exemption is asked through another app, so the request is found in AppHost.otherApps
        // and not as a dialog.
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, lastOtherApp().intent.getAction());
        AppHost.answer(lastOtherApp(), Activity.RESULT_CANCELED, null);
        assertEquals("Battery optimisation is still on for this app.", errorText.getText().toString());
        tapErrorSection(splash);
        assertEquals("https://dontkillmyapp.com", lastOtherApp().intent.getDataString());

        AppHost.tap("Restart");
        // The exemption is set in the PowerManager shadow before the settings screen answers OK,
        // so the app finds it on when it checks.
        shadowOf((PowerManager) app.getSystemService(Application.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(app.getPackageName(), true);
        AppHost.answer(lastOtherApp(), Activity.RESULT_OK, null);
        // Request codes 13, 14 and 12 are checked in turn, so any change to the order in which the
        // splash asks fails here.
        answerPermissions(splash, 13, Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.run(100);
        answerPermissions(splash, 14, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // The camera is left ungranted, so the splash stops at its camera message.
        answerPermissions(splash, 12, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE);
        assertEquals("Camera permission is needed.", errorText.getText().toString());
        tapErrorSection(splash);
        assertEquals("https://download.vendor.example/androidpermissioninstructions/app/page2.html",
                lastOtherApp().intent.getDataString());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        AppHost.tap("Restart");
        assertTrue(ShadowDialog.getLatestDialog() instanceof InstallationKeyDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    private static void tapErrorSection(Activity splash) throws Exception {
        splash.findViewById(R.id.errorSection).performClick();
        AppHost.run(100);
    }

    /**
     * The request made last; otherApps keeps earlier ones, so the index is size minus one and an
     * empty list throws.
     */
    private static IntentForResult lastOtherApp() {
        return AppHost.otherApps.get(AppHost.otherApps.size() - 1);
    }

    /**
     * The device's permission prompt: the owner grants the given permissions of the app's last
     * request, and the answer reaches the activity as the system delivers it.
     */
    private static void answerPermissions(Activity splash, int requestCode, String... granted) throws Exception {
        PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(requestCode, request.requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        // Each result is read back through checkSelfPermission. A permission not in granted comes
        // back as denied, and one granted earlier stays granted.
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = splash.checkSelfPermission(request.requestedPermissions[i]);
        }
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // Dispatching with the "@android:requestPermissions:" prefix sends the result to
        // onRequestPermissionsResult, as the framework does after a real prompt, not to
        // onActivityResult.
        shadowOf(splash).internalCallDispatchActivityResult("@android:requestPermissions:", requestCode, Activity.RESULT_OK, answer);
        AppHost.run(100);
    }
}
