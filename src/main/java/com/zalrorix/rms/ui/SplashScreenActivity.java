/*
 * Runs the app's start-up sequence as a chain of callbacks, each step starting the next only when
 * it succeeds. The message service connecting triggers the battery-optimisation exemption, then
 * the runtime permissions, then device initialisation and the installation key. After that the
 * activity reads the installation configuration, opens the server connection, validates the device
 * and requests the server parameters. A step that fails shows an error through setStatusText and
 * stops the chain. The retry button's label decides which step the user restarts from. Two timers
 * give the validation and parameter requests their time-outs, and the server's callbacks cancel
 * them.
 */
package com.zalrorix.rms.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.zalrorix.rms.NotificationUtils;
import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.R;
import com.zalrorix.rms.autoupdater.AutoUpdater;
import com.zalrorix.rms.config.ConfigManager;
import com.zalrorix.rms.config.ReadConfigurationListener;
import com.zalrorix.rms.entityManagers.ParamsManager;
import com.zalrorix.rms.services.MessageManagerService;
import com.zalrorix.rms.ui.dialogs.InstallationKeyDialog;
import com.zalrorix.rms.ui.dialogs.YesNoPromptDialog;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Start up screen. Displays version, device ID and any statuses and provides options if
 * required.
 */
public class SplashScreenActivity extends BaseActivity {

	private LinearLayout errorSection;
	private TextView statusText;
	private TextView softwareVersionText;
	private TextView deviceIdText;
	private TextView serverInfoText;
	private TextView errorText;
	private Button retryConnBtn;
	private Button softUpdateBtn;
	private Button exitAppBtn;
	private Button appSettingsBtn;
	/**
	 * Set while the permission-denied result is handled, and read by errorSectionClick to pick the
	 * help page for that permission.
	 */
	private String currentPermissionError;
	/**
	 * Last code passed to setStatusText; errorSectionClick uses it to decide what a tap on the
	 * error message opens.
	 */
	private int currentStatusCode;
	/**
	 * Time-out for the validation request; it is cancelled by whichever onValidate callback
	 * arrives first.
	 */
	private Timer validationTimer;
	/**
	 * Time-out for the server parameter request; it is cancelled by onConfigUpdated or when
	 * sending the request fails.
	 */
	private Timer paramRequestTimer;

	/**
	 * Request code for the exemption screen, matched in onActivityResult to resume the start-up
	 * checks.
	 */
	int REQUEST_IGNORE_BATERY_OPTIMISATION = 10001;

	/**
	 * STATUS_ERROR shows the error section with a retry-connection button, while
	 * STATUS_BATTERY_OPTIMISATION_ERROR and STATUS_PERMISSION_ERROR show it with a restart button
	 * and the app settings button.
	 */
	public static final int STATUS_PROGRESS = 0, STATUS_ERROR = 1, STATUS_OK = 2, STATUS_BATTERY_OPTIMISATION_ERROR = 3, STATUS_PERMISSION_ERROR = 4;

	public SplashScreenActivity() {
		super(null, false, false, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen);

		statusText = (TextView) findViewById(R.id.statusMessage);
		errorText = (TextView) findViewById(R.id.errorText);
		errorSection = (LinearLayout) findViewById(R.id.errorSection);
		softwareVersionText = (TextView) findViewById(R.id.versionLabel);
		deviceIdText = (TextView) findViewById(R.id.imeiLabel);
		serverInfoText = (TextView) findViewById(R.id.serverInfo);
		retryConnBtn = (Button) findViewById(R.id.retryConnBtn2);
		softUpdateBtn = (Button) findViewById(R.id.softUpdateBtn);
		exitAppBtn = (Button) findViewById(R.id.exitAppBtn);
		appSettingsBtn = (Button) findViewById(R.id.appSettingsBtn);

		// These views stay hidden until setStatusText or setServerInformation reveals them.
		serverInfoText.setVisibility(View.GONE);
		retryConnBtn.setVisibility(View.GONE);
		exitAppBtn.setVisibility(View.GONE);
		appSettingsBtn.setVisibility(View.GONE);

		// The version string is a format resource with one placeholder, filled with the
		// application version.
		String versionFormat = getString(R.string.splash_software_version);
		String versionText = String.format(versionFormat, PdaApp.getApplicationVersion());
		softwareVersionText.setText(versionText);

		// If running again device has just crashed
		if(getIntent().getBooleanExtra(PdaApp.TAG_INTENT_APP_CRASH, false)) {
			// The crash flag is read from the launching intent, so the message appears only on a
			// restart that carried it.
			PdaApp.logToLogFile("Fleet App restarted after crash");
			Toast.makeText(SplashScreenActivity.this, "Fleet App restarted after crash", Toast.LENGTH_LONG).show();
		}
	}

