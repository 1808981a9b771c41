/*
 * Starts a new inventory and works its checklist through the box on each item's row. A second tap
 * on a ticked box opens an alert dialog, and both of its buttons leave the item ticked. Next is
 * refused with a toast until every item is checked and both camera items have a photo. It is
 * refused again at the signature. The check is then saved on quitting and continued with its
 * ticks, and no type 28 message reaches the server.
 */
package com.zalrorix.rms.ui;

import static com.zalrorix.rms.ui.VehicleCheckSteps.next;
import static com.zalrorix.rms.ui.VehicleCheckSteps.takePicture;
import static com.zalrorix.rms.ui.VehicleCheckSteps.tap;
import static com.zalrorix.rms.ui.VehicleCheckSteps.tapInDialog;
import static com.zalrorix.rms.ui.VehicleCheckSteps.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.zalrorix.rms.AppHost;
import com.zalrorix.rms.AppTest;
import com.zalrorix.rms.R;
import com.zalrorix.rms.ui.widgets.ThreeStateButton;
import com.zalrorix.rms.ui.widgets.ThreeStateButton.TriButtonState;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * An inventory check goes on to the signature only with every item ticked or crossed and every
 * item with a camera icon photographed; a cross whose quantity is cancelled or matches the
 * expected one is a tick; a check saved on quitting is continued from the summary.
 */
public class VehicleInventoryMistakesTest extends AppTest {

    @Test
    public void checklistRefusesUncheckedAndUnphotographedItems() throws Exception {
        startSignedIn();
        tap("Vehicle Check");
        tap("Vehicle Inventory");
        tap("New Inventory");
        VehicleInventoryActivity inventory = AppHost.runUntilOnTop(VehicleInventoryActivity.class, 5000);

        // Only Jack is ticked, so the first next is refused.
        tick("Jack");
        next();
        assertEquals("Please make sure all items have been checked before continuing", toast());

        tick("Jack");
        // The second tap on Jack opened an alert dialog, and its negative button leaves the box
        // ticked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.run(300);
        assertEquals(TriButtonState.TICKED, box("Jack").getState());
        tick("Warning triangle");
        tick("Warning triangle");
        // The positive button also leaves Warning triangle ticked, with its actual quantity field
        // empty.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.run(300);
        assertEquals(TriButtonState.TICKED, box("Warning triangle").getState());
        assertEquals("", ((TextView) row("Warning triangle").findViewById(R.id.vinv_item_actual_qty)).getText().toString());
        tick("Tow rope");
        tick("Fire extinguisher");
        // The row's photo button asks the camera app, and takePicture answers it. takePicture
        // fails unless that is the only request waiting.
        row("Tow rope").findViewById(R.id.vinv_item_photo_taken_btn).performClick();
        AppHost.run(300);
        takePicture();
        next();
        // Fire extinguisher is ticked but has no photo yet, so the check still fails.
        assertEquals("Please make sure that all items with an icon have at least one photo attached", toast());

        row("Fire extinguisher").findViewById(R.id.vinv_item_photo_taken_btn).performClick();
        AppHost.run(300);
        takePicture();
        // With both photos taken, this next moves to the signature step and the following press is
        // refused there.
        next();
        next();
        assertEquals("Please sign before continuing.", toast());
        assertEquals(inventory, AppHost.current());

        // Kept on quitting, and continued with its ticks.
        inventory.onBackPressed();
        tapInDialog(R.id.qs_prompt_quit_save_btn);
        AppHost.runUntilOnTop(VehicleInventorySummary.class, 5000);
        tap("Continue Inventory");
        AppHost.runUntilOnTop(VehicleInventoryActivity.class, 5000);
        assertEquals(TriButtonState.TICKED, box("Fire extinguisher").getState());
        // Saving on quit sends nothing: a one-second wait for type 28 returns null.
        assertNull("nothing sent", standIns.getDispatch().await(28, 1000));
    }

    /** The row of the checklist showing the item. */
    private static View row(String item) {
        // The parent of the view holding the item's text is taken as the row, so the box and photo
        // button must sit beside that text. An item not shown throws a NullPointerException.
        return (View) AppHost.findByText(AppHost.current().getWindow().getDecorView(), item).getParent();
    }

    /**
     * Finds the three-state box inside the item's row.
     */
    private static ThreeStateButton box(String item) {
        return row(item).findViewById(R.id.vinv_item_box);
    }

    private static void tick(String item) throws Exception {
        // The box is tapped and the app is given 300 ms to react, for example by showing the alert
        // dialog.
        box(item).performClick();
        AppHost.run(300);
    }
}
