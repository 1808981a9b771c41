/*
 * Checks two refusals. While a driver activity is running, the next-status action is refused with
 * a toast and the job stays ACCEPTED. Once dispatch reports a redeployed job at the scene,
 * take-back is refused with a dialog and the details screen stays on top. The activity is started
 * through the Activities screens first, and the main menu is reached again so that openJob can
 * start from "Jobs".
 */
package com.zalrorix.rms.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zalrorix.rms.AppHost;
import com.zalrorix.rms.R;
import com.zalrorix.rms.entityManagers.JobsManager;
import com.zalrorix.rms.enums.JobStatus;
import com.zalrorix.rms.ui.DriverActivitiesActivity;
import com.zalrorix.rms.ui.DriverActivityMaintActivity;
import com.zalrorix.rms.ui.JobDetailsActivity;
import com.zalrorix.rms.ui.JobListActivity;
import com.zalrorix.rms.ui.MainMenuActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

public class JobRefusalsTest extends JobsTest {

    @Test
    public void noOnRouteDuringAnActivityAndNoTakeBackAtTheScene() throws Exception {
        startSignedIn();
        press("Activities");
        AppHost.runUntilOnTop(DriverActivitiesActivity.class, 5000);
        press("Start New Activity");
        AppHost.runUntilOnTop(DriverActivityMaintActivity.class, 5000);
        // Starting the activity returns to the activities list, so the activity is left running.
        press("Start Activity");
        AppHost.runUntilOnTop(DriverActivitiesActivity.class, 5000);
        // Back from the activities list leads to the main menu, where openJob needs to start.
        back();
        AppHost.runUntilOnTop(MainMenuActivity.class, 5000);

        takeJob(job(6101, "9101"));
        JobDetailsActivity details = openJob("Live", "9101");
        // The action item that normally sets the next status only shows the toast here.
        menu(details, R.id.job_menu_action_btn);
        assertEquals("End your current activity before going on route.", ShadowToast.getTextOfLatestToast());
        assertEquals(JobStatus.ACCEPTED, JobsManager.getInstance().getJobByJobSendId(6101).getJobStatus());

        // The other driver is at the scene: the job can no longer be taken back.
        menu(details, R.id.job_menu_redeploy_btn);
        // The redeploy goes ahead despite the running activity.
        press("Redeploy");
        AppHost.runUntilOnTop(JobListActivity.class, 5000);
        // Two dates (on route and at scene) move the job to AT_SCENE, where one date would give
        // ON_ROUTE.
        standIns.getDispatch().sendRedeployedUpdate(6101, true, new Date(), new Date(), null, null);
        AppHost.runUntil("update applied", 10000,
                () -> JobsManager.getInstance().getJobByJobSendId(6101).getJobStatus() == JobStatus.AT_SCENE);
        details = openRow(tab("Redeployed"), "9101");
        menu(details, R.id.job_menu_redeploy_take_back_btn);
        assertNotNull(AppHost.findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                "The status of this job: AT SCENE.\nYou can't take this job back."));
        // Nothing was sent or removed, so the details screen is still the current one.
        assertTrue(AppHost.current() instanceof JobDetailsActivity);
    }
}
