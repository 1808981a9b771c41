/*
 * Adds a part to a live job, completes the job, then deletes it from the Completed tab. It checks
 * that the job, its parts and its row are all gone.
 */
package com.zalrorix.rms.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.zalrorix.rms.AppHost;
import com.zalrorix.rms.R;
import com.zalrorix.rms.entityManagers.JobPartsManager;
import com.zalrorix.rms.entityManagers.JobsManager;
import com.zalrorix.rms.ui.JobDetailsActivity;
import com.zalrorix.rms.ui.JobListActivity;

import org.junit.Test;

public class JobForceDeleteTest extends JobsTest {

    @Test
    public void completedJobIsDeletedWithItsParts() throws Exception {
        startSignedIn();
        takeJob(job(5801, "7801"));
        JobDetailsActivity details = openJob("Live", "7801");
        // The part form's fields are looked up on whichever activity is on top after the part
        // button is pressed.
        menu(details, R.id.job_menu_part_btn);
        ((EditText) AppHost.current().findViewById(R.id.jp_part_no_txt)).setText("P9");
        ((EditText) AppHost.current().findViewById(R.id.jp_part_desc_txt)).setText("Fuse");
        ((EditText) AppHost.current().findViewById(R.id.jp_part_qty_txt)).setText("1");
        ((EditText) AppHost.current().findViewById(R.id.jp_part_price_txt)).setText("1");
        press("Add Part");
        AppHost.runUntilOnTop(JobDetailsActivity.class, 5000);
        complete(details);
        AppHost.runUntilOnTop(JobListActivity.class, 5000);

        // details is reassigned: the completed job is opened again from the Completed tab to reach
        // its delete button.
        details = openRow(tab("Completed"), "7801");
        menu(details, R.id.job_menu_delete_btn);
        assertTrue(AppHost.current() instanceof JobListActivity);
        assertNull(JobsManager.getInstance().getJobByJobSendId(5801));
        // Parts are looked up by 7801, the job number given to job(), not by the send id 5801.
        assertEquals(0, JobPartsManager.getInstance().getByJobId(7801).size());
        assertEquals(0, tab("Completed").getChildCount());
    }
}
