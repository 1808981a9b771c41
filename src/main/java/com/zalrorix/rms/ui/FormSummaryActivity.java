/*
 * Lists the forms for the current vehicle, or for one job when job ids arrive in the intent, and
 * starts FormActivity in one of three ways: a new form, the form already in progress, or a
 * completed form opened read-only. onResume calls loadForms every time. loadForms finds the
 * in-progress form, sets the main button's label to match and rebuilds the list of completed
 * forms. The button handler then reads the inProgressForm state left by loadForms to choose its
 * path, and picks a template either directly or through a dialog. Job id and job send id are null
 * when the screen is not tied to a job.
 */
package com.zalrorix.rms.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.R;
import com.zalrorix.rms.dbentities.FormTemplateCompletedEntity;
import com.zalrorix.rms.dbentities.FormTemplateEntity;
import com.zalrorix.rms.dbentities.JobEntity;
import com.zalrorix.rms.dbentities.VehicleEntity;
import com.zalrorix.rms.entityManagers.FormTemplateCompletedManager;
import com.zalrorix.rms.entityManagers.FormTemplateManager;
import com.zalrorix.rms.entityManagers.JobsManager;
import com.zalrorix.rms.entityManagers.VehicleManager;
import com.zalrorix.rms.ui.dialogs.FormTemplateDialog;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.UUID;

public class FormSummaryActivity extends BaseActivity {

    /**
     * Set only by loadForms on each resume. When it is non-null, the main button reopens this form
     * instead of starting a new one.
     */
    private FormTemplateCompletedEntity inProgressForm;
    /**
     * Job id from the launching intent, or null for a vehicle-only screen. It selects how the
     * in-progress form is looked up and is passed on to new forms.
     */
    private Integer currentJobId;
    /**
     * Job send id, or null. When set, the job reference line is shown, and the value is forwarded
     * to FormActivity.
     */
    private Integer currentJobSendId;
    private Spinner templateSpinner;

    TextView fs_form_job_ref;
    TextView fs_form_completed_title;
    LinearLayout completed_forms_content;

