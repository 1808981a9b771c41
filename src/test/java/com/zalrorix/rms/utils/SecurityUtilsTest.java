/*
 * Checks that SecurityUtils encrypts and decrypts under the key stored through ConfigManager. It
 * covers a round trip, fresh output on each call, and that a wrong key, bad input or an empty key
 * gives "" instead of throwing. The key is shared config state, so each test sets it before every
 * encrypt or decrypt call. PdaApp.context must be set first, because setKey reads through it.
 */
package com.zalrorix.rms.utils;

import android.app.Application;

import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.config.ConfigManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

// A plain Application keeps PdaApp.onCreate (database, managers) out of these tests.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SecurityUtilsTest {

    private static final String DEVICE_ID = "3f2b8c1e-6a4d-4e2f-9b1a-7c5d0e8f9a21";

    @Before
    public void setUp() {
        // setKey and SecurityUtils both reach config through this static context, so it must be
        // set before each test.
        PdaApp.context = RuntimeEnvironment.getApplication();
    }

    private static void setKey(String key) {
        ConfigManager.getInstance().setEnKy(PdaApp.context, key);
    }

    @Test
    public void encryptDecryptRoundTrip() {
        setKey("PdaKey-One");
        String enc = SecurityUtils.encrypt(DEVICE_ID);

        assertFalse(enc.isEmpty());
        assertFalse(enc.contains(DEVICE_ID));
        assertEquals(DEVICE_ID, SecurityUtils.decrypt(enc));
        // The file is read back as raw text, possibly with a trailing newline.
        assertEquals(DEVICE_ID, SecurityUtils.decrypt(enc + "\n"));
    }

    @Test
    public void randomIvGivesDifferentCipherTexts() {
        setKey("PdaKey-One");
        // Encrypting the same text twice must not give the same output.
        assertNotEquals(SecurityUtils.encrypt(DEVICE_ID), SecurityUtils.encrypt(DEVICE_ID));
    }

    @Test
    public void wrongKeyOrBadDataGivesEmpty() {
        setKey("PdaKey-One");
        String enc = SecurityUtils.encrypt(DEVICE_ID);

        setKey("PdaKey-Two");
        assertEquals("", SecurityUtils.decrypt(enc));

        setKey("PdaKey-One");
        assertEquals("", SecurityUtils.decrypt("not base64 !!"));
        // Well-formed Base64 that did not come from encrypt must still give "".
        assertEquals("", SecurityUtils.decrypt("AAAA"));
        assertEquals("", SecurityUtils.decrypt(""));
        assertEquals("", SecurityUtils.decrypt(null));
        char c = enc.charAt(enc.length() / 2);
        // Swaps the middle character for 'B' if it is 'A', otherwise for 'A', so exactly one
        // character always changes. Decrypting that must fail to "".
        String tampered = enc.substring(0, enc.length() / 2) + (c == 'A' ? 'B' : 'A') + enc.substring(enc.length() / 2 + 1);
        assertEquals("", SecurityUtils.decrypt(tampered));
    }

    @Test
    public void noKeyGivesEmpty() {
        setKey("PdaKey-One");
        String enc = SecurityUtils.encrypt(DEVICE_ID);

        // An empty key turns off both directions, so encrypt returns "" as well as decrypt.
        setKey("");
        assertEquals("", SecurityUtils.encrypt(DEVICE_ID));
        assertEquals("", SecurityUtils.decrypt(enc));
    }
}
