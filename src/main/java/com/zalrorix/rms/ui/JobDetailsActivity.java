/*
 * Shows the job held in PdaApp's current job and lets the driver move it through its status steps,
 * fill in condition and waiver reports, record speedo, fault and outcome, and hand the job to
 * other drivers. populateFromJob copies the current job into the text views, and
 * onCreateOptionsMenu rebuilds the menu from the job status and configuration; most handlers call
 * both again after changing the job. Each status change opens a date-time dialog, checks the
 * chosen time against the previous step's time, sends a message through messageManager and saves
 * the job through jobsManager. Multi-part reports are chained through onActivityResult by request
 * code and share their half-built data in PdaApp's static report fields. Two broadcast receivers,
 * registered in onCreate and removed in onDestroy, close the screen or reload it when a broadcast
 * names the same job send id.
 */
package com.zalrorix.rms.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zalrorix.rms.NotificationUtils;
import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.R;
import com.zalrorix.rms.config.ConfigManager;
import com.zalrorix.rms.dbentities.ANSFaultCodeEntity;
import com.zalrorix.rms.dbentities.ANSOutcomeCodeEntity;
import com.zalrorix.rms.dbentities.DriverEntity;
import com.zalrorix.rms.dbentities.JobPartsEntity;
import com.zalrorix.rms.dbentities.JobPdaWaiverEntity;
import com.zalrorix.rms.dbentities.OutcomeCodeEntity;
import com.zalrorix.rms.dbentities.PdaWaiverEntity;
import com.zalrorix.rms.dbentities.PdaWaiverItemEntity;
import com.zalrorix.rms.entityManagers.DriverActivityManager;
import com.zalrorix.rms.entityManagers.DriverManager;
import com.zalrorix.rms.entityManagers.JobPartsManager;
import com.zalrorix.rms.entityManagers.JobsManager;
import com.zalrorix.rms.entityManagers.ParamsManager;
import com.zalrorix.rms.entityManagers.TextMessagesManager;
import com.zalrorix.rms.entityManagers.VehicleInspectionManager;
import com.zalrorix.rms.entityManagers.WaiverManager;
import com.zalrorix.rms.enums.JobStatus;
import com.zalrorix.rms.enums.JobType;
import com.zalrorix.rms.enums.PdaWaiverType;
import com.zalrorix.rms.enums.RMSJobType;
import com.zalrorix.rms.enums.SystemTypes;
import com.zalrorix.rms.messages.MessageManager;
import com.zalrorix.rms.ui.dialogs.YesNoPromptDialog;
import com.zalrorix.rms.ui.widgets.DateTimePicker;
import com.zalrorix.rms.utils.DisplayUtils;
import com.zalrorix.rms.utils.VehicleChecksUtils;

import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Screen for the job held in PdaApp.getCurrentJob(); almost every method reads and writes that
 * shared object instead of a local copy, so anything that replaces or clears the current job
 * elsewhere changes what this screen shows and what its handlers save. Fields such as
 * messageManager, jobsManager, configManager and the request codes are used here but are not
 * declared in this class.
 */
public class JobDetailsActivity extends BaseActivity {

    private TextView job_account;
    private TextView job_vehicle;
    private TextView job_fault;
    private TextView job_owner_phone;
    /**
     * Holds fuel type, gearbox type and passenger count on one line, joined as "<fuel> / <gearbox>
     * / <count>" by populateFromJob; it is bound to R.id.job_f_t_p.
     */
    private TextView job_flc;
    private TextView job_owner_alt_phone;
    private TextView job_owner_member_no;
    /**
     * Holds the job notes, bound to R.id.job_notes; job_redeploy_ok_button_click puts formatted
     * redeploy notes in front of the same job field before the screen closes.
     */
    private TextView job_flc_notes;

    private TextView job_speedo;
    private TextView job_outcome;
    private TextView job_outcome_notes;
    private TextView job_destination;

    /**
     * Bound anew each time promptForOutcomeDetails inflates the speedo layout;
     * job_speedo_prompt_next_button_click reads it, so it only has meaning after that prompt has
     * been built at least once.
     */
    private EditText job_update_speedo_text;

    private TextView job_status_datetime;

    private TextView job_owner;
    /**
     * Speedo dialog, kept as a field so the fault and outcome steps can hide it, show it again on
     * Back, and finally dismiss it in completeJobOutComePrompt.
     */
    private AlertDialog job_odometer_prompt;
    /**
     * Outcome spinner for ANS-standard jobs; row 0 is a placeholder, so getSelectedOutcomeCode
     * treats only positions above 0 as a choice.
     */
    private Spinner job_update_outcome_code_spinner;
    private EditText job_update_outcome_text;
    private AlertDialog job_outcome_prompt;
    /**
     * Both fault spinners are rebound by every call to showFaultPrompt; the category spinner's
     * listener fills the description spinner for the chosen category.
     */
    private Spinner job_update_fault_desc_spinner;
    private Spinner job_update_fault_category_spinner;
    private AlertDialog job_fault_prompt;

    /**
     * Free-text outcome field with suggestions, used in place of the spinner when the job is not
     * ANS-standard; getSelectedOutcomeCode returns its text as typed.
     */
    private AutoCompleteTextView job_update_outcome_code_txt;
    private ArrayAdapter<String> outcomeCodeAdp;
    /**
     * The redeploy, add-service and waiver dialogs are kept so their OK handlers can dismiss the
     * instance that was last shown.
     */
    private AlertDialog redeploy_job_alert;
    private AlertDialog deploy_job_to_another_source_alert;
    private AlertDialog waiver_type_select;
    /**
     * Shared by the redeploy and add-service dialogs: whichever of them was built last owns these
     * two views, and both OK handlers cast the selected item to DriverEntity.
     */
    private Spinner accept_ans_job_driver_spinner;
    private EditText accept_ans_job_notes_text;

    protected BroadcastReceiver closeCurrentJobReceiver; // BroadcastReceiver for closing the current job
    /**
     * Last Menu passed to onCreateOptionsMenu; the status handlers pass it back in to rebuild the
     * items in place. While it is still null those calls return true without changing anything.
     */
    private Menu myMenu;
    private TextView job_prebook_datetime_header;
    private TextView job_prebook_datetime;
    private TextView job_agent_no;
    private TextView job_agent_no_lbl;
    private ScrollView job_details_scroll_view;
    private TextView job_added_parts_header_txt;
    private TextView job_added_parts_txt;
    private Spinner waiver_type_select_name_spinner;
    /**
     * Name shown in the take-back prompt and in the success toast; TakeBackJob resets it to "N/A"
     * and keeps that value when the redeployed driver id matches no stored driver.
     */
    private String redeployedDriverName = "";
    private TextView job_location;

    /**
     * Filled when the driver taps a row in ChooseAPhoneNumberToCall and read by its Call button;
     * pressing Call before tapping a row uses whatever an earlier choice left, or null, which
     * CallCustomer reports as an invalid number.
     */
    private String chosenPhone;
    private ImageView menu_option;
    /**
     * Reloads the job and refreshes the views when a matching update broadcast arrives; registered
     * in onCreate and removed in onDestroy.
     */
    protected BroadcastReceiver updateCurrentJobReceiver;


    /**
     * True only while the speedo and outcome prompts were opened by the Complete action with
     * forced mileage and outcome. It makes those prompts insist on input and, once the outcome is
     * saved, chains into enterCompleteDetailsAndPopulateJob; the Speedo/Outcome menu item and
     * completeJobOutComePrompt set it back to false.
     */
    boolean inCompleteProcess = false;

