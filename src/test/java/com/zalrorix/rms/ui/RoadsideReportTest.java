/*
 * Sends two roadside reports, one signed and one refused, each through the report's four parts.
 * For job 5301 the test ticks the statement, adds a comment and meets the name, signature and
 * declaration checks in order. It has an email without a dot in its domain rejected, dismisses the
 * waiver prompt and reads the report dispatch received under 18. For job 5302 the customer refuses
 * to sign, so only the name already in the field is needed. Two reports under 18 must have been
 * received in all.
 */
package com.zalrorix.rms.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.zalrorix.rms.AppHost;
import com.zalrorix.rms.AppTest;
import com.zalrorix.rms.R;

import org.junit.Test;

import standins.DispatchServer;

public class RoadsideReportTest extends AppTest {

    @Test
    public void signedAndRefusedReportsAreSentAfterTheirChecks() throws Exception {
        DispatchServer dispatch = standIns.getDispatch();
        dispatch.data().put("settings", "EnableJobRiskAssesment", "0");
        startSignedIn();

        JobSteps.takeJob(dispatch, new DispatchServer.Job(5301, "7301"));
        JobSteps.menu(R.id.job_menu_action_btn);
        JobSteps.setTime();
        openRoadsideReport();
        AppHost.tap("I accept the vehicle in the condition recorded above");
        JobSteps.next();
        AppHost.runUntilOnTop(RoadsideReportActivityPart2.class, 3000);
        JobSteps.type(R.id.rrep2_comments_txt, "Wheel changed");
        JobSteps.next();

        RoadsideReportActivityPart3 signing = AppHost.runUntilOnTop(RoadsideReportActivityPart3.class, 3000);
        JobSteps.type(R.id.rrep3_name_txt, "");
        JobSteps.next();
        assertEquals("Please enter the customer's name.", JobSteps.message());
        JobSteps.type(R.id.rrep3_name_txt, "Mrs C Customer");
        JobSteps.next();
        assertEquals("Please sign in the box.", JobSteps.message());
        JobSteps.stroke(signing.findViewById(R.id.rrep3_signature));
        JobSteps.next();
        assertEquals("Please confirm the declaration before signing.", JobSteps.message());
        AppHost.tap("I accept the vehicle condition as recorded");
        JobSteps.next();

        AppHost.runUntilOnTop(RoadsideReportActivityPart4.class, 3000);
        JobSteps.type(R.id.vcrf_email_txt, "customer@example");
        JobSteps.next();
        assertEquals("The email address is not valid.", JobSteps.message());
        JobSteps.type(R.id.vcrf_email_txt, "customer@example.com");
        JobSteps.next();

        AppHost.runUntilOnTop(JobDetailsActivity.class, 3000);
        // A Roadside waiver is defined, so it is asked for straight away.
        assertEquals("A Roadside customer waiver must be completed for this job. Complete it now?", JobSteps.prompt());
        JobSteps.tapInDialog("Not now");
        // Field 4, the date, is not compared.
        DispatchServer.Received report = JobSteps.sent(dispatch, 18);
        // jobSendId, accepted statements (bit flags), name, signature, date, email, refused, comments
        assertArrayEquals(new String[] {"5301", "1", "Mrs C Customer"}, new String[] {report.field(0),
                report.field(1), report.field(2)});
        JobSteps.assertImage(report.field(3));
        // Field 6 is "0" because the customer signed, field 7 holds the typed comment, and field 8
        // is empty.
        assertArrayEquals(new String[] {"customer@example.com", "0", "Wheel changed", ""}, new String[] {
                report.field(5), report.field(6), report.field(7), report.field(8)});

        // The customer refuses to sign: only the name is needed.
        JobSteps.takeJob(dispatch, new DispatchServer.Job(5302, "7302"));
        JobSteps.menu(R.id.job_menu_action_btn);
        JobSteps.setTime();
        openRoadsideReport();
        JobSteps.next();
        AppHost.runUntilOnTop(RoadsideReportActivityPart2.class, 3000);
        JobSteps.next();
        AppHost.runUntilOnTop(RoadsideReportActivityPart3.class, 3000);
        // Nothing is ticked or typed in this run, so the statements field is "0". The name sent is
        // one the test never entered.
        AppHost.tap("Customer refused to sign");
        JobSteps.next();
        AppHost.runUntilOnTop(RoadsideReportActivityPart4.class, 3000);
        JobSteps.next();
        AppHost.runUntilOnTop(JobDetailsActivity.class, 3000);
        report = JobSteps.sent(dispatch, 18);
        // The signature and comments are empty and the refused field is "1".
        assertArrayEquals(new String[] {"5302", "0", "Mr A Owner", "", "1", ""}, new String[] {report.field(0),
                report.field(1), report.field(2), report.field(5), report.field(6), report.field(7)});
        // Two reports under 18 means each job sent its report once.
        assertEquals(2, JobSteps.count(dispatch, 18));
    }

    /**
     * Opens the condition report from the job menu, chooses Roadside on the type prompt and waits
     * until part 1 is on top.
     */
    private static void openRoadsideReport() throws Exception {
        JobSteps.menu(R.id.job_menu_condition_report_btn);
        AppHost.runUntilOnTop(JobTypePromptActivity.class, 3000);
        AppHost.tap("Roadside");
        AppHost.runUntilOnTop(RoadsideReportActivityPart1.class, 3000);
    }
}
