package com.zalrorix.rms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.TextView;

import com.zalrorix.rms.AppHost;
import com.zalrorix.rms.FileImageDecoder;
import com.zalrorix.rms.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.ByteArrayOutputStream;

import standins.DispatchServer;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = FileImageDecoder.class)
public class JobPhotosTest extends JobTest {

    @Test
    public void photoFromTheCameraIsListedCompressedAndSent() throws Exception {
        JobDetailsActivity details = startWithJob(5001, "7001");
        pickMenuItem(details, R.id.job_menu_photos_btn);
        JobPhotographsActivity photos = AppHost.runUntilOnTop(JobPhotographsActivity.class, 5000);
        photos.findViewById(R.id.header_take_photo).performClick();
        AppHost.run(200);
        IntentForResult camera = AppHost.otherApps.get(0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The file name must be exactly fourteen digits followed by .jpg, inside a folder named
        // from the job's two numbers.
        assertTrue(output.toString(), output.getPath().matches("/external/ApexRMS/5001-7001/\\d{14}\\.jpg"));

        // A large 16:9 shot is used so the size reduction on sending shows: 3200 by 1800 must
        // arrive as 1600 by 900.
        Bitmap shot = Bitmap.createBitmap(3200, 1800, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.BLUE);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        shot.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
        answerCapture(camera, jpeg.toByteArray());

        assertTrue(((TextView) photos.findViewById(R.id.job_photographs_photo_details_lbl)).getText().toString().startsWith("1 of 1 ("));
        DispatchServer.Received image = standIns.getDispatch().await(15, 15000);
        assertNotNull(image);
        assertEquals("5001", image.field(0));
        assertEquals("101", image.field(3));
        // Field 1 carries the image as Base64, decoded back to a bitmap to read its size.
        byte[] sent = Base64.decode(image.field(1), Base64.DEFAULT);
        Bitmap received = BitmapFactory.decodeByteArray(sent, 0, sent.length);
        assertEquals(1600, received.getWidth());
        assertEquals(900, received.getHeight());
    }
}
