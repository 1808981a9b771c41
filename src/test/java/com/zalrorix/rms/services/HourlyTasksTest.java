/*
 * Signs in, seeds each kept table with two records (one dated past its keep window, one inside
 * it), adds an old and a new job photo folder and a leftover update file, then waits in real time
 * for the service's first common-tasks run. Only the job count is polled to detect that run, since
 * job 901 is then the first deletion the test can see. Afterwards each table must hold just its
 * newer record, the text message and old folder must be gone, the update file deleted, and two
 * notification ids must stay unset.
 */
package com.zalrorix.rms.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.zalrorix.rms.AppHost;
import com.zalrorix.rms.AppTest;
import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.db.DatabaseHelper;
import com.zalrorix.rms.dbentities.DriverActivityEntity;
import com.zalrorix.rms.dbentities.FormTemplateCompletedEntity;
import com.zalrorix.rms.dbentities.JobEntity;
import com.zalrorix.rms.dbentities.TextMessageEntity;
import com.zalrorix.rms.dbentities.VehicleInspectionEntity;
import com.zalrorix.rms.dbentities.VehicleInventoryCheckEntity;
import com.zalrorix.rms.enums.DamageImageType;
import com.zalrorix.rms.enums.JobStatus;
import com.zalrorix.rms.remote.response.SendJobResponse;
import com.zalrorix.rms.remote.response.SendTextMessageResponse;

import org.junit.Test;

import java.io.File;
import java.util.Date;

import standins.DispatchServer;

/**
 * The service's common-tasks timer runs first 30 s after the service starts its timers (at
 * sign-in), then hourly: the test lets that first run come in real time.
 */
public class HourlyTasksTest extends AppTest {

    /**
     * Milliseconds in a day, 24 × 60 × 60 × 1000; used as a long so that days × DAY cannot
     * overflow int.
     */
    private static final long DAY = 86400000L;

