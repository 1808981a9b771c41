/*
 * Collects the customer's name and signature, or a refusal to sign, for the shared current
 * delivery report. loadViews binds the views and words a pre-ticked declaration checkbox from the
 * report's damage-drawn flag, which the damage diagram page stores. Populate then restores the
 * name and refusal. Next runs validateForm and, only on success, copies the name, refusal,
 * signature path and image into the report; Previous copies them without validating. The back key
 * asks first and finishes without saving.
 */
package com.zalrorix.rms.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.R;
import com.zalrorix.rms.ui.dialogs.YesNoPromptDialog;
import com.zalrorix.rms.ui.widgets.SignaturePanel;

/**
 * Delivery Report - Customer Signature (shared between delivery and recovery reports)
 * Activity xml is delivery_report_6.xml
 */
public class DeliveryReportActivityPart6  extends BaseActivity
{
    EditText delrep6_name_txt;
    CheckBox delrep6_refuse_sign_chk;
    SignaturePanel delrep6_signature;
    CheckBox delrep6_signature_chk;

    public DeliveryReportActivityPart6()
    {
        super(R.string.delrep6_title,true,true,false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.delivery_report_6);
        // loadViews must run first, because Populate and the refusal handler use the fields it
        // sets.
        loadViews();

        Populate();
    }

    @Override
    public void onBackPressed()
    {
        // Ask before leaving instead of going back
        YesNoPromptDialog yesNoPromptDialog;
        yesNoPromptDialog = new YesNoPromptDialog(this,
                "",
                getString(R.string.delrep1_quit_prompt),
                null);

        yesNoPromptDialog.setOnYesClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes without populateReport, so this page's entries are not saved.
                finish();
                yesNoPromptDialog.dismissDialog();
            }
        });

        yesNoPromptDialog.show();

    }


    /**
     * The name defaults to the job's vehicle owner; a name already saved in the report replaces
     * it, and the refusal is restored.
     */
    private void Populate()
    {
        if (PdaApp.getCurrentJob() != null)
            delrep6_name_txt.setText(PdaApp.getCurrentJob().getVehicleOwnerName());

        if (PdaApp.CURRENT_DELIVERY_REPORT != null)
        {
            // A null or empty saved name keeps the vehicle owner's name set above; any other saved
            // name replaces it.
            if (PdaApp.CURRENT_DELIVERY_REPORT.getCustomerName() != null && PdaApp.CURRENT_DELIVERY_REPORT.getCustomerName().length() > 0)
                delrep6_name_txt.setText(PdaApp.CURRENT_DELIVERY_REPORT.getCustomerName());
            delrep6_refuse_sign_chk.setChecked(PdaApp.CURRENT_DELIVERY_REPORT.isCustomerSignatureRefused());
            // Calling the handler directly applies the restored refusal to the views; when refusal
            // is ticked it clears the signature panel and disables the panel and the declaration
            // box.
            delrep6_refuse_sign_chk_click(delrep6_refuse_sign_chk);
        }
    }

    private boolean validateForm()
    {
        // Checks stop at the first failure, in this order: name, then signature unless refused,
        // then declaration unless refused. length() counts any character, so a name made only of
        // spaces passes.
        if ( delrep6_name_txt.length() == 0 ) {

            showMessageDialog("Missing info",  getResources().getString(R.string.delrep6_name_missing_prompt));
            return false;
        }

        if ( delrep6_signature.isEmpty() && !delrep6_refuse_sign_chk.isChecked() ) {

            showMessageDialog("Missing info",  getResources().getString(R.string.general_empty_signature_prompt));
            return false;
        }

        if  (!delrep6_refuse_sign_chk.isChecked()
             && ! delrep6_signature_chk.isChecked())  {

            showMessageDialog("Missing info",  getResources().getString(R.string.general_signature_declaration));
            return false;
        }


        return true;
    }

    private void populateReport()
    {
        PdaApp.CURRENT_DELIVERY_REPORT.setCustomerName( delrep6_name_txt.getEditableText().toString());
        PdaApp.CURRENT_DELIVERY_REPORT.setCustomerSignatureRefused(delrep6_refuse_sign_chk.isChecked());
        // The path and image data are taken from the panel whatever the refusal state.
        PdaApp.CURRENT_DELIVERY_REPORT.setCustomerSignaturePath(delrep6_signature.getSignaturePath());

        PdaApp.CURRENT_DELIVERY_REPORT.setCustomerSignature(delrep6_signature.getImageData());

    }


    private void loadViews()
    {
        delrep6_name_txt = (findViewById(R.id.delrep6_name_txt));
        delrep6_refuse_sign_chk = (findViewById(R.id.delrep6_refuse_sign_chk));
        delrep6_signature = (findViewById(R.id.delrep6_signature));
        delrep6_signature_chk = (findViewById(R.id.delrep6_signature_chk));

        if (PdaApp.CURRENT_DELIVERY_REPORT != null )
        {
            // Both branches tick the box; only its wording follows the damage-drawn flag. With no
            // delivery report, the layout's own text and state stay.
            if (PdaApp.CURRENT_DELIVERY_REPORT.isDamageDrawn())
            {
                delrep6_signature_chk.setChecked(true);
                delrep6_signature_chk.setText("I accept that damage has been recorded");
            }
            else
            {
                delrep6_signature_chk.setChecked(true);
                delrep6_signature_chk.setText("I accept that no additional damage has been recorded");
            }
        }
    }


    public void delrep6_refuse_sign_chk_click(View view)
    {
        if (delrep6_refuse_sign_chk.isChecked())
        {
            delrep6_signature.clear();
            delrep6_signature.setEnabled(false);
            delrep6_signature_chk.setEnabled(false);
        } else
        {
            delrep6_signature.setEnabled(true);
            delrep6_signature_chk.setEnabled(true);
        }
    }

    public void delrep6_clear_sig_btn_click(View view)
    {
        delrep6_signature.clear();
    }



    @Override
    protected void onPreviousButtonClicked()
    {
        // Saved without validateForm, so incomplete entries are still written to the report.
        populateReport();

        Intent returnIntent = new Intent();

        // Result 9 flags that we are going back
        this.setResult(RESULT_BACK, returnIntent);


        finish();
    }

    @Override
    protected void onNextButtonClicked()
    {
        // On failure validateForm has already shown its message; the page stays open and nothing
        // is saved.
        if ( validateForm() == false )

            return;
        populateReport();


        Intent returnIntent = new Intent();
        this.setResult(RESULT_OK, returnIntent);
        finish();
    }
}
