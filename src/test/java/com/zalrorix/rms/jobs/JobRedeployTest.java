package com.zalrorix.rms.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.widget.EditText;
import android.widget.Spinner;

import com.zalrorix.rms.AppHost;
import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.R;
import com.zalrorix.rms.SoundManager;
import com.zalrorix.rms.entityManagers.JobsManager;
import com.zalrorix.rms.enums.JobStatus;
import com.zalrorix.rms.enums.NotificationSoundType;
import com.zalrorix.rms.ui.JobDetailsActivity;
import com.zalrorix.rms.ui.JobListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

import standins.DispatchServer;

public class JobRedeployTest extends JobsTest {

    @Test
    public void redeployFollowAddServiceAndTakeBack() throws Exception {
        startSignedIn();
        takeJob(job(5501, "7501"));
        JobDetailsActivity details = openJob("Live", "7501");
        menu(details, R.id.job_menu_redeploy_btn);
        Spinner drivers = ShadowDialog.getLatestDialog().findViewById(R.id.accept_ans_job_driver_spinner);
        // Only one other driver is offered, and it is selected by default.
        assertEquals(1, drivers.getCount());
        assertEquals("Sam Smith", drivers.getSelectedItem().toString());
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.accept_ans_job_notes_text)).setText("Flat battery");
        press("Redeploy");
        DispatchServer.Received redeploy = sent(54, 10000);
        assertEquals("5501", redeploy.field(0));
        // The value "102" in field 1 comes back as the second field of the add-service message.
        assertEquals("102", redeploy.field(1));
        // The notes typed into the dialog close the text after the two driver names.
        assertTrue(redeploy.field(2).startsWith("Driver [Jo Bloggs] to [Sam Smith], Redeployment Notes: Flat battery."));
        assertEquals(JobStatus.RE_DEPLOYED, JobsManager.getInstance().getJobByJobSendId(5501).getJobStatus());
        AppHost.runUntilOnTop(JobListActivity.class, 5000);
        assertNull(AppHost.findByText(tab("Live"), "#: 7501"));
        assertNotNull(AppHost.findByText(tab("Redeployed"), "Re-deployed To: Sam Smith"));

        // Dispatch tells how the other driver gets on.
        standIns.getDispatch().sendRedeployedUpdate(5501, true, new Date(), null, null, null);
        // One date passed to the update gives ON_ROUTE; JobRefusalsTest passes two dates and gets
        // AT_SCENE.
        AppHost.runUntil("update applied", 10000,
                () -> JobsManager.getInstance().getJobByJobSendId(5501).getJobStatus() == JobStatus.ON_ROUTE);
        // The extra 300 ms lets the sound, notification and list refresh follow the status change
        // before they are checked.
        AppHost.run(300);
        assertTrue(SoundManager.isPlayingSound(NotificationSoundType.REDEPLOYED_JOB_UPDATE));
        NotificationManager nm = (NotificationManager) PdaApp.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the job send id, 5501.
        assertNotNull(shadowOf(nm).getNotification(5501));
        assertNotNull(AppHost.findByText(AppHost.current().findViewById(R.id.redeployed_job_list_container), "Status: ON ROUTE"));

        // The driver taps the notification.
        shadowOf(nm).getNotification(5501).contentIntent.send();
        details = AppHost.runUntilOnTop(JobDetailsActivity.class, 5000);
        assertNotNull(AppHost.findByText(details.getWindow().getDecorView(), "Job #: 7501 (ON ROUTE)"));
        menu(details, R.id.job_menu_add_another_service_btn);
        ((Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.accept_ans_job_driver_spinner)).setSelection(1);
        press("Add Service");
        DispatchServer.Received service = sent(113, 10000);
        // Fields are joined with "^~^", and an empty field stays in place.
        assertEquals("5501^~^102^~^^~^101", service.data);

        details = openRow(tab("Redeployed"), "7501");
        menu(details, R.id.job_menu_redeploy_take_back_btn);
        press("Yes");
        // The take-back message carries 5501, 101, 201 and an empty last field.
        assertEquals("5501^~^101^~^201^~^", sent(55, 10000).data);
        // Taking the job back removes it from the device rather than resetting its status.
        assertNull(JobsManager.getInstance().getJobByJobSendId(5501));
        assertTrue(AppHost.current() instanceof JobListActivity);
    }
}
