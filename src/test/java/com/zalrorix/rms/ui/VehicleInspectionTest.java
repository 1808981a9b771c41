/*
 * Runs one inspection end to end after removing the template's minimum time. Item 1 fails with a
 * comment and a photo. The inspection is saved on quitting and continued at item 2. Items 3 and 4
 * get advisories, the second with a photo. Damage, signature and mileage then finish it. The test
 * reads the VEHICLE_CHECK message and the two image messages the server received, checks that the
 * daily check due date moved a day on, and reopens the kept inspection as read-only without
 * sending it again.
 */
package com.zalrorix.rms.ui;

import static com.zalrorix.rms.ui.VehicleCheckSteps.draw;
import static com.zalrorix.rms.ui.VehicleCheckSteps.next;
import static com.zalrorix.rms.ui.VehicleCheckSteps.takePicture;
import static com.zalrorix.rms.ui.VehicleCheckSteps.tap;
import static com.zalrorix.rms.ui.VehicleCheckSteps.tapDescribed;
import static com.zalrorix.rms.ui.VehicleCheckSteps.tapId;
import static com.zalrorix.rms.ui.VehicleCheckSteps.tapInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrorix.rms.AppHost;
import com.zalrorix.rms.AppTest;
import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.R;
import com.zalrorix.rms.config.ConfigManager;

import org.junit.Test;

import java.util.Date;

import standins.DispatchServer;

public class VehicleInspectionTest extends AppTest {

