/*
 * Opens the clocking screen from the main menu twice, first to clock in and then to clock out.
 * Dispatch must receive a type 107 message, then a type 108 one, each with driver 101 in field 1.
 * After each tap the app must return to the main menu.
 */
package com.zalrorix.rms.ui;

import static org.junit.Assert.assertEquals;

import com.zalrorix.rms.AppHost;
import com.zalrorix.rms.AppTest;

import org.junit.Test;

import standins.DispatchServer;

/**
 * Between the two taps the app returns to the main menu, and the second clocking round starts from
 * there.
 */
public class ClockingTest extends AppTest {

    @Test
    public void driverClocksInAndOut() throws Exception {
        startSignedIn();
        DispatchServer dispatch = standIns.getDispatch();

        AppHost.tap("Clock In / Out");
        AppHost.runUntilOnTop(ClockingActivity.class, 5000);
        AppHost.tap("Clock In");
        assertEquals("101", dispatch.await(107, 15000).field(1));
        AppHost.runUntilOnTop(MainMenuActivity.class, 5000);

        AppHost.tap("Clock In / Out");
        AppHost.runUntilOnTop(ClockingActivity.class, 5000);
        AppHost.tap("Clock Out");
        assertEquals("101", dispatch.await(108, 15000).field(1));
        AppHost.runUntilOnTop(MainMenuActivity.class, 5000);
    }
}
