/*
 * Collects the customer's name and signature for the waiver held in PdaApp.CURRENT_WAIVER_REPORT,
 * or records that the customer refused to sign. On creation the views are looked up and the name
 * defaults to the current job's vehicle owner. If a report exists, the refusal flag is restored
 * and the declaration text is filled with agreed, disagreed and total item counts. Ticking refusal
 * clears and disables both the signature panel and the declaration box. Next validates the form
 * and writes name, signature, time and refusal to the report before returning RESULT_OK; Previous
 * saves the name, signature path and refusal without validation and returns RESULT_BACK.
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
import com.zalrorix.rms.entityManagers.WaiverManager;
import com.zalrorix.rms.ui.dialogs.YesNoPromptDialog;
import com.zalrorix.rms.ui.widgets.SignaturePanel;

import java.util.Date;

public class CustomerWaiverSignatureActivity extends BaseActivity {

    EditText customer_waiver_signature_name_txt;
    SignaturePanel customer_waiver_signature_sig;
    CheckBox customer_waiver_signature_refuse_sign_chk;
    /**
     * Declaration check box whose label carries the item counts; it must be ticked to continue
     * unless signing is refused.
     */
    CheckBox customer_waiver_signature_chk;

    public CustomerWaiverSignatureActivity() {
        super(R.string.customer_waiver_signature_title, true, true, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_waiver_signature);


        LoadViews();
        Populate();

    }

    private void LoadViews() {
        customer_waiver_signature_name_txt = (EditText) findViewById(R.id.customer_waiver_signature_name_txt);
        customer_waiver_signature_sig = (SignaturePanel) findViewById(R.id.customer_waiver_signature_sig);
        customer_waiver_signature_refuse_sign_chk = (CheckBox) findViewById(R.id.customer_waiver_signature_refuse_sign_chk);

        customer_waiver_signature_chk = (CheckBox) findViewById(R.id.customer_waiver_signature_chk);
        // Starts unticked on every creation, so the declaration must be confirmed again on each
        // visit.
        customer_waiver_signature_chk.setChecked(false);
    }

    private void Populate() {
        if (PdaApp.getCurrentJob() != null)
            customer_waiver_signature_name_txt.setText(PdaApp.getCurrentJob().getVehicleOwnerName());

        if (PdaApp.CURRENT_WAIVER_REPORT != null) {
            // The panel is cleared here, so a signature drawn on an earlier visit is not shown
            // again; only the refusal flag is restored.
            customer_waiver_signature_sig.clear();
            customer_waiver_signature_refuse_sign_chk.setChecked(PdaApp.CURRENT_WAIVER_REPORT.isSignatureRefused());

            // Total is the waiver's item count and agreed is the size of the report's customer
            // waiver item list; for example, 10 items with 7 in the list fill the label as 7
            // agreed, 3 disagreed and 10 total.
            final int totalItems = WaiverManager.getInstance()
                    .getPdaWaiverItemByWaiverId(PdaApp.CURRENT_WAIVER_REPORT.getWaiverId()).size();
            final int agreedItems = PdaApp.CURRENT_WAIVER_REPORT.getCustomerWaiverItemList().size();
            final int disAgreedItems = totalItems - agreedItems;

            String declationText = getString(R.string.customer_waiver_signature_label);
            declationText = declationText.replace("$agreed$", Integer.toString(agreedItems))
                    .replace("$disagreed$", Integer.toString(disAgreedItems))
                    .replace("$total$", Integer.toString(totalItems));
            customer_waiver_signature_chk.setText(declationText);

            // Applied after the refusal flag is restored, so the panel and the declaration start
            // in the matching enabled state.
            enableDisable();

        }
    }

    /**
     * Public handler taking a View; it re-applies the enabled state each time the refusal box is
     * clicked.
     */
    public void customer_waiver_signature_refuse_sign_chk_click(View v) {
        enableDisable();
    }

    public void customer_waiver_signature_clear_btn_click(View v) {
        customer_waiver_signature_sig.clear();
    }

    /**
     * When refusal is ticked the signature is cleared as well as disabled, so unticking it again
     * requires a new signature.
     */
    private void enableDisable() {

        if (customer_waiver_signature_refuse_sign_chk.isChecked()) {
            customer_waiver_signature_sig.clear();
            customer_waiver_signature_sig.setEnabled(false);
            customer_waiver_signature_chk.setEnabled(false);
        } else {
            customer_waiver_signature_sig.setEnabled(true);
            customer_waiver_signature_chk.setEnabled(true);
        }
    }

    /**
     * Checks run in order, and the first failure shows its message and returns false: a name is
     * always required, then a signature unless refused, then the ticked declaration unless
     * refused.
     */
    private boolean validateForm() {

        // First rule: check customer name
        if (customer_waiver_signature_name_txt.length() == 0) {

            showMessageDialog("Missing Info", getResources().getString(
                    R.string.report_name_missing_prompt));
            return false;
        }

        // Second Rule: In case Sign Option not checked, is signature placed?
        if (customer_waiver_signature_sig.isEmpty() && !customer_waiver_signature_refuse_sign_chk.isChecked()) {
            showMessageDialog("Missing Info", getResources().getString(R.string.general_empty_signature_prompt));
            return false;
        }

        // third Rule: Check if signature clause is clicked?
        if (!customer_waiver_signature_refuse_sign_chk.isChecked() && !customer_waiver_signature_chk.isChecked()) {
            showMessageDialog("Missing Info", getResources().getString(
                    R.string.general_signature_declaration));
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        final YesNoPromptDialog dialog = new YesNoPromptDialog(this, "",
                getString(R.string.customer_waiver_quit_prompt), getString(R.string.general_not_now_button));
        dialog.setOnYesClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Confirming drops the whole waiver report, including the answers given on the
                // items screen.
                PdaApp.CURRENT_WAIVER_REPORT = null;
                // Say goodbay to activity
                finish();
            }
        });
        dialog.show();
    }

    @Override
    protected void onPreviousButtonClicked() {

        // Assumes the shared report exists; these values are stored without validation before
        // RESULT_BACK is returned.
        PdaApp.CURRENT_WAIVER_REPORT.setCustomerName(customer_waiver_signature_name_txt.getText().toString());
        PdaApp.CURRENT_WAIVER_REPORT.setCustomerSignaturePath(customer_waiver_signature_sig.getSignaturePath());
        PdaApp.CURRENT_WAIVER_REPORT.setSignatureRefused(customer_waiver_signature_refuse_sign_chk.isChecked());

        final Intent intent = new Intent();
        setResult(RESULT_BACK, intent);
        finish();
    }

    @Override
    protected void onNextButtonClicked() {
        if (validateForm()) {
            PdaApp.CURRENT_WAIVER_REPORT.setCustomerName(customer_waiver_signature_name_txt.getText().toString());
            PdaApp.CURRENT_WAIVER_REPORT.setCustomerSignaturePath(customer_waiver_signature_sig.getSignaturePath());

            // The timestamp and the image data are set only on a successful Next, not when going
            // back.
            PdaApp.CURRENT_WAIVER_REPORT.setDatetime(new Date());
            PdaApp.CURRENT_WAIVER_REPORT.setCustomerSignature(customer_waiver_signature_sig.getImageData());
            PdaApp.CURRENT_WAIVER_REPORT.setSignatureRefused(customer_waiver_signature_refuse_sign_chk.isChecked());

            final Intent intent = new Intent();
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }
}
