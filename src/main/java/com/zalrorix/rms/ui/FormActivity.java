/*
 * Lets a user fill in, resume or view a completed form built from a stored template, with one
 * control per template field and values written back to the database through the entity managers.
 * onCreate chooses the completed-form entity from the intent: view an existing one by id, resume
 * an unsent one by id, or create a new one from a template id and version. buildFormControls then
 * inflates one placeholder view per field and tags it "View_" plus the completed field id, and
 * saveFieldValuesInDB and validateForm find each field's widgets again through those tags. Widget
 * values are read and saved on pause, before validation on send, and on the quit prompt's save
 * choice, while signature, damage and date-time values are saved from their own dialogs. Photos
 * are files in the form's image folder, named with the field id as prefix and counted from disk;
 * the other shared state is the read-only and save-needed flags, the pending camera file and an
 * in-memory list of drawn signature paths.
 */
package com.zalrorix.rms.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Path;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.cardview.widget.CardView;

import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.R;
import com.zalrorix.rms.dbentities.FormTemplateCompletedEntity;
import com.zalrorix.rms.dbentities.FormTemplateEntity;
import com.zalrorix.rms.dbentities.FormTemplateFieldsCompletedEntity;
import com.zalrorix.rms.dbentities.FormTemplateFieldsEntity;
import com.zalrorix.rms.entityManagers.FormTemplateCompletedManager;
import com.zalrorix.rms.entityManagers.FormTemplateFieldsCompletedManager;
import com.zalrorix.rms.entityManagers.FormTemplateFieldsManager;
import com.zalrorix.rms.entityManagers.FormTemplateManager;
import com.zalrorix.rms.enums.DamageImageType;
import com.zalrorix.rms.enums.FieldTypes;
import com.zalrorix.rms.messages.MessageManager;
import com.zalrorix.rms.remote.ParseUtils;
import com.zalrorix.rms.ui.dialogs.ClockTimePromptDialog;
import com.zalrorix.rms.ui.dialogs.QuitSavePromptDialog;
import com.zalrorix.rms.ui.widgets.HedgehogDiagramPanel;
import com.zalrorix.rms.ui.widgets.SignaturePanel;
import com.zalrorix.rms.ui.widgets.TickCrossCheckBox;
import com.zalrorix.rms.utils.BasicUtils;
import com.zalrorix.rms.utils.DisplayUtils;
import com.zalrorix.rms.utils.FormFieldValidationError;
import com.zalrorix.rms.utils.ImageUtils;
import com.zalrorix.rms.utils.TimePickerUtils;

import java.io.File;
import java.sql.SQLException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The activity is driven by the FORM_TEMPLATE_* intent extras declared near the end of the class;
 * which of them are present decides whether an existing completed form is opened or a new one is
 * created from a template.
 */
