/*
 * Shows one check box per items-present value and records the checked ones in the shared
 * PdaApp.CURRENT_DELIVERY_REPORT. Populate builds the boxes from the parameter list, then applies
 * the recovery report by checking the items it holds and disabling the rest, and then applies any
 * delivery report, whose checked state overrides the recovery one. Next and Previous both save
 * through populateReport, which creates a report marked as not the same condition if none exists,
 * and then return RESULT_OK or RESULT_BACK.
 */
package com.zalrorix.rms.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.R;
import com.zalrorix.rms.dbentities.ItemsPresentEntity;
import com.zalrorix.rms.entities.DeliveryReportEntity;
import com.zalrorix.rms.ui.dialogs.YesNoPromptDialog;
import com.zalrorix.rms.ui.widgets.ItemsPresentCheckbox;

import java.util.Date;
import java.util.List;

public class DeliveryReportActivityPart3 extends BaseActivity {

    /**
     * Holds only ItemsPresentCheckbox children; the loops below cast each child to that type.
     */
    LinearLayout delrep3_itemsPresentContainer;


    public DeliveryReportActivityPart3() {
        super(R.string.delrep3_title, true, true, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.delivery_report_3);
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

    private void Populate() {

        // Add a checkbox for every items-present value
        delrep3_itemsPresentContainer = (LinearLayout) findViewById(R.id.delrep3_itemsPresentContainer);


        final List<ItemsPresentEntity> itemsPresentEntities = paramsManager.getAllItemsPresents();
        ItemsPresentCheckbox itemsPresentCheckbox;
        for (final ItemsPresentEntity ipe : itemsPresentEntities) {
            itemsPresentCheckbox = new ItemsPresentCheckbox(this);

            itemsPresentCheckbox.setItemsPresentEntity(ipe);
            delrep3_itemsPresentContainer.addView(itemsPresentCheckbox);
        }

        // Populate Items Present from Recovery Report
        if (PdaApp.CURRENT_RECOVERY_REPORT != null) {
            ItemsPresentCheckbox ipc;
            for (int i = 0; i < delrep3_itemsPresentContainer.getChildCount(); i++) {
                ipc = (ItemsPresentCheckbox) delrep3_itemsPresentContainer.getChildAt(i);
                if (PdaApp.CURRENT_RECOVERY_REPORT.hasItemsPresentEntity(ipc.getItemsPresentEntity())) {
                    ipc.SetChecked(true);
                } else {
                    ipc.SetChecked(false);
                    ipc.setEnabled(false);
                }
            }
        }

        // Populate Items Present from Delivery Report
        if (PdaApp.CURRENT_DELIVERY_REPORT != null) {
            ItemsPresentCheckbox ipc;
            for (int i = 0; i < delrep3_itemsPresentContainer.getChildCount(); i++) {
                ipc = (ItemsPresentCheckbox) delrep3_itemsPresentContainer.getChildAt(i);
                if (PdaApp.CURRENT_DELIVERY_REPORT.hasItemsPresentEntity(ipc.getItemsPresentEntity())) {
                    ipc.SetChecked(true);
                } else {
                    ipc.SetChecked(false);
                }
            }
        }
    }

    public void items_present_text_click(View v) {
        // The clicked text view sits two levels inside its ItemsPresentCheckbox, so the
        // grandparent is cast and toggled.
        final ItemsPresentCheckbox ipc = (ItemsPresentCheckbox) v.getParent().getParent();
        ipc.toggle();
    }

    private void populateReport() {
        // Make Delivery report if not exists
        if (PdaApp.CURRENT_DELIVERY_REPORT == null) {
            PdaApp.CURRENT_DELIVERY_REPORT = new DeliveryReportEntity();
            PdaApp.CURRENT_DELIVERY_REPORT.setDateTime(new Date());
            PdaApp.CURRENT_DELIVERY_REPORT.setJobSendId(PdaApp.getCurrentJob().getJobSendId());
            PdaApp.CURRENT_DELIVERY_REPORT.setDriverId(getDriverId());
            PdaApp.CURRENT_DELIVERY_REPORT.setSameConditionAcceptance(false);
        }
        // Populate ItemsPresent
        PdaApp.CURRENT_DELIVERY_REPORT.setItemsPresentValues(0L);

        ItemsPresentCheckbox ipc;
        for (int i = 0; i < delrep3_itemsPresentContainer.getChildCount(); i++) {
            ipc = (ItemsPresentCheckbox) delrep3_itemsPresentContainer.getChildAt(i);
            // The has check keeps an item from being added twice.
            if (ipc.IsChecked() && !PdaApp.CURRENT_DELIVERY_REPORT.hasItemsPresentEntity(ipc.getItemsPresentEntity())) {
                PdaApp.CURRENT_DELIVERY_REPORT.addItemsPresentEntity(ipc.getItemsPresentEntity());
            }
        }

    }

    @Override
    protected void onPreviousButtonClicked() {
        // Previous saves the selection too, so a later visit to this screen restores it from the
        // delivery report.
        populateReport();
        final Intent intent = new Intent();
        setResult(RESULT_BACK, intent);
        finish();
    }

    @Override
    protected void onNextButtonClicked() {
        populateReport();
        final Intent intent = new Intent();
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
