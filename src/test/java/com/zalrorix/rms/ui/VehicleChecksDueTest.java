/*
 * Sets the server's replies before sign-in, then waits for notification -4 and sends its content
 * intent. The inspection screen must open at its first item, and leaving it takes a yes in the
 * prompt. New Inspection from the main menu's Vehicle Check path shows the template dialog, whose
 * body text and preselected template are checked. Last, the test waits for notification -9 and
 * expects the inventory screen.
 */
package com.zalrorix.rms.ui;

import static com.zalrorix.rms.ui.VehicleCheckSteps.tap;
import static com.zalrorix.rms.ui.VehicleCheckSteps.tapInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalrorix.rms.AppHost;
import com.zalrorix.rms.AppTest;
import com.zalrorix.rms.R;
import com.zalrorix.rms.dbentities.VehicleInspectionTemplateEntity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * With the daily check set to Remind and both due dates of the LOGIN reply passed, the due
 * notifications open the checks, and a new inspection points out the vehicle's template.
 */
public class VehicleChecksDueTest extends AppTest {

    @Test
    public void dueNotificationsOpenTheChecks() throws Exception {
        // The data is changed before startSignedIn, so the settings and LOGIN replies the app
        // receives carry these values.
        standIns.getDispatch().data().put("settings", "DailyVehicleCheck", "Remind");
        standIns.getDispatch().data().put("login", "dailyCheckDue", "-1");
        standIns.getDispatch().data().put("login", "inventoryCheckDue", "-1");
        startSignedIn();
        ShadowNotificationManager notifications = shadowOf((NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));

        // The daily check notification is given up to a minute after sign-in.
        AppHost.runUntil("daily check due", 60000, () -> notifications.getNotification(-4) != null);
        notifications.getNotification(-4).contentIntent.send();
        VehicleInspectionActivity inspection = AppHost.runUntilOnTop(VehicleInspectionActivity.class, 5000);
        assertShows("1.Tyres and wheels");
        // Back asks for confirmation, and the yes button returns to the main menu.
        inspection.onBackPressed();
        tapInDialog(R.id.yn_prompt_yes_btn);
        AppHost.runUntilOnTop(MainMenuActivity.class, 5000);

        tap("Vehicle Check");
        tap("Vehicle Inspection");
        tap("New Inspection");
        Dialog templates = ShadowDialog.getLatestDialog();
        assertEquals("** Select [Daily vehicle check] to complete mandatory daily check",
                ((TextView) templates.findViewById(R.id.vctd_body_txt)).getText().toString());
        // The spinner's preselected entry must be the template with id 1.
        assertEquals(1, ((VehicleInspectionTemplateEntity) ((Spinner) templates.findViewById(R.id.vctd_spinner))
                .getSelectedItem()).getTemplateId());
        tapInDialog(R.id.vctd_close_btn);

        // The inventory check is looked at every two minutes.
        AppHost.runUntil("inventory check due", 150000, () -> notifications.getNotification(-9) != null);
        // The wait before this line allows 150 seconds, more than one two-minute interval.
        notifications.getNotification(-9).contentIntent.send();
        AppHost.runUntilOnTop(VehicleInventoryActivity.class, 5000);
        assertShows("Tow rope");
    }

    /**
     * Searches the whole window of the activity on top for a view showing the text.
     */
    private static void assertShows(String text) {
        assertNotNull("shows " + text, AppHost.findByText(AppHost.current().getWindow().getDecorView(), text));
    }
}
