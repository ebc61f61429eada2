/*
 * Plays queued voice commands one at a time on a dedicated worker thread that runs a state machine
 * over playState. Callers on other threads only change that state or the queue, then wake the
 * worker through notifyWorker. The head of commandQueue is the command being played; it stays
 * queued during playback and is removed when it completes, is skipped, has expired or fails to
 * load. Before each clip the worker requests transient audio focus and posts a FocusResetRunnable
 * on a watchdog handler thread, which abandons focus once the clip length plus the command's
 * safety timeout has passed. Focus changes from the system feed applyVolume, which mutes, scales
 * or stops playback; start must run before anything plays, and release ends the worker and the
 * watchdog thread.
 */
package com.dradatro.android.common.voicefeedback;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.PowerManager;
import android.os.SystemClock;

import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.data.VoiceCommand;
import com.dradatro.android.common.util.FileUtil;
import com.dradatro.android.common.util.debug.Log;
import com.dradatro.android.common.util.tracking.CommonTrackingHelper;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.common.viewmodel.VoiceFeedbackLanguageInfo;
import com.dradatro.android.common.viewmodel.VoiceFeedbackObservable;
import com.dradatro.android.common.viewmodel.VoiceFeedbackObservable.PlaybackState;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Registered as the listener in every focus request the worker makes, so system focus changes
 * arrive through onAudioFocusChange.
 */
public class VoiceFeedbackManager implements OnAudioFocusChangeListener
{

    /**
     * States the worker loop dispatches on: COMPLETE comes from the player's completion listener,
     * PLAYING is set by the worker when a clip starts, and NOT_READY makes the worker free
     * everything and exit.
     */
    public static enum PlayState
    {
        NOT_READY, READY, PAUSE, PLAYING, STOP, SKIP_COMMAND, COMPLETE, RESUME;
    }

    /**
     * Static, so it is shared by all instances and overwritten by each constructor.
     */
    private static AudioManager audioManager;

    /**
     * Written by caller threads, the player's completion callback and the worker; volatile so the
     * worker's loop sees changes made elsewhere.
     */
    public volatile PlayState playState = PlayState.NOT_READY;

    /**
     * Last known focus; starting at AUDIOFOCUS_LOSS makes the first command request focus, and a
     * match with the wanted focus type lets the worker skip a new request.
     */
    public volatile int focusState = AudioManager.AUDIOFOCUS_LOSS;

    /**
     * The head is the command being prepared or played; it is removed when that command ends, or
     * when the whole queue is cleared.
     */
    private volatile ConcurrentLinkedQueue<VoiceCommand> commandQueue = new ConcurrentLinkedQueue<VoiceCommand>();

    /**
     * Handler on the watchdog thread that runs FocusResetRunnable; each new post is preceded by
     * removing all pending callbacks, so it replaces the earlier reset.
     */
    private volatile Handler handler;
    private volatile HandlerThread handlerThread;

    /**
     * True from the start of a power song until it completes, is stopped or focus is reset; read
     * by stopPowerSong.
     */
    public boolean powerSongActive = false;

    /**
     * Receives PLAY, POWERSONG or STOP as clips start and end.
     */
    private final VoiceFeedbackObservable playbackObservable = VoiceFeedbackObservable.getInstance();

    /**
     * Used for asset access, content URIs, the voice feedback folder lookup and the wake lock.
     */
    private final Context context;

    /**
     * Reset before each clip, and released and nulled on stop, skip or release; configurePlayer
     * creates a new one when it is null.
     */
    private MediaPlayer mediaPlayer = null;

    /**
     * The running worker; it is also the monitor the worker waits on and notifyWorker notifies,
     * and the loop ends once this field no longer points at the thread running it.
     */
    private volatile Thread workerThread;

    /**
     * Each pass peeks the head command and acts on playState; passes with nothing to do wait on
     * workerThread until notifyWorker wakes them.
     */
    private class VoiceFeedbackRunnable implements Runnable
    {

