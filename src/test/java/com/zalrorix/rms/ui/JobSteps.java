package com.zalrorix.rms.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalrorix.rms.AppHost;
import com.zalrorix.rms.R;

import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Base64;

import standins.DispatchServer;

/**
 * A driver's steps on a job, shared by the job report tests: take a job from the dispatch
 * stand-in and open it, pick menu items, answer the app's dialogs, type, sign and draw with a
 * finger, and read what the dispatch stand-in received.
 */
final class JobSteps {

    private JobSteps() {
    }

    /** Sends the job, accepts its offer and opens it from the job list. */
    static JobDetailsActivity takeJob(DispatchServer dispatch, DispatchServer.Job job) throws Exception {
        dispatch.sendJob(job);
        AppHost.runUntilOnTop(NewJobActivity.class, 30000);
        AppHost.tap("Accept");
        AppHost.runUntil("offer answered", 10000, () -> !(AppHost.current() instanceof NewJobActivity));
        if (AppHost.current() instanceof JobDetailsActivity) {
            AppHost.current().findViewById(R.id.footer_previous).performClick();
            AppHost.run(300);
        }
        if (AppHost.current() instanceof MainMenuActivity) tapRow("Jobs");
        JobListActivity list = AppHost.runUntilOnTop(JobListActivity.class, 5000);
        View order = AppHost.findByText(list.getWindow().getDecorView(), job.orderNumber);
        assertNotNull("job " + job.orderNumber + " in the list", order);
        // The main panel of the list item that shows the order number opens the job.
        View item = order;
        while (item.findViewById(R.id.job_selector_main_layout) == null) item = (View) item.getParent();
        item.findViewById(R.id.job_selector_main_layout).performClick();
        return AppHost.runUntilOnTop(JobDetailsActivity.class, 5000);
    }

    /** Takes the job On Route, then At Scene (the risk assessment is off). */
    static void onRouteAndAtScene() throws Exception {
        menu(R.id.job_menu_action_btn);
        setTime();
        menu(R.id.job_menu_action_btn);
        setTime();
    }

    /** Taps the text where a finger would: on the clickable row that holds it. */
    static void tapRow(String text) throws Exception {
        View v = AppHost.findByText(AppHost.current().getWindow().getDecorView(), text);
        assertNotNull("Nothing shows \"" + text + "\"", v);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        AppHost.run(200);
    }

    /** Opens the screen's menu from its footer button and picks the item. */
    static void menu(int itemId) throws Exception {
        Activity activity = AppHost.current();
        activity.findViewById(R.id.footer_menu_option).performClick();
        AppHost.run(200);
        MenuItem item = shownMenu(activity).findItem(itemId);
        assertTrue(item.getTitle() + " enabled", item.isVisible() && item.isEnabled());
        activity.onOptionsItemSelected(item);
        AppHost.run(300);
    }

    /** The options menu the window shows (the activity builds it without Activity's own hook). */
    static Menu shownMenu(Activity activity) throws Exception {
        Window window = activity.getWindow();
        Method getPanelState = window.getClass().getDeclaredMethod("getPanelState", int.class, boolean.class);
        getPanelState.setAccessible(true);
        Object panel = getPanelState.invoke(window, Window.FEATURE_OPTIONS_PANEL, false);
        assertNotNull("options menu", panel);
        Field menu = panel.getClass().getDeclaredField("menu");
        menu.setAccessible(true);
        return (Menu) menu.get(panel);
    }

    /** The latest dialog shown. */
    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the view showing the text in the latest dialog and lets its delayed action run. */
    static void tapInDialog(String text) throws Exception {
        tapIn(dialog(), text);
    }

    /** Taps the view showing the text in the dialog and lets its delayed action run. */
    static void tapIn(Dialog d, String text) throws Exception {
        assertTrue("dialog showing", d != null && d.isShowing());
        View v = AppHost.findByText(d.getWindow().getDecorView(), text);
        assertNotNull("Nothing in the dialog shows \"" + text + "\"", v);
        v.performClick();
        AppHost.run(800);
    }

    /** Sets the time the status dialog offers (now). */
    static void setTime() throws Exception {
        tapInDialog("Set");
    }

    static void yes() throws Exception {
        tapInDialog("Yes");
    }

    /** The text of the prompt or message on top. */
    static String prompt() {
        Dialog d = dialog();
        assertTrue("dialog showing", d != null && d.isShowing());
        TextView body = d.findViewById(R.id.display_msg_MsgTxt);
        if (body == null) body = d.findViewById(R.id.yn_prompt_MsgTxt);
        assertNotNull("a message or prompt on top", body);
        return body.getText().toString();
    }

    /** The message on top; OK closes it. */
    static String message() throws Exception {
        String text = prompt();
        dialog().findViewById(R.id.display_msg_ok_btn).performClick();
        AppHost.run(800);
        return text;
    }

    /** Taps the screen's Next (footer) and lets the app move on. */
    static void next() throws Exception {
        AppHost.current().findViewById(R.id.footer_next).performClick();
        AppHost.run(300);
    }

    static void type(int editTextId, String text) {
        ((EditText) AppHost.current().findViewById(editTextId)).setText(text);
    }

    static void typeInDialog(int editTextId, String text) {
        ((EditText) dialog().findViewById(editTextId)).setText(text);
    }

    /** Picks the spinner's item that shows the text. */
    static void pick(Spinner spinner, String text) throws Exception {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (text.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
                spinner.setSelection(i);
                AppHost.run(200);
                return;
            }
        }
        throw new AssertionError("No item \"" + text + "\"");
    }

    /** A finger stroke across the view. */
    static void stroke(View view) {
        long t = SystemClock.uptimeMillis();
        int w = Math.max(view.getWidth(), 100), h = Math.max(view.getHeight(), 60);
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.2f, h * 0.5f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, w * 0.5f, h * 0.3f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, w * 0.7f, h * 0.6f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, w * 0.8f, h * 0.5f, 0));
    }

    /**
     * Lets the app run until the dispatch stand-in has received a (new) message of the type, and
     * returns it. The app sends one queued job message per 10-second tick, so a driver's quick
     * steps leave a queue to wait for.
     */
    static DispatchServer.Received sent(DispatchServer dispatch, int type) throws Exception {
        DispatchServer.Received[] got = new DispatchServer.Received[1];
        AppHost.runUntil(DispatchServer.typeName(type) + " received", 120000,
                () -> (got[0] = dispatch.await(type, 0)) != null);
        return got[0];
    }

    /** How many messages of the type the dispatch stand-in has received. */
    static long count(DispatchServer dispatch, int type) {
        return dispatch.received().stream().filter(r -> r.type == type).count();
    }

    /** Asserts that the field is an image (PNG or JPEG) in Base64. */
    static void assertImage(String field) {
        byte[] image = Base64.getDecoder().decode(field);
        assertTrue("an image", image.length > 3 && ("PNG".equals(new String(image, 1, 3))
                || (image[0] == (byte) 0xFF && image[1] == (byte) 0xD8)));
    }
}
