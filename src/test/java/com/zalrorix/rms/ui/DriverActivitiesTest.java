/*
 * Signs in, then starts and ends a driver activity through the Activities screens, checking each
 * type 110 message that DispatchServer receives. It then sends, accepts and advances a job, and
 * checks that starting another activity is refused with a dialog. The steps depend on each other,
 * because the refusal only holds once the job has reached the state set by the job action menu.
 */
package com.zalrorix.rms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.zalrorix.rms.AppHost;
import com.zalrorix.rms.AppTest;
import com.zalrorix.rms.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import standins.DispatchServer;

public class DriverActivitiesTest extends AppTest {

    @Test
    public void activityStartsAndEndsThenIsRefusedWhileAJobIsOnRoute() throws Exception {
        startSignedIn();
        DispatchServer dispatch = standIns.getDispatch();

        AppHost.tap("Activities");
        AppHost.runUntilOnTop(DriverActivitiesActivity.class, 5000);
        AppHost.tap("Start New Activity");
        DriverActivityMaintActivity start = AppHost.runUntilOnTop(DriverActivityMaintActivity.class, 5000);
        AppHost.pick(start.findViewById(R.id.activity_spinner), "Training");
        // The start is set two minutes back so that it is not in the future when the form checks
        // it.
        Calendar twoMinutesAgo = Calendar.getInstance();
        twoMinutesAgo.add(Calendar.MINUTE, -2);
        TimePicker startTime = start.findViewById(R.id.start_time_picker);
        startTime.setHour(twoMinutesAgo.get(Calendar.HOUR_OF_DAY));
        startTime.setMinute(twoMinutesAgo.get(Calendar.MINUTE));
        ((EditText) start.findViewById(R.id.activity_comments_edit)).setText("Course at the depot");
        AppHost.tap("Start Activity");
        // await blocks for up to 15 seconds for the next type 110 message. On start, field 0
        // carries driver 101, field 2 is empty, field 3 is 3 for Training, and field 4 is the
        // comment.
        DispatchServer.Received started = dispatch.await(110, 15000);
        assertEquals("101", started.field(0));
        assertEquals("", started.field(2));
        assertEquals("3", started.field(3));
        assertEquals("Course at the depot", started.field(4));

        AppHost.runUntilOnTop(DriverActivitiesActivity.class, 5000);
        AppHost.tap("End Current Activity");
        AppHost.runUntilOnTop(DriverActivityMaintActivity.class, 5000);
        AppHost.tap("End Activity");
        DispatchServer.Received ended = dispatch.await(110, 15000);
        // Field 1 matches between the start and end messages, which ties the end to the same
        // activity; field 2 is filled only on end.
        assertEquals(started.field(1), ended.field(1));
        assertTrue(ended.field(2).length() > 0);
        DriverActivitiesActivity activities = AppHost.runUntilOnTop(DriverActivitiesActivity.class, 5000);
        // Once the activity has ended, the list offers Start New Activity again.
        assertNotNull(AppHost.findByText(activities.getWindow().getDecorView(), "Start New Activity"));

        // A job accepted and on route: no activity may start.
        dispatch.sendJob(new DispatchServer.Job(5001, "5001"));
        // sendJob pushes job 5001 to the app, which shows it in NewJobActivity.
        AppHost.runUntilOnTop(NewJobActivity.class, 15000);
        AppHost.tap("Accept");
        // Accepting the job sends a type 7 message.
        assertNotNull(dispatch.await(7, 15000));
        AppHost.runUntilOnTop(DriverActivitiesActivity.class, 5000).onBackPressed();
        AppHost.runUntilOnTop(MainMenuActivity.class, 5000);
        AppHost.tap("Jobs");
        // The first row of the live list is the job just accepted; clicking its selector layout
        // opens the job's details.
        JobListActivity jobs = AppHost.runUntilOnTop(JobListActivity.class, 5000);
        ((LinearLayout) jobs.findViewById(R.id.live_job_list_container)).getChildAt(0)
                .findViewById(R.id.job_selector_main_layout).performClick();
        JobDetailsActivity job = AppHost.runUntilOnTop(JobDetailsActivity.class, 5000);
        shadowOf(job).clickMenuItem(R.id.job_menu_action_btn);
        // SetDateTime in the job's action dialog sends a type 8 message, which moves the job to
        // the state that blocks activities.
        ShadowDialog.getLatestDialog().findViewById(R.id.SetDateTime).performClick();
        assertNotNull(dispatch.await(8, 15000));
        job.onBackPressed();
        AppHost.runUntilOnTop(JobListActivity.class, 5000).onBackPressed();
        AppHost.runUntilOnTop(MainMenuActivity.class, 5000);
        AppHost.tap("Activities");
        AppHost.runUntilOnTop(DriverActivitiesActivity.class, 5000);
        AppHost.tap("Start New Activity");
        // The refusal appears as a dialog, and the activities screen stays on top.
        Dialog refused = ShadowDialog.getLatestDialog();
        assertNotNull(AppHost.findByText(refused.getWindow().getDecorView(), "Unable to start activity"));
        assertTrue(AppHost.current() instanceof DriverActivitiesActivity);
    }
}
