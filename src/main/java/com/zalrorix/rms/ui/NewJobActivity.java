/*
 * Shows an incoming job or job update, identified by a queue message id and a job send id passed
 * in the intent, and lets the driver accept it or, for ANS jobs, reject it. populateJob checks
 * that the queue entry still exists, loads the job and fills the views. It runs from onCreate and
 * again from onNewIntent, so a later intent replaces the shown job on the same screen. Plain jobs
 * are accepted at once from button_accept_job_click, while ANS jobs open an acceptance dialog for
 * an ETA and notes, or a rejection dialog with a refusal code. The successful accept and reject
 * paths stop the job sound, cancel notification -1, remove the queue entry and close the screen;
 * back presses are ignored.
 */
package com.zalrorix.rms.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.zalrorix.rms.NotificationUtils;
import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.R;
import com.zalrorix.rms.SoundManager;
import com.zalrorix.rms.dbentities.IncomingMsgQueueEntity;
import com.zalrorix.rms.dbentities.JobEntity;
import com.zalrorix.rms.dbentities.VehicleEntity;
import com.zalrorix.rms.entityManagers.IncomingMsgQueueManager;
import com.zalrorix.rms.entityManagers.VehicleManager;
import com.zalrorix.rms.enums.JobRefusalCode;
import com.zalrorix.rms.enums.JobStatus;
import com.zalrorix.rms.enums.NotificationSoundType;
import com.zalrorix.rms.messages.MessageManager;
import com.zalrorix.rms.ui.dialogs.DisplayMessageDialog;
import com.zalrorix.rms.utils.DisplayUtils;