        @Override
        public void run()
        {
            // Kept so the loop stops once workerThread is set to null or to another thread.
            final Thread thisThread = Thread.currentThread();
            while (workerThread == thisThread)
            {

                // Read on every pass, so a language change applies to the next command.
                final VoiceFeedbackLanguageInfo languageInfo = ViewModel.getInstance().getSettingsViewModel().getVoiceFeedbackSettings().selectedLanguageInfo.get();

                final VoiceCommand currentVoiceCommand = commandQueue.peek();

                // A release with an empty queue goes on to the release path below.
                if (currentVoiceCommand == null && playState != PlayState.NOT_READY)
                {

                    // An empty queue in any live state parks the worker until a new command or a
                    // state change arrives through notifyWorker.
                    try {
                        synchronized (workerThread) {
                            workerThread.wait();
                        }
                    } catch (InterruptedException e) {
                        Log.e(ApplicationStatus.getInstance().getAppConfig().getLogTag(), e.toString());
                    }
                    continue;

                }

                if (playState == PlayState.READY)
                {

                    // a versioned command plays only from a pack of its version
                    boolean isVersionAvailable = languageInfo.isCommandVersionAvailable(currentVoiceCommand);

                    // Expired commands and commands the selected pack has no version for are
                    // dropped without playing.
                    if (!currentVoiceCommand.isExpired() && isVersionAvailable)
                    {

                        // Resetting the player here also cuts off a clip still playing, which is
                        // how interruptAndPlay replaces the current command after it sets READY.
                        mediaPlayer = VoiceFeedbackManager.this.configurePlayer(mediaPlayer);

                        try
                        {
                            if (currentVoiceCommand != null && mediaPlayer != null)
                            {

                                AssetFileDescriptor fileDescriptor = null;

                                // For example folder audio/en and file go.mp3 give
                                // audio/en/go.mp3.
                                final String path = currentVoiceCommand.getFolder() + File.separator + currentVoiceCommand.getFileName();

                                Boolean isLocalVoiceFile = null;

                                if (currentVoiceCommand != null && currentVoiceCommand.getFolder() != null)
                                {
                                    // Folders whose name contains audio in any case are read from
                                    // the app's assets; a null folder leaves this null, so no data
                                    // source is set before prepare.
                                    isLocalVoiceFile = currentVoiceCommand.getFolder().toLowerCase(Locale.US).contains("audio".toLowerCase());
                                }

                                if (isLocalVoiceFile != null)
                                {
                                    try
                                    {
                                        if (isLocalVoiceFile)
                                        {

                                            fileDescriptor = context.getAssets().openFd(path);
                                            mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
                                            // The player keeps its own reference once
                                            // setDataSource returns, so the descriptor can be
                                            // closed at once.
                                            fileDescriptor.close();
                                        }
                                        else
                                        {
                                            // Files in the folder given by
                                            // FileUtil.getVoiceFeedbackFolder are opened by path;
                                            // any other folder is parsed as a URI and resolved
                                            // through the context.
                                            if (currentVoiceCommand.getFolder().equals(FileUtil.getVoiceFeedbackFolder(context)))
                                            {

                                                FileInputStream fileInputStream = new FileInputStream(path);

                                                mediaPlayer.setDataSource(fileInputStream.getFD());
                                                fileInputStream.close();

                                            }
                                            else
                                            {
                                                Uri uri = Uri.parse(path);

                                                mediaPlayer.setDataSource(context, uri);
                                            }

                                        }

                                    }
                                    catch (FileNotFoundException e)
                                    {
                                        // Missing files are reported to tracking and rethrown, so
                                        // the outer catch drops the command like any other load
                                        // failure.
                                        CommonTrackingHelper.getInstance().reportMissingVoiceFile(currentVoiceCommand.toString());
                                        throw (e);
                                    }
                                    catch (Resources.NotFoundException e)
                                    {
                                        CommonTrackingHelper.getInstance().reportMissingVoiceFile(currentVoiceCommand.toString());
                                        throw (e);
                                    }

                                }

                            }

                            mediaPlayer.prepare();
                        }
                        catch (final Exception e)
                        {
                            // Any failure to load or prepare removes the head command and retries
                            // with the next one, so one bad file does not stall the queue.
                            commandQueue.poll();
                            continue;
                        }

                        // Deadline for the focus reset: a 2500 ms clip with a 1000 ms safety
                        // timeout posts the reset 3500 ms from now.
                        final long currentVoiceCommandSafetyTimeout = mediaPlayer.getDuration() + currentVoiceCommand.getSafetyTimeout();

                        playbackObservable.setPlaybackState(currentVoiceCommand.isPowerSong() ? PlaybackState.POWERSONG : PlaybackState.PLAY);

                        // Power songs ask for focus that makes other players pause; other commands
                        // only ask them to lower their volume.
                        final int newFocus = currentVoiceCommand.isPowerSong() ? AudioManager.AUDIOFOCUS_GAIN_TRANSIENT : AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK;
                        boolean hasFocus = false;
                        // Focus of the same type still held from the previous command is reused
                        // without a new request.
                        if (focusState == newFocus)
                        {
                            hasFocus = true;
                        }
                        else
                        {
                            final int focus = audioManager.requestAudioFocus(VoiceFeedbackManager.this, AudioManager.STREAM_MUSIC, newFocus);

                            hasFocus = focus == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
                            if (hasFocus)
                            {
                                Log.d("VoiceFeedbackManager", "AUDIOFOCUS_REQUEST_GRANTED");
                                focusState = newFocus;
                            }
                            else
                            {
                                focusState = AudioManager.AUDIOFOCUS_LOSS;
                                Log.d("VoiceFeedbackManager", "AUDIOFOCUS_REQUEST_DENIED");
                            }
                        }

                        if (hasFocus)
                        {
                            // if we have focus, we remove all previous tasks and
                            // create a new one
                            handler.removeCallbacksAndMessages(null);

                            // postAtTime expects the uptime clock, so time spent in deep sleep
                            // does not count toward the deadline.
                            long uptimeMillis = SystemClock.uptimeMillis() + currentVoiceCommandSafetyTimeout;

                            handler.postAtTime(new FocusResetRunnable(), uptimeMillis);
                        }
                        else
                        {
                            // Playback still goes ahead without focus; applyVolume below decides
                            // what happens to it.
                            Log.e("VoiceFeedbackManager", "Hostile Music Player does not grant audio focus");
                        }

                        // PLAYING is set before start so that the COMPLETE set by the completion
                        // callback of a very short clip is not overwritten afterwards.
                        synchronized (playState)
                        {
                            playState = PlayState.PLAYING;
                        }

                        try
                        {
                            // With focus denied, focusState is AUDIOFOCUS_LOSS here, so
                            // applyVolume turns the state into STOP and the next pass stops the
                            // player and clears the queue.
                            applyVolume();

                            mediaPlayer.start();
                            // Set only once start has returned without an exception.
                            powerSongActive = currentVoiceCommand.isPowerSong();

                            ApplicationStatus.getInstance();

                        }
                        catch (IllegalStateException e)
                        {
                            commandQueue.poll();
                            continue;
                        }
                    }
                    else
                    {
                        // The next pass picks up the following head command.
                        commandQueue.poll();
                        continue;
                    }

                }
                else if (playState == PlayState.PLAYING)
                {
                    // The state is checked again inside the monitor, so a change whose notify came
                    // just before the wait is not missed.
                    try {
                        synchronized (workerThread) {
                            if (playState == PlayState.PLAYING) {
                                workerThread.wait();
                            }
                        }
                    } catch (InterruptedException e) {
                        Log.e(ApplicationStatus.getInstance().getAppConfig().getLogTag(), e.toString());
                    }
                    continue;
                }
                else if (playState == PlayState.COMPLETE)
                {

                    // Runs the command's own callback, removes it and returns to READY so the next
                    // pass starts the following head; the player is kept and reset when the next
                    // clip is prepared.
                    if (currentVoiceCommand.isPowerSong())
                    {
                        powerSongActive = false;
                    }

                    currentVoiceCommand.onPlaybackCompleted();
                    commandQueue.poll();

                    synchronized (playState)
                    {
                        playState = PlayState.READY;
                    }
                }
                else if (playState == PlayState.NOT_READY)
                {
                    // Release path after release(): frees the player, cancels the pending reset,
                    // drops focus and all queued commands, then clears workerThread and leaves the
                    // loop so the thread ends.
                    if (mediaPlayer != null)
                    {
                        try
                        {
                            if (mediaPlayer.isPlaying())
                            {
                                mediaPlayer.stop();
                            }
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                        catch (IllegalStateException e)
                        {}
                    }

                    Log.d("VoiceFeedbackManager", "RELEASE audio focus");
                    playbackObservable.setPlaybackState(PlaybackState.STOP);
                    try
                    {
                        handler.removeCallbacksAndMessages(null);
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }

                    focusState = AudioManager.AUDIOFOCUS_LOSS;
                    powerSongActive = false;
                    audioManager.abandonAudioFocus(VoiceFeedbackManager.this);

                    commandQueue.clear();

                    // Clearing the field under its own monitor lets notifyWorker, which checks it
                    // again inside the lock, skip the notify.
                    synchronized (workerThread) {
                        workerThread = null;
                    }

                    break;
                }
                else if (playState == PlayState.STOP)
                {
                    // Stop: halts and frees a playing player, empties the queue and drops focus,
                    // then returns to READY; with the queue empty the next pass waits for new
                    // commands.
                    if (mediaPlayer != null && mediaPlayer.isPlaying())
                    {
                        try {
                            mediaPlayer.stop();
                        } catch (IllegalStateException ise) {}
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }

                    commandQueue.clear();

                    Log.d("VoiceFeedbackManager", "RELEASE audio focus");
                    playbackObservable.setPlaybackState(PlaybackState.STOP);
                    try
                    {
                        handler.removeCallbacksAndMessages(null);
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }

                    focusState = AudioManager.AUDIOFOCUS_LOSS;
                    powerSongActive = false;
                    audioManager.abandonAudioFocus(VoiceFeedbackManager.this);

                    synchronized (playState) {
                        playState = PlayState.READY;
                    }
                    continue;
                }
                else if (playState == PlayState.PAUSE)
                {

                    // Pause: keeps the player and its position, drops focus and parks the worker
                    // until another state, such as RESUME, is set and notified.
                    try {
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                        }
                    } catch (IllegalStateException ise) {}

                    Log.d("VoiceFeedbackManager", "RELEASE audio focus");
                    playbackObservable.setPlaybackState(PlaybackState.STOP);
                    try
                    {
                        handler.removeCallbacksAndMessages(null);
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }

                    focusState = AudioManager.AUDIOFOCUS_LOSS;
                    powerSongActive = false;
                    audioManager.abandonAudioFocus(VoiceFeedbackManager.this);

                    try {
                        synchronized (workerThread) {
                            workerThread.wait();
                        }
                    } catch (InterruptedException e) {
                        Log.e(ApplicationStatus.getInstance().getAppConfig().getLogTag(), e.toString());
                    }
                    continue;
                }
                else if (playState == PlayState.RESUME)
                {

                    try
                    {
                        // Only a player that is not playing is restarted; a missing or already
                        // playing player leaves the state to become PLAYING below.
                        if (mediaPlayer != null && !mediaPlayer.isPlaying())
                        {
                            mediaPlayer.start();

                            // The deadline counts only what is left of the clip: duration 4000 ms
                            // at position 1500 ms with a 1000 ms safety timeout gives 3500 ms.
                            final long currentVoiceCommandSafetyTimeout = (mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition()) + currentVoiceCommand.getSafetyTimeout();

                            playbackObservable.setPlaybackState(currentVoiceCommand.isPowerSong() ? PlaybackState.POWERSONG : PlaybackState.PLAY);

                            final int newFocus = currentVoiceCommand.isPowerSong() ? AudioManager.AUDIOFOCUS_GAIN_TRANSIENT : AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK;
                            boolean hasFocus = false;
                            if (focusState == newFocus) {
                                hasFocus = true;
                            } else {
                                final int focus = audioManager.requestAudioFocus(VoiceFeedbackManager.this, AudioManager.STREAM_MUSIC, newFocus);

                                hasFocus = focus == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
                                if (hasFocus) {
                                    Log.d("VoiceFeedbackManager", "AUDIOFOCUS_REQUEST_GRANTED");
                                    focusState = newFocus;
                                } else {
                                    focusState = AudioManager.AUDIOFOCUS_LOSS;
                                    Log.d("VoiceFeedbackManager", "AUDIOFOCUS_REQUEST_DENIED");
                                }
                            }

                            if (hasFocus)
                            {
                                // if we have focus, we remove all previous tasks
                                // and
                                // create a new one
                                handler.removeCallbacksAndMessages(null);

                                long uptimeMillis = SystemClock.uptimeMillis() + currentVoiceCommandSafetyTimeout;

                                handler.postAtTime(new FocusResetRunnable(), uptimeMillis);
                            }
                            else
                            {
                                Log.e("VoiceFeedbackManager", "Hostile Music Player does not grant audio focus");
                            }

                            applyVolume();
                        }
                    }
                    catch (IllegalStateException e)
                    {
                        // A player in an invalid state drops the current command and returns to
                        // READY for the next one.
                        commandQueue.poll();
                        synchronized (playState)
                        {
                            playState = PlayState.READY;
                        }
                        continue;
                    }

                    // Only RESUME moves on to PLAYING, so a state such as COMPLETE set meanwhile
                    // by another thread is kept.
                    synchronized (playState)
                    {
                        if (playState == PlayState.RESUME)
                        {
                            playState = PlayState.PLAYING;
                        }
                    }

                }
                else if (playState == PlayState.SKIP_COMMAND)
                {

                    // Skip: stops the clip, removes its command and frees the player, then drops
                    // focus and returns to READY so the next head plays; with no player the head
                    // stays queued and is tried again from READY.
                    try {
                        if (mediaPlayer != null) {
                            mediaPlayer.stop();
                            commandQueue.poll();

                            if (mediaPlayer != null)
                            {
                                mediaPlayer.release();
                                mediaPlayer = null;
                            }
                        }
                    } catch (IllegalStateException ise) {}

                    Log.d("VoiceFeedbackManager", "RELEASE audio focus");
                    playbackObservable.setPlaybackState(PlaybackState.STOP);
                    try
                    {
                        handler.removeCallbacksAndMessages(null);
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }

                    focusState = AudioManager.AUDIOFOCUS_LOSS;
                    powerSongActive = false;
                    audioManager.abandonAudioFocus(VoiceFeedbackManager.this);

                    synchronized (playState) {
                        playState = PlayState.READY;
                    }

                }
            }

        }
    }

