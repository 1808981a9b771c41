/*
 * Tries to log off from the main menu three times. With no active network the log-off is refused.
 * With a clock-in still unsent it is refused and the pending count is shown. Once dispatch has
 * that message and the outbox is empty, Yes returns to sign-in and sends a type 3 log-off.
 */
package com.zalrorix.rms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zalrorix.rms.AppHost;
import com.zalrorix.rms.AppTest;
import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.R;
import com.zalrorix.rms.messages.MessageManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standins.DispatchServer;

public class LogOffTest extends AppTest {

    @Test
    public void logOffIsRefusedOfflineAndWithUnsentMessagesThenReturnsToSignIn() throws Exception {
        MainMenuActivity menu = startSignedIn();
        DispatchServer dispatch = standIns.getDispatch();

        ConnectivityManager connectivity = (ConnectivityManager) PdaApp.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The app reads a null active network as offline; the saved network info is restored right
        // after the check.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shadowOf(menu).clickMenuItem(R.id.main_menu_menu_logout_btn);
        assertShown("No network connection available. Please wait...");
        shadowOf(connectivity).setActiveNetworkInfo(network);

        AppHost.tap("Clock In / Out");
        AppHost.runUntilOnTop(ClockingActivity.class, 5000);
        AppHost.tap("Clock In");
        AppHost.runUntilOnTop(MainMenuActivity.class, 5000);
        shadowOf(menu).clickMenuItem(R.id.main_menu_menu_logout_btn);
        // The clock-in queued one outgoing message, so the refusal shows a count of 1.
        assertShown("There are [1] pending messages waiting to be sent.");

        assertNotNull(dispatch.await(107, 15000));
        // Dispatch receiving type 107 is not enough: the outgoing queue must also reach zero
        // before the log-off is allowed.
        AppHost.runUntil("clock-in acknowledged", 5000, () -> MessageManager.getInstance().getAllOutgoingMessagesCount() == 0);
        shadowOf(menu).clickMenuItem(R.id.main_menu_menu_logout_btn);
        AppHost.tap(ShadowDialog.getLatestDialog(), "Yes");
        AppHost.runUntilOnTop(SignInActivity.class, 15000);
        DispatchServer.Received logout = dispatch.await(3, 1000);
        // For this default sign-in, field 1 is 101 and field 2 is 201.
        assertEquals("101", logout.field(1));
        assertEquals("201", logout.field(2));
    }

    /**
     * Finds the text anywhere among the latest dialog's views, whatever kind of dialog shows it.
     */
    private static void assertShown(String text) {
        assertNotNull(AppHost.findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
    }
}
