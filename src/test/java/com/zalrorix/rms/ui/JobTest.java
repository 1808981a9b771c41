package com.zalrorix.rms.ui;


import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.zalrorix.rms.AppHost;
import com.zalrorix.rms.AppTest;
import com.zalrorix.rms.R;

import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import standins.DispatchServer;

/**
 * A test of a job's tools: the app signed in, a job sent by the dispatch stand-in, accepted on its
 * offer screen and opened from the job list, on a device with a camera app and media playback.
 */
public abstract class JobTest extends AppTest {

    /** Signs in, takes the job from dispatch and opens its details screen. */
    public static JobDetailsActivity startWithJob(int jobSendId, String jobNumber) throws Exception {
        startSignedIn();
        standIns.getDispatch().sendJob(new DispatchServer.Job(jobSendId, jobNumber));
        AppHost.runUntilOnTop(NewJobActivity.class, 30000);
        AppHost.tap("Accept");
        AppHost.runUntilOnTop(MainMenuActivity.class, 10000);
        ((View) AppHost.findByText(AppHost.current().getWindow().getDecorView(), "Jobs").getParent()).performClick();
        AppHost.runUntilOnTop(JobListActivity.class, 5000).findViewById(R.id.job_selector_main_layout).performClick();
        return AppHost.runUntilOnTop(JobDetailsActivity.class, 5000);
    }

    /**
     * Moves the job On Route, then At Scene (after the risk assessment), and answers the video
     * prompt that At Scene shows: the video screen opens.
     */
    public static JobVideoActivity goAtSceneToVideo(JobDetailsActivity details) throws Exception {
        pickMenuItem(details, R.id.job_menu_action_btn);
        ShadowDialog.getLatestDialog().findViewById(R.id.SetDateTime).performClick();
        AppHost.run(200);
        pickMenuItem(details, R.id.job_menu_action_btn);
        JobRiskAssessmentActivity risk = AppHost.runUntilOnTop(JobRiskAssessmentActivity.class, 5000);
        for (int id : new int[] {R.id.jra_traffic_1, R.id.jra_location_1, R.id.jra_vehicle_1, R.id.jra_passenger_1}) {
            risk.findViewById(id).performClick();
        }
        AppHost.tap("OK");
        AppHost.runUntilOnTop(JobDetailsActivity.class, 5000);
        ShadowDialog.getLatestDialog().findViewById(R.id.SetDateTime).performClick();
        AppHost.run(200);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return AppHost.runUntilOnTop(JobVideoActivity.class, 5000);
    }

    /**
     * Picks an item of the activity's options menu as a person would: the menu the activity makes
     * (its onCreateOptionsMenu) must show the item and have it enabled.
     */
    public static void pickMenuItem(Activity activity, int id) throws Exception {
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        MenuItem item = menu.findItem(id);
        if (item == null || !item.isVisible() || !item.isEnabled()) {
            throw new AssertionError("The menu offers no " + activity.getResources().getResourceEntryName(id));
        }
        activity.onOptionsItemSelected(item);
        AppHost.run(200);
    }

    /** The camera or video recorder writes its capture where the app asked, and answers RESULT_OK. */
    public static void answerCapture(IntentForResult request, byte[] capture) throws Exception {
        // The FileProvider's one root, "external", is the external storage directory (res/xml/file_paths).
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File file = new File(Environment.getExternalStorageDirectory(), output.getPath().substring("/external/".length()));
        Files.write(file.toPath(), capture);
        AppHost.answer(request, Activity.RESULT_OK, null);
    }
}