    /**
     * Hands the header title resource and three flags to BaseActivity; their effect is defined
     * there.
     */
    public JobDetailsActivity() {
        super(R.string.job_list_title, true, false, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Binds the views and registers both receivers but fills in nothing; onPostCreate does
        // that after it settles which job is current.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.job_details);
        LoadViews();
        // Register receivers to close or update the current job
        closeCurrentJobReceiver = new CloseCurrentJobReceiver();
        // The receiver acts only when the broadcast's job send id extra equals the current job's
        // send id, so broadcasts about other jobs are ignored.
        registerReceiver(closeCurrentJobReceiver, new IntentFilter("com.zalrorix.rms.ACTION_CLOSE_CURRENT_JOB"));

        updateCurrentJobReceiver = new UpdateCurrentJobReceiver();
        registerReceiver(updateCurrentJobReceiver, new IntentFilter("com.zalrorix.rms.ACTION_UPDATE_CURRENT_JOB"));

        // Wires the footer menu image, which goes through the forced daily check before it opens
        // the options menu.
        setMenuOptionBtn();
    }

    /**
     * The footer image may be absent from the layout; then no click handler is attached and the
     * options menu is reached through the platform's own menu controls.
     */
    private void setMenuOptionBtn() {
        menu_option = (ImageView) findViewById(R.id.footer_menu_option);
        if (menu_option != null) {
            menu_option.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    menuOptionBtnClicked();
                }
            });
        }

    }

    @Override
    public void onDestroy() {
        // Unregisters both receivers created in onCreate; the null checks cover a receiver that
        // was never created.
        super.onDestroy();
        if (closeCurrentJobReceiver != null) {
            // We need to unregister the receiver in order to avoid receiving
            // duplicate messages.
            this.unregisterReceiver(closeCurrentJobReceiver);
        }
        if (updateCurrentJobReceiver != null) {
            // We need to unregister the receiver in order to avoid receiving
            // duplicate messages.
            this.unregisterReceiver(updateCurrentJobReceiver);
        }
    }

    /**
     * Invoked while the menu option button from the app footer is clicked.
     */
    private void menuOptionBtnClicked() {

        // Logs the tap, waits briefly on the UI thread, then either forces the daily vehicle check
        // or opens the options menu.
        PdaApp.logToLogFile("Job bottom menu options clicked");
        try {
            // Sleeps 150 ms on the UI thread before deciding; an interruption only prints a stack
            // trace and the method carries on.
            Thread.sleep(150);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The forced prompt needs all three: the option equals exactly "Forced", the daily
        // inspection for this vehicle and driver is overdue, and the vehicle is ready for
        // inspection. Any other combination opens the menu at once. equals is called on the config
        // value, so a null option would throw here.
        String dailyVehicleCheckOption = configManager.getDailyVehicleCheckOption();
        if (dailyVehicleCheckOption.equals("Forced") &&
                VehicleInspectionManager.getInstance().isDailyVehicleInspectionOverdue(getVehicleId(), getDriverId())
                && VehicleChecksUtils.isReadyForInspection(getVehicleId())) {
            // Only a Yes handler is set and no third button text is given; the options menu stays
            // closed unless the check is done and returns OK.
            YesNoPromptDialog yesNoPromptDialog = new YesNoPromptDialog(JobDetailsActivity.this,
                    "", getString(R.string.job_details_daily_check_forced),
                    null);
            yesNoPromptDialog.setOnYesClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clear-top together with single-top brings an inspection screen already in
                    // this task to the front and delivers the intent to it, instead of stacking
                    // another copy.
                    Intent intent = new Intent(JobDetailsActivity.this, VehicleInspectionActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("VehicleInspectionActivity.READ_ONLY", false);
                    intent.putExtra("VehicleInspectionActivity.INSPECTION_ID", 0);
                    // Daily vehicle check request
                    startActivityForResult(intent, REQUEST_CODE_FORCE_DAILY_CHECK);
                    // The result arrives in onActivityResult under REQUEST_CODE_FORCE_DAILY_CHECK,
                    // which opens the options menu on OK.
                    yesNoPromptDialog.dismissDialog();
                }
            });
            yesNoPromptDialog.show();
        } else {
            // No forced check is pending, so the menu opens directly.
            openOptionsMenu();
        }
    }

    /**
     * Invoked after the onCreate() has finished, ensuring the options menu is
     * forced on the menu bar.
     */
    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        // Runs after onCreate, so the views exist before the job is chosen and shown.
        super.onPostCreate(savedInstanceState);
        // A launch carrying REDEPLOYED_JOB_SEND_ID makes the stored job with that send id current;
        // without the extra the default -1 keeps whatever job the caller already put in PdaApp.
        int jobId = getIntent().getIntExtra("REDEPLOYED_JOB_SEND_ID", -1);
        if (jobId != -1) {
            PdaApp.setCurrentJob(JobsManager.getInstance().getJobByJobSendId(jobId));
        }
        // Now cancel the notification for this job
        NotificationUtils.GetInstance().cancel(PdaApp.getCurrentJob().getJobSendId());
        // The notification cancel and this refresh both read the job settled above, so the
        // replacement must come first; the cancel dereferences the current job, so a job has to be
        // set by this point.
        populateFromJob();
    }


    /**
     * Populates the layout using the job object.
     */
    private void populateFromJob() {

        // Returns without touching the views when no job is current. The status changes, the
        // outcome update and the update broadcast all refresh the screen through this method.
        if (PdaApp.getCurrentJob() != null) {
            //Job is a prebooked job
            if (PdaApp.getCurrentJob().isJobPreBooked()) {
                // Prebooked jobs show their earliest and latest booking times;
                // populatePrebookDateTime makes those views visible.
                populatePrebookDateTime();
            }
            // Title example: job number 1234 whose status prints as ON_ROUTE gives "Job #: 1234
            // (ON ROUTE)", since each underscore becomes a space.
            SetHeaderTitle("Job #: " + PdaApp.getCurrentJob().getJobNumber() + " (" + PdaApp.getCurrentJob().getJobStatus().toString().replace("_", " ") + ")");
            // Account name and order number share one view as "<account> / <order>"; string
            // concatenation prints a null part as the word null.
            String jobOrderNoInfo = (PdaApp.getCurrentJob().getAccountName() + " / " + PdaApp.getCurrentJob().getJobOrderNumber());
            job_account.setText(jobOrderNoInfo);
            // The agent number and its label are shown only for a non-empty contract code. The
            // non-empty branch sets text but not visibility, so once hidden on this screen they
            // stay hidden on later refreshes.
            if (PdaApp.getCurrentJob().getJobContractCode() != null && !PdaApp.getCurrentJob().getJobContractCode().equals(""))
                job_agent_no.setText(PdaApp.getCurrentJob().getJobContractCode());
            else {
                job_agent_no.setVisibility(View.GONE);
                job_agent_no_lbl.setVisibility(View.GONE);
            }
            // Location, vehicle, fault and destination are set with no fallback; TextView shows a
            // null value as empty text.
            job_location.setText(PdaApp.getCurrentJob().getVehicleLocation());
            job_vehicle.setText(PdaApp.getCurrentJob().getVehicleDetails());    //vehicle
            job_fault.setText(PdaApp.getCurrentJob().getFaultDetails()); //fault
            //owner
            if (PdaApp.getCurrentJob().getVehicleOwnerName() != null && PdaApp.getCurrentJob().getVehicleOwnerName().length() > 0)
                job_owner.setText(PdaApp.getCurrentJob().getVehicleOwnerName());
            else
                job_owner.setText(R.string.job_details_no_name);
            //owner phone
            if (PdaApp.getCurrentJob().getOwnerPhoneNumber() != null && PdaApp.getCurrentJob().getOwnerPhoneNumber().length() > 0)
                job_owner_phone.setText(PdaApp.getCurrentJob().getOwnerPhoneNumber());
            else
                job_owner_phone.setText(R.string.job_details_no_phone);
            //owner alternate phone
            if (PdaApp.getCurrentJob().getOwnerAltPhoneNumber() != null && PdaApp.getCurrentJob().getOwnerAltPhoneNumber().length() > 0)
                job_owner_alt_phone.setText(PdaApp.getCurrentJob().getOwnerAltPhoneNumber());
            else
                job_owner_alt_phone.setText(R.string.job_details_no_alt_phone);

            // Like the owner name and phone fields above, the member number falls back to a
            // placeholder string resource when it is null or empty, so a missing value does not
            // leave the row blank.
            if (PdaApp.getCurrentJob().getJobOwnerMemberNo() != null && PdaApp.getCurrentJob().getJobOwnerMemberNo().length() > 0)
                job_owner_member_no.setText(PdaApp.getCurrentJob().getJobOwnerMemberNo());
            else
                job_owner_member_no.setText(R.string.job_details_no_member_no);

            job_destination.setText(PdaApp.getCurrentJob().getVehicleDestination()); //destination
            //Fuel type, gearbox type and passenger count - 3 fields on 1
            job_flc.setText(
                    PdaApp.getCurrentJob().getFuelTypeStr() + " / " + PdaApp.getCurrentJob().getGearboxTypeStr() + " / " + PdaApp.getCurrentJob().getPassengerCount()
            );
            //Job notes
            job_flc_notes.setText(PdaApp.getCurrentJob().getJobNotes());

            // Speedo, outcome code and outcome notes show what job_speedo_prompt_next_button_click
            // and completeJobOutComePrompt last put on the job.
            job_speedo.setText(PdaApp.getCurrentJob().getJobSpeedo()); //speedo
            job_outcome.setText(PdaApp.getCurrentJob().getJobOutcome()); //outcome
            job_outcome_notes.setText(PdaApp.getCurrentJob().getJobOutcomeNotes());
            // Status times and parts are rebuilt from scratch on each call, so populateFromJob can
            // be repeated after every change without stacking text.
            populateStatusDateTime();
            populateAddedParts();
        }
    }

    /**
     * Called only for prebooked jobs; it makes both views visible, and nothing in this class hides
     * them again. The text has two lines, "Earliest : <time>" and "Latest : <time>", each
     * formatted by DisplayUtils.formatDateAsDDMMYYHHMM and split by the platform line separator.
     */
    private void populatePrebookDateTime() {
        job_prebook_datetime_header.setVisibility(View.VISIBLE);
        job_prebook_datetime.setVisibility(View.VISIBLE);
        String dateTimes = "Earliest : " + DisplayUtils.formatDateAsDDMMYYHHMM(PdaApp.getCurrentJob().getJobBookEarliestDateTime())
                + System.getProperty("line.separator");

        dateTimes += "Latest : " + DisplayUtils.formatDateAsDDMMYYHHMM(PdaApp.getCurrentJob().getJobBookLatestDateTime());
        job_prebook_datetime.setText(dateTimes);
    }

    /**
     * Populates the status date time field
     */
    private void populateStatusDateTime() {

        // A step's line is added only when every earlier step time is set, following the status
        // order. Example: on-route and clear times set but at-scene null shows only the On Route
        // line, because the clear check sits inside the at-scene check.
        String statusDateTime = "";

        if (PdaApp.getCurrentJob().getJobOnRouteDateTime() != null) {
            statusDateTime = "On Route : " + DisplayUtils.formatDateAsDDMMYYHHMM(PdaApp.getCurrentJob().getJobOnRouteDateTime()) + System.getProperty("line.separator");

            if (PdaApp.getCurrentJob().getJobAtSceneDateTime() != null) {
                statusDateTime += "At Scene : " + DisplayUtils.formatDateAsDDMMYYHHMM(PdaApp.getCurrentJob().getJobAtSceneDateTime()) + System.getProperty("line.separator");

                if (PdaApp.getCurrentJob().getJobClearDateTime() != null) {
                    statusDateTime += "Clear : " + DisplayUtils.formatDateAsDDMMYYHHMM(PdaApp.getCurrentJob().getJobClearDateTime()) + System.getProperty("line.separator");

                    if (PdaApp.getCurrentJob().getJobCompleteDateTime() != null) {
                        statusDateTime += "Complete : " + DisplayUtils.formatDateAsDDMMYYHHMM(PdaApp.getCurrentJob().getJobCompleteDateTime()) + System.getProperty("line.separator");
                    }
                }
            }
        }

        job_status_datetime.setText(statusDateTime);
        // Redeployed jobs show these times in dark blue; no branch resets the colour, so the view
        // keeps it on later refreshes of this screen.
        if (PdaApp.getCurrentJob().isJobRedeployed()) {
            job_status_datetime.setTextColor(ContextCompat.getColor(PdaApp.context, R.color.dark_blue));
        }
    }

    /**
     * Add the parts stored for this job to the view
     * in the Job details tab.
     */
    private void populateAddedParts() {
        // Builds one line per part as "<part number> - Qty: <quantity>", each ending in the line
        // separator. Parts are looked up by the job number parsed with Integer.valueOf, so a
        // non-numeric job number throws NumberFormatException here.
        String partDetails = "";
        List<JobPartsEntity> parts = JobPartsManager.getInstance().getByJobId(Integer.valueOf(PdaApp.getCurrentJob().getJobNumber()));
        // With no parts both the header and the list are hidden; with any parts both are shown, so
        // a part added later makes them reappear.
        if (parts != null && parts.size() > 0) {
            job_added_parts_txt.setVisibility(View.VISIBLE);
            job_added_parts_header_txt.setVisibility(View.VISIBLE);
            for (JobPartsEntity partsEntity : parts) {
                partDetails += partsEntity.getJobPartNumber() + " - Qty: " + partsEntity.getJobPartQty() + System.getProperty("line.separator");
            }
        } else {
            job_added_parts_header_txt.setVisibility(View.GONE);
            job_added_parts_txt.setVisibility(View.GONE);
        }
        // The text is set even when empty, so a refresh after all parts are gone clears the old
        // list.
        job_added_parts_txt.setText(partDetails);
    }

    /**
     * Must run after setContentView(R.layout.job_details); an id missing from that layout leaves
     * its field null, and the first setText on it in populateFromJob throws.
     */
    private void LoadViews() {
        job_account = (TextView) findViewById(R.id.job_account);
        job_location = (TextView) findViewById(R.id.job_location);
        job_vehicle = (TextView) findViewById(R.id.job_vehicle);
        job_fault = (TextView) findViewById(R.id.job_fault);
        job_owner = (TextView) findViewById(R.id.job_owner);
        job_owner_phone = (TextView) findViewById(R.id.job_owner_phone);
        job_owner_alt_phone = (TextView) findViewById(R.id.job_owner_alt_phone);
        job_owner_member_no = (TextView) findViewById(R.id.job_owner_member_no);
        job_destination = (TextView) findViewById(R.id.job_destination);
        job_flc = (TextView) findViewById(R.id.job_f_t_p);
        job_flc_notes = (TextView) findViewById(R.id.job_notes);
        job_speedo = (TextView) findViewById(R.id.job_speedo);
        job_outcome = (TextView) findViewById(R.id.job_outcome);
        job_outcome_notes = (TextView) findViewById(R.id.job_outcome_notes);
        job_status_datetime = (TextView) findViewById(R.id.job_status_datetime);
        job_added_parts_txt = (TextView) findViewById(R.id.job_added_parts_txt);
        job_added_parts_header_txt = (TextView) findViewById(R.id.job_added_parts_header_txt);
        job_prebook_datetime = (TextView) findViewById(R.id.job_prebook_datetime);
        job_prebook_datetime_header = (TextView) findViewById(R.id.job_prebook_datetime_header);
        job_agent_no = (TextView) findViewById(R.id.job_agent_no);
        job_agent_no_lbl = (TextView) findViewById(R.id.job_agent_no_lbl);
        // Scroll view used after a part is added to jump to its bottom.
        job_details_scroll_view = (ScrollView) findViewById(R.id.job_details_scroll_view);
    }

    @Override
    protected void onPreviousButtonClicked() {
        // The footer's previous action closes the screen; the job stays current in PdaApp.
        finish();
    }

    /**
     * The footer's next action does nothing on this screen.
     */
    @Override
    protected void onNextButtonClicked() {
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Adds nothing of its own; item state is set in onCreateOptionsMenu, which this class also
        // calls directly after each change.
        return super.onPrepareOptionsMenu(menu);

    }

    /**
     * Creates the menu (the android toolbar) on the job details screen.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Rebuilds the menu on each call by clearing it and inflating one of three layouts: the
        // complete menu for COMPLETE jobs, the redeploy menu for other redeployed jobs, and the
        // full menu otherwise. With no current job or a null menu it returns true and leaves the
        // menu unchanged.
        if (PdaApp.getCurrentJob() != null && menu != null) {
            switch (PdaApp.getCurrentJob().getJobStatus()) {
                // Completed jobs get only the completion menu; none of the per-item changes below
                // apply to it, only the colouring pass at the end.
                case COMPLETE: {
                    // Create and view options menu
                    if (menu != null) {
                        myMenu = menu;
                        // Destroy whatever menu is there
                        menu.clear();
                        MenuInflater inflater = getMenuInflater();
                        if (inflater != null) {
                            // Get the View from the inflater
                            inflater.inflate(R.menu.job_details_menu_complete, menu);
                        }
                    }

                    break;
                }
                default: {
                    // A redeployed job gets the redeploy menu for any status other than COMPLETE.
                    if (PdaApp.getCurrentJob().isJobRedeployed()) {
                        // Create and view options menu
                        if (menu != null) {
                            myMenu = menu;
                            // Destroy whatever menu is there
                            menu.clear();
                            MenuInflater inflater = getMenuInflater();
                            if (inflater != null) {
                                // Get the View from the inflater
                                inflater.inflate(R.menu.job_details_menu_redeploy, menu);
                                MenuItem deployToAnotherSourceMI = menu.findItem(R.id.job_menu_add_another_service_btn);
                                // The two setVisible calls overlap: the second alone decides the
                                // result, hiding the add-service item on RMSLite and otherwise
                                // showing it only when GetCanSendToOtherPda is true.
                                if (ConfigManager.getInstance().getRmsSystemType(PdaApp.context) == SystemTypes.RMSLite) {
                                    deployToAnotherSourceMI.setVisible(false);
                                }
                                deployToAnotherSourceMI.setVisible(PdaApp.getCurrentJob().GetCanSendToOtherPda() && ConfigManager.getInstance().getRmsSystemType(PdaApp.context) != SystemTypes.RMSLite);
                            }
                        }
                    } else {
                        // Create and view options menu
                        if (menu != null) {
                            myMenu = menu;
                            // Destroy whatever menu is there
                            menu.clear();
                            // Now recreate the menu
                            MenuInflater inflater = getMenuInflater();
                            if (inflater != null) {
                                // Get the View from the inflater
                                inflater.inflate(R.menu.job_details_menu, menu);
                                // Redeploy is offered only when GetCanSendToOtherPda is true; the
                                // ternary just passes that flag through.
                                MenuItem redeployMI = menu.findItem(R.id.job_menu_redeploy_btn);
                                redeployMI.setEnabled(true);
                                redeployMI.setVisible(PdaApp.getCurrentJob().GetCanSendToOtherPda() ? true : false);
                                MenuItem deployToAnotherSourceMI = menu.findItem(R.id.job_menu_add_another_service_btn);
                                // Same pattern as in the redeploy menu: the later setVisible on
                                // this item decides its final state.
                                if (ConfigManager.getInstance().getRmsSystemType(PdaApp.context) == SystemTypes.RMSLite) {
                                    deployToAnotherSourceMI.setVisible(false);
                                }

                                // Job parts are only shown on RMS for recovery jobs when adding job parts is allowed
                                MenuItem jobPartsMI = menu.findItem(R.id.job_menu_part_btn);
                                jobPartsMI.setVisible(false);
                                if (ConfigManager.getInstance().getRmsSystemType(PdaApp.context) == SystemTypes.RMS
                                        && configManager.getAllowAddJobParts(PdaApp.context) && PdaApp.getCurrentJob().getJobRMSJobType() == RMSJobType.RecoveryJob) {
                                    jobPartsMI.setVisible(true);
                                }

                                deployToAnotherSourceMI.setVisible(PdaApp.getCurrentJob().GetCanSendToOtherPda() && ConfigManager.getInstance().getRmsSystemType(PdaApp.context) != SystemTypes.RMSLite);
                                MenuItem condRepMI = menu.findItem(R.id.job_menu_condition_report_btn);
                                // Enabled when either kind of report can be done. When a delivery
                                // report is possible the title switches to the delivery wording,
                                // even if a roadside or recovery report is possible too.
                                condRepMI.setEnabled(PdaApp.getCurrentJob().CanDoRoadsideOrRecoveryReport() || PdaApp.getCurrentJob().CanDoDeliveryReport());
                                condRepMI.setTitle(PdaApp.getCurrentJob().CanDoDeliveryReport() ? R.string.job_menu_delivery_report : R.string.job_menu_condition_report);
                                // The action item's title names the next step: ACCEPTED shows On
                                // Route, ON_ROUTE shows At Scene, AT_SCENE shows Clear and CLEAR
                                // shows Complete. Other statuses, NEW included, keep the title
                                // from the layout, though onOptionsItemSelected handles NEW like
                                // ACCEPTED.
                                MenuItem statusMI = menu.findItem(R.id.job_menu_action_btn);
                                switch (PdaApp.getCurrentJob().getJobStatus()) {
                                    case ACCEPTED: {
                                        statusMI.setTitle(R.string.job_details_menu_item_on_route);
                                        break;
                                    }
                                    case ON_ROUTE: {
                                        statusMI.setTitle(R.string.job_details_menu_item_at_scene);
                                        break;
                                    }
                                    case AT_SCENE: {
                                        statusMI.setTitle(R.string.job_details_menu_item_clear);
                                        break;
                                    }
                                    case CLEAR: {
                                        statusMI.setTitle(R.string.job_details_menu_item_complete);
                                        break;
                                    }
                                }

                                // This enablement from CanDoWaiverReport is replaced further down,
                                // where the same item is enabled solely by whether any waivers are
                                // stored.
                                MenuItem waiverRepMI = menu.findItem(R.id.job_menu_waiver_btn);
                                waiverRepMI.setEnabled(PdaApp.getCurrentJob().CanDoWaiverReport());

                                // Video is offered only for jobs that allow capture.
                                MenuItem videoMI = menu.findItem(R.id.job_menu_video_btn);
                                videoMI.setVisible(PdaApp.getCurrentJob().CanCaptureVideo());
                            }
                        }

                        // The call and photo items follow the device hardware, enabled only when
                        // PdaApp reports a phone or a camera.
                        MenuItem mi = menu.findItem(R.id.job_menu_phone_btn);
                        mi.setEnabled(PdaApp.hasPhone(this));

                        mi = menu.findItem(R.id.job_menu_photos_btn);
                        mi.setEnabled(PdaApp.hasCamera(this));

                        // This second setEnabled on the waiver item overrides the earlier one, so
                        // any stored waiver enables it whatever the job allows.
                        mi = menu.findItem(R.id.job_menu_waiver_btn);
                        mi.setEnabled(jobWaiversManager.getAllPdaWaivers().size() > 0);

                        // Speedo and outcome can be edited only at AT_SCENE or CLEAR.
                        mi = menu.findItem(R.id.job_menu_speedo_outcome_btn);
                        mi.setEnabled(PdaApp.getCurrentJob().getJobStatus().equals(JobStatus.AT_SCENE) || PdaApp.getCurrentJob().getJobStatus().equals(JobStatus.CLEAR));

                        MenuItem formMi = menu.findItem(R.id.job_menu_form_btn);
                        // Forms are disabled, not hidden, on RMSLite.
                        if (ConfigManager.getInstance().getRmsSystemType(PdaApp.context) == SystemTypes.RMSLite) {
                            formMi.setEnabled(false);
                        }
                    }
                }
            }

            if (menu != null) {
                // Counts down once per visible item and colours items only after five visible ones
                // have passed. Example: with seven visible items the sixth and seventh visible
                // ones, and any hidden items after them, are coloured; with five or fewer visible
                // items nothing is.
                int itemsNotToColor = 5; // For modules with very few menu items, don't color them
                try {
                    for (int i = 0; i < menu.size(); i++) {
                        MenuItem item = menu.getItem(i);

                        if (item.isVisible()) {
                            itemsNotToColor--;
                        }

                        if (itemsNotToColor < 0) {
                            // Setting a span as the title applies the colour: black for enabled
                            // items, grey for disabled ones. Any failure, such as a null title, is
                            // logged and stops the loop for the remaining items.
                            SpannableString spanString = new SpannableString(item.getTitle().toString());
                            int textColor = (item.isEnabled() ? Color.BLACK : Color.GRAY);
                            spanString.setSpan(new ForegroundColorSpan(textColor), 0, spanString.length(), 0);
                            item.setTitle(spanString);
                        }
                    }
                } catch (Exception e) {
                    PdaApp.logToLogFile("Failed to change color of menu item text - " + e.getMessage());
                }
            }
        }
        // Returns true in every case, so the menu is displayed.
        return true;
    }


    /**
     * Read any parameters from the activities launched.
     * RESULT_BACK means go back to the previous part of a report.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes: 500 is the risk assessment; 600, 602, 603 and 604 are roadside report
        // parts 1 to 4; 650 and 651 are waiver items and signature; 700 is the job type prompt;
        // 1500 to 1506 are recovery parts 1 to 7; 1600 to 1605 and 1607 are the delivery parts;
        // 1707 is job parts; 1808 is the daily vehicle check. Each part is started under its own
        // code, so OK on a part starts the next one and RESULT_BACK restarts the previous part under
        // that part's code.
        super.onActivityResult(requestCode, resultCode, data);
        // Reused for the next part's launch in each branch.
        Intent newIntent;//this is used throughout the case statements

        // For most codes only OK and RESULT_BACK act; any other result, such as a cancel, starts
        // nothing and ends the report chain at that part. Every branch then shares the menu
        // rebuild at the end.
        switch (requestCode) {
            // Risk assessment OK leads straight to the at-scene time dialog; any other result
            // leaves the job ON_ROUTE.
            case JOB_RISK_ASSESSMENT_ACTIVITY_CODE: {
                if (resultCode == Activity.RESULT_OK) {
                    enterAtSceneDetailsAndPopulateJob();
                }
                break;
            }
            // Roadside part 1 has only an OK branch, since it is the first roadside part.
            case JOB_ROADSIDE_REPORT_1_ACTIVITY_CODE: {
                if (resultCode == Activity.RESULT_OK) {
                    newIntent = new Intent(this, RoadsideReportActivityPart2.class);
                    startActivityForResult(newIntent, JOB_ROADSIDE_REPORT_2_ACTIVITY_CODE);
                }
                break;
            }
            // Parts 2 and 3 move forward on OK and reopen the previous part under that part's own
            // code on RESULT_BACK, so the reopened part's result comes back to its matching case
            // here.
            case JOB_ROADSIDE_REPORT_2_ACTIVITY_CODE: {
                if (resultCode == Activity.RESULT_OK) {
                    newIntent = new Intent(this, RoadsideReportActivityPart3.class);
                    startActivityForResult(newIntent, JOB_ROADSIDE_REPORT_3_ACTIVITY_CODE);
                } else if (resultCode == RESULT_BACK) {
                    Intent intent = new Intent(this, RoadsideReportActivityPart1.class);
                    startActivityForResult(intent, JOB_ROADSIDE_REPORT_1_ACTIVITY_CODE);
                }
                break;
            }
            case JOB_ROADSIDE_REPORT_3_ACTIVITY_CODE: {
                if (resultCode == Activity.RESULT_OK) {
                    newIntent = new Intent(this, RoadsideReportActivityPart4.class);
                    startActivityForResult(newIntent, JOB_ROADSIDE_REPORT_4_ACTIVITY_CODE);
                } else if (resultCode == RESULT_BACK) {
                    Intent intent = new Intent(this, RoadsideReportActivityPart2.class);
                    startActivityForResult(intent, JOB_ROADSIDE_REPORT_2_ACTIVITY_CODE);
                }
                break;
            }
            // Finishing part 4 commits the roadside report: the done flag is set and saved, the
            // report is sent, and the shared report is then cleared so the Clear step does not
            // send it again. If no report is held, nothing is saved or sent.
            case JOB_ROADSIDE_REPORT_4_ACTIVITY_CODE: {

                if (resultCode == Activity.RESULT_OK) {
                    try {
                        if (PdaApp.CURRENT_ROADSIDE_REPORT != null) {
                            PdaApp.getCurrentJob().setRoadsideReportDone(true);
                            JobsManager.getInstance().UpdateJob(PdaApp.getCurrentJob());
                            messageManager.SendJobRoadsideConditionReport(PdaApp.CURRENT_ROADSIDE_REPORT);
                            PdaApp.CURRENT_ROADSIDE_REPORT = null;
                            // A mandatory roadside waiver is offered at once for the waiver
                            // returned for that type; with none configured the prompt is skipped.
                            if (PdaApp.getCurrentJob().MustDoRoadsideWaiverReport()) {
                                PdaWaiverEntity pwe = jobWaiversManager.getPdaWaiverByType(PdaWaiverType.Roadside);
                                if (pwe != null) {
                                    showCustomerWaiverAlert(pwe.getPdaWaiverId(), PdaWaiverType.Roadside);
                                }
                            }
                        }
                    } catch (SQLException e) {
                        // Only printed: if the send throws, the done flag is already saved and the
                        // report stays held, so enterClearDetailsAndPopulateJob sends it with the
                        // clear.
                        e.printStackTrace();
                    }
                } else if (resultCode == RESULT_BACK) {
                    Intent intent = new Intent(this, RoadsideReportActivityPart3.class);
                    startActivityForResult(intent, JOB_ROADSIDE_REPORT_3_ACTIVITY_CODE);
                }
                break;
            }
            // Waiver items OK moves on to the signature screen; any other result drops the waiver
            // flow.
            case CUSTOMER_WAIVER_ITEM_ACTIVITY_CODE: {
                if (resultCode == Activity.RESULT_OK) {
                    Intent nIntent = new Intent(this, CustomerWaiverSignatureActivity.class);
                    startActivityForResult(nIntent, CUSTOMER_WAIVER_SIGNATURE_ACTIVITY_CODE);
                }
                break;
            }
            case CUSTOMER_WAIVER_SIGNATURE_ACTIVITY_CODE: {
                // Signature OK records the waiver for the job send id, sends it with the driver id
                // and clears the shared waiver report. The local record is what
                // ShowWaiverSelectDialog later collects as a done waiver id.
                if (resultCode == Activity.RESULT_OK) //signature is mandatory
                {
                    try {
                        if (PdaApp.CURRENT_WAIVER_REPORT != null) {
                            PdaWaiverEntity pdaWaiver = WaiverManager.getInstance().getPdaWaiverById(PdaApp.CURRENT_WAIVER_REPORT.getWaiverId());
                            if (pdaWaiver != null) {
                                PdaApp.logToLogFile("Customer Waiver has been done. waiver name:" + pdaWaiver.getPdaWaiverName() + "; JobNumber:" + PdaApp.getCurrentJob().getJobNumber());

                            }
                            JobPdaWaiverEntity jw = new JobPdaWaiverEntity();
                            // The job waiver's id field gets the waiver's own id, which
                            // ShowWaiverSelectDialog and LoadPdaWaiverNameSpinner read back as
                            // done ids.
                            jw.setJobPdaWaiverId(PdaApp.CURRENT_WAIVER_REPORT.getWaiverId());
                            jw.setJobPdaWaiverJobSendId(PdaApp.CURRENT_WAIVER_REPORT.getJobSendId());
                            jobWaiversManager.CreateJobPdaWaiver(jw);
                            messageManager.SendJobCustomerWaiverReport(PdaApp.CURRENT_WAIVER_REPORT, getDriverId());
                            PdaApp.CURRENT_WAIVER_REPORT = null;
                        }
                    } catch (SQLException e) {
                        // Only printed; depending on which call threw, the local record may
                        // already exist while the report stays held.
                        e.printStackTrace();
                    }

                } else if (resultCode == RESULT_BACK) {
                    // Back reopens the items for the same waiver by the id held in the shared
                    // waiver report, which must still be set.
                    Intent nIntent = new Intent(this, CustomerWaiverItemsActivity.class);
                    nIntent.putExtra("com.zalrorix.rms.PDA_WAIVER_ID", PdaApp.CURRENT_WAIVER_REPORT.getWaiverId());
                    startActivityForResult(nIntent, CUSTOMER_WAIVER_ITEM_ACTIVITY_CODE);
                }
                break;
            }
            // After the job type prompt succeeds, the report that matches the job type starts at
            // part 1.
            case JOB_TYPE_PROMPT_ACTIVITY_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    OpenInitalConditionReport();
                }
                break;
            // Recovery parts 1 to 7 follow the roadside pattern: OK opens the next part, and
            // RESULT_BACK reopens the previous one under its own code.
            case JOB_RECOVERY_REPORT_1_ACTIVITY_CODE: {
                if (resultCode == Activity.RESULT_OK) {
                    newIntent = new Intent(this, RecoveryReportActivityPart2.class);
                    startActivityForResult(newIntent, JOB_RECOVERY_REPORT_2_ACTIVITY_CODE);
                }
                break;
            }
            case JOB_RECOVERY_REPORT_2_ACTIVITY_CODE: {
                if (resultCode == Activity.RESULT_OK) {
                    newIntent = new Intent(this, RecoveryReportActivityPart3.class);
                    startActivityForResult(newIntent, JOB_RECOVERY_REPORT_3_ACTIVITY_CODE);
                } else if (resultCode == RESULT_BACK) {
                    newIntent = new Intent(this, RecoveryReportActivityPart1.class);
                    startActivityForResult(newIntent, JOB_RECOVERY_REPORT_1_ACTIVITY_CODE);
                }
                break;
            }
            case JOB_RECOVERY_REPORT_3_ACTIVITY_CODE: {
                if (resultCode == Activity.RESULT_OK) {
                    newIntent = new Intent(this, RecoveryReportActivityPart4.class);
                    startActivityForResult(newIntent, JOB_RECOVERY_REPORT_4_ACTIVITY_CODE);
                } else if (resultCode == RESULT_BACK) {
                    newIntent = new Intent(this, RecoveryReportActivityPart2.class);
                    startActivityForResult(newIntent, JOB_RECOVERY_REPORT_2_ACTIVITY_CODE);
                }
                break;
            }
            case JOB_RECOVERY_REPORT_4_ACTIVITY_CODE: {
                if (resultCode == Activity.RESULT_OK) {
                    newIntent = new Intent(this, RecoveryReportActivityPart5.class);
                    startActivityForResult(newIntent, JOB_RECOVERY_REPORT_5_ACTIVITY_CODE);
                } else if (resultCode == RESULT_BACK) {
                    newIntent = new Intent(this, RecoveryReportActivityPart3.class);
                    startActivityForResult(newIntent, JOB_RECOVERY_REPORT_3_ACTIVITY_CODE);
                }
                break;
            }
            case JOB_RECOVERY_REPORT_5_ACTIVITY_CODE: {
                if (resultCode == Activity.RESULT_OK) {
                    newIntent = new Intent(this, RecoveryReportActivityPart6.class);
                    startActivityForResult(newIntent, JOB_RECOVERY_REPORT_6_ACTIVITY_CODE);
                } else if (resultCode == RESULT_BACK) {
                    newIntent = new Intent(this, RecoveryReportActivityPart4.class);
                    startActivityForResult(newIntent, JOB_RECOVERY_REPORT_4_ACTIVITY_CODE);
                }
                break;
            }
            case JOB_RECOVERY_REPORT_6_ACTIVITY_CODE: {
                if (resultCode == Activity.RESULT_OK) {
                    newIntent = new Intent(this, RecoveryReportActivityPart7.class);
                    startActivityForResult(newIntent, JOB_RECOVERY_REPORT_7_ACTIVITY_CODE);
                } else if (resultCode == RESULT_BACK) {
                    newIntent = new Intent(this, RecoveryReportActivityPart5.class);
                    startActivityForResult(newIntent, JOB_RECOVERY_REPORT_5_ACTIVITY_CODE);
                }
                break;
            }
            // Part 7 commits the recovery report. Unlike roadside, the done flag is saved before
            // the try, so it is stored even when the send then throws; the report then stays held
            // for the Clear step to send.
            case JOB_RECOVERY_REPORT_7_ACTIVITY_CODE: {
                if (resultCode == Activity.RESULT_OK) {
                    if (PdaApp.CURRENT_RECOVERY_REPORT != null) {
                        PdaApp.getCurrentJob().setRecoveryConditionReportDone(true);
                        JobsManager.getInstance().UpdateJob(PdaApp.getCurrentJob());
                        try {
                            messageManager.SendJobRecoveryConditionReport(PdaApp.CURRENT_RECOVERY_REPORT);
                            PdaApp.CURRENT_RECOVERY_REPORT = null;
                            // A mandatory recovery waiver follows when one is configured for that
                            // type.
                            if (PdaApp.getCurrentJob().MustDoRecoveryWaiverReport()) {
                                PdaWaiverEntity pwe = jobWaiversManager.getPdaWaiverByType(PdaWaiverType.Recovery);
                                if (pwe != null) {
                                    showCustomerWaiverAlert(pwe.getPdaWaiverId(), PdaWaiverType.Recovery);
                                }
                            }
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (resultCode == RESULT_BACK) {
                    Intent intent = new Intent(this, RecoveryReportActivityPart6.class);
                    startActivityForResult(intent, JOB_RECOVERY_REPORT_6_ACTIVITY_CODE);
                }
                break;
            }
            // Part 1 answers with one of two custom results. Same condition: the delivery report
            // is reset and the flow goes to part 2, whose OK jumps to part 7. Not same condition:
            // this job's stored recovery report is loaded into the shared field and the flow runs
            // parts 3 to 7. Any other result ends the chain.
            case JOB_DELIVERY_REPORT_1_ACTIVITY_CODE: {
                if (resultCode == RESULT_DELIVERY_REPORT_SAME_CONDITION) {
                    PdaApp.CURRENT_DELIVERY_REPORT = null;
                    Intent intent2 = new Intent(this, DeliveryReportActivityPart2.class);
                    startActivityForResult(intent2, JOB_DELIVERY_REPORT_2_ACTIVITY_CODE);
                }
                else if (resultCode == RESULT_DELIVERY_REPORT_NOT_SAME_CONDITION) {
                    PdaApp.CURRENT_RECOVERY_REPORT = recoveryConditionReportManager.getRecoveryReportById(PdaApp.getCurrentJob().getJobSendId());
                    Intent intent3 = new Intent(this, DeliveryReportActivityPart3.class);
                    startActivityForResult(intent3, JOB_DELIVERY_REPORT_3_ACTIVITY_CODE);
                }
                break;
            }
            case JOB_DELIVERY_REPORT_2_ACTIVITY_CODE: {
                if (resultCode == RESULT_BACK) {
                    Intent intent = new Intent(this, DeliveryReportActivityPart1.class);
                    startActivityForResult(intent, JOB_DELIVERY_REPORT_1_ACTIVITY_CODE);
                } else if (resultCode == Activity.RESULT_OK) {
                    // Part 2 OK skips parts 3 to 6 and goes straight to the final part.
                    Intent intent = new Intent(this, DeliveryReportActivityPart7.class);
                    startActivityForResult(intent, JOB_DELIVERY_REPORT_7_ACTIVITY_CODE);
                }
                break;
            }
            case JOB_DELIVERY_REPORT_3_ACTIVITY_CODE: {
                // Back from part 3 returns to part 1, not part 2, because part 2 belongs only to
                // the same-condition path.
                if (resultCode == RESULT_BACK) {
                    Intent intent = new Intent(this, DeliveryReportActivityPart1.class);
                    startActivityForResult(intent, JOB_DELIVERY_REPORT_1_ACTIVITY_CODE);
                } else if (resultCode == Activity.RESULT_OK) {
                    Intent intent = new Intent(this, DeliveryReportActivityPart4.class);
                    startActivityForResult(intent, JOB_DELIVERY_REPORT_4_ACTIVITY_CODE);
                }
                break;
            }
            case JOB_DELIVERY_REPORT_4_ACTIVITY_CODE: {
                if (resultCode == RESULT_BACK) {
                    Intent intent = new Intent(this, DeliveryReportActivityPart3.class);
                    startActivityForResult(intent, JOB_DELIVERY_REPORT_3_ACTIVITY_CODE);
                } else if (resultCode == Activity.RESULT_OK) {
                    Intent intent = new Intent(this, DeliveryReportActivityPart5.class);
                    startActivityForResult(intent, JOB_DELIVERY_REPORT_5_ACTIVITY_CODE);
                }
                break;
            }
            case JOB_DELIVERY_REPORT_5_ACTIVITY_CODE: {
                if (resultCode == RESULT_BACK) {
                    Intent intent = new Intent(this, DeliveryReportActivityPart4.class);
                    startActivityForResult(intent, JOB_DELIVERY_REPORT_4_ACTIVITY_CODE);
                } else if (resultCode == Activity.RESULT_OK) {
                    Intent intent = new Intent(this, DeliveryReportActivityPart6.class);
                    startActivityForResult(intent, JOB_DELIVERY_REPORT_6_ACTIVITY_CODE);
                }
                break;
            }
            case JOB_DELIVERY_REPORT_6_ACTIVITY_CODE: {
                if (resultCode == Activity.RESULT_OK) {
                    Intent intent = new Intent(this, DeliveryReportActivityPart7.class);
                    startActivityForResult(intent, JOB_DELIVERY_REPORT_7_ACTIVITY_CODE);
                } else if (resultCode == RESULT_BACK) {
                    Intent intent = new Intent(this, DeliveryReportActivityPart5.class);
                    startActivityForResult(intent, JOB_DELIVERY_REPORT_5_ACTIVITY_CODE);
                }
                break;
            }
            case JOB_DELIVERY_REPORT_7_ACTIVITY_CODE: {
                // Part 7 commits the delivery report: the flag is set and saved, the report sent
                // and cleared, then a mandatory delivery waiver follows when one is configured. A
                // failing send leaves the report held, and enterCompleteDetailsAndPopulateJob
                // sends any held delivery report.
                if (resultCode == Activity.RESULT_OK) {
                    if (PdaApp.CURRENT_DELIVERY_REPORT != null) {
                        PdaApp.getCurrentJob().setDeliveryConditionReportDone(true);
                        JobsManager.getInstance().UpdateJob(PdaApp.getCurrentJob());
                        try {
                            messageManager.SendJobDeliveryConditionReport(PdaApp.CURRENT_DELIVERY_REPORT);
                            PdaApp.CURRENT_DELIVERY_REPORT = null;
                            if (PdaApp.getCurrentJob().MustDoDeliveryWaiverReport()) {
                                PdaWaiverEntity pwe = jobWaiversManager.getPdaWaiverByType(PdaWaiverType.Delivery);
                                if (pwe != null) {
                                    showCustomerWaiverAlert(pwe.getPdaWaiverId(), PdaWaiverType.Delivery);
                                }
                            }
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (resultCode == RESULT_BACK && PdaApp.CURRENT_DELIVERY_REPORT.isSameConditionAcceptance()) {
                    // The same-condition path came from part 2, so back returns there.
                    Intent intent = new Intent(this, DeliveryReportActivityPart2.class);
                    startActivityForResult(intent, JOB_DELIVERY_REPORT_2_ACTIVITY_CODE);
                } else if (resultCode == RESULT_BACK) {
                    // Otherwise back returns to part 6, the last part of the not-same-condition
                    // path. The branch above reads isSameConditionAcceptance on the held delivery
                    // report, so that report must be set whenever part 7 answers RESULT_BACK.
                    Intent intent = new Intent(this, DeliveryReportActivityPart6.class);
                    startActivityForResult(intent, JOB_DELIVERY_REPORT_6_ACTIVITY_CODE);
                }
                break;
            }
            // After parts are added, the list is rebuilt and the view scrolled to its end.
            case REQUEST_CODE_ADD_PART:
                if(resultCode == Activity.RESULT_OK){
                    populateAddedParts();
                    // The scroll is posted 100 ms later instead of running at once, so it runs
                    // after the refreshed parts text has been laid out and fullScroll reaches the
                    // new bottom.
                    job_details_scroll_view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            job_details_scroll_view.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    }, 100L);
                }
                break;
            case REQUEST_CODE_FORCE_DAILY_CHECK:
                if (resultCode == RESULT_OK) {
                    // The daily check is done, so the options menu the driver asked for opens now.
                    openOptionsMenu();
                }
                break;
        }
        // Runs after every result, known code or not, so menu items that depend on the report done
        // flags and the job status pick up any change.
        onCreateOptionsMenu(myMenu);
    }

    /**
     * Starts part 1 of the report that matches the job type, first clearing any held report of
     * that kind. Job types other than Recovery and Roadside start nothing.
     */
    private void OpenInitalConditionReport() {
        Intent intent;
        switch (PdaApp.getCurrentJob().getJobType()) {
            case Recovery: {
                PdaApp.CURRENT_RECOVERY_REPORT = null;
                intent = new Intent(this, RecoveryReportActivityPart1.class);
                startActivityForResult(intent, JOB_RECOVERY_REPORT_1_ACTIVITY_CODE);
                break;
            }
            case Roadside: {
                PdaApp.CURRENT_ROADSIDE_REPORT = null;
                intent = new Intent(this, RoadsideReportActivityPart1.class);
                startActivityForResult(intent, JOB_ROADSIDE_REPORT_1_ACTIVITY_CODE);
                break;
            }
        }
    }

    /**
     * Called when the 'On Route' item from the menu list is clicked.
     * We prompt for the time and mark the job to be on route.
     */
    private void enterOnRouteDetailsAndPopulateJob() {

        // Check if the driver already has a current activity
        if (DriverActivityManager.getInstance().getCurrentForDriver(getDriverId()) != null) {
            // An activity already open for the driver blocks going on route; the toast is the only
            // feedback and the status does not change.
            showToast(getResources().getString(R.string.job_details_cannot_be_on_routed));
            return;
        }

        // Prompt for time in a popup
        final Dialog mDateTimeDialog = new Dialog(JobDetailsActivity.this);
        // All four status dialogs share this layout and pattern: pick a time, Set commits it, and
        // Cancel resets the picker and closes without any change.
        final RelativeLayout mDateTimeDialogView = (RelativeLayout) getLayoutInflater().inflate(
                R.layout.date_time_dialog, null);

        mDateTimeDialog.setTitle(R.string.job_details_menu_on_route_time);
        // Show a notice when the driver is prevented from altering times
        TextView mTimeAdjDisabledTv = (TextView) mDateTimeDialogView.findViewById(R.id.NoAdjustmentLbl);
        // The notice only shows or hides a label; whether the picker itself is locked is not
        // decided in this class.
        mTimeAdjDisabledTv.setVisibility(ConfigManager.getInstance().isPreventDriverFromAlteringTimesEnabled(PdaApp.context) ? View.VISIBLE : View.GONE);

        final DateTimePicker mDateTimePicker = (DateTimePicker) mDateTimeDialogView
                .findViewById(R.id.DateTimePicker);
        mDateTimePicker.initData();
        Button setDateBtn = (Button) mDateTimeDialogView.findViewById(R.id.SetDateTime);
        setDateBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Get the On Route time of the job
                try {
                    // No ordering check here, since on route is the first timed step.
                    Date onRouteDateTime = mDateTimePicker.getDateTime();
                    // Drop a line to the log file
                    PdaApp.logToLogFile("JobOrder# " + PdaApp.getCurrentJob().getJobOrderNumber() + " is now on route - " + DisplayUtils.formatDateAsDDMMYYHHMMSS(onRouteDateTime));
                    // The message is sent before anything changes locally; if it throws
                    // SQLException the job keeps its status and time, a generic error toast
                    // appears, and the dialog is still dismissed below.
                    messageManager.SendJobOnRoute(PdaApp.getCurrentJob(), onRouteDateTime);
                    PdaApp.getCurrentJob().setJobOnRouteDateTime(onRouteDateTime);
                    showToast(getResources().getString(R.string.job_details_menu_job_on_route));
                    PdaApp.getCurrentJob().setJobStatus(JobStatus.ON_ROUTE);
                    jobsManager.UpdateJob(PdaApp.getCurrentJob());
                    populateFromJob();
                    // The rebuilt menu retitles the action item for the next step.
                    onCreateOptionsMenu(myMenu);
                    //Check if ring on approach minutes is greater then zero,
                    //then prompt user to ring customer
                    if (PdaApp.getCurrentJob().GetRingOnApproachMinutes() > 0 && (PdaApp.getCurrentJob().getOwnerPhoneNumber() != null && PdaApp.getCurrentJob().getOwnerPhoneNumber().length() > 0)) {
                        // Example: with 15 ring-on-approach minutes, the first MINUTES in the
                        // prompt text becomes 15. The prompt appears only with minutes above zero
                        // and a non-empty owner phone number.
                        String str = getString(R.string.job_details_menu_roa_prompt);
                        str = str.replaceFirst("MINUTES", String.valueOf(PdaApp.getCurrentJob().GetRingOnApproachMinutes()));
                        showMessageDialog("Information", str);
                    }

                } catch (SQLException e) {
                    showToast(getResources().getString(R.string.job_details_menu_generic_error));
                }

                // Runs after both success and error, closing this dialog.
                mDateTimePicker.clearFocus();
                mDateTimeDialog.dismiss();
            }
        });
        Button cancelBtn = (Button) mDateTimeDialogView.findViewById(R.id.CancelDialog);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cancel resets the picker and leaves the job untouched.
                mDateTimePicker.reset();
                mDateTimeDialog.cancel();
            }
        });
        mDateTimeDialog.setContentView(mDateTimeDialogView);
        mDateTimeDialog.show();
    }

    /**
     * Called when the 'At Scene' item from the menu list is clicked.
     * We prompt for the time and mark the job as being at a scene.
     */
    private void enterAtSceneDetailsAndPopulateJob() {
        // Prompt for time in a popup
        final Dialog mDateTimeDialog = new Dialog(JobDetailsActivity.this);
        // Same dialog pattern as on route, plus a check that the chosen time is not before the
        // on-route time.
        final RelativeLayout mDateTimeDialogView = (RelativeLayout) getLayoutInflater().inflate(
                R.layout.date_time_dialog, null);

        mDateTimeDialog.setTitle(R.string.job_details_menu_at_scene_time);

        final DateTimePicker mDateTimePicker = (DateTimePicker) mDateTimeDialogView
                .findViewById(R.id.DateTimePicker);
        // Show a notice when the driver is prevented from altering times
        TextView mTimeAdjDisabledTv = (TextView) mDateTimeDialogView.findViewById(R.id.NoAdjustmentLbl);
        mTimeAdjDisabledTv.setVisibility(ConfigManager.getInstance().isPreventDriverFromAlteringTimesEnabled(PdaApp.context) ? View.VISIBLE : View.GONE);

        mDateTimePicker.initData();
        Button setDateBtn = (Button) mDateTimeDialogView.findViewById(R.id.SetDateTime);
        setDateBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Get the At Scene time of the job
                try {
                    Date atSceneDateTime = mDateTimePicker.getDateTime();
                    // before is strict, so a time equal to the on-route time passes. Example: on
                    // route 10:05 and at scene 10:00 shows the error naming On Route at 10:05 and
                    // opens a fresh dialog, while this one is dismissed below.
                    if (atSceneDateTime.before(PdaApp.getCurrentJob().getJobOnRouteDateTime())) //testing new dates required
                    {
                        showTimeErrorMsg("On Route", PdaApp.getCurrentJob().getJobOnRouteDateTime());
                        enterAtSceneDetailsAndPopulateJob(); //reload again
                    } else {
                        // Drop a line to the log file
                        PdaApp.logToLogFile("JobOrder# " + PdaApp.getCurrentJob().getJobOrderNumber() + " is now at scene - " + DisplayUtils.formatDateAsDDMMYYHHMMSS(atSceneDateTime));
                        // Order: send first, then set time and status, save, and refresh the views
                        // and menu; a send failure leaves the job as it was.
                        messageManager.SendJobAtScene(PdaApp.getCurrentJob(), atSceneDateTime);
                        PdaApp.getCurrentJob().setJobAtSceneDateTime(atSceneDateTime);
                        showToast(getResources().getString(R.string.job_details_menu_job_at_scene));
                        PdaApp.getCurrentJob().setJobStatus(JobStatus.AT_SCENE);
                        jobsManager.UpdateJob(PdaApp.getCurrentJob());
                        populateFromJob();
                        onCreateOptionsMenu(myMenu);

                        // When both photos and video are required, two alerts open one after the
                        // other; each offers only OK, which opens its capture screen.
                        if (PdaApp.getCurrentJob().GetImagesRequired()) {
                            AlertDialog.Builder alert = new AlertDialog.Builder(JobDetailsActivity.this);
                            alert.setMessage(R.string.job_details_menu_images_prompt);
                            alert.setPositiveButton(R.string.general_ok_button, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    GoToPhotos();
                                }
                            });
                            alert.show();
                        }

                        if (PdaApp.getCurrentJob().CanCaptureVideo()) {
                            AlertDialog.Builder alert = new AlertDialog.Builder(JobDetailsActivity.this);
                            alert.setMessage(R.string.job_details_menu_video_prompt);
                            alert.setPositiveButton(R.string.general_ok_button, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    GoToVideo();
                                }
                            });
                            alert.show();
                        }
                    }
                } catch (SQLException e) {
                    showToast(getResources().getString(R.string.job_details_menu_generic_error));
                }

                mDateTimePicker.clearFocus();
                mDateTimeDialog.dismiss();
            }
        });
        Button cancelBtn = (Button) mDateTimeDialogView.findViewById(R.id.CancelDialog);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mDateTimePicker.reset();
                mDateTimeDialog.cancel();
            }
        });
        mDateTimeDialog.setContentView(mDateTimeDialogView);
        mDateTimeDialog.show();
    }

    /**
     * Called when the 'Clear' item from the menu list is clicked.
     * We prompt for the time and mark the job as being clear.
     */
    private void enterClearDetailsAndPopulateJob() {
        // Prompt for time in a popup
        final Dialog mDateTimeDialog = new Dialog(JobDetailsActivity.this);

        // Same pattern again, checked against the at-scene time.
        final RelativeLayout mDateTimeDialogView = (RelativeLayout) getLayoutInflater().inflate(
                R.layout.date_time_dialog, null);

        mDateTimeDialog.setTitle(R.string.job_details_menu_clear_time);

        final DateTimePicker mDateTimePicker = (DateTimePicker) mDateTimeDialogView
                .findViewById(R.id.DateTimePicker);
        // Show a notice when the driver is prevented from altering times
        TextView mTimeAdjDisabledTv = (TextView) mDateTimeDialogView.findViewById(R.id.NoAdjustmentLbl);
        mTimeAdjDisabledTv.setVisibility(ConfigManager.getInstance().isPreventDriverFromAlteringTimesEnabled(PdaApp.context) ? View.VISIBLE : View.GONE);

        mDateTimePicker.initData();
        Button setDateBtn = (Button) mDateTimeDialogView.findViewById(R.id.SetDateTime);
        setDateBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Get the Clear time of the job
                try {
                    Date clearDateTime = mDateTimePicker.getDateTime();
                    // A clear time before at scene is rejected the same way: an error toast, a
                    // fresh dialog, and this one dismissed.
                    if (clearDateTime.before(PdaApp.getCurrentJob().getJobAtSceneDateTime())) //testing new dates required
                    {
                        showTimeErrorMsg("At Scene", PdaApp.getCurrentJob().getJobAtSceneDateTime());
                        enterClearDetailsAndPopulateJob(); //reload again
                    } else {
                        // Drop a line to the log file
                        PdaApp.logToLogFile("JobOrder# " + PdaApp.getCurrentJob().getJobOrderNumber() + " is now clear - " + DisplayUtils.formatDateAsDDMMYYHHMMSS(clearDateTime));
                        messageManager.SendJobClear(PdaApp.getCurrentJob(), clearDateTime);
                        PdaApp.getCurrentJob().setJobClearDateTime(clearDateTime);
                        showToast(getResources().getString(R.string.job_details_menu_job_clear));
                        PdaApp.getCurrentJob().setJobStatus(JobStatus.CLEAR);
                        jobsManager.UpdateJob(PdaApp.getCurrentJob());
                        // Any roadside or recovery report still held, for example after its send
                        // failed at the end of the report, goes out with the clear, and both are
                        // then dropped. If either send throws, the job is already saved as CLEAR
                        // but the reports stay held and the views are not refreshed.
                        if (PdaApp.CURRENT_ROADSIDE_REPORT != null) {
                            messageManager.SendJobRoadsideConditionReport(PdaApp.CURRENT_ROADSIDE_REPORT);
                        }

                        if (PdaApp.CURRENT_RECOVERY_REPORT != null) {
                            messageManager.SendJobRecoveryConditionReport(PdaApp.CURRENT_RECOVERY_REPORT);
                        }
                        PdaApp.CURRENT_ROADSIDE_REPORT = null;
                        PdaApp.CURRENT_RECOVERY_REPORT = null;

                        populateFromJob();
                        onCreateOptionsMenu(myMenu);
                    }

                } catch (SQLException e) {
                    showToast(getResources().getString(R.string.job_details_menu_generic_error));
                }

                mDateTimePicker.clearFocus();
                mDateTimeDialog.dismiss();
            }
        });
        Button cancelBtn = (Button) mDateTimeDialogView.findViewById(R.id.CancelDialog);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mDateTimePicker.reset();
                mDateTimeDialog.cancel();
            }
        });
        mDateTimeDialog.setContentView(mDateTimeDialogView);
        mDateTimeDialog.show();
    }

    /***
     * Called when the 'Complete' item from the menu list is clicked.
     * We prompt for the time and mark the job as being complete.
     */
    private void enterCompleteDetailsAndPopulateJob() {
        // Prompt for time in a popup
        final Dialog mDateTimeDialog = new Dialog(JobDetailsActivity.this);
        // Inflate our dialog view
        final RelativeLayout mDateTimeDialogView = (RelativeLayout) getLayoutInflater().inflate(
                R.layout.date_time_dialog, null);

        // Last status step; a successful Set tears the job down and closes the screen.
        mDateTimeDialog.setTitle(R.string.job_details_menu_complete_time);
        // Show a notice when the driver is prevented from altering times
        TextView mTimeAdjDisabledTv = (TextView) mDateTimeDialogView.findViewById(R.id.NoAdjustmentLbl);
        mTimeAdjDisabledTv.setVisibility(ConfigManager.getInstance().isPreventDriverFromAlteringTimesEnabled(PdaApp.context) ? View.VISIBLE : View.GONE);

        final DateTimePicker mDateTimePicker = (DateTimePicker) mDateTimeDialogView
                .findViewById(R.id.DateTimePicker);

        mDateTimePicker.initData();
        Button setDateBtn = (Button) mDateTimeDialogView.findViewById(R.id.SetDateTime);
        setDateBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // Get the Complete time of the job
                    Date completeDateTime = mDateTimePicker.getDateTime();
                    // Checked against the clear time, with the same retry behaviour as the earlier
                    // steps.
                    if (completeDateTime.before(PdaApp.getCurrentJob().getJobClearDateTime())) //testing new dates required
                    {
                        showTimeErrorMsg("Clear", PdaApp.getCurrentJob().getJobClearDateTime());
                        enterCompleteDetailsAndPopulateJob(); //reload again
                    } else {
                        // Drop a line to the log file
                        PdaApp.logToLogFile("JobOrder# " + PdaApp.getCurrentJob().getJobOrderNumber() + " is now complete - " + DisplayUtils.formatDateAsDDMMYYHHMMSS(completeDateTime));
                        // Unlike the other steps, the job is saved as COMPLETE before its message
                        // is sent; if the send throws, the status is stored locally but the rest
                        // of the teardown below is skipped and the screen stays open.
                        showToast(getResources().getString(R.string.job_details_menu_job_complete));
                        PdaApp.getCurrentJob().setJobCompleteDateTime(completeDateTime);
                        PdaApp.getCurrentJob().setJobStatus(JobStatus.COMPLETE);
                        jobsManager.UpdateJob(PdaApp.getCurrentJob());
                        messageManager.SendJobComplete(PdaApp.getCurrentJob(), completeDateTime);

                        //send the delivery report if one has been done
                        if (PdaApp.CURRENT_DELIVERY_REPORT != null) {
                            // A delivery report still held, for example after its send failed at
                            // part 7, goes out with the completion.
                            messageManager.SendJobDeliveryConditionReport(PdaApp.CURRENT_DELIVERY_REPORT);
                        }

                        // The views and menu are refreshed while the job is still current, because
                        // both read it; all held reports are dropped afterwards.
                        populateFromJob();
                        onCreateOptionsMenu(myMenu);
                        PdaApp.CURRENT_RECOVERY_REPORT = null;
                        PdaApp.CURRENT_DELIVERY_REPORT = null;
                        PdaApp.CURRENT_ROADSIDE_REPORT = null;
                        PdaApp.CURRENT_WAIVER_REPORT = null;
                        // Job text messages are deleted by the job number parsed as an int, and
                        // completed jobs are purged according to the configured days to keep,
                        // before the job stops being current.
                        TextMessagesManager.getInstance().deleteAllJobRelatedTextMessages(Integer.parseInt(PdaApp.getCurrentJob().getJobNumber()));//delete all job related text messages
                        // Delete old completed records from the db
                        JobsManager.getInstance().DeleteCompletedJobs(ConfigManager.getInstance().getDaysToKeepCompletedRecords());
                        // Finished with this job so it is no longer the current one
                        PdaApp.setCurrentJob(null);
                        // Close this activity
                        JobDetailsActivity.this.finish();
                    }
                } catch (SQLException e) {
                    showToast(getResources().getString(R.string.job_details_menu_generic_error));
                }

                mDateTimePicker.clearFocus();
                mDateTimeDialog.dismiss();
            }
        });
        Button cancelBtn = (Button) mDateTimeDialogView.findViewById(R.id.CancelDialog);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mDateTimePicker.reset();
                mDateTimeDialog.cancel();
            }
        });
        mDateTimeDialog.setContentView(mDateTimeDialogView);
        mDateTimeDialog.show();
    }

    /***
     * Called when the "Speedo and Outcome" item from the menu list is clicked.
     * We update the speedo and/or outcome fields for this job.
     */
    private void promptForOutcomeDetails() {
        // Build a dialog for get the speedo
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        // First of up to three chained dialogs: speedo, then fault for ANS-standard jobs, then
        // outcome.
        alert.setTitle(R.string.job_speedo_outcome_prompt_title);
        // Not cancelable, so the Back key does not close it; it closes through its own next or
        // cancel handlers.
        alert.setCancelable(false);
        // Get and inflate the layout that will go into the popup
        final View view = LayoutInflater.from(getBaseContext()).inflate(R.layout.job_speedo_prompt, (ViewGroup) findViewById(R.id.job_speedo_root_layout));

        // Now we have a custom layout we need to extract and set the individual
        // controls
        // speedo text box
        job_update_speedo_text = (EditText) view.findViewById(R.id.job_update_speedo_text);

        // Set the text in the speedo text box to be the current job speedo
        if (PdaApp.getCurrentJob().getJobSpeedo() != null) {
            // Prefills the speedo already stored, so it is kept unless the driver changes it.
            job_update_speedo_text.setText(PdaApp.getCurrentJob().getJobSpeedo());
        }
        // Populate popup interface with the layout
        alert.setView(view);

        // Enter on key-down runs the same handler as Next; the key-up is ignored, so one press
        // acts once. Returning false lets the dialog also process the key as usual.
        alert.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        job_speedo_prompt_next_button_click(view);
                    }
                }

                return false;
            }
        });

        job_odometer_prompt = alert.create();

        // Now display the dialog
        job_odometer_prompt.show();
        // Opens the keyboard on the speedo field straight away.
        showSoftKeyboard(job_update_speedo_text);
    }

    private void ShowWaiverSelectDialog() {
        // Collects the ids of waivers already done for this job send id. With none done, every
        // waiver of type None is offered; otherwise getPdaWaiverCanBeDone decides from the done
        // ids.
        List<Integer> waiverIds = new ArrayList<>();
        List<JobPdaWaiverEntity> jWaivers = jobWaiversManager.getJobPdaWaiverByJobSendId(PdaApp.getCurrentJob().getJobSendId());

        for (JobPdaWaiverEntity jWaiver : jWaivers) {
            waiverIds.add(jWaiver.getJobPdaWaiverId());
        }

        List<PdaWaiverEntity> pdaWaivers;

        //current job pda waivers already done
        if (waiverIds.size() > 0)
            pdaWaivers = jobWaiversManager.getPdaWaiverCanBeDone(waiverIds);
        else //first time
            pdaWaivers = jobWaiversManager.getAllPdaWaiversByType(PdaWaiverType.None);


        // With nothing left to do, a toast is shown in place of the dialog.
        if (pdaWaivers != null && pdaWaivers.size() > 0) {
            // Show dialog with the waivers that can still be done
            AlertDialog.Builder alert = new AlertDialog.Builder(this);

            View view = LayoutInflater.from(getBaseContext()).inflate(
                    R.layout.waiver_type_select_prompt, (ViewGroup) findViewById(R.id.waiver_type_select_root_layout));

            waiver_type_select_name_spinner = (Spinner) view.findViewById(R.id.waiver_type_select_name_spinner);

            alert.setMessage(R.string.waiver_type_select_title);
            alert.setCancelable(true);

            // Fills the spinner by repeating the same queries; it needs the spinner field bound
            // just above.
            LoadPdaWaiverNameSpinner();

            alert.setView(view);

            waiver_type_select = alert.create();

            waiver_type_select.show();
        } else {
            //Message, all done
            showToast(getResources().getString(R.string.waiver_all_done_msg));
        }
    }

    /**
     * Three outcomes: waivers found fill the spinner with waiver entities, whose labels come from
     * their toString; none found after some were done clears it with the all-done toast; none
     * found with none done clears it with the could-not-find toast.
     */
    private void LoadPdaWaiverNameSpinner() {
        List<Integer> waiverIds = new ArrayList<>();
        List<JobPdaWaiverEntity> jWaivers = jobWaiversManager.getJobPdaWaiverByJobSendId(PdaApp.getCurrentJob().getJobSendId());

        for (JobPdaWaiverEntity jWaiver : jWaivers) {
            waiverIds.add(jWaiver.getJobPdaWaiverId());
        }
        List<PdaWaiverEntity> pdaWaivers;

        //current job pda waivers already done
        if (waiverIds.size() > 0)
            pdaWaivers = jobWaiversManager.getPdaWaiverCanBeDone(waiverIds);
        else //first time
            pdaWaivers = jobWaiversManager.getAllPdaWaiversByType(PdaWaiverType.None);


        if (pdaWaivers != null && pdaWaivers.size() > 0) {
            // pre load spinner with waiver names
            ArrayAdapter<PdaWaiverEntity> waiverAdapter = new ArrayAdapter<>(this,
                    R.layout.spinner_layout, pdaWaivers);
            waiverAdapter.setDropDownViewResource(R.layout.spinner_layout_checkbox);
            waiver_type_select_name_spinner.setAdapter(waiverAdapter);

        } else if (waiverIds.size() > 0) {
            //Message, all done
            waiver_type_select_name_spinner.setAdapter(null);
            showToast(getResources().getString(R.string.waiver_all_done_msg));
        } else {
            //Message, some problem
            waiver_type_select_name_spinner.setAdapter(null);
            showToast(getResources().getString(R.string.waiver_could_not_find_msg));
        }
    }

    /**
     * Builds the redeploy dialog listing the drivers from getDriversToRedeploy for the current
     * driver id; getDriverId() is unboxed here, so it must be set.
     */
    private void ShowRedeployJobDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage(R.string.redeployed_job_redeploy_title);
        alert.setCancelable(true);
        View view = LayoutInflater.from(getBaseContext()).inflate(R.layout.redeploy_job_prompt, (ViewGroup) findViewById(R.id.redeploy_job_root_layout));
        accept_ans_job_driver_spinner = (Spinner) view.findViewById(R.id.accept_ans_job_driver_spinner);
        accept_ans_job_notes_text = (EditText) view.findViewById(R.id.accept_ans_job_notes_text);

        // A raw ArrayAdapter over driver entities; each row's text comes from the entity's
        // toString.
        accept_ans_job_driver_spinner.setAdapter(
                new ArrayAdapter(this, R.layout.spinner_layout,
                        DriverManager.getInstance().getDriversToRedeploy(getDriverId().intValue())
                )
        );
        alert.setView(view);
        // Kept so job_redeploy_ok_button_click can dismiss it.
        redeploy_job_alert = alert.create();
        redeploy_job_alert.show();
    }

    /**
     * Uses the same two views as the redeploy dialog, but the list comes from getAllDrivers with
     * no driver id filter, and the OK handler is job_add_another_service_ok_button_click.
     */
    private void ShowAddAnotherServiceDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage(R.string.redeployed_jobs_add_service_button_text);
        alert.setCancelable(true);
        View view = LayoutInflater.from(getBaseContext())
                .inflate(R.layout.deploy_job_to_another_source_prompt, (ViewGroup)
                        findViewById(R.id.deploy_job_to_another_source_root_layout));
        accept_ans_job_driver_spinner = (Spinner) view.findViewById(R.id.accept_ans_job_driver_spinner);
        accept_ans_job_notes_text = (EditText) view.findViewById(R.id.accept_ans_job_notes_text);

        accept_ans_job_driver_spinner.setAdapter(
                new ArrayAdapter(this, R.layout.spinner_layout,
                        DriverManager.getInstance().getAllDrivers()
                )
        );
        alert.setView(view);
        deploy_job_to_another_source_alert = alert.create();
        deploy_job_to_another_source_alert.show();
    }

    /**
     * Reached from the take-back menu item only while the status is below AT_SCENE. The prompt's
     * $driverName$ placeholder gets the redeployed driver's name, or "N/A" when no driver matches
     * the stored id.
     */
    private void TakeBackJob() {
        redeployedDriverName = "N/A";
        // The driver is looked up twice, once to test for null and once for the name.
        if (DriverManager.getInstance().getDriverById(PdaApp.getCurrentJob().getRedeployedDriverId()) != null) {
            redeployedDriverName = DriverManager.getInstance().getDriverById(PdaApp.getCurrentJob().getRedeployedDriverId()).getName();
        }
        String msg = getString(R.string.redeployed_take_back_job_prompt).replace("$driverName$", redeployedDriverName);
        YesNoPromptDialog yesNoPromptDialog = new YesNoPromptDialog(JobDetailsActivity.this, "",
                msg, getString(R.string.general_not_now_button));

        yesNoPromptDialog.setOnYesClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PdaApp.logToLogFile("Job Taken Back - JobOrder# " + PdaApp.getCurrentJob().getJobOrderNumber());
                try {

                    // The take-back message is sent before the job is deleted locally. If either
                    // call throws SQLException, an error is shown and the activity stays open, but
                    // the dialog is still dismissed.
                    MessageManager.getInstance().SendJobTakeBack(PdaApp.getCurrentJob(), getDriverId(), getVehicleId());
                    jobsManager.DeleteJob(PdaApp.getCurrentJob());
                    //finish job details activity
                    showToast(
                            getResources().getString(R.string.redeployed_take_back_job_message)
                                    .replace("$driverName$", redeployedDriverName)
                    );
                    // Closes only after both the take-back message and the local delete succeed;
                    // the job is not cleared from PdaApp here.
                    JobDetailsActivity.this.finish();
                } catch (SQLException e) {
                    showToast(getResources().getString(R.string.job_details_menu_generic_error));
                }
                yesNoPromptDialog.dismissDialog();

            }
        });

        yesNoPromptDialog.show();
    }


    /**
     * Sends the redeploy, resets the job locally and closes the screen. The selected spinner item
     * is cast to DriverEntity, so a selection must exist.
     */
    public void job_redeploy_ok_button_click(View v) {
        PdaApp.logToLogFile("Job Redeployed - JobOrder# " + PdaApp.getCurrentJob().getJobOrderNumber());

        Integer driverId = ((DriverEntity) accept_ans_job_driver_spinner.getSelectedItem()).getId();
        String driverName = ((DriverEntity) accept_ans_job_driver_spinner.getSelectedItem()).getName();

        try {
            // Example: current driver A, chosen driver B and notes "flat tyre" become "Driver [A]
            // to [B], Redeployment Notes: flat tyre." followed by a newline. Blank notes stay
            // empty, are sent as empty and are not added to the job notes.
            String redeployNotes = accept_ans_job_notes_text.getText().toString().trim();
            if (!TextUtils.isEmpty(redeployNotes) && getDriverId() != null) {
                String _ncDriver = DriverManager.getInstance().getDriverById(getDriverId()).getName();
                redeployNotes = "Driver [" + _ncDriver + "] to [" + driverName + "], Redeployment Notes: " + redeployNotes + "." + DisplayUtils.newLine();
            }

            // The message goes out before the job changes; if it throws, the job is left as it was
            // and the screen stays open.
            MessageManager.getInstance().SendJobRedeploy(PdaApp.getCurrentJob(), driverId, redeployNotes);

            // The job becomes RE_DEPLOYED with all four step times cleared, so
            // populateStatusDateTime shows no times for it.
            PdaApp.getCurrentJob().setRedeployedDriverId(driverId);
            PdaApp.getCurrentJob().setJobStatus(JobStatus.RE_DEPLOYED);
            PdaApp.getCurrentJob().setJobOnRouteDateTime(null);
            PdaApp.getCurrentJob().setJobAtSceneDateTime(null);
            PdaApp.getCurrentJob().setJobClearDateTime(null);
            PdaApp.getCurrentJob().setJobCompleteDateTime(null);
            // Formatted notes go in front of the existing job notes, separated by a line break.
            if (!TextUtils.isEmpty(redeployNotes))
                PdaApp.getCurrentJob().setJobNotes(redeployNotes + System.getProperty("line.separator") + PdaApp.getCurrentJob().getJobNotes());
            jobsManager.UpdateJob(PdaApp.getCurrentJob());

            // Hide soft keyboard
            hideSoftKeyboard(v);

            showToast(getResources().getString(R.string.redeployed_job_message));
            // Close this activity
            finish();
        } catch (SQLException e) {
            showToast(getResources().getString(R.string.job_details_menu_generic_error));
        } finally {
            // This runs in the finally block, so the dialog is dismissed even when sending fails.
            redeploy_job_alert.dismiss();
        }
    }

    /**
     * Unlike redeploy, nothing on the job changes locally: only the added-driver message is sent
     * before the screen closes.
     */
    public void job_add_another_service_ok_button_click(View v) {

        Integer newAddedDriverId = ((DriverEntity) accept_ans_job_driver_spinner.getSelectedItem()).getId();
        String newAddedDriverName = ((DriverEntity) accept_ans_job_driver_spinner.getSelectedItem()).getName();

        try {
            String deployNotes = accept_ans_job_notes_text.getText().toString().trim();
            // Example: current driver A, new driver B and notes "tow needed" give "Driver[A] added
            // new service. Service driver[B], Added Notes: tow needed." followed by a newline.
            // When no stored driver matches the current id, A becomes "DriverId:<id>".
            if (!TextUtils.isEmpty(deployNotes) && getDriverId() != null) {
                DriverEntity currentPDADriverEntity = DriverManager.getInstance().getDriverById(getDriverId());
                String currentPDADriver;
                if (currentPDADriverEntity != null) {
                    currentPDADriver = currentPDADriverEntity.getName();
                } else {
                    currentPDADriver = "DriverId:" + getDriverId();
                }
                deployNotes = "Driver[" + currentPDADriver
                        + "] added new service. Service driver[" + newAddedDriverName
                        + "], Added Notes: " + deployNotes + "." + DisplayUtils.newLine();
            }
            // Sent with the current driver id, the job, the new driver id and the notes; the log
            // line below records the same notes.
            MessageManager.getInstance().sendAdditionalDriverAddedToJob(getDriverId(),
                    PdaApp.getCurrentJob(), newAddedDriverId, deployNotes);
            // Hide soft keyboard
            hideSoftKeyboard(v);
            showToast(getResources().getString(R.string.job_details_add_service_msg));
            PdaApp.logToLogFile("JobOrder#" + PdaApp.getCurrentJob().getJobOrderNumber() + " - " + deployNotes);
            // Close this activity
            finish();
        } catch (SQLException e) {
            PdaApp.logToLogFile("job_add_another_service_ok_button_click: " + Log.getStackTraceString(e));
            showToast(getResources().getString(R.string.job_details_menu_generic_error));
        } finally {
            // As with redeploy, the dialog is dismissed even when sending fails.
            deploy_job_to_another_source_alert.dismiss();
        }
    }

    /**
     * Needs a selected waiver with at least one item; otherwise a toast explains and the dialog
     * stays open.
     */
    public void waiver_type_select_ok_button_click(View v) {
        if (waiver_type_select_name_spinner.getSelectedItem() != null) {
            int pdaWaiverId = ((PdaWaiverEntity) waiver_type_select_name_spinner.getSelectedItem()).getPdaWaiverId();
            List<PdaWaiverItemEntity> pdaWaiverItems = jobWaiversManager.getPdaWaiverItemByWaiverId(pdaWaiverId);

            if (pdaWaiverItems.size() > 0) {
                Intent wIntent = new Intent(this, CustomerWaiverItemsActivity.class);
                wIntent.putExtra("com.zalrorix.rms.PDA_WAIVER_ID", pdaWaiverId);
                // The items screen's result returns under CUSTOMER_WAIVER_ITEM_ACTIVITY_CODE and
                // continues to the signature.
                startActivityForResult(wIntent, CUSTOMER_WAIVER_ITEM_ACTIVITY_CODE);

                // Dismissed only once the items screen has been launched.
                waiver_type_select.dismiss();
            } else {
                //Message, not items found
                showToast(getResources().getString(R.string.waiver_could_not_find_msg));
            }
        } else {
            //Message, nothing selected
            showToast(getResources().getString(R.string.waiver_please_select_msg));
        }
    }

    /***
     * Event for when the user inputs the speedo for the job and they click OK.
     *
     * @param v View
     */
    public void job_speedo_prompt_next_button_click(View v) {
        // An empty speedo is refused only in the complete flow with forced mileage and outcome;
        // elsewhere an empty value is stored as empty.
        if (inCompleteProcess && configManager.isForceMileageAndOutcomeEnabled(this) && job_update_speedo_text.getText().toString().length() == 0) {
            showToast(getResources().getString(R.string.job_details_menu_please_enter_speedo));
            return;
        }

        // Update the current job record with the speedo value
        PdaApp.getCurrentJob().setJobSpeedo(job_update_speedo_text.getText().toString());

        // Hide soft keyboard
        hideSoftKeyboard(job_update_speedo_text);

        // Finished with the speedo prompt dialog
        job_odometer_prompt.hide();

        // Show dialog with the fault codes, or the outcome prompt
        if (PdaApp.getCurrentJob().isFaultOutcomeAnsStandard()) {
            // ANS-standard jobs go through the fault prompt; the others go straight to the outcome
            // prompt with a null list, since they use the free-text outcome.
            final List<ANSFaultCodeEntity> faultCodeCategoryList = paramsManager.getANSFaultCodeCategory();
            // Reload the fault codes when fewer than the 21 expected categories are stored
            if (faultCodeCategoryList.size() < PdaApp.TOTAL_ANS_FAULT_CODE_CATEGORY) {
                PdaApp.logToLogFile(getString(R.string.job_details_tot_fault_should_reload)
                        .replace("$TOTFAULTCAT$", String.valueOf(PdaApp.TOTAL_ANS_FAULT_CODE_CATEGORY))
                        .replace("$ACCTUALTOTAL$", String.valueOf(faultCodeCategoryList.size()))
                );
                // The fault code table is deleted and refilled on a background thread, and
                // onPostExecute reads it again and opens the fault prompt. Any exception during
                // the refill is swallowed, so the prompt still opens with whatever rows the table
                // then holds.
                final ProgressDialog dialog = showProgressDialog(this);
                showToast(getResources().getString(R.string.job_details_reloading_fault_code));
                AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... arg0) {
                        try {
                            ParamsManager.getInstance().DeleteAllANSFaultCode();
                            ParamsManager.getInstance().populateANSFaultCodeTable();
                        } catch (Exception e) {
                            dialog.dismiss();
                        }

                        // The Boolean result is not used by onPostExecute.
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        dialog.dismiss();
                        showFaultPrompt(paramsManager.getANSFaultCodeCategory());
                    }
                };
                task.execute();
            } else {
                // Enough categories are stored, so the prompt opens at once.
                showFaultPrompt(faultCodeCategoryList);
            }
        } else {
            showOutcomePrompt(null);
        }
    }

    /***
     * Event for when the user cancels the speedo input for the job.
     *
     * @param v View
     */
    public void job_speedo_prompt_cancel_button_click(View v) {
        // Hide soft keyboard
        hideSoftKeyboard(v);

        // Close the speedo input dialog
        job_odometer_prompt.cancel();
    }

    public void job_fault_next_button_click(View v) {
        // Row 0 is the placeholder and -1 means the spinner has no rows, as when no description
        // list has been loaded. Example: no list loaded gives the no-description message; leaving
        // the placeholder gives the select message. A spinner that was never bound skips the
        // check.
        if (job_update_fault_desc_spinner != null && job_update_fault_desc_spinner.getSelectedItemPosition() <= 0) {
            String msgToShow = getResources().getString(R.string.fault_desc_sel_prompt);
            if (job_update_fault_desc_spinner.getSelectedItemPosition() < 0) {
                msgToShow = getResources().getString(R.string.fault_desc_sel_prompt_no_desc);
            }
            showMessageDialog("Missing Information", msgToShow);
            return;
        }

        // Stored on the job in memory; the next UpdateJob, normally the one in
        // completeJobOutComePrompt, writes it to the database.
        PdaApp.getCurrentJob().setJobFaultCode(getSelectedFaultCode());
        // Both dialogs are hidden, not dismissed, so Back can show them again.
        job_odometer_prompt.hide();
        job_fault_prompt.hide();

        if (PdaApp.getCurrentJob().isFaultOutcomeAnsStandard()) {
            final List<ANSOutcomeCodeEntity> ansOutcomeCodeEntityList = paramsManager.getAllANSOutcomeCodes();
            // Reload the outcome codes when fewer than the 39 expected codes are stored
            if (ansOutcomeCodeEntityList.size() < PdaApp.TOTAL_ANS_OUTCOME_CODES) {
                PdaApp.logToLogFile(getString(R.string.job_details_tot_outcome_should_reload)
                        .replace("$TOTOUTCOMECODES$", String.valueOf(PdaApp.TOTAL_ANS_OUTCOME_CODES))
                        .replace("$ACCTUALTOTAL$", String.valueOf(ansOutcomeCodeEntityList.size()))
                );
                // Same reload pattern as the fault codes, with a 200 ms pause in the background
                // before the table is rebuilt.
                final ProgressDialog dialog = showProgressDialog(this);
                showToast(getResources().getString(R.string.job_details_reloading_outcome_code));
                AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... arg0) {
                        try {
                            Thread.sleep(200);
                            ParamsManager.getInstance().DeleteAllANSOutcomeCode();
                            ParamsManager.getInstance().populateANSOutcomeCodeTable();
                        } catch (Exception e) {
                            dialog.dismiss();
                        }

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        dialog.dismiss();
                        showOutcomePrompt(paramsManager.getAllANSOutcomeCodes());
                    }
                };
                task.execute();
            } else {
                showOutcomePrompt(ansOutcomeCodeEntityList);
            }
        } else {
            // Non-standard jobs use the free-text outcome field.
            showOutcomePrompt(null);
        }
    }

    /**
     * Keeps the current description's code on the job, so setFaultCategorySpinnerItem restores it
     * when Next rebuilds the fault prompt. With no description chosen the code becomes empty,
     * dropping any earlier choice.
     */
    public void job_fault_back_button_click(View v) {
        PdaApp.getCurrentJob().setJobFaultCode(getSelectedFaultCode());
        job_fault_prompt.hide();
        job_odometer_prompt.show();
    }
    /***
     * Event for when the user enters the outcome for the job and they click OK.
     * The outcome is saved, optionally after sending a job update.
     *
     * @param v View
     */

    public void job_outcome_prompt_ok_button_click(final View v) {
        // Retrieve the outcome value and update the current job value
        if (PdaApp.getCurrentJob().isFaultOutcomeAnsStandard()) {
            // For ANS-standard jobs an outcome must be chosen in every flow, not only on
            // completion.
            String selectedOutcomeCode = getSelectedOutcomeCode();
            if (selectedOutcomeCode.equals("")) { //Is to ensure outcome/terminated code always selected
                showMessageDialog("Missing information", getResources().getString(R.string.outcome_code_prompt));
                return;
            }
        }

        if (inCompleteProcess) {
            // For ANS-standard jobs the check above already covers this, so it bites on free-text
            // outcomes left empty.
            if (configManager.isForceMileageAndOutcomeEnabled(this) && getSelectedOutcomeCode().length() == 0) {
                showMessageDialog("Missing information", getResources().getString(R.string.job_details_menu_please_choose_outcome));
                return;
            }

            //Ask driver if the outcome code is compatible with the job type.
            if (PdaApp.getCurrentJob().getJobType() != null && PdaApp.getCurrentJob().getJobType().equals(JobType.Recovery) && getSelectedOutcomeCode().length() > 0
                    && !getSelectedOutcomeCode().toLowerCase().startsWith("tow")) {
                // Recovery jobs whose outcome code does not start with "tow", in any case, ask for
                // confirmation. Example: "TOW01" passes straight through, "REP02" prompts. Only
                // Yes is given a handler here; it saves and continues.
                YesNoPromptDialog yesNoPromptDialog = new YesNoPromptDialog(JobDetailsActivity.this, "",
                        getString(R.string.job_details_menu_incompatible_outcome_code_prompt), null);
                yesNoPromptDialog.setOnYesClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v1) {
                        completeJobOutComePrompt(v);
                        yesNoPromptDialog.dismissDialog();
                    }
                });
                yesNoPromptDialog.show();
            } else {
                completeJobOutComePrompt(v);
            }

        } else {
            //ask the driver if he want to send a job update with the supplied outcome code and text.
            YesNoPromptDialog yesNoPromptDialog = new YesNoPromptDialog(JobDetailsActivity.this, "",
                    getString(R.string.job_details_menu_send_update_prompt), null);

            // Yes saves the outcome, sends a job update, then reloads the job by send id from the
            // database and refreshes the views; No only saves.
            yesNoPromptDialog.setOnYesClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v1) {
                    try {
                        completeJobOutComePrompt(v);
                        //refresh job from db after sending the update
                        messageManager.SendJobUpdate(PdaApp.getCurrentJob());
                        PdaApp.setCurrentJob(JobsManager.getInstance().getJobByJobSendId(PdaApp.getCurrentJob().getJobSendId()));
                        populateFromJob();
                    } catch (SQLException e) {
                        showToast(getResources().getString(R.string.job_details_menu_generic_error));
                    }
                    yesNoPromptDialog.dismissDialog();
                }
            });
            yesNoPromptDialog.setOnNoClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v1) {
                    completeJobOutComePrompt(v);
                    yesNoPromptDialog.dismissDialog();
                }
            });
            yesNoPromptDialog.show();
        }
    }

    /**
     * close some dialog & save outcome.
     *
     * @param v:
     */
    public void completeJobOutComePrompt(View v) {


        // Saves the notes and outcome together with the speedo and fault code that earlier steps
        // left on the job, in one UpdateJob.
        PdaApp.getCurrentJob().setJobOutcomeNotes(job_update_outcome_text.getText().toString());
        PdaApp.getCurrentJob().setJobOutcome(getSelectedOutcomeCode());
        jobsManager.UpdateJob(PdaApp.getCurrentJob());

        // Hides the keyboard using the tapped view's window.
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        // Close the speedo input dialog
        job_odometer_prompt.dismiss();

        // Close the outcome input dialog
        job_outcome_prompt.dismiss();

        // The fault dialog is built only for ANS-standard jobs, so it may be null.
        if (job_fault_prompt != null) job_fault_prompt.dismiss();

        // go on to complete the job if we have clicked on complete in the previous screen
        if (inCompleteProcess) {
            // Cleared before chaining, so a cancelled completion dialog does not leave the next
            // speedo prompt in complete mode.
            inCompleteProcess = false;
            enterCompleteDetailsAndPopulateJob();
        }
    }

    /**
     * ***
     * Event for when the user goes back from the outcome input for the job.
     *
     * @param v
     */
    public void job_outcome_prompt_back_button_click(View v) {
        // Close the outcome input dialog
        job_outcome_prompt.hide();
        // Back returns to the fault prompt for ANS-standard jobs and to the speedo prompt
        // otherwise, matching the forward path.
        if (PdaApp.getCurrentJob().isFaultOutcomeAnsStandard()) {
            job_fault_prompt.show();
        } else {
            job_odometer_prompt.show();
        }
    }


    /**
     * Row 0 is the placeholder, so description i of the list sits at position i + 1. The stored
     * outcome is preselected by looking up its description from its code; any failure, an empty
     * result included, is ignored and leaves the spinner at its default.
     */
    private void loadOutcomeSpinners(final List<ANSOutcomeCodeEntity> ansOutcomeCodeEntityList) {
        PdaApp.logToLogFile(getString(R.string.job_details_tot_ans_outcome)
                .replace("$TOTOUTCOMECODES$", String.valueOf(ansOutcomeCodeEntityList.size()))
        );
        List<String> outcomeCodeDescList = new ArrayList<>();
        outcomeCodeDescList.add("-Select an outcome-");
        for (ANSOutcomeCodeEntity ansOutcome : ansOutcomeCodeEntityList) {
            outcomeCodeDescList.add(ansOutcome.getDescription());
        }
        outcomeCodeAdp = new ArrayAdapter<>(this, R.layout.spinner_layout, outcomeCodeDescList);
        outcomeCodeAdp.setDropDownViewResource(R.layout.spinner_layout_checkbox);
        job_update_outcome_code_spinner.setAdapter(outcomeCodeAdp);
        if (PdaApp.getCurrentJob().getJobOutcome() != null) {
            String ocode = PdaApp.getCurrentJob().getJobOutcome();
            //Do query on ANSOutcomeCode database table to get description from it's code.
            try {
                List<ANSOutcomeCodeEntity> listDesc = paramsManager.getANSOutcomeCodeByCode(ocode.trim());
                if (listDesc != null) {
                    job_update_outcome_code_spinner.setSelection(outcomeCodeAdp.getPosition(listDesc.get(0).getDescription()));
                }

            } catch (Exception e) {
                //do not complain
            }

        } else {
            job_update_outcome_code_spinner.setSelection(-100);
        }
    }

    /**
     * Rebuilt each time a category is chosen, the placeholder category included; an empty category
     * leaves the previous list in place. The job's stored fault code then selects its description
     * when it is present.
     */
    private void loadFaultDescriptionSpinner(String category) {
        String DROPDOWN_TITLE = "-Select a fault description-";

        if (!TextUtils.isEmpty(category)) {
            List<String> faultDesc = new ArrayList<>();
            faultDesc.add(DROPDOWN_TITLE);
            List<ANSFaultCodeEntity> listANSFaultCodeEntity = paramsManager.getANSFaultCodeByCategory(category);
            if (listANSFaultCodeEntity != null) {
                for (ANSFaultCodeEntity ansFault : listANSFaultCodeEntity) {
                    faultDesc.add(ansFault.getDescription());
                }
            }

            ArrayAdapter<String> faultDescAdp = new ArrayAdapter<>(this, R.layout.spinner_layout, faultDesc);
            faultDescAdp.setDropDownViewResource(R.layout.spinner_layout_checkbox);
            job_update_fault_desc_spinner.setAdapter(faultDescAdp);
            setFaultDescriptionSpinnerItem(faultDescAdp);
        }
    }

    /**
     * One row per entity in list order after the placeholder; a category repeated in the list
     * appears twice.
     */
    private void loadFaultCategorySpinners(final List<ANSFaultCodeEntity> ansFaultCodeEntity) {
        List<String> faultCodesCategoryList = new ArrayList<>();

        faultCodesCategoryList.add("-Select a fault category-");
        for (ANSFaultCodeEntity ansFault : ansFaultCodeEntity) {
            faultCodesCategoryList.add(ansFault.getCategory());
        }
        final ArrayAdapter<String> faultCateAdp = new ArrayAdapter<>(this, R.layout.spinner_layout, faultCodesCategoryList);
        faultCateAdp.setDropDownViewResource(R.layout.spinner_layout_checkbox);
        job_update_fault_category_spinner.setAdapter(faultCateAdp);
        job_update_fault_category_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                // Any row, the placeholder included, reloads the description spinner for that
                // row's text.
                Object item = arg0.getItemAtPosition(arg2);
                if (item != null) {
                    String category = item.toString();
                    loadFaultDescriptionSpinner(category);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // Applied after the listener is set; it also loads the descriptions itself, so the
        // description spinner is filled without relying on the selection callback.
        setFaultCategorySpinnerItem(faultCateAdp);
    }

    /**
     * Maps the job's fault code to a description through the first matching row; errors are only
     * logged.
     */
    private void setFaultDescriptionSpinnerItem(ArrayAdapter<String> adapter) {
        if (PdaApp.getCurrentJob().getJobFaultCode() != null) {
            String jobFaultCode = PdaApp.getCurrentJob().getJobFaultCode();
            try {
                List<ANSFaultCodeEntity> ansFaultCodeEntities = paramsManager.getANSFaultCodeByCode(jobFaultCode.trim());
                if (ansFaultCodeEntities.size() > 0) {
                    job_update_fault_desc_spinner.setSelection(adapter.getPosition(ansFaultCodeEntities.get(0).getDescription()));
                }
            } catch (Exception ex) {
                PdaApp.logToLogFile("setFaultDescriptionSpinnerItem(): " + Log.getStackTraceString(ex));
            }
        }
    }

    /**
     * Selects the category of the job's fault code, then loads that category's descriptions, which
     * in turn selects the stored description.
     */
    private void setFaultCategorySpinnerItem(ArrayAdapter<String> faultCateAdp) {
        if (PdaApp.getCurrentJob().getJobFaultCode() != null) {
            String jobFaultCode = PdaApp.getCurrentJob().getJobFaultCode();
            try {
                List<ANSFaultCodeEntity> ansFaultCodeEntities = paramsManager.getANSFaultCodeByCode(jobFaultCode.trim());
                if (ansFaultCodeEntities.size() > 0) {
                    String faultCategory = ansFaultCodeEntities.get(0).getCategory();
                    job_update_fault_category_spinner.setSelection(faultCateAdp.getPosition(faultCategory));
                    loadFaultDescriptionSpinner(faultCategory);
                }
            } catch (Exception ex) {
                PdaApp.logToLogFile("setFaultCategorySpinnerItem(): " + Log.getStackTraceString(ex));
            }
        }
    }

    /**
     * Reverse lookup by description text: the first code whose description matches wins, so two
     * codes sharing a description resolve to the first. Returns an empty string when the spinner
     * is unbound, on the placeholder, or when no row matches.
     */
    private String getSelectedFaultCode() {

        if (job_update_fault_desc_spinner != null && job_update_fault_desc_spinner.getSelectedItemPosition() > 0 && job_update_fault_desc_spinner.getSelectedItem() != null) {
            List<ANSFaultCodeEntity> list = paramsManager.getANSFaultCodeByDesc(job_update_fault_desc_spinner.getSelectedItem().toString());
            if (list.size() > 0) {
                return list.get(0).getCode();
            }

        }

        return "";
    }

    /**
     * ANS-standard jobs map the spinner's description back to a code the same way; others return
     * the free-text field as typed, which needs showOutcomePrompt to have bound it.
     */
    private String getSelectedOutcomeCode() {
        String outcomeCode = "";
        if (PdaApp.getCurrentJob().isFaultOutcomeAnsStandard()) {
            if (job_update_outcome_code_spinner != null && job_update_outcome_code_spinner.getSelectedItemPosition() > 0 && job_update_outcome_code_spinner.getSelectedItem() != null) {
                List<ANSOutcomeCodeEntity> list = paramsManager.getANSOutcomeCodeByDesc(job_update_outcome_code_spinner.getSelectedItem().toString());
                if (list.size() > 0) {
                    outcomeCode = list.get(0).getCode();
                }
            }
        } else {
            outcomeCode = job_update_outcome_code_txt.getText().toString();
        }
        return outcomeCode;
    }

    /**
     * Logs the category count, then builds the fault dialog with both spinners; not cancelable, so
     * it closes through its own buttons.
     */
    private void showFaultPrompt(List<ANSFaultCodeEntity> list) {
        PdaApp.logToLogFile(getString(R.string.job_details_tot_fault_category)
                .replace("$TOTFAULTCAT$", String.valueOf(list.size()))
        );
        AlertDialog.Builder faultAlert = new AlertDialog.Builder(this);
        faultAlert.setTitle(R.string.job_speedo_outcome_prompt_title);
        faultAlert.setCancelable(false);

        View view = LayoutInflater.from(getBaseContext()).inflate(R.layout.job_fault_prompt, (ViewGroup) findViewById(R.id.job_speedo_root_layout));
        job_update_fault_category_spinner = (Spinner) view.findViewById(R.id.job_update_fault_category_spn);
        job_update_fault_desc_spinner = (Spinner) view.findViewById(R.id.job_update_fault_desc_spn);
        loadFaultCategorySpinners(list);
        faultAlert.setView(view);
        job_fault_prompt = faultAlert.create();
        job_fault_prompt.show();
    }

    /**
     * Builds the last dialog; the list is used only for ANS-standard jobs and is null otherwise.
     */
    private void showOutcomePrompt(List<ANSOutcomeCodeEntity> ansOutcomeCodeEntityList) {
        // Build a dialog with any additional outcome information
        AlertDialog.Builder outcomeDialog = new AlertDialog.Builder(this);

        outcomeDialog.setTitle(R.string.job_speedo_outcome_prompt_title);
        outcomeDialog.setCancelable(false);

        // Get and inflate the layout that will go into the popup
        View view = LayoutInflater.from(getBaseContext()).inflate(R.layout.job_outcome_prompt, (ViewGroup) findViewById(R.id.job_speedo_root_layout));
        // Now we have a custom layout we need to extract and set the individual
        // controls

        job_update_outcome_code_spinner = (Spinner) view.findViewById(R.id.job_update_outcome_code_spn);
        // Get the text box for the outcome details
        job_update_outcome_text = (EditText) view.findViewById(R.id.job_update_outcome_notes_text);

        job_update_outcome_code_txt = (AutoCompleteTextView) view.findViewById(R.id.job_update_outcome_code_txt);

        // if there were already some details declared then put them in the box, don't want to lose them
        if (PdaApp.getCurrentJob().getJobOutcomeNotes() != null) {
            job_update_outcome_text.setText(PdaApp.getCurrentJob().getJobOutcomeNotes());
        }

        // Takes the fault code from the fault spinner again on entry, then shows the spinner and
        // hides the text field.
        if (PdaApp.getCurrentJob().isFaultOutcomeAnsStandard()) {
            PdaApp.getCurrentJob().setJobFaultCode(getSelectedFaultCode());
            job_update_outcome_code_txt.setVisibility(View.GONE);
            loadOutcomeSpinners(ansOutcomeCodeEntityList);
        } else {
            job_update_outcome_code_spinner.setVisibility(View.GONE);
            // Other jobs get the text field with suggestions from every stored outcome code, each
            // shown by its toString, and the spinner hidden.
            ArrayAdapter<OutcomeCodeEntity> outcomeCodes = new ArrayAdapter<>(this, R.layout.spinner_layout, paramsManager.getAllOutcomeCodes());
            job_update_outcome_code_txt.setAdapter(outcomeCodes);
            if (PdaApp.getCurrentJob().getJobOutcome() != null) {
                job_update_outcome_code_txt.setText(PdaApp.getCurrentJob().getJobOutcome());
            }
        }
        // Populate popup interface with the layout
        outcomeDialog.setView(view);
        job_outcome_prompt = outcomeDialog.create();
        // Now display the dialog
        job_outcome_prompt.show();
    }

    /**
     * Fills the PREVTIMEDESC and PREVTIME placeholders, for example "At Scene" and its time
     * formatted by formatDateAsDDMMYYHHMM, then shows and logs the text.
     */
    private void showTimeErrorMsg(String prevTimeDesc, Date prevTime) {
        String str = getString(R.string.job_details_menu_job_times_selection_error).replaceFirst("PREVTIMEDESC", prevTimeDesc);
        str = str.replaceFirst("PREVTIME", DisplayUtils.formatDateAsDDMMYYHHMM(prevTime));
        showToast(str);
        PdaApp.logToLogFile(str);
    }

    /**
     * $waiverType$ becomes the enum's text, for example Roadside. Yes opens the items of this
     * waiver when it has any, otherwise a no-items toast.
     */
    private void showCustomerWaiverAlert(final int pdaWaiverId, PdaWaiverType type) {
        String msg = getString(R.string.customer_waiver_report_mandatory);
        msg = msg.replace("$waiverType$", type.toString());
        YesNoPromptDialog yesNoPromptDialog = new YesNoPromptDialog(JobDetailsActivity.this, "", msg,
                getString(R.string.general_not_now_button));
        yesNoPromptDialog.setOnYesClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<PdaWaiverItemEntity> pdaWaiverItems = jobWaiversManager.getPdaWaiverItemByWaiverId(pdaWaiverId);
                if (pdaWaiverItems.size() > 0) {
                    Intent wIntent = new Intent(JobDetailsActivity.this, CustomerWaiverItemsActivity.class);
                    wIntent.putExtra("com.zalrorix.rms.PDA_WAIVER_ID", pdaWaiverId);
                    startActivityForResult(wIntent, CUSTOMER_WAIVER_ITEM_ACTIVITY_CODE);
                } else {
                    //Message, not items found
                    showToast(getResources().getString(R.string.waiver_no_items_found_msg));
                }
                yesNoPromptDialog.dismissDialog();
            }
        });
        yesNoPromptDialog.show();
    }

    /**
     * Called when an item has been selected from the options menu.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (PdaApp.getCurrentJob() == null) {
            return false; //cater if job is deleted when job_details screen is locked
        }

        switch (item.getItemId()) {
            case R.id.job_menu_action_btn: {
                // The action is slightly different for each job status
                switch (PdaApp.getCurrentJob().getJobStatus()) {
                    // NEW is handled as ACCEPTED, so a job can go on route without a separate
                    // accept step here.
                    case NEW:
                    case ACCEPTED: {
                        // The menu item was On Route
                        enterOnRouteDetailsAndPopulateJob();
                        break;
                    }
                    case ON_ROUTE: {

                        // When enabled, the risk assessment runs first, and its OK opens the
                        // at-scene dialog in onActivityResult.
                        if (configManager.isRiskAssesmentEnabled(JobDetailsActivity.this)) {
                            Intent intent = new Intent(JobDetailsActivity.this, JobRiskAssessmentActivity.class);
                            startActivityForResult(intent, JOB_RISK_ASSESSMENT_ACTIVITY_CODE);
                        } else {
                            // The menu item was At Scene
                            enterAtSceneDetailsAndPopulateJob();
                        }
                        break;
                    }
                    case AT_SCENE: {
                        // Checked in order, first match wins: mandatory roadside or recovery
                        // report, optional report, mandatory roadside waiver, mandatory recovery
                        // waiver, then a plain Clear.
                        if (PdaApp.getCurrentJob().MustDoRoadsideOrRecoveryReport()) {
                            YesNoPromptDialog yesNoPromptDialog = new YesNoPromptDialog(JobDetailsActivity.this, "",
                                    getString(R.string.job_details_condition_report_mandatory),
                                    getString(R.string.general_not_now_button));

                            yesNoPromptDialog.setOnYesClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Yes starts the job type prompt and the report chain; the
                                    // status is not changed here.
                                    Intent condIntent = new Intent(JobDetailsActivity.this, JobTypePromptActivity.class);
                                    startActivityForResult(condIntent, JOB_TYPE_PROMPT_ACTIVITY_CODE);
                                    yesNoPromptDialog.dismissDialog();
                                }
                            });
                            yesNoPromptDialog.show();
                        } else if (PdaApp.getCurrentJob().CanDoRoadsideOrRecoveryReport()) {
                            // The menu item was Clear
                            YesNoPromptDialog yesNoPromptDialog = new YesNoPromptDialog(JobDetailsActivity.this, "",
                                    getString(R.string.job_details_condition_report_prompt),
                                    null);
                            yesNoPromptDialog.setOnYesClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Yes in the optional case goes straight to the clear dialog.
                                    enterClearDetailsAndPopulateJob();
                                    yesNoPromptDialog.dismissDialog();
                                }
                            });
                            yesNoPromptDialog.show();
                        } else if (PdaApp.getCurrentJob().MustDoRoadsideWaiverReport()) {
                            // The report is mandatory, let the user do it
                            PdaWaiverEntity pwe = jobWaiversManager.getPdaWaiverByType(PdaWaiverType.Roadside);
                            // With no waiver configured for the type nothing happens and the job
                            // stays at scene.
                            if (pwe != null) {
                                showCustomerWaiverAlert(pwe.getPdaWaiverId(), PdaWaiverType.Roadside);
                            }
                        } else if (PdaApp.getCurrentJob().MustDoRecoveryWaiverReport()) {
                            // The report is mandatory, let the user do it
                            PdaWaiverEntity pwe = jobWaiversManager.getPdaWaiverByType(PdaWaiverType.Recovery);
                            if (pwe != null) {
                                showCustomerWaiverAlert(pwe.getPdaWaiverId(), PdaWaiverType.Recovery);
                            }
                        } else {
                            // The menu item was Clear
                            enterClearDetailsAndPopulateJob();
                        }
                        break;
                    }
                    case CLEAR: {
                        // The menu item was Complete (Job completion)
                        // check if driver has to fill delivery report form

                        if (PdaApp.getCurrentJob().MustDoDeliveryReport()) {
                            // Completion waits for a mandatory delivery report, then a mandatory
                            // delivery waiver, before the speedo and outcome checks.
                            YesNoPromptDialog yesNoPromptDialog = new YesNoPromptDialog(JobDetailsActivity.this, "",
                                    getString(R.string.job_details_delivery_report_mandatory),
                                    getString(R.string.general_not_now_button));
                            yesNoPromptDialog.setOnYesClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(JobDetailsActivity.this, DeliveryReportActivityPart1.class);
                                    startActivityForResult(intent, JOB_DELIVERY_REPORT_1_ACTIVITY_CODE);
                                    yesNoPromptDialog.dismissDialog();
                                }
                            });
                            yesNoPromptDialog.show();
                        } else if (PdaApp.getCurrentJob().MustDoDeliveryWaiverReport()) {
                            // The report is mandatory, let the user do it
                            PdaWaiverEntity pwe = jobWaiversManager.getPdaWaiverByType(PdaWaiverType.Delivery);
                            if (pwe != null) {
                                showCustomerWaiverAlert(pwe.getPdaWaiverId(), PdaWaiverType.Delivery);
                            }
                        } else {
                            // With forcing on, completion goes ahead at once only if both speedo
                            // and outcome are already set; otherwise the speedo prompt starts the
                            // chain.
                            if (configManager.isForceMileageAndOutcomeEnabled(this)) {
                                // Mileage (speedo) and outcome code are forced
                                if (!TextUtils.isEmpty(PdaApp.getCurrentJob().getJobSpeedo()) && !TextUtils.isEmpty(PdaApp.getCurrentJob().getJobOutcome())) {
                                    // Both values has been provided
                                    enterCompleteDetailsAndPopulateJob();
                                } else {
                                    // Set before the prompt, so the speedo and outcome steps
                                    // enforce input and end in the complete dialog.
                                    inCompleteProcess = true;
                                    promptForOutcomeDetails(); //outcome details will handle complete process...chain
                                }
                            } else {
                                PdaApp.logToLogFile("Mileage and outcome not forced");
                                enterCompleteDetailsAndPopulateJob();
                            }
                        }
                        break;
                    }

                }
                break;
            }
            case R.id.job_menu_new_job_message_btn: {
                // The menu item was a New Job Message reply from the
                // driver back to the control room
                Intent intent = new Intent(this, NewTextMessageActivity.class);
                // The message screen gets both the job number and the send id.
                intent.putExtra("sendMessageJobId", PdaApp.getCurrentJob().getJobNumber());
                intent.putExtra("sendMessageJobSendId", PdaApp.getCurrentJob().getJobSendId());
                startActivity(intent);
                break;
            }
            case R.id.job_menu_nav_btn: {
                // The menu was a Navigate (GPS Routing)
                try {
                    // Before AT_SCENE in status id order the target is the job location; from
                    // AT_SCENE on it is the destination. Coordinates are used as "lat,long" when
                    // both are set, otherwise the free-text field.
                    String locationParam = "";
                    // Use the job status to determine where to navigate
                    if (PdaApp.getCurrentJob().getJobStatus().getJobStatusId() < JobStatus.AT_SCENE.getJobStatusId()) {
                        // Checking to see if the job has valid coordinates
                        if (PdaApp.getCurrentJob().getJobGpsLat() != null && PdaApp.getCurrentJob().getJobGpsLong() != null) {
                            // The driver is to navigate to the job location
                            // Build up a valid location parameter
                            locationParam = PdaApp.getCurrentJob().getJobGpsLat() + "," + PdaApp.getCurrentJob().getJobGpsLong();
                        } else {
                            showToast("No co-ordinates for this job, attempting to navigate using the location field...");
                            locationParam = PdaApp.getCurrentJob().getVehicleLocation();
                        }
                    } else {
                        if (PdaApp.getCurrentJob().getJobDestGpsLat() != null && PdaApp.getCurrentJob().getJobDestGpsLong() != null) {
                            // The driver is to navigate to the destination drop
                            // off location
                            // Build up a valid location parameter
                            locationParam = PdaApp.getCurrentJob().getJobDestGpsLat() + "," + PdaApp.getCurrentJob().getJobDestGpsLong();
                        } else {
                            showToast("No co-ordinates for this job, attempting to navigate using the destination field...");
                            locationParam = PdaApp.getCurrentJob().getVehicleDestination();
                        }
                    }
                    if (TextUtils.isEmpty(locationParam)) {
                        showToast("Sorry, no location information is available.");
                    } else {
                        // Example: lat 10.5 and long 20.25 give "geo:10.5,20.25?q=10.5,20.25". A
                        // text address is inserted without URI encoding.
                        Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("geo:" + locationParam + "?q=" + locationParam));
                        // For webfleet
                        if (Build.MANUFACTURER.startsWith("Webfleet")) {
                            // Devices whose manufacturer string matches this check get a
                            // navigation-scheme URI instead.
                            i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + locationParam));
                        }
                        // Any failure, including no app able to handle the intent, lands in the
                        // catch below.
                        startActivity(i);
                    }
                } catch (Exception e) {
                    showToast("Failed to navigate...");
                    PdaApp.logToLogFile("Failed to navigate - " + e.getMessage());
                }
                break;
            }
            case R.id.job_menu_redeploy_btn: {
                ShowRedeployJobDialog();
                break;
            }
            case R.id.job_menu_add_another_service_btn: {
                ShowAddAnotherServiceDialog();
                break;
            }
            case R.id.job_menu_redeploy_take_back_btn: {
                // Take back is refused from AT_SCENE onward in status id order; the message names
                // the current status.
                if (PdaApp.getCurrentJob() != null && PdaApp.getCurrentJob().getJobStatus().getJobStatusId() >= JobStatus.AT_SCENE.getJobStatusId()) {
                    String msg = "The status of this job: " + PdaApp.getCurrentJob().getJobStatus().toString().replace("_", " ") + "." +
                            System.getProperty("line.separator") +
                            "You can't take this job back.";
                    showMessageDialog("Information", msg);
                } else {
                    TakeBackJob();
                }
                break;
            }
            // Deletes the job locally with no confirmation and no message sent, then clears the
            // current job before closing.
            case R.id.job_menu_delete_btn: {
                // The menu item was a Delete (forced)
                jobsManager.DeleteJob(PdaApp.getCurrentJob());
                // Close this activity
                PdaApp.setCurrentJob(null);
                finish();
                break;
            }
            case R.id.job_menu_part_btn: {
                OpenAddJobPartsActivity();
                break;
            }
            case R.id.job_menu_form_btn:
                OpenFormSummaryActivity();
                break;
            case R.id.job_menu_speedo_outcome_btn: {
                // A manual edit is not part of completion, so the prompts neither force input nor
                // complete the job.
                inCompleteProcess = false;
                promptForOutcomeDetails();
                break;
            }
            case R.id.job_menu_video_btn: {
                //Start video recording here
                GoToVideo();
                break;
            }
            case R.id.job_menu_photos_btn: {
                // The menu item was a Photographs
                GoToPhotos();
                break;
            }
            case R.id.job_menu_waiver_btn: {
                // The Customer Waiver items
                ShowWaiverSelectDialog();
                break;
            }
            // With an alternative number the driver chooses; otherwise the main number is called
            // directly, and an empty or null one is reported by CallCustomer.
            case R.id.job_menu_phone_btn: {
                // The menu item was a Call Customer
                if (!TextUtils.isEmpty(PdaApp.getCurrentJob().getOwnerAltPhoneNumber())) {
                    //There are two phone numbers, manually select one.
                    ChooseAPhoneNumberToCall();
                } else
                    CallCustomer(PdaApp.getCurrentJob().getOwnerPhoneNumber());
                break;
            }
            case R.id.job_menu_condition_report_btn: {
                // Opens the delivery report when it is mandatory, otherwise the job type prompt
                // that leads to a roadside or recovery report.
                if (PdaApp.getCurrentJob().MustDoDeliveryReport()) {
                    Intent intent = new Intent(this, DeliveryReportActivityPart1.class);
                    startActivityForResult(intent, JOB_DELIVERY_REPORT_1_ACTIVITY_CODE);
                } else {
                    Intent condIntent = new Intent(this, JobTypePromptActivity.class);
                    startActivityForResult(condIntent, JOB_TYPE_PROMPT_ACTIVITY_CODE);
                }
                break;
            }
        }

        // Returns true for every item, handled or not.
        return true;
    }

    /**
     * Passes the job number parsed as an int, so a non-numeric number throws
     * NumberFormatException, together with the send id.
     */
    private void OpenFormSummaryActivity() {
        String jobNo = PdaApp.getCurrentJob().getJobNumber();
        int jobSendId = PdaApp.getCurrentJob().getJobSendId();
        Intent intent = new Intent(this, FormSummaryActivity.class);
        intent.putExtra("FormActivity.FORM_TEMPLATE_JOB_ID", Integer.parseInt(jobNo));
        intent.putExtra("FormActivity.FORM_TEMPLATE_JOB_SEND_ID", jobSendId);
        startActivity(intent);
    }



    /**
     * Called when the job parts item of the options menu is selected.
     */
    private void OpenAddJobPartsActivity() {
        // Started for result, so a successful return under REQUEST_CODE_ADD_PART refreshes the
        // parts list.
        String jobNo = PdaApp.getCurrentJob().getJobNumber();
        Intent intent = new Intent(this, JobPartsActivity.class);
        intent.putExtra("JobPartsActivity.JOB_PART_JOB_ID", Integer.parseInt(jobNo));
        startActivityForResult(intent, REQUEST_CODE_ADD_PART);
    }

    /**
     * Lets the driver choose between the main and the
     * alternative phone numbers before calling.
     */
    private void ChooseAPhoneNumberToCall() {
        // Lists both numbers and remembers the tapped one for the Call button.
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Choose Phone");
        // Install phone numbers
        final String[] phnNumbers = new String[]{
                "Main Phone :\n" + PdaApp.getCurrentJob().getOwnerPhoneNumber(),
                "Alternate Phone :\n" + PdaApp.getCurrentJob().getOwnerAltPhoneNumber().replaceAll("[^\\d+]|(?!^)\\+", "")
        };
        // The regex keeps digits and plus signs and drops any plus that is not at the start: "+12
        // (3) 45-6" becomes "+123456" and "0+1" becomes "01". The list shows the main number raw
        // and the alternative cleaned; the chosen value is cleaned either way.
        alertDialog.setSingleChoiceItems(phnNumbers, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Which number was tapped is decided from the row label.
                if (phnNumbers[which].contains("Main Phone"))
                    chosenPhone = PdaApp.getCurrentJob().getOwnerPhoneNumber().replaceAll("[^\\d+]|(?!^)\\+", "");
                else
                    chosenPhone = PdaApp.getCurrentJob().getOwnerAltPhoneNumber().replaceAll("[^\\d+]|(?!^)\\+", "");

            }
        });

        alertDialog.setPositiveButton("Call", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Calls whatever chosenPhone holds when Call is pressed.
                CallCustomer(chosenPhone);
            }
        });

        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        final AlertDialog alertD = alertDialog.create();
        alertD.show();

    }

    /**
     * Calls the given phone number, with the hide caller id prefix if one is set.
     */
    private void CallCustomer(String phoneNumber) {
        // Example: prefix "9" and number "0123 456" give "90123456" once spaces are removed; the
        // result is URL-encoded into a tel: URI, so a leading plus becomes %2B. The prefix is
        // added only to a non-blank number.
        String phoneNo = phoneNumber;
        if (configManager.getHideCallerIdPrefix(this) != "" && phoneNumber != null && phoneNumber.trim().length() > 0) {
            phoneNo = configManager.getHideCallerIdPrefix(this) + phoneNumber;
        }

        try {
            phoneNo = phoneNo.trim().replace(" ", "");
            if (phoneNo.length() > 0) {
                String url = "tel:" + URLEncoder.encode(phoneNo, "UTF-8");
                // ACTION_CALL places the call without a dialer confirmation and needs the call
                // permission; a SecurityException when it is missing shows the generic error.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (java.lang.SecurityException e) {
                    showToast(getResources().getString(R.string.job_details_menu_generic_error));
                }
            } else {
                // A blank number gets a message dialog instead of a call.
                showMessageDialog("Unable to call", getResources().getString(R.string.job_details_menu_no_phone_no));
            }
        } catch (Exception e) {
            // Any other failure, such as a null number, shows the invalid-number toast.
            showToast(getResources().getString(R.string.job_details_menu_invalid_phone_no));
        }
    }

    /**
     * Opens the photographs screen for the current job.
     */
    private void GoToPhotos() {
        // Opens the photographs screen only when external storage is present.
        if (PdaApp.hasExternalStorageInstalled()) {
            Intent intent = new Intent(this, JobPhotographsActivity.class);
            startActivity(intent);
        } else {
            showToast(getResources().getString(R.string.job_details_no_storage));
        }
    }

    // Opens the video screen for the current job
    private void GoToVideo() {
        // Same storage check as for photos, for the video screen.
        if (PdaApp.hasExternalStorageInstalled()) {
            Intent intent = new Intent(this, JobVideoActivity.class);
            startActivity(intent);
        } else {
            showToast(getResources().getString(R.string.job_details_no_storage));
        }
    }

    /**
     * If a close current job broadcast message is received, drop out of this
     * activity.
     */
    private class CloseCurrentJobReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as -1, which the check below rejects. abortBroadcast runs
            // before the id check, so it stops the ordered broadcast whether or not the id matches
            // this job.
            int jobId = intent.getIntExtra("com.zalrorix.rms.ACTION_CLOSE_CURRENT_JOB_ID", -1);
            abortBroadcast();
            if (jobId > -1 && PdaApp.getCurrentJob() != null && jobId == PdaApp.getCurrentJob().getJobSendId()) {
                finish();
            }
        }
    }

    /**
     * Reloads the current job from the database when the update broadcast names its send id, then
     * refreshes the views; the menu is not rebuilt here.
     */
    private class UpdateCurrentJobReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int jobId = intent.getIntExtra("com.zalrorix.rms.ACTION_UPDATE_CURRENT_JOB_ID", -1);
            // As in the close receiver, the broadcast is aborted whether or not the id matches.
            abortBroadcast();
            if (jobId > -1 && PdaApp.getCurrentJob() != null && jobId == PdaApp.getCurrentJob().getJobSendId()) {
                PdaApp.setCurrentJob(JobsManager.getInstance().getJobByJobSendId(jobId));
                populateFromJob();
            }
        }
    }
}
