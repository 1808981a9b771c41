/*
 * Builds the fuel entry screen directly, with driver and vehicle stored in config and no sign-in,
 * and checks its input rules. A litres value of only "." is refused with the validation toast and
 * the screen stays open. With a real number the entry is accepted without a photo, finishing the
 * screen and queuing one FUEL_ENTRY message whose seventh, photo field is empty.
 */
package com.zalrorix.rms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.zalrorix.rms.AppHost;
import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.R;
import com.zalrorix.rms.config.ConfigManager;
import com.zalrorix.rms.dbentities.PDAMessageEntity;
import com.zalrorix.rms.dbentities.VehicleEntity;
import com.zalrorix.rms.entityManagers.VehicleManager;
import com.zalrorix.rms.enums.MessageType;
import com.zalrorix.rms.messages.MessageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FuelEntryRulesTest {

    @Test
    public void aLoneDecimalPointIsNoValueAndThePhotoIsOptionalUnlessForced() throws Exception {
        // Ids are stored directly, and vehicle 201 is saved so the screen has a vehicle to report
        // against.
        ConfigManager.getInstance().setLoggedInDriverId(PdaApp.context, 101);
        ConfigManager.getInstance().setLoggedInVehicleId(PdaApp.context, 201);
        // EnableFuelEntries was never sent: fuel entries are enabled, the photo optional.
        VehicleManager.getInstance().CreateOrUpdateVehicle(new VehicleEntity(201, "AB12CDE", (short) 1, (short) 2));
        // The service is created once config and vehicle are in place and before the activity is
        // built.
        AppHost.createService();

        FuelEntryActivity fuel = Robolectric.buildActivity(FuelEntryActivity.class).setup().get();
        ((EditText) fuel.findViewById(R.id.fuel_entry_mileage_txt)).setText("45210");
        ((EditText) fuel.findViewById(R.id.fuel_entry_litres_txt)).setText(".");
        ((EditText) fuel.findViewById(R.id.fuel_entry_amt_txt)).setText("71.40");
        // The tap is limited to this activity's view tree.
        AppHost.tap(fuel.getWindow().getDecorView(), "OK");
        assertEquals(fuel.getString(R.string.fuel_entry_validation_prompt), ShadowToast.getTextOfLatestToast());
        assertFalse(fuel.isFinishing());

        ((EditText) fuel.findViewById(R.id.fuel_entry_litres_txt)).setText("52.3");
        AppHost.tap(fuel.getWindow().getDecorView(), "OK");
        assertTrue(fuel.isFinishing());
        List<PDAMessageEntity> sent = MessageManager.getInstance().getMessagesByType(MessageType.FUEL_ENTRY);
        assertEquals(1, sent.size());
        // A limit of -1 keeps trailing empty strings: for "a^~^b^~^c^~^d^~^e^~^f^~^" the split
        // gives seven parts with an empty last one, where the default split would drop it and give
        // six.
        String[] fields = sent.get(0).getMsgData().split("\\^~\\^", -1);
        assertEquals(7, fields.length);
        assertEquals("", fields[6]);
    }
}
