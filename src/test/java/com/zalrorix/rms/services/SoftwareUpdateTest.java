package com.zalrorix.rms.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.zalrorix.rms.AppHost;
import com.zalrorix.rms.AppTest;
import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.R;
import com.zalrorix.rms.ui.SoftwareUpdatePrompt;

import org.junit.BeforeClass;
import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Path;

public class SoftwareUpdateTest extends AppTest {

    private static Path updates;

    /** The update stand-in serves the versions in a folder of this test's own. */
    @BeforeClass
    public static void startStandIns() throws Exception {
        // This static method has the same name as AppTest's, so it shadows it; it therefore calls
        // AppTest.startStandIns itself.
        updates = Files.createTempDirectory("updates");
        System.setProperty("standins.updates", updates.toString());
        AppTest.startStandIns();
    }

    @Test
    public void softwareUpdateFromDispatchDownloadsTheNewerVersionAndOffersToInstallIt() throws Exception {
        startSignedIn();
        // Only the first two bytes are set, to PK as a zip archive begins; the rest are zeros.
        byte[] apk = new byte[50000];
        apk[0] = 'P';
        apk[1] = 'K';
        Files.write(updates.resolve("1.1.7.0.apk"), apk);

        standIns.getDispatch().sendSoftwareUpdate();
        SoftwareUpdatePrompt prompt = AppHost.runUntilOnTop(SoftwareUpdatePrompt.class, 30000);

        assertArrayEquals(apk, Files.readAllBytes(PdaApp.APK_FILE.toPath()));
        NotificationManager nm = (NotificationManager) PdaApp.context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(-5));
        assertEquals("Current version: 1.1.6.9", text(prompt, R.id.software_update_current_version_txt));
        assertEquals("New version: 1.1.7.0", text(prompt, R.id.software_update_new_version_txt));
        assertEquals("Version 1.1.7.0", text(prompt, R.id.software_update_notes_txt));

        AppHost.tap("Install");
        // The install intent is the most recent one handed to another app, so it is taken from the
        // end of the list.
        Intent install = AppHost.otherApps.get(AppHost.otherApps.size() - 1).intent;
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.zalrorix.rms.fileProvider/external/ApexRMS/ApexRMS.apk", install.getData().toString());
    }

    /**
     * Reads the shown text of one TextView on the prompt by its id.
     */
    private static String text(SoftwareUpdatePrompt prompt, int id) {
        return ((TextView) prompt.findViewById(id)).getText().toString();
    }
}
