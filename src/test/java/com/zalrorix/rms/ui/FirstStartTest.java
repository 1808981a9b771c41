package com.zalrorix.rms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.Spinner;

import com.zalrorix.rms.AppHost;
import com.zalrorix.rms.AppTest;
import com.zalrorix.rms.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;


public class FirstStartTest extends AppTest {

    @Test
    public void keyFromConfigValidatesLoadsParametersAndOpensSignIn() throws Exception {
        AppHost.launch();
        AppHost.run(300);
        Dialog keyPrompt = ShadowDialog.getLatestDialog();
        ((EditText) keyPrompt.findViewById(R.id.installation_key_entry)).setText("ABC123");
        keyPrompt.findViewById(R.id.installation_key_ok).performClick();
        SignInActivity signIn = AppHost.runUntilOnTop(SignInActivity.class, 30000);
        assertNotNull(standIns.getDispatch().await(0, 1000));
        assertNotNull(standIns.getDispatch().await(1, 1000));
        Spinner drivers = signIn.findViewById(R.id.drivers_spinner);
        assertTrue(drivers.getCount() >= 2);
    }
}
