package com.zalrorix.rms;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalrorix.rms.services.MessageManagerService;
import com.zalrorix.rms.ui.SplashScreenActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part for tests and the start, as Android's system would play it: a device owner's
 * answers, the launcher, the clock, MessageManagerService's creation and start, and the activity
 * stack (each started activity of the app is created on top, each finished one goes, and its
 * result reaches the activity below). Intents for other apps (camera, browser, dialer, installer)
 * are kept in otherApps for a test to look at or answer.
 */
public final class AppHost {

    public static final List<IntentForResult> otherApps = new ArrayList<>();

    private static final Deque<Started> stack = new ArrayDeque<>();
    private static ServiceController<MessageManagerService> service;
    private static int startId;

    private static final class Started {
        final ActivityController<? extends Activity> controller;
        final int requestCode;

        Started(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }
    }

    private AppHost() {
    }

    /** What a device owner answers: every permission the manifest asks for, and the exemption. */
    public static void grantDeviceOwnerAnswers(Application app) throws Exception {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        shadowOf((PowerManager) app.getSystemService(Application.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(app.getPackageName(), true);
    }

    /** The device the app runs on: the owner's answers, mounted storage, a camera app, sound. */
    public static void prepareDevice(Application app) throws Exception {
        grantDeviceOwnerAnswers(app);
        installDeviceParts(app);
    }

    private static void installDeviceParts(Application app) {
        // As on a device, each activity gets its own context, whose outer context is the activity
        // (views inflated through getBaseContext() find their android:onClick methods there).
        System.setProperty("robolectric.createActivityContexts", "true");
        // The device is a phone.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        // The device's shared storage is mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        // The device has a camera, and its camera app takes the app's photo requests.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "com.android.camera.Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // The device's media player plays each of the app's sounds as a one-second clip.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** Starts the launcher activity as the launcher does, on a device whose owner granted what the app asks for. */
    public static Activity launch() throws Exception {
        grantDeviceOwnerAnswers(RuntimeEnvironment.getApplication());
        return launchUnanswered();
    }

    /** Starts the launcher activity on a device whose owner has answered nothing yet: the test answers the app's asks. */
    public static Activity launchUnanswered() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowLog.stream = System.out;
        installDeviceParts(app);
        createService();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, SplashScreenActivity.class.getName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        stack.clear();
        otherApps.clear();
        stack.push(new Started(Robolectric.buildActivity(SplashScreenActivity.class, launch).setup(), -1));
        return current();
    }

    /** Creates MessageManagerService as the system does, for the app's screens to bind to. */
    public static MessageManagerService createService() {
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(MessageManagerService.class).create();
        startId = 0;
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MessageManagerService.class), service.get().onBind(null));
        return service.get();
    }

    /** The activity on top, the one a person sees. */
    public static Activity current() {
        return stack.isEmpty() ? null : stack.peek().controller.get();
    }

    public static MessageManagerService service() {
        return service.get();
    }

    /** Lets the app run for the given time: the main looper's clock and the real one move together. */
    public static void run(long millis) throws Exception {
        for (long t = 0; t < millis; t += 100) {
            step();
        }
    }

    /** Runs the app until the condition holds; fails after the given time. */
    public static void runUntil(String what, long millis, BooleanSupplier condition) throws Exception {
        for (long t = 0; t < millis; t += 100) {
            if (condition.getAsBoolean()) return;
            step();
        }
        if (!condition.getAsBoolean()) throw new AssertionError("Timed out waiting for: " + what);
    }

    /** Runs the app until an activity of the class is on top, and returns it. */
    public static <T extends Activity> T runUntilOnTop(Class<T> type, long millis) throws Exception {
        runUntil(type.getSimpleName() + " on top", millis, () -> type.isInstance(current()));
        return type.cast(current());
    }

    /** Another app answers an intent that the app started for a result. */
    public static void answer(IntentForResult request, int resultCode, Intent data) throws Exception {
        Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        m.setAccessible(true);
        m.invoke(current(), request.requestCode, resultCode, data);
        step();
    }

