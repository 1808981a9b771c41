/*
 * Asks a SOAP web service whether a newer build of the app exists, downloads the APK in the
 * background and keeps reminding the user to install it. CheckForSoftwareUpdate sends the module
 * id, installation key and installed version name; when the service reports a newer version it
 * starts a DownloadTask, unless PdaApp.APK_FILE already holds that version, in which case it goes
 * straight to the install reminder. DownloadTask streams the file while refreshing a progress
 * notification, then starts the reminder or shows a failure notification, deletes the file and
 * clears the stored URL and notes. The reminder is a Timer that reposts the update notification
 * every two minutes until CancelTimer is called.
 */
package com.zalrorix.rms.autoupdater;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.zalrorix.rms.NotificationUtils;
import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.R;
import com.zalrorix.rms.config.ConfigManager;
import com.zalrorix.rms.enums.Modules;
import com.zalrorix.rms.services.MessageManagerService;
import com.zalrorix.rms.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class AutoUpdater
{
    private String currentRuningVersion;
    private String updateVersion;
    /**
     * Created lazily by getInstance and shared from then on.
     */
    private static AutoUpdater instance;
    /**
     * Reposts the install notification; replaced each time showClickToInstallNotification runs.
     */
    private Timer updateNotificationTimer;

    public static final String ACTION_CURR_VERSION = "com.zalrorix.rms.ACTION_CURR_VERSION";
    public static final String ACTION_NEW_VERSION = "com.zalrorix.rms.ACTION_NEW_VERSION";
    public static final String ACTION_NEW_VERSION_NOTES = "com.zalrorix.rms.ACTION_NEW_VERSION_NOTES";

    private static final String UPDATE_URL = "http://updates.vendor.example/V3/PdaConfigWebService.asmx";
    private static final String UPDATE_NAMESPACE = "http://updates.vendor.example/V3";
    private static final String UPDATE_SOAP_ACTION = "http://updates.vendor.example/V3/IsSoftwareUpdateAvailable";
    private static final String UPDATE_METHOD_NAME = "IsSoftwareUpdateAvailable";

    /**
     * Property names for the SOAP request parameters.
     */
    private static final String VERSION_TAG = "currentVersion";
    private static final String INSTALLATION_CODE_TAG = "installationCode";
    private static final String VERSION_MODULE_ID = "moduleId";

    /**
     * Set from a successful check response, read by the install reminder and cleared after a
     * failed download.
     */
    private String currentDownloadUrl;
    private String currentDownloadedReleaseNotes;

    /**
     * The running download, kept so a later check can cancel it before starting another.
     */
    private DownloadTask downloadTask = null;

    private Intent notificationIntent = new Intent();
    private PendingIntent mContentIntent;

    public static synchronized AutoUpdater getInstance()
    {
        if (instance == null)
        {
            instance = new AutoUpdater();
        }

        return instance;
    }

    /**
     * Builds the pending intent from PdaApp.context, so that context must be set before the first
     * getInstance call.
     */
    public AutoUpdater()
    {
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mContentIntent = PendingIntent.getActivity(PdaApp.context, 0, notificationIntent, 0);
    }

    /**
     * Returns true only when the service offers a newer version and either a download was started
     * or a matching APK was found; it returns false when offline, when there is no update, when
     * the offered version is not newer or after any exception, which is only printed.
     */
    public Boolean CheckForSoftwareUpdate()
    {
        if (MessageManagerService.isOnline())
        {
            try
            {
                PackageManager manager = PdaApp.context.getPackageManager();
                PackageInfo installedAppInfo = manager.getPackageInfo(PdaApp.context.getPackageName(), 0);
                currentRuningVersion = installedAppInfo.versionName;

                String installationCode = ConfigManager.getInstance().getInstallationKey(PdaApp.context);

                PdaApp.logToLogFile("Checking for software update, current version: " + currentRuningVersion);

                SoapObject request = new SoapObject(UPDATE_NAMESPACE, UPDATE_METHOD_NAME);

                request.addProperty(VERSION_MODULE_ID, Long.valueOf(Modules.Rescue_And_Recovery.getModuleId()));
                request.addProperty(INSTALLATION_CODE_TAG, installationCode);
                request.addProperty(VERSION_TAG, currentRuningVersion);

                SoapSerializationEnvelope env = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                // Makes ksoap2 encode the envelope in the style ASMX .NET services expect.
                env.dotNet = true;
                env.setOutputSoapObject(request);

                HttpTransportSE httpTransport = new HttpTransportSE(UPDATE_URL);
                httpTransport.call(UPDATE_SOAP_ACTION, env);

                if (env.getResponse() != null)
                {
                    SoapObject response = (SoapObject) env.getResponse();

                    // Boolean.valueOf treats any text other than "true" (ignoring case) as false.
                    Boolean updateAvailable = Boolean.valueOf(response.getProperty("UpdateAvailable").toString());

                    if (updateAvailable)
                    {
                        updateVersion = response.getProperty("UpdateVersion").toString();

                        // Versions are compared by removing the dots and reading the digits as
                        // integers: offered "3.1.0" gives 310 and installed "3.0.9" gives 309, so
                        // 310 > 309 and the download path runs.
                        Integer currentApkVersion = Integer.parseInt(updateVersion.replace(".", ""));
                        Integer installedVersion = Integer.parseInt(currentRuningVersion.replace(".", ""));

                        if (currentApkVersion > installedVersion)
                        {
                            currentDownloadUrl = response.getProperty("UpdateUrl").toString();
                            currentDownloadedReleaseNotes = response.getProperty("ReleaseNotes").toString();

                            String fileAppVersion = FileUtils.getApkVersionName(PdaApp.APK_FILE);
                            // A download starts when the existing file has no readable version or
                            // a version other than the one offered.
                            if (fileAppVersion == null || (fileAppVersion != null && fileAppVersion.equals("")) || (!fileAppVersion.equals(updateVersion)))
                            {
                                NotificationUtils.GetInstance().cancel(-5);

                                // An earlier download still in progress is cancelled so two tasks
                                // never write the APK at the same time.
                                if (downloadTask != null)
                                {
                                    downloadTask.cancel(true);
                                }

                                downloadTask = new DownloadTask();
                                downloadTask.execute(currentDownloadUrl);
                            }

                            // Exclusive with the download branch above: a file already at the
                            // offered version skips the download and goes straight to the
                            // reminder.
                            if (fileAppVersion != null && fileAppVersion.equals(updateVersion))
                            {
                                PdaApp.logToLogFile("Already downloaded .apk found | app version: " + fileAppVersion);
                                showClickToInstallNotification();
                            }

                            return true;
                        }
                    }
                    else
                    {
                        // With no update available, any leftover APK file is deleted.
                        File mFile = PdaApp.APK_FILE;

                        if (mFile.exists())
                        {
                            mFile.delete();
                        }
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Takes the download URL as its only parameter and reports success as the result; runs
     * doInBackground on a worker thread and onPostExecute on the main thread.
     */
    private class DownloadTask extends AsyncTask<String, Integer, Boolean>
    {
        @Override
        protected Boolean doInBackground(String... sUrl)
        {
            PdaApp.logToLogFile("downloading update from: " + sUrl[0]);

            // Posts the 0% progress notification before the connection is opened.
            showNotification();

            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;

            try
            {
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                connection.getResponseCode();

                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                {
                    PdaApp.logToLogFile("Failed to download update from: " + sUrl[0]);
                    return false;
                }

                // Get Content Size
                int fileLength = connection.getContentLength();

                // Download the file
                input = connection.getInputStream();

                output = new FileOutputStream(new File(PdaApp.STORAGE_ROOT_FOLDER, "ApexRMS.apk"));

                byte data[] = new byte[4096];
                long total = 0;
                int count;

                while ((count = input.read(data)) != -1)
                {
                    // Allow Cancel
                    if (isCancelled())
                    {
                        input.close();

                        // Returning null is acceptable here because AsyncTask calls onCancelled
                        // instead of onPostExecute for a cancelled task.
                        return null;
                    }

                    total += count;

                    // Publish Progress
                    if (fileLength > 0)
                    {
                        // Multiplies before dividing, in long, to get a whole percent: 409600 of
                        // 1024000 bytes gives 40960000 / 1024000 = 40.
                        updateNotification((int) (total * 100 / fileLength));
                    }

                    output.write(data, 0, count);
                }

                return true;
            }
            catch (Exception e)
            {
                PdaApp.logToLogFile("Failed to download update from: " + sUrl[0]);
                return false;
            }
            finally
            {
                // Runs on every path, including the early returns, so the streams are closed and
                // the connection released.
                try
                {
                    if (output != null)
                    {
                        output.close();
                    }

                    if (input != null)
                    {
                        input.close();
                    }
                }
                catch (IOException ignored)
                {
                }

                if (connection != null)
                {
                    connection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            // The progress notification is removed whatever the outcome.
            hideNotification();

            if (result)
            {
                showClickToInstallNotification();
            }
            else
            {
                showDownloadFailedNotification();

                File mFile = PdaApp.APK_FILE;

                if (mFile.exists())
                {
                    mFile.delete();
                }

                // Clears the offer's URL and release notes after a failure.
                currentDownloadedReleaseNotes = "";
                currentDownloadUrl = "";
            }
        }
    }

    /**
     * All progress notifications share id -106, so each update replaces the previous one and
     * hideNotification removes it.
     */
    private void showNotification()
    {
        NotificationUtils.GetInstance().showSoftUpdateProgressNotification(R.drawable.stat_update_available, "0% complete", "RMS - Downloading Update...", mContentIntent, true, -106, false, false);
    }

    private void showDownloadFailedNotification()
    {
        // FLAG_ONE_SHOT lets this pending intent be sent only once.
        PendingIntent launchIntent = PendingIntent.getActivity(PdaApp.context, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT);

        String contentText = "RMS - Update Download Failed";

        NotificationUtils.GetInstance().showSoftUpdateProgressNotification(R.drawable.stat_update_download_failed, contentText.toString(), contentText.toString(), launchIntent, false, -106, false, false);

        // Tells any registered receivers that the download failed.
        Intent failedNotifIntent = new Intent("com.zalrorix.rms.ACTION_SOFT_DOWNLOAD_FAIL");
        PdaApp.context.sendBroadcast(failedNotifIntent);
    }

    private void updateNotification(int percentage)
    {
        // Update Notification
        String contentText = percentage + "% complete";
        NotificationUtils.GetInstance().showSoftUpdateProgressNotification(R.drawable.stat_update_available, contentText.toString(), "RMS - Downloading Update...", mContentIntent, true, -106, false, false);
    }

    private void hideNotification()
    {
        NotificationUtils.GetInstance().cancel(-106);
    }

    /**
     * Cancels the previous timer first so only one reminder runs; the notification is posted
     * immediately and then every 120000 ms on the timer's own thread.
     */
    private void showClickToInstallNotification()
    {
        if (updateNotificationTimer != null)
            updateNotificationTimer.cancel();
        updateNotificationTimer = new Timer();
        updateNotificationTimer.scheduleAtFixedRate(new TimerTask()
        {
            @Override
            public void run()
            {
                NotificationUtils.GetInstance().showSoftUpdateNotification(currentRuningVersion, updateVersion, currentDownloadedReleaseNotes);
            }

        }, 0, 1000 * 60 * 2);
    }

    /**
     * The timer is not cleared, so a later showClickToInstallNotification call still replaces it
     * with a new one.
     */
    public void CancelTimer()
    {
        if (updateNotificationTimer != null)
        {
            updateNotificationTimer.cancel();
        }
    }
}