    /**
     * Runs on the watchdog thread when a command's deadline passes; it gives up focus and reports
     * STOP but leaves playState and the player untouched.
     */
    private class FocusResetRunnable implements Runnable
    {

        @Override
        public void run()
        {
            playbackObservable.setPlaybackState(PlaybackState.STOP);

            Log.d("VoiceFeedbackManager", "RELEASE audio focus");
            playbackObservable.setPlaybackState(PlaybackState.STOP);
            try
            {
                handler.removeCallbacksAndMessages(null);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }

            // Resetting focusState makes the next command request focus again instead of reusing
            // it.
            focusState = AudioManager.AUDIOFOCUS_LOSS;
            powerSongActive = false;
            audioManager.abandonAudioFocus(VoiceFeedbackManager.this);

        }

    }

    /**
     * Creates the player up front; no thread runs until start.
     */
    public VoiceFeedbackManager(final Context context) {
        super();
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.mediaPlayer = configurePlayer(null);
    }

    /**
     * Clears leftover commands, then starts a worker if none is alive and a watchdog thread if
     * none is alive; release dereferences handlerThread, so it relies on start having run.
     */
    public final void start()
    {
        commandQueue.clear();

        if (workerThread == null || !workerThread.isAlive())
        {
            workerThread = new Thread(new VoiceFeedbackRunnable(), "MediaPlayerWorker");

            // READY is set before the thread starts, since a first pass in NOT_READY would run the
            // release path and exit.
            synchronized (playState)
            {
                playState = PlayState.READY;
            }

            workerThread.start();
        }

        if (handlerThread == null || !handlerThread.isAlive())
        {
            handlerThread = new HandlerThread("MediaVolumeWatchdog");
            // Daemon, so this thread alone does not keep the process's JVM running.
            handlerThread.setDaemon(true);
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }
    }

