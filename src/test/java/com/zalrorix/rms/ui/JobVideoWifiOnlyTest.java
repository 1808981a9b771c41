/*
 * With video uploads allowed only on unmetered networks, a video recorded on a metered connection
 * waits and shows a WiFi notice. It goes to the bucket once a WiFi network is active and the
 * driver reopens the video screen.
 */
package com.zalrorix.rms.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.zalrorix.rms.AppHost;
import com.zalrorix.rms.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

public class JobVideoWifiOnlyTest extends JobTest {

    @Test
    public void videoWaitsForWifiWhenSetToUploadOnlyThere() throws Exception {
        standIns.getDispatch().data().put("settings", "UploadVideoVcrfOnUnmeteredConnectionsOnly", "1");
        JobDetailsActivity details = startWithJob(5004, "7004");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The default active network is metered, which the waiting case below depends on.
        assertTrue(cm.isActiveNetworkMetered());
        JobVideoActivity video = goAtSceneToVideo(details);
        AppHost.tap("Record Video");
        answerCapture(AppHost.otherApps.get(0), new byte[64 * 1024]);

        TextView status = video.findViewById(R.id.jvc_status_text);
        AppHost.runUntil("WiFi notice", 15000, () -> status.getText().toString().startsWith("Your device is set to upload only on WiFi."));
        // Three more seconds with an empty bucket show the upload is held back, not just slow.
        AppHost.run(3000);
        assertTrue(standIns.getWeb().s3Keys().isEmpty());

        // The device joins a WiFi network and the driver opens the video screen again.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Reopening the video screen after the network change is what starts the upload here.
        video.onBackPressed();
        AppHost.runUntilOnTop(JobDetailsActivity.class, 5000);
        pickMenuItem(details, R.id.job_menu_video_btn);
        AppHost.runUntil("video in the bucket", 30000, () -> !standIns.getWeb().s3Keys().isEmpty());
    }
}
