/*
 * Drives a new form from the main menu through validation, filling each kind of field, a camera
 * photo, drawn signature and damage panels, an e-mail check and sending, then reopens the sent
 * form read-only. The static helpers find a field row by matching its fip_title_txt text inside
 * formMainLayout, and reach its widgets through fip_control_holder, so every row must carry both
 * views. JobFormTest reuses field, editText, texts, sendPressed and takePhoto, so changing them
 * changes that test too. Dialog checks read the latest dialog, so each step dismisses or confirms
 * one before the next is opened.
 */
package com.zalrorix.rms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zalrorix.rms.AppHost;
import com.zalrorix.rms.AppTest;
import com.zalrorix.rms.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import standins.DispatchServer;

/** Forms from the main menu: pick a template, fill every kind of field, take a photo, send. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FormSendTest extends AppTest {

    @Test
    public void fillEveryFieldKindTakePhotoAndSendWithEmail() throws Exception {
        // The template yields thirteen field rows; the expected array further down has thirteen
        // entries matched to field ids 1 to 13 by position.
        MainMenuActivity menu = startSignedIn();
        FormActivity form = openNewForm(menu, "Vehicle handover");
        assertEquals(13, ((LinearLayout) form.findViewById(R.id.formMainLayout)).getChildCount());

        // A missing mandatory field is highlighted (its star tells why) and nothing is sent.
        sendPressed(form);
        // With Customer name still empty, sending stops at the highlight dialog before anything is
        // dispatched.
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("Please complete all highlighted fields"));
        ShadowDialog.getLatestDialog().dismiss();
        // Customer name takes the highlight colour while Notes keeps the plain one, so only
        // mandatory empty fields are marked.
        assertEquals(form.getColor(R.color.form_item_placeholder_highlight_bg), background(form, "Customer name"));
        assertEquals(form.getColor(R.color.form_item_placeholder_bg), background(form, "Notes"));
        // The star is the first child of the mandatory indicator layout; clicking it explains the
        // highlight with a toast.
        ViewGroup star = field(form, "Customer name").findViewById(R.id.fip_mandatory_item_indicator_layout);
        star.getChildAt(0).performClick();
        assertEquals("Please complete all mandatory fields.", ShadowToast.getTextOfLatestToast());
        editText(form, "Customer name").setText("A");
        // A one-character name fails the two-character minimum, which is reported as its own
        // validation line.
        sendPressed(form);
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("[Customer name] min. length is 2"));
        ShadowDialog.getLatestDialog().dismiss();

        editText(form, "Customer name").setText("Ann Other");
        editText(form, "Notes").setText("Left at the depot");
        editText(form, "Mileage").setText("42000");
        ((DatePicker) control(form, "Date of handover", 0)).updateDate(2025, 5, 14);
        ((TimePicker) control(form, "Time of handover", 0)).setHour(9);
        // The combined date-time field opens a date dialog first; confirming it leads to a yes/no
        // dialog holding the time picker, and the runs give each dialog time to appear.
        AppHost.tap("Select date and time");
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.getDatePicker().updateDate(2025, 5, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.run(200);
        ((TimePicker) ShadowDialog.getLatestDialog().findViewById(R.id.timePicker)).setHour(8);
        ShadowDialog.getLatestDialog().findViewById(R.id.yn_prompt_yes_btn).performClick();
        AppHost.run(500);
        // The index picks which tick-cross item of the row is tapped: the first for the keys row,
        // the second for the equipment row.
        tapTickCross(form, "Keys handed over", 0);
        tapTickCross(form, "Equipment used", 1);
        Spinner weather = (Spinner) control(form, "Weather", 0);
        weather.setSelection(indexOf(weather, "Wet"));

        takePhoto(form, "Photo of the vehicle");
        // One capture makes the count label read 1.
        assertEquals("1", ((TextView) field(form, "Photo of the vehicle").findViewById(R.id.view_photo_count_txt)).getText().toString());
        field(form, "Photo of the vehicle").findViewById(R.id.view_photo_card).performClick();
        // Tapping the photo card opens the gallery with the one image; back returns to the same
        // form instance, which later steps keep using.
        GalleryActivity gallery = AppHost.runUntilOnTop(GalleryActivity.class, 5000);
        assertEquals(1, ((GridView) gallery.findViewById(R.id.gridview)).getAdapter().getCount());
        gallery.onBackPressed();
        AppHost.runUntilOnTop(FormActivity.class, 5000);

        control(form, "Customer signature", 0).performClick();
        Dialog sign = ShadowDialog.getLatestDialog();
        // A single stroke is enough for the signature to count as drawn.
        draw(sign.findViewById(R.id.form_signature));
        sign.findViewById(R.id.fsd_ok_btn).performClick();
        control(form, "Damage", 0).performClick();
        Dialog damage = ShadowDialog.getLatestDialog();
        // The damaged label is chosen before drawing on the diagram panel.
        damage.findViewById(R.id.fdd_damaged_label).performClick();
        draw(damage.findViewById(R.id.hedgehogDiagramPanel1));
        damage.findViewById(R.id.fdd_ok_btn).performClick();

        // The template asks for an e-mail address: a malformed one is refused.
        sendPressed(form);
        Dialog confirm = ShadowDialog.getLatestDialog();
        EditText email = confirm.findViewById(R.id.fsc_email_desc_txt);
        email.setText("office@");
        confirm.findViewById(R.id.fsc_send).performClick();
        assertEquals("Please enter a valid email address.", ShadowToast.getTextOfLatestToast());
        // A short wait must come back empty: the refused address sends nothing.
        assertNull(standIns.getDispatch().await(59, 500));
        email.setText("office@example.com");
        confirm.findViewById(R.id.fsc_send).performClick();
        // A valid address closes the form and brings the summary to the top.
        FormSummaryActivity summary = AppHost.runUntilOnTop(FormSummaryActivity.class, 5000);

        // Field 7 of the sent message holds JSON with a Fields array, and field 8 holds the
        // address typed in the confirm dialog.
        DispatchServer.Received sent = standIns.getDispatch().await(59, 15000);
        assertEquals("201", sent.field(0));
        assertEquals("1", sent.field(1));
        assertEquals("office@example.com", sent.field(8));
        JSONArray values = new JSONObject(sent.field(7)).getJSONArray("Fields");
        // Time entries are prefixes because only the hour was set, so the minutes depend on the
        // picker's starting value; a null entry checks the field id alone.
        String[] expected = {"Ann Other", "Left at the depot", "42000", "14/06/2025", "09:", "15/06/2025 08:", "true",
                "iVBOR", "iVBOR", "Wet", null, "1", ",true,"};
        for (int i = 0; i < expected.length; i++) {
            JSONObject f = values.getJSONObject(i);
            assertEquals(String.valueOf(i + 1), f.getString("FormTemplateFieldId"));
            if (expected[i] != null) assertTrue(f.getString("FormTemplateFieldValueOrImage").startsWith(expected[i]));
        }
        // The photo is sent as a separate message naming its image file.
        DispatchServer.Received image = standIns.getDispatch().await(61, 15000);
        assertTrue(image.data.contains("\"cfImgFileName\":\"12_1.jpg\""));

        // The summary lists it sent; it opens read-only.
        assertTrue(texts(summary).contains("Vehicle handover completed"));
        // The summary's second content row is tapped by its own text, which reopens the sent form.
        AppHost.tap(((TextView) ((LinearLayout) summary.findViewById(R.id.fs_content)).getChildAt(1)).getText().toString());
        form = AppHost.runUntilOnTop(FormActivity.class, 5000);
        // Read-only means the send button is gone and the text boxes are disabled.
        assertEquals(View.GONE, form.findViewById(R.id.form_send_btn).getVisibility());
        assertEquals("Ann Other", editText(form, "Customer name").getText().toString());
        assertFalse(editText(form, "Customer name").isEnabled());
    }

    /** Main menu Forms, New Form, then the template picked in the dialog. */
    static FormActivity openNewForm(MainMenuActivity menu, String template) throws Exception {
        // The picker must list exactly two templates; adding one to the dispatch data breaks this
        // check.
        menu.findViewById(R.id.formsButton).performClick();
        AppHost.runUntilOnTop(FormSummaryActivity.class, 5000);
        AppHost.tap("New Form");
        AppHost.run(300);
        Dialog picker = ShadowDialog.getLatestDialog();
        Spinner templates = picker.findViewById(R.id.ftd_spinner);
        assertEquals(2, templates.getCount());
        templates.setSelection(indexOf(templates, template));
        picker.findViewById(R.id.ftd_ok_btn).performClick();
        return AppHost.runUntilOnTop(FormActivity.class, 5000);
    }

    /** The photo field's Take Photo card; the camera app writes where EXTRA_OUTPUT points. */
    static void takePhoto(FormActivity form, String label) throws Exception {
        // The camera intent is the last entry of otherApps, since each launch is appended there.
        field(form, label).findViewById(R.id.take_photo_card).performClick();
        AppHost.run(200);
        IntentForResult camera = AppHost.otherApps.get(AppHost.otherApps.size() - 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The photo file is written before answering RESULT_OK with no data, as the app reads the
        // image from EXTRA_OUTPUT rather than from the result.
        writeJpeg(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        AppHost.answer(camera, Activity.RESULT_OK, null);
    }

    /**
     * Runs 300 ms after the click so the validation or confirm dialog is showing when the caller
     * reads it.
     */
    static void sendPressed(FormActivity form) throws Exception {
        form.findViewById(R.id.form_send_btn).performClick();
        AppHost.run(300);
    }

    /** The camera app writes a small photo where the FileProvider uri (external-path ".") points. */
    static void writeJpeg(Uri uri) throws Exception {
        // For a uri path such as "/external/a/b.jpg" the leading "/external/" is dropped, giving
        // a/b.jpg under external storage; FileOutputStream does not create the folder, so it must
        // already exist.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        File file = new File(Environment.getExternalStorageDirectory(), uri.getPath().replaceFirst("^/external/", ""));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /**
     * One stroke from (20,20) through (80,60) to (120,90) over 100 ms, all events sharing the same
     * down time.
     */
    static void draw(View panel) {
        long t = 0;
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 80, 60, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 120, 90, 0));
    }

    /**
     * Returns the first row whose title equals the label, and fails the test when none matches.
     */
    static View field(Activity form, String label) {
        LinearLayout fields = form.findViewById(R.id.formMainLayout);
        for (int i = 0; i < fields.getChildCount(); i++) {
            View f = fields.getChildAt(i);
            if (label.contentEquals(((TextView) f.findViewById(R.id.fip_title_txt)).getText())) return f;
        }
        throw new AssertionError("No field " + label);
    }

    /**
     * Assumes the placeholder panel's background is a ColorDrawable; any other drawable throws
     * ClassCastException.
     */
    static int background(Activity form, String label) {
        return ((ColorDrawable) field(form, label).findViewById(R.id.fip_placeholder_panel).getBackground()).getColor();
    }

    /**
     * Rows may hold several widgets; index selects one, and an index past the end returns null.
     */
    static View control(Activity form, String label, int index) {
        return ((LinearLayout) field(form, label).findViewById(R.id.fip_control_holder)).getChildAt(index);
    }

    /**
     * Only valid for rows whose first control is an EditText, or the cast throws.
     */
    static EditText editText(Activity form, String label) {
        return (EditText) control(form, label, 0);
    }

    static void tapTickCross(Activity form, String label, int index) {
        control(form, label, index).findViewById(R.id.term_item_detail_lyr).performClick();
    }

    /**
     * Items are compared through String.valueOf, so an item's toString must equal the label shown.
     */
    static int indexOf(Spinner spinner, String text) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (text.equals(String.valueOf(spinner.getItemAtPosition(i)))) return i;
        }
        throw new AssertionError("No item " + text);
    }

    /**
     * Gathers all text in the dialog's view tree into one string, for contains checks.
     */
    static String texts(Dialog dialog) {
        StringBuilder sb = new StringBuilder();
        AppHost.collectTexts(dialog.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    static String texts(Activity activity) {
        StringBuilder sb = new StringBuilder();
        AppHost.collectTexts(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }
}
