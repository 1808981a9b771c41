/*
 * Asks whether the vehicle is delivered in the same condition it was recovered in, and returns the
 * answer to the caller as RESULT_DELIVERY_REPORT_SAME_CONDITION or
 * RESULT_DELIVERY_REPORT_NOT_SAME_CONDITION. It can also open the current job's recovery report
 * read-only, and Back asks before closing.
 */
package com.zalrorix.rms.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.R;
import com.zalrorix.rms.ui.dialogs.YesNoPromptDialog;

public class DeliveryReportActivityPart1 extends BaseActivity {

    public DeliveryReportActivityPart1() {
        super(R.string.delrep1_title, false, false, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.delivery_report_1);
    }

    public void delrep1_no_btn_click(View v) {
        final Intent intent = new Intent();
        setResult(RESULT_DELIVERY_REPORT_NOT_SAME_CONDITION, intent);
        finish();
    }

    public void delrep1_yes_btn_click(View v) {
        final Intent intent = new Intent();
        setResult(RESULT_DELIVERY_REPORT_SAME_CONDITION, intent);
        finish();
    }

    /**
     * Loads the recovery report by the current job's send id into the shared
     * PdaApp.CURRENT_RECOVERY_REPORT, replacing whatever it held, then opens the first recovery
     * screen with READ_ONLY_FLAG set; startActivity is used, so no result comes back.
     */
    public void delivery_report_view_recovery_button_click(View v) {
        PdaApp.CURRENT_RECOVERY_REPORT = recoveryConditionReportManager.getRecoveryReportById(PdaApp
                .getCurrentJob().getJobSendId());

        final Intent intent = new Intent(this, RecoveryReportActivityPart1.class);
        intent.putExtra("READ_ONLY_FLAG", true);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {

        final YesNoPromptDialog yesNoPromptDialog = new YesNoPromptDialog(this, "",
                getString(R.string.delrep1_quit_prompt), null);
        yesNoPromptDialog.setOnYesClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Confirming closes without setting a result, so the caller receives the default
                // cancelled result.
                finish();
                yesNoPromptDialog.dismissDialog();
            }
        });
        yesNoPromptDialog.show();
    }

    @Override
    protected void onPreviousButtonClicked() {
    }

    @Override
    protected void onNextButtonClicked() {
    }
}
