/*
 * When set as a thread's uncaught-exception handler, this writes the app version, device details
 * and stack trace to the log file. It then arms an alarm to reopen the splash screen about 100 ms
 * later and ends the process. The activity given at construction is used to build the restart
 * intent and is finished before exit.
 */
package com.zalrorix.rms;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.zalrorix.rms.config.ConfigManager;
import com.zalrorix.rms.ui.SplashScreenActivity;

public class ApexRMSExceptionHandler implements Thread.UncaughtExceptionHandler {
    private Activity activity;

    public ApexRMSExceptionHandler(Activity a) {
        activity = a;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        String appID = "Version: " + PdaApp.getApplicationVersion() + "\n";
        String androidVersion = "Android: " + Build.VERSION.RELEASE + "\n";
        String manufacturer = "Manufacturer: " + Build.MANUFACTURER + "\n";
        String model = "Model: " + Build.MODEL + "\n";
        String stackTraceStr = "StackTrace:" + Log.getStackTraceString(e);

        PdaApp.logToLogFile("Unhandled Exception Thrown\n" +
                                        appID +
                                        androidVersion +
                                        manufacturer +
                                        model +
                                        stackTraceStr +
                                        "Restarting Application\n");

        // Schedule a restart of the app via the splash screen, flagged as a crash restart
        Intent mStartActivity = new Intent(activity,SplashScreenActivity.class);
        mStartActivity.putExtra("com.zalrorix.rms.crash", true);
        // Combining CLEAR_TASK with NEW_TASK makes the splash screen the root of a fresh task,
        // dropping the crashed activity stack.
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);


        // FLAG_ONE_SHOT lets this pending intent fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(PdaApp.getInstance().getBaseContext(),0,mStartActivity,PendingIntent.FLAG_ONE_SHOT);

        AlarmManager mgr = (AlarmManager) PdaApp.getInstance().getBaseContext().getSystemService(Context.ALARM_SERVICE);

        // RTC counts in wall-clock time and does not wake a sleeping device. The alarm lives
        // outside the process, so it still fires after the exit below.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent);

        NotificationUtils.GetInstance().cancelAll();

        ConfigManager.getInstance().setAppExitAbnormally(false);
        activity.finish();
        // Ending the process here means the alarm's restart begins in a new process.
        System.exit(2);
    }
}
