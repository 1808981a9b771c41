package com.zalrorix.rms;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrorix.rms.services.MessageManagerService;
import com.zalrorix.rms.ui.SplashScreenActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

/** The host's part for tests and the start: a device owner's answers, the launcher, the clock. */
public final class AppHost {

    private static ServiceController<MessageManagerService> service;
    private static int startId;

    private AppHost() {
    }

    /** What a device owner answers: every permission the manifest asks for, and the exemption. */
    public static void grantDeviceOwnerAnswers(Application app) throws Exception {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        shadowOf((PowerManager) app.getSystemService(Application.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(app.getPackageName(), true);
    }

    /**
     * Starts the launcher activity as the launcher does, on a device whose owner has granted what
     * the app asks for. The system's part for MessageManagerService is played here: it is created
     * for the first bind, and each startService reaches its onStartCommand (see run).
     */
    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        grantDeviceOwnerAnswers(app);
        service = Robolectric.buildService(MessageManagerService.class).create();
        startId = 0;
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MessageManagerService.class), service.get().onBind(null));
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.zalrorix.rms", SplashScreenActivity.class.getName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
    }

    /** Lets the app run for the given time: the main looper's clock and the real one move together. */
    public static void run(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent started;
            while (service != null && (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                service.get().onStartCommand(started, 0, ++startId);
            }
            Thread.sleep(100);
        }
    }

    public static void collectTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) out.append(text).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), out);
        }
    }
}
