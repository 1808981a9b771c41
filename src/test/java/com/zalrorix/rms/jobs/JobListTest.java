/*
 * Two accepted jobs, the first dated an hour earlier, must list newest first in the Live tab, with
 * the Redeployed and Completed tabs empty and each row's number strip above its main panel. The
 * newer job's details must show its fields, including No name for an empty owner name.
 */
package com.zalrorix.rms.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.zalrorix.rms.AppHost;
import com.zalrorix.rms.R;
import com.zalrorix.rms.ui.JobDetailsActivity;
import com.zalrorix.rms.ui.JobListActivity;

import org.junit.Test;

import java.util.Date;

import standins.DispatchServer;

public class JobListTest extends JobsTest {

    @Test
    public void liveTabListsAcceptedJobsNewestFirstAndOpensOne() throws Exception {
        startSignedIn();
        DispatchServer.Job older = job(5401, "7401");
        // The time is one hour back from now, so the later-taken 7402 is also the newer job and
        // must be row 0.
        older.currentDateTime = new Date(System.currentTimeMillis() - 3600000L);
        takeJob(older);
        DispatchServer.Job newer = job(5402, "7402");
        newer.ownerName = "";
        newer.altPhone = "07700900001";
        takeJob(newer);

        press("Jobs");
        AppHost.runUntilOnTop(JobListActivity.class, 5000);
        ViewGroup live = tab("Live");
        assertEquals(2, live.getChildCount());
        assertNotNull(AppHost.findByText(live.getChildAt(0), "#: 7402"));
        assertNotNull(AppHost.findByText(live.getChildAt(1), "#: 7401"));
        View number = live.getChildAt(0).findViewById(R.id.jobNumber);
        // getLocationInWindow fills [x, y]; the strip's bottom, its y plus its height, must not
        // pass the panel's top y.
        int[] strip = new int[2], panel = new int[2];
        number.getLocationInWindow(strip);
        live.getChildAt(0).findViewById(R.id.job_selector_main_layout).getLocationInWindow(panel);
        assertTrue("the row's number strip shows above its main panel", strip[1] + number.getHeight() <= panel[1]);
        assertEquals(0, tab("Redeployed").getChildCount());
        assertEquals(0, tab("Completed").getChildCount());

        JobDetailsActivity details = openRow(tab("Live"), "7402");
        View screen = details.getWindow().getDecorView();
        // Both phone numbers appear: the main one and the alt number set above.
        for (String shown : new String[] {"Job #: 7402 (ACCEPTED)", "Acme Motor Club / ORD-5402", "M1 J5 northbound",
                "Ford Focus, blue", "Flat tyre", "No name", "07700900000", "07700900001", "MEM1", "Home address",
                "Petrol / Manual / 2", "Customer waiting at the vehicle", "C1"}) {
            assertNotNull(shown, AppHost.findByText(screen, shown));
        }
    }
}
