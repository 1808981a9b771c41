/*
 * Signs in, opens the error log list from the main menu, views today's log and sends it. It checks
 * that the login line written during sign-in appears both in the viewer and in the upload. The
 * upload arrives as a type 105 message whose field 0 is Base64 of a zip archive, with the day's
 * log stored as yyyyMMdd_log.txt.
 */
package com.zalrorix.rms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.TextView;

import com.zalrorix.rms.AppHost;
import com.zalrorix.rms.AppTest;
import com.zalrorix.rms.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ErrorLogsTest extends AppTest {

    @Test
    public void todaysLogIsListedViewedAndSentZipped() throws Exception {
        MainMenuActivity menu = startSignedIn();
        String today = new SimpleDateFormat("dd-MM-yyyy").format(new Date());

        shadowOf(menu).clickMenuItem(R.id.main_menu_menu_error_log_btn);
        ErrorLogListActivity logs = AppHost.runUntilOnTop(ErrorLogListActivity.class, 5000);
        // Each log is a checkbox labelled with its date in dd-MM-yyyy form.
        CheckBox todays = (CheckBox) AppHost.findByText(logs.getWindow().getDecorView(), today);
        assertNotNull(todays);

        // A long click opens the viewer, while ticking the box only selects the log for sending.
        todays.performLongClick();
        TextFileViewActivity viewer = AppHost.runUntilOnTop(TextFileViewActivity.class, 5000);
        assertEquals(today, ((TextView) viewer.findViewById(R.id.header_title)).getText().toString());
        assertTrue(((TextView) viewer.findViewById(R.id.tfv_main_text_view)).getText().toString()
                .contains("Message Service Login - DriverId: 101"));
        viewer.onBackPressed();
        AppHost.runUntilOnTop(ErrorLogListActivity.class, 5000);

        // The row found before opening the viewer is still the list's row, so ticking it selects
        // today's log.
        todays.setChecked(true);
        AppHost.tap("Send Selected Logs");
        assertNotNull(AppHost.findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Error logs sent Successfully."));
        String zip = standIns.getDispatch().await(105, 15000).field(0);
        // Field 0 decodes from Base64 into the zip bytes, and the first entry must be today's log.
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(zip)))) {
            ZipEntry entry = in.getNextEntry();
            assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()) + "_log.txt", entry.getName());
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Message Service Login - DriverId: 101"));
        }
    }
}
