/*
 * Shows one waiver's items as three-state check boxes and stores the answers in the app-wide
 * PdaApp.CURRENT_WAIVER_REPORT. onCreate reads the waiver id from the intent, and Populate records
 * that id on the shared report, builds one box per item and restores any ticks and crosses the
 * report already holds. The Next button requires every box to be answered, rebuilds the report's
 * item lists from the boxes and returns RESULT_OK. Back and Previous both ask to quit; confirming
 * sets the shared report to null and closes the screen, which discards the waiver.
 */
package com.zalrorix.rms.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.R;
import com.zalrorix.rms.dbentities.PdaWaiverEntity;
import com.zalrorix.rms.dbentities.PdaWaiverItemEntity;
import com.zalrorix.rms.entities.CustomerWaiverReportEntity;
import com.zalrorix.rms.entityManagers.WaiverManager;
import com.zalrorix.rms.ui.dialogs.YesNoPromptDialog;
import com.zalrorix.rms.ui.widgets.ThreeStateButton;
import com.zalrorix.rms.ui.widgets.ThreeStateCheckBox;

import java.util.List;

public class CustomerWaiverItemsActivity extends BaseActivity {
    /**
     * Intent extra key carrying the waiver id; it is read as an int, with -1 meaning absent.
     */
    public static final String CUSTOMER_WAIVER_WAIVER_ID = "com.zalrorix.rms.PDA_WAIVER_ID";

    /**
     * Holds only the generated boxes; onNextButtonClicked casts every child to ThreeStateCheckBox,
     * so nothing else may be added to it.
     */
    LinearLayout customer_waiver_items_container;

    public CustomerWaiverItemsActivity() {
        super(R.string.customer_waiver_items_title, true, true, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_waiver_items);

        // With no id in the intent, Populate is not run and the screen shows no items.
        int pdaWaiverId = getIntent().getIntExtra(CUSTOMER_WAIVER_WAIVER_ID, -1);
        if (pdaWaiverId != -1)
            Populate(pdaWaiverId);
    }

    private void Populate(final int waiverId) {
        // The report is created here when absent so the waiver id is kept even on the first visit;
        // an existing report keeps its earlier answers.
        if (PdaApp.CURRENT_WAIVER_REPORT == null) {
            PdaApp.CURRENT_WAIVER_REPORT = new CustomerWaiverReportEntity();
        }
        PdaApp.CURRENT_WAIVER_REPORT.setWaiverId(waiverId);

        // Fill Title with Waiver Name
        final PdaWaiverEntity pdaWaiver = WaiverManager.getInstance().getPdaWaiverById(waiverId);
        // The title string holds a $WaiverName$ placeholder that is replaced with the waiver's
        // name; if the waiver is not found, SetHeaderTitle is not called and the header keeps its
        // default.
        if (pdaWaiver != null)
            SetHeaderTitle(getString(R.string.customer_waiver_items_title).replace("$WaiverName$",
                    pdaWaiver.getPdaWaiverName()));

        // LoadViews
        customer_waiver_items_container = (LinearLayout) findViewById(R.id.customer_waiver_items_container);

        List<PdaWaiverItemEntity> pdaWaiverItems = WaiverManager.getInstance().getPdaWaiverItemByWaiverId(waiverId);

        if (pdaWaiverItems.size() > 0) {
            for (PdaWaiverItemEntity waiverItem : pdaWaiverItems) {
                // Each box starts UNPRESSED with unpressed selection disallowed, and carries the
                // item id so that answers can be matched back to waiver items.
                ThreeStateCheckBox threestate = new ThreeStateCheckBox(this, false);
                final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                threestate.setLayoutParams(params);

                threestate.setText(waiverItem.getPdaWaiverItemText());
                threestate.setItemId(waiverItem.getPdaWaiverItemId());
                threestate.setDrawShadowEnabled(false);
                threestate.setAllowUnpressedSelection(false);
                threestate.setState(ThreeStateButton.TriButtonState.UNPRESSED);

                customer_waiver_items_container.addView(threestate);
            }
            // Restoring runs after all boxes exist so each child can be matched by its item id; a
            // ticked entry wins over a crossed one for the same id, and ids in neither list stay
            // UNPRESSED.
            if (PdaApp.CURRENT_WAIVER_REPORT != null) {
                ThreeStateCheckBox wChk;
                for (int i = 0; i < customer_waiver_items_container.getChildCount(); i++) {

                    wChk = (ThreeStateCheckBox) customer_waiver_items_container.getChildAt(i);
                    if (PdaApp.CURRENT_WAIVER_REPORT.doesItemExistsInWaiverTickedItemsList(wChk.getItemId())) {
                        wChk.setState(ThreeStateButton.TriButtonState.TICKED);
                    } else if (PdaApp.CURRENT_WAIVER_REPORT.doesItemExistsInWaiverCrossedItemsList(wChk.getItemId())) {
                        wChk.setState(ThreeStateButton.TriButtonState.CROSSED);
                    }
                }
            }
        } else {
            // With an empty item list no boxes are added, so only this message is shown.
            showMessageDialog("Nothin Found", getResources().getString(R.string.waiver_no_items_found_msg));
        }

    }

