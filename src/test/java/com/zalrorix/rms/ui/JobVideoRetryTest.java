/*
 * Sets the S3 bucket to refuse every upload and records a video. The upload is retried each time
 * the video screen reopens, and after ten refusals it is marked Failed. Nothing is reported to
 * dispatch or sent as video info, and the local MP4 is kept.
 */
package com.zalrorix.rms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.zalrorix.rms.AppHost;
import com.zalrorix.rms.R;
import com.zalrorix.rms.dbentities.AmazonS3UploadEntity;
import com.zalrorix.rms.enums.FileUploadStatus;

import org.junit.Test;

import java.io.File;

public class JobVideoRetryTest extends JobTest {

    @Test
    public void refusedUploadIsTriedAgainAndMarkedFailedAfterTenAttempts() throws Exception {
        JobDetailsActivity details = startWithJob(5003, "7003");
        standIns.getWeb().setS3Refusing(true);
        JobVideoActivity video = goAtSceneToVideo(details);
        AppHost.tap("Record Video");
        answerCapture(AppHost.otherApps.get(0), new byte[64 * 1024]);

        for (int attempt = 1; attempt <= 10; attempt++) {
            // This copy of the loop counter is needed because the lambda takes only an effectively
            // final variable.
            int refused = attempt;
            AppHost.runUntil("upload attempt " + refused, 30000, () -> standIns.getWeb().s3Refused() >= refused);
            // After each refusal the app runs one more second before the driver reopens the
            // screen.
            AppHost.run(1000);
            // The driver opens the video screen again, which wakes the uploader.
            video.onBackPressed();
            AppHost.runUntilOnTop(JobDetailsActivity.class, 5000);
            pickMenuItem(details, R.id.job_menu_video_btn);
            video = AppHost.runUntilOnTop(JobVideoActivity.class, 5000);
        }
        // Three more seconds pass, and the count checked below shows that no eleventh attempt was
        // made.
        AppHost.run(3000);

        assertEquals(10, standIns.getWeb().s3Refused());
        AmazonS3UploadEntity upload = AmazonS3UploadEntity.getForJobSendId(5003);
        assertEquals(FileUploadStatus.Failed, upload.getJobFileUploadStatus());
        assertEquals(10, upload.getJobFileUploadAttemptCount());
        assertTrue(standIns.getDispatch().received().stream().noneMatch(r -> r.type == 114));
        assertTrue(standIns.getWeb().videoFileInfos().isEmpty());
        // Exactly one recording is left in the local video folder after the failure.
        File[] kept = new File(Environment.getExternalStorageDirectory(), "ApexRMS/Video").listFiles((dir, name) -> name.endsWith(".mp4"));
        assertEquals(1, kept.length);
    }
}
