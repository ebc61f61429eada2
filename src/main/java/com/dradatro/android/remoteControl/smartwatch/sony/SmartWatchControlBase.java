/*
 * Shared base for the Sony watch controls: it links a control to the app's remote-control view
 * model, handles lifecycle callbacks and turns taps into session commands. onStart calls
 * establishConnection, which opens the login screen when no user is logged in and then polls
 * through ConnectionRunnable on the handler. Once a user is logged in, onConnectionEstablished
 * stores the delegate and registers the control under getAppcessoryType. onTouch, onResume and
 * onDestroy all act through that delegate, and each callback logs and swallows exceptions instead
 * of throwing.
 */
package com.dradatro.android.remoteControl.smartwatch.sony;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import com.dradatro.android.DradatroConfiguration;
import com.dradatro.android.activities.BoltLoginActivity;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.remoteControl.AppcessoryCommunicationDelegate;
import com.dradatro.android.remoteControl.AppcessoryInterface;
import com.dradatro.android.viewmodel.RemoteControlViewModel;
import com.dradatro.android.viewmodel.DradatroViewModel;
import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;
import com.sonyericsson.extras.liveware.extension.util.control.ControlTouchEvent;

public abstract class SmartWatchControlBase extends ControlExtension implements AppcessoryInterface {

    /**
     * 16 bits per pixel with no alpha channel; subclasses create every frame in this format.
     */
    protected static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.RGB_565;
    protected static final String LOG_TAG = "SmartWatch";
    /**
     * Delay in ms before each connection poll, including the first.
     */
    protected static final int SPLASH_SCREEN_TIME = 1500; // in ms
    /**
     * With retries starting at 0, at most five polls run before polling stops.
     */
    protected static final int MAX_CONNECTION_RETRIES = 5;

    /**
     * Counts failed polls; only a subclass reset() clears it, so a later establishConnection
     * without a reset gets a single poll.
     */
    protected int retries = 0;
    protected int width;
    protected int height;
    /**
     * Set on connection and cleared in onDestroy; onStart starts polling only while it is false.
     */
    protected boolean isConnected = false;
    protected AppcessoryCommunicationDelegate delegate;
    protected Handler handler = new Handler();
    /**
     * Time of the last handled tap for the 500 ms debounce in onTouch; it starts at 0, so the
     * first tap always passes.
     */
    private long timestamp;

    public SmartWatchControlBase(Context context, String hostAppPackageName) {
        super(context, hostAppPackageName);

    }

    /**
     * opens the login screen if needed and polls until the remote control is available
     */
    protected void establishConnection() {
        try {
            if (!ApplicationStatus.getInstance().isUserLoggedIn(mContext)) {
                Intent loginIntent = new Intent(mContext, BoltLoginActivity.class);
                loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(loginIntent);
            }
            // Polling starts even when the login screen was just opened, so logging in within the
            // retry window connects the watch without another start.
            handler.postDelayed(new ConnectionRunnable(), SPLASH_SCREEN_TIME);
        } catch (Exception e) {
            Log.e("dradatro", e.getMessage(), e);
        }
    }