	// If not yet exempt from battery optimisation then ask for it, otherwise do permission checks.
	private void doBatteryOptimisationCheck() {
		// With no exemption yet, the chain continues in onActivityResult after the system screen
		// closes, not here.
		if(!PdaApp.isIgnoringBatteryOptimisations()) {
			// Ask for exemption
			showIgnoreBatteryOptimisationIntent(REQUEST_IGNORE_BATERY_OPTIMISATION);
		} else {
			// Ask for permissions
			doPermissionChecks();
		}
	}

	/**
	 * Attempt to open dialog asking if application should be excluded from power saving.
	 * @param requestCode request code to start the intent for a result with, or null to start it without one
	 */
	public void showIgnoreBatteryOptimisationIntent(Integer requestCode) {
		try {
			Intent intent = PdaApp.getRuntimePermissionsHelper().getBatteryOptimisationIntent();
			// With a request code the result comes back to onActivityResult; with null the screen
			// opens and nothing resumes the checks afterwards.
			if(requestCode != null) {
				startActivityForResult(intent, requestCode);
			} else {
				startActivity(intent);
			}
			PdaApp.logToLogFile(getString(R.string.splash_prompt_ignore_battery_optimisations));
		} catch (Exception e) {
			// Any exception from building or starting the intent lands here, and the user is only
			// told to change the setting by hand.
			PdaApp.logToLogFile(getString(R.string.splash_status_battery_optimisations_failed_to_run_intent));
			showToast(getResources().getString(R.string.splash_status_battery_optimisations_set_manually_msg));
		}
	}

	// Request permissions
	private void doPermissionChecks() {
		// When every required permission is already granted, the request dialogs are skipped and
		// start-up runs at once.
		if(!PdaApp.getRuntimePermissionsHelper().areAllRequiredPermissionsGranted()) {
			PdaApp.getRuntimePermissionsHelper().askPermissions(this);
		} else {
			startUp();
		}
	}