public class FormActivity extends BaseActivity  {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.form);
        // Read-only mode is fixed for the life of the activity and checked by nearly every
        // builder, dialog and click handler; an editable form starts out needing a save, so
        // onPause writes widget values back until a send or a delete clears the flag.
        isReadOnly = getIntent().getBooleanExtra(FORM_TEMPLATE_IS_READ_ONLY, false);
        formRequiresSave = !isReadOnly;
        try {
            if(isReadOnly)
            {
                // In read-only mode the send button is hidden and the completed form is loaded by
                // the UUID passed as a string extra; UUID.fromString throws on a malformed value,
                // which the catch below turns into an error dialog and finish.
                if(getIntent().getStringExtra(FORM_TEMPLATE_COMPLETED_ID) != null){
                    findViewById(R.id.form_send_btn).setVisibility(View.GONE);
                    currentFormCompletedEntity = FormTemplateCompletedManager.getInstance().getFormTemplateCompletedById(UUID.fromString(getIntent().getStringExtra(FORM_TEMPLATE_COMPLETED_ID)));
                }
            }
            else {

                // An editable form with a completed id is an unsent form being resumed; without
                // one, a new completed form is made from the template.
                if (getIntent().getStringExtra(FORM_TEMPLATE_COMPLETED_ID) != null) {
                    currentFormCompletedEntity = FormTemplateCompletedManager.getInstance().getFormTemplateCompletedById(UUID.fromString(getIntent().getStringExtra(FORM_TEMPLATE_COMPLETED_ID)));
                    if (currentFormCompletedEntity != null) {

                        // drawn damage & signature data is not kept when an unsent form is reopened
                        for (FormTemplateFieldsCompletedEntity fce : currentFormCompletedEntity.getFields()) {
                            // Only the two drawn field types are matched; every other type falls
                            // out of the switch untouched, so their stored values are kept for the
                            // rebuilt controls.
                            switch (fce.getFormTemplateFieldFieldType()){
                                case Damage_Diagram:
                                case Signature_Capture:
                                    fce.setFormTemplateFieldCompletedSignatureImage(null);
                                    // Each cleared field is written straight back, so the database
                                    // matches the empty drawing the user will see.
                                    FormTemplateFieldsCompletedManager.getInstance().CreateOrUpdateFormTemplateFieldsCompleted(fce);
                            }
                        }
                    } else {
                        showMessageDialog("Error", "Unable to load form");
                        finish();
                    }
                } else {
                    // Both template id and version default to -1 when missing, and either one
                    // being -1 stops the screen with an error instead of looking up a template.
                    int _formTemplateId = getIntent().getIntExtra(FORM_TEMPLATE_ID, -1);
                    int _formTemplateVersion = getIntent().getIntExtra(FORM_TEMPLATE_VERSION, -1);
                    if (_formTemplateId == -1 || _formTemplateVersion == -1) {
                        showMessageDialog("Error", "Unable to load the template");
                        finish();
                    } else {
                        FormTemplateEntity templateEntity = FormTemplateManager.getInstance().getFormTemplateByIdAndVersion(_formTemplateId, _formTemplateVersion);
                        // A job id of -1 means the form is not tied to a job and is passed on as
                        // null; vehicle and driver ids come from the base activity.
                        int jobId = getIntent().getIntExtra(FORM_TEMPLATE_JOB_ID, -1);
                        currentFormCompletedEntity = templateEntity.createNewCompletedForm(jobId == -1 ? null : jobId, getVehicleId(), getDriverId());

                    }
                }
                // The job send id is read twice: -1 becomes null, any other value is kept, and it
                // is later handed to MessageManager when the form is sent.
                currentJobSendId = getIntent().getIntExtra(FORM_TEMPLATE_JOB_SEND_ID, -1) != -1 ? getIntent().getIntExtra(FORM_TEMPLATE_JOB_SEND_ID, -1) : null;
            }
            // A completed form whose template can no longer be resolved is deleted from the
            // database so it does not linger as an unsendable draft.
            if(currentFormCompletedEntity.getFormTemplate() == null) {
                FormTemplateCompletedManager.getInstance().DeleteFormTemplateCompleted(currentFormCompletedEntity);
                finish();
            }
            // The header shows the template name, so the entity must have a resolved template by
            // this point.
            SetHeaderTitle(currentFormCompletedEntity.getFormTemplate().getFormTemplateName());

            // Controls are built only after the completed entity and its fields are loaded,
            // because each control is seeded from a stored field value.
            buildFormControls();

        } catch (Exception ex) {
            // Any failure while loading or building, such as a bad UUID or a missing template,
            // shows a generic retry message and closes the activity.
            showMessageDialog("Error", getResources().getString(R.string.general_try_again_message));
            finish();
        }
    }

    @Override
    public void onBackPressed(){
        // Back goes through the same quit flow as the previous button, so an editable form always
        // offers the save or delete choice before closing.
        finishActivity();
    }

    @Override
    protected void onPreviousButtonClicked() {
        finishActivity();
    }


    @Override
    protected void onNextButtonClicked() {
    }

    @Override
    public void onPause() {
        // Saving here keeps widget values across leaving the screen; after a send or a delete the
        // flag is false, so no rows are written again for a form that was just queued or removed.
        super.onPause();
        // persist the current state of the form in DB
        if(formRequiresSave)
            saveFieldValuesInDB();
    }


    @Override
    public void onDestroy(){
        super.onDestroy();
        // Releasing the completed entity and the signature paths drops the references held by this
        // activity once it is destroyed.
        clearAllVariables();
    }

    /**
     * Tapping the mandatory marker only explains it with a toast, and only while the form is
     * editable.
     */
    public void fip_mandatory_item_indicator_img_click(View v) {
        if(!isReadOnly) {
            showToast(getResources().getString(R.string.form_field_mandatory_toast));
        }
    }

    // region Take Photo Functionality
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == PdaApp.REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            // The captured file is compressed in place before the counts are refreshed, so the
            // stored photo on disk is the compressed one.
            ImageUtils.compressImageFile(currentImageFile);
            // images are stored with the field id as file name prefix, so get the field id from the file name
            String filePrefix = currentImageFileName.split("_")[0];
            // Passing null makes updateTakeViewPhotoType find the panel by its "TakeViewPhoto_"
            // tag, because the result callback has no reference to the view.
            updateTakeViewPhotoType(null, Integer.valueOf(filePrefix));
        }
    }

    /**
     * Refreshes one field's photo panel: the photo count, the allowed range label and which of the
     * take and view cards are enabled. It is called when the panel is built and after each
     * capture.
     */
    private void updateTakeViewPhotoType(LinearLayout takeViewPhotoLyt, int fieldId){

        // These defaults of 1 and 5 are used only when the panel carries no "min_max" content
        // description.
        short minPicRequired = 1;
        short maxPicCanBeTaken = 5;
        LinearLayout _takeViewPhotoLyt = takeViewPhotoLyt;

        if(_takeViewPhotoLyt == null){
            LinearLayout mainLayoutContainer = (LinearLayout) findViewById(R.id.formMainLayout);
            // The panel is looked up by the template field id tag set in buildViewForFormField,
            // not by the completed field id used for the "View_" tags.
            _takeViewPhotoLyt =  (LinearLayout)mainLayoutContainer.findViewWithTag("TakeViewPhoto_" + fieldId );
        }

        if(_takeViewPhotoLyt != null && _takeViewPhotoLyt.getContentDescription() != null) {
            // The content description is written as min and max joined by an underscore, so "0_5"
            // gives a minimum of 0 and a maximum of 5.
            minPicRequired = Short.valueOf(_takeViewPhotoLyt.getContentDescription().toString().split("_")[0]);
            maxPicCanBeTaken = Short.valueOf(_takeViewPhotoLyt.getContentDescription().toString().split("_")[1]);
        }

        CardView takePhotoCard = _takeViewPhotoLyt.findViewById(R.id.take_photo_card);
        // Both cards carry the field id in their content description because the click handlers
        // take_photo_card_click and view_photo_card_click read it back to know which field they
        // act on.
        takePhotoCard.setContentDescription(String.valueOf(fieldId));

        CardView viewPhotoCard = _takeViewPhotoLyt.findViewById(R.id.view_photo_card);
        viewPhotoCard.setContentDescription(String.valueOf(fieldId));

        TextView photoCount = _takeViewPhotoLyt.findViewById(R.id.view_photo_count_txt);
        // The count always comes from the files on disk, so photos taken in an earlier session of
        // the same form are included.
        int totalImages = GetTotalFieldImagesCount(fieldId);
        photoCount.setText(String.valueOf(totalImages));

        TextView photo_max_number_info_lbl = _takeViewPhotoLyt.findViewById(R.id.photo_max_number_info_lbl);
        photo_max_number_info_lbl.setText(getString(R.string.general_take_photo_limit_lbl) + minPicRequired + " - " + maxPicCanBeTaken);

        ImageView viewPhotoImg = _takeViewPhotoLyt.findViewById(R.id.view_photo_img);
        TextView viewPhotoLbl = _takeViewPhotoLyt.findViewById(R.id.view_photo_txt);

        ImageView takePhotoImg = _takeViewPhotoLyt.findViewById(R.id.take_photo_img);
        TextView takePhotoLbl = _takeViewPhotoLyt.findViewById(R.id.take_photo_txt);

        // view photo card
        boolean isViewPhotoCardEnabled = totalImages > 0 ;
        // A disabled card is drawn at 40 percent opacity; the view card is usable only when at
        // least one photo exists.
        float alphaValue = isViewPhotoCardEnabled ? 1.0f : 0.4f ;
        viewPhotoCard.setEnabled(isViewPhotoCardEnabled);
        viewPhotoImg.setAlpha(alphaValue);
        viewPhotoLbl.setAlpha(alphaValue);

        // take photo card
        boolean isTakePhotoCardEnabled = totalImages < maxPicCanBeTaken;
        alphaValue = isTakePhotoCardEnabled ? 1.0f : 0.4f ;
        takePhotoCard.setEnabled(isTakePhotoCardEnabled);
        takePhotoImg.setAlpha(alphaValue);
        takePhotoLbl.setAlpha(alphaValue);

        // In read-only mode only the view card stays, so existing photos can be browsed but none
        // added.
        takePhotoCard.setVisibility(isReadOnly ? View.GONE : View.VISIBLE);
        photo_max_number_info_lbl.setVisibility(isReadOnly ? View.GONE : View.VISIBLE);

    }

    /**
     * Counts the files in the form's image folder whose names start with the field id and an
     * underscore. The underscore keeps field 12 from also counting files of field 120, since
     * "120_1.jpg" does not start with "12_".
     */
    private Integer GetTotalFieldImagesCount(int fieldId) {

        int count = 0;
        final File imageDir = currentFormCompletedEntity.getImageStorageFolder();
        // A folder that does not exist yet means no photos have been taken, so the count is 0.
        if(imageDir.exists()){
            File [] list = imageDir.listFiles();  // get the images

            for (File f : list) {
                String name = f.getName();
                if(name.startsWith(fieldId +  "_") ){
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Builds the next file name from the current count, so field 12 with 2 photos gets "12_3.jpg";
     * the name and file are kept in fields because onActivityResult needs them when the camera
     * returns.
     */
    public void take_photo_card_click(View v){
        int fieldId = Integer.parseInt(v.getContentDescription().toString());
        currentImageFileName = fieldId +  "_" +  ( GetTotalFieldImagesCount(fieldId) + 1 ) + ".jpg";
        currentImageFile = new File(currentFormCompletedEntity.getImageStorageFolder(), currentImageFileName );

        if(PdaApp.hasExternalStorageInstalled()) {
            // The available space is in kilobytes, so 2 * 1024 means at least 2048 KB, about 2 MB,
            // must be free before the camera opens.
            if(PdaApp.getAvailableSpaceInKB() < 2 *1024 ) // require at least 2 MB free
            {
                FormActivity.this.showMessageDialog("Unable to take photo", getResources().getString(R.string.general_no_space_to_take_photo));
                return;
            }
            // The camera preview is asked to save into the form's own image folder under the
            // prepared name, which onActivityResult later splits to find the field.
            openCameraPreview(this, currentFormCompletedEntity.getImageStorageFolder(), currentImageFileName, null);
        } else {
            FormActivity.this.showMessageDialog("Unable to take photo", getResources().getString(R.string.general_no_storage_save_photo));
        }

    }

    public void view_photo_card_click(View v){
        // The field id is parsed from the content description set by updateTakeViewPhotoType, so a
        // missing or empty value is reported instead of letting parseInt throw.
        if(v.getContentDescription() == null || v.getContentDescription().length() == 0) {
            showMessageDialog("Unable to take photo", "Something went wrong! please quit and try again");
            return;
        }

        int fieldId = Integer.parseInt(v.getContentDescription().toString());
        if(currentFormCompletedEntity != null) {
            Intent intent = new Intent(this, GalleryActivity.class);
            // The gallery receives the field id as the file name prefix and the form's folder as
            // "Forms/" plus the completed form id, so it shows only this field's photos.
            intent.putExtra("com.zalrorix.ptransport.IMAGE_NAME_PREFIX", String.valueOf(fieldId));
            intent.putExtra("com.zalrorix.ptransport.GALLERY_IMAGE_DIRECTORY_NAME", "Forms/" + currentFormCompletedEntity.getFormTemplateCompletedId().toString());
            startActivity(intent);
        }

    }

    // endregion

    public void form_send_btn_click(View v) {

        // Widget values are saved first so that validateForm, which reads the stored field values
        // rather than the widgets, checks what is on screen.
        saveFieldValuesInDB();

        if(!validateForm()){return;}
        // When the completed form asks for an email option, the dialog switches to the email title
        // and text and shows the address box, which must then hold a valid email before sending.
        boolean showEmailAddressOption = currentFormCompletedEntity.getFormTemplateCompletedShowEmailOption();

        final Dialog confirmSendPrompt = new Dialog(this);
        RelativeLayout confirmSendPromptView = (RelativeLayout)getLayoutInflater().
                inflate(R.layout.form_send_confirmation_dialog, null);

        TextView titleText = confirmSendPromptView.findViewById(R.id.fsc_titleTxt);
        titleText.setText(showEmailAddressOption ? R.string.extra_email_prompt_title : R.string.yes_no_prompt_title);

        TextView bodyText = confirmSendPromptView.findViewById(R.id.fsc_body_text);
        bodyText.setText(showEmailAddressOption ? R.string.extra_email_description : R.string.form_send_prompt_body_text);

        EditText emailTextBox = confirmSendPromptView.findViewById(R.id.fsc_email_desc_txt);
        emailTextBox.setVisibility( showEmailAddressOption ?  View.VISIBLE : View.GONE);

        // This is the same view as the email box found above; the final reference is needed by the
        // click listeners below.
        final EditText emailTxt = confirmSendPromptView.findViewById(R.id.fsc_email_desc_txt);

        confirmSendPromptView.findViewById(R.id.fsc_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The email check only applies when the box is shown; without the option, an empty
                // string is sent as the address.
                if(showEmailAddressOption && !BasicUtils.isValidEmail(emailTxt.getText().toString())){
                    showToast(getResources().getString(R.string.extra_email_validation_text));
                    return;
                }
                try {
                    try {

                        // The sent date is stored on the completed form before it is handed to
                        // MessageManager, so the queued record and the database agree.
                        currentFormCompletedEntity.setFormTemplateCompletedSentDate(new Date());
                        FormTemplateCompletedManager.getInstance().CreateOrUpdateFormTemplateCompleted(currentFormCompletedEntity);

                        MessageManager.getInstance().SendCompletedForm(currentFormCompletedEntity,
                                showEmailAddressOption ? emailTxt.getText().toString() : "" ,
                                currentJobSendId);
                        // Clearing the save flag stops onPause from writing widget values again
                        // after the form has been queued.
                        formRequiresSave = false;

                        if (emailTxt != null) {
                            hideSoftKeyboard(emailTxt);
                        }

                        PdaApp.logToLogFile("Form queued to send - Id:" + currentFormCompletedEntity.getFormTemplateCompletedFormId() + "v" +
                                currentFormCompletedEntity.getFormTemplateCompletedVersionNo());

                        showToast(getResources().getString(R.string.form_queue_to_send));
                        finish();

                    } catch (SQLException e) {
                        showToast(getResources().getString(R.string.form_failed_to_send));
                        PdaApp.logToLogFile("form_send_btn_click() -- " + Log.getStackTraceString(e));
                    }
                } catch (Exception e)  {
                    PdaApp.logToLogFile("form_send_btn_click() -- " + Log.getStackTraceString(e) );
                }

                // Reached after a successful send too, where finish() has already been called, so
                // the prompt is dismissed before the activity goes away.
                confirmSendPrompt.dismiss();
            }
        });

        confirmSendPromptView.findViewById(R.id.fsc_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (emailTxt != null) {
                    hideSoftKeyboard(emailTxt);
                }

                confirmSendPrompt.dismiss();
            }
        });
        // The title bar must be turned off before the content view is set, and the prompt is not
        // cancelable, so it closes only through the send or cancel buttons.
        confirmSendPrompt.requestWindowFeature(Window.FEATURE_NO_TITLE);
        confirmSendPrompt.setContentView(confirmSendPromptView);
        confirmSendPrompt.setCancelable(false);
        confirmSendPrompt.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        confirmSendPrompt.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        confirmSendPrompt.show();
    }

    /*
    * Form is valid to send if all mandatory fields have input and all field inputs are valid
    * */
    private boolean validateForm(){
        // Errors are kept in two lists so that missing required values are reported first; format
        // and length problems are shown only once nothing required is missing.
        ArrayList<FormFieldValidationError> validationErrors = new ArrayList<>();
        ArrayList<FormFieldValidationError> missingDataErrors = new ArrayList<>();

        LinearLayout mainLayoutContainer = (LinearLayout) findViewById(R.id.formMainLayout);

        for (FormTemplateFieldsCompletedEntity completedField : currentFormCompletedEntity.getFields()) {

            // The template field gives the rules (mandatory flag, labels, min length) while the
            // completed field gives the entered value.
            FormTemplateFieldsEntity templateField = FormTemplateFieldsManager.getInstance().getFormTemplateFieldsById(completedField.getFormTemplateFieldId());
            FieldTypes fieldType = completedField.getFormTemplateFieldFieldType();
            // A field with no view under this tag, such as an UNKNOWN type, is skipped, as in
            // saveFieldValuesInDB.
            View v = mainLayoutContainer.findViewWithTag("View_" + completedField.getFormTemplateFieldCompletedId());
            if (v == null)
                continue;

            LinearLayout _placeHolder = v.findViewById(R.id.fip_placeholder_panel);
            // Each placeholder is reset to the normal background first, so highlights from an
            // earlier failed send disappear from fields that are now correct.
            _placeHolder.setBackgroundResource(R.color.form_item_placeholder_bg);

            switch (fieldType) {
                case Date:
                case Time:
                case Date_Time: {
                    // Date and time values are trimmed before checking, so a value of only spaces
                    // counts as empty for the mandatory test.
                    String fieldVal = completedField.getFormTemplateFieldCompletedValue().trim();
                    if (templateField.getFormTemplateFieldIsMandatory() && TextUtils.isEmpty(fieldVal))
                        missingDataErrors.add(new FormFieldValidationError("[" + templateField.getFormTemplateFieldLabel() + "] is required", v));

                    if(!TextUtils.isEmpty(fieldVal)) {

                        if(fieldType == FieldTypes.Date_Time){
                            if (!BasicUtils.isValidDateTime(fieldVal, "dd/MM/yyyy HH:mm") || BasicUtils.isValidDateTime(fieldVal, "dd/MM/yy HH:mm")) {
                                validationErrors.add(new FormFieldValidationError("[" + templateField.getFormTemplateFieldLabel() + "] is not a valid date / time", v));
                            }
                        }

                        if(fieldType == FieldTypes.Date) {

                            // A plain date is checked by adding a fixed time of "09:00" so the
                            // same date-time patterns can be used; an empty value skips all format
                            // checks.
                            if (!BasicUtils.isValidDateTime(fieldVal + " " + "09:00", "dd/MM/yyyy HH:mm") || BasicUtils.isValidDateTime(fieldVal + " " + "09:00", "dd/MM/yy HH:mm")) {
                                validationErrors.add(new FormFieldValidationError("[" + templateField.getFormTemplateFieldLabel() + "] is not a valid date", v));
                            }
                        }

                        if(fieldType == FieldTypes.Time)
                        {
                            // A time is checked by putting it after a fixed date and calling
                            // BasicUtils.isValidDateTime with its own default pattern.
                            if(!BasicUtils.isValidDateTime("01/01/2017 " + fieldVal ))
                                validationErrors.add(new FormFieldValidationError("[" + templateField.getFormTemplateFieldLabel() + "] is not a valid time", v));

                        }
                    }
                }
                break;
                case Single_Line_Text:
                case Numeric_Text:
                case Multi_Line_Text: {
                    String fieldVal = completedField.getFormTemplateFieldCompletedValue().trim();
                    if (templateField.getFormTemplateFieldIsMandatory() && TextUtils.isEmpty(fieldVal))
                        missingDataErrors.add(new FormFieldValidationError("[" + templateField.getFormTemplateFieldLabel() + "] is required", v));

                    // The minimum length is checked only for non-empty values, so an empty
                    // optional field passes, and only when the template sets one.
                    if (!TextUtils.isEmpty(fieldVal) && templateField.getFormTemplateFieldMinLength() != null && fieldVal.length() < templateField.getFormTemplateFieldMinLength()) {
                        validationErrors.add(new FormFieldValidationError("[" + templateField.getFormTemplateFieldLabel() + "] min. length is " + templateField.getFormTemplateFieldMinLength(), v));
                    }
                    break;
                }

                case Signature_Capture:
                case Damage_Diagram: {
                    // A drawn field that is mandatory counts as missing only when there is no
                    // stored image and the no-damage box was not ticked, so ticking no damage
                    // satisfies a mandatory damage diagram.
                    if (templateField.getFormTemplateFieldIsMandatory() &&
                            !completedField.isFormTemplateFieldCompletedNoDamage() &&
                            completedField.getFormTemplateFieldCompletedSignatureImage() == null)
                        missingDataErrors.add(new FormFieldValidationError(((fieldType == FieldTypes.Signature_Capture) ? "Signature is required" : "Injury diagram is required"), v));
                    break;
                }

                case Photo: {
                    // Photo counts are checked only for mandatory fields, against the template's
                    // minimum length used as a minimum photo count (none set: no minimum, as shown).
                    if (templateField.getFormTemplateFieldIsMandatory()) {
                        // Photos are counted by the template field id, the same prefix that
                        // take_photo_card_click uses in the file names.
                        int imgTaken = GetTotalFieldImagesCount(templateField.getId());
                        if (templateField.getFormTemplateFieldMinLength() != null && templateField.getFormTemplateFieldMinLength() > imgTaken) // photo file prefix is the field id
                            validationErrors.add(new FormFieldValidationError("[" + templateField.getFormTemplateFieldLabel() + "] At least " + templateField.getFormTemplateFieldMinLength() + " photo(s) required", v));
                    }

                    break;
                }

                case Checkbox:
                case Dropdown_List: {
                    // A checkbox stores "" while neither ticked nor crossed and a dropdown stores
                    // "" for its blank first item, so both count as missing when mandatory.
                    if (templateField.getFormTemplateFieldIsMandatory() && TextUtils.isEmpty(completedField.getFormTemplateFieldCompletedValue()))
                        missingDataErrors.add(new FormFieldValidationError("[" + templateField.getFormTemplateFieldLabel() + "] is required", v));
                    break;
                }
                case Checkbox_List:
                    if (templateField.getFormTemplateFieldIsMandatory()) {
                        if (TextUtils.isEmpty(completedField.getFormTemplateFieldCompletedValue()) )
                            missingDataErrors.add(new FormFieldValidationError("[" + templateField.getFormTemplateFieldLabel() + "] is required", v));
                        else {
                            // The limit of -1 keeps trailing empty entries, so "true,," yields
                            // three entries and the empty second one raises the error; without it
                            // the trailing empties would be dropped.
                            for (String result : completedField.getFormTemplateFieldCompletedValue().split(",", -1)) {
                                if (TextUtils.isEmpty(result)) {
                                    validationErrors.add(new FormFieldValidationError("[" + templateField.getFormTemplateFieldLabel() + "] Each checkbox must be checked or crossed", v));
                                    // One error per field is enough, so the scan stops at the
                                    // first unanswered box.
                                    break;
                                }
                            }
                        }
                    }
                    break;
            }
        }

        if(!missingDataErrors.isEmpty()){

            // Every missing field is highlighted, but the dialog gives only a general message
            // rather than one line per field.
            for (FormFieldValidationError err : missingDataErrors) {
                LinearLayout _placeHolder = err.ErrorView.findViewById(R.id.fip_placeholder_panel);
                _placeHolder.setBackgroundResource(R.color.form_item_placeholder_highlight_bg);
            }

            showMessageDialog("Missing Information", "Please complete all highlighted fields");
            // The screen scrolls to the first field in form order that failed, because errors are
            // added in the order of the completed fields.
            scrollToTopOfView(missingDataErrors.get(0).ErrorView);
            return false;
        }

        if (!validationErrors.isEmpty() )
        {
            String errTxt = "";
            for (FormFieldValidationError err : validationErrors){
                LinearLayout _placeHolder = err.ErrorView.findViewById(R.id.fip_placeholder_panel);
                _placeHolder.setBackgroundResource(R.color.form_item_placeholder_highlight_bg);
                // Each validation problem adds its own line, so all format and length errors
                // appear in one dialog.
                errTxt = errTxt + err.ErrorText + DisplayUtils.newLine();
            }
            showMessageDialog("Missing Information", errTxt);
            scrollToTopOfView(validationErrors.get(0).ErrorView);
            return false;
        }

        return true;
    }

    /**
     * The scroll is posted to the ScrollView so it runs after pending layout work, when the target
     * view's top position is known; getTop is relative to the form layout inside the scroll view.
     */
    private void scrollToTopOfView(final View v){
        final ScrollView scrollViewContainer = (ScrollView) findViewById(R.id.formScrollView);
        scrollViewContainer.post(new Runnable() {
            @Override
            public void run() {
                scrollViewContainer.scrollTo(0, v.getTop());
            }
        });
    }

    private void clearAllVariables(){
        currentFormCompletedEntity = null;
        _signPaths = null;
    }

    /**
     * Reads each field's current widget and stores its value through setFieldValue, which writes
     * to the database straight away. Fields without a "View_" placeholder, such as unknown types,
     * are skipped, and the signature, damage, date-time and label types have no case here because
     * their dialogs save them.
     */
    private void saveFieldValuesInDB() {
        LinearLayout mainLayoutContainer = (LinearLayout) findViewById(R.id.formMainLayout);

        for (FormTemplateFieldsCompletedEntity fieldCompleted : currentFormCompletedEntity.getFields()) {

            View v = mainLayoutContainer.findViewWithTag("View_" + fieldCompleted.getFormTemplateFieldCompletedId());
            if (v == null)
                continue;

            switch (fieldCompleted.getFormTemplateFieldFieldType()) {
                case Single_Line_Text:

                case Numeric_Text:
                case Multi_Line_Text: {
                    // The text is trimmed before storing, so leading or trailing spaces never
                    // reach the database.
                    EditText editText = (EditText) v.findViewWithTag("EditText_" + fieldCompleted.getFormTemplateFieldCompletedId());
                    if (editText != null) {
                        setFieldValue(fieldCompleted, editText.getText().toString().trim());
                    }
                    break;
                }
                case Date: {
                    // The picker is found by the tag set in buildViewForFormField; only the date
                    // parts of the calendar are replaced, then it is formatted as "dd/MM/yyyy",
                    // the same pattern used to parse it back when the form is rebuilt.
                    DatePicker datePicker = (DatePicker) v.findViewWithTag("DatePicker_" + fieldCompleted.getFormTemplateFieldCompletedId());
                    Calendar cal = Calendar.getInstance();
                    cal.set(Calendar.YEAR, datePicker.getYear());
                    cal.set(Calendar.MONTH, datePicker.getMonth());
                    cal.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
                    setFieldValue(fieldCompleted, DisplayUtils.formatDateByPattern(cal.getTime(), "dd/MM/yyyy"));
                    break;
                }
                case Time: {
                    TimePicker timePicker = (TimePicker) v.findViewWithTag("TimePicker_" + fieldCompleted.getFormTemplateFieldCompletedId());
                    // The time is stored as "HH:mm", the pattern the builder parses when restoring
                    // the picker.
                    setFieldValue(fieldCompleted, DisplayUtils.formatDateByPattern(TimePickerUtils.getDateTimeFromTimePicker(timePicker), "HH:mm"));
                    break;
                }
                case Checkbox: {
                    TickCrossCheckBox tsb = (TickCrossCheckBox) v.findViewWithTag("CheckBox_" + fieldCompleted.getFormTemplateFieldCompletedId());
                    // A ticked box stores "true", a crossed box "false" and an untouched box "",
                    // which validateForm treats as missing when the field is mandatory.
                    if (tsb.getCheckStatus() != TickCrossCheckBox.TickCrossCheckBoxState.UNPRESSED) {
                        setFieldValue(fieldCompleted, String.valueOf(tsb.getCheckStatus() == TickCrossCheckBox.TickCrossCheckBoxState.TICKED));
                    } else
                        setFieldValue(fieldCompleted, "");

                    break;
                }
                case Checkbox_List: {
                    LinearLayout fip_control_holder = v.findViewById(R.id.fip_control_holder);

                    ArrayList<View> outputViews = new ArrayList<>();
                    // Every box of one list shares the content description "CheckBoxList_" plus
                    // the completed id, so this finds all of them in the order they were added.
                    fip_control_holder.findViewsWithText(outputViews, "CheckBoxList_" + fieldCompleted.getFormTemplateFieldCompletedId(), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);

                    String fieldValue = "";
                    // Boxes are joined with commas and an untouched box leaves an empty slot, so
                    // ticked, untouched and crossed give "true,,false"; the position of each entry
                    // matches the item order used when the list is rebuilt.
                    for (int index = 0; index < outputViews.size(); index++) {
                        if (index != 0)
                            fieldValue = fieldValue + ",";

                        TickCrossCheckBox checkBox = (TickCrossCheckBox) outputViews.get(index);
                        TickCrossCheckBox.TickCrossCheckBoxState vl = checkBox.getCheckStatus();
                        if (vl == TickCrossCheckBox.TickCrossCheckBoxState.UNPRESSED)
                            fieldValue = "" + fieldValue;
                        else
                            fieldValue = fieldValue + String.valueOf(vl == TickCrossCheckBox.TickCrossCheckBoxState.TICKED);
                    }
                    setFieldValue(fieldCompleted, fieldValue);

                    break;
                }

                case Dropdown_List: {
                    Spinner spinner = (Spinner) v.findViewWithTag("Spinner_" + fieldCompleted.getFormTemplateFieldCompletedId());
                    // The selected item text is stored, and the blank first item stores "", which
                    // validateForm counts as missing for a mandatory dropdown.
                    setFieldValue(fieldCompleted, String.valueOf(spinner.getSelectedItem()));
                    break;
                }

                case Photo: {
                    // A photo field stores its current file count as a string, read from disk by
                    // the template field id.
                    int images = GetTotalFieldImagesCount(fieldCompleted.getFormTemplateFieldId());
                    setFieldValue(fieldCompleted, String.valueOf(images));
                    break;
                }
            }

        }
    }

    /**
     * Sets the value on the entity and writes it at once, so each call is a separate
     * create-or-update in the database; a null field is ignored.
     */
    private void setFieldValue(FormTemplateFieldsCompletedEntity completedField, String fieldValue) {
        if (completedField != null) {
            completedField.setFormTemplateFieldCompletedValue(fieldValue);
            FormTemplateFieldsCompletedManager.getInstance().CreateOrUpdateFormTemplateFieldsCompleted(completedField);
        }
    }

    private void buildFormControls() {
        LinearLayout mainLayout_container = (LinearLayout) findViewById(R.id.formMainLayout);

        List<FormTemplateFieldsCompletedEntity> templateFields = currentFormCompletedEntity.getFields();
        // Each generated view is tagged with the completed field id so later lookups in
        // saveFieldValuesInDB and validateForm can find it among the siblings in the form layout.
        if (templateFields.size() > 0) {
            for (FormTemplateFieldsCompletedEntity completedField : templateFields) {
                View generatedView = buildViewForFormField(completedField);
                if(generatedView != null /*null only for unknown fields*/){
                    generatedView.setTag("View_"+ completedField.getFormTemplateFieldCompletedId());
                    mainLayout_container.addView(generatedView);
                }
            }
        }
    }

    /**
     * Builds the placeholder view for one field: title, optional description, mandatory marker and
     * a control chosen by field type, seeded from the stored value and disabled or replaced in
     * read-only mode. Unknown types return null and are left off the form.
     */
    private View buildViewForFormField( FormTemplateFieldsCompletedEntity completedField) {

        if(completedField.getFormTemplateFieldFieldType() == FieldTypes.UNKNOWN){
            return null;
        }

        FormTemplateFieldsEntity templateField =  completedField.getTemplateField();

        String title = templateField.getFormTemplateFieldLabel();
        String supportingText = templateField.getFormTemplateFieldDescriptor();

        // The placeholder layout supplies the title, description, mandatory marker and a control
        // holder into which the type-specific control is added.
        View form_item_placeholder = LayoutInflater.from(getBaseContext()).inflate(R.layout.form_item_placeholder, null, true);

        LinearLayout fip_control_holder = form_item_placeholder.findViewById(R.id.fip_control_holder);
        RelativeLayout fip_mandatory_item_indicator_layout = form_item_placeholder.findViewById(R.id.fip_mandatory_item_indicator_layout);
        if (templateField.getFormTemplateFieldIsMandatory())
            fip_mandatory_item_indicator_layout.setVisibility(View.VISIBLE);

        TextView fip_title_txt = form_item_placeholder.findViewById(R.id.fip_title_txt);
        fip_title_txt.setText(title);

        TextView fip_desc_txt = form_item_placeholder.findViewById(R.id.fip_desc_txt);
        // The descriptor is called without a null check, so it must be a string, possibly empty,
        // which hides the description line.
        if (supportingText.isEmpty())
            fip_desc_txt.setVisibility(View.GONE);
        else
            fip_desc_txt.setText(supportingText);

        String fieldValue = completedField.getFormTemplateFieldCompletedValue();

        switch (completedField.getFormTemplateFieldFieldType()) {
            case Single_Line_Text:
            case Numeric_Text:
            case Multi_Line_Text: {

                EditText editText = new EditText(this);
                editText.setTag("EditText_" + completedField.getFormTemplateFieldCompletedId() );

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );

                editText.setLayoutParams(layoutParams);
                // A generated id gives every dynamic control its own view id; the tag, not the id,
                // is what saveFieldValuesInDB uses to find it.
                int id = View.generateViewId();
                editText.setId(id);

                setEditTextInputType(completedField.getFormTemplateFieldFieldType(), editText);

                if (fieldValue != null) {
                    editText.setText(fieldValue);
                }
                // In read-only mode the box is only disabled; the max-length filter is applied
                // only while editing, where it cuts input at the template's maximum.
                if (isReadOnly)
                    editText.setEnabled(false);
                else if (templateField.getFormTemplateFieldMaxLength() != null) {
                    InputFilter[] FilterArray = new InputFilter[1];
                    FilterArray[0] = new InputFilter.LengthFilter(templateField.getFormTemplateFieldMaxLength());
                    editText.setFilters(FilterArray);
                }

                fip_control_holder.addView(editText);
                break;
            }
            case Date:
                // An editable date is a DatePicker; a read-only date is a disabled EditText
                // showing the stored text.
                if (!isReadOnly) {
                    DatePicker dp = new DatePicker(this);
                    LinearLayout.LayoutParams dtParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    dp.setLayoutParams(dtParams);

                    int id = View.generateViewId();
                    dp.setId(id);

                    Calendar c = Calendar.getInstance();

                    // The picker starts on the stored "dd/MM/yyyy" date, or on today when there is
                    // no value or it cannot be parsed.
                    if (fieldValue != null) {
                        Date _dt = ParseUtils.fromStringByPattern(fieldValue, "dd/MM/yyyy");
                        if (_dt != null)
                            c.setTime(_dt);
                    }

                    int mYear = c.get(Calendar.YEAR);
                    int mMonth = c.get(Calendar.MONTH);
                    int mDay = c.get(Calendar.DAY_OF_MONTH);
                    dp.init(mYear, mMonth, mDay, null);
                    // Blocking descendant focus stops the picker's inner fields from taking focus.
                    dp.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);

                    dp.setTag("DatePicker_" + completedField.getFormTemplateFieldCompletedId() );

                    if (isReadOnly)
                        dp.setEnabled(false);

                    fip_control_holder.addView(dp);
                } else {

                    EditText dtText = new EditText(this);
                    dtText.setText(fieldValue);
                    LinearLayout.LayoutParams dt_Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    dtText.setLayoutParams(dt_Params);
                    dtText.setEnabled(false);
                    fip_control_holder.addView(dtText);
                }

                break;

            case Time:
                if (!isReadOnly) {
                    TimePicker tp = new TimePicker(this);
                    // The picker uses a 24-hour clock to match the "HH:mm" format used to store
                    // and restore the value.
                    tp.setIs24HourView(true);
                    LinearLayout.LayoutParams tParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    tp.setLayoutParams(tParams);

                    int id = View.generateViewId();
                    tp.setId(id);

                    Calendar cal = Calendar.getInstance();

                    // With no stored value, or one that does not parse as "HH:mm", the picker
                    // starts at the current hour and minute.
                    if (fieldValue != null && !fieldValue.equals("")) {
                        Date dt = ParseUtils.fromStringByPattern(fieldValue.toString(), "HH:mm");
                        if (dt != null) {
                            cal.setTime(dt);
                        }
                    }

                    int tHour = cal.get(Calendar.HOUR_OF_DAY);
                    int tMinutes = cal.get(Calendar.MINUTE);
                    tp.setHour(tHour);
                    tp.setMinute(tMinutes);
                    tp.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
                    tp.setTag("TimePicker_" + completedField.getFormTemplateFieldCompletedId() );
                    fip_control_holder.addView(tp);
                } else {

                    EditText dtText = new EditText(this);
                    dtText.setText(fieldValue);
                    LinearLayout.LayoutParams dt_Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    dtText.setLayoutParams(dt_Params);
                    dtText.setEnabled(false);
                    fip_control_holder.addView(dtText);
                }

                break;

            case Date_Time: {
                if (!isReadOnly) {
                    Button dtBtn = (Button) getLayoutInflater().inflate(R.layout.form_sign_button, null, true);
                    // The button shows the stored date-time, or a generic label while empty;
                    // tapping it runs the date dialog and then the time dialog, which update this
                    // button.
                    dtBtn.setText(!TextUtils.isEmpty(fieldValue) ? fieldValue : getString(R.string.form_date_time_label));
                    dtBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDateTimeDialog(completedField, dtBtn);
                        }
                    });
                    // The same padding is used for the signature and damage buttons, so all
                    // button-style fields line up.
                    fip_control_holder.setPadding(20, 5, 20, 10);
                    fip_control_holder.addView(dtBtn);
                } else {
                    EditText dtText = new EditText(this);
                    dtText.setText(fieldValue);
                    LinearLayout.LayoutParams dt_Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    dtText.setLayoutParams(dt_Params);
                    dtText.setEnabled(false);
                    fip_control_holder.addView(dtText);
                }

            }
            break;

            case Checkbox: {
                // The descriptor is shown as the checkbox label instead, so the separate
                // description line is hidden to avoid showing it twice.
                fip_desc_txt.setVisibility(View.GONE);

                TickCrossCheckBox tcc = new TickCrossCheckBox(FormActivity.this);
                tcc.setCheckBoxLabel(supportingText);
                tcc.setShowBorder(false);
                // Allowing a return to the unpressed state lets the user clear an answer, which
                // saveFieldValuesInDB then stores as "".
                tcc.setAllowToGoBackToBeUnpressedState(true);
                tcc.setSelectableItemBackground(R.drawable.bg_ripple_gray_dark);

                // "true" restores a tick and any other non-empty value restores a cross, the
                // reverse of how saveFieldValuesInDB writes the box.
                if(!TextUtils.isEmpty(fieldValue))
                    tcc.setCheckStatus(Boolean.parseBoolean(fieldValue) ? TickCrossCheckBox.TickCrossCheckBoxState.TICKED : TickCrossCheckBox.TickCrossCheckBoxState.CROSSED);

                tcc.setEnabled(!isReadOnly);

                tcc.setTag("CheckBox_" + completedField.getFormTemplateFieldCompletedId() );
                fip_control_holder.addView(tcc);
                break;
            }

            case Dropdown_List: {
                ArrayList<String> items = templateField.getFormTemplateFieldAllowedItems();
                // The blank first entry lets a dropdown start with no real choice, which is stored
                // as "".
                items.add(0, ""); // add a blank item at the beginning of the list

                if (items != null && !items.isEmpty()) {
                    Spinner spinner = new Spinner(this);

                    ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(this,android.R.layout.simple_spinner_item, items);
                    spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner.setAdapter(spinnerArrayAdapter);

                    int id = View.generateViewId();
                    spinner.setId(id);

                    if (fieldValue != null) {
                        // The stored text is matched back to its list position, so a previously
                        // chosen item is selected again.
                        spinner.setSelection(spinnerArrayAdapter.getPosition(fieldValue));
                    }
                    spinner.setEnabled(!isReadOnly);

                    spinner.setTag("Spinner_" + completedField.getFormTemplateFieldCompletedId() );
                    fip_control_holder.addView(spinner);
                }
                break;
            }

            case Checkbox_List: {
                ArrayList<String> checkItemTexts = templateField.getFormTemplateFieldAllowedItems();
                // With no stored value the array holds only nulls, which TextUtils.isEmpty treats
                // as empty, so every box starts unpressed.
                String[] checkResults = new String[checkItemTexts.size()];

                // The limit of -1 keeps trailing empty slots, so "true,," still gives one entry
                // per item instead of just one.
                if(!TextUtils.isEmpty(fieldValue))
                    checkResults = fieldValue.split(",", -1);

                for (int index = 0; index < checkItemTexts.size(); index++) {
                    TickCrossCheckBox tccb = new TickCrossCheckBox(FormActivity.this);
                    tccb.setCheckBoxLabel(checkItemTexts.get(index));
                    tccb.setShowBorder(false);
                    tccb.setAllowToGoBackToBeUnpressedState(true);
                    tccb.setEnabled(!isReadOnly);
                    tccb.setSelectableItemBackground(R.drawable.bg_ripple_gray_dark);
                    // The shared content description is how saveFieldValuesInDB finds all boxes of
                    // this list at once.
                    tccb.setContentDescription("CheckBoxList_" + completedField.getFormTemplateFieldCompletedId() ); // to find views by data

                    if(!TextUtils.isEmpty(checkResults[index]))
                        tccb.setCheckStatus(Boolean.parseBoolean(checkResults[index]) ? TickCrossCheckBox.TickCrossCheckBoxState.TICKED : TickCrossCheckBox.TickCrossCheckBoxState.CROSSED);

                    fip_control_holder.addView(tccb);
                }

                break;
            }
            case Photo: {
                LinearLayout takeViewPhotoLyt = (LinearLayout) getLayoutInflater().inflate(R.layout.take_view_photo_layout, null, true);
                takeViewPhotoLyt.setTag("TakeViewPhoto_" + completedField.getFormTemplateFieldId() );
                // The minimum photo count is the template's min length when it is positive and the
                // field is mandatory, otherwise 0; the maximum is the max length when positive,
                // otherwise 5. For example, an optional field with no lengths set gets "0_5".
                Short  minPic = templateField.getFormTemplateFieldMinLength();
                minPic = minPic != null && minPic > 0 ? minPic : 0;
                minPic = templateField.getFormTemplateFieldIsMandatory() ? minPic : 0;

                Short  maxPic = templateField.getFormTemplateFieldMaxLength();
                maxPic = maxPic != null && maxPic > 0 ? maxPic : 5;

                takeViewPhotoLyt.setContentDescription(minPic + "_" + maxPic);

                fip_control_holder.addView(takeViewPhotoLyt);
                // The panel is added before it is refreshed, and updateTakeViewPhotoType is given
                // it directly because it is not yet attached to the form layout where the tag
                // lookup would search.
                updateTakeViewPhotoType(takeViewPhotoLyt, completedField.getFormTemplateFieldId());
                break;
            }
            case Label: {
                // A label has no control, only the title and description from the placeholder.
                break;
            }
            case Signature_Capture:
            case Damage_Diagram: {
                // For drawn fields the title becomes the button text and the description is shown
                // inside the dialog, so it is hidden on the form.
                fip_desc_txt.setVisibility(View.GONE);

                Button btn = (Button) getLayoutInflater().inflate(R.layout.form_sign_button, null, true);
                btn.setText(title);

                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(completedField.getFormTemplateFieldFieldType() == FieldTypes.Signature_Capture) {
                            showSignDialog(completedField);
                        }else{
                            showDamageDialog(completedField);
                        }
                    }
                });

                fip_control_holder.setPadding(20,5,20,10);
                fip_control_holder.addView(btn);
                break;
            }

        }

        return  form_item_placeholder;
    }

    /**
     * Applies the keyboard and line settings for an EditText by field type; buildViewForFormField
     * calls it for the three text types.
     */
    private void setEditTextInputType(FieldTypes type, EditText dText)
    {
        switch (type) {
            case Single_Line_Text:
                dText.setSingleLine(true);
                dText.setMaxLines(1);
                dText.setLines(1);
                break;
            case Numeric_Text:
                // A number input class gives a digit keyboard for numeric fields.
                dText.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case Multi_Line_Text:
                // A multi-line field starts at three lines, with the text aligned to the top.
                dText.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                dText.setGravity(Gravity.TOP);
                dText.setSingleLine(false);
                dText.setMinLines(3);
                break;
            case Time: {
                if (!isReadOnly)
                    dText.setHint("example: " + DisplayUtils.formatDateAsHHMM(new Date()));
                break;
            }
            case Date: {
                if (!isReadOnly)
                    dText.setHint("example: " + DisplayUtils.formatDateAsDDMMYYYY(new Date()));
                break;
            }
            case Date_Time: {
                if (!isReadOnly)
                    dText.setHint("example: " + DisplayUtils.formatDateAsDDMMYYHHMM(new Date()));
                break;
            }
        }
    }

    private void showDateTimeDialog(final FormTemplateFieldsCompletedEntity completedField, final Button dtBtn) {
        String fieldValue = completedField.getFormTemplateFieldCompletedValue();
        // The calendar sits in a one-element array so the anonymous date listener can update it
        // from inside the callback.
        final Calendar c[] = {Calendar.getInstance()};
        // The dialog opens on the stored "dd/MM/yyyy HH:mm" value, or on now when the field is
        // empty.
        c[0].setTime(fieldValue != null && !fieldValue.equals("") ? ParseUtils.fromStringByPattern(fieldValue, "dd/MM/yyyy HH:mm"): new Date());

        int mYear = c[0].get(Calendar.YEAR);
        int mMonth = c[0].get(Calendar.MONTH);
        int mDay = c[0].get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {

                        c[0].set(Calendar.YEAR, view.getYear());
                        c[0].set(Calendar.MONTH, view.getMonth());
                        c[0].set(Calendar.DAY_OF_MONTH, view.getDayOfMonth());

                        // The chosen date is kept with a trailing space in a field so the time
                        // dialog can append "HH:mm"; it is reset each time a date is picked.
                        _dateTimeDialog_selectedDt = DisplayUtils.formatDateByPattern(c[0].getTime(), "dd/MM/yyyy") + " ";
                        // The hour and minute come from the stored value, or the current time, so
                        // the time dialog opens on the existing time.
                        int mHour = c[0].get(Calendar.HOUR_OF_DAY);
                        int mMinute = c[0].get(Calendar.MINUTE);

                        showClockTimePickerDialog(completedField, dtBtn, mHour, mMinute);

                    }
                }, mYear, mMonth, mDay);

        // Blocking descendant focus keeps the picker's inner text fields from taking focus.
        datePickerDialog.getDatePicker().setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        datePickerDialog.show();

    }

    /**
     * Holds the date part between the date dialog and the time dialog; it is shared by all
     * date-time fields, so only one pair of dialogs may be in progress at a time.
     */
    private String _dateTimeDialog_selectedDt = "";
    /**
     * Second step of picking a date-time: opens the clock dialog at the given hour and minute, and
     * on confirmation sets the button text and stores the combined value.
     */
    private void showClockTimePickerDialog(final FormTemplateFieldsCompletedEntity completedField, final Button dtBtn, int hour, int minute) {
        ClockTimePromptDialog promptDialog = new ClockTimePromptDialog(this, hour, minute);
        promptDialog.setOnYesClickListener((v) -> {
            TimePicker tp = promptDialog.getTimePicker();
            // Focus is cleared from the picker before its value is read.
            tp.clearFocus();
            Date dateTime = TimePickerUtils.getDateTimeFromTimePicker(tp);
            // The date part with its trailing space plus the chosen "HH:mm" gives the full
            // "dd/MM/yyyy HH:mm" value, such as a date followed by " 14:30", the pattern
            // showDateTimeDialog parses when reopened.
            dtBtn.setText(_dateTimeDialog_selectedDt = _dateTimeDialog_selectedDt + DisplayUtils.formatDateByPattern(dateTime, "HH:mm"));
            // The value is stored as soon as the time is confirmed; cancelling the time dialog
            // leaves both the stored value and the button unchanged.
            setFieldValue(completedField, _dateTimeDialog_selectedDt);
            promptDialog.dismissDialog();
        });
        promptDialog.show();
    }

    /**
     * Shows the damage diagram dialog for one field: a diagram type spinner, a drawing panel with
     * three pens, a no-damage box and clear, OK or close buttons. In read-only mode everything is
     * disabled and only close is offered.
     */
    private void showDamageDialog(final FormTemplateFieldsCompletedEntity completedField){
        FormTemplateFieldsEntity templateField =  completedField.getTemplateField();

        final Dialog damageDialog = new Dialog(this);
        RelativeLayout formPromptView = (RelativeLayout)getLayoutInflater().
                inflate(R.layout.form_damage_dialog, null);

        final Spinner damageImageTypeSpinner = formPromptView.findViewById(R.id.fdd_image_type_spinner);
        final HedgehogDiagramPanel hedgehogPanel = formPromptView.findViewById(R.id.hedgehogDiagramPanel1);
        final CheckBox noDamageChk = formPromptView.findViewById(R.id.fdd_no_damage_chk);
        final Button clearBtn = formPromptView.findViewById(R.id.fdd_clear_btn);

        final TextView lblBroken = formPromptView.findViewById(R.id.fdd_broken_label);
        final TextView lblDamaged = formPromptView.findViewById(R.id.fdd_damaged_label);
        final TextView lblNa = formPromptView.findViewById(R.id.fdd_na_label);

        TextView formTitleTxt = formPromptView.findViewById(R.id.fdd_title_txt);
        formTitleTxt.setText(templateField.getFormTemplateFieldLabel());

        TextView formSubTitleTxt = formPromptView.findViewById(R.id.fdd_sub_title_txt);
        formSubTitleTxt.setText(templateField.getFormTemplateFieldDescriptor());

        Button okBtn = formPromptView.findViewById(R.id.fdd_ok_btn);
        Button closeBtn = formPromptView.findViewById(R.id.fdd_close_btn);
        // The close button is shown only in read-only mode; an editable dialog can be left only
        // through OK, because the dialog is not cancelable.
        closeBtn.setVisibility(View.GONE);

        damageImageTypeSpinner.setAdapter(new ArrayAdapter<>(FormActivity.this,
                R.layout.spinner_layout, DamageImageType.values()));

        // A stored damage image id, when present, is first passed straight to setSelection as a
        // spinner position.
        if(completedField.getFormTemplateFieldCompletedDamageImageId() != null){
            damageImageTypeSpinner.setSelection(completedField.getFormTemplateFieldCompletedDamageImageId());
        }

        noDamageChk.setChecked(completedField.isFormTemplateFieldCompletedNoDamage());
        // When no damage was recorded, the panel starts disabled so nothing can be drawn over that
        // answer.
        hedgehogPanel.setEnabled(!completedField.isFormTemplateFieldCompletedNoDamage());


        // The diagram id is the stored one or the Car type's id, and the loop selects the spinner
        // entry whose type id matches it, so the spinner and the panel show the same diagram.
        int id = completedField.getFormTemplateFieldCompletedDamageImageId() != null ? completedField.getFormTemplateFieldCompletedDamageImageId() : DamageImageType.Car.getDamageImageTypeId();
        for (int i = 0; i < damageImageTypeSpinner.getCount(); i++) {
            DamageImageType jdit = (DamageImageType) damageImageTypeSpinner.getItemAtPosition(i);
            if (jdit.getDamageImageTypeId() == id) {

                damageImageTypeSpinner.setSelection(i);
                break;
            }
        }
        hedgehogPanel.setCurrentDiagram(id);

        if(completedField.getFormTemplateFieldCompletedSignatureImage() != null){
            // The panel is loaded with the stored drawing, which onCreate clears when an unsent
            // form is reopened in edit mode.
            hedgehogPanel.setImageData(completedField.getFormTemplateFieldCompletedSignatureImage());
        }

        if (isReadOnly) {


            okBtn.setVisibility(View.GONE);

            closeBtn.setVisibility(View.VISIBLE);

            closeBtn.setText(R.string.general_close_button);

            damageImageTypeSpinner.setEnabled(false);

            lblBroken.setEnabled(false);
            lblNa.setEnabled(false);
            lblDamaged.setEnabled(false);
            clearBtn.setEnabled(false);
            // This finds the same no-damage box as noDamageChk again and disables it, so the
            // read-only answer cannot be changed.
            formPromptView.findViewById(R.id.fdd_no_damage_chk).setEnabled(false);
            hedgehogPanel.setEnabled(false);
            hedgehogPanel.setClickable(false);

            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    damageDialog.dismiss();
                }
            });
        }
        else {
            damageImageTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                int check = 0;

                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    check++;
                    // skip the selection fired while the dialog is being set up
                    if (check > 1) {
                        DamageImageType jdit = (DamageImageType) parentView.getSelectedItem();
                        final int diagramId = jdit.getDamageImageTypeId();
                        // Changing the type after setup switches the panel to that type's diagram.
                        hedgehogPanel.setCurrentDiagram(diagramId);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                }

            });

            noDamageChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Ticking no damage wipes any drawing and locks the panel; unticking only
                    // unlocks it, so the wiped drawing is not restored.
                    if (b) {
                        hedgehogPanel.clear();
                        hedgehogPanel.setEnabled(false);
                    } else {
                        hedgehogPanel.setEnabled(true);
                    }

                }
            });

            clearBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hedgehogPanel.clear();
                }
            });

            // pens
            lblBroken.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The chosen pen's label turns white and the other two black, so only one
                    // label looks selected, and the panel draws with pen number 1.
                    lblBroken.setTextColor(Color.WHITE);
                    lblNa.setTextColor(Color.BLACK);
                    lblDamaged.setTextColor(Color.BLACK);
                    hedgehogPanel.setCurrentPen(1);
                }
            });

            lblNa.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same as the other pens: this label is highlighted and the panel switches to
                    // pen number 2.
                    lblBroken.setTextColor(Color.BLACK);
                    lblNa.setTextColor(Color.WHITE);
                    lblDamaged.setTextColor(Color.BLACK);
                    hedgehogPanel.setCurrentPen(2);
                }
            });

            lblDamaged.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same as the other pens: this label is highlighted and the panel switches to
                    // pen number 3.
                    lblBroken.setTextColor(Color.BLACK);
                    lblNa.setTextColor(Color.BLACK);
                    lblDamaged.setTextColor(Color.WHITE);
                    hedgehogPanel.setCurrentPen(3);
                }
            });

            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The diagram choice and no-damage flag are copied to the entity before the
                    // image, so all three are saved together in one update.
                    completedField.setFormTemplateFieldCompletedDamageImageId((int) damageImageTypeSpinner.getSelectedItemId());
                    completedField.setFormTemplateFieldCompletedNoDamage(noDamageChk.isChecked());

                    // No damage stores a null image, which validateForm accepts because of the
                    // flag; otherwise the panel's current image is stored.
                    if(noDamageChk.isChecked()){
                        completedField.setFormTemplateFieldCompletedSignatureImage(null);
                        completedField.setFormTemplateFieldCompletedNoDamage(true);
                    } else {
                        completedField.setFormTemplateFieldCompletedSignatureImage(hedgehogPanel.getImageData());
                        completedField.setFormTemplateFieldCompletedNoDamage(false);
                    }
                    FormTemplateFieldsCompletedManager.getInstance().CreateOrUpdateFormTemplateFieldsCompleted(completedField);
                    damageDialog.dismiss();
                }
            });

        }

        // The title bar is removed before the content view is set, and the dialog is not
        // cancelable so it closes only through its buttons.
        damageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        damageDialog.setContentView(formPromptView);
        damageDialog.setCancelable(false);
        damageDialog.show();
    }

    /**
     * Shows the signature dialog for one field. In read-only mode it shows the stored image with
     * only a close button; when editing it restores the last path drawn in this activity session
     * and stores a new image on OK.
     */
    private void showSignDialog(final FormTemplateFieldsCompletedEntity completedField){

        FormTemplateFieldsEntity templateField =  completedField.getTemplateField();

        final Dialog _dialog = new Dialog(this);
        RelativeLayout formPromptView = (RelativeLayout)getLayoutInflater().
                inflate(R.layout.form_sign_dialog, null);

        TextView txtView = formPromptView.findViewById(R.id.fsd_title_txt);
        txtView.setText(templateField.getFormTemplateFieldLabel());

        txtView = formPromptView.findViewById(R.id.fsd_sub_title_txt);
        txtView.setText(templateField.getFormTemplateFieldDescriptor());

        final SignaturePanel sigPnl = formPromptView.findViewById(R.id.form_signature);
        Button okBtn = formPromptView.findViewById(R.id.fsd_ok_btn);
        Button closeBtn = formPromptView.findViewById(R.id.fsd_close_btn);
        Button clearBtn = formPromptView.findViewById(R.id.fsd_clear_sign_btn);

        if (isReadOnly) {

            // Only read-only mode loads the stored image; an editable form starts from the
            // in-memory path instead, because the stored signature image is cleared when an unsent
            // form is reopened.
            if(completedField.getFormTemplateFieldCompletedSignatureImage() != null){
                sigPnl.setImageData(completedField.getFormTemplateFieldCompletedSignatureImage());
            }

            sigPnl.setEnabled(false);
            sigPnl.setClickable(false);

            closeBtn.setText(R.string.general_close_button);
            okBtn.setVisibility(View.GONE);
            clearBtn.setVisibility(View.GONE);
        }
        else {
            // get the previous drawn lines
            for (Map.Entry<UUID, Path> _path : _signPaths) {
                if (_path.getKey().equals(completedField.getFormTemplateFieldCompletedId())) {
                    sigPnl.setSignaturePath(new Path());
                    sigPnl.setSignaturePath(new Path(_path.getValue()));
                }
            }

            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(completedField != null) {
                        // The path is kept even when the panel is empty, but only a non-empty
                        // signature replaces the stored image, so OK on an empty panel leaves any
                        // earlier image in place.
                        _signPaths.add(new AbstractMap.SimpleEntry<UUID, Path>(completedField.getFormTemplateFieldCompletedId(), sigPnl.getSignaturePath()));

                        if (!sigPnl.isEmpty()) {
                            completedField.setFormTemplateFieldCompletedSignatureImage(sigPnl.getImageData());
                            FormTemplateFieldsCompletedManager.getInstance().CreateOrUpdateFormTemplateFieldsCompleted(completedField);
                        }
                    }
                    _dialog.dismiss();
                }
            });

            clearBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing replaces the path with an empty one; nothing is stored until OK.
                    sigPnl.setSignaturePath(new Path());
                }
            });
        }
        // Close dismisses without storing anything, in both modes.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _dialog.dismiss();
            }
        });

        _dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        _dialog.setContentView(formPromptView);
        _dialog.setCancelable(false);
        _dialog.show();
    }

    /**
     * Editable forms ask before leaving: save writes the widget values and closes, delete removes
     * the completed form and closes. Read-only forms close straight away.
     */
    private void finishActivity(){
        if(!isReadOnly){

            // pressed back without saving..

            String msgToShow = getString(R.string.general_quit_save_prompt_body_txt).replace("$MORETEXT$", "Drawn injury and signature won't be saved." + "\n");
            final QuitSavePromptDialog quitSavePromptDialog = new QuitSavePromptDialog(this, "", msgToShow);
            quitSavePromptDialog.setOnSaveClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    quitSavePromptDialog.dismissDialog();
                    // The dialog is closed before saving so that the values saved come from the
                    // form's widgets, then the activity finishes, and onPause saves once more
                    // because the flag is still set.
                    saveFieldValuesInDB();
                    finish();
                }
            });

            quitSavePromptDialog.setOnDeleteClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    quitSavePromptDialog.dismissDialog();
                    // The save flag is cleared after deleting so that the onPause that follows
                    // finish() does not write field rows again for a removed form.
                    currentFormCompletedEntity.delete();
                    formRequiresSave = false;
                    finish();
                }
            });
            quitSavePromptDialog.show();

        }
        else{
            finish();
        }
    }

    /**
     * Intent extra keys: template id and version for a new form, an optional job id and job send
     * id, the completed form UUID as a string for opening an existing form, and the read-only
     * flag.
     */
    public static final String FORM_TEMPLATE_ID = "FormActivity.FORM_TEMPLATE_ID";
    public static final String FORM_TEMPLATE_VERSION = "FormActivity.FORM_TEMPLATE_VERSION";
    public static final String FORM_TEMPLATE_JOB_ID = "FormActivity.FORM_TEMPLATE_JOB_ID";
    public static final String FORM_TEMPLATE_JOB_SEND_ID = "FormActivity.FORM_TEMPLATE_JOB_SEND_ID";
    public static final String FORM_TEMPLATE_COMPLETED_ID = "FormActivity.FORM_TEMPLATE_COMPLETED_ID";
    public static final String FORM_TEMPLATE_IS_READ_ONLY = "FormActivity.FORM_TEMPLATE_IS_READ_ONLY";

    /**
     * Set once in onCreate from the intent; decides whether controls are editable and whether
     * leaving prompts to save.
     */
    private boolean isReadOnly;
    /**
     * True while widget values still need writing on pause; cleared after sending or deleting.
     */
    private boolean formRequiresSave = false;
    /**
     * Null when the form was not opened for a job send; passed to MessageManager with the
     * completed form on send.
     */
    private  Integer currentJobSendId;
    /**
     * The completed form being edited or viewed; every build, save and validation step reads its
     * fields, and it is set to null in onDestroy.
     */
    private FormTemplateCompletedEntity currentFormCompletedEntity;

    /**
     * The file and name of the photo being captured, set before the camera opens and read in
     * onActivityResult to compress it and find its field.
     */
    private File currentImageFile;
    private String  currentImageFileName;

    /**
     * Pairs of completed field id and drawn signature path, kept only in memory for this activity
     * so a signature can be reopened and continued before the form is sent.
     */
    private List<Map.Entry<UUID, Path>> _signPaths = new ArrayList<>();

    public FormActivity(){
        super(R.string.form_title, true, false, false);
    }

}
