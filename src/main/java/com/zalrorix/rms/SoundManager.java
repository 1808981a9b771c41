/*
 * Plays notification and test tones through Android MediaPlayer, keeping one player per
 * notification type and one per test tone id in two static maps that also serve as the "is
 * playing" state. playSound looks up the configured tone for a type, maps it to a raw resource,
 * raises the music stream to the app volume and starts the player. Looping types play until
 * stopSound, stopAllSounds or RePlaySound release them, while one-shot types release themselves on
 * completion. The device's own music volume is saved before the first sound starts, and
 * setVolumeToPdaLevel restores it once no notification player remains.
 */
package com.zalrorix.rms;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.zalrorix.rms.config.ConfigManager;
import com.zalrorix.rms.enums.NotificationSoundType;

import java.util.HashMap;

public class SoundManager {

	/**
	 * Tone ids: defaults in the low range and the selectable alternatives from 101 up;
	 * getRawSoundId and getTextForSoundId both switch on these values.
	 */
	public static final int SOUND_DEFAULT_NEW_JOB = 1;
	public static final int SOUND_DEFAULT_TEXT_MESSAGE = 2;
	public static final int SOUND_DEFAULT_LOCATION_SERVICE_WARNING = 3;
	public static final int SOUND_DEFAULT_BATTERY_OPTIMISATION_WARNING = 4;
	public static final int SOUND_DEFAULT_JOB_REDEPLOY = 6;
	public static final int SOUND_TEST_VOLUME = 7;
	public static final int SOUND_DEFAULT_DAILY_INSPECTION_OR_INVENTORY_CHECK_DUE = 8;
	public static final int SOUND_DEFAULT_SOFTWARE_UPDATE = 9;

	public static final int SOUND_OTHER_BIKE_BELL = 101;
	public static final int SOUND_OTHER_BLEEPER = 102;
	public static final int SOUND_OTHER_GLASS_TING = 103;
	public static final int SOUND_OTHER_HORN = 104;
	public static final int SOUND_OTHER_MESSAGE = 105;
	public static final int SOUND_OTHER_SPOOKY = 106;
	public static final int SOUND_OTHER_TA_DA = 107;

	/**
	 * The seven alternative tones, in declaration order.
	 */
	public static final int[] OTHER_SOUND_TONES = { SOUND_OTHER_BIKE_BELL, SOUND_OTHER_BLEEPER, SOUND_OTHER_GLASS_TING, SOUND_OTHER_HORN, SOUND_OTHER_MESSAGE, SOUND_OTHER_SPOOKY, SOUND_OTHER_TA_DA };

	/**
	 * A key is present exactly while that type has a live player, so containsKey is the playing
	 * test and each type holds at most one player.
	 */
	private static HashMap<NotificationSoundType, MediaPlayer> activeMediaPlayers = new HashMap<NotificationSoundType, MediaPlayer>();
	/**
	 * Test players keyed by tone id; playTestSound empties this before adding its own, so it
	 * normally holds at most one entry.
	 */
	private static HashMap<Integer, MediaPlayer> testSoundToneMediaPlayers = new HashMap<Integer, MediaPlayer>();

