/*
 * Covers the speedo and outcome prompts in two forms. With the risk assessment off, the job goes
 * straight to At Scene. The menu's speedo and outcome item takes free text and, after Yes, sends a
 * type 12 update. A job flagged for the ANS code tables, with speedo and outcome forced, gets
 * these prompts as spinners when it is completed. Each step refuses to move on while its answer is
 * missing, and the picked items reach dispatch as codes in a type 11 message.
 */
package com.zalrorix.rms.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.Spinner;

import com.zalrorix.rms.AppTest;
import com.zalrorix.rms.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standins.DispatchServer;

public class JobSpeedoOutcomeTest extends AppTest {

    @Test
    public void menuSendsAnUpdateAndCompleteAsksForAnsCodesFirst() throws Exception {
        DispatchServer dispatch = standIns.getDispatch();
        dispatch.data().put("settings", "EnableJobRiskAssesment", "0");
        dispatch.data().put("settings", "ForceMileageAndOutcome", "1");
        startSignedIn();

        // A job with a free-text outcome: the menu's prompts save, and send an update on Yes.
        JobSteps.takeJob(dispatch, new DispatchServer.Job(5201, "7201"));
        JobSteps.onRouteAndAtScene();
        JobSteps.menu(R.id.job_menu_speedo_outcome_btn);
        JobSteps.typeInDialog(R.id.job_update_speedo_text, "12345");
        JobSteps.tapInDialog("Next");
        JobSteps.typeInDialog(R.id.job_update_outcome_code_txt, "Repaired at roadside");
        JobSteps.typeInDialog(R.id.job_update_outcome_notes_text, "Wheel changed");
        JobSteps.tapInDialog("OK");
        assertEquals("Send the job update now?", JobSteps.prompt());
        JobSteps.yes();
        // The notes come before the outcome text in the sent fields, and the last field is empty.
        assertArrayEquals(new String[] {"5201", "12345", "Wheel changed", "Repaired at roadside", ""},
                JobSteps.sent(dispatch, 12).fields);

        // A job on the ANS code tables, with speedo and outcome forced: Complete asks for them.
        DispatchServer.Job ans = new DispatchServer.Job(5202, "7202");
        ans.faultOutcomeAnsStandard = true;
        JobSteps.takeJob(dispatch, ans);
        JobSteps.onRouteAndAtScene();
        JobSteps.menu(R.id.job_menu_action_btn);
        // Clearing a job without a condition report needs the driver's Yes before the time dialog
        // shows.
        assertEquals("No condition report has been completed. Clear the job without one?", JobSteps.prompt());
        JobSteps.yes();
        JobSteps.setTime();
        JobSteps.menu(R.id.job_menu_action_btn);
        JobSteps.tapInDialog("Next");
        // Next with no reading is refused with a toast, and the speedo dialog stays open.
        assertEquals("Please enter the speedo reading.", ShadowToast.getTextOfLatestToast());
        JobSteps.typeInDialog(R.id.job_update_speedo_text, "54321");
        JobSteps.tapInDialog("Next");

        Dialog fault = JobSteps.dialog();
        JobSteps.pick((Spinner) fault.findViewById(R.id.job_update_fault_category_spn), "Tyres");
        JobSteps.tapInDialog("Next");
        // A category alone is refused; message() reads the refusal and closes it with OK.
        assertEquals("Please select a fault description.", JobSteps.message());
        JobSteps.pick((Spinner) fault.findViewById(R.id.job_update_fault_desc_spn), "Puncture");
        // The fault dialog is tapped through its saved reference, because the closed message is
        // now the latest dialog and dialog() would return that.
        JobSteps.tapIn(fault, "Next");

        Dialog outcome = JobSteps.dialog();
        JobSteps.tapInDialog("OK");
        assertEquals("Please enter an outcome code.", JobSteps.message());
        // The spinners show labels, but the message carries FIX02 and F021 rather than these
        // texts.
        JobSteps.pick((Spinner) outcome.findViewById(R.id.job_update_outcome_code_spn), "Repaired at roadside - tyre");
        ((EditText) outcome.findViewById(R.id.job_update_outcome_notes_text)).setText("Tyre replaced");
        JobSteps.tapIn(outcome, "OK");
        JobSteps.setTime();

        DispatchServer.Received complete = JobSteps.sent(dispatch, 11);
        assertEquals("5202", complete.field(0));
        // Field 1 is not checked; fields 2 to 5 hold the reading, the notes and the two codes.
        assertArrayEquals(new String[] {"54321", "Tyre replaced", "FIX02", "F021"},
                new String[] {complete.field(2), complete.field(3), complete.field(4), complete.field(5)});
    }
}