    @Override
    public void onStart() {
        try {
            super.onStart();

            if (!isConnected) {
                establishConnection();
            }

        } catch (Exception e) {
            Log.e("dradatro", e.getMessage(), e);
        }
    }

    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
            // Drops any pending ConnectionRunnable so no connection is made after the control is
            // destroyed.
            handler.removeCallbacksAndMessages(null);
            isConnected = false;
            if (delegate != null)
                delegate.removeControl(getAppcessoryType());
        } catch (Exception e) {
            Log.e("dradatro", e.getMessage(), e);
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();

            if (delegate != null) {
                delegate.requestRefreshScreen();
            }

        } catch (Exception e) {
            Log.e("dradatro", e.getMessage(), e);
        }
    }

    @Override
    public void onTouch(ControlTouchEvent event) {
        try {
            super.onTouch(event);

            // Only events whose action equals 2 are handled; every other event is ignored.
            if (event.getAction() == 2) {
                long timestampNow = System.currentTimeMillis();

                // Taps less than 500 ms after the last handled one are dropped: with taps at 1000,
                // 1300 and 1600, the 1300 tap is dropped and the 1600 tap is handled, since the
                // stored timestamp stays at 1000.
                if (timestampNow - timestamp > 500) {
                    timestamp = timestampNow;
                    // The vibration confirms the tap before any command is sent, even when no
                    // delegate is connected.
                    startVibrator(100, 100, 1);

                    if (delegate != null) {
                        switch (delegate.getCurrentScreenState()) {
                            case MAIN:
                                // A session starts only when the configuration reports smartwatch
                                // support; otherwise the tap just vibrates.
                                if (((DradatroConfiguration) ApplicationStatus.getInstance().getConfiguration()).hasSmartwatch()) {
                                    delegate.onStartSession();
                                }

                                break;
                            case MAIN_SESSION_RUNNING:
                                delegate.onPauseSession();

                                break;
                            case MAIN_SESSION_PAUSED:
                                switch (getSmartWatchVersion()) {
                                    case SMARTWATCH:
                                        // With a width of 128, a tap at x 65 stops the session and
                                        // a tap at x 64 resumes it.
                                        if (event.getX() > this.width / 2) {
                                            delegate.onStopSession();
                                        } else {
                                            delegate.onResumeSession();
                                        }
                                        break;

                                    case SMARTWATCH_TWO:
                                        // SMARTWATCH_TWO splits on height instead, and clears the
                                        // retry counter after stopping.
                                        if (event.getY() > this.height / 2) {
                                            delegate.onStopSession();
                                            reset();
                                        } else {
                                            delegate.onResumeSession();
                                        }
                                        break;
                                }
                                break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e("dradatro", e.getMessage(), e);
        }
    }

    public void onConnectionEstablished(AppcessoryCommunicationDelegate delegate) {
        if (delegate != null) {
            try {
                // Marked connected before registering, so a later onStart does not poll again even
                // if addControl throws.
                isConnected = true;
                this.delegate = delegate;
                this.delegate.addControl(getAppcessoryType(), this);
                this.delegate.requestRefreshScreen();
            } catch (Exception e) {
                Log.e("dradatro", e.getMessage(), e);
            }
        }
    }

    public void disconnect() {
        try {
            stopRequest();
        } catch (Exception e) {
            Log.e("dradatro", e.getMessage(), e);
        }
    }

    @Override
    public void destroyWatchApp() {
        try {
            stopRequest();
        } catch (Exception e) {
            Log.e("dradatro", e.getMessage(), e);
        }
    }

    public abstract void reset();

    public abstract SmartWatchVersion getSmartWatchVersion();

    protected abstract AppcessoryType getAppcessoryType();

    public enum SmartWatchVersion {
        SMARTWATCH, SMARTWATCH_TWO,
    }

    private class ConnectionRunnable implements Runnable {

        @Override
        public void run() {
            try {
                // A logged-in user is the only condition checked; the view model's remote-control
                // delegate is then used as the connection.
                if (ApplicationStatus.getInstance().isUserLoggedIn(mContext)) {
                    RemoteControlViewModel remoteControlViewModel = DradatroViewModel.getInstance().getRemoteControlViewModel();
                    onConnectionEstablished(remoteControlViewModel);
                } else {
                    retries++;
                    // Reposts itself while retries stays below MAX_CONNECTION_RETRIES. Starting
                    // from 0, the fifth failure raises retries to 5 and polling ends, about 7.5 s
                    // after the first post.
                    if (retries < MAX_CONNECTION_RETRIES) {
                        handler.postDelayed(new ConnectionRunnable(), SPLASH_SCREEN_TIME);
                    }
                }
            } catch (Exception e) {
                Log.e("dradatro", e.getMessage(), e);
            }
        }
    }
}
