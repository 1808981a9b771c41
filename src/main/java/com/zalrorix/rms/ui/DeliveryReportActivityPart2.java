/*
 * Captures the receiving customer's name and signature, or their refusal to sign, into the shared
 * PdaApp.CURRENT_DELIVERY_REPORT. The form is filled from the current job and from any report
 * saved on an earlier visit. Next validates the form, then populateReport creates the report if
 * needed and copies the fields into it before RESULT_OK is returned. Previous copies the fields
 * without validation and returns RESULT_BACK, and Back asks before closing without a result.
 */
package com.zalrorix.rms.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.R;
import com.zalrorix.rms.entities.DeliveryReportEntity;
import com.zalrorix.rms.ui.dialogs.YesNoPromptDialog;
import com.zalrorix.rms.ui.widgets.SignaturePanel;

import java.util.Date;

public class DeliveryReportActivityPart2 extends BaseActivity {
    EditText delrep2_name_txt;
    CheckBox delrep2_refuse_sign_chk;
    SignaturePanel delrep2_signature;

    public DeliveryReportActivityPart2() {
        super(R.string.delrep2_title, true, true, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.delivery_report_2);
        loadViews();
        Populate();

    }

    @Override
    public void onBackPressed() {

        final YesNoPromptDialog yesNoPromptDialog = new YesNoPromptDialog(this, "",
                getString(R.string.delrep1_quit_prompt), null);
        yesNoPromptDialog.setOnYesClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                yesNoPromptDialog.dismissDialog();
            }
        });
        yesNoPromptDialog.show();
    }

    /**
     * The name defaults to the job's vehicle owner. Coming back, the report's saved name and
     * refusal are restored; the report may not exist yet on the first visit.
     */
    private void Populate() {
        if (PdaApp.getCurrentJob() != null) {
            delrep2_name_txt.setText(PdaApp.getCurrentJob().getVehicleOwnerName());
        }
        if (PdaApp.CURRENT_DELIVERY_REPORT != null) {
            String name = PdaApp.CURRENT_DELIVERY_REPORT.getCustomerName();
            if (name != null && name.length() > 0) {
                delrep2_name_txt.setText(name);
            }
            delrep2_refuse_sign_chk.setChecked(PdaApp.CURRENT_DELIVERY_REPORT.isCustomerSignatureRefused());
            // Calling the click handler directly applies the restored refusal, clearing and
            // disabling the panel when it is ticked.
            delrep2_refuse_sign_chk_click(delrep2_refuse_sign_chk);
        }
    }

    /**
     * The name check runs first, so an empty name is reported even when the signature is also
     * missing; the signature is only required while refusal is unticked.
     */
    private boolean validateForm() {
        // First rule: name field may not be empty
        if (delrep2_name_txt.length() == 0) {

            showMessageDialog("Missing info", getResources().getString(
                    R.string.delrep2_name_missing_prompt));
            return false;
        }
        // Second rule: unless the customer refused to sign, the signature
        // field should not be empty
        if (delrep2_signature.isEmpty() && !delrep2_refuse_sign_chk.isChecked()) {

            showMessageDialog("Missing info", getResources().getString(
                    R.string.general_empty_signature_prompt));
            return false;
        }

        return true;
    }

    private void populateReport() {
        // A report created here is marked as accepted in the same condition and stamped with the
        // current time, job send id and driver id; these are set only once, so an existing report,
        // such as one first created by the items-present screen with acceptance false, keeps its
        // values.
        if (PdaApp.CURRENT_DELIVERY_REPORT == null) {
            PdaApp.CURRENT_DELIVERY_REPORT = new DeliveryReportEntity();
            PdaApp.CURRENT_DELIVERY_REPORT.setDateTime(new Date());
            // Assumes a current job exists when the report is first created.
            PdaApp.CURRENT_DELIVERY_REPORT.setJobSendId(PdaApp.getCurrentJob().getJobSendId());
            PdaApp.CURRENT_DELIVERY_REPORT.setDriverId(getDriverId());
            PdaApp.CURRENT_DELIVERY_REPORT.setSameConditionAcceptance(true);

        }
        // These four fields are overwritten on every save, so moving back and forward keeps the
        // latest entries.
        PdaApp.CURRENT_DELIVERY_REPORT.setCustomerName(delrep2_name_txt.getEditableText().toString());
        PdaApp.CURRENT_DELIVERY_REPORT.setCustomerSignatureRefused(delrep2_refuse_sign_chk.isChecked());
        PdaApp.CURRENT_DELIVERY_REPORT.setCustomerSignaturePath(delrep2_signature.getSignaturePath());
        PdaApp.CURRENT_DELIVERY_REPORT.setCustomerSignature(delrep2_signature.getImageData());
    }

    private void loadViews() {
        delrep2_name_txt = (EditText) findViewById(R.id.delrep2_name_txt);
        delrep2_refuse_sign_chk = (CheckBox) findViewById(R.id.delrep2_refuse_sign_chk);
        delrep2_signature = (SignaturePanel) findViewById(R.id.delrep2_signature);
    }

    public void delrep2_refuse_sign_chk_click(View v) {
        // Refusing clears the drawn signature and disables the panel; unticking only re-enables it
        // and leaves it empty.
        if (delrep2_refuse_sign_chk.isChecked()) {
            delrep2_signature.clear();
            delrep2_signature.setEnabled(false);
        } else {
            delrep2_signature.setEnabled(true);
        }
    }

    public void delrep2_clear_sig_btn_click(View v) {
        delrep2_signature.clear();
    }

    @Override
    protected void onPreviousButtonClicked() {
        populateReport();
        final Intent intent = new Intent();
        setResult(RESULT_BACK, intent);
        finish();
    }

    @Override
    protected void onNextButtonClicked() {
        if (validateForm()) {
            populateReport();
            final Intent intent = new Intent();
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }
}
