/*
 * Builds form templates as JSON, feeds them to ParamsResponse as a forms record, and checks what
 * FormTemplateManager, FormTemplateFieldsManager, FormActivity and FormTemplateCompletedManager do
 * with them. field and template assemble the JSON text, and formsRecord adds the forms<*> prefix
 * and parses the result. send clicks Send and idles the main looper so any dialog is posted before
 * it is read. control, tapTickCross and texts come from FormSendTest.
 */
package com.zalrorix.rms.ui;

import static com.zalrorix.rms.ui.FormSendTest.control;
import static com.zalrorix.rms.ui.FormSendTest.tapTickCross;
import static com.zalrorix.rms.ui.FormSendTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.R;
import com.zalrorix.rms.config.ConfigManager;
import com.zalrorix.rms.dbentities.FormTemplateCompletedEntity;
import com.zalrorix.rms.dbentities.FormTemplateEntity;
import com.zalrorix.rms.dbentities.FormTemplateFieldsEntity;
import com.zalrorix.rms.entityManagers.FormTemplateCompletedManager;
import com.zalrorix.rms.entityManagers.FormTemplateFieldsManager;
import com.zalrorix.rms.entityManagers.FormTemplateManager;
import com.zalrorix.rms.enums.MessageType;
import com.zalrorix.rms.messages.MessageManager;
import com.zalrorix.rms.remote.response.ParamsResponse;
import com.zalrorix.rms.services.MessageManagerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** The rules that forms rest on: templates from the parameters, the checks before Send, keeping unsent images. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FormRulesTest {

    /**
     * min and items are inserted raw, so callers pass the text null or a number, and a JSON array.
     * SortOrder reuses the id. A list holding only an empty string is stored as no allowed items,
     * as field 51 shows.
     */
    private static String field(int id, int type, String label, String min, boolean mandatory, String items) {
        return "{\"FieldId\":" + id + ",\"FieldType\":" + type + ",\"Label\":\"" + label + "\",\"Descriptor\":\"\",\"MinLength\":"
                + min + ",\"MaxLength\":null,\"IsMandatory\":" + mandatory + ",\"SortOrder\":" + id + ",\"AllowedItems\":" + items + "}";
    }

    /**
     * email is inserted right after JobRelated, so it is either empty or a comma-led
     * ShowEmailOptionOnPDA entry. When it is empty, the template reports the email option as
     * shown, as template 5 does.
     */
    private static String template(int id, int version, String name, boolean job, String email, String... fields) {
        return "{\"TemplateId\":" + id + ",\"TemplateVersion\":" + version + ",\"Name\":\"" + name + "\",\"JobRelated\":" + job
                + email + ",\"Fields\":[" + String.join(",", fields) + "]}";
    }

    /**
     * Each call is a complete forms record: a later call replaces what earlier ones listed, as the
     * second half of the first test shows.
     */
    private static void formsRecord(String... templates) throws Exception {
        new ParamsResponse("forms<*>[" + String.join(",", templates) + "]").parse();
    }

    @Test
    public void formsRecordKeepsTheLatestVersionsAndTemplatesInUse() throws Exception {
        // Template 5 is not job-related and template 6 is. On field 51 the null MinLength and the
        // list holding one empty string both become null, while field 61's 3 becomes a Short.
        formsRecord(template(5, 1, "Handover", false, "",
                        field(51, 0, "Name", "null", false, "[\"\"]"), field(52, 9, "Colour", "null", false, "[\"Red\",\"Blue\"]")),
                template(6, 1, "Sign-off", true, ",\"ShowEmailOptionOnPDA\":false", field(61, 0, "Remarks", "3", true, "[\"\"]")));
        FormTemplateManager templates = FormTemplateManager.getInstance();
        // The first argument selects job-related templates, so false returns template 5 only.
        List<FormTemplateEntity> vehicleForms = templates.getAllFormTemplatesOnlyLatestVersions(false, true);
        assertEquals(1, vehicleForms.size());
        assertTrue(vehicleForms.get(0).getFormTemplateShowEmailOption());
        assertFalse(templates.getAllFormTemplatesOnlyLatestVersions(true, true).get(0).getFormTemplateShowEmailOption());
        FormTemplateFieldsEntity name = FormTemplateFieldsManager.getInstance().getFormTemplateFieldsById(51);
        assertNull(name.getFormTemplateFieldMinLength());
        assertNull(name.getFormTemplateFieldAllowedItems());
        assertEquals(Arrays.asList("Red", "Blue"), FormTemplateFieldsManager.getInstance().getFormTemplateFieldsById(52).getFormTemplateFieldAllowedItems());
        assertEquals(Short.valueOf((short) 3), FormTemplateFieldsManager.getInstance().getFormTemplateFieldsById(61).getFormTemplateFieldMinLength());

        // A form started on version 1 keeps it; version 2 is offered for new forms; an unused
        // template left out of the record goes.
        FormTemplateCompletedEntity started = vehicleForms.get(0).createNewCompletedForm(null, 201, 101);
        formsRecord(template(5, 2, "Handover", false, "", field(53, 0, "Name", "null", false, "[\"\"]")));
        vehicleForms = templates.getAllFormTemplatesOnlyLatestVersions(false, true);
        assertEquals(1, vehicleForms.size());
        assertEquals(Integer.valueOf(2), vehicleForms.get(0).getFormTemplateVersionNo());
        assertEquals(2, started.getFormTemplate().getFields().size());
        // Template 6 was unused and is absent from the new record, so it is deleted and no
        // job-related form remains.
        assertTrue(templates.getAllFormTemplatesOnlyLatestVersions(true, true).isEmpty());
        assertNull(templates.getFormTemplateByIdAndVersion(6, 1));
    }

    @Test
    public void sendChecksEachMandatoryKindBeforeItAsks() throws Exception {
        // All four fields are mandatory, and field types 12, 9, 7 and 11 back the Straps
        // tick-cross items, the Weather spinner, the Damage dialog and Photos.
        formsRecord(template(7, 1, "Checks", false, ",\"ShowEmailOptionOnPDA\":false",
                field(71, 12, "Straps", "null", true, "[\"Front\",\"Rear\"]"),
                field(72, 9, "Weather", "null", true, "[\"Dry\",\"Wet\"]"),
                field(73, 7, "Damage", "null", true, "[\"\"]"),
                field(74, 11, "Photos", "null", true, "[\"\"]")));
        // The screen alone, without the app's service behind it.
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new ComponentName(PdaApp.context, MessageManagerService.class));
        // A vehicle and a driver are set so the form can open without going through sign-in.
        ConfigManager.getInstance().setLoggedInVehicleId(PdaApp.context, 201);
        ConfigManager.getInstance().setLoggedInDriverId(PdaApp.context, 101);
        Intent intent = new Intent(PdaApp.context, FormActivity.class)
                .putExtra(FormActivity.FORM_TEMPLATE_ID, 7).putExtra(FormActivity.FORM_TEMPLATE_VERSION, 1);
        FormActivity form = Robolectric.buildActivity(FormActivity.class, intent).setup().get();

        // Only the first strap is marked, so Send reports highlighted fields in general.
        tapTickCross(form, "Straps", 0);
        send(form);
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("Please complete all highlighted fields"));

        Spinner weather = (Spinner) control(form, "Weather", 0);
        // Weather is given a selection and Damage is answered through its dialog, leaving the
        // second strap as the only gap.
        weather.setSelection(2);
        control(form, "Damage", 0).performClick();
        Dialog damage = ShadowDialog.getLatestDialog();
        ((CheckBox) damage.findViewById(R.id.fdd_no_damage_chk)).setChecked(true);
        damage.findViewById(R.id.fdd_ok_btn).performClick();
        send(form);
        // With just that gap left, the message names the Straps field and asks for each box to be
        // checked or crossed.
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("[Straps] Each checkbox must be checked or crossed"));

        // After two taps the second strap passes the check.
        tapTickCross(form, "Straps", 1);
        tapTickCross(form, "Straps", 1);
        send(form);
        // Once every check passes, Send asks for confirmation instead of sending at once.
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("Send this form now?"));
    }

    @Test
    public void aFormIsKeptWhileOneOfItsImagesWaitsToBeSent() throws Exception {
        // A sent form with an image still queued survives deletion. After the queued image message
        // is cleared, deletion removes both the record and the image file.
        formsRecord(template(8, 1, "Handover", false, "", field(81, 11, "Photos", "null", false, "[\"\"]")));
        FormTemplateCompletedEntity form = FormTemplateManager.getInstance().getFormTemplateByIdAndVersion(8, 1)
                .createNewCompletedForm(null, 201, 101);
        form.setFormTemplateCompletedSentDate(new Date());
        // The image is named after field 81, with index 1, inside the form's own image folder.
        File photo = new File(form.getImageStorageFolder(), "81_1.jpg");
        assertTrue(photo.getParentFile().mkdirs());
        new FileOutputStream(photo).close();
        // Queues a SEND_COMPLETED_FORM_IMAGES message for this form; while that message is queued,
        // the delete below leaves the form in place.
        MessageManager.getInstance().SendCompletedFormImages(form);

        FormTemplateCompletedManager.getInstance().DeleteFormTemplateCompleted(form);
        assertNotNull(FormTemplateCompletedManager.getInstance().getFormTemplateCompletedById(form.getFormTemplateCompletedId()));
        assertTrue(photo.exists());
        // Clearing every message of that type removes what held the form back.
        MessageManager.getInstance().clearMessageByType(MessageType.SEND_COMPLETED_FORM_IMAGES);
        FormTemplateCompletedManager.getInstance().DeleteFormTemplateCompleted(form);
        assertNull(FormTemplateCompletedManager.getInstance().getFormTemplateCompletedById(form.getFormTemplateCompletedId()));
        assertFalse(photo.exists());
    }

    /**
     * Idling the main looper lets the dialog that Send raises be posted before the caller reads
     * it.
     */
    private static void send(FormActivity form) {
        form.findViewById(R.id.form_send_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