	/**
	 * Permissions are asked in stages, each stage's result starting the next: location, then
	 * background location if needed, then the rest. Start-up runs only once every required
	 * permission is granted.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Reset status text
		setStatusText("", STATUS_OK);

		// Location permission result
		if (requestCode == PERMISSION_LOCATION_REQUEST_CODE) {
			// Background location is asked for only after foreground location is granted, and the
			// user first sees an explanation dialog whose OK button sends the request.
			if(PdaApp.getRuntimePermissionsHelper().isLocationPermissionGranted()) {
				// Check if background location is needed at this point
				if(PdaApp.getRuntimePermissionsHelper().isBackgroundLocationPermissionRequired()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(SplashScreenActivity.this);
					builder.setMessage(getResources().getString(R.string.splash_notify_background_permission));
					builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							PdaApp.getRuntimePermissionsHelper().askBackgroundLocationPermission(SplashScreenActivity.this);
						}
					});
					builder.show();
				} else {
					// When background location isn't needed, or foreground location was refused,
					// the remaining permissions are requested straight away.
					PdaApp.getRuntimePermissionsHelper().askOtherPermissions(SplashScreenActivity.this);
				}
			} else {
				// Continue asking for permissions
				PdaApp.getRuntimePermissionsHelper().askOtherPermissions(SplashScreenActivity.this);
			}
		}

		// Background location permission result
		if (requestCode == PERMISSION_BACKGROUND_LOCATION_REQUEST_CODE) {
			// Continue asking for permissions
			PdaApp.getRuntimePermissionsHelper().askOtherPermissions(SplashScreenActivity.this);
		}

		// Other permissions result
		if (requestCode == PERMISSION_OTHER_REQUEST_CODE) {
			// If anything is still denied, the screen switches to the permission error state and
			// each denied permission in turn overwrites the message.
			if(!PdaApp.getRuntimePermissionsHelper().areAllRequiredPermissionsGranted()) {
				// Show status if permissions denied
				setStatusText(getString(R.string.splash_status_permissions_ungranted), STATUS_PERMISSION_ERROR);
				// Each denied permission with a known description replaces both the error text and
				// currentPermissionError, so the last denied one in the list's order is what the
				// user sees and what the help link uses.
				for(String permissionStr : PdaApp.getRuntimePermissionsHelper().getRequiredAllPermissions()) {
					if(!PdaApp.getRuntimePermissionsHelper().isPermissionGranted(permissionStr)) {
						// A denied permission with no case below keeps this empty string, so it
						// changes neither the message nor currentPermissionError.
						String error = "";

						switch(permissionStr) {
							case Manifest.permission.ACCESS_FINE_LOCATION:
								error = getString(R.string.splash_permission_description_ACCESS_FINE_LOCATION);
								currentPermissionError = Manifest.permission.ACCESS_FINE_LOCATION;
								break;
							case Manifest.permission.ACCESS_BACKGROUND_LOCATION:
								error = getString(R.string.splash_permission_description_ACCESS_BACKGROUND_LOCATION);
								currentPermissionError = Manifest.permission.ACCESS_BACKGROUND_LOCATION;
								break;
							case Manifest.permission.WRITE_EXTERNAL_STORAGE:
								error = getString(R.string.splash_permission_description_WRITE_EXTERNAL_STORAGE);
								currentPermissionError = Manifest.permission.WRITE_EXTERNAL_STORAGE;
								break;
							case Manifest.permission.CAMERA:
								error = getString(R.string.splash_permission_description_CAMERA);
								currentPermissionError = Manifest.permission.CAMERA;
								break;
							case Manifest.permission.CALL_PHONE:
								error = getString(R.string.splash_permission_description_CALL_PHONE);
								currentPermissionError = Manifest.permission.CALL_PHONE;
								break;
						}

						if(!error.isEmpty()) {
							setStatusText(error, STATUS_PERMISSION_ERROR);
						}
					}
				}
			} else {
				// All permissions are granted, so the device can initialise.
				startUp();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the exemption request is handled here; any other request code is ignored.
		if(requestCode == REQUEST_IGNORE_BATERY_OPTIMISATION) {
			// A refused exemption shows the battery error state, whose restart button runs
			// doBatteryOptimisationCheck again.
			if(!PdaApp.isIgnoringBatteryOptimisations()) {
				// Battery optimisations not ignored - would have to be done manually via settings menu.
				setStatusText(getString(R.string.splash_status_battery_optimisations_status), SplashScreenActivity.STATUS_BATTERY_OPTIMISATION_ERROR);
			} else {
				doPermissionChecks();
			}
		}
	}

	/**
	 * The app is initialised before the device ID is shown and the service started, and the
	 * installation key check then drives the rest of start-up.
	 */
	private void startUp() {
		PdaApp.initialise();
		displayDeviceIdInfoUI();

		// Starts the message service so it runs beyond this activity's lifetime.
		Intent myServiceIntent = new Intent(SplashScreenActivity.this, MessageManagerService.class);
		startService(myServiceIntent);

		promptForPinIfRequired();
	}

	/**
	 * Back is ignored so the user can't leave start-up part way through.
	 */
	@Override
	public void onBackPressed() {
		// Disable back press when on this page
		return;
	}

