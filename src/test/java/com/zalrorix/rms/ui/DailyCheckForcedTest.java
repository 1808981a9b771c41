/*
 * Before sign-in, the dispatch data sets the daily check to Forced with a due value of -1 in the
 * login and changes a column of the first inspection template. A job is then sent, accepted and
 * opened from the job list. The job's footer menu first asks to do the daily check; answering yes
 * runs the inspection (four items passed, no damage, signature and mileage). The app must come
 * back to the same job screen and send a type 23 message whose field 10 is the check's name.
 */
package com.zalrorix.rms.ui;

import static com.zalrorix.rms.ui.VehicleCheckSteps.draw;
import static com.zalrorix.rms.ui.VehicleCheckSteps.next;
import static com.zalrorix.rms.ui.VehicleCheckSteps.tap;
import static com.zalrorix.rms.ui.VehicleCheckSteps.tapDescribed;
import static com.zalrorix.rms.ui.VehicleCheckSteps.tapId;
import static com.zalrorix.rms.ui.VehicleCheckSteps.tapInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrorix.rms.AppHost;
import com.zalrorix.rms.AppTest;
import com.zalrorix.rms.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standins.DispatchServer;

/**
 * With the daily check Forced and overdue, a job's menu asks for the vehicle's inspection first,
 * and opens once it is done.
 */
public class DailyCheckForcedTest extends AppTest {

    @Test
    public void jobMenuAsksForTheOverdueInspectionFirst() throws Exception {
        standIns.getDispatch().data().put("settings", "DailyVehicleCheck", "Forced");
        standIns.getDispatch().data().put("login", "dailyCheckDue", "-1");
        // Changed in place before startSignedIn, so the login built afterwards carries the changed
        // template row.
        standIns.getDispatch().data().rows("inspection templates").get(0)[5] = "0";
        startSignedIn();
        standIns.getDispatch().sendJob(new DispatchServer.Job(7001, "7001"));
        AppHost.runUntilOnTop(NewJobActivity.class, 15000);
        tap("Accept");
        AppHost.runUntilOnTop(MainMenuActivity.class, 5000);
        tap("Jobs");
        AppHost.runUntilOnTop(JobListActivity.class, 5000);
        // Opens the single job in the list, which is the one just accepted.
        tapId(R.id.job_selector_back_layout);
        JobDetailsActivity job = AppHost.runUntilOnTop(JobDetailsActivity.class, 5000);

        tapId(R.id.footer_menu_option);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("Your daily vehicle check is overdue. Do it now?",
                ((TextView) prompt.findViewById(R.id.yn_prompt_MsgTxt)).getText().toString());
        tapInDialog(R.id.yn_prompt_yes_btn);
        VehicleInspectionActivity inspection = AppHost.runUntilOnTop(VehicleInspectionActivity.class, 5000);
        // Four items, with Pass tapped twice on each, so eight taps in all.
        for (int item = 1; item <= 4; item++) {
            tapDescribed("Pass");
            tapDescribed("Pass");
        }
        tap("No damage");
        next();
        draw(inspection.findViewById(R.id.daily_vehicle_inspection_signature));
        ((EditText) inspection.findViewById(R.id.daily_vehicle_inspection_mileage)).setText("48210");
        // Next after signature and mileage completes the inspection.
        next();
        // assertEquals on the activity object checks that the app returns to the same job screen
        // instance instead of opening a new one.
        assertEquals(job, AppHost.runUntilOnTop(JobDetailsActivity.class, 5000));
        DispatchServer.Received check = standIns.getDispatch().await(23, 15000);
        assertNotNull("VEHICLE_CHECK sent", check);
        assertEquals("Daily vehicle check", check.field(10));

        // Done: the menu opens without asking again.
        tapId(R.id.footer_menu_option);
        // If no new dialog is shown, the latest dialog is still the earlier prompt, now dismissed,
        // so it must not be showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
