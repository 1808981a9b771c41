package com.zalrorix.rms;

import android.app.Dialog;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.widget.EditText;

import com.zalrorix.rms.ui.MainMenuActivity;
import com.zalrorix.rms.ui.SignInActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import standins.StandIns;

/**
 * A test of the app's jobs against the stand-in servers, which run in the test's JVM. The JDK's
 * own TLS serves them and the app: Robolectric's Conscrypt can't run the JDK's TLS server.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AppTest {

    /** The installation key that the config stand-in's data file knows. */
    public static final String KEY = "123456";

    protected static StandIns standIns;

    @BeforeClass
    public static void startStandIns() throws Exception {
        standIns = StandIns.start();
    }

    @AfterClass
    public static void stopStandIns() {
        standIns.stop();
    }

    /** From the launcher to the sign-in screen: the installation key typed into its prompt. */
    public static SignInActivity startToSignIn() throws Exception {
        AppHost.launch();
        AppHost.run(300);
        enterInstallationKey(KEY);
        return AppHost.runUntilOnTop(SignInActivity.class, 30000);
    }

    /** Types the key into the installation-key prompt on top and taps its OK. */
    public static void enterInstallationKey(String key) throws Exception {
        enterInstallationKey(ShadowDialog.getLatestDialog(), key);
    }

    /** Types the key into the prompt key by key, as on a keyboard (the field keeps what it takes), and taps its OK. */
    public static void enterInstallationKey(Dialog keyPrompt, String key) throws Exception {
        EditText field = keyPrompt.findViewById(R.id.installation_key_entry);
        field.getText().clear();
        for (KeyEvent event : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(key.toCharArray()))
            field.dispatchKeyEvent(event);
        keyPrompt.findViewById(R.id.installation_key_ok).performClick();
        AppHost.run(1000);
    }

    /** Taps the PIN's digits on the sign-in screen's pad. */
    public static void tapPin(String pin) throws Exception {
        for (char digit : pin.toCharArray()) AppHost.tap(String.valueOf(digit));
    }

    /** From the launcher to the main menu: the first driver (Jo Bloggs, PIN 1234) on the first vehicle. */
    public static MainMenuActivity startSignedIn() throws Exception {
        startToSignIn();
        tapPin("1234");
        MainMenuActivity menu = AppHost.runUntilOnTop(MainMenuActivity.class, 30000);
        AppHost.runUntil("LOGIN reply", 15000, () -> standIns.getDispatch().isLoggedIn());
        AppHost.run(1000);
        return menu;
    }
}