    /**
     * Sets NOT_READY and wakes the worker, which then frees the player and focus and exits;
     * quitting the looper drops any focus reset still pending on it.
     */
    public final void release()
    {
        synchronized (playState)
        {
            playState = PlayState.NOT_READY;
        }

        notifyWorker();
        handlerThread.quit();
        handlerThread = null;
    }

    public final boolean isWorkerAlive()
    {
        return workerThread != null && workerThread.isAlive();
    }

    /**
     * True only in PLAYING; a paused or resuming clip counts as not playing.
     */
    public final boolean isPlaying()
    {
        return playState == PlayState.PLAYING;
    }

    /**
     * Acts only while a power song plays; the skip takes effect only if the worker is PLAYING or
     * PAUSE, but the flag and the reported state are cleared either way.
     */
    public final void stopPowerSong()
    {

        if (powerSongActive)
        {
            requestSkip();
            powerSongActive = false;
            playbackObservable.setPlaybackState(PlaybackState.STOP);
        }
    }

    /**
     * Replaces everything queued with this command and sets READY, so the worker's next pass
     * resets the player and cuts off the current clip; enqueue's checks still apply, so with
     * feedback disabled or during a call the queue ends empty and nothing plays.
     */
    public final void interruptAndPlay(VoiceCommand command)
    {
        if (playState != PlayState.NOT_READY)
        {

            command.setInterrupting(true);

            commandQueue.clear();

            enqueue(command, false);
            synchronized (playState)
            {
                playState = PlayState.READY;
            }
        }

        notifyWorker();
    }