    public FormSummaryActivity() {
        super(R.string.form_summary_title, true, false, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.form_summary);
        fs_form_job_ref = (TextView)findViewById(R.id.fs_form_job_ref);

        // A missing extra reads as the default -1, which becomes null (no job). An intent without
        // the key gives null, while one carrying 42 gives 42. The same mapping applies to the send
        // id below.
        currentJobId = getIntent().getIntExtra("FormActivity.FORM_TEMPLATE_JOB_ID",-1) != -1 ? getIntent().getIntExtra("FormActivity.FORM_TEMPLATE_JOB_ID",-1) : null;
        currentJobSendId = getIntent().getIntExtra("FormActivity.FORM_TEMPLATE_JOB_SEND_ID",-1) != -1 ? getIntent().getIntExtra("FormActivity.FORM_TEMPLATE_JOB_SEND_ID",-1) : null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the in-progress form, the button label and the
        // completed list after the user returns from FormActivity.
        loadForms();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onPreviousButtonClicked() {
        finish();
    }

    @Override
    protected void onNextButtonClicked() {

    }

    public void form_summary_new_form_btn_click(View v) {
        // A form needs a vehicle. Without one, the screen shows the reason, logs it and closes.
        if(getVehicleId() == null) {
            showToast(getResources().getString(R.string.form_no_vehicle));
            PdaApp.logToLogFile(getString(R.string.form_no_vehicle));
            finish();
            return;
        }

        // Only the latest version of each template is offered. The first argument is true only
        // when a job id is present.
        List<FormTemplateEntity> allTemplates = FormTemplateManager.getInstance().getAllFormTemplatesOnlyLatestVersions(currentJobId != null,true);

        // The template check runs before the in-progress check, so with no templates even a saved
        // in-progress form is not reopened.
        if(allTemplates.size() == 0) {
            // The message depends on whether the vehicle is known and whether the extra parameter
            // has arrived.
            showMessageDialog("Unable to proceed",getNoFormTemplateMassageToShow(messageManagerService.isExtraParamReceived()));
        } else {

            if (inProgressForm != null)
                openInProgressForm();
            else {
                // If forms count > 1: show dialog, else open form activity directly.
                if(allTemplates.size() == 1) {
                    openNewForm(allTemplates.get(0));
                } else {
                    FormTemplateDialog formTemplateDialog = new FormTemplateDialog(FormSummaryActivity.this, allTemplates);
                    formTemplateDialog.setOnYesClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        // Errors while reading the choice or opening the form are
                                        // written to the log file, not shown to the user.
                                        FormTemplateEntity selectedTemplate = (FormTemplateEntity) formTemplateDialog.getSelectedTemplate();
                                        openNewForm(selectedTemplate);
                                    } catch (Exception ex) {
                                        PdaApp.logToLogFile("form_new_form_btn_click(): Exception: " + Log.getStackTraceString(ex));
                                    }
                                }
                            }
                    );
                    formTemplateDialog.show();
                }
            }
        }
    }

    /**
     * Starts from the no-vehicle message and replaces it only when the vehicle id resolves to a
     * stored vehicle. The replacement is "not set up" when the extra parameter was received, and
     * "not received" otherwise.
     */
    private String getNoFormTemplateMassageToShow(boolean extraParamReceived) {
        VehicleEntity vehicle = VehicleManager.getInstance().getVehicleById(getVehicleId());
        String retMsg = getString(R.string.vehicle_inventory_no_vehicle);
        if(vehicle != null){
            if(extraParamReceived) {
                retMsg = getString(R.string.forms_not_setup);
            } else {
                retMsg = getString(R.string.forms_not_received);
            }
        }
        return retMsg;
    }

    private void loadForms() {
        // Display Job Ref if it is a job form
        if(currentJobSendId != null) {
            JobEntity jobEntity = JobsManager.getInstance().getJobByJobSendId(currentJobSendId);
            fs_form_job_ref.setVisibility(View.VISIBLE);
            fs_form_job_ref.setText("Job: " + jobEntity.getJobOrderNumber());
        } else {
            fs_form_job_ref.setVisibility(View.GONE);
        }

        // Load in progress forms
        inProgressForm = null;
        // Job screens look up the in-progress form by job id; all other screens look it up by
        // vehicle id.
        if(currentJobId == null)
            inProgressForm = FormTemplateCompletedManager.getInstance().getInProgressFormByVehicleId(getVehicleId());
        else
            inProgressForm = FormTemplateCompletedManager.getInstance().getInProgressCompletedFormByJobId(currentJobId);

        Button formSummaryBtn = (Button)findViewById(R.id.form_summary_new_form_btn);
        // The label tells the user which path the button will take: continue the in-progress form
        // or start a new one.
        formSummaryBtn.setText(inProgressForm == null ? R.string.form_new_form: R.string.form_summary_continue_previous_form);

        // Load previously completed forms
        displayPreviouslyCompletedForms();
    }

    private void displayPreviouslyCompletedForms () {
        fs_form_completed_title =(TextView)findViewById(R.id.fs_form_completed_title);
        completed_forms_content =(LinearLayout)findViewById(R.id.fs_content);

        List<FormTemplateCompletedEntity> completedFormsList = FormTemplateCompletedManager.getInstance().
                getAllCompletedFormsByVehicleId(getVehicleId(), currentJobId);
        if (completedFormsList != null && completedFormsList.size() > 0) {
            fs_form_completed_title.setVisibility(View.VISIBLE);
            completed_forms_content.setVisibility(View.VISIBLE);
            // Clearing first matters because this runs on every resume; without it, rows would
            // pile up on each return.
            completed_forms_content.removeAllViews();
            SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm");

            // A separator goes above the first row and after each row, so two shown forms give
            // five child views.
            View separator = new View(this);
            separator.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 10));
            separator.setBackgroundColor(Color.DKGRAY);
            completed_forms_content.addView(separator);

            for (final FormTemplateCompletedEntity completedFormEntity : completedFormsList) {
                final FormTemplateEntity template = completedFormEntity.getFormTemplate();
                // A row whose template cannot be resolved is skipped together with its trailing
                // separator.
                if(template == null)
                    continue;
                TextView tv = new TextView(this);
                tv.setText(" - " + template.getFormTemplateName() + " completed: " +
                        df.format(completedFormEntity.getFormTemplateCompletedSentDate()));
                tv.setTextSize(16);
                tv.setPadding(0, 5, 0, 5);
                tv.setHorizontalFadingEdgeEnabled(true);
                tv.setBackgroundColor(Color.LTGRAY);
                tv.setTextColor(Color.BLACK);
                tv.setClickable(true);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row is tinted as it is opened, before FormActivity takes over.
                        v.setBackgroundColor(ContextCompat.getColor(PdaApp.context, R.color.new_form_header));
                        // Open responses in read only mode
                        openPreviouslyCompletedForm(completedFormEntity.getFormTemplateCompletedId());
                    }
                });
                completed_forms_content.addView(tv);

                separator = new View(this);
                separator.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 10));
                separator.setBackgroundColor(Color.DKGRAY);
                completed_forms_content.addView(separator);
            }
        } else {
            fs_form_completed_title.setVisibility(View.GONE);
            completed_forms_content.setVisibility(View.GONE);
        }
    }

    /**
     * Launches FormActivity for a fresh form of the given template id and version. Both job ids go
     * along unchanged, possibly null. Any failure is shown as a toast and logged.
     */
    private void openNewForm(FormTemplateEntity template) {
        try {
            Intent formIntent = new Intent(this, FormActivity.class);
            // Pass on form template id and template version no to display the form
            formIntent.putExtra("FormActivity.FORM_TEMPLATE_ID", template.getTemplateId());
            formIntent.putExtra("FormActivity.FORM_TEMPLATE_VERSION", template.getFormTemplateVersionNo());
            formIntent.putExtra("FormActivity.FORM_TEMPLATE_JOB_ID", currentJobId);
            formIntent.putExtra("FormActivity.FORM_TEMPLATE_JOB_SEND_ID", currentJobSendId);
            startActivity(formIntent);
        } catch (Exception e) {
            showToast(getResources().getString(R.string.form_open_new_form_fail));
            PdaApp.logToLogFile(getString(R.string.form_open_new_form_fail));
        }
    }

    /**
     * Opens a completed form read-only, passing its id as a string. A null id or a launch failure
     * only shows a toast.
     */
    private void openPreviouslyCompletedForm(UUID formTemplateCompletedId) {
        try {
            if (formTemplateCompletedId != null) {
                Intent formIntent = new Intent(FormSummaryActivity.this, FormActivity.class);
                formIntent.putExtra("FormActivity.FORM_TEMPLATE_IS_READ_ONLY", true);
                formIntent.putExtra("FormActivity.FORM_TEMPLATE_COMPLETED_ID", formTemplateCompletedId.toString());
                startActivity(formIntent);
            } else {
                showToast(getResources().getString(R.string.form_open_new_form_fail));
            }
        } catch (Exception e) {
            showToast(getResources().getString(R.string.form_open_new_form_fail));
        }
    }

    /**
     * Resumes the saved form by its completed id. No template id is sent, and the job send id is
     * passed along as it is.
     */
    private void openInProgressForm() {
        try {
            if (inProgressForm != null) {
                Intent formIntent = new Intent(this, FormActivity.class);
                formIntent.putExtra("FormActivity.FORM_TEMPLATE_COMPLETED_ID", inProgressForm.getFormTemplateCompletedId().toString());
                formIntent.putExtra("FormActivity.FORM_TEMPLATE_JOB_SEND_ID", currentJobSendId);
                startActivity(formIntent);
            } else {
                showToast(getString(R.string.form_open_new_form_fail));
            }
        } catch (Exception e) {
            showToast(getString(R.string.form_open_new_form_fail));
        }

    }
}
