/*
 * Walks one job through every status step and checks what each one sends and shows: On Route
 * (message 8, after a ring-on-approach reminder), At Scene (9), the speedometer and outcome
 * dialogs (12), Clear (10) and Complete (11). A GPS fix is set first and is carried as "lat,lon"
 * on On Route and Complete. The speedo reading and outcome typed earlier come back in fields 2 to
 * 4 of the complete message. The test ends with the job COMPLETE and moved from the Live tab to
 * Completed.
 */
package com.zalrorix.rms.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.zalrorix.rms.AppHost;
import com.zalrorix.rms.R;
import com.zalrorix.rms.entityManagers.JobsManager;
import com.zalrorix.rms.enums.JobStatus;
import com.zalrorix.rms.ui.JobDetailsActivity;
import com.zalrorix.rms.ui.JobListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standins.DispatchServer;

public class JobStatusStepsTest extends JobsTest {

    @Test
    public void onRouteAtSceneClearAndCompleteAreSentShownAndListed() throws Exception {
        startSignedIn();
        // The fix must exist before On Route so that message 8 can carry it in field 2.
        gpsFix(51.5, -0.12);
        DispatchServer.Job job = job(5301, "7301");
        // A ring-on-approach time makes the On Route step show a reminder with the 15 minutes in
        // its text.
        job.ringOnApproachMinutes = 15;
        takeJob(job);
        JobDetailsActivity details = openJob("Live", "7301");
        TextView times = details.findViewById(R.id.job_status_datetime);

        nextStatus(details);
        // dialogs() lists the uppermost first, so index 0 is the reminder.
        assertNotNull(AppHost.findByText(dialogs().get(0).getWindow().getDecorView(),
                "Ring on approach: please call the customer 15 minutes before you arrive."));
        press("OK");
        DispatchServer.Received onRoute = sent(8, 30000);
        assertEquals("5301", onRoute.field(0));
        assertEquals("51.5,-0.12", onRoute.field(2));
        assertTrue(times.getText().toString().startsWith("On Route : "));
        assertNotNull(AppHost.findByText(details.getWindow().getDecorView(), "Job #: 7301 (ON ROUTE)"));

        nextStatus(details);
        assertEquals("5301", sent(9, 30000).field(0));
        assertTrue(times.getText().toString().contains("At Scene : "));

        menu(details, R.id.job_menu_speedo_outcome_btn);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.job_update_speedo_text)).setText("12345");
        // "Next" moves from the speedometer dialog to the outcome dialog; each is reached through
        // the latest dialog shown.
        press("Next");
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.job_update_outcome_code_txt)).setText("Recovered home");
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.job_update_outcome_notes_text)).setText("Taken to the address given");
        press("OK");
        press("Yes");
        // Message 12 carries the job send id, the speedo, the notes, the outcome code and an empty
        // last field, in that order.
        assertEquals("5301^~^12345^~^Taken to the address given^~^Recovered home^~^", sent(12, 30000).data);
        assertEquals("12345", ((TextView) details.findViewById(R.id.job_speedo)).getText().toString());

        // Clear is not a plain nextStatus: a "Yes" prompt comes before the time is set, as in
        // complete().
        menu(details, R.id.job_menu_action_btn);
        press("Yes");
        press("Set");
        assertEquals("5301", sent(10, 30000).field(0));
        assertTrue(times.getText().toString().contains("Clear : "));

        nextStatus(details);
        DispatchServer.Received complete = sent(11, 30000);
        assertEquals("5301", complete.field(0));
        // The complete message keeps the order of message 12, one field later: speedo in 2, notes
        // in 3, outcome code in 4.
        assertEquals("12345", complete.field(2));
        assertEquals("Taken to the address given", complete.field(3));
        assertEquals("Recovered home", complete.field(4));
        // The same fix sent with On Route is repeated in field 7.
        assertEquals("51.5,-0.12", complete.field(7));
        assertEquals(JobStatus.COMPLETE, JobsManager.getInstance().getJobByJobSendId(5301).getJobStatus());
        AppHost.runUntilOnTop(JobListActivity.class, 5000);
        assertNull(AppHost.findByText(tab("Live"), "#: 7301"));
        assertNotNull(AppHost.findByText(tab("Completed"), "Status: COMPLETE"));
    }
}
