/*
 * Signs in through AppTest and records every MediaPlayer that Robolectric creates. It then drives
 * the volume dialog that is already showing: it picks Horn for text messages, sets the volume bar
 * to 5, plays the tone and saves. It checks that playback used the chosen raw sound and set the
 * music stream volume. It also checks that saving closes the dialog and stores the volume and the
 * text tone, while the job tone keeps its earlier value.
 */
package com.zalrorix.rms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.media.AudioManager;
import android.widget.SeekBar;

import com.zalrorix.rms.AppHost;
import com.zalrorix.rms.AppTest;
import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.R;
import com.zalrorix.rms.config.ConfigManager;
import com.zalrorix.rms.enums.NotificationSoundType;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

public class NotificationVolumeTest extends AppTest {

    @Test
    public void toneIsChosenAndPlayedAndTheVolumeSaved() throws Exception {
        startSignedIn();
        // The create listener adds each new player's shadow to this list, so the list holds every
        // player made from here on.
        List<ShadowMediaPlayer> played = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> played.add(shadow));

        // Volume 0: the dialog is up by itself.
        Dialog volume = ShadowDialog.getLatestDialog();
        assertTrue(volume.isShowing());
        // The progress is set directly on the SeekBar, so the test depends on the dialog reacting
        // to progress changes and not only to drags.
        AppHost.pick(volume.findViewById(R.id.cvd_txt_message_sound_spinner), "Horn");
        ((SeekBar) volume.findViewById(R.id.cvd_volume_skbar)).setProgress(5);
        volume.findViewById(R.id.cvd_text_message_sound_play).performClick();
        AppHost.run(300);
        // Only the last player is checked, so players created earlier do not matter; for Horn it
        // must load R.raw.sound_horn.
        assertEquals(R.raw.sound_horn, played.get(played.size() - 1).getSourceResId());
        assertEquals(5, PdaApp.getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC));

        AppHost.tap(volume, "Save");
        AppHost.run(500);
        assertFalse(volume.isShowing());
        ConfigManager config = ConfigManager.getInstance();
        assertEquals(5, config.getSoundVolume(PdaApp.context));
        // Horn is stored as 104 for text messages, and the job tone keeps 1 because it was not
        // changed.
        assertEquals(104, (int) config.getSoundToneByNotificationType(NotificationSoundType.TEXT_MESSAGE));
        assertEquals(1, (int) config.getSoundToneByNotificationType(NotificationSoundType.JOB_OR_CANCELLATION));
    }
}