    /** The camera app answers a photo request: a small JPEG where EXTRA_OUTPUT points, then RESULT_OK. */
    public static void takePhoto(IntentForResult request) throws Exception {
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Written through the descriptor itself: closing a ParcelFileDescriptor needs java.io opened.
        ParcelFileDescriptor fd = RuntimeEnvironment.getApplication().getContentResolver().openFileDescriptor(output, "w");
        try (FileOutputStream out = new FileOutputStream(fd.getFileDescriptor())) {
            Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        answer(request, Activity.RESULT_OK, null);
    }

    private static void step() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Application app = RuntimeEnvironment.getApplication();
        Intent started;
        while (service != null && (started = shadowOf(app).getNextStartedService()) != null) {
            service.get().onStartCommand(started, 0, ++startId);
        }
        moveActivities(app);
        Thread.sleep(100);
    }

    @SuppressWarnings("unchecked")
    private static void moveActivities(Application app) throws Exception {
        if (stack.isEmpty()) return;
        IntentForResult next;
        while ((next = shadowOf(current()).getNextStartedActivityForResult()) != null) {
            shadowOf(app).getNextStartedActivity();
            ComponentName component = next.intent.getComponent();
            if (component == null || !component.getPackageName().equals(app.getPackageName())) {
                otherApps.add(next);
                continue;
            }
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
            if (clearTopTo(type, next.intent)) continue;
            Started below = stack.peek();
            below.controller.pause();
            stack.push(new Started(Robolectric.buildActivity(type, next.intent).setup(), next.requestCode));
            below.controller.stop();
            shadowOf(Looper.getMainLooper()).idle();
        }
        boolean topGone = false;
        for (Started s : new ArrayList<>(stack)) {
            Activity a = s.controller.get();
            if (!a.isFinishing()) continue;
            boolean wasTop = s == stack.peek();
            stack.remove(s);
            if (wasTop) s.controller.pause();
            s.controller.stop().destroy();
            Activity below = current();
            if (wasTop && below != null) {
                if (s.requestCode >= 0) {
                    Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    m.setAccessible(true);
                    m.invoke(below, s.requestCode, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
                }
                topGone = true;
            }
        }
        if (topGone && !stack.isEmpty()) {
            stack.peek().controller.restart().resume();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP with FLAG_ACTIVITY_SINGLE_TOP, when an activity of the type runs:
     * the activities above it go and it gets the intent. False otherwise (a new one starts).
     */
    private static boolean clearTopTo(Class<? extends Activity> type, Intent intent) {
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        if ((intent.getFlags() & flags) != flags) return false;
        Started target = null;
        for (Started s : stack) {
            if (type.isInstance(s.controller.get()) && !s.controller.get().isFinishing()) {
                target = s;
                break;
            }
        }
        if (target == null) return false;
        boolean onTop = target == stack.peek();
        stack.peek().controller.pause();
        while (stack.peek() != target) stack.pop().controller.stop().destroy();
        target.controller.newIntent(intent);
        if (!onTop) target.controller.restart();
        target.controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    /** Finds the visible view showing the text under the root, as a person would by looking. */
    public static View findByText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the view showing the text on the screen on top. */
    public static void tap(String text) throws Exception {
        tap(current().getWindow().getDecorView(), text);
    }

    /** Taps the view showing the text in the dialog. */
    public static void tap(Dialog dialog, String text) throws Exception {
        tap(dialog.getWindow().getDecorView(), text);
    }

    /** Taps the view showing the text under the root. */
    public static void tap(View root, String text) throws Exception {
        View view = findByText(root, text);
        if (view == null) throw new AssertionError("Nothing shows \"" + text + "\"");
        // The finger lands on the nearest view that takes clicks: a label's row, say.
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        step();
    }

    /** Picks the spinner's item that shows the text, as a person would from its list. */
    public static void pick(Spinner spinner, String text) throws Exception {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (text.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
                spinner.setSelection(i);
                step();
                return;
            }
        }
        throw new AssertionError("No item \"" + text + "\" to pick");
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
