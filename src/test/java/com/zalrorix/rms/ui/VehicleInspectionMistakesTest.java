/*
 * Starts a new inspection and presses next at each step before giving what it needs, comparing the
 * toast each time. The steps are status, comment, photo, damage, signature, mileage and the
 * 24-minute minimum. Every item is then passed. The still-too-short inspection is left with a yes,
 * and no type 23 message may reach the server.
 */
package com.zalrorix.rms.ui;

import static com.zalrorix.rms.ui.VehicleCheckSteps.draw;
import static com.zalrorix.rms.ui.VehicleCheckSteps.next;
import static com.zalrorix.rms.ui.VehicleCheckSteps.tap;
import static com.zalrorix.rms.ui.VehicleCheckSteps.tapDescribed;
import static com.zalrorix.rms.ui.VehicleCheckSteps.tapInDialog;
import static com.zalrorix.rms.ui.VehicleCheckSteps.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.zalrorix.rms.AppHost;
import com.zalrorix.rms.AppTest;
import com.zalrorix.rms.R;

import org.junit.Test;

/**
 * What each step of an inspection refuses is shown and keeps the driver on that step; an
 * inspection under its template's minimum time can only be deleted.
 */
public class VehicleInspectionMistakesTest extends AppTest {

    @Test
    public void eachStepRefusesWhatIsMissing() throws Exception {
        startSignedIn();
        tap("Vehicle Check");
        tap("Vehicle Inspection");
        tap("New Inspection");
        tapInDialog(R.id.vctd_ok_btn);
        VehicleInspectionActivity inspection = AppHost.runUntilOnTop(VehicleInspectionActivity.class, 5000);

        next();
        // toast() clears the record after reading, so each assertion sees only the toast raised by
        // the next press just before it.
        assertEquals("Please choose if the item has passed or failed", toast());
        tapDescribed("Fail");
        next();
        assertEquals("Please enter a comment.", toast());
        comment("Tread below limit");
        next();
        assertEquals("Please take a photo.", toast());
        // The refused photo keeps the first item on screen.
        assertShows("1.Tyres and wheels");
        // The first Pass replaces Fail, and the second, on a status already set, moves on to the
        // next item. Items 2 to 4 go the same way.
        tapDescribed("Pass");
        tapDescribed("Pass");
        for (int item = 2; item <= 4; item++) {
            tapDescribed("Pass");
            tapDescribed("Pass");
        }

        next();
        assertEquals("Please mark the damage on the diagram or tick No Damage.", toast());
        tap("Damaged");
        draw(inspection.findViewById(R.id.hedgehogDiagramPanel1));
        // Damage is marked on the diagram, then No damage is ticked, and the following next is
        // accepted.
        tap("No damage");
        next();

        // The previous next reached the signature step, and this press is refused there.
        next();
        assertEquals("Please sign before continuing.", toast());
        draw(inspection.findViewById(R.id.daily_vehicle_inspection_signature));
        next();
        assertEquals("Please enter the vehicle mileage", toast());
        ((EditText) inspection.findViewById(R.id.daily_vehicle_inspection_mileage)).setText("48210");
        next();
        // Only moments have passed since the inspection started, so the 24-minute minimum is not
        // met.
        assertEquals("The inspection must take at least 24 minutes.", toast());
        // A refused step leaves the inspection activity on top.
        assertEquals(inspection, AppHost.current());

        // Under the minimum time the inspection can't be kept, only deleted.
        inspection.onBackPressed();
        tapInDialog(R.id.yn_prompt_yes_btn);
        AppHost.runUntilOnTop(VehicleInspectionSummary.class, 5000);
        assertShows("New Inspection");
        // Waiting one second for a type 23 message and getting null shows the deleted inspection
        // was never sent.
        assertNull("nothing sent", standIns.getDispatch().await(23, 1000));
    }

    /**
     * Types into the comment box of the item shown in the activity on top.
     */
    private static void comment(String text) {
        ((EditText) AppHost.current().findViewById(R.id.vi_item_comments_txt)).setText(text);
    }

    private static void assertShows(String text) {
        assertNotNull("shows " + text, AppHost.findByText(AppHost.current().getWindow().getDecorView(), text));
    }
}
