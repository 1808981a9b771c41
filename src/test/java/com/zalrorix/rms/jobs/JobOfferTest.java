/*
 * Checks a job offer from arrival to acceptance. The offer is acknowledged, stored as NEW, rings
 * and shows a notification. Accepting sends the last GPS position, stores ACCEPTED and stops both
 * the sound and the notification. A second offer for another vehicle is also accepted, but it
 * first shows a Vehicle Mismatch warning.
 */
package com.zalrorix.rms.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.zalrorix.rms.AppHost;
import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.SoundManager;
import com.zalrorix.rms.entityManagers.JobsManager;
import com.zalrorix.rms.enums.JobStatus;
import com.zalrorix.rms.enums.NotificationSoundType;
import com.zalrorix.rms.ui.MainMenuActivity;
import com.zalrorix.rms.ui.NewJobActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standins.DispatchServer;

public class JobOfferTest extends JobsTest {

    @Test
    public void offerIsAcknowledgedShownAndAcceptedWithTheLastFix() throws Exception {
        startSignedIn();
        // The position is set before the offer so that the accept can carry it as 51.5,-0.12 in
        // field 4.
        gpsFix(51.5, -0.12);
        String msgId = standIns.getDispatch().sendJob(new DispatchServer.Job(5001, "7001"));
        NewJobActivity offer = AppHost.runUntilOnTop(NewJobActivity.class, 20000);
        acked(msgId);
        assertEquals(JobStatus.NEW, JobsManager.getInstance().getJobByJobSendId(5001).getJobStatus());
        assertTrue(SoundManager.isPlayingSound(NotificationSoundType.JOB_OR_CANCELLATION));
        NotificationManager nm = (NotificationManager) PdaApp.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The offer's notification is looked up under id -1, and it must be gone after the accept.
        assertNotNull(shadowOf(nm).getNotification(-1));
        assertNotNull(AppHost.findByText(offer.getWindow().getDecorView(), "7001 / ORD-5001"));

        press("Accept");
        DispatchServer.Received accept = sent(7, 10000);
        assertEquals("5001", accept.field(0));
        assertEquals("51.5,-0.12", accept.field(4));
        assertEquals(JobStatus.ACCEPTED, JobsManager.getInstance().getJobByJobSendId(5001).getJobStatus());
        assertTrue(AppHost.current() instanceof MainMenuActivity);
        assertFalse(SoundManager.isPlayingSound(NotificationSoundType.JOB_OR_CANCELLATION));
        assertNull(shadowOf(nm).getNotification(-1));

        // A job for another vehicle: the driver is warned before the offer closes.
        DispatchServer.Job other = new DispatchServer.Job(5002, "7002");
        // Only the buddy vehicle registration differs from the first offer, and that alone brings
        // the warning.
        other.buddyVehicleReg = "CD34EFG";
        standIns.getDispatch().sendJob(other);
        AppHost.runUntilOnTop(NewJobActivity.class, 20000);
        press("Accept");
        // The accept is sent before the warning appears; the offer screen stays on top until OK is
        // pressed.
        sent(7, 10000);
        assertTrue(AppHost.current() instanceof NewJobActivity);
        assertNotNull(AppHost.findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Vehicle Mismatch!"));
        press("OK");
        assertTrue(AppHost.current() instanceof MainMenuActivity);
    }
}
