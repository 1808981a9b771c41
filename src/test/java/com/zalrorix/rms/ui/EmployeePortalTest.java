/*
 * Signs in, taps Employee Portal and checks that the newest intent handed to other apps is an
 * ACTION_VIEW. Its data must be the portal login address carrying the employee's empGUID value.
 */
package com.zalrorix.rms.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.zalrorix.rms.AppHost;
import com.zalrorix.rms.AppTest;

import org.junit.Test;

public class EmployeePortalTest extends AppTest {

    @Test
    public void portalOpensInTheBrowserWithTheEmployeeId() throws Exception {
        startSignedIn();

        AppHost.tap("Employee Portal");
        // otherApps collects the intents the app sent outside itself, and the last one is the
        // portal's.
        Intent browser = AppHost.otherApps.get(AppHost.otherApps.size() - 1).intent;
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://127.0.0.1/Employee/EmployeePortalLogin.aspx?empGUID=6b1d5f3e-2c4a-4e8b-9f10-3a7c2d9e8b41",
                browser.getDataString());
    }
}
