/*
 * Launches the app with the dispatch server stopped and enters the installation key, so start-up
 * can only end on the connection error screen, which has a notification up. Exit is then confirmed
 * in its alert dialog. The app must end with status 2, its service must have stopped itself, and
 * every notification must be gone.
 */
package com.zalrorix.rms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;

import com.zalrorix.rms.AppExit;
import com.zalrorix.rms.AppHost;
import com.zalrorix.rms.AppTest;
import com.zalrorix.rms.PdaApp;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class SplashQuitTest extends AppTest {

    @Test
    public void exitFromTheConnectionErrorStopsTheServiceAndEndsTheApp() throws Exception {
        // The connection fails only because the server is stopped before launch.
        standIns.getDispatch().stop();
        AppHost.launch();
        AppHost.run(300);
        enterInstallationKey(KEY);
        AppHost.runUntil("connection error shown", 30000, () ->
                AppHost.findByText(AppHost.current().getWindow().getDecorView(), "Connection error.") != null);
        NotificationManager notifications = (NotificationManager) PdaApp.context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertFalse(shadowOf(notifications).getAllNotifications().isEmpty());

        AppHost.tap("Exit");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(confirm);
        // The click runs inside runUntilExit, which waits up to ten seconds and returns the status
        // the app ends with.
        Integer status = AppExit.runUntilExit(10000, () -> confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick());

        assertEquals(Integer.valueOf(2), status);
        assertTrue(shadowOf(AppHost.service()).isStoppedBySelf());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }
}
