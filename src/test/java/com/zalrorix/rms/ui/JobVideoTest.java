/*
 * Follows a recorded video from the recorder app to the bucket. It then goes to dispatch as a type
 * 114 message and to the video info endpoint as JSON. Once the upload is done, the test checks the
 * record button and the local file.
 */
package com.zalrorix.rms.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.zalrorix.rms.AppHost;
import com.zalrorix.rms.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.util.List;
import java.util.Random;

import standins.DispatchServer;

public class JobVideoTest extends JobTest {

    @Test
    public void recordedVideoIsUploadedToTheBucketAndReported() throws Exception {
        JobVideoActivity video = goAtSceneToVideo(startWithJob(5002, "7002"));
        AppHost.tap("Record Video");
        // The recorder request is the first intent the app sent to another app.
        IntentForResult recorder = AppHost.otherApps.get(0);
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, recorder.intent.getAction());
        // 300 KiB of random bytes from a fixed seed make the byte-for-byte bucket check both
        // meaningful and repeatable.
        byte[] clip = new byte[300 * 1024];
        new Random(9).nextBytes(clip);
        answerCapture(recorder, clip);

        AppHost.runUntil("video in the bucket", 30000, () -> !standIns.getWeb().s3Keys().isEmpty());
        String key = standIns.getWeb().s3Keys().get(0);
        // The transcoder can't run on this host: the original goes.
        assertArrayEquals(clip, standIns.getWeb().s3Object(key));
        AppHost.runUntil("PDA_TO_RMS_JOB_UPLOADED_FILE_INFO", 90000,
                () -> standIns.getDispatch().received().stream().anyMatch(r -> r.type == 114));
        DispatchServer.Received uploaded = standIns.getDispatch().await(114, 0);
        // Fields 0, 2 and 3 carry the job send id, 101 and the bucket key.
        assertEquals("5002", uploaded.field(0));
        assertEquals("101", uploaded.field(2));
        assertEquals(key, uploaded.field(3));
        AppHost.runUntil("video info sent", 30000, () -> !standIns.getWeb().videoFileInfos().isEmpty());
        List<String> infos = standIns.getWeb().videoFileInfos();
        // The first JSON entry carries the key as FileName and AB12CDE as VehicleReg.
        assertTrue(infos.get(0), infos.get(0).contains("\"FileName\":\"" + key + "\"") && infos.get(0).contains("\"VehicleReg\":\"AB12CDE\""));
        // One video per job; the local original goes once uploaded.
        AppHost.runUntil("record button gone", 10000, () -> video.findViewById(R.id.jvc_record_btn).getVisibility() == View.GONE);
        // No file named by the key is left in the local video folder.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "ApexRMS/Video/" + key).exists());
    }
}
