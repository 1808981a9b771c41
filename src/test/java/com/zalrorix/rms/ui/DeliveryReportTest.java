/*
 * Runs two deliveries of the same report (message type 14) on two jobs, each first recovered
 * through recoverAndClear. The first answers Yes to same condition: the recovery report is viewed
 * read-only through its six parts, then the receiver signs; stepping back from the email page
 * keeps the name. The second answers No: items present, damage drawn over the recovery diagram,
 * comments and a signature are taken, and an email address is typed in. Risk assessment is turned
 * off and waivers are cleared before sign-in, so nothing else is asked for between the screens.
 */
package com.zalrorix.rms.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalrorix.rms.AppHost;
import com.zalrorix.rms.AppTest;
import com.zalrorix.rms.R;

import org.junit.Test;

import java.util.Arrays;

import standins.DispatchServer;

public class DeliveryReportTest extends AppTest {

    @Test
    public void sameConditionAndChangedConditionReportsAreSent() throws Exception {
        DispatchServer dispatch = standIns.getDispatch();
        // Set before startSignedIn so the settings the login delivers have risk assessment off.
        dispatch.data().put("settings", "EnableJobRiskAssesment", "0");
        // No waivers, so none is asked for between the reports.
        dispatch.data().rows("waivers").clear();
        startSignedIn();

        // Delivered in the same condition; the recovery report is looked at read-only first.
        JobSteps.takeJob(dispatch, new DispatchServer.Job(5501, "7501"));
        recoverAndClear(false);
        // After recovery the next job action opens the delivery; yes confirms it.
        JobSteps.menu(R.id.job_menu_action_btn);
        JobSteps.yes();
        AppHost.runUntilOnTop(DeliveryReportActivityPart1.class, 3000);
        AppHost.tap("View Recovery Report");
        // Opens the recovery report this job recorded, shown here for viewing.
        RecoveryReportActivityPart1 seen = AppHost.runUntilOnTop(RecoveryReportActivityPart1.class, 3000);
        CheckBox dirty = seen.findViewById(R.id.rcrep1_vehicle_dirty_chk);
        // Dirty, ticked during recovery, shows ticked but cannot be changed on this view.
        assertTrue(dirty.isChecked());
        assertFalse(dirty.isEnabled());
        JobSteps.next();
        // Next on each of parts 2 to 6 walks through the recovery report and leads back to
        // delivery part 1.
        for (Class<? extends BaseActivity> part : Arrays.asList(RecoveryReportActivityPart2.class,
                RecoveryReportActivityPart3.class, RecoveryReportActivityPart4.class,
                RecoveryReportActivityPart5.class, RecoveryReportActivityPart6.class)) {
            AppHost.runUntilOnTop(part, 3000);
            JobSteps.next();
        }
        AppHost.runUntilOnTop(DeliveryReportActivityPart1.class, 3000);
        // Yes, the same condition, goes straight to the signing page (part 2); No goes to items
        // present (part 3).
        AppHost.tap("Yes");
        DeliveryReportActivityPart2 signing = AppHost.runUntilOnTop(DeliveryReportActivityPart2.class, 3000);
        // The name starts filled in with Mr A Owner before the test edits it.
        assertEquals("Mr A Owner", name(signing, R.id.delrep2_name_txt));
        JobSteps.type(R.id.delrep2_name_txt, "");
        JobSteps.next();
        // Checks run name first, then signature, each stopping Next with its own message.
        assertEquals("Please enter the name of the person receiving the vehicle.", JobSteps.message());
        JobSteps.type(R.id.delrep2_name_txt, "Mrs E Receiver");
        JobSteps.next();
        assertEquals("Please sign in the box.", JobSteps.message());
        JobSteps.stroke(signing.findViewById(R.id.delrep2_signature));
        JobSteps.next();
        DeliveryReportActivityPart7 email = AppHost.runUntilOnTop(DeliveryReportActivityPart7.class, 3000);
        TextView recipients = email.findViewById(R.id.delrep_email_present1_label);
        // isShown needs the label and all its parents visible; the masked recipient address must
        // stand on a line of its own.
        assertTrue(recipients.getText().toString(), recipients.isShown() && recipients.getText().toString().contains("\nop****@example.com\n"));
        // Previous goes back to this path's signature page, which keeps the name.
        email.findViewById(R.id.footer_previous).performClick();
        signing = AppHost.runUntilOnTop(DeliveryReportActivityPart2.class, 3000);
        assertEquals("Mrs E Receiver", name(signing, R.id.delrep2_name_txt));
        // Only the kept name is asserted; the signature is drawn again before Next.
        JobSteps.stroke(signing.findViewById(R.id.delrep2_signature));
        JobSteps.next();
        AppHost.runUntilOnTop(DeliveryReportActivityPart7.class, 3000);
        JobSteps.next();

        AppHost.runUntilOnTop(JobDetailsActivity.class, 3000);
        // The type 14 report for job 5501; field 5, the date, is skipped.
        DispatchServer.Received report = JobSteps.sent(dispatch, 14);
        // jobSendId, comments, name, signature, damage, date, items present, same condition,
        // refused, damage drawn, email
        assertEquals("5501", report.field(0));
        assertEquals("", report.field(1));
        assertEquals("Mrs E Receiver", report.field(2));
        JobSteps.assertImage(report.field(3));
        assertEquals("", report.field(4));
        // Fields 6 to 11: items present 0, same condition 1, refused 0, damage drawn 0, email
        // empty, last field empty.
        assertArrayEquals(new String[] {"0", "1", "0", "0", "", ""}, Arrays.copyOfRange(report.fields, 6, 12));

        // Not the same: items present, damage over the recovery diagram, comments, signature.
        JobSteps.takeJob(dispatch, new DispatchServer.Job(5502, "7502"));
        recoverAndClear(true);
        JobSteps.menu(R.id.job_menu_action_btn);
        JobSteps.yes();
        AppHost.runUntilOnTop(DeliveryReportActivityPart1.class, 3000);
        AppHost.tap("No");
        DeliveryReportActivityPart3 items = AppHost.runUntilOnTop(DeliveryReportActivityPart3.class, 3000);
        // Only the items present at recovery (Keys, Spare wheel) can be ticked.
        assertFalse(item(items, "Locking wheel nut").isEnabled());
        assertTrue(item(items, "Spare wheel").isChecked());
        JobSteps.tapRow("Spare wheel");
        JobSteps.next();
        DeliveryReportActivityPart4 damage = AppHost.runUntilOnTop(DeliveryReportActivityPart4.class, 3000);
        // Next with nothing drawn and No Damage unticked is refused with the message below.
        JobSteps.next();
        assertEquals("Please mark the damage on the diagram or tick No Damage.", JobSteps.message());
        JobSteps.stroke(damage.findViewById(R.id.delrep4_hedgehog));
        JobSteps.next();
        AppHost.runUntilOnTop(DeliveryReportActivityPart5.class, 3000);
        JobSteps.type(R.id.delrep5_comments_txt, "Dent in the door");
        JobSteps.next();
        DeliveryReportActivityPart6 signing6 = AppHost.runUntilOnTop(DeliveryReportActivityPart6.class, 3000);
        assertEquals("Mr A Owner", name(signing6, R.id.delrep6_name_txt));
        JobSteps.type(R.id.delrep6_name_txt, "");
        JobSteps.next();
        // This signing page (part 6) asks for the customer's name, where part 2 asked for the
        // receiving person.
        assertEquals("Please enter the customer's name.", JobSteps.message());
        JobSteps.type(R.id.delrep6_name_txt, "Mr F Receiver");
        JobSteps.next();
        assertEquals("Please sign in the box.", JobSteps.message());
        JobSteps.stroke(signing6.findViewById(R.id.delrep6_signature));
        JobSteps.next();
        AppHost.runUntilOnTop(DeliveryReportActivityPart7.class, 3000);
        JobSteps.type(R.id.delrep_email_txt, "receiver@example.com");
        JobSteps.next();

        AppHost.runUntilOnTop(JobDetailsActivity.class, 3000);
        // The second type 14 report, for job 5502.
        report = JobSteps.sent(dispatch, 14);
        assertArrayEquals(new String[] {"5502", "Dent in the door", "Mr F Receiver"},
                Arrays.copyOfRange(report.fields, 0, 3));
        JobSteps.assertImage(report.field(3));
        // Both the signature (field 3) and the damage drawing (field 4) must be images here.
        JobSteps.assertImage(report.field(4));
        // Items present 1, same condition 0, refused 0, damage drawn 1, then the typed email, and
        // the last field empty.
        assertArrayEquals(new String[] {"1", "0", "0", "1", "receiver@example.com", ""},
                Arrays.copyOfRange(report.fields, 6, 12));
        // Exactly two reports reached dispatch, one per job.
        assertEquals(2, JobSteps.count(dispatch, 14));
    }

