/*
 * Signs in, and after the first login message (type 2) picks vehicle CD34EFG through the main
 * menu's change-vehicle dialog. The app must then log in again with driver 101, vehicle 202 and 1
 * in fields 1 to 3. The footer must show the driver's name with the new registration, and a dialog
 * must confirm the change.
 */
package com.zalrorix.rms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import com.zalrorix.rms.AppHost;
import com.zalrorix.rms.AppTest;
import com.zalrorix.rms.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standins.DispatchServer;

public class ChangeVehicleTest extends AppTest {

    @Test
    public void driverChangesVehicleAndLogsInAgainWithIt() throws Exception {
        MainMenuActivity menu = startSignedIn();
        DispatchServer dispatch = standIns.getDispatch();
        // The sign-in's own login must arrive within 1 s before the vehicle is changed.
        assertNotNull(dispatch.await(2, 1000));

        shadowOf(menu).clickMenuItem(R.id.main_menu_menu_change_vehicle_btn);
        Dialog change = ShadowDialog.getLatestDialog();
        AppHost.pick(change.findViewById(R.id.cvd_spinner), "CD34EFG");
        AppHost.tap(change, "OK");
        // Gives the app a second to act on OK before waiting for the new login.
        AppHost.run(1000);

        // The login sent after the change, given up to 15 s.
        DispatchServer.Received login = dispatch.await(2, 15000);
        assertEquals("101", login.field(1));
        assertEquals("202", login.field(2));
        assertEquals("1", login.field(3));
        assertEquals("Jo Bloggs (CD34EFG)", ((TextView) menu.findViewById(R.id.footer_logged_on_user)).getText().toString());
        assertNotNull(AppHost.findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Vehicle changed to: CD34EFG"));
    }
}