    /**
     * Moves a PLAYING or PAUSE worker to SKIP_COMMAND and wakes it; returns whether the state
     * changed, and any other state is left alone.
     */
    private boolean requestSkip()
    {

        boolean playStateChanged = false;
        synchronized (playState) {
            if (playState == PlayState.PLAYING || playState == PlayState.PAUSE) {
                playState = PlayState.SKIP_COMMAND;
                playStateChanged = true;
            }
        }

        if (playStateChanged) {
            notifyWorker();
        }

        return playStateChanged;
    }

    /**
     * Wakes the worker if it waits on its monitor; the field is checked again inside the lock
     * because the worker may have cleared it while exiting.
     */
    final void notifyWorker()
    {
        if (workerThread != null) {
            synchronized (workerThread) {
                if (workerThread != null) {
                    workerThread.notify();
                }

            }
        }
    }

    /**
     * Like interruptAndPlay, but applied in every state, NOT_READY included, and without marking
     * the command as interrupting.
     */
    public final void interruptAndPlayQueued(VoiceCommand command, boolean broadcastEvent)
    {

        commandQueue.clear();

        enqueue(command, false);

        synchronized (playState)
        {
            playState = PlayState.READY;
        }

        notifyWorker();
    }

    /**
     * Adds a batch at the tail when the list is non-empty, feedback is enabled or broadcastEvent
     * is set, and no call is in progress; unlike enqueue, power songs get no exception from the
     * enabled setting.
     */
    public final void enqueueCommands(List<VoiceCommand> commands, boolean broadcastEvent)
    {

        if (commands != null && commands.size() > 0 &&
                (ViewModel.getInstance().getSettingsViewModel().getVoiceFeedbackSettings().enabled.get().booleanValue() || broadcastEvent) &&
                audioManager.getMode() != AudioManager.MODE_IN_CALL)
        {
            // For each new command that disallows duplicates, matching queued commands are removed
            // first; the queue's iterator allows removal during the loop, and duplicates inside
            // the new list itself are kept.
            if (!commandQueue.isEmpty())
            {
                for (VoiceCommand newCommand : commands)
                {
                    if (!newCommand.allowsDuplicates())
                    {
                        for (VoiceCommand queued : commandQueue)
                        {
                            if (queued.isSameAs(newCommand))
                            {
                                commandQueue.remove(queued);
                            }
                        }
                    }
                }
            }

            if (!commands.isEmpty())
            {
                commandQueue.addAll(commands);
                notifyWorker();

            }
        }
    }

