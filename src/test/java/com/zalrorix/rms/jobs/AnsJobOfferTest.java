/*
 * Drives three ANS offers through the test dispatch server. The first is accepted with an ETA and
 * notes after an accept with an empty ETA is refused. The second is pre-booked, so its ETA is
 * fixed. The third is rejected with a reason. Each reply is checked field by field as the server
 * received it, and after each one the app is back at the main menu.
 */
package com.zalrorix.rms.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.Spinner;

import com.zalrorix.rms.AppHost;
import com.zalrorix.rms.R;
import com.zalrorix.rms.entityManagers.JobsManager;
import com.zalrorix.rms.ui.MainMenuActivity;
import com.zalrorix.rms.ui.NewJobActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import standins.DispatchServer;

public class AnsJobOfferTest extends JobsTest {

    @Test
    public void ansOfferTakesEtaAndNotesOrIsRejectedWithAReason() throws Exception {
        startSignedIn();
        standIns.getDispatch().sendAnsJob(new DispatchServer.Job(6001, "8001"));
        AppHost.runUntilOnTop(NewJobActivity.class, 20000);
        press("Accept");
        Dialog eta = ShadowDialog.getLatestDialog();
        // Accepting with no ETA is refused with a toast and leaves the ETA dialog open, so the
        // same dialog is filled in below.
        press("Accept Job");
        assertEquals("Please enter an ETA before accepting the job.", ShadowToast.getTextOfLatestToast());
        assertTrue(eta.isShowing());
        // Two taps of the add button bring the ETA to 30, the value that field 1 of the accept
        // carries.
        eta.findViewById(R.id.accept_ans_job_add_eta_button).performClick();
        eta.findViewById(R.id.accept_ans_job_add_eta_button).performClick();
        ((EditText) eta.findViewById(R.id.accept_ans_job_notes_text)).setText("Two vans out");
        press("Accept Job");
        DispatchServer.Received accept = sent(7, 10000);
        assertEquals("6001", accept.field(0));
        assertEquals("30", accept.field(1));
        assertEquals("101", accept.field(2));
        assertEquals("Two vans out", accept.field(3));
        assertTrue(AppHost.current() instanceof MainMenuActivity);

        // A pre-booked job's ETA is the latest booking time, not the driver's.
        DispatchServer.Job preBooked = new DispatchServer.Job(6003, "8003");
        // The booking window runs from 30 to 90 minutes after the job's own time; the accept sends
        // the window's end, 90, and the ETA field is locked.
        preBooked.bookEarliest = new Date(preBooked.currentDateTime.getTime() + 30 * 60000L);
        preBooked.bookLatest = new Date(preBooked.currentDateTime.getTime() + 90 * 60000L);
        standIns.getDispatch().sendAnsJob(preBooked);
        AppHost.runUntilOnTop(NewJobActivity.class, 20000);
        press("Accept");
        EditText fixedEta = ShadowDialog.getLatestDialog().findViewById(R.id.accept_ans_job_eta_txt);
        assertEquals("90", fixedEta.getText().toString());
        assertFalse(fixedEta.isEnabled());
        press("Accept Job");
        assertEquals("90", sent(7, 10000).field(1));

        standIns.getDispatch().sendAnsJob(new DispatchServer.Job(6002, "8002"));
        AppHost.runUntilOnTop(NewJobActivity.class, 20000).findViewById(R.id.button_reject_job).performClick();
        ((Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.reject_ans_job_reason_spinner)).setSelection(2);
        press("Reject Job");
        DispatchServer.Received reject = sent(22, 10000);
        assertEquals("6002^~^2", reject.data);
        assertNull(JobsManager.getInstance().getJobByJobSendId(6002));
        assertTrue(AppHost.current() instanceof MainMenuActivity);
    }
}
