/*
 * Walks the sign-in screen's settings PIN prompt and the settings screen through the AppHost
 * helpers. It checks that changed settings survive a save and a reopen, that the keep-records
 * field is checked when back is pressed, and that Clear All Jobs empties the jobs store. The
 * single test runs in a fixed order: a wrong PIN, the right PIN, the edits, two refused back
 * presses, a valid save, a reopen, and then clearing jobs. enterSettingsPin, flip, checked and
 * text wrap the view lookups. Because flip asserts each box's starting state before clicking it,
 * the reopened asserts expect the opposite of each flip argument.
 */
package com.zalrorix.rms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalrorix.rms.AppHost;
import com.zalrorix.rms.AppTest;
import com.zalrorix.rms.R;
import com.zalrorix.rms.dbentities.JobEntity;
import com.zalrorix.rms.entityManagers.JobsManager;
import com.zalrorix.rms.remote.response.SendJobResponse;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standins.DispatchServer;

public class DeviceSettingsTest extends AppTest {

    /** The settings PIN that the PARAMS reply gives (stubs/data/dispatch.txt). */
    private static final String SETTINGS_PIN = "9999";

    @Test
    public void settingsBehindThePinAreSavedShownAgainAndClearAllJobsDeletesThem() throws Exception {
        // startToSignIn comes from AppTest; the same SignInActivity instance is reused for every
        // PIN entry, because leaving settings brings it back on top.
        SignInActivity signIn = startToSignIn();

        // A wrong PIN only raises the toast and leaves sign-in on top; the settings screen never
        // opens.
        enterSettingsPin(signIn, "1111");
        assertTrue(ShadowToast.showedToast("Incorrect pin."));
        assertTrue(AppHost.current() instanceof SignInActivity);

        enterSettingsPin(signIn, SETTINGS_PIN);
        Activity settings = AppHost.runUntilOnTop(AppSettingActivity.class, 5000);
        // Each flip records the default it expects before inverting it. For example, risk
        // assessments must open checked, the click clears it, and after the save and reopen it
        // reads unchecked.
        flip(settings, R.id.settings_risk_assesments_chk, true);
        flip(settings, R.id.settings_prevent_driver_from_altering_times_chk, false);
        flip(settings, R.id.settings_condition_report_chk, false);
        flip(settings, R.id.settings_force_mileage_outcome_chk, false);
        flip(settings, R.id.settings_use_device_dt_for_tracking_chk, false);
        flip(settings, R.id.settings_enable_gps_chk, true);
        flip(settings, R.id.settings_redeployed_job_notifications_chk, true);
        flip(settings, R.id.settings_upload_vcrf_unmetered_chk, false);
        flip(settings, R.id.settings_auto_refresh_menu_chk, true);
        // While force inventory check is on, the due-days field shows 7. Clicking the box off
        // empties the field, and that empty value is what gets saved and shown again.
        assertEquals("7", text(settings, R.id.settings_inventory_check_due_days_txt));
        flip(settings, R.id.settings_force_inventory_check_chk, true);
        assertEquals("", text(settings, R.id.settings_inventory_check_due_days_txt));
        ((Spinner) settings.findViewById(R.id.settings_daily_check_options_spinner)).setSelection(3);
        ((Spinner) settings.findViewById(R.id.settings_fuel_entry_spinner)).setSelection(2);
        ((EditText) settings.findViewById(R.id.settings_image_validity_days_txt)).setText("14");
        ((EditText) settings.findViewById(R.id.settings_hied_caller_id_txt)).setText("141");
        ((EditText) settings.findViewById(R.id.settings_keep_completed_record_days_txt)).setText("31");

        // The keep-records field holds 31 at this point and back is refused with the days message,
        // so settings stays on top; 10 is accepted further down.
        settings.onBackPressed();
        // Running the app for 300 ms lets the message dialog appear before its text is read.
        AppHost.run(300);
        assertEquals("Please enter a valid number of days to keep records.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.display_msg_MsgTxt)).getText().toString());
        assertSame(settings, AppHost.current());
        ((EditText) settings.findViewById(R.id.settings_keep_completed_record_days_txt)).setText("99999999999");
        // An eleven-digit value gets the same message, so an oversized number is refused as well
        // as 31.
        settings.onBackPressed();
        AppHost.run(300);
        assertEquals("Please enter a valid number of days to keep records.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.display_msg_MsgTxt)).getText().toString());
        ((EditText) settings.findViewById(R.id.settings_keep_completed_record_days_txt)).setText("10");
        // With 10 the settings are saved and control returns to sign-in, which must reach the top
        // within 5 seconds.
        settings.onBackPressed();
        AppHost.runUntilOnTop(SignInActivity.class, 5000);

        // The screen is opened again only to read back what was stored.
        enterSettingsPin(signIn, SETTINGS_PIN);
        Activity reopened = AppHost.runUntilOnTop(AppSettingActivity.class, 5000);
        assertFalse(checked(reopened, R.id.settings_risk_assesments_chk));
        assertTrue(checked(reopened, R.id.settings_prevent_driver_from_altering_times_chk));
        assertTrue(checked(reopened, R.id.settings_condition_report_chk));
        assertTrue(checked(reopened, R.id.settings_force_mileage_outcome_chk));
        assertTrue(checked(reopened, R.id.settings_use_device_dt_for_tracking_chk));
        assertFalse(checked(reopened, R.id.settings_enable_gps_chk));
        assertFalse(checked(reopened, R.id.settings_redeployed_job_notifications_chk));
        assertTrue(checked(reopened, R.id.settings_upload_vcrf_unmetered_chk));
        assertFalse(checked(reopened, R.id.settings_auto_refresh_menu_chk));
        assertFalse(checked(reopened, R.id.settings_force_inventory_check_chk));
        assertEquals("", text(reopened, R.id.settings_inventory_check_due_days_txt));
        // The daily-check spinner was set to position 3 above and reads back as the item "Forced";
        // the fuel spinner is compared by its position 2.
        assertEquals("Forced", ((Spinner) reopened.findViewById(R.id.settings_daily_check_options_spinner)).getSelectedItem());
        assertEquals(2, ((Spinner) reopened.findViewById(R.id.settings_fuel_entry_spinner)).getSelectedItemPosition());
        assertEquals("14", text(reopened, R.id.settings_image_validity_days_txt));
        assertEquals("141", text(reopened, R.id.settings_hied_caller_id_txt));
        assertEquals("10", text(reopened, R.id.settings_keep_completed_record_days_txt));

        // A job is built from DispatchServer.Job's message data, parsed as a send-job reply and
        // stored directly, so there is exactly one job to clear.
        SendJobResponse leftOver = new SendJobResponse(new DispatchServer.Job(501, "501").toMsgData());
        leftOver.parse();
        JobsManager.getInstance().UpdateJob(new JobEntity(leftOver));
        assertEquals(1, JobsManager.getInstance().getAllJobs().size());
        // Clear All Jobs first asks for confirmation; only the positive button deletes the jobs
        // and shows the toast.
        AppHost.tap("Clear All Jobs");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.run(300);
        assertTrue(ShadowToast.showedToast("All jobs deleted."));
        assertTrue(JobsManager.getInstance().getAllJobs().isEmpty());
    }

    /** Opens the settings from the sign-in menu and enters the PIN into its prompt. */
    private static void enterSettingsPin(SignInActivity signIn, String pin) throws Exception {
        // The settings item in sign-in's options menu opens the PIN dialog, which is then the
        // latest dialog.
        shadowOf(signIn).clickMenuItem(R.id.sign_in_setting_btn);
        Dialog prompt = ShadowDialog.getLatestDialog();
        // The window is transparent: the prompt draws its own background over the sign-in pad.
        assertNotNull(((View) prompt.findViewById(R.id.sipd_desc).getParent().getParent()).getBackground());
        ((EditText) prompt.findViewById(R.id.sipd_desc)).setText(pin);
        prompt.findViewById(R.id.sipd_ok).performClick();
        // One second of app time lets the PIN be checked; the prompt must close for both a wrong
        // PIN and the right one.
        AppHost.run(1000);
        assertFalse(prompt.isShowing());
    }

    /**
     * Asserts that the box's current state equals before, then clicks it once, so it ends in the
     * opposite state.
     */
    private static void flip(Activity settings, int id, boolean before) {
        CheckBox box = settings.findViewById(id);
        assertEquals(before, box.isChecked());
        box.performClick();
    }

    private static boolean checked(Activity settings, int id) {
        return ((CheckBox) settings.findViewById(id)).isChecked();
    }

    private static String text(Activity settings, int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }
}