    /**
     * Adds one command at the tail; power songs bypass the enabled setting, but nothing is queued
     * for null or during a phone call.
     */
    public final void enqueue(VoiceCommand command, boolean broadcastEvent)
    {
        boolean voiceFeedBackEnabled = ViewModel.getInstance().getSettingsViewModel().getVoiceFeedbackSettings().enabled.get().booleanValue();

        if (command != null && (voiceFeedBackEnabled || broadcastEvent || command.isPowerSong()) &&
                audioManager.getMode() != AudioManager.MODE_IN_CALL)
        {

            // Queued matches of a command that disallows duplicates are removed, so the newest
            // copy takes their place at the end.
            if (!commandQueue.isEmpty() && !command.allowsDuplicates())
            {
                for (VoiceCommand queued : commandQueue)
                {
                    if (queued.isSameAs(command))
                    {
                        commandQueue.remove(queued);
                    }
                }
            }

            commandQueue.add(command);
            notifyWorker();
        }
    }

    /**
     * Returns a player in the idle state: a new one gets the completion listener once, and every
     * call resets it so a fresh data source can be set.
     */
    private MediaPlayer configurePlayer(MediaPlayer mp)
    {

        if (mp == null)
        {
            mp = new MediaPlayer();
            mp.setOnCompletionListener(new OnCompletionListener()
            {

                @Override
                public void onCompletion(MediaPlayer player)
                {
                    // Marks COMPLETE and wakes the worker, which then finishes the command and
                    // moves to the next.
                    if (playState != null) {
                        synchronized (playState) {
                            playState = PlayState.COMPLETE;
                        }
                    }
                    notifyWorker();
                }
            });
        }

        mp.reset();

        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);

