/*
 * Edits free-text comments on the shared current delivery report. Populate copies any saved
 * comments into the text box, and Previous and Next both write the box back before finishing with
 * RESULT_BACK or RESULT_OK. Next does no validation, so an empty box is saved as an empty string.
 * The back key asks first and finishes without saving.
 */
package com.zalrorix.rms.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.R;
import com.zalrorix.rms.ui.dialogs.YesNoPromptDialog;

/**
 * Delivery Report - Any other comments (shared between delivery and recovery reports)
 * Activity xml is delivery_report_5.xml
 */
public class DeliveryReportActivityPart5 extends BaseActivity
{
    EditText delrep5_comments_txt;

    public DeliveryReportActivityPart5()
    {
        super(R.string.delrep5_title,true,true,false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.delivery_report_5);
        // Bound before Populate, which writes into it.
        delrep5_comments_txt = (findViewById(R.id.delrep5_comments_txt));
        Populate();
    }

    private void Populate()
    {
        // With no delivery report, or with null comments, the box keeps its layout text.
        if (PdaApp.CURRENT_DELIVERY_REPORT != null && PdaApp.CURRENT_DELIVERY_REPORT.getComments() != null)
        {
            delrep5_comments_txt.setText(PdaApp.CURRENT_DELIVERY_REPORT.getComments());
        }
    }

    private void populateReport()
    {
        // Needs the delivery report to be set; the box's current text replaces any earlier
        // comments, even when empty.
        PdaApp.CURRENT_DELIVERY_REPORT.setComments( delrep5_comments_txt.getText().toString());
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
                // Finishes without calling populateReport, so typed comments are dropped.
                finish();
                yesNoPromptDialog.dismissDialog();
            }
        });

        yesNoPromptDialog.show();

    }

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

        populateReport();

        Intent returnIntent = new Intent();
        this.setResult(RESULT_OK, returnIntent);
        finish();
    }
}
