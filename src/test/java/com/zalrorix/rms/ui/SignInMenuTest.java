/*
 * Drives four items on the sign-in screen's menu against the dispatch and update services the
 * tests use. Refreshing after a driver and a vehicle are added must report success and show them
 * in the spinners. Refreshing after dispatch is stopped must report failure and keep the lists. An
 * update check must add exactly one line to the update service's log. Quitting must exit with
 * status 2, mark the message service as stopping, stop the service itself and leave no
 * notifications.
 */
package com.zalrorix.rms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalrorix.rms.AppExit;
import com.zalrorix.rms.AppHost;
import com.zalrorix.rms.AppTest;
import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.R;
import com.zalrorix.rms.services.MessageManagerService;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;

public class SignInMenuTest extends AppTest {

    @Test
    public void refreshListsCheckForUpdateAndQuit() throws Exception {
        SignInActivity signIn = startToSignIn();
        assertNotNull(standIns.getDispatch().await(1, 1000));

        // The new driver and vehicle rows are added before the refresh, so the counts of 3 include
        // them.
        standIns.getDispatch().data().rows("drivers").add(new String[] {"103", "Al Newman", "4321"});
        standIns.getDispatch().data().rows("vehicles").add(new String[] {"203", "EF56GHI", "1", "2"});
        refreshReports(signIn, "The driver list has been refreshed.");
        assertNotNull(standIns.getDispatch().await(1, 1000));
        assertEquals(3, ((Spinner) signIn.findViewById(R.id.drivers_spinner)).getCount());
        assertEquals(3, ((Spinner) signIn.findViewById(R.id.vehichles_spinner)).getCount());

        // After dispatch is stopped, the refresh must show the failure message and leave the
        // driver spinner at 3 entries.
        standIns.getDispatch().stop();
        refreshReports(signIn, "The driver list could not be refreshed.");
        assertEquals(3, ((Spinner) signIn.findViewById(R.id.drivers_spinner)).getCount());

        // The log is counted before and after the tap, so earlier checks in the same log do not
        // affect the result.
        long checksBefore = updateChecks();
        shadowOf(signIn).clickMenuItem(R.id.sign_in_menu_soft_update_btn);
        AppHost.runUntil("update check reported", 15000, () -> ShadowToast.showedToast("No update is available."));
        assertEquals(checksBefore + 1, updateChecks());

        shadowOf(signIn).clickMenuItem(R.id.sign_in_menu_quit_btn);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to quit?",
                ((TextView) prompt.findViewById(R.id.yn_prompt_MsgTxt)).getText().toString());
        // runUntilExit performs the Yes click and returns the exit status, which must be 2.
        Integer status = AppExit.runUntilExit(10000, () -> prompt.findViewById(R.id.yn_prompt_yes_btn).performClick());
        assertEquals(Integer.valueOf(2), status);
        assertTrue(MessageManagerService.isStopping);
        assertTrue(shadowOf(AppHost.service()).isStoppedBySelf());
        NotificationManager notifications = (NotificationManager) PdaApp.context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    /**
     * Taps refresh and waits up to 30 s for the newest dialog to be showing with exactly this
     * message. The null checks cover the case where no dialog exists yet or the newest one has no
     * message view.
     */
    private static void refreshReports(SignInActivity signIn, String message) throws Exception {
        shadowOf(signIn).clickMenuItem(R.id.sign_in_menu_refresh_drivers_list_btn);
        AppHost.runUntil(message, 30000, () -> {
            Dialog shown = ShadowDialog.getLatestDialog();
            TextView body = shown == null ? null : shown.findViewById(R.id.display_msg_MsgTxt);
            return body != null && shown.isShowing() && message.contentEquals(body.getText());
        });
    }

    /** The update checks the update service's stand-in has logged. */
    private static long updateChecks() throws Exception {
        // Reads the whole log on each call and counts lines containing IsSoftwareUpdateAvailable.
        // Files.readAllLines throws if the log file does not exist.
        return Files.readAllLines(Paths.get("target/standins/web.log")).stream()
                .filter(l -> l.contains("IsSoftwareUpdateAvailable")).count();
    }
}
