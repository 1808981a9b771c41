package com.zalrorix.rms.jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.location.Location;
import android.location.LocationManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.Toolbar;

import com.zalrorix.rms.AppHost;
import com.zalrorix.rms.AppTest;
import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.R;
import com.zalrorix.rms.ui.JobDetailsActivity;
import com.zalrorix.rms.ui.JobListActivity;
import com.zalrorix.rms.ui.NewJobActivity;

import org.junit.BeforeClass;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standins.DispatchServer;

/** Steps a driver takes with jobs, shared by the job tests. */
public abstract class JobsTest extends AppTest {

    /** The risk assessment before At Scene belongs to the job reports; these tests go without. */
    @BeforeClass
    public static void withoutRiskAssessment() {
        standIns.getDispatch().data().put("settings", "EnableJobRiskAssesment", "0");
    }

    /** A job as dispatch sends it, for the vehicle the driver is on and without a video account. */
    public static DispatchServer.Job job(int jobSendId, String jobNumber) {
        DispatchServer.Job job = new DispatchServer.Job(jobSendId, jobNumber);
        job.vcrfAccountId = "";
        return job;
    }

    /** The screen on top's dialogs that are showing, the uppermost first. */
    public static List<Dialog> dialogs() {
        List<Dialog> shown = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context owner = dialog.getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) owner = ((ContextWrapper) owner).getBaseContext();
            if (dialog.isShowing() && owner == AppHost.current()) shown.add(0, dialog);
        }
        return shown;
    }

    /** Taps the text in the dialog on top, or on the screen: the clickable view under the finger takes it. */
    public static void press(String text) throws Exception {
        View view = null;
        for (Dialog dialog : dialogs()) {
            if (view == null) view = AppHost.findByText(dialog.getWindow().getDecorView(), text);
        }
        if (view == null) view = AppHost.findByText(AppHost.current().getWindow().getDecorView(), text);
        assertNotNull("Nothing shows \"" + text + "\"", view);
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        AppHost.run(300);
    }

    /** Opens the screen's menu (the action bar's) and picks the item, which must be shown and enabled. */
    public static void menu(Activity activity, int itemId) throws Exception {
        MenuItem item = menuItem(activity, itemId);
        assertTrue(item.getTitle() + " shown and enabled", item.isVisible() && item.isEnabled());
        activity.onOptionsItemSelected(item);
        AppHost.run(300);
    }

    /** The item of the screen's menu. */
    public static MenuItem menuItem(Activity activity, int itemId) {
        MenuItem item = toolbar(activity.getWindow().getDecorView()).getMenu().findItem(itemId);
        assertNotNull(item);
        return item;
    }

    /** Taps the back arrow in the screen's footer. */
    public static void back() throws Exception {
        AppHost.current().findViewById(R.id.footer_previous).performClick();
        AppHost.run(300);
    }

    private static Toolbar toolbar(View view) {
        if (view instanceof Toolbar) return (Toolbar) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Toolbar found = toolbar(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Lets the app run until the dispatch stand-in has received a message of the type (not yet looked at). */
    public static DispatchServer.Received sent(int msgType, long millis) throws Exception {
        DispatchServer.Received[] got = new DispatchServer.Received[1];
        AppHost.runUntil(DispatchServer.typeName(msgType) + " received", millis,
                () -> (got[0] = standIns.getDispatch().await(msgType, 0)) != null);
        return got[0];
    }

    /** Lets the app run until it has acknowledged the message dispatch sent with this id. */
    public static void acked(String msgId) throws Exception {
        AppHost.runUntil("ACK of " + msgId, 10000, () -> standIns.getDispatch().received().stream()
                .anyMatch(r -> r.type == 99 && msgId.equals(r.field(0))));
    }

    /** The device's GPS gets a fix. */
    public static void gpsFix(double lat, double lon) throws Exception {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) PdaApp.context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        AppHost.run(200);
    }

    /** Dispatch offers the job and the driver accepts it. */
    public static void takeJob(DispatchServer.Job job) throws Exception {
        standIns.getDispatch().sendJob(job);
        AppHost.runUntilOnTop(NewJobActivity.class, 20000);
        press("Accept");
        sent(7, 10000);
    }

    /**
     * On the job list, picks the tab (Robolectric's TabHost draws no tab strip: picking the tab by
     * its tag is what a tap on it does) and returns the tab's list.
     */
    public static ViewGroup tab(String tab) throws Exception {
        JobListActivity list = (JobListActivity) AppHost.current();
        ((TabHost) list.findViewById(R.id.tabHost)).setCurrentTabByTag(tab);
        AppHost.run(300);
        int id = tab.equals("Live") ? R.id.live_job_list_container
                : tab.equals("Redeployed") ? R.id.redeployed_job_list_container : R.id.completed_job_list_container;
        return list.findViewById(id);
    }

    /** Picks the job's next status from its menu and sets the time shown (now). */
    public static void nextStatus(JobDetailsActivity details) throws Exception {
        menu(details, R.id.job_menu_action_btn);
        press("Set");
    }

    /** Takes the open job through On Route, At Scene, Clear (without a condition report) and Complete. */
    public static void complete(JobDetailsActivity details) throws Exception {
        nextStatus(details);
        nextStatus(details);
        menu(details, R.id.job_menu_action_btn);
        press("Yes");
        press("Set");
        nextStatus(details);
    }

    /** Taps the job's row in the list; returns its details screen. */
    public static JobDetailsActivity openRow(ViewGroup list, String jobNumber) throws Exception {
        View row = AppHost.findByText(list, "#: " + jobNumber);
        assertNotNull("job " + jobNumber + " listed", row);
        while (!row.isClickable()) row = (View) row.getParent();
        row.performClick();
        return AppHost.runUntilOnTop(JobDetailsActivity.class, 5000);
    }

    /** From the main menu: Jobs, the tab, then the job's row; returns its details screen. */
    public static JobDetailsActivity openJob(String tab, String jobNumber) throws Exception {
        press("Jobs");
        AppHost.runUntilOnTop(JobListActivity.class, 5000);
        return openRow(tab(tab), jobNumber);
    }
}