    @Test
    public void inspectionIsKeptForLaterThenFinishedSentAndShownReadOnly() throws Exception {
        // The vehicle's template without a minimum duration, so an inspection may be kept for later.
        standIns.getDispatch().data().rows("inspection templates").get(0)[5] = "-1";
        startSignedIn();
        tap("Vehicle Check");
        AppHost.runUntilOnTop(VehicleMenuActivity.class, 5000);
        tap("Vehicle Inspection");
        AppHost.runUntilOnTop(VehicleInspectionSummary.class, 5000);
        tap("New Inspection");
        tapInDialog(R.id.vctd_ok_btn);
        VehicleInspectionActivity inspection = AppHost.runUntilOnTop(VehicleInspectionActivity.class, 5000);

        // 1.Tyres and wheels fails: its template asks for a comment and a photo.
        tapDescribed("Fail");
        comment("Nearside front tyre worn");
        // The photo button asks the camera app, and takePicture answers with a small JPEG at the
        // file the request names.
        tapId(R.id.vi_item_take_photo_btn);
        takePicture();
        next();
        assertShows("2.Lights");

        // Saved and quit, then continued from the summary at the first item not yet set.
        AppHost.current().onBackPressed();
        // Quit-and-save keeps the inspection, which is why the summary then offers Continue
        // Inspection.
        tapInDialog(R.id.qs_prompt_quit_save_btn);
        AppHost.runUntilOnTop(VehicleInspectionSummary.class, 5000);
        tap("Continue Inspection");
        inspection = AppHost.runUntilOnTop(VehicleInspectionActivity.class, 5000);
        assertShows("2.Lights");

        // Tapping the status already set, when it asks for nothing more, goes on to the next item.
        tapDescribed("Pass");
        tapDescribed("Pass");
        assertShows("3.Brakes");
        // Item 3 moves on with only a comment. Item 4 also gets a photo, so two image messages are
        // expected.
        tapDescribed("Advisory");
        comment("Pads at 4 mm");
        next();
        tapDescribed("Advisory");
        comment("Strap frayed");
        tapId(R.id.vi_item_take_photo_btn);
        takePicture();
        next();

        // Damage on the van's diagram, then the signature and the mileage.
        tap("Damaged");
        draw(inspection.findViewById(R.id.hedgehogDiagramPanel1));
        next();
        draw(inspection.findViewById(R.id.daily_vehicle_inspection_signature));
        ((EditText) inspection.findViewById(R.id.daily_vehicle_inspection_mileage)).setText("48210");
        // Rounded down to whole seconds, so 12345678 ms becomes 12345000. The lower bound then
        // still holds if the stored due time keeps only seconds. It is taken just before the next
        // press that completes the inspection.
        long completed = System.currentTimeMillis() / 1000 * 1000;
        next();
        AppHost.runUntilOnTop(VehicleInspectionSummary.class, 5000);

        // The check must reach the server within 15 seconds, and its fields are read by index
        // below.
        DispatchServer.Received check = standIns.getDispatch().await(23, 15000);
        assertNotNull("VEHICLE_CHECK sent", check);
        assertEquals("101", check.field(0));
        assertEquals("201", check.field(1));
        // Field 3 is the mileage typed above, field 4 is "1" with item 1 failed, and field 5 holds
        // the comments of items 1 and 4.
        assertEquals("48210", check.field(3));
        assertEquals("failed", "1", check.field(4));
        assertTrue(check.field(5), check.field(5).contains("Nearside front tyre worn"));
        assertTrue(check.field(5), check.field(5).contains("Strap frayed"));
        assertFalse("signature", check.field(6).isEmpty());
        assertFalse("damage", check.field(8).isEmpty());
        assertEquals("Daily vehicle check", check.field(10));
        assertEquals("not ad hoc", "0", check.field(12));
        // The images are awaited in item order, and field 3 of each names the item photographed:
        // 1, then 4.
        DispatchServer.Received image1 = standIns.getDispatch().await(24, 15000);
        DispatchServer.Received image2 = standIns.getDispatch().await(24, 15000);
        assertNotNull("image of item 1", image1);
        assertNotNull("image of item 4", image2);
        assertEquals("1", image1.field(3));
        assertEquals("4", image2.field(3));
        Date due = ConfigManager.getInstance().getVehDailyCheckDueDt(PdaApp.context);
        // The new due time must lie between completion plus one day and now plus one day. This
        // allows for the time sending took.
        assertTrue("due a day after completion: " + due, due.getTime() >= completed + 86400000L
                && due.getTime() <= System.currentTimeMillis() + 86400000L);

        // The summary lists it; opened from there it is read-only.
        assertEquals("New Inspection", ((TextView) AppHost.current().findViewById(R.id.vis_new_inspection_btn)).getText());
        ViewGroup past = AppHost.current().findViewById(R.id.vis_past_inspections_content);
        // The kept inspection is expected at child index 1 of the past inspections list, and its
        // text starts with the template name.
        TextView row = (TextView) past.getChildAt(1);
        assertTrue(row.getText().toString().startsWith("-Daily vehicle check by: Jo Bloggs on: "));
        row.performClick();
        inspection = AppHost.runUntilOnTop(VehicleInspectionActivity.class, 5000);
        assertShows("1.Tyres and wheels");
        assertShows("Nearside front tyre worn");
        EditText comments = inspection.findViewById(R.id.vi_item_comments_txt);
        // A null key listener means the comment box takes no typing.
        assertNull("comments can't be typed", comments.getKeyListener());
        assertShows("1 photo taken");
        assertNull("take photo gone", findByText("Take Photo"));
        AppHost.current().onBackPressed();
        AppHost.runUntilOnTop(VehicleInspectionSummary.class, 5000);
        // Leaving the read-only inspection must not resend it: a one-second wait for type 23
        // returns null.
        assertNull("nothing sent again", standIns.getDispatch().await(23, 1000));
    }

    private static void comment(String text) {
        ((EditText) AppHost.current().findViewById(R.id.vi_item_comments_txt)).setText(text);
    }

    /**
     * Searches the whole window of the activity on top.
     */
    private static View findByText(String text) {
        return AppHost.findByText(AppHost.current().getWindow().getDecorView(), text);
    }

    private static void assertShows(String text) {
        assertNotNull("shows " + text, findByText(text));
    }
}
