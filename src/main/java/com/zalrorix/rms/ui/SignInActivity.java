/*
 * Runs the sign-in screen: the user picks a driver and a vehicle from spinners filled by
 * DriverManager and VehicleManager, then taps a four-digit PIN that configManager validates. A
 * valid login may first show an API-level notice, then goes through EnableTrackingForRmsLite,
 * which starts the message service on a background task and opens the main menu. The options menu
 * can refresh the lists from the server (guarded by a 25-second timeout that onConfigUpdated
 * cancels), check for a software update, open a PIN-protected settings screen, or quit. The dialog
 * field is shared by the refresh, login and quit paths, and each stores the progress dialog it
 * shows there.
 */
package com.zalrorix.rms.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.zalrorix.rms.NotificationUtils;
import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.R;
import com.zalrorix.rms.autoupdater.AutoUpdater;
import com.zalrorix.rms.config.ConfigManager;
import com.zalrorix.rms.dbentities.DriverEntity;
import com.zalrorix.rms.dbentities.VehicleEntity;
import com.zalrorix.rms.entityManagers.DriverManager;
import com.zalrorix.rms.entityManagers.VehicleManager;
import com.zalrorix.rms.enums.MessageType;
import com.zalrorix.rms.enums.SystemTypes;
import com.zalrorix.rms.services.MessageManagerService;
import com.zalrorix.rms.ui.dialogs.DisplayMessageDialog;
import com.zalrorix.rms.ui.dialogs.YesNoPromptDialog;
import com.zalrorix.rms.utils.DisplayUtils;

