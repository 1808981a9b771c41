/*
 * Walks the installation key prompt on the splash screen through each wrong path. A five-digit key
 * is refused on the spot by a message dialog while the prompt stays open behind it. A six-digit
 * key that is not accepted sets the splash error text and a toast and leaves no key stored. Retry
 * opens a new prompt instance, and backing out of it finishes the splash.
 */
package com.zalrorix.rms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.zalrorix.rms.AppHost;
import com.zalrorix.rms.AppTest;
import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.R;
import com.zalrorix.rms.config.ConfigManager;
import com.zalrorix.rms.ui.dialogs.DisplayMessageDialog;
import com.zalrorix.rms.ui.dialogs.InstallationKeyDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class InstallationKeyMistakesTest extends AppTest {

    @Test
    public void shortKeyIsRefusedUnknownKeyIsClearedRetryAsksAgainAndNoKeyClosesTheSplash() throws Exception {
        Activity splash = AppHost.launch();
        AppHost.run(300);
        Dialog prompt = ShadowDialog.getLatestDialog();

        enterInstallationKey(prompt, "12345");
        Dialog refusal = ShadowDialog.getLatestDialog();
        assertTrue(refusal instanceof DisplayMessageDialog);
        assertEquals("The installation key is not valid.",
                ((TextView) refusal.findViewById(R.id.display_msg_titleTxt)).getText().toString());
        // The prompt stays open under the refusal, so the next key goes into the same dialog.
        assertTrue(prompt.isShowing());
        refusal.findViewById(R.id.display_msg_ok_btn).performClick();
        AppHost.run(500);

        enterInstallationKey(prompt, "999999");
        TextView errorText = splash.findViewById(R.id.errorText);
        // The key check completes later, so the test waits up to 20 s for the status text rather
        // than checking at once.
        AppHost.runUntil("invalid-key status", 20000, () -> "Invalid installation key.".contentEquals(errorText.getText()));
        assertTrue(ShadowToast.showedToast("Invalid installation key."));
        // A rejected key is not saved in config.
        assertNull(ConfigManager.getInstance().getInstallationKey(PdaApp.context));

        AppHost.tap("Retry");
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again instanceof InstallationKeyDialog);
        // Retry builds a fresh dialog rather than reshowing the first one.
        assertNotSame(prompt, again);
        assertTrue(again.isShowing());

        // Backing out of the prompt leaves the app with no key, so the splash finishes as well.
        again.onBackPressed();
        AppHost.run(300);
        assertTrue(splash.isFinishing());
        assertFalse(again.isShowing());
    }

}
