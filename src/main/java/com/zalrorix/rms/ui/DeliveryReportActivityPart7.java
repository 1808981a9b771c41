package com.zalrorix.rms.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.R;
import com.zalrorix.rms.ui.dialogs.YesNoPromptDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Delivery Report - Email prompt (shared between delivery and recovery reports)
 * Activity xml is delivery_report_7.xml
 */
public class DeliveryReportActivityPart7 extends BaseActivity
{
    TextView vdrf_email_not_present_lbl;
    TextView vdrf_email_lbl;
    EditText vdrf_email_txt;

    public DeliveryReportActivityPart7()
    {
        super(R.string.vcrf_title,true,true,false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.delivery_report_7);

        LoadViews();
        Populate();
    }


    private void LoadViews()
    {
        vdrf_email_not_present_lbl = (TextView) findViewById(R.id.delrep_email_not_present_label);
        vdrf_email_lbl = (TextView) findViewById(R.id.delrep_email_present1_label);
        vdrf_email_txt = (EditText) findViewById(R.id.delrep_email_txt);
    }


    /**
     * Shows the job's report recipients, masked as on the recovery report, or the not-present
     * label when there are none, and restores the report's email.
     */
    private void Populate()
    {
        List<String> emails = new ArrayList<String>();
        if (PdaApp.getCurrentJob() != null)
            emails = PdaApp.getCurrentJob().getJobEmailReportRecipientList();

        // One line per recipient, keeping only the first one or two characters before the @
        String strEmail = "";
        for (String str : emails)
            strEmail += (strEmail.length() > 0 ? "\n" : "") + str.replaceAll("^([^@]{1,2})([^@]+)(@.*)", "$1****$3");

        // The label's own text is the format string: "es" for several recipients, then the list
        vdrf_email_lbl.setText(String.format(vdrf_email_lbl.getText().toString(), (emails.size() > 1) ? "es" : "", strEmail));
        vdrf_email_lbl.setVisibility(emails.size() > 0 ? View.VISIBLE : View.GONE);
        vdrf_email_not_present_lbl.setVisibility(emails.size() > 0 ? View.GONE : View.VISIBLE);

        if (PdaApp.CURRENT_DELIVERY_REPORT != null)
            vdrf_email_txt.setText(PdaApp.CURRENT_DELIVERY_REPORT.getCustomerEmail());
    }

    /**
     * The field text is always written, so an empty field stores an empty email.
     */
    private void populateReport()
    {
        PdaApp.CURRENT_DELIVERY_REPORT.setCustomerEmail(vdrf_email_txt.getText().toString());
    }




    /**
     * Yes finishes without saving the email or setting a result, so the caller receives
     * RESULT_CANCELED.
     */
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
                finish();
                yesNoPromptDialog.dismissDialog();
            }
        });

        yesNoPromptDialog.show();

    }

    /**
     * Saves without the format check, so an invalid address typed here is kept when going back.
     */
    @Override
    protected void onPreviousButtonClicked()
    {


        populateReport();

        Intent returnIntent = new Intent();

        // Result 9 flags that we are going back
        this.setResult(RESULT_BACK, returnIntent);


        finish();
    }

    @Override
    protected void onNextButtonClicked()
    {
        // An empty email is allowed. Any other text must match Patterns.EMAIL_ADDRESS as a whole,
        // because matches() requires the full text to match.
        if ( !vdrf_email_txt.getText().toString().equals("")
             && ! Patterns.EMAIL_ADDRESS.matcher(vdrf_email_txt.getText()).matches())
        {
            showMessageDialog("Invalid Email", getResources().getString(R.string.general_email_address_invalid));
            return;
        }

        populateReport();

        Intent returnIntent = new Intent();
        this.setResult(RESULT_OK, returnIntent);
        finish();
    }
}
