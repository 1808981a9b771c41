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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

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

    /** Starts the launcher activity as the launcher does, on a device whose owner granted what the app asks for. */
    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowLog.stream = System.out;
        grantDeviceOwnerAnswers(app);
        // The device plays the app's sounds: every sound it opens is a one-second clip.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        service = Robolectric.buildService(MessageManagerService.class).create();
        startId = 0;
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MessageManagerService.class), service.get().onBind(null));
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, SplashScreenActivity.class.getName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        stack.clear();
        otherApps.clear();
        stack.push(new Started(Robolectric.buildActivity(SplashScreenActivity.class, launch).setup(), -1));
        return current();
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
        View view = findByText(current().getWindow().getDecorView(), text);
        if (view == null) throw new AssertionError("Nothing shows \"" + text + "\"");
        view.performClick();
        step();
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
