/*
 * Opens the photos screen for a job and checks capture and browsing. A cancelled camera result
 * keeps the no-photos label and dispatches nothing within 2 s. Two captures, joined by answering
 * yes to the take-another prompt, each send one image and show the newest as 2 of 2. Browsing
 * wraps at both ends: left from 2 goes to 1, left again wraps to 2, and right from 2 wraps back to
 * 1.
 */
package com.zalrorix.rms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.zalrorix.rms.AppHost;
import com.zalrorix.rms.FileImageDecoder;
import com.zalrorix.rms.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = FileImageDecoder.class)
public class JobPhotosBrowseTest extends JobTest {

    @Test
    public void cancelledShotIsNotKeptAndPhotosBrowseRoundTheEnds() throws Exception {
        JobDetailsActivity details = startWithJob(5005, "7005");
        pickMenuItem(details, R.id.job_menu_photos_btn);
        JobPhotographsActivity photos = AppHost.runUntilOnTop(JobPhotographsActivity.class, 5000);
        TextView shown = photos.findViewById(R.id.job_photographs_photo_details_lbl);

        photos.findViewById(R.id.header_take_photo).performClick();
        AppHost.run(200);
        // Each camera launch is appended to otherApps, so indexes 0, 1 and 2 are the first, second
        // and third launches.
        AppHost.answer(AppHost.otherApps.get(0), Activity.RESULT_CANCELED, null);
        AppHost.run(1000);
        assertEquals(View.VISIBLE, photos.findViewById(R.id.job_photographs_no_photos_lbl).getVisibility());
        // The cancelled shot must produce no message within the wait.
        assertNull(standIns.getDispatch().await(15, 2000));

        photos.findViewById(R.id.header_take_photo).performClick();
        AppHost.run(200);
        answerCapture(AppHost.otherApps.get(1), jpeg(Color.RED));
        AppHost.run(1000);
        // "Take another?" answered yes: the camera opens again.
        ShadowDialog.getLatestDialog().findViewById(R.id.yn_prompt_yes_btn).performClick();
        AppHost.run(500);
        answerCapture(AppHost.otherApps.get(2), jpeg(Color.GREEN));
        // The newest photo is the one shown after the second capture.
        assertTrue(shown.getText().toString().startsWith("2 of 2 ("));
        assertNotNull(standIns.getDispatch().await(15, 15000));
        assertNotNull(standIns.getDispatch().await(15, 15000));

        photos.findViewById(R.id.job_photographs_photo_left_lyt).performClick();
        assertTrue(shown.getText().toString().startsWith("1 of 2 ("));
        photos.findViewById(R.id.job_photographs_photo_left_lyt).performClick();
        assertTrue(shown.getText().toString().startsWith("2 of 2 ("));
        photos.findViewById(R.id.job_photographs_photo_right_lyt).performClick();
        assertTrue(shown.getText().toString().startsWith("1 of 2 ("));
    }

    /**
     * Encodes a 640 by 480 image of one solid colour as JPEG at quality 90, so the two shots
     * differ in content.
     */
    private static byte[] jpeg(int color) {
        Bitmap shot = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        shot.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
