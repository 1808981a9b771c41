/*
 * Checks the crash path end to end. An exception thrown on a background thread makes the app exit
 * with status 2 and leaves an alarm that starts the splash screen. That splash screen, started
 * with the alarm's own intent, then shows and logs the restart notice.
 */
package com.zalrorix.rms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.zalrorix.rms.ui.SplashScreenActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class CrashRestartTest extends AppTest {

    @Test
    public void anUncaughtExceptionSchedulesTheSplashScreenWhichReportsTheRestart() throws Exception {
        AppHost.launch();
        AppHost.run(300);

        // The exception is thrown on a separate thread so that it goes uncaught there rather than
        // failing the test thread itself; join waits for it to die before the exit status is read.
        Integer status = AppExit.runUntilExit(5000, () -> {
            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("crash");
            });
            crashing.start();
            crashing.join();
        });

        assertEquals(Integer.valueOf(2), status);
        AlarmManager alarms = (AlarmManager) PdaApp.context.getSystemService(Context.ALARM_SERVICE);
        ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertTrue(shadowOf(alarm.operation).isActivityIntent());
        Intent restart = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(SplashScreenActivity.class.getName(), restart.getComponent().getClassName());

        // The splash screen is built with the alarm's saved intent, not with a plain launch, so
        // what it shows depends on what that intent carries.
        Robolectric.buildActivity(SplashScreenActivity.class, restart).setup();
        assertTrue(ShadowToast.showedToast("Fleet App restarted after crash"));
        assertTrue(ShadowLog.getLogsForTag("ApexRMS").stream().anyMatch(l -> l.msg.equals("Fleet App restarted after crash")));
    }
}
