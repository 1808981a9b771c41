/*
 * Runs MainMenuActivity under Robolectric with a signed-in driver but no servers, and checks the
 * rules the menu applies before it acts. Setup stores driver 101 and vehicle 201 in ConfigManager,
 * then creates the service and the activity. Each test taps a button or menu item and finds the
 * newest dialog through ShadowDialog. It then checks ConfigManager and MessageManager to see what
 * the menu let through or held back. latestDialogView lets a text search cover the whole window of
 * the newest dialog.
 */
package com.zalrorix.rms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.zalrorix.rms.AppHost;
import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.R;
import com.zalrorix.rms.config.ConfigManager;
import com.zalrorix.rms.dbentities.VehicleEntity;
import com.zalrorix.rms.entityManagers.VehicleManager;
import com.zalrorix.rms.enums.MessageType;
import com.zalrorix.rms.enums.NotificationSoundType;
import com.zalrorix.rms.messages.MessageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main menu's own checks, on a menu opened for a signed-in driver without the servers. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuRulesTest {

    private MainMenuActivity menu;

    /**
     * The ids are stored before createService and buildActivity run, so both start with the
     * signed-in driver and vehicle already in ConfigManager; setup() then takes the activity
     * through create, start and resume.
     */
    @Before
    public void openMenu() throws Exception {
        Context context = PdaApp.context;
        AppHost.prepareDevice(PdaApp.instance);
        ConfigManager.getInstance().setLoggedInDriverId(context, 101);
        ConfigManager.getInstance().setLoggedInVehicleId(context, 201);
        AppHost.createService();
        menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
    }

    /**
     * Fails with a NullPointerException if no dialog has been shown yet, because
     * ShadowDialog.getLatestDialog returns null in that case.
     */
    private static View latestDialogView() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /**
     * With no employee id stored, the portal button must show a "No PIN" dialog and start no
     * activity; getNextStartedActivity returns null when nothing was started.
     */
    @Test
    public void portalWithoutAnEmployeeIdAsksForAPin() throws Exception {
        AppHost.tap(menu.getWindow().getDecorView(), "Employee Portal");
        assertNotNull(AppHost.findByText(latestDialogView(), "No PIN"));
        assertEquals(null, shadowOf(menu).getNextStartedActivity());
    }

    /**
     * The first activation has "Other" picked and no note, so it must show the note error toast,
     * keep the dialog open and leave the lamp off. The second activation has a note and goes
     * through.
     */
    @Test
    public void redLampForAnOtherReasonNeedsANote() throws Exception {
        AppHost.tap(menu.getWindow().getDecorView(), "Red Flashing Lamp");
        Dialog lamp = ShadowDialog.getLatestDialog();
        AppHost.pick(lamp.findViewById(R.id.rfl_reason_spinner), "Other");
        AppHost.tap(lamp, menu.getString(R.string.red_lamp_activate_text));
        AppHost.run(500);
        assertEquals(menu.getString(R.string.red_lamp_note_error), ShadowToast.getTextOfLatestToast());
        assertTrue(lamp.isShowing());
        assertFalse(ConfigManager.getInstance().isRedLampActive());

        ((EditText) lamp.findViewById(R.id.rfl_reason_notes_txt)).setText("Fuel spill, crew on scene");
        AppHost.tap(lamp, menu.getString(R.string.red_lamp_activate_text));
        AppHost.run(500);
        assertTrue(ConfigManager.getInstance().isRedLampActive());
        // Picking "Other" must store reason 4 together with the typed note, and exactly one red
        // lamp info message must be queued for sending.
        assertEquals(4, (int) ConfigManager.getInstance().getRedLampReason());
        assertEquals("Fuel spill, crew on scene", ConfigManager.getInstance().getRedLightOnReasonNote());
        assertEquals(1, MessageManager.getInstance().getMessagesByType(MessageType.PDA_TO_RMS_RED_LAMP_INFO).size());
    }

    /**
     * Vehicle 201 is the one signed in, and 202 is added so the spinner offers another choice.
     * Picking 201's plate again must close the dialog, keep id 201 and queue no LOGIN message.
     */
    @Test
    public void pickingTheSameVehicleAgainChangesNothing() throws Exception {
        VehicleManager.getInstance().CreateOrUpdateVehicle(new VehicleEntity(201, "AB12CDE", (short) 1, (short) 2));
        VehicleManager.getInstance().CreateOrUpdateVehicle(new VehicleEntity(202, "CD34EFG", (short) 1, null));
        shadowOf(menu).clickMenuItem(R.id.main_menu_menu_change_vehicle_btn);
        Dialog change = ShadowDialog.getLatestDialog();
        AppHost.pick(change.findViewById(R.id.cvd_spinner), "AB12CDE");
        AppHost.tap(change, "OK");
        AppHost.run(500);
        assertFalse(change.isShowing());
        assertEquals(201, (int) ConfigManager.getInstance().getLoggedInVehicleId(PdaApp.context));
        assertEquals(0, MessageManager.getInstance().getMessagesByType(MessageType.LOGIN).size());
    }

    /**
     * No tap opens this dialog: the test expects the menu to show the volume dialog by itself
     * while the volume is zero.
     */
    @Test
    public void atVolumeZeroTonesAreNotPlayedAndSavingAsksFirst() throws Exception {
        Dialog volume = ShadowDialog.getLatestDialog();
        volume.findViewById(R.id.cvd_job_sound_play).performClick();
        AppHost.run(300);
        // At volume zero, pressing play shows a "Volume too low" dialog instead of playing the
        // tone.
        assertNotNull(AppHost.findByText(latestDialogView(), "Volume too low"));

        AppHost.pick(volume.findViewById(R.id.cvd_job_sound_spinner), "Bleeper");
        AppHost.tap(volume, "Save");
        AppHost.run(300);
        // Saving at volume zero opens a confirmation first, and the job tone stays 1 until Yes is
        // pressed. After Yes, Bleeper's value 102 is stored and the volume dialog closes.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotNull(AppHost.findByText(confirm.getWindow().getDecorView(), menu.getString(R.string.main_menu_menu_volume_zero_prompt)));
        assertEquals(1, ConfigManager.getInstance().getSoundToneByNotificationType(NotificationSoundType.JOB_OR_CANCELLATION));
        AppHost.tap(confirm, "Yes");
        AppHost.run(300);
        assertEquals(102, ConfigManager.getInstance().getSoundToneByNotificationType(NotificationSoundType.JOB_OR_CANCELLATION));
        assertFalse(volume.isShowing());
    }
}