import java.io.File;
import java.sql.SQLException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SignInActivity extends BaseActivity {
    /**
     * Key of a boolean intent extra; when it is true, onCreate runs a software update check as the
     * screen opens.
     */
    public final static String ACTION_START_SOFT_UPDATE = "com.zalrorix.rms.ACTION_START_SOFT_UPDATE";
    private Spinner driversSpinner;
    private Spinner vehicleSpinner;
    private ImageView menu_option;
    private List<VehicleEntity> vehicles;
    File currentImageFile;
    private List<DriverEntity> drivers;
    private ProgressDialog dialog;
    /**
     * Timeout timer for a refresh started from the menu; replaced on each successful comms start
     * and cancelled by onConfigUpdated or by a failed params request.
     */
    private Timer refreshParamsTimer;

    /**
     * Milliseconds reloadConfiguration waits for refreshed parameters before it reports failure,
     * so 25 seconds.
     */
    private final static int REFRESH_TIMEOUT = 25000;

    /**
     * Its progress value shows how many PIN digits are entered, from 0 to 4.
     */
    private RatingBar pinIndicator;
    /**
     * Digits tapped on the PIN pad so far; capped at four characters and cleared after a rejected
     * login.
     */
    private String enteredPin = "";
    /**
     * PIN field of the settings dialog; set each time OpenDialogForPin builds it and read by
     * GoToSettingPage.
     */
    private EditText txtPin;

    public interface TryLoginListener {
        void onLoginSuccess();

        void onLoginFailure();
    }

    public SignInActivity() {
        super(R.string.sign_in_title, false, false, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sign_in);

        // The spinners and the indicator must be looked up before intialiseDropDowns fills them
        // and the indicator is reset.
        driversSpinner = (Spinner) findViewById(R.id.drivers_spinner);
        vehicleSpinner = (Spinner) findViewById(R.id.vehichles_spinner);
        pinIndicator = (RatingBar) findViewById(R.id.pinIndicator);

        intialiseDropDowns();
        pinIndicator.setProgress(0);

        setMenuOptionBtn();

        // Checking if a software update check was requested
        if (getIntent().getBooleanExtra(ACTION_START_SOFT_UPDATE, false)) {
            checkForSoftUpdate();
        }

        // Check if notifications are enabled
        if (!NotificationUtils.GetInstance().isNotificationEnabled()){
            OpenDialogForNotificationSettings();
        }

        // Checking if app exited correctly on last use
        showAppExitAbnormallyAlert();
    }

    /**
     * Shows a yes/no alert after configManager reports an abnormal exit, and Yes opens an external
     * help page in a browser. The flag is cleared right after the alert is shown, so the alert
     * does not appear again on the next start, whatever the user picks.
     */
    private void showAppExitAbnormallyAlert(){
        if(configManager.hasAppExitAbnormally()){
            PdaApp.logToLogFile("App exit abnormally - alert shown");
            String _errorMsg = "RMS App was not properly closed.\n\n" +
                    "If you see this error often, it may be due to the phone trying to conserve battery. " +
                    "" + "The website DontKillMyApp.com explains this and how to work around it" +
                    ", or alternatively, contact Acme Support.\n\n" +
                    "Would you like to open DontKillMyApp.com?";
            YesNoPromptDialog yesNoPromptDialog = new YesNoPromptDialog(this,
                    "Error",
                    _errorMsg,
                    getString(R.string.general_not_now_button));
            yesNoPromptDialog.setOnYesClickListener(v -> {
                // A failure to start the browser, for example when no app handles the view intent,
                // is only logged; the dialog is still dismissed.
                try {
                    String url = "https://dontkillmyapp.com";
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    PdaApp.logToLogFile("opening dontkillmyapp site...");
                }
                catch (Exception e){
                    PdaApp.logToLogFile("error opening dontkillmyapp site: "
                            + Log.getStackTraceString(e));
                }
                yesNoPromptDialog.dismissDialog();
            });
            yesNoPromptDialog.show();

            // Clear the abnormal exit flag
            configManager.setAppExitAbnormally(false);
        }
    }

    /**
     * Wires the footer menu icon to open the options menu, but only if the layout contains that
     * icon.
     */
    private void setMenuOptionBtn() {
        menu_option = (ImageView) findViewById(R.id.footer_menu_option);

        if (menu_option != null) {
            menu_option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menuOptionBtnClicked();
                }
            });
        }
    }

    private void menuOptionBtnClicked() {
        try {
            // Blocks the UI thread for 150 ms before the options menu opens; an interrupt is
            // printed and the menu still opens.
            Thread.sleep(150);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        openOptionsMenu();
    }


    private void intialiseDropDowns() {
        // Adapters are cleared first, so a null list from a manager leaves the spinner empty
        // instead of showing the previous list.
        driversSpinner.setAdapter(null);
        vehicleSpinner.setAdapter(null);
        drivers = DriverManager.getInstance().getAllDrivers();
        vehicles = VehicleManager.getInstance().getAllVehicles();

        if (drivers != null) {
            ArrayAdapter<DriverEntity> driversAdapter = new ArrayAdapter<DriverEntity>(this, R.layout.spinner_layout, drivers);
            driversSpinner.setAdapter(driversAdapter);
        }

        if (vehicles != null) {
            ArrayAdapter<VehicleEntity> vehiclesAdapter = new ArrayAdapter<VehicleEntity>(this, R.layout.spinner_layout, vehicles);
            vehicleSpinner.setAdapter(vehiclesAdapter);
        }

        // Preselects the driver and vehicle stored by the last login attempt; an id that is no
        // longer in the list leaves the spinner on its current item.
        Integer selectedDriverId = configManager.getLastLoggedOnDriverId(this);

        if (selectedDriverId != null) {
            setSelectedDriver(selectedDriverId);
        }
        Integer selectedVehicleId = configManager.getLastLoggedOnVehicleId(this);

        if (selectedVehicleId != null) {
            setSelectedVehicle(selectedVehicleId);
        }
    }


    private void GoToSettingPage() {
        // Compares the dialog text with the stored settings PIN, so txtPin must already have been
        // set by OpenDialogForPin. A mismatch only shows a toast, and the caller dismisses the
        // dialog in both cases.
        if (txtPin.getText().toString().equals(configManager.getPdsSettingPin(PdaApp.context))) {
            Intent intent = new Intent(this, AppSettingActivity.class);
            startActivity(intent);
        } else {
            hideSoftKeyboard(txtPin);
            Toast.makeText(getApplicationContext(), "Incorrect pin.", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        menu.clear();
        // The menu is cleared above and rebuilt from the sign_in_menu resource on each call, so
        // items are not added twice.
        getMenuInflater().inflate(R.menu.sign_in_menu, menu);
        return true;
    }


    private void OpenDialogForPin() {
        // Delay read from resources; it is used before acting on a button tap and again before
        // focusing the field after the dialog opens.
        final int BUTTON_CLICK_DELAY = getResources().getInteger(R.integer.dialog_high_actionDelay);
        final Dialog _dialog = new Dialog(this);

        RelativeLayout _dialogView = (RelativeLayout) getLayoutInflater().inflate(R.layout.dialog_sign_in_pin, null);
        txtPin = (EditText) _dialogView.findViewById(R.id.sipd_desc);

        // Numeric keypad, one line, at most six characters.
        txtPin.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        txtPin.setSingleLine(true);
        int maxLengthofEditText = 6;
        txtPin.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLengthofEditText)});


        Button okButton = (Button) _dialogView.findViewById(R.id.sipd_ok);
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The keyboard is hidden first; the PIN check and the dismissal run after the
                // delay.
                hideSoftKeyboard(txtPin);
                txtPin.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        GoToSettingPage();
                        _dialog.dismiss();
                    }
                }, BUTTON_CLICK_DELAY);

            }
        });


        Button cancelButton = (Button) _dialogView.findViewById(R.id.sipd_close);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideSoftKeyboard(txtPin);
                txtPin.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        _dialog.dismiss();
                    }
                }, BUTTON_CLICK_DELAY);

            }
        });

        // The dialog is not cancellable, so it closes only through its OK or close button.
        _dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        _dialog.setContentView(_dialogView);
        _dialog.setCancelable(false);
        _dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        WindowManager.LayoutParams Layoutparams = _dialog.getWindow().getAttributes();
        Layoutparams.windowAnimations = R.style.DialogAnimation;

        _dialog.show();

        // Focus and the soft keyboard are requested after the same delay, once the dialog is
        // showing.
        txtPin.postDelayed(new Runnable() {
            @Override
            public void run() {
                txtPin.requestFocus();
                showSoftKeyboard(txtPin);

            }
        }, BUTTON_CLICK_DELAY);
    }


    /**
     * Refreshes driver and vehicle data from the server. It starts comms with StartCommsTask and,
     * on success, arms a REFRESH_TIMEOUT timer and requests params for this device. Success
     * arrives through onConfigUpdated, which cancels the timer. If the timer fires first, or if
     * the request or the comms start fails, the service is stopped and an error is shown.
     */
    private void reloadConfiguration() {
        dialog = showProgressDialog(this);

        StartCommsTask task = new StartCommsTask(this, messageManagerService, new StartCommsListener() {
            @Override
            public void onCommsStartSuccess() {

                // Cancels any timer left from an earlier refresh, so only the newest one can fire.
                if (refreshParamsTimer != null)
                    refreshParamsTimer.cancel();
                final Timer timer = new Timer();
                refreshParamsTimer = timer;
                refreshParamsTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                // Stops this timer's thread; the UI work is posted with runOnUiThread because a
                // TimerTask runs off the main thread.
                timer.cancel();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        messageManagerService.stop(false);

                        String title = "Error";
                        String message = getResources().getString(R.string.sign_in_refresh_failed);

                        showMessageDialog(title, message);

                        dialog.dismiss();
                    }
                });
            }
        }, REFRESH_TIMEOUT);

        // If the request throws, the timeout is cancelled at once, so the failure message is not
        // shown a second time when the timer fires.
        try{
            messageManager.requestParamsData(PdaApp.getDeviceId_2());
                } catch (Exception ex) {

                    refreshParamsTimer.cancel();
                    messageManagerService.stop(false);
                    dialog.dismiss();

                    String title = "Error";
                    String message = getResources().getString(R.string.sign_in_refresh_failed);

                    showMessageDialog(title, message);

                }
            }

            @Override
            public void onCommsStartFailure() {
                // Comms could not start, so this does the same cleanup and shows the same message
                // as a timeout, with no timer to cancel.
                messageManagerService.stop(false);
                dialog.dismiss();

                String title = "Error";
                String message = getResources().getString(R.string.sign_in_refresh_failed);

                showMessageDialog(title, message);
            }
        });
        task.execute((Void) null);


    }

    /**
     * Starts only when MessageManagerService reports being online. The calling thread then waits
     * one second, AutoUpdater runs on a background thread, and a toast says whether a download
     * began or no update is available.
     */
    private void checkForSoftUpdate(){
        boolean isOnline = MessageManagerService.isOnline();

        // Check for software update
        if(isOnline){
            // Slight delay before checking
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            new AsyncTask<Void, Integer, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    return AutoUpdater.getInstance().CheckForSoftwareUpdate();
                }

                @Override
                protected void onPostExecute(Boolean res) {
                    //if RMS server has allowed a software update and it has started downloading a new version
                    if( res ){
                        showToast(getResources().getString(R.string.general_downloading_update));
                    }
                    else{
                        showToast(getResources().getString(R.string.general_no_update_available));
                    }
                }
            }.execute();
        }
        else{
            showToast(getResources().getString(R.string.general_cannot_download_update));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Quit reuses the back-button confirmation.
            case R.id.sign_in_menu_quit_btn:
                onBackPressed();
                break;
            case R.id.sign_in_menu_refresh_drivers_list_btn:
                reloadConfiguration();
                break;
            case R.id.sign_in_menu_soft_update_btn:
                PdaApp.logToLogFile("sign in menu soft update btn clicked, checking for soft update.");
                checkForSoftUpdate();
                break;
            case R.id.sign_in_setting_btn:
                OpenDialogForPin();
                break;

            default:
                break;
        }
        // Every item, including unknown ids, is reported as handled.
        return true;
    }

    /**
     * Finishes a successful login. With the RMSLite system type it first shows a dialog with a
     * checkbox, and ticking the checkbox turns GPS on. OK then clears the daily and inventory
     * check due dates and starts the message service. Other system types clear the dates and start
     * the service at once.
     */
    public void EnableTrackingForRmsLite(){

        if(ConfigManager.getInstance().getRmsSystemType(PdaApp.context) == SystemTypes.RMSLite){
            View checkBoxView = View.inflate(this, R.layout.rms_lite_tracking_confirmation, null);
            CheckBox checkBox = (CheckBox) checkBoxView.findViewById(R.id.checkbox);

            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setMessage(R.string.sign_in_lite_tracking_conf_title);
            alert.setCancelable(true);

            alert.setView(checkBoxView);
            alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface alertdialog, int whichButton) {
                    if (checkBox.isChecked()) {
                        configManager.setGpsEnabled(PdaApp.context, true);
                    }

                    ConfigManager.getInstance().setVehDailyCheckDueDt(PdaApp.context, "", false);
                    ConfigManager.getInstance().setVehInventoryCheckDueDt(PdaApp.context, "", false);
                    startMessageManagerService();

                    PdaApp.logAllConfigValues();

                    alertdialog.dismiss();
                }

            });
            // This later call overrides the earlier setCancelable(true), so only OK closes the
            // dialog.
            alert.setCancelable(false);
            alert.show();
        }
        else{
            ConfigManager.getInstance().setVehDailyCheckDueDt(PdaApp.context, "", false);
            ConfigManager.getInstance().setVehInventoryCheckDueDt(PdaApp.context, "", false);
            startMessageManagerService();

            PdaApp.logAllConfigValues();
        }

        // Runs right away, not after the dialog is answered; it creates the device id file when no
        // id can be read from device.id.
        File f = new File(PdaApp.STORAGE_DEVICE_ID_FOLDER, "device.id");
        String deviceId = PdaApp.getDeviceIdFromFile(f,true);
        if (deviceId == null)
        {
            PdaApp.createDeviceIdFile();

        }
    }

    /**
     * PIN pad handler: appends the tapped button's text until four characters are held, then reads
     * the selected driver and vehicle and validates them. Example: taps 1, 2, 3, 4 give "1234" and
     * indicator 4, then validateLogin is called; a rejected PIN resets the text to "" and the
     * indicator to 0.
     */
    public void onNumberBtnClick(View view) {
        Button b = (Button)view;
        if (enteredPin.length() < 4)
            enteredPin +=  b.getText();
        if (enteredPin.length() <= 4)
            pinIndicator.setProgress(enteredPin.length());

        if(enteredPin.length()>=4) {
            //Get drop down values selected
            int pos = driversSpinner.getSelectedItemPosition();
            DriverEntity driver = (DriverEntity) driversSpinner.getItemAtPosition(pos);

            pos = vehicleSpinner.getSelectedItemPosition();
            VehicleEntity vehicle = (VehicleEntity) vehicleSpinner.getItemAtPosition(pos);

            //Id's to use
            Integer m_driverId = null;
            Integer m_vehicleId = null;

            // With no driver or vehicle selected, it returns and keeps the four digits, so each
            // further tap adds nothing and tries again.
            if (driver != null && vehicle != null) {
                m_driverId = driver.getId();
                m_vehicleId = vehicle.getId();
            }
            else{
                return;
            }

            // The chosen ids are saved before validation, so the spinners reopen on them even
            // after a wrong PIN.
            configManager.StoreLogonDetailsForNextTime(PdaApp.context, m_driverId, m_vehicleId);
            if (configManager.validateLogin(m_driverId, m_vehicleId, enteredPin) ) {

                // An expired or soon-to-expire API level shows a notice first, and login continues
                // only after OK; expired takes priority over the two-month warning.
                if(ApilevelExpiresIn2Months || ApilevelExpired ) {

                    String title = "";
                    String body = "";

                    if(ApilevelExpired){
                        title = getString(R.string.sign_in_API_level_expired);
                        body = getString(R.string.splash_status_validation_request_API_level_expired);
                    }else if(ApilevelExpiresIn2Months) {
                        title = getString(R.string.sign_in_API_level_espires_in_2months);
                        // The xxxx placeholder in the message is replaced by the expiry date
                        // formatted by DisplayUtils.formatDateAsDDMMYYYY.
                        body = getString(R.string.splash_status_validation_request_API_level_expires_in_2months).replace("xxxx",DisplayUtils.formatDateAsDDMMYYYY(ApilevelExpiryDate));
                    }

                    DisplayMessageDialog msgDialog = new DisplayMessageDialog(this, title, body);
                    msgDialog.setOnOkClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EnableTrackingForRmsLite();
                        }
                    });
                    msgDialog.show();

                }else{
                    EnableTrackingForRmsLite();
                }

                // These run as soon as the login path has been started, before the service task or
                // the notice dialog completes.
                setDriverId(m_driverId);
                setVehicleId(m_vehicleId);
            } else {
                enteredPin = "";
                pinIndicator.setProgress(0);
                showMessageDialog("Invalid PIN", getResources().getString(R.string.sign_in_incorrect_pin));
                return;
            }
        }
    }

    /**
     * Starts the message service with login on a background task. On success it then opens the main
     * menu with CLEAR_TOP | SINGLE_TOP and finishes this screen.
     */
    public void startMessageManagerService() {
        dialog = showProgressDialog(this);

        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... arg0) {
                try {
                    Thread.sleep(300);
                    // Cleared before starting, because the quit path sets it to true.
                    MessageManagerService.isStopping = false;
                    messageManagerService.start(true);
                    messageManagerService.DoLogin(true);
                } catch (Exception e) {
                    showToast("Failed to logIn. Please try again..." + e.getMessage());
                    dialog.dismiss();
                    return false;
                }

                // null means success here, because onPostExecute treats only FALSE as failure.
                return null;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (Boolean.FALSE.equals(result))
                    return;

                Intent intent = new Intent(SignInActivity.this, MainMenuActivity.class);
                // Reuses an existing main menu instance and drops the activities above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();

                dialog.dismiss();
            }
        };
        task.execute((Void) null);
    }


    /**
     * Removes the last PIN digit and updates the indicator, and does nothing when no digit is
     * entered. Example: "12" becomes "1" with progress 1.
     */
    public void sign_in_pinpad_delete_btn_click(View v)
    {
        if (enteredPin.length() >0) {
            enteredPin = enteredPin.substring(0, enteredPin.length() - 1);
            pinIndicator.setProgress(enteredPin.length());
        }
    }


    @Override
    protected void onConfigUpdated() {
        if (refreshParamsTimer != null)
            refreshParamsTimer.cancel();
        String title = "Information";
        String message = getResources().getString(R.string.sign_in_refresh_success);

        showMessageDialog(title, message);
        intialiseDropDowns();
        messageManagerService.stop(false);
        dialog.dismiss();
    }

    /**
     * Selects the first driver whose id equals selectedId; -1 means none, and an id that is not in
     * the list leaves the selection unchanged.
     */
    private void setSelectedDriver(int selectedId) {
        if (selectedId == -1)
            return;

        for (int i = 0; i < driversSpinner.getCount(); i++) {
            DriverEntity driver = (DriverEntity) driversSpinner.getItemAtPosition(i);
            if (driver.getId() == selectedId) {
                driversSpinner.setSelection(i);
                return;
            }
        }
    }

    /**
     * Same lookup as setSelectedDriver, over the vehicle spinner.
     */
    private void setSelectedVehicle(int selectedId) {
        if (selectedId == -1)
            return;

        for (int i = 0; i < vehicleSpinner.getCount(); i++) {
            VehicleEntity vehicle = (VehicleEntity) vehicleSpinner.getItemAtPosition(i);
            if (vehicle.getId() == selectedId) {
                vehicleSpinner.setSelection(i);
                return;
            }
        }
    }


    /**
     * The sign-in screen has no previous or next step, so both footer handlers do nothing.
     */
    @Override
    protected void onPreviousButtonClicked() {

    }


    @Override
    protected void onNextButtonClicked() {

    }

    /**
     * Asks before quitting. Yes marks the service as stopping and stops it in the background.
     * Then, on the UI thread, it stops the service intent, cancels notifications, clears queued
     * HEARTBEAT messages and ends the process with System.exit(2). No only closes the prompt.
     */
    @Override
    public void onBackPressed() {

        final YesNoPromptDialog yesNoPromptDialog = new YesNoPromptDialog(this, "", getString(R.string.quit_prompt), null);

        yesNoPromptDialog.setOnYesClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PdaApp.logToLogFile("Quit app prompt: OK clicked");
                MessageManagerService.isStopping = true;
                dialog = showProgressDialog(SignInActivity.this);

                AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {

                    @Override
                    protected Boolean doInBackground(Void... arg0) {
                        messageManagerService.stop(false);
                        messageManagerService.stopService();
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        stopService(new Intent(SignInActivity.this, MessageManagerService.class));
                        NotificationUtils.GetInstance().cancelAll();

                        try {
                            // A database error here is printed, and the exit still happens.
                            messageManager.clearMessageByType(MessageType.HEARTBEAT);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                        System.exit(2);
                    }
                };
                task.execute();
                yesNoPromptDialog.dismissDialog();
            }

        });

        yesNoPromptDialog.setOnNoClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PdaApp.logToLogFile("Quit app prompt: NO clicked");
                yesNoPromptDialog.dismissDialog();
            }
        });

        yesNoPromptDialog.show();
    }



}
