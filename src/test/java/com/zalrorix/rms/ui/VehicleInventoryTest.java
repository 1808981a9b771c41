package com.zalrorix.rms.ui;

import static com.zalrorix.rms.ui.VehicleCheckSteps.draw;
import static com.zalrorix.rms.ui.VehicleCheckSteps.next;
import static com.zalrorix.rms.ui.VehicleCheckSteps.takePicture;
import static com.zalrorix.rms.ui.VehicleCheckSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrorix.rms.AppHost;
import com.zalrorix.rms.AppTest;
import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.R;
import com.zalrorix.rms.config.ConfigManager;
import com.zalrorix.rms.ui.widgets.InventoryGalleryActivity;
import com.zalrorix.rms.ui.widgets.ThreeStateButton;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;

import standins.DispatchServer;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VehicleInventoryTest extends AppTest {

    @Test
    public void inventoryIsCheckedPhotographedSignedSentAndShownReadOnly() throws Exception {
        startSignedIn();
        tap("Vehicle Check");
        tap("Vehicle Inventory");
        AppHost.runUntilOnTop(VehicleInventorySummary.class, 5000);
        tap("New Inventory");
        VehicleInventoryActivity inventory = AppHost.runUntilOnTop(VehicleInventoryActivity.class, 5000);

        // Ticked, or crossed with the quantity found.
        tick("Jack");
        int[] heading = new int[2], cell = new int[2];
        AppHost.findByText(inventory.getWindow().getDecorView(), "Exp.").getLocationInWindow(heading);
        row("Jack").findViewById(R.id.vinv_item_exp_qty).getLocationInWindow(cell);
        assertEquals("an item with no camera keeps its columns", heading[0], cell[0]);
        tick("Warning triangle");
        tick("Fire extinguisher");
        tick("Tow rope");
        // A second click on the same box moves Tow rope to the crossed state, which is asserted as
        // CROSSED later. That state opens the quantity dialog, which is then taken as the latest
        // AlertDialog.
        tick("Tow rope");
        AlertDialog quantity = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's input has no known id here, so it is found by walking the dialog's view
        // tree.
        findEditText(quantity.getWindow().getDecorView()).setText("1");
        quantity.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.run(300);
        assertEquals("1", ((TextView) row("Tow rope").findViewById(R.id.vinv_item_actual_qty)).getText().toString());

        // The items with a camera icon get their photo; one is viewed from the menu.
        row("Tow rope").findViewById(R.id.vinv_item_photo_taken_btn).performClick();
        AppHost.run(300);
        takePicture();
        row("Fire extinguisher").findViewById(R.id.vinv_item_photo_taken_btn).performClick();
        AppHost.run(300);
        takePicture();
        // Tow rope already has a photo, so pressing its camera button again leads on to the
        // view-photo menu item. The gallery must then show that item's label and a loaded
        // drawable.
        row("Tow rope").findViewById(R.id.vinv_item_photo_taken_btn).performClick();
        shadowOf(inventory).clickMenuItem(R.id.vinv_item_view_photo_btn);
        AppHost.run(300);
        InventoryGalleryActivity gallery = AppHost.runUntilOnTop(InventoryGalleryActivity.class, 5000);
        assertEquals("Tow rope", ((TextView) gallery.findViewById(R.id.vi_item_text_txt)).getText().toString());
        assertNotNull("photo shown", ((ImageView) gallery.findViewById(R.id.imageView1)).getDrawable());
        gallery.onBackPressed();
        AppHost.runUntilOnTop(VehicleInventoryActivity.class, 5000);

        next();
        ((EditText) inventory.findViewById(R.id.vinv_sign_notes)).setText("Rope frayed, one left");
        draw(inventory.findViewById(R.id.vinv_sign_signature));
        // Rounds down to whole seconds, for example 12345678 ms becomes 12345000. This lets a due
        // date stored at second precision still pass the lower bound below.
        long completed = System.currentTimeMillis() / 1000 * 1000;
        next();
        AppHost.runUntilOnTop(VehicleInventorySummary.class, 5000);

        // Waits up to 15 s for the message that the assertion names as the inventory check. The
        // fields are checked by position.
        DispatchServer.Received check = standIns.getDispatch().await(28, 15000);
        assertNotNull("VEHICLE_INVENTORY_CHECK sent", check);
        assertEquals("101", check.field(0));
        assertEquals("201", check.field(1));
        assertEquals("Rope frayed, one left", check.field(3));
        assertTrue(check.field(4), check.field(4).contains("Tow rope\u00fd2\u00fd1\u00fc"));
        assertEquals("images", "2", check.field(5));
        assertFalse("signature", check.field(6).isEmpty());
        assertNotNull("first image", standIns.getDispatch().await(112, 15000));
        assertNotNull("second image", standIns.getDispatch().await(112, 15000));
        Date due = ConfigManager.getInstance().getVehInventoryCheckDueDt(PdaApp.context);
        // 86400000 ms is one day. The due date must lie between completion plus 7 days and now
        // plus 7 days, which allows for the time the send took.
        assertTrue("due 7 days after completion: " + due, due.getTime() >= completed + 7 * 86400000L
                && due.getTime() <= System.currentTimeMillis() + 7 * 86400000L);

        // The summary lists it; opened from there it is read-only.
        ViewGroup past = AppHost.current().findViewById(R.id.vinvs_past_checks_content);
        TextView listed = (TextView) past.getChildAt(1);
        assertTrue(listed.getText().toString().startsWith("Checked by: Jo Bloggs on: "));
        listed.performClick();
        AppHost.run(300);
        AppHost.runUntilOnTop(VehicleInventoryActivity.class, 5000);
        ThreeStateButton rope = row("Tow rope").findViewById(R.id.vinv_item_box);
        assertEquals(ThreeStateButton.TriButtonState.CROSSED, rope.getState());
        assertFalse("can't be changed", rope.isClickable());
        // Two presses step through the read-only pages and back to the summary.
        next();
        next();
        AppHost.runUntilOnTop(VehicleInventorySummary.class, 5000);
        // A short 1 s wait returns null here, which shows that reopening the check sent nothing.
        assertNull("nothing sent again", standIns.getDispatch().await(28, 1000));
    }

    /** The row of the checklist showing the item. */
    private static View row(String item) {
        // findByText returns the label. Its parent is taken as the row, so the row's findViewById
        // can reach the sibling box, quantity and photo controls.
        return (View) AppHost.findByText(AppHost.current().getWindow().getDecorView(), item).getParent();
    }

    private static void tick(String item) throws Exception {
        row(item).findViewById(R.id.vinv_item_box).performClick();
        // Lets the work posted by the click run before the next step reads the row.
        AppHost.run(300);
    }

    /**
     * Depth-first search that returns the first EditText found, or null when the tree holds none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
