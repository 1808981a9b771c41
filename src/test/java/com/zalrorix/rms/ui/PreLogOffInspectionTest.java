/*
 * With the dispatch setting DailyVehicleCheck at "Remind", confirming log-off from the main menu
 * must open VehicleInspectionActivity with template id 2 in its intent, and dispatch must receive
 * nothing under 3 for two seconds.
 */
package com.zalrorix.rms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.zalrorix.rms.AppHost;
import com.zalrorix.rms.AppTest;
import com.zalrorix.rms.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class PreLogOffInspectionTest extends AppTest {

    @Test
    public void aDuePreLogOffInspectionOpensInsteadOfLoggingOff() throws Exception {
        // The setting goes into the dispatch data before startSignedIn, so it is already there
        // when sign-in runs.
        standIns.getDispatch().data().put("settings", "DailyVehicleCheck", "Remind");
        MainMenuActivity menu = startSignedIn();

        shadowOf(menu).clickMenuItem(R.id.main_menu_menu_logout_btn);
        AppHost.tap(ShadowDialog.getLatestDialog(), "Yes");
        VehicleInspectionActivity inspection = AppHost.runUntilOnTop(VehicleInspectionActivity.class, 5000);
        assertEquals(2, inspection.getIntent().getShortExtra("VehicleInspectionActivity.TEMPLATE_ID", (short) 0));
        // await returns null when nothing arrives under 3 within 2000 ms, so the log-off message
        // must not be sent while the inspection is due.
        assertNull(standIns.getDispatch().await(3, 2000));
    }
}
