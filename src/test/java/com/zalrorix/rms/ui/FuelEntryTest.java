/*
 * Sets EnableFuelEntries to "2" in the dispatch data, signs in and runs a fuel entry from the main
 * menu. Mileage alone is refused with the general prompt; all text fields filled but no photo is
 * refused with the image prompt, so the photo is required under this setting. After a camera
 * capture the entry is sent, and its fields are checked by position, ending with a Base64 image,
 * before the main menu returns.
 */
package com.zalrorix.rms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrorix.rms.AppHost;
import com.zalrorix.rms.AppTest;
import com.zalrorix.rms.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.util.Base64;

import standins.DispatchServer;

public class FuelEntryTest extends AppTest {

    @Test
    public void fuelEntryWithTheForcedReceiptPhotoIsSent() throws Exception {
        // Set before startSignedIn so the value is present when the app signs in.
        standIns.getDispatch().data().put("settings", "EnableFuelEntries", "2");
        startSignedIn();

        AppHost.tap("Fuel Entry");
        FuelEntryActivity fuel = AppHost.runUntilOnTop(FuelEntryActivity.class, 5000);
        // The registration shown comes from the signed-in vehicle.
        assertEquals("AB12CDE", ((TextView) fuel.findViewById(R.id.fuel_entry_reg_lbl)).getText().toString());
        ((EditText) fuel.findViewById(R.id.fuel_entry_mileage_txt)).setText("45210");
        AppHost.tap("OK");
        assertEquals(fuel.getString(R.string.fuel_entry_validation_prompt), ShadowToast.getTextOfLatestToast());

        ((EditText) fuel.findViewById(R.id.fuel_entry_litres_txt)).setText("52.3");
        ((EditText) fuel.findViewById(R.id.fuel_entry_amt_txt)).setText("71.40");
        ((EditText) fuel.findViewById(R.id.fuel_entry_location_txt)).setText("Services M1");
        AppHost.tap("OK");
        // With every text field filled, the remaining refusal is specific to the missing photo.
        assertEquals(fuel.getString(R.string.fuel_entry_validation_image_prompt), ShadowToast.getTextOfLatestToast());

        AppHost.tap("Take Photo");
        IntentForResult camera = AppHost.otherApps.get(AppHost.otherApps.size() - 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        AppHost.takePhoto(camera);
        // A taken photo turns the card label into Retake Photo.
        assertEquals("Retake Photo", ((TextView) fuel.findViewById(R.id.fu_item_take_photo_lbl)).getText().toString());

        AppHost.tap("OK");
        // Fields 1 to 6 echo vehicle, driver and the typed values in order; field 7 must decode as
        // Base64 to a non-empty image.
        DispatchServer.Received sent = standIns.getDispatch().await(19, 15000);
        assertEquals("201", sent.field(1));
        assertEquals("101", sent.field(2));
        assertEquals("45210", sent.field(3));
        assertEquals("52.3", sent.field(4));
        assertEquals("71.40", sent.field(5));
        assertEquals("Services M1", sent.field(6));
        assertTrue(Base64.getDecoder().decode(sent.field(7)).length > 0);
        // Sending closes the screen and returns to the main menu.
        AppHost.runUntilOnTop(MainMenuActivity.class, 5000);
    }
}
