/*
 * Walks a recovery condition report through all seven parts for job 5401, with risk assessment
 * turned off. Each part gets its answers, and each validation message is triggered once before the
 * input is fixed. Native graphics and a fixed xhdpi phone screen make the damage diagram decode
 * and compare pixel for pixel. At the end the test checks the stored comments, the waiver prompt
 * on job details, and the fields of the one report dispatch received under 13.
 */
package com.zalrorix.rms.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Spinner;

import com.zalrorix.rms.AppHost;
import com.zalrorix.rms.AppTest;
import com.zalrorix.rms.R;
import com.zalrorix.rms.entityManagers.RecoveryConditionReportManager;
import com.zalrorix.rms.enums.DamageImageType;
import com.zalrorix.rms.enums.RecoveryReportLiftCheck;
import com.zalrorix.rms.enums.RecoveryReportLiftType;
import com.zalrorix.rms.enums.RecoveryReportTimeOfDay;
import com.zalrorix.rms.enums.RecoveryReportVehicleCondition;
import com.zalrorix.rms.enums.RecoveryReportWeather;
import com.zalrorix.rms.ui.widgets.HedgehogDiagramPanel;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import standins.DispatchServer;

/**
 * NATIVE graphics make Bitmap decoding and getPixels return real pixels. The qualifiers fix the
 * screen at xhdpi, where resource decoding would scale images unless told not to.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RecoveryReportTest extends AppTest {

    @Test
    public void reportWithDamageIsSavedAndSentAfterItsChecks() throws Exception {
        DispatchServer dispatch = standIns.getDispatch();
        // Turned off in the dispatch data before sign-in, so the job reaches the report with that
        // setting at "0".
        dispatch.data().put("settings", "EnableJobRiskAssesment", "0");
        startSignedIn();
        JobSteps.takeJob(dispatch, new DispatchServer.Job(5401, "7401"));
        JobSteps.onRouteAndAtScene();
        JobSteps.menu(R.id.job_menu_condition_report_btn);
        AppHost.runUntilOnTop(JobTypePromptActivity.class, 3000);
        AppHost.tap("Recovery");

        AppHost.runUntilOnTop(RecoveryReportActivityPart1.class, 3000);
        AppHost.tap("Dirty");
        AppHost.tap("Night");
        AppHost.tap("Raining");
        JobSteps.next();
        AppHost.runUntilOnTop(RecoveryReportActivityPart2.class, 3000);
        JobSteps.tapRow("Keys");
        JobSteps.tapRow("Locking wheel nut");
        JobSteps.next();
        AppHost.runUntilOnTop(RecoveryReportActivityPart3.class, 3000);
        AppHost.tap("Front lift");
        AppHost.tap("Brakes released");
        JobSteps.next();

        RecoveryReportActivityPart4 damage = AppHost.runUntilOnTop(RecoveryReportActivityPart4.class, 3000);
        // On a phone's xhdpi screen too, the image kept and sent is the diagram at its own size.
        DamageImageType type = (DamageImageType) ((Spinner) damage.findViewById(R.id.rcrep4_image_type_spinner)).getSelectedItem();
        // inScaled false decodes the diagram at the pixel size it is stored at, without xhdpi
        // scaling, so it can be compared with the bytes the panel keeps.
        BitmapFactory.Options unscaled = new BitmapFactory.Options();
        unscaled.inScaled = false;
        // The drawable is found by the name "hedgehog_" plus the lower-case name of the selected
        // image type. getIdentifier returns 0 if no drawable has that name, and the decode then
        // fails.
        Bitmap diagram = BitmapFactory.decodeResource(damage.getResources(), damage.getResources().getIdentifier(
                "hedgehog_" + type.name().toLowerCase(), "drawable", damage.getPackageName()), unscaled);
        byte[] image = ((HedgehogDiagramPanel) damage.findViewById(R.id.hedgehogDiagramPanel1)).getImageData();
        int w = diagram.getWidth(), h = diagram.getHeight();
        int[] drawn = new int[w * h], kept = new int[w * h];
        diagram.getPixels(drawn, 0, w, 0, 0, w, h);
        // The kept image is read with the diagram's width and height. If the panel stored a scaled
        // copy, getPixels throws or the arrays differ.
        BitmapFactory.decodeByteArray(image, 0, image.length).getPixels(kept, 0, w, 0, 0, w, h);
        assertArrayEquals(drawn, kept);
        // Choosing Damaged with nothing drawn must block Next with the no-damage message, and one
        // stroke on the panel clears it.
        AppHost.tap("Damaged");
        JobSteps.next();
        assertEquals("Please mark the damage on the diagram or tick No Damage.", JobSteps.message());
        JobSteps.stroke(damage.findViewById(R.id.hedgehogDiagramPanel1));
        JobSteps.next();

        AppHost.runUntilOnTop(RecoveryReportActivityPart5.class, 3000);
        JobSteps.tapRow("Unattended delivery");
        JobSteps.type(R.id.rcrep5_comments_txt, "Scratch on rear bumper");
        JobSteps.next();

        RecoveryReportActivityPart6 signing = AppHost.runUntilOnTop(RecoveryReportActivityPart6.class, 3000);
        // An empty name, a missing signature and an unticked declaration are rejected in that
        // order, each fixed before the next check is reached.
        JobSteps.type(R.id.rcrep6_name_txt, "");
        JobSteps.next();
        assertEquals("Please enter the customer's name.", JobSteps.message());
        JobSteps.type(R.id.rcrep6_name_txt, "Mrs D Customer");
        JobSteps.next();
        assertEquals("Please sign in the box.", JobSteps.message());
        JobSteps.stroke(signing.findViewById(R.id.rcrep6_signature));
        JobSteps.next();
        assertEquals("Please confirm the declaration before signing.", JobSteps.message());
        AppHost.tap("I accept damage has been recorded");
        JobSteps.next();

        AppHost.runUntilOnTop(RecoveryReportActivityPart7.class, 3000);
        JobSteps.type(R.id.vcrf_email_txt, "customer@example.com");
        JobSteps.next();

        AppHost.runUntilOnTop(JobDetailsActivity.class, 3000);
        assertEquals("A Recovery customer waiver must be completed for this job. Complete it now?", JobSteps.prompt());
        assertEquals("Scratch on rear bumper",
                RecoveryConditionReportManager.getInstance().getRecoveryReportById(5401).getComments());
        // Fields 0 to 2 are the job, comments and name, and fields 3 and 4 must both hold images.
        DispatchServer.Received report = JobSteps.sent(dispatch, 13);
        assertArrayEquals(new String[] {"5401", "Scratch on rear bumper", "Mrs D Customer"},
                new String[] {report.field(0), report.field(1), report.field(2)});
        JobSteps.assertImage(report.field(3));
        JobSteps.assertImage(report.field(4));
        // email, items present (Keys 1 + Locking wheel nut 4), lift type, lift checks, no inspection,
        // refused, time of day, unattended, condition, weather, damage drawn
        assertArrayEquals(new String[] {"customer@example.com", "5",
                        String.valueOf(RecoveryReportLiftType.Front_Lift.getliftTypeId()),
                        String.valueOf(RecoveryReportLiftCheck.Brakes_Released.getliftCheckId()), "0", "0",
                        String.valueOf(RecoveryReportTimeOfDay.Night.getTimeOfDayId()), "1",
                        String.valueOf(RecoveryReportVehicleCondition.Dirty.getConditionId()),
                        String.valueOf(RecoveryReportWeather.Raining.getWeatherId()), "1", ""},
                Arrays.copyOfRange(report.fields, 6, 18));
        // Exactly one report under 13 means the report was sent once. In the copied range, indexes
        // 6 to 17, the final empty string is field 17, and field 5 is not checked.
        assertEquals(1, JobSteps.count(dispatch, 13));
    }
}
