/*
 * With the ForceConditionReports setting on, the status action at the scene asks for a condition
 * report first. Declining leaves the job AT_SCENE, and agreeing opens the job type prompt.
 */
package com.zalrorix.rms.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.zalrorix.rms.AppHost;
import com.zalrorix.rms.R;
import com.zalrorix.rms.entityManagers.JobsManager;
import com.zalrorix.rms.enums.JobStatus;
import com.zalrorix.rms.ui.JobDetailsActivity;
import com.zalrorix.rms.ui.JobTypePromptActivity;

import org.junit.BeforeClass;
import org.junit.Test;

public class JobForcedConditionReportTest extends JobsTest {

    @BeforeClass
    public static void conditionReportsForced() {
        // Set once for the class, before any test calls startSignedIn, so it is in place when the
        // app signs in.
        standIns.getDispatch().data().put("settings", "ForceConditionReports", "1");
    }

    @Test
    public void clearWaitsForTheConditionReport() throws Exception {
        startSignedIn();
        takeJob(job(6301, "9301"));
        JobDetailsActivity details = openJob("Live", "9301");
        // Two status steps from accepted reach AT_SCENE, the status that the Not now branch must
        // keep.
        nextStatus(details);
        nextStatus(details);

        menu(details, R.id.job_menu_action_btn);
        assertNotNull(AppHost.findByText(dialogs().get(0).getWindow().getDecorView(),
                "A condition report must be completed for this job. Complete it now?"));
        press("Not now");
        assertEquals(JobStatus.AT_SCENE, JobsManager.getInstance().getJobByJobSendId(6301).getJobStatus());

        menu(details, R.id.job_menu_action_btn);
        press("Yes");
        AppHost.runUntilOnTop(JobTypePromptActivity.class, 5000);
    }
}
