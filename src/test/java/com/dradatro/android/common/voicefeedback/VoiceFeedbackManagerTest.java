/*
 * Drives VoiceFeedbackManager through Robolectric's ShadowMediaPlayer. Every data source the
 * player opens is recorded and reported as a 2000 ms clip, and the most recently created
 * MediaPlayer is kept for the volume check. setUp selects an English pack with version "_v3" and
 * volume 90 in the shared settings before starting the manager, and tearDown releases it and
 * unsubscribes the state observer. Playback runs on the manager's own worker, so the tests poll
 * with await instead of asserting right after enqueue.
 */
package com.dradatro.android.common.voicefeedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.dradatro.android.common.data.VoiceCommand;
import com.dradatro.android.common.util.CommonUtils;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.common.viewmodel.VoiceFeedbackLanguageInfo;
import com.dradatro.android.common.viewmodel.VoiceFeedbackObservable;
import com.dradatro.android.common.viewmodel.VoiceFeedbackObservable.PlaybackState;
import com.dradatro.android.common.viewmodel.VoiceFeedbackSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import gueei.binding.IObservable;
import gueei.binding.Observer;

/**
 * The voice coach's player: queued clips played one at a time on its worker, with audio focus and
 * the playback state for the screens.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceFeedbackManagerTest
{
	/**
	 * The reported length of every clip; the looper is run past it to end a clip.
	 */
	private static final int CLIP_MILLIS = 2000;

	private final Context context = RuntimeEnvironment.getApplication();
	private final String folder = CommonUtils.getLanguageFolder("en");
	/**
	 * Copy-on-write lists, because the player thread adds to them while the test thread reads
	 * them.
	 */
	private final List<DataSource> opened = new CopyOnWriteArrayList<DataSource>();
	/**
	 * Each PlaybackState change, in the order it was reported.
	 */
	private final List<PlaybackState> states = new CopyOnWriteArrayList<PlaybackState>();
	private final Observer stateObserver = new Observer()
	{
		@Override
		public void onPropertyChanged(IObservable<?> prop, Collection<Object> initiators)
		{
			states.add((PlaybackState) prop.get());
		}
	};
	private VoiceFeedbackManager manager;
	private MediaPlayer player;

	@Before
	public void setUp()
	{
		// Called for each source set on a shadow player, which is where the opened clips are
		// recorded.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			opened.add(source);
			return new MediaInfo(CLIP_MILLIS, 0);
		});
		// Keeps the last created player so its volume can be read.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> this.player = player);
		VoiceFeedbackObservable.getInstance().subscribe(stateObserver);
		VoiceFeedbackSettings settings = ViewModel.getInstance().getSettingsViewModel().getVoiceFeedbackSettings();
		// The pack version "_v3" is what the versioned clips in the second test are compared with.
		settings.selectedLanguageInfo.set(new VoiceFeedbackLanguageInfo(1, "en", "en1", 1, true, "_v3"));
		settings.volume.set(90);
		manager = new VoiceFeedbackManager(context);
		manager.start();
	}

	@After
	public void tearDown()
	{
		manager.release();
		VoiceFeedbackObservable.getInstance().unsubscribe(stateObserver);
	}

	private static void await(Callable<Boolean> condition) throws Exception
	{
		// Retries up to 500 times at 10 ms, about 5 s; the final assert fails if the condition is
		// still false.
		for (int i = 0; i < 500 && !condition.call(); i++)
		{
			Thread.sleep(10);
		}
		assertTrue(condition.call());
	}

	private DataSource clip(String name)
	{
		// Builds the same source the player gets from folder and file name, so the two compare
		// equal.
		return DataSource.toDataSource(context, Uri.parse(folder + File.separator + name));
	}

	@Test
	public void playsAnEnqueuedClipWithFocusThenStops() throws Exception
	{
		manager.enqueue(new VoiceCommand(folder, "duration.mp3", "", false), false);
		// the clip has started once its completion is scheduled on the player's looper
		await(() -> manager.isPlaying() && ShadowLooper.shadowMainLooper().getNextScheduledTaskTime().toMillis() > 0);
		// The first opened source is the enqueued clip's path.
		assertEquals(clip("duration.mp3"), opened.get(0));
		assertEquals(PlaybackState.PLAY, states.get(0));
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Playback asks for transient focus that lets other audio duck.
		assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK, shadowOf(audioManager).getLastAudioFocusRequest().durationHint);
		// 90 of 100 on the log curve: 1 - ln(10) / ln(100)
		assertEquals(0.5f, shadowOf(player).getLeftVolume(), 1e-6f);

		// the clip ends; the focus is given back after its safety timeout
		ShadowLooper.idleMainLooper(CLIP_MILLIS + 1000, TimeUnit.MILLISECONDS);
		// Waits until the worker has stopped and a STOP state was reported.
		await(() -> !manager.isPlaying() && states.contains(PlaybackState.STOP));
		// The shared observable ends in STOP as well.
		assertEquals(PlaybackState.STOP, VoiceFeedbackObservable.getInstance().getPlaybackState());
	}

	@Test
	public void playsVersionedClipsOnlyFromAPackOfTheirVersion() throws Exception
	{
		// new.mp3 needs version _v4 but the selected pack is _v3, so only lap.mp3 is expected to
		// be opened.
		manager.enqueue(new VoiceCommand(folder, "new.mp3", "_v4", false), false);
		manager.enqueue(new VoiceCommand(folder, "lap.mp3", "_v3", false), false);
		await(() -> manager.isPlaying());
		// Exactly one source was opened, so the first clip was skipped without being loaded.
		assertEquals(1, opened.size());
		assertEquals(clip("lap.mp3"), opened.get(0));
	}
}
