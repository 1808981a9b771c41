/*
 * Launches the app from a first start, enters KEY from AppTest and waits up to 30 seconds for
 * sign-in. It checks that messages 0 and 1 reached dispatch and that at least two drivers are
 * offered. It also checks that the device id file holds the id only in encrypted form and that the
 * splash shows the id's last six characters. Finally, the counts of loaded fault and outcome codes
 * must match the lines of the bundled raw files.
 */
package com.zalrorix.rms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalrorix.rms.AppHost;
import com.zalrorix.rms.AppTest;
import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.R;
import com.zalrorix.rms.config.ConfigManager;
import com.zalrorix.rms.entityManagers.ParamsManager;
import com.zalrorix.rms.utils.SecurityUtils;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;


public class FirstStartTest extends AppTest {

    @Test
    public void keyFromConfigValidatesLoadsParametersAndOpensSignIn() throws Exception {
        // The splash activity is kept so its device id label can be read after sign-in opens.
        Activity splash = AppHost.launch();
        AppHost.run(300);
        enterInstallationKey(KEY);
        SignInActivity signIn = AppHost.runUntilOnTop(SignInActivity.class, 30000);
        // Both messages have already arrived by the time sign-in shows, so a one-second wait is
        // enough.
        assertNotNull(standIns.getDispatch().await(0, 1000));
        assertNotNull(standIns.getDispatch().await(1, 1000));
        Spinner drivers = signIn.findViewById(R.id.drivers_spinner);
        assertTrue(drivers.getCount() >= 2);

        String deviceId = ConfigManager.getInstance().getDeviceId(PdaApp.context);
        String stored = new String(Files.readAllBytes(new File(PdaApp.STORAGE_DEVICE_ID_FOLDER, "device.id").toPath()));
        // The stored text must not contain the plain id, yet it must decrypt back to it.
        assertFalse(stored.contains(deviceId));
        assertEquals(deviceId, SecurityUtils.decrypt(stored));
        assertEquals("Device ID: " + deviceId.substring(deviceId.length() - 6),
                ((TextView) splash.findViewById(R.id.imeiLabel)).getText().toString());

        // Each raw file holds one code per line, so its line count equals the number of codes
        // loaded.
        assertEquals(Files.readAllLines(Paths.get("src/main/res/raw/ans_fault_codes.txt")).size(),
                ParamsManager.getInstance().getTotalANSFaultCodes());
        assertEquals(Files.readAllLines(Paths.get("src/main/res/raw/ans_outcome_codes.txt")).size(),
                ParamsManager.getInstance().getTotalANSOutcomeCodes());
    }
}
