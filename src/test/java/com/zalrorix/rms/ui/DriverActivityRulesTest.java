/*
 * Checks driver activity rules directly, without the sign-in flow. The first test seeds config and
 * activity types, creates the service through AppHost.createService and builds
 * DriverActivityMaintActivity with Robolectric. It shows that a future start, a type needing a
 * registration, and an end before the start are each refused with a dialog and nothing is saved.
 * The second test stores jobs for driver 101 one at a time and checks which ones make
 * doesDriverHaveAnyOngoingJobs true.
 */
package com.zalrorix.rms.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TimePicker;

import com.zalrorix.rms.AppHost;
import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.R;
import com.zalrorix.rms.config.ConfigManager;
import com.zalrorix.rms.dbentities.DriverActivityEntity;
import com.zalrorix.rms.dbentities.DriverActivityTypeEntity;
import com.zalrorix.rms.dbentities.JobEntity;
import com.zalrorix.rms.entityManagers.DriverActivityManager;
import com.zalrorix.rms.entityManagers.DriverActivityTypeManager;
import com.zalrorix.rms.entityManagers.JobsManager;
import com.zalrorix.rms.enums.JobStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class DriverActivityRulesTest {

    @Test
    public void startAndEndTimesAndTheRegistrationAreChecked() throws Exception {
        // Driver 101 is set before the service is created, so the form has a logged-in driver; no
        // vehicle is set.
        ConfigManager.getInstance().setLoggedInDriverId(PdaApp.context, 101);
        DriverActivityTypeManager.getInstance().createOrUpdate(new DriverActivityTypeEntity(1, "Break", false));
        // Vehicle maintenance is created with true and is the type refused below for lacking a
        // registration.
        DriverActivityTypeManager.getInstance().createOrUpdate(new DriverActivityTypeEntity(2, "Vehicle maintenance", true));
        AppHost.createService();

        DriverActivityMaintActivity form = Robolectric.buildActivity(DriverActivityMaintActivity.class).setup().get();
        AppHost.pick(form.findViewById(R.id.activity_spinner), "Break");
        // The picker is set two minutes ahead, and the form refuses a start in the future.
        setTime(form.findViewById(R.id.start_time_picker), 2);
        AppHost.tap(form.getWindow().getDecorView(), "Start Activity");
        assertShown(form.getString(R.string.driver_activity_maint_time_in_future_validation));

        // Two minutes back passes the time check, so the next refusal comes from the registration
        // rule instead.
        setTime(form.findViewById(R.id.start_time_picker), -2);
        AppHost.pick(form.findViewById(R.id.activity_spinner), "Vehicle maintenance");
        AppHost.tap(form.getWindow().getDecorView(), "Start Activity");
        assertShown(form.getString(R.string.driver_activity_must_have_registration));
        // Neither refusal stores an activity, and the form stays open.
        assertNull(DriverActivityManager.getInstance().getCurrentForDriver(101));
        assertFalse(form.isFinishing());

        // An end before the start is refused, and the activity stays open.
        DriverActivityEntity open = new DriverActivityEntity();
        open.setDrvActTypeId(1);
        open.setDrvActDriverId(101);
        // Started one minute ago, so the end three minutes ago set below falls before the start.
        open.setDrvActStartDateTime(minutesFromNow(-1));
        DriverActivityManager.getInstance().createOrUpdate(open);
        // Passing the stored id opens the form for ending that activity rather than starting one.
        Intent end = new Intent().putExtra(DriverActivityMaintActivity.ACTIVITY_ID, open.getDrvActId());
        DriverActivityMaintActivity ending = Robolectric.buildActivity(DriverActivityMaintActivity.class, end).setup().get();
        setTime(ending.findViewById(R.id.end_time_picker), -3);
        AppHost.tap(ending.getWindow().getDecorView(), "End Activity");
        assertShown(ending.getString(R.string.driver_activity_maint_duration_validation));
        // The activity is still the driver's current one and still has no end time.
        assertNull(DriverActivityManager.getInstance().getCurrentForDriver(101).getDrvActEndDateTime());
    }

    @Test
    public void onlyAJobUnderWayOfTheDriversOwnBlocksActivities() {
        JobsManager jobs = JobsManager.getInstance();
        // Job 1 is only accepted, job 2 is at scene but flagged true for ans, and job 3 is on
        // route but redeployed to driver 102. None of these makes the result true.
        jobs.UpdateJob(job(1, JobStatus.ACCEPTED, false, -1));
        assertFalse(jobs.doesDriverHaveAnyOngoingJobs(101));
        jobs.UpdateJob(job(2, JobStatus.AT_SCENE, true, -1));
        jobs.UpdateJob(job(3, JobStatus.ON_ROUTE, false, 102));
        assertFalse(jobs.doesDriverHaveAnyOngoingJobs(101));
        // Adding job 4 with status CLEAR is what turns the result true.
        jobs.UpdateJob(job(4, JobStatus.CLEAR, false, -1));
        assertTrue(jobs.doesDriverHaveAnyOngoingJobs(101));
    }

    /**
     * Every job belongs to driver 101; redeployedTo is passed as -1 for jobs that are not moved to
     * another driver.
     */
    private static JobEntity job(int sendId, JobStatus status, boolean ans, int redeployedTo) {
        JobEntity job = new JobEntity(sendId);
        job.setJobDriverId(101);
        job.setJobStatus(status);
        job.setAnsJob(ans);
        job.setRedeployedDriverId(redeployedTo);
        return job;
    }

    private static java.util.Date minutesFromNow(int minutes) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, minutes);
        return c.getTime();
    }

    /**
     * Only the hour and minute of the shifted time reach the picker; the date part is dropped.
     */
    private static void setTime(TimePicker picker, int minutesFromNow) {
        Calendar c = Calendar.getInstance();
        c.setTime(minutesFromNow(minutesFromNow));
        picker.setHour(c.get(Calendar.HOUR_OF_DAY));
        picker.setMinute(c.get(Calendar.MINUTE));
    }

    /**
     * Searches the latest dialog's whole view tree for the text.
     */
    private static void assertShown(String text) {
        assertNotNull(AppHost.findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
    }
}
