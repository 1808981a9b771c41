/*
 * Signs in from SignInActivity, first with a wrong PIN and then with the right one. A vehicle sent
 * with empty template columns must still be offered. The wrong PIN must leave the sign-in screen
 * on top with the PIN indicator back at 0. The right PIN must reach the main menu and store the
 * employee id and both check due dates. Dispatch is then set to refuse the login sent on a vehicle
 * change and to require an update. The app must return to sign-in with ACTION_START_SOFT_UPDATE
 * set and show no "not properly closed" dialog.
 */
package com.zalrorix.rms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.RatingBar;
import android.widget.Spinner;

import com.zalrorix.rms.AppHost;
import com.zalrorix.rms.AppTest;
import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.R;
import com.zalrorix.rms.config.ConfigManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SignInTest extends AppTest {

    @Test
    public void wrongPinIsRefusedThenRightPinSignsIn() throws Exception {
        // A vehicle sent with both template columns empty is offered too.
        standIns.getDispatch().data().rows("vehicles").add(new String[] {"203", "EF56GHI", "", ""});
        // The extra vehicle row is added before startToSignIn, so the list loaded at sign-in
        // includes it.
        SignInActivity signIn = startToSignIn();
        Spinner vehicles = signIn.findViewById(R.id.vehichles_spinner);
        StringBuilder offered = new StringBuilder();
        // All spinner items are joined into one string, which also serves as the failure message
        // if the plate is missing.
        for (int i = 0; i < vehicles.getCount(); i++) offered.append(vehicles.getItemAtPosition(i)).append(' ');
        assertTrue(offered.toString(), offered.toString().contains("EF56GHI"));
        tapPin("9999");
        assertTrue(AppHost.current() instanceof SignInActivity);
        assertEquals(0, ((RatingBar) signIn.findViewById(R.id.pinIndicator)).getProgress());

        tapPin("1234");
        MainMenuActivity menu = AppHost.runUntilOnTop(MainMenuActivity.class, 30000);
        assertNotNull(standIns.getDispatch().await(2, 15000));
        // Polls until the stored employee GUID equals this exact value.
        AppHost.runUntil("employee id stored", 15000, () ->
                "6b1d5f3e-2c4a-4e8b-9f10-3a7c2d9e8b41".equals(ConfigManager.getInstance().getEmployeeGUID(PdaApp.context)));
        assertNotNull(ConfigManager.getInstance().getVehDailyCheckDueDt(PdaApp.context));
        assertNotNull(ConfigManager.getInstance().getVehInventoryCheckDueDt(PdaApp.context));

        // Dispatch refuses the login that changing vehicle sends, and sends the extra parameters it asks
        // for after its reply: back to sign-in, to update, with no "not properly closed" alert.
        standIns.getDispatch().data().put("login", "pdaValid", "0");
        standIns.getDispatch().data().put("login", "softUpdateRequired", "1");
        shadowOf(menu).clickMenuItem(R.id.main_menu_menu_change_vehicle_btn);
        Dialog change = ShadowDialog.getLatestDialog();
        AppHost.pick(change.findViewById(R.id.cvd_spinner), "CD34EFG");
        AppHost.tap(change, "OK");
        SignInActivity back = AppHost.runUntilOnTop(SignInActivity.class, 30000);
        assertTrue(back.getIntent().getBooleanExtra(SignInActivity.ACTION_START_SOFT_UPDATE, false));
        // Every dialog shown during the test is checked, not only the latest, so an alert covered
        // by a later dialog still fails the test.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            StringBuilder texts = new StringBuilder();
            AppHost.collectTexts(shown.getWindow().getDecorView(), texts);
            assertFalse(texts.toString().contains("not properly closed"));
        }
    }
}
