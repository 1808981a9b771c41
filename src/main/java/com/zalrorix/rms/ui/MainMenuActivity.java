/*
 * Runs the driver's main menu screen. Each tile handler logs the tap, then opens another activity
 * or shows a toast, depending on the configured system type and local data. The unread message and
 * live job counters are refreshed on every resume and whenever the high-priority ordered
 * new-message broadcast arrives. The options menu offers vehicle change, a tone and volume dialog,
 * a parameter reload guarded by a 25 second timer, and log off. Log off and a refused login end
 * the session the same way: a background task stops the message manager service, then driver and
 * vehicle ids and notifications are cleared, the abnormal exit flag is reset and SignInActivity
 * starts.
 */
package com.zalrorix.rms.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalrorix.rms.NotificationUtils;
import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.R;
import com.zalrorix.rms.SoundManager;
import com.zalrorix.rms.config.ConfigManager;
import com.zalrorix.rms.dbentities.DriverActivityEntity;
import com.zalrorix.rms.dbentities.DriverActivityTypeEntity;
import com.zalrorix.rms.dbentities.IncomingMsgQueueEntity;
import com.zalrorix.rms.dbentities.VehicleEntity;
import com.zalrorix.rms.entityManagers.AmazonS3UploadManager;
import com.zalrorix.rms.entityManagers.DriverActivityManager;
import com.zalrorix.rms.entityManagers.DriverActivityTypeManager;
import com.zalrorix.rms.entityManagers.IncomingMsgQueueManager;
import com.zalrorix.rms.entityManagers.VehicleInspectionManager;
import com.zalrorix.rms.entityManagers.VehicleManager;
import com.zalrorix.rms.enums.MessageType;
import com.zalrorix.rms.enums.NotificationSoundType;
import com.zalrorix.rms.enums.SystemTypes;
import com.zalrorix.rms.messages.MessageManager;
import com.zalrorix.rms.services.MessageManagerService;
import com.zalrorix.rms.ui.dialogs.ChangeVehicleDialog;
import com.zalrorix.rms.ui.dialogs.RedLampDialog;
import com.zalrorix.rms.ui.dialogs.YesNoPromptDialog;
import com.zalrorix.rms.utils.DisplayUtils;
import com.zalrorix.rms.utils.FileUtils;
import com.zalrorix.rms.utils.VehicleChecksUtils;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainMenuActivity extends BaseActivity {

    LinearLayout activitiesButton;
    LinearLayout formsButton;
    LinearLayout spareButton;
    LinearLayout redLampButton;

    /**
     * Badge on the mail tile; updateButtonCounters shows it only while the driver has unread
     * messages.
     */
    TextView messagesText;
    /**
     * Badge with the number of live jobs for the driver; it is hidden when that number is zero.
     */
    TextView recoveryCountText;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it refreshes the counters only
     * while this activity exists.
     */
    protected BroadcastReceiver newTextMessageReceiver;

    SeekBar sb;

    private ImageView menu_option;
    /**
     * Set by ReloadParameters. onExtraParamUpdated treats a non-null timer together with a
     * non-null dialog as a reload still waiting for its reply.
     */
    Timer refreshParamsTimer;

    /**
     * Progress dialog shared by the sign-in return, parameter reload and log off flows. Each flow
     * dismisses it when it ends, and the reload paths also set it back to null.
     */
    private ProgressDialog dialog;

    public MainMenuActivity() {
        super(R.string.main_menu_title, false, false, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_menu);

        messagesText = (TextView) this.findViewById(R.id.mailCountText);
        recoveryCountText = (TextView) this.findViewById(R.id.recoveryCountText);
        // The mail badge starts hidden. onResume runs updateButtonCounters, which shows the badge
        // once the unread count is above zero.
        messagesText.setVisibility(View.GONE);

        // Menu buttons shown or hidden depending on the system type
        activitiesButton = (LinearLayout) this.findViewById(R.id.activitiesButton);
        formsButton = (LinearLayout) this.findViewById(R.id.formsButton);
        spareButton = (LinearLayout) this.findViewById(R.id.spareButton);
        redLampButton = (LinearLayout) this.findViewById(R.id.redLampButton);

        newTextMessageReceiver = new NewTextMessageReceiver();

        // High priority so this receiver gets the ordered broadcast first and aborts it
        IntentFilter i = new IntentFilter("com.zalrorix.rms.ACTION_NEW_MESSAGE");
        i.setPriority(1100);

        // Paired with the unregisterReceiver call in onDestroy.
        registerReceiver(newTextMessageReceiver, i);
        setMenuOptionBtn();

        // A saved app volume of zero opens the volume dialog straight away, so the driver can
        // raise it before notifications arrive.
        if (PdaApp.RMS_VOLUME == 0) {
            OpenDialogForNotificationVolume();
        }

        // If notifications are disabled for the app, a settings prompt is opened on top of the
        // menu.
        if (!NotificationUtils.GetInstance().isNotificationEnabled()) {
            OpenDialogForNotificationSettings();
        }

        // By default AppExitAbnormally set to true since the flag is only reset when the app closes the session
        // (end of logoff AsyncTask, or back to sign-in after a refused login)
        // this helps us to identify if the app has been terminated without closing the session
        this.configManager.setAppExitAbnormally(true);

        ConfigManager.getInstance().getRmsSystemType(PdaApp.context);
    }

    /**
     * The footer may not contain the options icon, so the click listener is attached only when the
     * view exists. A tap then opens the options menu through menuOptionBtnClicked.
     */
    private void setMenuOptionBtn() {
        menu_option = (ImageView) this.findViewById(R.id.footer_menu_option);
        if (menu_option != null) {
            menu_option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menuOptionBtnClicked();
                }
            });
        }
    }

    /**
     * Ends the session after the server refuses the login. The LOGIN message is removed from the
     * incoming queue and the service is flagged as stopping before the progress dialog appears.
     * The background step waits 1000 ms and then stops the service. On the UI thread, ids are
     * cleared, the service is stopped, notifications are cancelled, the abnormal exit flag is
     * cleared, and SignInActivity starts; it carries the soft update extra when requireSoftUpdate
     * is true. With no service bound, only the toast and a log line result.
     */
    private void CloseAndGoBackToSignIn(String displayMsg, boolean requireSoftUpdate) {
        PdaApp.logToLogFile(displayMsg);

        showToast(displayMsg);
        if (messageManagerService != null) {
            DeleteLoginFromIncomingMsgQueue();
            // Stop message manager service from processing messages
            MessageManagerService.isStopping = true;

            dialog = ProgressDialog.show(this, "", displayMsg);

            AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... arg0) {
                    try {
                        Thread.sleep(1000);

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // The task returns true once stop returns, so the post step always takes the
                    // sign-in path.
                    messageManagerService.stop(true);
                    return true;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    if (result) {
                        setDriverId(null);
                        setVehicleId(null);
                        messageManagerService.UpdateConnectionNotification(0, "");
                        stopService(new Intent(MainMenuActivity.this, MessageManagerService.class));
                        NotificationUtils.GetInstance().cancelAll();
                        // The app closed the session itself, as at the end of the logoff
                        configManager.setAppExitAbnormally(false);
                        finish();
                        try {
                            // Pauses 400 ms on the UI thread between finishing this activity and
                            // starting the sign-in screen.
                            Thread.sleep(400);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        Intent intent = new Intent(MainMenuActivity.this, SignInActivity.class);
                        if (requireSoftUpdate) {
                            intent.putExtra("com.zalrorix.rms.ACTION_START_SOFT_UPDATE", true);
                        }

                        startActivity(intent);
                    }
                    // The progress dialog is dismissed after the new activity has been started.
                    dialog.dismiss();
                }
            };
            task.execute(new Void[0]);
        } else {
            PdaApp.logToLogFile("Failed processing LOGIN message, messageManagerService is null - MainMenuActivity.java - CloseAndGoBackToSignIn()");
        }
    }

    @Override
    public void onDestroy() {
        if (newTextMessageReceiver != null) {
            unregisterReceiver(newTextMessageReceiver);
        }

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Counters are refreshed on every resume because messages and jobs may have changed while
        // another screen was on top. With no driver id set, this call starts the logout flow
        // instead.
        updateButtonCounters();

        showHideButtons();
    }

    /**
     * Sets the login response flag only when it is not already set, then removes the LOGIN message
     * from the incoming queue. Any exception is logged and swallowed, so the menu stays open.
     */
    @Override
    protected void onLoginSuccess() {
        try {
            if (messageManagerService != null && !messageManagerService.getLoginResponseReceived()) {
                messageManagerService.setLoginResponseReceived(true);
            }
            DeleteLoginFromIncomingMsgQueue();
        } catch (Exception e) {
            PdaApp.logToLogFile("Exception - onLoginSuccess() - MainMenuActivity.java");
        }
    }

    @Override
    protected void onLoginFail() {
        // Both refusal callbacks share CloseAndGoBackToSignIn. Only the soft update case asks
        // SignInActivity to start an update.
        CloseAndGoBackToSignIn("Login failed, Pda inactive", false);
    }

    @Override
    protected void onLoginFailSoftUpdateReq() {
        CloseAndGoBackToSignIn("Login failed, software update required", true);
    }

    /**
     * Remove LOGIN type message from incoming queue table
     */
    private void DeleteLoginFromIncomingMsgQueue() {
        // Called both on login success and on refusal, so the handled LOGIN reply no longer sits
        // in the queue. Failures are only logged.
        try {
            PdaApp.logToLogFile("Deleting login msg from incoming msg queue.");
            IncomingMsgQueueManager.getInstance().DeleteIncomingMsgQueueByType(MessageType.LOGIN);
        } catch (Exception e) {
            PdaApp.logToLogFile("Exception in ClearLoginMessage() from MainMenuActivity.java");
            e.printStackTrace();
        }
    }

    /**
     * Logs the footer tap and waits 150 ms on the UI thread. It then opens the activity's options
     * menu, built by onCreateOptionsMenu.
     */
    private void menuOptionBtnClicked() {
        PdaApp.logToLogFile("Main menu bottom menu options clicked");

        try {
            Thread.sleep(150);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        openOptionsMenu();
    }

    public void onJobsClicked(View v) {
        // Open the job List activity screen
        String textToLog = "Main menu jobs clicked";
        // While the job or cancellation sound is ringing, the driver is sent to the waiting job
        // rather than the job list, so the alert gets answered first.
        if (SoundManager.isPlayingSound(NotificationSoundType.JOB_OR_CANCELLATION)) {
            PdaApp.logToLogFile(textToLog + " | job notification running...");
            alertToShowIncomingJob();
        } else {
            PdaApp.logToLogFile(textToLog);
            Intent intent = new Intent(this, JobListActivity.class);
            startActivity(intent);
        }
    }

    /**
     * If received a new job notification alert the user to press the View Job button
     */
    private void alertToShowIncomingJob() {
        // Looks up the job message currently in process. View Job opens NewJobActivity with the
        // job send id and the queue id as extras; CLEAR_TOP with SINGLE_TOP reuses a
        // NewJobActivity already on the back stack instead of stacking a second one. A null
        // message means the ringing sound has no matching job, so an error dialog asks the driver
        // to log in again. A SQLException is only logged.
        try {
            IncomingMsgQueueEntity jobMsg = IncomingMsgQueueManager.getInstance().getInProcessJobMsg();
            if (jobMsg != null) {
                AlertDialog.Builder alert = new AlertDialog.Builder(this);

                alert.setMessage(R.string.main_menu_acceptance_cancellation_prompt);
                alert.setPositiveButton("View Job", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface alertdialog, int whichButton) {
                        PdaApp.logToLogFile("Opening NewJobActivity screen");
                        Intent intent = new Intent(MainMenuActivity.this, NewJobActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("com.zalrorix.rms.ACTION_NEW_JOB_SEND_ID", jobMsg.getMsgJobSendId());
                        intent.putExtra("com.zalrorix.rms.ACTION_INCOMING_MSG_QUEUE_ID", jobMsg.getMsgId().toString());

                        startActivity(intent);
                        alertdialog.dismiss();
                    }
                });
                alert.setCancelable(true);
                alert.show();
            } else {
                PdaApp.logToLogFile("No in process incoming job msg found!");
                showMessageDialog("Error", "Something wrong happened! please logoff and login again");
            }
        } catch (SQLException e) {
            PdaApp.logToLogFile("alertAndShowIncomingJob() - Exception: " + Log.getStackTraceString(e));
        }
    }

    public void onMailClicked(View v) {
        PdaApp.logToLogFile("Main menu messages clicked");

        Intent intent = new Intent(this, TextMessageListActivity.class);
        startActivity(intent);
    }

    public void onActivitiesClicked(View v) {
        PdaApp.logToLogFile("Main menu activities clicked");

        // Driver activities need both the full RMS system type and at least one activity type in
        // the local table. Each missing condition shows its own toast.
        if (configManager.getRmsSystemType(PdaApp.context) == SystemTypes.RMS) {
            List<DriverActivityTypeEntity> activities = DriverActivityTypeManager.getInstance().getAll();

            if (activities != null && activities.size() > 0) {
                Intent intent = new Intent(this, DriverActivitiesActivity.class);
                startActivity(intent);
            } else {
                showToast(getResources().getString(R.string.driver_activity_type_set_up));
            }
        } else {
            showToast(getResources().getString(R.string.main_menu_driver_activities_disabled));
        }
    }

    public void onFormsClicked(View v) {
        PdaApp.logToLogFile("Main menu forms clicked");

        Intent intent = new Intent(this, FormSummaryActivity.class);
        startActivity(intent);
    }

    /**
     * Toggles the red flashing lamp report through RedLampDialog. If a lamp is already active, the
     * stored info gets a deactivation time, is saved and sent, and is then cleared from config.
     * Otherwise a new record is built with the vehicle and driver ids (empty strings when unset),
     * the activation time, the reason and note picked in the dialog, and an empty deactivation
     * time; that record stays saved after sending.
     */
    public void onRedLampClicked(View v) {
        PdaApp.logToLogFile("Main menu red flashing lamp clicked");

        ConfigManager configManager = ConfigManager.getInstance();
        RedLampDialog redLampDialog = new RedLampDialog(this);

        redLampDialog.setOnYesClickListener((View view) -> {
            ConfigManager.RedLampInfo redLampInfo;
            boolean resetRedLampInfo = false;
            if (configManager.isRedLampActive()) {
                redLampInfo = configManager.getRedLampInfo();
                redLampInfo.setDeActivateDateTime(DisplayUtils.formatDateAsDDMMYYHHMM(new Date()));

                configManager.setRedLampInfo(redLampInfo.toString());
                resetRedLampInfo = true;                // Reset Red Lamp Info to null after sending
            } else {
                redLampInfo = configManager.new RedLampInfo();
                String switchOnDt = DisplayUtils.formatDateAsDDMMYYHHMM(new Date());
                redLampInfo.setVehicleId(getVehicleId() != null ? String.valueOf(getVehicleId()) : "");
                redLampInfo.setDriverId(getDriverId() != null ? String.valueOf(getDriverId()) : "");
                redLampInfo.setActivateDateTime(switchOnDt);
                redLampInfo.setReason(redLampDialog.getSelectedReason());
                redLampInfo.setDeActivateDateTime("");
                redLampInfo.setReasonNote(redLampDialog.getSelectedReasonNote());

                configManager.setRedLampInfo(redLampInfo.toString());
            }

            // A SQLException while queuing is only logged and the confirmation toast is skipped.
            // The reset below runs in either case.
            try {
                messageManager.SendRedLampInfo(redLampInfo);
                showToast(getString(R.string.red_lamp_info_queued));
            } catch (SQLException e) {
                PdaApp.logToLogFile("failed to send red lamp info." + DisplayUtils.newLine() + redLampInfo.toString());
            }

            if (resetRedLampInfo) {
                configManager.setRedLampInfo(null);
            }
        });
        redLampDialog.show();
    }

    public void onVehicleCheckClicked(View v) {
        PdaApp.logToLogFile("Main menu vehicle check clicked");

        // Vehicle checks, clocking and fuel entry are offered only in the full RMS system type.
        if (configManager.getRmsSystemType(PdaApp.context) == SystemTypes.RMS) {
            Intent intent = new Intent(this, VehicleMenuActivity.class);
            startActivity(intent);
        } else {
            showToast(getResources().getString(R.string.vehicle_inspection_disabled));
        }
    }

    public void onFuelEntryClicked(View v) {
        PdaApp.logToLogFile("Main menu fuel entry clicked");

        // Fuel entry needs both the full RMS type and the fuel entry setting. Either failure shows
        // the same disabled toast.
        if (configManager.getRmsSystemType(PdaApp.context) == SystemTypes.RMS) {
            if (configManager.isFuelEntryEnabled(MainMenuActivity.this)) {
                Intent intent = new Intent(this, FuelEntryActivity.class);
                startActivity(intent);
            } else {
                showToast(getResources().getString(R.string.main_menu_fuel_entry_disabled));
            }
        } else {
            showToast(getResources().getString(R.string.main_menu_fuel_entry_disabled));
        }
    }


    public void onClockingClicked(View v) {
        PdaApp.logToLogFile("Main menu clock in/out clicked");

        if (configManager.getRmsSystemType(PdaApp.context) == SystemTypes.RMS) {
            Intent intent = new Intent(this, ClockingActivity.class);
            startActivity(intent);
        } else {
            showToast(getResources().getString(R.string.clocking_disabled));
        }
    }

    /**
     * Opens the employee portal in the browser
     *
     * @param v
     */
    public void onHolidayClicked(View v) {
        PdaApp.logToLogFile("Main menu employee portal clicked");

        if (configManager.getRmsSystemType(PdaApp.context) == SystemTypes.RMS) {
            String _empGUID = ConfigManager.getInstance().getEmployeeGUID(PdaApp.context);

            if (!TextUtils.isEmpty(_empGUID)) {
                String _url = "https://" + ConfigManager.getInstance().getServerIp(PdaApp.context) + "/Employee/EmployeePortalLogin.aspx?empGUID=" + _empGUID;
                // The employee GUID logs the user in, so it is kept out of the log file
                PdaApp.logToLogFile("Employee Portal url: " + _url.replace(_empGUID, "***"));

                // ACTION_VIEW with an https Uri hands the page to whichever browser the device
                // resolves for it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(_url));
                startActivity(intent);
            } else {
                showMessageDialog("No PIN", "You have no PIN set up in your employee record in RMS, please set one up and login again");
            }
        } else {
            showToast(getResources().getString(R.string.holiday_request_disabled));
        }
    }

    private void OpenErrorLogList() {
        Intent intent = new Intent(this, ErrorLogListActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first keeps items from appearing twice if this runs on a menu that already
        // holds entries.
        menu.clear();

        this.getMenuInflater().inflate(R.menu.main_menu_menu, menu);
        // Get access to the change vehicle menu option and hide when not in full RMS mode
        MenuItem change_vehicle_btn = menu.findItem(R.id.main_menu_menu_change_vehicle_btn);
        if (change_vehicle_btn != null) {
            change_vehicle_btn.setVisible(configManager.getRmsSystemType(PdaApp.context) == SystemTypes.RMS);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every branch, including unknown ids, reports the item as handled by returning true.
        switch (item.getItemId()) {
            case R.id.main_menu_menu_change_vehicle_btn:
                OpenDialogToChangeVehicle();
                break;
            case R.id.main_menu_menu_logout_btn:
                // Log out goes through onBackPressed, so it passes the same connection and pending
                // message checks as the back key.
                onBackPressed();
                break;
            case R.id.main_menu_menu_error_log_btn:
                OpenErrorLogList();
                break;
            case R.id.main_menu_menu_volume_btn:
                OpenDialogForNotificationVolume();
                break;
            case R.id.main_menu_refresh_params_btn:
                ReloadParameters();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Pairs a display name with a tone id for the spinners. toString returns the name because
     * ArrayAdapter displays each item's toString.
     */
    private class SoundTones<T> {
        private String soundToneName;
        private T item;

        public SoundTones(String toneName, T item) {
            this.soundToneName = toneName;
            this.item = item;
        }

        public String getSoundToneName() {
            return soundToneName;
        }

        public T getItem() {
            return item;
        }

        @Override
        public String toString() {
            return getSoundToneName();
        }
    }

    /*
     * Get Tones list by notification type
     *      - the default tone for the notification type first, then the other available tones
     * */
    private List<SoundTones<Integer>> GetSoundTonesByNotificationType(NotificationSoundType notificationSoundType) {
        // The list starts with a (Default) entry whose id depends on the type, followed by one
        // entry per id in SoundManager.OTHER_SOUND_TONES, each named by getTextForSoundId. For
        // TEXT_MESSAGE the first entry holds id 2. A type outside the four cases gets no default
        // entry, so its list holds only the other tones.
        List<SoundTones<Integer>> _availableSoundToneList = new ArrayList<>();

        switch (notificationSoundType) {
            case JOB_OR_CANCELLATION:
                _availableSoundToneList.add(new SoundTones<>("(Default)", 1));
                break;
            case REDEPLOYED_JOB_UPDATE:
                _availableSoundToneList.add(new SoundTones<>("(Default)", 6));
                break;
            case TEXT_MESSAGE:
                _availableSoundToneList.add(new SoundTones<>("(Default)", 2));
                break;
            case DAILY_INSPECTION_OR_INVENTORY_CHECK_DUE:
                _availableSoundToneList.add(new SoundTones<>("(Default)", 8));
                break;
            default:
                break;
        }

        for (int soundId : SoundManager.OTHER_SOUND_TONES) {
            _availableSoundToneList.add(new SoundTones<>(SoundManager.getTextForSoundId(soundId), soundId));
        }

        return _availableSoundToneList;
    }

    /**
     * Create Dialog for the app notification volume level
     * */
    private void OpenDialogForNotificationVolume() {
        // The dialog changes PdaApp.RMS_VOLUME in place and stores tone choices only on Save. It
        // is not cancelable, so it closes only through the Save button path.
        final Dialog _volumeDialog = new Dialog(this);
        RelativeLayout _volumeDialogView = (RelativeLayout) getLayoutInflater().inflate(R.layout.change_volume_dialog, null);
        _volumeDialog.setTitle("Notification Volume/Tone");

        // seek bar to set volume
        SeekBar cvd_volume_skbar = (SeekBar) _volumeDialogView.findViewById(R.id.cvd_volume_skbar);
        // Play tone for each notification
        final ImageView cvd_job_sound_play = (ImageView) _volumeDialogView.findViewById(R.id.cvd_job_sound_play);
        final ImageView cvd_text_message_sound_play = (ImageView) _volumeDialogView.findViewById(R.id.cvd_text_message_sound_play);
        final ImageView cvd_redeploy_update_sound_play = (ImageView) _volumeDialogView.findViewById(R.id.cvd_redeploy_update_sound_play);
        final ImageView cvd_daily_check_due_sound_play = (ImageView) _volumeDialogView.findViewById(R.id.cvd_daily_check_due_sound_play);

        // Each spinner is filled and set to its saved tone before its listener is attached. The
        // listener copies the chosen id into the matching play icon's content description, which
        // onTestPlaySoundClicked reads.
        final Spinner cvd_job_sound_spinner = (Spinner) _volumeDialogView.findViewById(R.id.cvd_job_sound_spinner);
        InitializeSoundToneSpinner(cvd_job_sound_spinner, NotificationSoundType.JOB_OR_CANCELLATION);
        cvd_job_sound_spinner.setOnItemSelectedListener(new SoundToneSelectedListener(cvd_job_sound_spinner, cvd_job_sound_play));

        final Spinner cvd_txt_message_sound_spinner = (Spinner) _volumeDialogView.findViewById(R.id.cvd_txt_message_sound_spinner);
        InitializeSoundToneSpinner(cvd_txt_message_sound_spinner, NotificationSoundType.TEXT_MESSAGE);
        cvd_txt_message_sound_spinner.setOnItemSelectedListener(new SoundToneSelectedListener(cvd_txt_message_sound_spinner, cvd_text_message_sound_play));

        final Spinner cvd_redeploy_update_sound_spinner = (Spinner) _volumeDialogView.findViewById(R.id.cvd_redeploy_update_sound_spinner);
        InitializeSoundToneSpinner(cvd_redeploy_update_sound_spinner, NotificationSoundType.REDEPLOYED_JOB_UPDATE);
        cvd_redeploy_update_sound_spinner.setOnItemSelectedListener(new SoundToneSelectedListener(cvd_redeploy_update_sound_spinner, cvd_redeploy_update_sound_play));

        final Spinner cvd_daily_check_due_sound_spinner = (Spinner) _volumeDialogView.findViewById(R.id.cvd_daily_check_due_sound_spinner);
        InitializeSoundToneSpinner(cvd_daily_check_due_sound_spinner, NotificationSoundType.DAILY_INSPECTION_OR_INVENTORY_CHECK_DUE);
        cvd_daily_check_due_sound_spinner.setOnItemSelectedListener(new SoundToneSelectedListener(cvd_daily_check_due_sound_spinner, cvd_daily_check_due_sound_play));

        // PDA_VOLUME is captured from the music stream only while no notification is playing;
        // otherwise the value captured earlier is kept.
        if (!SoundManager.isAnyNotificationPlaying()) {
            PdaApp.PDA_VOLUME = PdaApp.getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        // Set the maximum and current values for notification sound volume
        cvd_volume_skbar.setMax(PdaApp.getAudioManager().getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        // The bar spans 0 to the device maximum for the music stream, and its position is the
        // app's own volume. For example, a maximum of 15 with RMS_VOLUME at 5 puts the thumb a
        // third of the way along.
        cvd_volume_skbar.setProgress(PdaApp.RMS_VOLUME);

        cvd_volume_skbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            // play a test tone
            public void onStopTrackingTouch(SeekBar seekBar) {
                SoundManager.playTestSound(SoundManager.SOUND_TEST_VOLUME);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                /*do nothing*/
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every move writes straight to the global volume, so the value changes before
                // Save. It is persisted only by saveAppToneAndVolume.
                PdaApp.RMS_VOLUME = progress;
            }
        });

        final Spinner dailyCheckSpinner = cvd_daily_check_due_sound_spinner;
        Button _Btn = (Button) _volumeDialogView.findViewById(R.id.cvd_save_btn);
        _Btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Show dialog to let user turns on notification silent mode if notification volume set to ZERO
                if (PdaApp.RMS_VOLUME == 0) {
                    // At zero volume, saving waits for a Yes on this prompt. Only that answer
                    // saves the choices and closes both dialogs.
                    YesNoPromptDialog yesNoPromptDialog = new YesNoPromptDialog(
                        MainMenuActivity.this,
                        "",
                        MainMenuActivity.this.getString(R.string.main_menu_menu_volume_zero_prompt),
                        null
                    );
                    yesNoPromptDialog.setOnYesClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MainMenuActivity.this.saveAppToneAndVolume(
                                cvd_job_sound_spinner,
                                cvd_txt_message_sound_spinner,
                                cvd_redeploy_update_sound_spinner,
                                dailyCheckSpinner
                            );

                            _volumeDialog.dismiss();
                            yesNoPromptDialog.dismissDialog();
                        }
                    });
                    yesNoPromptDialog.show();
                } else {    // save
                    MainMenuActivity.this.saveAppToneAndVolume(
                        cvd_job_sound_spinner,
                        cvd_txt_message_sound_spinner,
                        cvd_redeploy_update_sound_spinner,
                        dailyCheckSpinner
                    );

                    _volumeDialog.cancel();
                }
                // Runs right after the click in both branches, without waiting for the zero volume
                // prompt to be answered.
                SoundManager.setVolumeToPdaLevel();
            }
        });


        _volumeDialog.setContentView(_volumeDialogView);
        _volumeDialog.setCancelable(false);
        _volumeDialog.show();
    }

    /**
     * Saves the four tone choices first, then persists RMS_VOLUME to config and logs the level.
     */
    private void saveAppToneAndVolume(Spinner job, Spinner textMsg, Spinner redeploy, Spinner dailyCheck) {
        SaveSoundTone(job, NotificationSoundType.JOB_OR_CANCELLATION);
        SaveSoundTone(textMsg, NotificationSoundType.TEXT_MESSAGE);
        SaveSoundTone(redeploy, NotificationSoundType.REDEPLOYED_JOB_UPDATE);
        SaveSoundTone(dailyCheck, NotificationSoundType.DAILY_INSPECTION_OR_INVENTORY_CHECK_DUE);
        ConfigManager.getInstance().setSoundVolume(PdaApp.context, PdaApp.RMS_VOLUME);

        PdaApp.logToLogFile("User save app volume level to:" + PdaApp.RMS_VOLUME);
    }

    private void InitializeSoundToneSpinner(Spinner spinner, NotificationSoundType type) {
        // Setup initial values for sound tone spinner
        ArrayAdapter<SoundTones<Integer>> _adapter = new ArrayAdapter<>(this, R.layout.spinner_layout, GetSoundTonesByNotificationType(type));
        spinner.setAdapter(_adapter);

        // Select current sound tones for each notification sound
        SetSpinnerSelectedSoundTone(spinner, type);
    }

    /**
     * If no tone is saved, or the saved id is not in the list, the spinner stays on its first
     * entry, which is the (Default) tone when the type has one.
     */
    private void SetSpinnerSelectedSoundTone(Spinner spinner, NotificationSoundType type) {
        Integer _soundToneId = configManager.getSoundToneByNotificationType(type);

        if (_soundToneId != null) {
            for (int i = 0; i < spinner.getCount(); i++) {
                @SuppressWarnings("unchecked")
                SoundTones<Integer> soundToneCls = (SoundTones<Integer>) spinner.getItemAtPosition(i);
                if (soundToneCls.getItem() == _soundToneId) {
                    spinner.setSelection(i);
                    return;
                }
            }
        }
    }

    /**
     * Links one spinner to its play icon: the icon's content description holds the id of the tone
     * currently selected in that spinner.
     */
    private class SoundToneSelectedListener implements AdapterView.OnItemSelectedListener {
        Spinner _spinner;
        ImageView _playSoundTone;

        public SoundToneSelectedListener(Spinner spinner, ImageView imageView) {
            _spinner = spinner;
            _playSoundTone = imageView;
        }

        @Override
        public void onItemSelected(AdapterView parent, View view, int pos, long id) {
            // An item was selected. Set the image description of _playSoundTone

            // Get the selected sound tone
            @SuppressWarnings("unchecked")
            SoundTones<Integer> _item = (SoundTones<Integer>) _spinner.getItemAtPosition(pos);
            Integer _selSoundId = _item.getItem();

            _playSoundTone.setContentDescription(String.valueOf(_selSoundId));
        }

        @Override
        public void onNothingSelected(AdapterView parent) {
            /*do nothing*/
        }
    }

    /**
     * Called from the play icons. The content description set by SoundToneSelectedListener is
     * parsed back into the tone id. At zero volume nothing plays, and a dialog asks the driver to
     * raise the volume.
     */
    public void onTestPlaySoundClicked(View v) {
        // Play selected test sound tone
        if (PdaApp.RMS_VOLUME > 0) {
            ImageView _playImage = (ImageView) v;
            int _soundToneId = Integer.valueOf(_playImage.getContentDescription().toString());
            SoundManager.playTestSound(_soundToneId);
        } else {
            showMessageDialog("Volume too low", "Please increase RMS volume to play this tone");
        }
    }

    /**
     * Stores the selected tone for the type and compares it with the id saved before. On a change,
     * both tone names are logged, and a sound of this type that is currently ringing is replayed
     * so it switches to the new tone.
     */
    private void SaveSoundTone(Spinner spinner, NotificationSoundType type) {
        // Save user selected Tone for notification
        int _currentSoundToneId = configManager.getSoundToneByNotificationType(type);

        @SuppressWarnings("unchecked")
        SoundTones<Integer> _item = (SoundTones<Integer>) spinner.getItemAtPosition(spinner.getSelectedItemPosition());
        Integer _selSoundToneId = _item.getItem();

        configManager.setSoundToneByNotificationType(type, _selSoundToneId);

        // Comparing an int with an Integer unboxes the Integer, so the numeric ids are compared.
        boolean _toneChanged = _currentSoundToneId != _selSoundToneId;

        if (_toneChanged) {
            PdaApp.logToLogFile("Sound tone changed from [" + SoundManager.getTextForSoundId(_currentSoundToneId) + "] to [" + SoundManager.getTextForSoundId(_selSoundToneId) + "] For Notification[" + type.toString() + "]");

            if (SoundManager.isPlayingSound(type)) {
                SoundManager.RePlaySound(type);
            }
        }
    }

    /**
     * The prompt replaces $VEHICLE$ with the current vehicle's registration, so a vehicle id must
     * already be set. On Yes, nothing happens unless a vehicle was chosen and it differs from the
     * current one. Then the id is switched, the service logs in again, logon details are stored,
     * both vehicle check due dates are cleared and vehicle check notifications are cancelled.
     * Failures in those steps are only logged; the footer and the confirmation still show the new
     * registration.
     */
    private void OpenDialogToChangeVehicle() {
        String msg = getString(R.string.main_menu_change_vehicle_msg).replace("$VEHICLE$",
            VehicleManager.getInstance().getVehicleById(getVehicleId().intValue()).getReg()
        );

        final ChangeVehicleDialog changeVehicleDialog = new ChangeVehicleDialog(this, VehicleManager.getInstance().getAllVehicles(), msg);
        changeVehicleDialog.setOnYesClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VehicleEntity veh = (VehicleEntity) changeVehicleDialog.getSelectedVehicle();
                if (veh != null && getVehicleId().intValue() != veh.getId()) {
                    PdaApp.logToLogFile("Vehicle changed to: " + veh.getReg());
                    setVehicleId(veh.getId());

                    // Login to the server again with new vehicle id
                    try {
                        messageManagerService.DoLogin(true);
                        configManager.StoreLogonDetailsForNextTime(PdaApp.context, getDriverId(), getVehicleId());
                        ConfigManager.getInstance().setVehDailyCheckDueDt(PdaApp.context, "", false);
                        ConfigManager.getInstance().setVehInventoryCheckDueDt(PdaApp.context, "", false);
                        NotificationUtils.GetInstance().cancelAnyVehicleCheckNotification();
                    } catch (Exception e) {
                        PdaApp.logToLogFile("OpenDialogToChangeVehicle(): " + e.getMessage());
                    }
                    ShowDriverAndVehicleInFooter();
                    showMessageDialog("Information", "Vehicle changed to: " + veh.getReg());
                }
            }
        });
        changeVehicleDialog.show();
    }

    /**
     * Acts only while a reload started here is pending with its dialog open: it stops the 25
     * second timer, closes the dialog and reports success. If the timeout has already fired, the
     * dialog is null, so a late reply adds nothing beyond the base class handling.
     */
    @Override
    protected void onExtraParamUpdated() {
        super.onExtraParamUpdated();

        if (refreshParamsTimer != null) {
            if (dialog != null) {
                refreshParamsTimer.cancel();
                dialog.dismiss();

                PdaApp.logToLogFile(getString(R.string.main_menu_param_reload_success));
                showMessageDialog("Information", getString(R.string.main_menu_param_reload_success));

                refreshParamsTimer = null;
                dialog = null;
            }
        }
    }

    /**
     * Shows a progress dialog, arms a timeout, and asks the server to resend the extra parameters.
     * Exactly one of three outcomes closes the dialog: the reply, the timeout, or a send failure.
     */
    private void ReloadParameters() {
        // Show progress dialog and start timer
        dialog = showProgressDialog(this);

        // The task fires once after 25000 ms on the Timer's own thread, so the error dialog and
        // the dismissal are posted to the UI thread. A reply before then cancels the timer in
        // onExtraParamUpdated.
        refreshParamsTimer = new Timer();
        refreshParamsTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        showMessageDialog("Error", getResources().getString(R.string.main_menu_refresh_failed));

                        if(dialog != null){
                            dialog.dismiss();
                            dialog = null;
                        }
                    }
                });
            }
        }, 25000L);

        // The request carries the device id. If sending throws, the timer and dialog are torn down
        // at once and a toast reports the failure, without waiting for the timeout.
        try {
            // Send request to reload extra params
            messageManager.requestExtraParamsData(PdaApp.getDeviceId_2());
        } catch (Exception e) {
            refreshParamsTimer.cancel();
            refreshParamsTimer = null;
            dialog.dismiss();
            dialog = null;
            showToast(getResources().getString(R.string.main_menu_refresh_failed));
        }
    }

    /**
     * The activities tile changes only when at least one activity type exists: shown in RMS mode,
     * hidden otherwise. With no types it keeps its layout visibility. The forms and spare tiles
     * follow the system type alone. Any exception is logged and leaves the tiles as they were.
     */
    private void showHideButtons() {
        try {
            List<DriverActivityTypeEntity> activities = DriverActivityTypeManager.getInstance().getAll();

            if (activities.size() > 0) {
                if (configManager.getRmsSystemType(PdaApp.context) == SystemTypes.RMS) {
                    activitiesButton.setVisibility(View.VISIBLE);
                } else {
                    activitiesButton.setVisibility(View.GONE);
                }
            }
            // for both lite mode and full mode
            if (configManager.getRmsSystemType(PdaApp.context) != SystemTypes.RMS) {
                formsButton.setVisibility(View.GONE);
                spareButton.setVisibility(View.GONE);
            } else {
                formsButton.setVisibility(View.VISIBLE);
                spareButton.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            PdaApp.logToLogFile("Exception in showHideButtons() from MainMenuActivity.java");
            e.printStackTrace();
        }
    }

    // Tell driver about messages and live jobs.
    private void updateButtonCounters() {
        if (getDriverId() == null) {
            // No driver set, cannot check driver stuff, so go back to signin screen and re-login
            DoLogoutAndGoToSignScreen("Exception happened, please log in again");
            return;
        }

        // mail button
        int count = textMessagesManager.getUnreadMessagesCountForDriverId(getDriverId());
        // Each badge shows its number only when it is above zero. For example, 3 unread messages
        // puts 3 on the mail tile, while 0 hides the badge.
        if (count > 0) {
            messagesText.setVisibility(View.VISIBLE);
            messagesText.setText(String.valueOf(count));
        } else {
            messagesText.setVisibility(View.GONE);
        }

        count = jobsManager.getLiveJobsCountForDriver(getDriverId());
        if (count > 0) {
            recoveryCountText.setVisibility(View.VISIBLE);
            recoveryCountText.setText(String.valueOf(count));
        } else {
            recoveryCountText.setVisibility(View.GONE);
        }
    }


    // Handler of incoming messages.
    private class NewTextMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // abortBroadcast keeps the ordered broadcast from reaching lower priority receivers,
            // then both badges are recomputed.
            abortBroadcast();
            updateButtonCounters();
        }
    }

    /**
     * The main menu has no previous or next step, so these BaseActivity hooks do nothing here.
     */
    @Override
    protected void onPreviousButtonClicked() { }

    @Override
    protected void onNextButtonClicked() { }


    /**
     * Set to the inspection images folder when a pre-logoff inspection starts, so leftover images
     * can be removed first.
     */
    File currentImageFile;

    @Override
    public void onBackPressed() {
        // First check online before allowing user to logoff
        if (!MessageManagerService.isOnline() || !MessageManagerService.connectionSuccess) {
            showMessageDialog("Can't Log Off", "No network connection available. Please wait...");
            return;
        } else {
            if (MessageManagerService.currConnectionStatus != 4) {
                // Connection not fully logged in yet, so don't log off now
                showMessageDialog("Information", "Please wait...");
                return;
            }

            // Now check if there are unsent messages and abort if driver trying to do so.
            int outstandingMsgCount = MessageManager.getInstance().getAllOutgoingMessagesCount();
            if (outstandingMsgCount > 0) {
                // For example, 3 queued messages gives "There are [3] pending messages waiting to
                // be sent." and log off is refused.
                String msg = "There are [" + outstandingMsgCount + "] pending messages waiting to be sent.";
                showMessageDialog("Can't Log Off", msg);
                return;
            }

            // Video VCRFs don't ever get into the OutgoingMessagesQueueTable so must check here:
            outstandingMsgCount = AmazonS3UploadManager.getInstance().getCountQueuedToProcess();

            if (outstandingMsgCount > 0) {
                String msg = "There are [" + outstandingMsgCount + "] Video VCRFs waiting to be sent.";
                // The WiFi hint is added only when video uploads are limited to unmetered
                // connections and the device is on a metered one. In every case, log off is
                // refused while any video remains queued.
                if (configManager.getUploadVideoVcrfOnUnmeteredConnectionsOnly(MainMenuActivity.this)) {
                    if (MessageManagerService.isOnMeteredConnection()) {
                        msg += "\nThese only upload on Wifi so please connect to WiFi to upload them before logging off";
                    }
                }
                showMessageDialog("Can't Log Off", msg);
                return;
            }

            // Driver is allowed to log off, but if some activities are still running give them a warning
            // and then still allow them to logoff from the app.
            String logOffMessage = "";
            // A running driver activity does not block log off; it only adds a warning line.
            // DoLogoutAndGoToSignScreen later ends it and sends its message.
            DriverActivityEntity activity = DriverActivityManager.getInstance().getCurrentForDriver(getDriverId());
            if (activity != null) {
                logOffMessage += getResources().getString(R.string.log_off_with_activities_prompt, activity.getActivityName()) + DisplayUtils.newLine();
            }

            if (SoundManager.isPlayingSound(NotificationSoundType.JOB_OR_CANCELLATION)) {
                logOffMessage += getString(R.string.main_menu_acceptance_cancellation_quit_prompt) + DisplayUtils.newLine();
            }

            // With a running activity and a ringing job sound, the prompt has two warning lines,
            // then a blank line, then the log off question. With neither, it shows only the
            // question.
            logOffMessage = TextUtils.isEmpty(logOffMessage) ? "" : logOffMessage + DisplayUtils.newLine();
            logOffMessage += getResources().getString(R.string.log_off_prompt);

            YesNoPromptDialog yesNoPromptDialog = new YesNoPromptDialog(this, "", logOffMessage, getString(R.string.general_not_now_button));
            yesNoPromptDialog.setOnYesClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // When a pre-logoff inspection is due and its template is ready, the image
                    // folder is emptied and the inspection screen opens in edit mode with
                    // inspection id 0; the return then skips logout. If the template is not ready,
                    // a toast says so and logout goes ahead.
                    if (VehicleInspectionManager.getInstance().isPreLogoffInspectionDue(getVehicleId(), getDriverId())) {
                        Short preLogoffTemplateId = VehicleManager.getInstance().getPreLogoffTemplateIdByVehicleId(getVehicleId());

                        if (VehicleChecksUtils.isReadyForPreLogOffInspection(preLogoffTemplateId)) {
                            currentImageFile = PdaApp.STORAGE_INSPECTION_IMAGES_FOLDER;

                            // CHeck if there are still images in the folder
                            if (currentImageFile.exists()) {
                                FileUtils.DeleteFiles(currentImageFile);
                            }

                            yesNoPromptDialog.dismissDialog();

                            showToast(getResources().getString(R.string.vehicle_inspection_required));
                            Intent intent = new Intent(MainMenuActivity.this, VehicleInspectionActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.putExtra("VehicleInspectionActivity.TEMPLATE_ID", preLogoffTemplateId);
                            intent.putExtra("VehicleInspectionActivity.READ_ONLY", false);
                            intent.putExtra("VehicleInspectionActivity.INSPECTION_ID", 0);
                            startActivity(intent);
                            return;
                        } else {
                            PdaApp.logToLogFile(getString(R.string.vehicle_inspection_failed_to_start_no_item));
                            showToast(getResources().getString(R.string.vehicle_inspection_failed_to_start_no_item_log_out));
                        }
                    }
                    DoLogoutAndGoToSignScreen("");
                    yesNoPromptDialog.dismissDialog();
                }
            });

            yesNoPromptDialog.setOnNoClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // set stopping to false and continue activities
                    MessageManagerService.isStopping = false;
                    yesNoPromptDialog.dismissDialog();
                }
            });
            yesNoPromptDialog.show();
        }
    }

    /**
     * Closes the driver's current activity with an end time, saves it and queues its message
     * before logging out; errors while sending are only printed. The background task then logs out
     * and stops the service. On success the session is cleared and SignInActivity starts; on
     * failure an error dialog appears and the stopping flag is cleared so the service resumes.
     */
    private void DoLogoutAndGoToSignScreen(String toastMsg) {
        DriverActivityEntity activity = DriverActivityManager.getInstance().getCurrentForDriver(getDriverId());
        if (activity != null) {
            activity.setDrvActEndDateTime(new Date());

            DriverActivityManager.getInstance().createOrUpdate(activity);

            try {
                MessageManager.getInstance().sendDriverActivityMessage(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // An empty message, as passed from the log off prompt, shows no toast.
        if (!TextUtils.isEmpty(toastMsg)) {
            showToast(toastMsg);
        }

        // Show progress dialog
        dialog = showProgressDialog(this);

        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... arg0) {
                try {
                    // Wait up to 10 s for queued messages (such as the ended activity) to be sent
                    // and acknowledged, then stop message manager service from processing messages
                    for (int count = 0; MessageManager.getInstance().getAllOutgoingMessagesCount() > 0 && count < 10; count++) {
                        Thread.sleep(1000);
                    }
                    // If messages are still queued after the tenth one second wait, the loop gives
                    // up and logout proceeds anyway.
                    MessageManagerService.isStopping = true;
                    // A false result from Logout leaves the service running, and the task returns
                    // false, which leads to the failure dialog.
                    if (messageManagerService.Logout()) {
                        // Stop the messageManagerService
                        messageManagerService.stop(true);
                        return true;
                    }
                } catch (InterruptedException e) {
                    dialog.dismiss();
                    return false;
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {

                if (result) {
                    // Now we are logged out and back into signIn we don't need session info anymore, reset here to null.
                    setDriverId(null);
                    setVehicleId(null);

                    messageManagerService.UpdateConnectionNotification(0, "");
                    stopService(new Intent(MainMenuActivity.this, MessageManagerService.class));

                    // Remove all Notification and In-App messages
                    NotificationUtils.GetInstance().cancelAll();

                    // AppExitAbnormally is reset at the end of the logoff, and when a refused login closes the session
                    configManager.setAppExitAbnormally(false);

                    finish();
                    try {
                        Thread.sleep(400);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(MainMenuActivity.this, SignInActivity.class);
                    startActivity(intent);
                } else {
                    showMessageDialog("Log Off Failed", "Failed to logoff. Please try again.");
                    // set stopping to false and continue activities
                    MessageManagerService.isStopping = false;
                }
                // Dismissed in both outcomes, after the result has been handled.
                dialog.dismiss();
            }
        };

        PdaApp.logToLogFile("MainMenuActivity.onBackPressed() - Executing AsyncTask");
        task.execute(new Void[0]);
    }
}