import java.sql.SQLException;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class NewJobActivity extends BaseActivity {
    private ImageButton button_reject_job;
    
    /**
     * Job currently shown. It stays null when the intent has no usable send id or no job matches,
     * and it is re-read from the database on each accept click so that a deleted job is detected.
     */
    private JobEntity job;
    
    private Spinner reject_ans_job_reason_spinner;
    
    private AlertDialog reject_ans_job_alert;
    private AlertDialog accept_ans_job_alert;
    
    private EditText accept_ans_job_notes_text;
    private EditText accept_ans_job_eta_text;

    /**
     * Queue message id as a UUID string from the intent; it is parsed again wherever the entry is
     * checked or deleted.
     */
    private String incomingMsgQueueId;
    
    private TextView txt_job_no;
    private TextView txt_job_account; 
    private TextView txt_job_eta;
    private TextView txt_job_location;
    private TextView txt_job_vehicle;
    private TextView txt_job_fault;
    private TextView txt_job_owner;
    private TextView txt_job_f_t_p;
    private TextView txt_job_notes;
    private TextView txt_job_owner_phone;
    private TextView txt_job_owner_alt_phone;
    private TextView txt_job_destination;
    private TextView txt_job_owner_member_no;
    private TextView txt_job_Prebook;
	
	private TextView txt_job_agent_code;
	private TableRow tableRowAgentCode;

    /**
     * True when the job status is NEW, otherwise the job is treated as an update. It picks the
     * title, whether accepting changes the status, whether an update broadcast is sent, and the
     * log wording.
     */
    private boolean isNewJob;

    public NewJobActivity() {
        super(R.string.new_job_title, true, true, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.new_job);
        
        this.LoadViews();
    
        populateJob(getIntent());
    }
    
    private void populateJob(Intent intent) {
        incomingMsgQueueId = intent.getStringExtra("com.zalrorix.rms.ACTION_INCOMING_MSG_QUEUE_ID");
        
        // Without a matching queue entry there is nothing to act on, so the notification is
        // cancelled and the screen closes.
        if (!isIncomingMsgExists()) {
            PdaApp.logToLogFile("Incoming msg does not exists, finishing new job activity");
            NotificationUtils.GetInstance().cancel(-1);
            finish();
            return;
        }

        // -1 is the default when the extra is absent. In that case, or if no job has this send id,
        // the method returns and the views keep their earlier or layout contents.
        int jobSendId = intent.getIntExtra("com.zalrorix.rms.ACTION_NEW_JOB_SEND_ID", -1);
        
        if (jobSendId <= -1) { return; }
        
        job = jobsManager.getJobByJobSendId(jobSendId);

        if (job == null) { return; }

        isNewJob = job.getJobStatus().equals(JobStatus.NEW);

        // modify the titlebar text for update jobs
        if(!isNewJob) {
            this.SetHeaderTitle(getString(R.string.update_job_title));
        } else {
            this.SetHeaderTitle(getString(R.string.new_job_title));
        }

        // The reject button exists only for ANS jobs; plain jobs can only be accepted.
        button_reject_job.setVisibility(job.isAnsJob() ? View.VISIBLE : View.GONE);
        //Set prebook information if available
        if(job.isJobPreBooked())
        {
        	txt_job_Prebook.setVisibility(View.VISIBLE);
        	// Pre-booked jobs get a three-line banner with the earliest and latest booking times,
        	// joined by the platform line separator.
        	String msg="** This Job is Pre-booked **" + System.getProperty("line.separator");
        	msg=msg+"Earliest : " + DisplayUtils.formatDateAsDDMMYYHHMM(job.getJobBookEarliestDateTime()) + System.getProperty("line.separator");
        	msg=msg+"Latest : " + DisplayUtils.formatDateAsDDMMYYHHMM(job.getJobBookLatestDateTime());
        	txt_job_Prebook.setText(msg);
        }
        else
        {
        	txt_job_Prebook.setVisibility(View.GONE);
        }
        
        txt_job_no.setText(job.getJobNumber() + " / " + job.getJobOrderNumber());
        txt_job_account.setText(job.getAccountName());
        txt_job_location.setText(job.getVehicleLocation());
        txt_job_destination.setText(job.getVehicleDestination());
        txt_job_vehicle.setText(job.getVehicleDetails());
        txt_job_eta.setText(DisplayUtils.formatDateAsHHMM(job.getJobsETA()));
        txt_job_fault.setText(job.getFaultDetails());
        txt_job_f_t_p.setText(job.getFuelTypeStr() + " / " + job.getGearboxTypeStr() + " / " + job.getPassengerCount());

        // Owner name, phones and member number fall back to fixed resource strings when null or
        // empty, so the row shows a placeholder instead of staying blank.
        if(job.getVehicleOwnerName() != null && job.getVehicleOwnerName().length() > 0) {
            txt_job_owner.setText(job.getVehicleOwnerName());
        } else { txt_job_owner.setText(R.string.job_details_no_name); }

        if(job.getOwnerPhoneNumber() != null && job.getOwnerPhoneNumber().length() > 0) {
            txt_job_owner_phone.setText(job.getOwnerPhoneNumber());
        } else { txt_job_owner_phone.setText(R.string.job_details_no_phone); }

        if(job.getOwnerAltPhoneNumber() != null && job.getOwnerAltPhoneNumber().length() > 0) {
            txt_job_owner_alt_phone.setText(job.getOwnerAltPhoneNumber());
        } else { txt_job_owner_alt_phone.setText(R.string.job_details_no_alt_phone); }

        if(job.getJobOwnerMemberNo() != null && job.getJobOwnerMemberNo().length() > 0) {
            txt_job_owner_member_no.setText(job.getJobOwnerMemberNo());
        } else { txt_job_owner_member_no.setText(R.string.job_details_no_member_no); }

        txt_job_notes.setText(job.getJobNotes());
        
        // The agent code row appears only when a non-empty contract code exists.
        if(job.getJobContractCode() != null && !job.getJobContractCode().equals("")){
            txt_job_agent_code.setText(job.getJobContractCode());
            tableRowAgentCode.setVisibility(View.VISIBLE);
        }
        else {
            // hide layouts for agent code
            tableRowAgentCode.setVisibility(View.GONE);

        }

        PdaApp.logToLogFile((job.isAnsJob()?"ANS":"") + "Job["+ (isNewJob?"New":"Update")+ "] Activity Shown | JobOrder# " + job.getJobOrderNumber() + " | JobSendId: " + job.getJobSendId());

    }
    
    /**
     * Called after a rejection is sent. Only ANS jobs are deleted locally, and a null job is
     * ignored.
     */
    private void deleteAnsJob(){
        if(job != null) {
            if(job.isAnsJob()) {
                jobsManager.DeleteJob(job);
            }
        }
    }
    
    /**
     * Looks the entry up again by UUID before deleting it. An id that does not parse makes
     * UUID.fromString throw IllegalArgumentException to the caller.
     */
    private void deleteIncomingMsgQueueById(){
        UUID msgId = UUID.fromString(incomingMsgQueueId);
        IncomingMsgQueueEntity incomingMsg = IncomingMsgQueueManager.getInstance().getIncomingMsgQueueById(msgId);
        IncomingMsgQueueManager.getInstance().DeleteIncomingMsgQueue(incomingMsg);
    }
    
    /**
     * Any failure, including a null or malformed id rejected by UUID.fromString, counts as no
     * entry.
     */
    private boolean isIncomingMsgExists(){
        try {
            UUID msgId = UUID.fromString(incomingMsgQueueId);
            IncomingMsgQueueEntity incomingMsg = IncomingMsgQueueManager.getInstance().getIncomingMsgQueueById(msgId);
            return incomingMsg != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Only opens the rejection dialog; nothing is sent until its OK handler runs.
     */
    public void button_reject_job_click(View v){
        if(job == null) { return; }
        if(job.isAnsJob()) {
            showRejectionDialog();
        }
    }

    public void button_accept_job_click(View v){
        //refresh job from db to make sure this job still exists
        if (job != null) { job = jobsManager.getJobByJobSendId(job.getJobSendId()); }
        // The job is gone from the database, so the alert is silenced and the screen closes
        // without sending anything.
        if(job == null) {
            SoundManager.stopSound(NotificationSoundType.JOB_OR_CANCELLATION);
            NotificationUtils.GetInstance().cancel(-1);
            finish();
            return;
        }
        
        // Recomputed from the fresh copy because the status may have changed since populateJob
        // ran.
        isNewJob = job.getJobStatus().equals(JobStatus.NEW);
        
        // ANS jobs need an ETA first, so they go through the dialog; plain jobs are accepted
        // directly below.
        if(job.isAnsJob()) {
            showJobAcceptanceDialog();
        } else {
            SoundManager.stopSound(NotificationSoundType.JOB_OR_CANCELLATION);
            NotificationUtils.GetInstance().cancel(-1);
            
            // Only a NEW job moves to ACCEPTED; an update keeps its current status, but the
            // reloaded copy is still saved.
            if (isNewJob) {
                job.setJobStatus(JobStatus.ACCEPTED);
            }
            jobsManager.UpdateJob(job);

            // send update job flag to ui
            if (!isNewJob) {
            	// Update jobs are announced by a broadcast carrying the send id, so receivers of
            	// the current job can reload it.
            	Intent intent = new Intent("com.zalrorix.rms.ACTION_UPDATE_CURRENT_JOB");
            	intent.putExtra("com.zalrorix.rms.ACTION_UPDATE_CURRENT_JOB_ID", job.getJobSendId());
            	PdaApp.context.sendBroadcast(intent, null);
            }            
            
            try {
                // The queue entry is deleted before acceptance is sent. A failed send is shown and
                // the screen stays, so the driver can accept again; other errors are only logged.
                deleteIncomingMsgQueueById();
            	
                MessageManager.getInstance().SendJobAcceptance(job, null, null, null);
                PdaApp.logToLogFile("Job[" + (isNewJob?"New":"Update") + "] ACCEPTED | JobOrder# " + job.getJobOrderNumber() + " | JobSendId: " + job.getJobSendId());

                // check if vehicle selected at login == vehicle assigned to job
                VehicleEntity currentVehicle = VehicleManager.getInstance().getVehicleById(getVehicleId());
                // The warning appears only when the logged-in vehicle is found, the job names a
                // vehicle, and the registrations differ ignoring case. For example, "ab12cd"
                // against "AB12CD" counts as a match, and the screen closes at once.
                if(currentVehicle != null && !TextUtils.isEmpty(job.getjobSendVehicleBuddyNo())
                        && !currentVehicle.getReg().equalsIgnoreCase(job.getjobSendVehicleBuddyNo()))
                {
                    String message = "This job has been assigned to vehicle [" + job.getjobSendVehicleBuddyNo() + "], you are currently logged in with vehicle [" + currentVehicle.getReg() + "].";

                    DisplayMessageDialog msgDlg = new DisplayMessageDialog(NewJobActivity.this, "Vehicle Mismatch!", message);
                    // Here the screen closes only after the driver confirms the mismatch message.
                    msgDlg.setOnOkClickListener((dialogView) -> {
                        // finish new_job activity
                        NewJobActivity.this.finish();
                    });
                    msgDlg.show();
                }
                else  {
                    finish();
                }
            }
            catch (SQLException ex) {
                PdaApp.logToLogFile("Exception - job accept - " + Log.getStackTraceString(ex));
                showToast("Job acceptance could not be sent, please try again");
            }
            catch (Exception ex) {
                PdaApp.logToLogFile("Exception - job accept - " + Log.getStackTraceString(ex));
            }
        }
    }

    /**
     * Handles OK in the ANS acceptance dialog. An empty ETA shows a prompt and leaves the dialog
     * open.
     */
    public void accept_ans_job_ok_button_click(View v) {
        String etaMinutes = accept_ans_job_eta_text.getText().toString();
        if(etaMinutes.length() == 0) { 
            showToast(getResources().getString(R.string.accept_ans_enter_eta_prompt));
            return;
        }

        PdaApp.logToLogFile("ANS Job ACCEPTED | JobOrder# "+ job.getJobOrderNumber() + " | JobSendId: " + job.getJobSendId() + " | ETA:" + etaMinutes);

        try {
            // The ETA text is sent as whole minutes together with the driver id and notes. The
            // queue entry is deleted only if the send returns normally.
            MessageManager.getInstance().SendJobAcceptance(job, Integer.parseInt(etaMinutes), getDriverId(), accept_ans_job_notes_text.getText().toString());
            deleteIncomingMsgQueueById();
        } catch (NumberFormatException e) {
            PdaApp.logToLogFile("SendJobAcceptance() - " + Log.getStackTraceString(e));
        } catch (SQLException e) {
            PdaApp.logToLogFile("SendJobAcceptance() - " + Log.getStackTraceString(e));
            showToast("Job acceptance could not be sent");
        } catch (Exception e) { PdaApp.logToLogFile("SendJobAcceptance() - " + Log.getStackTraceString(e)); }
        finally {
            // Whatever the outcome, the sound stops, the notification is cancelled and the screen
            // and dialog close, so a failed ANS acceptance is not offered again here.
            SoundManager.stopSound(NotificationSoundType.JOB_OR_CANCELLATION);
            
            NotificationUtils.GetInstance().cancel(-1);
            hideSoftKeyboard(v);
            finish();
            accept_ans_job_alert.dismiss();
        }

    }

    /**
     * Handles OK in the rejection dialog. The sound is stopped before sending, even if the send
     * later fails.
     */
    public void reject_ans_job_ok_btn_click(View v)  {
        SoundManager.stopSound(NotificationSoundType.JOB_OR_CANCELLATION);

        PdaApp.logToLogFile("ANS Job REJECTED - JobOrder# " + job.getJobOrderNumber());
        // The spinner adapter holds JobRefusalCode values, so the selected item casts back
        // directly.
        JobRefusalCode code = (JobRefusalCode) reject_ans_job_reason_spinner.getSelectedItem();
        
        try {
            // The queue entry and the local ANS job are deleted only after the rejection is sent.
            MessageManager.getInstance().SendJobRejection(job, code);
            deleteIncomingMsgQueueById();
        } catch (SQLException e) {
            PdaApp.logToLogFile("SendJobRejection() - " + Log.getStackTraceString(e));
            // On a database error only the dialog closes, leaving the job screen open so the
            // driver can try again.
            reject_ans_job_alert.dismiss();
            showToast("Job rejection could not be sent, please try again");
            return;
        }
        deleteAnsJob();
        NotificationUtils.GetInstance().cancel(-1);
        finish();
        reject_ans_job_alert.dismiss();

    }

    /**
     * Adds 15 minutes to the ETA, e.g. "30" becomes "45"; an empty field starts at 15.
     */
    public void accept_ans_job_add_eta_button_click(View v)
    {
        if(accept_ans_job_eta_text.getText().toString().length() > 0)
        {
            int value = Integer.parseInt(accept_ans_job_eta_text.getText().toString());
            value+=15;
            accept_ans_job_eta_text.setText(String.valueOf(value));    	
        }
        else
        {
            accept_ans_job_eta_text.setText("15");
        }
    }
    
    public void accept_ans_job_remove_eta_button_click(View v)
    {

        if(accept_ans_job_eta_text.getText().toString().length() > 0)
        {                      
            int value = Integer.parseInt(accept_ans_job_eta_text.getText().toString());
            // Subtracts 15 and clamps at zero, e.g. "10" gives -5 and is shown as "0"; an empty
            // field becomes "0".
            value-=15;

            if (value < 0) { value = 0; }

            accept_ans_job_eta_text.setText(String.valueOf(value));
        }
        else
        {
            accept_ans_job_eta_text.setText("0");
        }
    }

    /**
     * Builds a fresh dialog on each call and keeps its spinner and dialog in fields, so
     * reject_ans_job_ok_btn_click can read the code and dismiss it.
     */
    private void showRejectionDialog() {

        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setMessage(R.string.reject_ans_job_dialog_title);
        alert.setCancelable(true);
                
        LayoutInflater inflater = LayoutInflater.from(getBaseContext());
        final View view = inflater.inflate(R.layout.ans_job_reject_prompt,
                 (ViewGroup) findViewById(R.id.reject_ans_job_root_layout));

        reject_ans_job_reason_spinner = (Spinner) view.findViewById(R.id.reject_ans_job_reason_spinner);
        reject_ans_job_reason_spinner.setAdapter(
                new ArrayAdapter(
                        this,
                        R.layout.spinner_layout,
                        JobRefusalCode.values()));

        alert.setView(view);
        reject_ans_job_alert = alert.create();
        reject_ans_job_alert.show();

    }

    /**
     * Builds the ANS acceptance dialog on each call and keeps the ETA field, notes field and
     * dialog in fields for the button handlers.
     */
    private void showJobAcceptanceDialog() {

        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setMessage(R.string.accept_ans_job_dialog_title);
        alert.setCancelable(true);
                
        LayoutInflater inflater = LayoutInflater.from(getBaseContext());
        final View view = inflater.inflate(R.layout.ans_job_acceptance_prompt,
                (ViewGroup) findViewById(R.id.accept_ans_job_root_layout));
        
        accept_ans_job_eta_text = (EditText)view.findViewById(R.id.accept_ans_job_eta_txt);
        accept_ans_job_notes_text = (EditText)view.findViewById(R.id.accept_ans_job_notes_text);
        
        // For pre-booked jobs the ETA is fixed: the adjust buttons are hidden and the field is
        // disabled.
        if(job.isJobPreBooked()) 
        {
            ((TextView)view.findViewById(R.id.accept_ans_job_eta_lbl)).setText("Prebooked: ETA can't be altered");
            ((ImageButton)view.findViewById(R.id.accept_ans_job_add_eta_button)).setVisibility(View.GONE);
            ((ImageButton)view.findViewById(R.id.accept_ans_job_remove_eta_button)).setVisibility(View.GONE);
            //calc ETA for pre-booked job based on Book Latest Date/time
            long diff = job.getJobBookLatestDateTime().getTime() - job.getJobDateTime().getTime();
            // Minutes from the job time to the latest booking time. For example, 10:00 to 10:45 is
            // 2,700,000 ms, then 2,700 s, then 45 min; integer division drops leftover seconds.
            long diffInMinutes =0;
            if(diff != 0)
                diffInMinutes= (TimeUnit.MILLISECONDS.toSeconds(diff))/60;

            accept_ans_job_eta_text.setText(Long.toString(diffInMinutes));
            accept_ans_job_eta_text.setEnabled(false);
        }

        alert.setView(view);

        // Cancelling the dialog without an answer plays the job sound, since the job is still
        // pending on this screen.
        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
               public void onCancel(DialogInterface dialog) {
                   SoundManager.playSound(NotificationSoundType.JOB_OR_CANCELLATION);
            }
        }); 

        accept_ans_job_alert = alert.create();
        accept_ans_job_alert.show();

    }

    @Override
    protected void onNextButtonClicked() {

    }

    @Override
    protected void onPreviousButtonClicked() {

    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        populateJob(intent);
    }

    /**
     * Back is swallowed, so the driver must answer the job through the buttons.
     */
    @Override
    public void onBackPressed() { }
    
    /**
     * Looks up the job detail views once. It must run after setContentView and before populateJob,
     * which writes to them.
     */
    private void LoadViews() {
        txt_job_Prebook = (TextView) this.findViewById(R.id.new_job_prebook);
        txt_job_no = (TextView) this.findViewById(R.id.txt_job_no);
        txt_job_account = (TextView) this.findViewById(R.id.txt_job_account);
        txt_job_eta = (TextView) this.findViewById(R.id.txt_job_eta);
        txt_job_location = (TextView) this.findViewById(R.id.txt_job_location);
        txt_job_vehicle = (TextView) this.findViewById(R.id.txt_job_vehicle);
        txt_job_fault = (TextView) this.findViewById(R.id.txt_job_fault);
        txt_job_owner = (TextView) this.findViewById(R.id.txt_job_owner);
        txt_job_owner = (TextView) this.findViewById(R.id.txt_job_owner);
        txt_job_owner_phone = (TextView) this.findViewById(R.id.txt_job_owner_phone);
        txt_job_owner_alt_phone = (TextView) this.findViewById(R.id.txt_job_owner_alt_phone);
        txt_job_owner_member_no = (TextView) this.findViewById(R.id.txt_job_owner_member_no);
        txt_job_destination = (TextView) this.findViewById(R.id.txt_job_destination);
        txt_job_f_t_p = (TextView) this.findViewById(R.id.txt_job_f_t_p);
        txt_job_notes = (TextView) this.findViewById(R.id.txt_job_notes);
        button_reject_job = (ImageButton) this.findViewById(R.id.button_reject_job);
        
        txt_job_agent_code = (TextView) this.findViewById(R.id.txt_job_agent_code);
		tableRowAgentCode = (TableRow) this.findViewById(R.id.tableRowAgentCode);
    }
}
