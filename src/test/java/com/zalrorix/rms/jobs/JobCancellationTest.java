/*
 * A cancellation for a job that is open on its details screen sets the job CANCELLED and brings up
 * the cancelled screen. Accepting the cancellation replies with a type-21 message, deletes the job
 * and returns to the job list.
 */
package com.zalrorix.rms.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalrorix.rms.AppHost;
import com.zalrorix.rms.entityManagers.JobsManager;
import com.zalrorix.rms.enums.JobStatus;
import com.zalrorix.rms.ui.CancelledJobActivity;
import com.zalrorix.rms.ui.JobListActivity;

import org.junit.Test;

import standins.DispatchServer;

public class JobCancellationTest extends JobsTest {

    @Test
    public void cancellationClosesTheOpenJobAndDeletesIt() throws Exception {
        startSignedIn();
        takeJob(new DispatchServer.Job(5101, "7101"));
        openJob("Live", "7101");

        standIns.getDispatch().sendCancel(5101);
        CancelledJobActivity cancelled = AppHost.runUntilOnTop(CancelledJobActivity.class, 20000);
        assertEquals(JobStatus.CANCELLED, JobsManager.getInstance().getJobByJobSendId(5101).getJobStatus());
        assertNotNull(AppHost.findByText(cancelled.getWindow().getDecorView(), "Job 7101/ORD-5101 has been cancelled."));

        press("Accept Cancellation");
        // The reply data is the job send id, 5101, followed by the ^~^ separator with nothing
        // after it.
        assertEquals("5101^~^", sent(21, 10000).data);
        assertNull(JobsManager.getInstance().getJobByJobSendId(5101));
        assertTrue(AppHost.current() instanceof JobListActivity);
    }
}
