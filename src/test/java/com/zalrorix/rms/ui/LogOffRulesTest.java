/*
 * Signs in on vehicle CD34EFG with the daily check set to Remind, starts a driver activity, then
 * logs off. The prompt names the running activity, and Yes ends that activity, shows the check
 * notice and sends the log-off.
 */
package com.zalrorix.rms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.zalrorix.rms.AppHost;
import com.zalrorix.rms.AppTest;
import com.zalrorix.rms.R;
import com.zalrorix.rms.entityManagers.DriverActivityManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standins.DispatchServer;

public class LogOffRulesTest extends AppTest {

    @Test
    public void runningActivityIsEndedAndAVehicleWithoutAPreLogOffCheckLogsOff() throws Exception {
        DispatchServer dispatch = standIns.getDispatch();
        dispatch.data().put("settings", "DailyVehicleCheck", "Remind");
        SignInActivity signIn = startToSignIn();
        // This vehicle is picked explicitly, and the log-off below carries 202, where LogOffTest's
        // default sign-in carries 201.
        AppHost.pick(signIn.findViewById(R.id.vehichles_spinner), "CD34EFG");
        tapPin("1234");
        MainMenuActivity menu = AppHost.runUntilOnTop(MainMenuActivity.class, 30000);
        AppHost.runUntil("LOGIN reply", 15000, dispatch::isLoggedIn);

        AppHost.tap("Activities");
        AppHost.runUntilOnTop(DriverActivitiesActivity.class, 5000);
        AppHost.tap("Start New Activity");
        AppHost.runUntilOnTop(DriverActivityMaintActivity.class, 5000);
        AppHost.tap("Start Activity");
        // The type 110 message sent at the start has an empty field 2.
        assertEquals("", dispatch.await(110, 15000).field(2));
        AppHost.runUntilOnTop(DriverActivitiesActivity.class, 5000).onBackPressed();
        AppHost.runUntilOnTop(MainMenuActivity.class, 5000);

        shadowOf(menu).clickMenuItem(R.id.main_menu_menu_logout_btn);
        // The running activity's name comes before the usual log-off prompt, separated by a blank
        // line.
        assertNotNull(AppHost.findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                "The activity Break is still running.\n\n" + menu.getString(R.string.log_off_prompt)));
        AppHost.tap(ShadowDialog.getLatestDialog(), "Yes");
        AppHost.runUntilOnTop(SignInActivity.class, 15000);
        // The toast reports that no pre-log-off vehicle check could start, yet the log-off still
        // goes through.
        assertEquals(menu.getString(R.string.vehicle_inspection_failed_to_start_no_item_log_out), ShadowToast.getTextOfLatestToast());
        assertEquals("202", dispatch.await(3, 1000).field(2));
        // The ended activity goes out before the log-off.
        assertNull(DriverActivityManager.getInstance().getCurrentForDriver(101));
        // A later type 110 message, for the ended activity, now has field 2 filled.
        assertFalse(dispatch.await(110, 0).field(2).isEmpty());
    }
}
