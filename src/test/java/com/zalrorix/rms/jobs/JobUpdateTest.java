/*
 * Checks that a resend of a job already on the device, offered as "Update Job", keeps its
 * progress. After the update is accepted, the job stays ON_ROUTE, the same details screen stays on
 * top and it shows the new notes. After the job is completed, a resend of it and a cancellation
 * for a job send id not on the device are each acknowledged without opening a screen or changing
 * the stored status.
 */
package com.zalrorix.rms.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zalrorix.rms.AppHost;
import com.zalrorix.rms.R;
import com.zalrorix.rms.entityManagers.JobsManager;
import com.zalrorix.rms.enums.JobStatus;
import com.zalrorix.rms.ui.JobDetailsActivity;
import com.zalrorix.rms.ui.JobListActivity;
import com.zalrorix.rms.ui.NewJobActivity;

import org.junit.Test;

import standins.DispatchServer;

public class JobUpdateTest extends JobsTest {

    @Test
    public void updateKeepsProgressAndLateMessagesAreDropped() throws Exception {
        startSignedIn();
        takeJob(job(6201, "9201"));
        JobDetailsActivity details = openJob("Live", "9201");
        // One step moves the job to ON_ROUTE, so the update can be checked against progress.
        nextStatus(details);

        DispatchServer.Job update = job(6201, "9201");
        update.notes = "Customer moved to the services";
        standIns.getDispatch().sendJob(update);
        NewJobActivity offer = AppHost.runUntilOnTop(NewJobActivity.class, 20000);
        assertNotNull(AppHost.findByText(offer.getWindow().getDecorView(), "Update Job"));
        press("Accept");
        // Accepting an update sends message 7, as accepting a new job does.
        sent(7, 10000);
        // An identity check: the same instance is on top, so the details screen was not replaced.
        assertTrue(AppHost.current() == details);
        assertEquals(JobStatus.ON_ROUTE, JobsManager.getInstance().getJobByJobSendId(6201).getJobStatus());
        assertNotNull(AppHost.findByText(details.getWindow().getDecorView(), "Customer moved to the services"));

        // At Scene, then Clear (its "Yes" and "Set"), then Complete, the same steps as complete()
        // after On Route.
        nextStatus(details);
        menu(details, R.id.job_menu_action_btn);
        press("Yes");
        press("Set");
        nextStatus(details);
        AppHost.runUntilOnTop(JobListActivity.class, 5000);

        // A resend of the completed job and a cancellation of a job not on the device open nothing.
        acked(standIns.getDispatch().sendJob(update));
        acked(standIns.getDispatch().sendCancel(6999));
        // Two seconds give any screen that the messages would open time to appear.
        AppHost.run(2000);
        assertTrue(AppHost.current() instanceof JobListActivity);
        assertEquals(JobStatus.COMPLETE, JobsManager.getInstance().getJobByJobSendId(6201).getJobStatus());
    }
}
