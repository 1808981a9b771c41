/*
 * Opens the sign-in screen, clicks its update menu item and waits for the toast saying no update
 * is available. It then checks that PdaApp.APK_FILE was not written and that no notification with
 * id -106 is showing.
 */
package com.zalrorix.rms.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.zalrorix.rms.AppHost;
import com.zalrorix.rms.AppTest;
import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SignInUpdateCheckTest extends AppTest {

    @Test
    public void checkForUpdateFromTheSignInMenuFindsNoNewerVersionAndDownloadsNothing() throws Exception {
        SignInActivity signIn = startToSignIn();

        shadowOf(signIn).clickMenuItem(R.id.sign_in_menu_soft_update_btn);
        // The toast text is polled for up to 15 seconds, because it appears some time after the
        // click rather than at once.
        AppHost.runUntil("no-update toast", 15000, () -> "No update is available.".equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(PdaApp.APK_FILE.exists());
        NotificationManager nm = (NotificationManager) PdaApp.context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(nm).getNotification(-106));
    }
}