	public static void playSound(final NotificationSoundType type) {
		final int soundToneId = ConfigManager.getInstance().getSoundToneByNotificationType(type);
		boolean playLoop = notificationRequiresLooping(type);

		// A repeat request for a type already playing is ignored, so a looping tone is never
		// started twice and the current player keeps running.
		if (activeMediaPlayers.containsKey(type)) {
			PdaApp.logToLogFile("Sound: Notification[" + type.toString() + "] already playing");
			return;
		}

		// Must run before the put below, because setVolumeToRmsLevel saves the device volume only
		// while both maps are still empty.
		setVolumeToRmsLevel();

		final MediaPlayer mediaPlayer = MediaPlayer.create(PdaApp.context, getRawSoundId(soundToneId));
		activeMediaPlayers.put(type, mediaPlayer);

		// Looping players never complete, so only one-shot players get a completion listener;
		// looping ones end only through the stop methods or an error.
		if (!playLoop) {
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					mediaPlayer.reset();
					mediaPlayer.release();

					// Removed before setVolumeToPdaLevel so the volume is restored when this was
					// the last active notification.
					activeMediaPlayers.remove(type);

					setVolumeToPdaLevel();
				}
			});
		}

		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				PdaApp.logToLogFile("Sound:playSound, onError - Notification[" + type.toString() + "]");

				mediaPlayer.reset();
				mediaPlayer.release();

				activeMediaPlayers.remove(type);

				setVolumeToPdaLevel();

				// Returning true marks the error as handled, so MediaPlayer does not also call a
				// completion listener on this player.
				return true;
			}
		});

		mediaPlayer.setLooping(playLoop);

		PdaApp.logToLogFile("Sound: Play - tone[" + getTextForSoundId(ConfigManager.getInstance().getSoundToneByNotificationType(type)) + "] - Notification[" + type.toString() + "]");

		mediaPlayer.start();
	}

	/**
	 * Stops and releases any current test tone first, so only one test tone sounds at a time, and
	 * always plays the new one once without looping.
	 */
	public static void playTestSound(final int soundToPlay) {
		PdaApp.logToLogFile("Sound: Play test [" + getTextForSoundId(soundToPlay) + "]");

		// Called while an earlier test player is still in the map, so the saved device volume is
		// not overwritten with the app volume.
		setVolumeToRmsLevel();

		for (final Integer soundToneId : testSoundToneMediaPlayers.keySet()) {
			try {
				MediaPlayer mediaPlayer = testSoundToneMediaPlayers.get(soundToneId);

				if (mediaPlayer != null) {
					mediaPlayer.stop();
					mediaPlayer.reset();
					mediaPlayer.release();

					testSoundToneMediaPlayers.remove(soundToneId);
				}
			} catch (Exception ex) {
			}
		}

		final MediaPlayer mediaPlayer = MediaPlayer.create(PdaApp.context, getRawSoundId(soundToPlay));
		testSoundToneMediaPlayers.put(soundToPlay, mediaPlayer);

		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				mediaPlayer.reset();
				mediaPlayer.release();

				testSoundToneMediaPlayers.remove(soundToPlay);

				// setVolumeToPdaLevel checks only notification players, so this restores the
				// volume unless a notification is still sounding.
				setVolumeToPdaLevel();
			}
		});

		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				mediaPlayer.reset();
				mediaPlayer.release();

				testSoundToneMediaPlayers.remove(soundToPlay);

				setVolumeToPdaLevel();

				return true;
			}
		});

		mediaPlayer.setLooping(false);
		mediaPlayer.start();
	}

	public static void stopVibration(){
		Vibrator vibr = (Vibrator) PdaApp.context.getSystemService(Context.VIBRATOR_SERVICE);
		vibr.cancel();
	}

	/**
	 * Vibration is cancelled even when no tone is playing for this type.
	 */
	public static void stopSound(NotificationSoundType type) {
		stopVibration();
		if (isPlayingSound(type)) {
			try {
				MediaPlayer mediaPlayer = activeMediaPlayers.get(type);
				mediaPlayer.stop();
				mediaPlayer.reset();
				mediaPlayer.release();

				activeMediaPlayers.remove(type);

				PdaApp.logToLogFile("Sound: Tone [" + getTextForSoundId(ConfigManager.getInstance().getSoundToneByNotificationType(type)) + "] - Notification[" + type.toString() + "] stopped");
			} catch (Exception e) {
				PdaApp.logToLogFile("Exception on SoundManager.stopSound() - " + e.getMessage());
			}

			// Outside the try, so the volume is restored even if stopping or releasing the player
			// threw.
			setVolumeToPdaLevel();
		}
	}

	public static void stopAllSounds() {
		stopVibration();

		if (isAnyNotificationPlaying()) {
			PdaApp.logToLogFile("Sound: All stopped");

			for (MediaPlayer mediaPlayer : activeMediaPlayers.values()) {
				mediaPlayer.stop();
				mediaPlayer.reset();
				mediaPlayer.release();
			}

			activeMediaPlayers.clear();

			setVolumeToPdaLevel();
		}
	}

	/**
	 * The stop is needed because playSound ignores a type already in the map; this way the tone
	 * restarts from the beginning.
	 */
	public static void RePlaySound(final NotificationSoundType type) {
		PdaApp.logToLogFile("Sound:RePlay - Notification[" + type.toString() + "]");
		stopSound(type);
		playSound(type);
	}

	// ************************ HELPERS ************************* //

	public static boolean isPlayingSound(final NotificationSoundType type) {
		return activeMediaPlayers.containsKey(type);
	}

	/**
	 * Returns true as soon as one of the three incoming-queue types has an active player, false
	 * when none do.
	 */
	public static boolean isPlayingAnyIncomingQueueNotificationSound() {
		final NotificationSoundType[] incomingQueueNotificationSoundTypes = { NotificationSoundType.JOB_OR_CANCELLATION, NotificationSoundType.TEXT_MESSAGE, NotificationSoundType.DAILY_INSPECTION_OR_INVENTORY_CHECK_DUE };

		boolean playing = false;

		for (NotificationSoundType queuedType : incomingQueueNotificationSoundTypes) {
			playing = activeMediaPlayers.containsKey(queuedType);

			if (playing) { break; }
		}

		return playing;
	}

	/**
	 * Maps a tone id to its raw resource; the volume test shares the new-job sound, both warnings
	 * share one sound, and any unknown id falls back to the ta-da sound.
	 */
	private static int getRawSoundId(final int soundId) {

		switch (soundId) {

		case SOUND_DEFAULT_NEW_JOB:
		case SOUND_TEST_VOLUME:
			return R.raw.sound_default_new_job;

		case SOUND_DEFAULT_TEXT_MESSAGE:
			return R.raw.sound_default_text_message;

		case SOUND_DEFAULT_LOCATION_SERVICE_WARNING:
			return R.raw.sound_default_warning;

		case SOUND_DEFAULT_BATTERY_OPTIMISATION_WARNING:
			return R.raw.sound_default_warning;

		case SOUND_DEFAULT_JOB_REDEPLOY:
			return R.raw.sound_default_redeployed_job_update;

		case SOUND_DEFAULT_DAILY_INSPECTION_OR_INVENTORY_CHECK_DUE:
			return R.raw.sound_default_daily_inspection_or_inventory;

		case SOUND_DEFAULT_SOFTWARE_UPDATE:
			return R.raw.sound_default_software_update;

		case SOUND_OTHER_BIKE_BELL:
			return R.raw.sound_bike_bell;

		case SOUND_OTHER_BLEEPER:
			return R.raw.sound_bleeper;

		case SOUND_OTHER_GLASS_TING:
			return R.raw.sound_glass_ting;

		case SOUND_OTHER_HORN:
			return R.raw.sound_horn;

		case SOUND_OTHER_MESSAGE:
			return R.raw.sound_message;

		case SOUND_OTHER_SPOOKY:
			return R.raw.sound_spooky;

		case SOUND_OTHER_TA_DA:
			return R.raw.sound_tada;

		default:
			return R.raw.sound_tada;

		}
	}

	/**
	 * Display name for a tone id, used in log lines; ids without a case return an empty string.
	 */
	public static String getTextForSoundId(final int soundId) {
		switch (soundId) {
		case SOUND_DEFAULT_NEW_JOB:
			return "Job";

		case SOUND_DEFAULT_TEXT_MESSAGE:
			return "Text Message";

		case SOUND_DEFAULT_LOCATION_SERVICE_WARNING:
			return "Location Service Warning";

		case SOUND_DEFAULT_BATTERY_OPTIMISATION_WARNING:
			return "Battery Optimisation Warning";

		case SOUND_DEFAULT_JOB_REDEPLOY:
			return "Redeployed Job Update";

		case SOUND_TEST_VOLUME:
			return "Test Volume";

		case SOUND_DEFAULT_DAILY_INSPECTION_OR_INVENTORY_CHECK_DUE:
			return "Inspection/Inventory Check Due";

		case SOUND_DEFAULT_SOFTWARE_UPDATE:
			return "Software Update";

		case SOUND_OTHER_BIKE_BELL:
			return "Bike Bell";

		case SOUND_OTHER_BLEEPER:
			return "Bleeper";

		case SOUND_OTHER_GLASS_TING:
			return "Glass Ting";

		case SOUND_OTHER_HORN:
			return "Horn";

		case SOUND_OTHER_MESSAGE:
			return "Message";

		case SOUND_OTHER_SPOOKY:
			return "Spooky";

		case SOUND_OTHER_TA_DA:
			return "Ta Da";

		default:
			return "";
		}
	}

	/**
	 * Only job/cancellation and text message vibration loops; null or any other type gives false.
	 */
	public static boolean vibrationRequiresLooping(final NotificationSoundType notificationSoundType) {
		if (notificationSoundType != null) {
			switch (notificationSoundType) {
				case JOB_OR_CANCELLATION:
				case TEXT_MESSAGE:

					return true;

				default:
					break;
			}
		}

		return false;
	}

	/**
	 * Four types loop their sound, including the two warnings that do not loop vibration; null or
	 * any other type gives false.
	 */
	public static boolean notificationRequiresLooping(final NotificationSoundType notificationSoundType) {
		if (notificationSoundType != null) {
			switch (notificationSoundType) {

			case JOB_OR_CANCELLATION:
			case TEXT_MESSAGE:
			case LOCATION_SERVICE_OFF_WARNING:
			case BATTERY_OPTIMISATION_WARNING:

                return true;

            default:
                break;
			}
		}

		return false;
	}

	/**
	 * Saving only when nothing plays keeps the user's level across overlapping sounds: with the
	 * device at 5 and the app at 12, the first sound saves 5 and sets 12, and a second one skips
	 * the save so 5 stays stored.
	 */
	private static void setVolumeToRmsLevel() {
		if (!isAnyNotificationPlaying() && !isAnyTestNotificationPlaying()) {
			PdaApp.PDA_VOLUME = PdaApp.getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC);
		}

		setDeviceVolume(PdaApp.RMS_VOLUME);

		PdaApp.logToLogFile("Sound: Media vol to app vol [" + PdaApp.RMS_VOLUME + "]");
	}

	/**
	 * Test players are not checked here, so the volume can return to the saved level while a test
	 * tone is still playing.
	 */
	public static void setVolumeToPdaLevel() {
		if (!isAnyNotificationPlaying()) {
			setDeviceVolume(PdaApp.PDA_VOLUME);

			PdaApp.logToLogFile("Sound: Media vol back to [" + PdaApp.PDA_VOLUME + "]");
		}
	}

	/**
	 * Flags 0 means the volume change is made without requesting the system volume panel.
	 */
	public static void setDeviceVolume(final int level) {
		PdaApp.getAudioManager().setStreamVolume(AudioManager.STREAM_MUSIC, level, 0);
	}

	public static boolean isAnyNotificationPlaying() {
		return (activeMediaPlayers.size() > 0);
	}

	public static boolean isAnyTestNotificationPlaying() {
		return (testSoundToneMediaPlayers.size() > 0);
	}
}