    /**
     * Shared by Back and Previous; the second dialog button is labelled with the not-now text, and
     * only the yes listener is set here.
     */
    private void showWaiverQuitPrompt() {
        final YesNoPromptDialog dialog = new YesNoPromptDialog(this, "",
                getString(R.string.customer_waiver_quit_prompt), getString(R.string.general_not_now_button));
        dialog.setOnYesClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the shared report before finish means reopening the waiver starts with
                // no stored answers.
                PdaApp.CURRENT_WAIVER_REPORT = null;
                // Say goodbay to activity
                finish();
            }
        });
        dialog.show();
    }

    @Override
    public void onBackPressed() {

        showWaiverQuitPrompt();
    }

    @Override
    protected void onPreviousButtonClicked() {
        showWaiverQuitPrompt();
    }

    @Override
    protected void onNextButtonClicked() {
        // Populate Waiver
        if (PdaApp.CURRENT_WAIVER_REPORT == null) {
            // Created here as well, so Next still works if no report exists yet.
            PdaApp.CURRENT_WAIVER_REPORT = new CustomerWaiverReportEntity();
        }
        // Assumes a current job exists; its send id and the driver id are stamped on the report at
        // each save.
        PdaApp.CURRENT_WAIVER_REPORT.setJobSendId(PdaApp.getCurrentJob().getJobSendId());
        PdaApp.CURRENT_WAIVER_REPORT.setDriverId(getDriverId());

        // Emptied before the loop, which then re-adds one id per ticked or crossed box; the exists
        // checks stop an id from being listed twice.
        PdaApp.CURRENT_WAIVER_REPORT.emptyWaiverItemsList();

        ThreeStateCheckBox tsChk;
        for (int i = 0; i < customer_waiver_items_container.getChildCount(); i++) {
            tsChk = (ThreeStateCheckBox) customer_waiver_items_container.getChildAt(i);
            // Any box left UNPRESSED or in an unknown state stops the save with a toast and keeps
            // the screen open, so the caller only receives RESULT_OK when every item has an
            // answer.
            if (tsChk.getState() == ThreeStateButton.TriButtonState.UNKNOWN_BUTTON_STATE
                    || tsChk.getState() == ThreeStateButton.TriButtonState.UNPRESSED) {
                showToast(getResources().getString(R.string.waiver_incomplete));
                return;
            } else if (tsChk.getState() == ThreeStateButton.TriButtonState.TICKED) {
                if (!PdaApp.CURRENT_WAIVER_REPORT.doesItemExistsInWaiverTickedItemsList(tsChk.getItemId())) {
                    PdaApp.CURRENT_WAIVER_REPORT.AddToWaiverTickedItemsList(tsChk.getItemId());
                }
            } else if (tsChk.getState() == ThreeStateButton.TriButtonState.CROSSED) {
                if (!PdaApp.CURRENT_WAIVER_REPORT.doesItemExistsInWaiverCrossedItemsList(tsChk.getItemId())) {
                    PdaApp.CURRENT_WAIVER_REPORT.AddToWaiverCrossedItemsList(tsChk.getItemId());
                }
            }
        }

        // An empty intent is returned; the answers travel through the shared report, not through
        // the result.
        final Intent intent = new Intent();
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
