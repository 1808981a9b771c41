/*
 * Launching with no stored installation key and letting the app run half a second must leave the
 * installation-key dialog showing as the latest dialog. The class runs under Robolectric alone,
 * not under AppTest, so no servers are started.
 */
package com.zalrorix.rms;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.zalrorix.rms.ui.dialogs.InstallationKeyDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashKeyPromptTest {

    @Test
    public void launcherWithNoKeyShowsTheInstallationKeyPrompt() throws Exception {
        AppHost.launch();
        AppHost.run(500);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog instanceof InstallationKeyDialog);
        assertTrue(dialog.isShowing());
    }
}
