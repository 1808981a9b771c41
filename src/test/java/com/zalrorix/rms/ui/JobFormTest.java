package com.zalrorix.rms.ui;

import static com.zalrorix.rms.ui.FormSendTest.editText;
import static com.zalrorix.rms.ui.FormSendTest.field;
import static com.zalrorix.rms.ui.FormSendTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.zalrorix.rms.AppHost;
import com.zalrorix.rms.AppTest;
import com.zalrorix.rms.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standins.DispatchServer;

/**
 * A job's form from the job's menu: the job-related template opens at once, its mandatory photo
 * count is checked and named, and the form goes out with the job's ids and no e-mail address.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JobFormTest extends AppTest {

    @Test
    public void jobFormFromTheJobMenuGoesOutWithTheJobAndNoEmail() throws Exception {
        MainMenuActivity menu = startSignedIn();
        // The job's two numbers reappear separately: 5001 as sent field 4 and 7001 as field 5.
        standIns.getDispatch().sendJob(new DispatchServer.Job(7001, "5001"));
        AppHost.runUntilOnTop(NewJobActivity.class, 15000);
        AppHost.tap("Accept");
        AppHost.runUntilOnTop(MainMenuActivity.class, 5000);
        ((View) AppHost.findByText(menu.getWindow().getDecorView(), "Jobs").getParent()).performClick();
        AppHost.runUntilOnTop(JobListActivity.class, 5000);
        // The list holds the one accepted job, so the selector row found first is that job.
        AppHost.current().findViewById(R.id.job_selector_main_layout).performClick();
        JobDetailsActivity job = AppHost.runUntilOnTop(JobDetailsActivity.class, 5000);

        shadowOf(job).clickMenuItem(R.id.job_menu_form_btn);
        FormSummaryActivity summary = AppHost.runUntilOnTop(FormSummaryActivity.class, 5000);
        assertTrue(texts(summary).contains("Job: ORD-7001"));
        AppHost.tap("New Form");
        // Unlike openNewForm, no template picker appears here: New Form opens the job's template
        // at once.
        FormActivity form = AppHost.runUntilOnTop(FormActivity.class, 5000);
        editText(form, "Customer name").setText("Ann Other");

        // The mandatory photo is missing: the form names it and sends nothing.
        FormSendTest.sendPressed(form);
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("[Photo of the vehicle] At least 1 photo(s) required"));
        ShadowDialog.getLatestDialog().dismiss();

        // Nothing may be dispatched after the refused send.
        assertNull(standIns.getDispatch().await(59, 100));

        // Up to two photos: then the Take Photo card is off.
        FormSendTest.takePhoto(form, "Photo of the vehicle");
        FormSendTest.takePhoto(form, "Photo of the vehicle");
        View photos = field(form, "Photo of the vehicle");
        assertEquals("2", ((TextView) photos.findViewById(R.id.view_photo_count_txt)).getText().toString());
        assertEquals("Photos (min - max): 1 - 2", ((TextView) photos.findViewById(R.id.photo_max_number_info_lbl)).getText().toString());
        // Two photos reach the maximum, so the Take Photo card is disabled.
        assertFalse(photos.findViewById(R.id.take_photo_card).isEnabled());

        FormSendTest.sendPressed(form);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm).contains("Send this form now?"));
        // The e-mail box is hidden for this template, so field 8 of the message is empty.
        assertEquals(View.GONE, confirm.findViewById(R.id.fsc_email_desc_txt).getVisibility());
        confirm.findViewById(R.id.fsc_send).performClick();
        AppHost.runUntilOnTop(FormSummaryActivity.class, 5000);

        DispatchServer.Received sent = standIns.getDispatch().await(59, 15000);
        assertNotNull(sent);
        assertEquals("3", sent.field(1));
        assertEquals("5001", sent.field(4));
        assertEquals("7001", sent.field(5));
        assertEquals("", sent.field(8));
        // Each photo goes out as its own image message, hence two waits.
        assertNotNull(standIns.getDispatch().await(61, 15000));
        assertNotNull(standIns.getDispatch().await(61, 15000));
        assertTrue(texts(summary).contains("Job sign-off completed"));
    }
}