    @Test
    public void hourlyTasksPurgeWhatIsOlderThanTheSettingsKeepAndFindNoUpdate() throws Exception {
        startSignedIn();
        // KeepCompletedJobsForFollowingDays is 3 (stubs/data/dispatch.txt); images are kept 21 days.
        DatabaseHelper db = PdaApp.getDatabaseHelper();
        // Job 901 was completed 4 days ago, past the 3-day keep, so the run should delete it; 902
        // at 2 days stays and is the one asserted later.
        db.getJobsDao().create(completedJob(901, 4));
        db.getJobsDao().create(completedJob(902, 2));
        // Each pair below follows the same pattern: 4 days old goes, 2 days old stays, so each
        // table ends with exactly one row.
        db.getDriverActivityDao().create(activity(4));
        db.getDriverActivityDao().create(activity(2));
        db.getVehicleInspectionDao().create(inspection(4));
        db.getVehicleInspectionDao().create(inspection(2));
        db.getVehicleInventoryCheckDao().create(inventoryCheck(4));
        db.getVehicleInventoryCheckDao().create(inventoryCheck(2));
        db.getFormTemplateCompletedDao().create(form(4));
        db.getFormTemplateCompletedDao().create(form(2));
        // A text message built by parsing a dispatch text reply, then marked read before it is
        // stored.
        SendTextMessageResponse office = new SendTextMessageResponse("301^~^Control^~^Please call the office^~^");
        office.parse();
        TextMessageEntity text = new TextMessageEntity(office);
        text.markAsRead();
        db.getTextMessageDao().create(text);
        // The received date is rewritten in the table after create, so the stored row is 4 days
        // old however the entity set it; the whole table is updated, which here is only this row.
        db.getTextMessageDao().updateBuilder().updateColumnValue(TextMessageEntity.FIELD_RECEIVED_DATE_TIME, daysAgo(4)).update();
        // 22 days is past the 21-day image keep, so this folder should be removed; the 20-day one
        // stays.
        File oldPhotos = folder("801-801", 22);
        File newPhotos = folder("802-802", 20);
        // An update file left from before, while dispatch has nothing newer.
        assertTrue(PdaApp.APK_FILE.createNewFile());

        // 45 s covers the 30 s wait before the first run plus time for the run itself; jobs()
        // reaching 1 means job 901 has been purged.
        AppHost.runUntil("hourly tasks", 45000, () -> jobs() == 1);
        // Gives the rest of the run time to finish before the other tables, folders and files are
        // checked, since only the job count was polled.
        AppHost.run(500);

        assertEquals(902, db.getJobsDao().queryForAll().get(0).getJobSendId());
        assertEquals(1, db.getDriverActivityDao().queryForAll().size());
        assertEquals(1, db.getVehicleInspectionDao().queryForAll().size());
        assertEquals(1, db.getVehicleInventoryCheckDao().queryForAll().size());
        assertEquals(1, db.getFormTemplateCompletedDao().queryForAll().size());
        assertEquals(0, db.getTextMessageDao().countOf());
        assertFalse(oldPhotos.exists());
        assertTrue(newPhotos.exists());
        // The leftover update file is deleted even though dispatch offers nothing newer.
        assertFalse(PdaApp.APK_FILE.exists());
        NotificationManager nm = (NotificationManager) PdaApp.context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(nm).getNotification(-106));
        assertNull(shadowOf(nm).getNotification(-5));
    }

    /**
     * days × DAY is computed as long; for example 4 days gives 345,600,000 ms back from now.
     */
    private static Date daysAgo(int days) {
        return new Date(System.currentTimeMillis() - days * DAY);
    }

    private static JobEntity completedJob(int jobSendId, int completedDaysAgo) throws Exception {
        SendJobResponse sent = new SendJobResponse(new DispatchServer.Job(jobSendId, String.valueOf(jobSendId)).toMsgData());
        sent.parse();
        JobEntity job = new JobEntity(sent);
        job.setJobDriverId(101);
        job.setJobStatus(JobStatus.COMPLETE);
        job.setJobCompleteDateTime(daysAgo(completedDaysAgo));
        return job;
    }

    private static DriverActivityEntity activity(int startedDaysAgo) {
        DriverActivityEntity a = new DriverActivityEntity();
        a.setDrvActTypeId(1);
        a.setDrvActDriverId(101);
        a.setDrvActStartDateTime(daysAgo(startedDaysAgo));
        // Start and end share the same date, so the activity's age is the same whichever date the
        // purge compares.
        a.setDrvActEndDateTime(daysAgo(startedDaysAgo));
        return a;
    }

    private static VehicleInspectionEntity inspection(int daysAgo) {
        VehicleInspectionEntity i = new VehicleInspectionEntity((short) 1, "Daily vehicle check", 101, 201, DamageImageType.Van, false, 24);
        i.setVehInsCreatedDateTime(daysAgo(daysAgo));
        i.setVehInsCompletedDateTime(daysAgo(daysAgo));
        return i;
    }

    private static VehicleInventoryCheckEntity inventoryCheck(int completedDaysAgo) {
        VehicleInventoryCheckEntity c = new VehicleInventoryCheckEntity(101, 201);
        c.setVehInvCheckCompletedDateTime(daysAgo(completedDaysAgo));
        return c;
    }

    private static FormTemplateCompletedEntity form(int sentDaysAgo) {
        FormTemplateCompletedEntity f = new FormTemplateCompletedEntity(1, daysAgo(sentDaysAgo), 1, null, 201, 101, false);
        f.setFormTemplateCompletedSentDate(daysAgo(sentDaysAgo));
        return f;
    }

    /** A job's photo folder under the storage root, last changed the given days ago. */
    private static File folder(String name, int daysAgo) {
        File f = new File(PdaApp.STORAGE_ROOT_FOLDER, name);
        // mkdirs must return true, so the folder must not exist yet when the test starts.
        assertTrue(f.mkdirs());
        // The age comes only from the last-modified time; if the file system refuses it, the test
        // fails here rather than in the purge asserts.
        assertTrue(f.setLastModified(System.currentTimeMillis() - daysAgo * DAY));
        return f;
    }

    /**
     * Wraps the DAO's checked exception so the count can be used inside the runUntil lambda.
     */
    private static long jobs() {
        try {
            return PdaApp.getDatabaseHelper().getJobsDao().countOf();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