	/**
	 * Called on a successful validation reply; it stops the validation time-out and asks the
	 * server for its parameters under a new time-out.
	 */
	@SuppressWarnings("ConstantConditions")
	@Override
	protected void onValidateSuccess() {
		// Stop validation request timeout
		if(validationTimer != null) {
			validationTimer.cancel();
		}

		setStatusText(getString(R.string.splash_status_getting_server_config), STATUS_PROGRESS);
		PdaApp.logToLogFile(getString(R.string.splash_status_getting_server_config));

		try {
			//set timer for a timeout when sending param request message
			if(paramRequestTimer != null) {
				paramRequestTimer.cancel();
			}
			// Any earlier parameter timer is cancelled first so only one time-out is pending; the
			// task runs on a timer thread and posts its UI work to the main thread.
			paramRequestTimer = new Timer();
			paramRequestTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							PdaApp.logToLogFile("Retrieving Server Config: Timed Out...");
							setStatusText(getString(R.string.splash_status_getting_server_config_timed_out), STATUS_ERROR);
							// On time-out the connection is stopped, and the error state's retry
							// button begins again from the installation key check.
							messageManagerService.stop(false);
						}
					});
				}
			}, 121000); // wait 2 mins

			// An exception here is logged and shown, and the time-out timer above is cancelled.
			messageManager.requestParamsData(PdaApp.getDeviceId_2());

		} catch (Exception e1) {
			// The timer scheduled above is cancelled so that a failed send isn't reported a second
			// time as a time-out.
			if(paramRequestTimer != null) {
				paramRequestTimer.cancel();
			}
			PdaApp.logToLogFile("Exception requesting server config: " + e1.getMessage());
			setStatusText(getString(R.string.splash_status_connection_error), STATUS_ERROR);
			messageManagerService.stop(false);
		}
	}

	/**
	 * The server rejected the device, so the connection is stopped and a dialog shows the device
	 * ID that needs activating.
	 */
	@Override
	protected void onValidateFail() {
		// Stop validation request timeout
		if(validationTimer != null) {
			validationTimer.cancel();
		}

		PdaApp.logToLogFile(getString(R.string.splash_status_validation_request_fail));
		setStatusText(getString(R.string.splash_status_validation_request_fail), STATUS_ERROR);
		messageManagerService.stop(false);
		showMessageDialog("PDA Invalid", getResources().getString(R.string.splash_notify_invalid_pda) +
				" and activate the device with this Id: " + PdaApp.getDeviceIdToDisplayUI());
	}

	/**
	 * Validation needs a newer build, so the user may download it now or later; the connection is
	 * stopped either way.
	 */
	@Override
	protected void onValidateFailSoftUpdateReq() {
		// Stop validation request timeout
		if(validationTimer != null) {
			validationTimer.cancel();
		}

		PdaApp.logToLogFile("Validation failed, software update required.");

		// Yes starts the download and hides the retry button and server details; Not Now shows the
		// software update button so the download can be started later.
		final YesNoPromptDialog yesNoPromptDialog = new YesNoPromptDialog(this, "", getString(R.string.splash_software_download_prompt), getString(R.string.general_not_now_button));
		yesNoPromptDialog.setOnYesClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The status is set to the error state with a download message, which shows the
				// retry button, and the lines after it hide the retry button again.
				downloadSoftUpdate();
				setStatusText("Downloading, please wait...",  STATUS_ERROR);
				softUpdateBtn.setVisibility(View.GONE);
				retryConnBtn.setVisibility(View.GONE);
				serverInfoText.setVisibility(View.GONE);
				yesNoPromptDialog.dismissDialog();
			}
		});

		yesNoPromptDialog.setOnNoClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				softUpdateRequire_showHideBtn();
				yesNoPromptDialog.dismissDialog();
			}
		});
		yesNoPromptDialog.show();

		// Runs as soon as the dialog is shown, not after the user answers.
		messageManagerService.stop(false);
	}

	/**
	 * Opens the update prompt with the current and new versions and the notes as extras, then
	 * leaves the update button ready behind it.
	 */
	@Override
	protected void onSoftUpdateDownloadSuccess(String currentVersion, String newVersion, String newVersionNotes) {
		super.onSoftUpdateDownloadSuccess(currentVersion, newVersion, newVersionNotes);
		Intent myIntent = new Intent(SplashScreenActivity.this, com.zalrorix.rms.ui.SoftwareUpdatePrompt.class);
		// CLEAR_TOP with SINGLE_TOP reuses an existing prompt on the back stack rather than
		// stacking a second one.
		myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		myIntent.putExtra("com.zalrorix.rms.ACTION_CURR_VERSION", currentVersion);
		myIntent.putExtra("com.zalrorix.rms.ACTION_NEW_VERSION", newVersion);
		myIntent.putExtra("com.zalrorix.rms.ACTION_NEW_VERSION_NOTES", newVersionNotes);
		startActivity(myIntent);
		softUpdateRequire_showHideBtn();
	}

	/**
	 * A failed download puts the update button back so the user can try again.
	 */
	@Override
	protected void onSoftUpdateDownloadFail() {
		softUpdateRequire_showHideBtn();
	}

	/**
	 * Server config has been updated - redirect to sign in activity.
	 */
	@Override
	protected void onConfigUpdated() {
		// The parameters have arrived, so the pending time-out is cancelled before it can show an
		// error.
		if(paramRequestTimer != null) {
			paramRequestTimer.cancel();
		}
		PdaApp.logToLogFile(getString(R.string.splash_status_parameters_read));
		setStatusText(getString(R.string.splash_status_parameters_read), STATUS_OK);

		// Populate the ANS fault and outcome code tables from file if they are empty
		try {
			// A count of zero or less means the table is empty, and it is filled from the bundled
			// file; a table that already has rows is left alone.
			if (paramsManager.getTotalANSFaultCodes() <= 0) {
				PdaApp.logToLogFile("Loading ANS fault codes from file");
				ParamsManager.getInstance().populateANSFaultCodeTable();
				PdaApp.logToLogFile("Finished loading ANS fault codes from file");
			}
			if (paramsManager.getTotalANSOutcomeCodes() <= 0) {
				PdaApp.logToLogFile("Loading ANS outcome codes from file");
				ParamsManager.getInstance().populateANSOutcomeCodeTable();
				PdaApp.logToLogFile("Finished loading ANS outcome codes from file");
			}
		} catch(Exception e) {

		}

		// Start-up is marked complete even when loading the code tables threw, because that
		// exception is caught and ignored above.
		PdaApp.setInitialStartupCompleted();

		// The connection is stopped before leaving; the sign-in screen takes over from here.
		messageManagerService.stop(false);
		navigateToSignIn();
	}

	/**
	 * Shows the update-required state: error layout, no retry button or server details, and an
	 * enabled update button.
	 */
	private void softUpdateRequire_showHideBtn() {
		setStatusText("Software update required...", STATUS_ERROR);
		retryConnBtn.setVisibility(View.GONE);
		serverInfoText.setVisibility(View.GONE);
		softUpdateBtn.setVisibility(View.VISIBLE);
		softUpdateBtn.setEnabled(true);
	}

	/**
	 * Redirect to sign in page.
	 */
	private void navigateToSignIn() {
		// Stops a second sign-in screen opening if a later callback arrives while this activity is
		// already closing.
		if(isFinishing()) {
			// Just in case.
			return;
		}

		Intent intent = new Intent(this, SignInActivity.class);
		startActivity(intent);
		// The result is set before finish so any caller waiting on this activity receives
		// RESULT_OK.
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Display the device ID info in splash screen UI.
	 */
	private void displayDeviceIdInfoUI() {
		// Ensure ID file has been created before displaying it
		if (PdaApp.getDeviceIdFromFile(new File(PdaApp.STORAGE_DEVICE_ID_FOLDER, "device.id"), true) == null) {
			// A null read means the ID file is missing or unreadable, so it is created before the
			// ID is shown.
			PdaApp.createDeviceIdFile();
		}

		String deviceIdInfo = "Device ID: " + PdaApp.getDeviceIdToDisplayUI();
		deviceIdText.setText(deviceIdInfo);
		PdaApp.logToLogFile(deviceIdInfo);
	}

	/**
	 * Opens the server socket on a background task; success moves on to validation and failure
	 * shows a connection error.
	 */
	private void startServerSocketCommsAsyncTask() {
		StartCommsTask startComms = new StartCommsTask(this, messageManagerService, new StartCommsListener() {
			@Override
			public void onCommsStartSuccess() {
				setStatusText(getString(R.string.splash_status_validating), STATUS_PROGRESS);
				PdaApp.logToLogFile(getString(R.string.splash_status_validating));
				sendValidationRequest();
			}

			@Override
			public void onCommsStartFailure() {
				setStatusText(getString(R.string.splash_status_connection_error), STATUS_ERROR);
				showMessageDialog("Error", getResources().getString(R.string.splash_status_connection_error));
				// The connection notification is also updated, so the failure shows outside the
				// app.
				messageManagerService.UpdateConnectionNotification(0, "Failed to Connect Server");
			}
		});
		// The task takes a single Void argument, passed as an explicit null.
		startComms.execute((Void)null);
	}

	/**
	 * Sends the device ID and app version for validation, then starts a 20-second time-out that
	 * the onValidate callbacks cancel.
	 */
	private void sendValidationRequest() {
		setStatusText(getString(R.string.splash_status_validating), STATUS_PROGRESS);

		// Send validation info to the server
		try {
			// If sending throws, the user is told to clear the app's data, and the time-out below
			// is still started.
			messageManager.requestValidate(PdaApp.getDeviceId_2(), PdaApp.getApplicationVersion());
		} catch(Exception e) {
			showMessageDialog("Error", "Exception happened." + "\n" +
					"Please go to device Settings and clear data:" + "\n\n" +
					"Settings > App Manager or Apps > FleetApp > Clear data" + "");
			PdaApp.logToLogFile("Exception sending Validation: " + e.getMessage());
		}
		//don't validate if no response in 20 seconds
		if(validationTimer != null) {
			validationTimer.cancel();
		}
		// Any earlier validation timer is cancelled first so only one time-out is pending after a
		// retry.
		validationTimer = new Timer();
		validationTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						PdaApp.logToLogFile("Failed to validate with server: Timed out.");
						setStatusText(getString(R.string.splash_status_validation_request_timed_out), STATUS_ERROR);
						messageManagerService.stop(false);
					}
				});
			}
		}, 20000);
	}

	@SuppressWarnings("ConstantConditions")
	private void readConfigData() {
		// Reads the installation configuration with the stored key; the listener reports the
		// result through one of its two methods.
		ConfigManager.getInstance().readInstallationConfig(this, new ReadConfigurationListener() {
			@Override
			public void onReadConfigurationSuccess() {
				// The server address and device ID are shown before connecting, so they're visible
				// even if the connection fails.
				setServerInformation();
				displayDeviceIdInfoUI();
				// Attempt to connect to server in the background.
				if(MessageManagerService.isOnline()) {
					setStatusText(getString(R.string.splash_status_connecting), STATUS_PROGRESS);
					startServerSocketCommsAsyncTask();
				} else {
					setStatusText(getString(R.string.splash_status_no_network_connection), STATUS_ERROR);
				}
			}

			@Override
			public void onReadConfigurationFailure() {
				setServerInformation();

				// The failure flags are checked in order, so a network failure is reported ahead
				// of an invalid key.
				if(configManager.networkUnavailable) {
					setStatusText(getString(R.string.splash_status_no_network_connection), STATUS_ERROR);
				} else if(configManager.invalidPin) {
					showToast(getResources().getString(R.string.splash_notify_invalid_pin_popup));
					setStatusText(getString(R.string.splash_status_parameters_invalid_pin), STATUS_ERROR);
					// An invalid key is cleared so the next retry goes through
					// promptForPinIfRequired and asks for a new one.
					ConfigManager.getInstance().setInstallationKey(SplashScreenActivity.this, null);
				} else {
					setStatusText(getString(R.string.splash_status_retrieve_server_details_error), STATUS_ERROR);
				}
			}
		});
	}

	/**
	 * A TLS override port, when set, takes precedence over the configured server port.
	 */
	@SuppressWarnings("ConstantConditions")
	private void setServerInformation() {
		String serverIP = ConfigManager.getInstance().getServerIp(PdaApp.context);
		Integer serverPort = null;
		if (configManager.getOverridingTLSServerPort(PdaApp.context) != null) {
			serverPort = configManager.getOverridingTLSServerPort(PdaApp.context);
		} else {
			serverPort = configManager.getServerPort(PdaApp.context);
		}

		// The server line is shown only when both IP and port are known.
		if (serverIP != null && serverPort != null) {
			if (serverInfoText != null) {
				String server = "Server: " + serverIP + ":" + serverPort;

				serverInfoText.setText(server);
				serverInfoText.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Updates the shared status code at once, then applies the matching layout on the UI thread,
	 * so timer threads and background tasks can call it.
	 */
	private void setStatusText(final String text, final int statusCode) {
		currentStatusCode = statusCode;

		runOnUiThread(() -> {
			switch (statusCode) {
				// The retry button's label is set to the retry-connection text here;
				// retryConnBtnClick compares that label to choose where start-up restarts.
				case STATUS_ERROR:
					findViewById(R.id.splash_header).setVisibility(View.GONE);
					errorSection.setVisibility(View.VISIBLE);
					statusText.setVisibility(View.GONE);
					retryConnBtn.setVisibility(View.VISIBLE);
					retryConnBtn.setText(R.string.splash_retry_conn_btn);
					exitAppBtn.setVisibility(View.VISIBLE);
					serverInfoText.setVisibility(View.VISIBLE);
					errorText.setText(text);
					findViewById(R.id.pressForInstructionsText).setVisibility(View.GONE);
					break;
				case STATUS_OK:
					findViewById(R.id.splash_header).setVisibility(View.VISIBLE);
					errorSection.setVisibility(View.GONE);
					statusText.setVisibility(View.VISIBLE);
					statusText.setTextColor(ContextCompat.getColor(PdaApp.context, R.color.green));
					statusText.setText(text);
					findViewById(R.id.pressForInstructionsText).setVisibility(View.GONE);
					break;
				case STATUS_PROGRESS:
					findViewById(R.id.splash_header).setVisibility(View.VISIBLE);
					errorSection.setVisibility(View.GONE);
					statusText.setVisibility(View.VISIBLE);
					statusText.setTextColor(ContextCompat.getColor(PdaApp.context, R.color.orange));
					statusText.setText(text);
					findViewById(R.id.pressForInstructionsText).setVisibility(View.GONE);
					break;
				// Both codes share a layout: help instructions, the app settings button, and a
				// retry button relabelled to restart the checks.
				case STATUS_BATTERY_OPTIMISATION_ERROR:
				case STATUS_PERMISSION_ERROR:
					findViewById(R.id.splash_header).setVisibility(View.GONE);
					errorSection.setVisibility(View.VISIBLE);
					statusText.setVisibility(View.GONE);
					retryConnBtn.setText(R.string.splash_restart_btn);
					retryConnBtn.setVisibility(View.VISIBLE);
					exitAppBtn.setVisibility(View.VISIBLE);
					appSettingsBtn.setVisibility(View.VISIBLE);
					serverInfoText.setVisibility(View.GONE);
					errorText.setText(text);
					findViewById(R.id.pressForInstructionsText).setVisibility(View.VISIBLE);
					break;
				// Any other code leaves the views unchanged, though currentStatusCode has already
				// been updated.
				default:
					break;
			}
		});
	}

	/**
	 * Prompts for the installation key if none is stored, otherwise reads the config data.
	 */
	private void promptForPinIfRequired() {

		// A null stored key means the user must enter one before the configuration can be read.
		if (ConfigManager.getInstance().getInstallationKey(this) == null) {
			final InstallationKeyDialog ikd = new InstallationKeyDialog(this);

			ikd.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					// A missing key, or one whose length isn't exactly 6, closes the activity
					// rather than asking again; for example a 5-character entry ends start-up.
					if (ikd.getKey() == null || ikd.getKey().length() != 6) {
						// Invalid key.
						finish();
					} else {
						// The key is stored before the configuration read so that the read can use
						// it.
						ConfigManager.getInstance().setInstallationKey(SplashScreenActivity.this, ikd.getKey());
						readConfigData();
					}
				}

			});

			ikd.show();
			PdaApp.logToLogFile("Prompt - installation key");
		} else {
			readConfigData();
		}
	}

	// UI events.

	/** User press of exit app button. */
	@SuppressWarnings("ConstantConditions")
	public void exitAppBtnClick(View v) {
		// The confirmation can't be dismissed by tapping outside it, so the user must choose OK or
		// No.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Exit Application?");
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Close app
				PdaApp.logToLogFile("Exit app by user - splashScreen");

				// The service is stopped on a background task while a progress dialog is showing,
				// and the process exits only once that has finished.
				final ProgressDialog progressD = showProgressDialog(SplashScreenActivity.this);
				AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
					@Override
					protected Boolean doInBackground(Void... arg0) {
						messageManagerService.stop(false);
						messageManagerService.stopService();
						return null;
					}

					@Override
					protected void onPostExecute(Boolean result) {
						// Notifications are cleared before the exit so none are left behind by the
						// ended process.
						NotificationUtils.GetInstance().cancelAll();
						progressD.dismiss();
						System.exit(2);
					}
				};
				task.execute();
			}
		});
		builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Do nothing
			}
		});
		builder.setCancelable(false);
		AlertDialog alert = builder.create();
		alert.show();
	}

	/** User press of software update button. */
	public void softUpdateBtnClick(View v) {
		// Disabled to stop repeat presses. softUpdateRequire_showHideBtn enables it again after
		// the download succeeds or fails; downloadSoftUpdate enables it when offline or no update.
		softUpdateBtn.setEnabled(false);
		// The button stays disabled until a path below or a download callback enables it again.
		downloadSoftUpdate();
	}

	// Check for a software update in the background if online
	private void downloadSoftUpdate() {
		// Without a network the check is skipped and the button is enabled again straight away.
		if (MessageManagerService.isOnline()) {
			PdaApp.logToLogFile("Splash screen soft update btn clicked, checking for soft update.");
			new AsyncTask<Void, Integer, Boolean>() {

				@Override
				protected Boolean doInBackground(Void... params) {
					// Runs on a background thread; a true result means an update was found and is
					// downloading, and the download callbacks then take over.
					return AutoUpdater.getInstance().CheckForSoftwareUpdate();
				}

				@Override
				protected void onPostExecute(Boolean res) {
					if (res) {
						showToast(getResources().getString(R.string.general_downloading_update));
					} else {
						// No update was found, so the button is enabled again for another try.
						softUpdateBtn.setEnabled(true);
						showToast(getResources().getString(R.string.general_no_update_available));
					}
				}
			}.execute();
		} else {
			softUpdateBtn.setEnabled(true);
			showToast(getResources().getString(R.string.general_cannot_download_update));
		}
	}

	/** User press of retry connection button. */
	public void retryConnBtnClick(View v) {
		// The error buttons are hidden so they can't be pressed again while the restarted step is
		// running.
		retryConnBtn.setVisibility(View.GONE);
		exitAppBtn.setVisibility(View.GONE);
		appSettingsBtn.setVisibility(View.GONE);

		// The label set by setStatusText decides the route: the retry-connection text restarts
		// from the key and configuration read, and the restart text reruns the battery and
		// permission checks.
		if(retryConnBtn.getText().toString().equals(getString(R.string.splash_retry_conn_btn))) {
			promptForPinIfRequired();
		} else {
			// Restart the start up checks
			doBatteryOptimisationCheck();
		}
	}

	/** User press of app settings button. */
	public void appSettingsBtnClick(View v) {
		// Opens the system details page for this app's package, where the user can grant
		// permissions by hand.
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.setData(Uri.parse("package:" + PdaApp.context.getPackageName()));
		startActivity(intent);
	}

	/** User press of message. */
	public void errorSectionClick(View v) {
		// Only the battery and permission error states open a page; taps in other states do
		// nothing.
		switch(currentStatusCode) {
			case STATUS_BATTERY_OPTIMISATION_ERROR:
				// Opens a web page about how devices restrict apps running in the background.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://dontkillmyapp.com"));
				startActivity(browserIntent);
				break;
			case STATUS_PERMISSION_ERROR:
				String url = "https://download.vendor.example/androidpermissioninstructions/app.html";

				// The general instructions page is the default, and a specific page replaces it
				// for each permission that has one.
				switch(currentPermissionError) {
					case Manifest.permission.ACCESS_FINE_LOCATION:
					case Manifest.permission.ACCESS_BACKGROUND_LOCATION:
						url = "https://download.vendor.example/androidpermissioninstructions/app/page1.html";
						break;
					case Manifest.permission.CAMERA:
						url = "https://download.vendor.example/androidpermissioninstructions/app/page2.html";
						break;
					case Manifest.permission.WRITE_EXTERNAL_STORAGE:
						url = "https://download.vendor.example/androidpermissioninstructions/app/page3.html";
						break;
					case Manifest.permission.CALL_PHONE:
						url = "https://download.vendor.example/androidpermissioninstructions/app/page4.html";
						break;
				}

				// The chosen page is opened in whatever app handles web links.
				Intent browserIntent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(browserIntent2);
				break;
		}
	}

	/**
	 * These navigation buttons do nothing on this screen.
	 */
	@Override
	protected void onPreviousButtonClicked() {
	}

	@Override
	protected void onNextButtonClicked() {
	}

	@Override
	protected void onMessageServiceConnected() {
		// A stored driver ID means a session is already active, so start-up is skipped.
		if(messageManagerService.DriverId != null) {
			// Already logged in, go straight to menu
			Intent intent = new Intent(this, MainMenuActivity.class);
			// CLEAR_TOP with SINGLE_TOP brings an existing main menu forward instead of adding a
			// new one, and this activity then finishes.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
		} else {
			// Not yet logged in, continue loading on splash screen.
			doBatteryOptimisationCheck();
		}
	}
}
