/*
 * With the ForceMileageAndOutcome setting on, takes one job from On Route to complete. An At Scene
 * time moved earlier than On Route is refused. Completing demands a speedo reading and an outcome
 * before the type-11 message goes out carrying both.
 */
package com.zalrorix.rms.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.zalrorix.rms.AppHost;
import com.zalrorix.rms.R;
import com.zalrorix.rms.entityManagers.JobsManager;
import com.zalrorix.rms.enums.JobStatus;
import com.zalrorix.rms.ui.JobDetailsActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standins.DispatchServer;

public class JobForcedSpeedoOutcomeTest extends JobsTest {

    @BeforeClass
    public static void speedoAndOutcomeForced() {
        standIns.getDispatch().data().put("settings", "ForceMileageAndOutcome", "1");
    }

    /** The field in the uppermost dialog that has it. */
    private static EditText field(int id) {
        for (Dialog dialog : dialogs()) {
            if (dialog.findViewById(id) != null) return dialog.findViewById(id);
        }
        return null;
    }

    @Test
    public void timesKeepTheirOrderAndCompleteAsksForSpeedoAndOutcome() throws Exception {
        startSignedIn();
        takeJob(job(5901, "7901"));
        JobDetailsActivity details = openJob("Live", "7901");
        nextStatus(details);

        // An At Scene time before the On Route time is refused and asked again.
        menu(details, R.id.job_menu_action_btn);
        ShadowDialog.getLatestDialog().findViewById(R.id.hour_minus).performClick();
        // Lowering the hour puts the time before On Route, so Set is refused and the status stays
        // ON_ROUTE; the second Set is accepted.
        press("Set");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The time cannot be before the On Route time ("));
        assertEquals(JobStatus.ON_ROUTE, JobsManager.getInstance().getJobByJobSendId(5901).getJobStatus());
        press("Set");
        assertEquals(JobStatus.AT_SCENE, JobsManager.getInstance().getJobByJobSendId(5901).getJobStatus());

        menu(details, R.id.job_menu_action_btn);
        press("Yes");
        press("Set");

        menu(details, R.id.job_menu_action_btn);
        // Next with an empty speedo is refused with a toast. After the reading is entered, OK
        // without an outcome raises the choose-an-outcome message and leaves the job with no
        // completion time.
        press("Next");
        assertEquals("Please enter the speedo reading.", ShadowToast.getTextOfLatestToast());
        field(R.id.job_update_speedo_text).setText("54321");
        press("Next");
        press("OK");
        assertNotNull(AppHost.findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Please choose an outcome."));
        press("OK");
        assertNull(JobsManager.getInstance().getJobByJobSendId(5901).getJobCompleteDateTime());
        field(R.id.job_update_outcome_code_txt).setText("Repaired at roadside");
        press("OK");
        press("Set");
        DispatchServer.Received complete = sent(11, 60000);
        assertEquals("54321", complete.field(2));
        assertEquals("Repaired at roadside", complete.field(4));
        // Exactly one type-9 message was received over the whole run, despite the refused and
        // repeated steps.
        assertEquals(1, standIns.getDispatch().received().stream().filter(r -> r.type == 9).count());
    }
}
