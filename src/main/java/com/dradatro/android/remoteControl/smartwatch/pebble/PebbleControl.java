package com.dradatro.android.remoteControl.smartwatch.pebble;

import android.content.Context;

import com.getpebble.android.kit.Constants;
import com.getpebble.android.kit.PebbleKit;
import com.getpebble.android.kit.util.PebbleDictionary;
import com.dradatro.android.common.util.debug.Log;
import com.dradatro.android.remoteControl.AppcessoryCommunicationDelegate;
import com.dradatro.android.remoteControl.AppcessoryInterface;
import com.dradatro.android.remoteControl.RemoteControlSessionData;
import com.dradatro.android.util.ValueFormatterUtil;
import com.dradatro.android.viewmodel.RemoteControlViewModel;

/**
 * Process-wide singleton linking the session to the PebbleKit sports app. destroy clears the
 * instance, so the next getInstance builds a new one.
 */
public class PebbleControl implements AppcessoryInterface {

    private static final String TAG = "PebbleControl";

    private static PebbleControl instance = null;

    private Context context = null;
    AppcessoryCommunicationDelegate smartwatchDelegate;

    private PebbleKit.PebbleDataReceiver sportsDataHandler = null;

    private PebbleControl(Context context) {
        // Holds the application context so the singleton keeps no activity alive.
        this.context = context.getApplicationContext();
    }

    public static PebbleControl getInstance(Context context) {
        if (instance == null) {
            instance = new PebbleControl(context);
        }
        return instance;
    }

    @Override
    public void publishData(final RemoteControlSessionData data, RemoteControlViewModel.ScreenState screenState) {
        // Nothing is sent while no watch is connected.
        if (PebbleKit.isWatchConnected(context)) {
            boolean isMetric = true;
            // Without data the state is forced to PHONE_ATTENTION, which goes to the default
            // branch. So null data is never dereferenced, and the metric flag stays true.
            if (data == null) {
                screenState = RemoteControlViewModel.ScreenState.PHONE_ATTENTION;
            } else
                isMetric = data.getSessionRunning();
            Log.d(TAG, "Screen: " + screenState);
            switch (screenState) {
                case HISTORY:
                case MAIN_SESSION_RUNNING:
                case SAVE_SESSION:
                case MAIN_SESSION_PAUSED:
                    sendDataToPebble(data.getElapsedTime(), data.getDistance(), data.getPace(), isMetric);
                    break;
                // Every other screen sends zero time, distance and pace together with the current
                // metric flag.
                default:
                    sendDataToPebble(0, 0, 0, isMetric);
                    break;
            }

        }
    }

	/*
     * Sends the formatted elapsed time, distance and pace to the Pebble sports app
	 */

    private void sendDataToPebble(final long elapsedTime, final float distance, final float pace, boolean isMetric) {
        String timeFormatted = ValueFormatterUtil.formatDuration(elapsedTime);
        String distanceFormatted = ValueFormatterUtil.formatDistance(distance, isMetric);
        String paceFormatted = ValueFormatterUtil.formatPace(pace, isMetric);

        PebbleDictionary pebbleData = new PebbleDictionary();
        // The watch reads values by these keys, for time, distance, pace and units.
        // Keys and types must stay as the sports app expects them.
        pebbleData.addString(Constants.SPORTS_TIME_KEY, timeFormatted);
        pebbleData.addString(Constants.SPORTS_DISTANCE_KEY, distanceFormatted);
        pebbleData.addString(Constants.SPORTS_DATA_KEY, paceFormatted);
        pebbleData.addUint8(Constants.SPORTS_UNITS_KEY, (byte) (isMetric ? Constants.SPORTS_UNITS_METRIC : Constants.SPORTS_UNITS_IMPERIAL));
        PebbleKit.sendDataToPebble(context, Constants.SPORTS_UUID, pebbleData);

        Log.d(TAG, "Published Data to Pebble-Watch. " + timeFormatted + " " + distanceFormatted + " " + paceFormatted);
    }


    /*
     * Registers this control at the delegate and starts the sports app on the watch
     */
    public void onConnectionEstablished(AppcessoryCommunicationDelegate smartwatchDelegate) {
        // The delegate is stored before the receiver is registered, because the receiver reads it
        // on every message.
        this.smartwatchDelegate = smartwatchDelegate;
        this.smartwatchDelegate.addControl(AppcessoryType.PEBBLE, this);
        registerReceiver();
        PebbleKit.startAppOnPebble(context, Constants.SPORTS_UUID);
        Log.d(TAG, "OnConnectinEstablished.");
    }


    /*
     * Disconnects from the watch
     */

    public void disconnect() {
        destroy();
        Log.d(TAG, "Disconnect Called.");
    }

    /**
     * Watch input stops first, so no message can start or pause a session during teardown. Then
     * the watch app closes, the control leaves the delegate and the singleton is dropped.
     */
    private void destroy() {
        unregisterReceiver();
        PebbleKit.closeAppOnPebble(context, Constants.SPORTS_UUID);
        smartwatchDelegate.removeControl(AppcessoryType.PEBBLE);
        // From here on getInstance returns a new control. A caller still holding this one holds a
        // detached object.
        instance = null;
    }

    /*
     * Closes the sports app on the watch and releases this control
     */
    @Override
    public void destroyWatchApp() {
        destroy();
        Log.d(TAG, "DestroyWatchApp called.");
    }

	/*
	 * Handles start, pause and resume requests sent from the Pebble
	 */

    private void registerReceiver() {
        sportsDataHandler = new PebbleKit.PebbleDataReceiver(Constants.SPORTS_UUID) {

            @Override
            public void receiveData(final Context context, final int transactionId, final PebbleDictionary data) {

                Log.v(TAG, "PebbleDataReceiver:receiveData");
                // Always ACK
                PebbleKit.sendAckToPebble(context, transactionId);
                // Every message toggles the session and its content is ignored: start when none
                // runs, resume when paused, pause when running.
                if (smartwatchDelegate != null) {
                    if (!smartwatchDelegate.isSessionRunning()) {
                        smartwatchDelegate.onStartSession();
                    } else if (smartwatchDelegate.isSessionRunning() && smartwatchDelegate.isSessionPaused()) {
                        smartwatchDelegate.onResumeSession();
                    } else if (smartwatchDelegate.isSessionRunning() && !smartwatchDelegate.isSessionPaused()) {
                        smartwatchDelegate.onPauseSession();
                    }
                }

            }

        };
        PebbleKit.registerReceivedDataHandler(context, sportsDataHandler);
    }

    private void unregisterReceiver() {
        if (sportsDataHandler != null) {
            // The PebbleKit handler is registered as a receiver on this context and is removed
            // here. Setting it to null makes a second call do nothing.
            context.unregisterReceiver(sportsDataHandler);
            sportsDataHandler = null;
        }
    }
}
