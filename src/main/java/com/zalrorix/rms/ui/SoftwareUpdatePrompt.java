/*
 * Fills three labels from the intent extras, once on create and again for each new intent. Install
 * first checks that the downloaded package exists, then wraps it in a content URI that the
 * installer is allowed to read. Any failure is logged and shown as a toast rather than thrown.
 */
package com.zalrorix.rms.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.zalrorix.rms.NotificationUtils;
import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.R;
import com.zalrorix.rms.autoupdater.AutoUpdater;

import java.io.File;

/**
 * Offers to install a downloaded software update. Shows the running and new versions and the
 * release notes from the intent extras (AutoUpdater.ACTION_*). Install hands the downloaded
 * PdaApp.APK_FILE to the system package installer; Later closes the screen. It is started with
 * CLEAR_TOP|SINGLE_TOP, so a running instance takes the new extras in onNewIntent.
 */
public class SoftwareUpdatePrompt extends BaseActivity {

    /**
     * getUriForFile throws if no provider is registered under this authority, and the catch in the
     * install handler turns that into a toast.
     */
    private static final String FILE_PROVIDER_AUTHORITY = "com.zalrorix.rms.fileProvider";
    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    private TextView software_update_current_version_txt;
    private TextView software_update_new_version_txt;
    private TextView software_update_notes_txt;

    public SoftwareUpdatePrompt() {
        super(null, false, false, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.software_update_prompt);
        SetHeaderTitle("Software Update");

        software_update_current_version_txt = (TextView) findViewById(R.id.software_update_current_version_txt);
        software_update_new_version_txt = (TextView) findViewById(R.id.software_update_new_version_txt);
        software_update_notes_txt = (TextView) findViewById(R.id.software_update_notes_txt);
        // The launching intent fills the labels here, and onNewIntent repeats this for each later
        // intent.
        populateDetails(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, later getIntent calls would still return the first launch's extras.
        setIntent(intent);
        populateDetails(intent);
    }

    private void populateDetails(Intent intent) {
        String currentVersion = intent.getStringExtra(AutoUpdater.ACTION_CURR_VERSION);
        String newVersion = intent.getStringExtra(AutoUpdater.ACTION_NEW_VERSION);
        String notes = intent.getStringExtra(AutoUpdater.ACTION_NEW_VERSION_NOTES);

        // A missing extra shows the label followed by empty text, never "null".
        software_update_current_version_txt.setText("Current version: " + (currentVersion == null ? "" : currentVersion));
        software_update_new_version_txt.setText("New version: " + (newVersion == null ? "" : newVersion));
        software_update_notes_txt.setText(notes == null ? "" : notes);
    }

    /**
     * Opens the system installer on the downloaded file through the FileProvider and removes the
     * "update downloaded" notification.
     */
    public void software_update_install_btn_click(View v) {
        File apkFile = PdaApp.APK_FILE;
        // A deleted or never-downloaded file stops here with a toast, and the notification stays.
        if (!apkFile.exists()) {
            showToast("The downloaded update could not be found");
            return;
        }
        try {
            Uri apkUri = FileProvider.getUriForFile(this, FILE_PROVIDER_AUTHORITY, apkFile);
            Intent installIntent = new Intent(Intent.ACTION_VIEW);
            installIntent.setDataAndType(apkUri, APK_MIME_TYPE);
            // Without this grant the installer cannot open the content URI, because the file is
            // only reachable through the provider.
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The notification is cancelled before startActivity, so it is already gone even if
            // starting the installer then throws.
            NotificationUtils.GetInstance().cancel(NotificationUtils.NOTIFICATION_SOFTWARE_UPDATE_AVAILABLE);
            PdaApp.logToLogFile("Installing software update from " + apkFile.getPath());
            startActivity(installIntent);
        } catch (Exception ex) {
            PdaApp.logToLogFile("Exception software_update_install_btn_click() - " + Log.getStackTraceString(ex));
            showToast("The update could not be installed");
        }
    }

    public void software_update_later_btn_click(View v) {
        // Later only closes the screen; the downloaded file and the notification are left as they
        // are.
        finish();
    }

    /**
     * Left empty: previous and next do nothing on this screen.
     */
    @Override
    protected void onPreviousButtonClicked() {

    }

    @Override
    protected void onNextButtonClicked() {

    }
}
