/*
 * Drives one job through the risk assessment that stands between On Route and At Scene. A cancel
 * keeps the status, and an incomplete form is refused with a toast. A complete form moves the job
 * At Scene and reaches dispatch as a single type 20 message.
 */
package com.zalrorix.rms.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalrorix.rms.AppHost;
import com.zalrorix.rms.AppTest;
import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.R;
import com.zalrorix.rms.enums.JobStatus;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standins.DispatchServer;

public class JobRiskAssessmentTest extends AppTest {

    @Test
    public void atSceneWaitsForAllFourAnswersThenSendsThem() throws Exception {
        DispatchServer dispatch = standIns.getDispatch();
        startSignedIn();
        JobSteps.takeJob(dispatch, new DispatchServer.Job(5101, "7101"));
        // The first action, with its time set, takes the job On Route.
        JobSteps.menu(R.id.job_menu_action_btn);
        JobSteps.setTime();

        // Cancelling the assessment leaves the job On Route.
        JobSteps.menu(R.id.job_menu_action_btn);
        AppHost.runUntilOnTop(JobRiskAssessmentActivity.class, 3000);
        AppHost.tap("Cancel");
        AppHost.runUntilOnTop(JobDetailsActivity.class, 3000);
        assertEquals(JobStatus.ON_ROUTE, PdaApp.getCurrentJob().getJobStatus());

        JobSteps.menu(R.id.job_menu_action_btn);
        JobRiskAssessmentActivity risk = AppHost.runUntilOnTop(JobRiskAssessmentActivity.class, 3000);
        // Traffic Low, then High: one answer per row.
        for (int id : new int[] {R.id.jra_traffic_1, R.id.jra_traffic_3, R.id.jra_location_2, R.id.jra_vehicle_1}) {
            risk.findViewById(id).performClick();
        }
        AppHost.tap("OK");
        // The passenger row is still unanswered, so OK shows the toast and the assessment screen
        // stays on top.
        assertEquals("Please answer all the questions.", ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.current() == risk);
        risk.findViewById(R.id.jra_passenger_3).performClick();
        AppHost.tap("OK");

        AppHost.runUntilOnTop(JobDetailsActivity.class, 3000);
        // The time dialog for At Scene appears only after the complete assessment.
        JobSteps.setTime();
        // jobSendId, driver, location, traffic, vehicle, passengers
        assertArrayEquals(new String[] {"5101", "101", "2", "3", "1", "3"},
                JobSteps.sent(dispatch, 20).fields);
        assertEquals("5101", JobSteps.sent(dispatch, 9).field(0));
        // Exactly one type 20 message arrived, so neither the cancel nor the refused OK sent one.
        assertEquals(1, JobSteps.count(dispatch, 20));
        assertEquals(JobStatus.AT_SCENE, PdaApp.getCurrentJob().getJobStatus());
    }
}
