/*
 * Switches the red lamp on with a reason and a note, then off, and reads the JSON that dispatch
 * receives under 115 each time. The "on" message must carry the signed-in vehicle 201 and driver
 * 101, reason 1 for a live lane, the note and an empty deactivate time. Reopening the dialog must
 * show the activation time that was sent. The "off" message must keep the same uuid and activation
 * time and fill in the deactivate time, and ConfigManager's lamp flag follows each change.
 */
package com.zalrorix.rms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.zalrorix.rms.AppHost;
import com.zalrorix.rms.AppTest;
import com.zalrorix.rms.R;
import com.zalrorix.rms.config.ConfigManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class RedLampTest extends AppTest {

    @Test
    public void lampIsSwitchedOnWithAReasonAndOff() throws Exception {
        startSignedIn();

        AppHost.tap("Red Flashing Lamp");
        Dialog lamp = ShadowDialog.getLatestDialog();
        AppHost.pick(lamp.findViewById(R.id.rfl_reason_spinner), "Working in a live lane");
        ((EditText) lamp.findViewById(R.id.rfl_reason_notes_txt)).setText("Lane 1 closed");
        AppHost.tap(lamp, lamp.getContext().getString(R.string.red_lamp_activate_text));
        AppHost.run(1000);
        // await waits up to 15000 ms, and field 0 holds the lamp record as JSON text.
        JSONObject on = new JSONObject(standIns.getDispatch().await(115, 15000).field(0));
        assertEquals("201", on.getString("vehicleId"));
        assertEquals("101", on.getString("driverId"));
        assertEquals(1, on.getInt("reason"));
        assertEquals("Lane 1 closed", on.getString("reasonNote"));
        assertEquals("", on.getString("deActivateDateTime"));
        assertTrue(ConfigManager.getInstance().isRedLampActive());

        AppHost.tap("Red Flashing Lamp");
        lamp = ShadowDialog.getLatestDialog();
        // The reopened dialog must show the exact activateDateTime string that went to dispatch.
        assertNotNull(AppHost.findByText(lamp.getWindow().getDecorView(), on.getString("activateDateTime")));
        AppHost.tap(lamp, lamp.getContext().getString(R.string.red_lamp_deactivate_text));
        AppHost.run(1000);
        JSONObject off = new JSONObject(standIns.getDispatch().await(115, 15000).field(0));
        // The uuid and activation time match, so the "off" message refers to the same lamp record
        // as the "on" message.
        assertEquals(on.getString("uuid"), off.getString("uuid"));
        assertEquals(on.getString("activateDateTime"), off.getString("activateDateTime"));
        assertFalse(off.getString("deActivateDateTime").isEmpty());
        assertFalse(ConfigManager.getInstance().isRedLampActive());
    }
}