        // A partial wake lock keeps the CPU running while a clip plays with the screen off.
        mp.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);

        return mp;
    }

    /**
     * Maps focusState to playback: full or transient loss stops the active clip, a duck request
     * mutes it, and any held focus sets the configured volume.
     */
    private void applyVolume()
    {
        if (mediaPlayer == null) {
            return;
        }

        switch (focusState)
        {
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // A loss only stops a clip in progress; READY and NOT_READY are left as they are.
                boolean notifyWorker = false;
                synchronized (playState)
                {
                    if (playState != PlayState.NOT_READY && playState != PlayState.READY)
                    {
                        playState = PlayState.STOP;
                        notifyWorker = true;
                    }
                }

                if (notifyWorker) {
                    notifyWorker();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Ducking is done by muting, not by lowering the level.
                mediaPlayer.setVolume(0f, 0f);
                break;
            default:
                // The 0 to 100 setting is mapped on a log curve, 1 - ln(100 - v) / ln(100): 0
                // gives 0, 50 about 0.15, 90 gives 0.5 and 99 gives 1.
                int rawVolume = ViewModel.getInstance().getSettingsViewModel().getVoiceFeedbackSettings().volume.get().intValue();
                float volume;
                // Values of 100 or more are clamped to full volume, since 100 - v would be zero or
                // negative and the logarithm would not be finite.
                if (rawVolume >= 100)
                {
                    volume = 1;
                }
                else
                {
                    volume = (float) (1 - (Math.log(100 - rawVolume) / Math.log(100)));
                }

                mediaPlayer.setVolume(volume, volume);
        }
    }

    /**
     * Records the new focus; any other value, such as a transient gain, falls to default and
     * leaves focusState unchanged. Volume is applied only while PLAYING; in other states the
     * stored focus takes effect at the next applyVolume call.
     */
    @Override
    public void onAudioFocusChange(int focusChange)
    {
        switch (focusChange)
        {
            case AudioManager.AUDIOFOCUS_GAIN:
                focusState = AudioManager.AUDIOFOCUS_GAIN;
                Log.d("VoiceFeedbackManager", "AUDIOFOCUS_GAIN");
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                focusState = AudioManager.AUDIOFOCUS_LOSS;
                Log.d("VoiceFeedbackManager", "AUDIOFOCUS_LOSS");
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                focusState = AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK;
                Log.d("VoiceFeedbackManager", "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                focusState = AudioManager.AUDIOFOCUS_LOSS_TRANSIENT;
                Log.d("VoiceFeedbackManager", "AUDIOFOCUS_LOSS_TRANSIENT");
                break;

            default:
                break;

        }

        if (isPlaying())
        {
            applyVolume();
        }
    }

}