    /** On Route, a recovery report (Dirty, Keys and Spare wheel, damage or none, signed), At Scene, Clear. */
    private static void recoverAndClear(boolean damaged) throws Exception {
        // The first job action with its time set is the On Route step.
        JobSteps.menu(R.id.job_menu_action_btn);
        JobSteps.setTime();
        JobSteps.menu(R.id.job_menu_condition_report_btn);
        AppHost.runUntilOnTop(JobTypePromptActivity.class, 3000);
        AppHost.tap("Recovery");
        AppHost.runUntilOnTop(RecoveryReportActivityPart1.class, 3000);
        AppHost.tap("Dirty");
        JobSteps.next();
        AppHost.runUntilOnTop(RecoveryReportActivityPart2.class, 3000);
        // Keys and Spare wheel are ticked here, and the delivery's items page later allows only
        // these.
        JobSteps.tapRow("Keys");
        JobSteps.tapRow("Spare wheel");
        JobSteps.next();
        AppHost.runUntilOnTop(RecoveryReportActivityPart3.class, 3000);
        JobSteps.next();
        RecoveryReportActivityPart4 damage = AppHost.runUntilOnTop(RecoveryReportActivityPart4.class, 3000);
        // Only a damaged recovery taps Broken and draws on the diagram, which the damaged delivery
        // then draws over.
        if (damaged) {
            AppHost.tap("Broken");
            JobSteps.stroke(damage.findViewById(R.id.hedgehogDiagramPanel1));
        }
        JobSteps.next();
        AppHost.runUntilOnTop(RecoveryReportActivityPart5.class, 3000);
        JobSteps.next();
        RecoveryReportActivityPart6 signing = AppHost.runUntilOnTop(RecoveryReportActivityPart6.class, 3000);
        JobSteps.stroke(signing.findViewById(R.id.rcrep6_signature));
        ((CheckBox) signing.findViewById(R.id.rcrep6_signature_chk)).performClick();
        JobSteps.next();
        AppHost.runUntilOnTop(RecoveryReportActivityPart7.class, 3000);
        JobSteps.next();
        AppHost.runUntilOnTop(JobDetailsActivity.class, 3000);
        // Two more action steps, each with a time set, are the At Scene and Clear steps from the
        // description above.
        JobSteps.menu(R.id.job_menu_action_btn);
        JobSteps.setTime();
        JobSteps.menu(R.id.job_menu_action_btn);
        JobSteps.setTime();
    }

    private static String name(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Finds the row whose TextView shows the text, then that row's items-present checkbox; the
     * label's parent must be the row.
     */
    private static CheckBox item(Activity screen, String text) {
        View row = (View) AppHost.findByText(screen.getWindow().getDecorView(), text).getParent();
        return row.findViewById(R.id.items_present_chk);
    }
}
