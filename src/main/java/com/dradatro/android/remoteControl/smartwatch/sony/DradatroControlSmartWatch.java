/*
 * Draws the watch display for a fitness session remote. publishData picks a screen from the screen
 * state it is given. Each draw method inflates a layout into a fixed-size parent, fills its views
 * from the session data and the delegate's GPS flag, renders it into a new bitmap and passes that
 * bitmap to showBitmap. While a session runs, three data screens are available, and onSwipe moves
 * mainScreenNumber between them; publishData reads that number on its next call, so a swipe
 * changes the view only when the next data update arrives. Touch, connection and lifecycle
 * handling come from SmartWatchControlBase.
 */
package com.dradatro.android.remoteControl.smartwatch.sony;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradatro.android.remoteControl.AppcessoryInterface;
import com.dradatro.android.remoteControl.RemoteControlSessionData;
import com.dradatro.android.roadbike.lite.R;
import com.dradatro.android.viewmodel.RemoteControlViewModel;
import com.dradatro.android.viewmodel.converter.DISTANCEFORMAT;
import com.dradatro.android.viewmodel.converter.HRFORMAT;
import com.dradatro.android.viewmodel.converter.PACEFORMAT;
import com.dradatro.android.viewmodel.converter.SPEEDFORMAT;
import com.dradatro.android.viewmodel.converter.TIMEFORMAT;

public class DradatroControlSmartWatch extends SmartWatchControlBase implements AppcessoryInterface {

    /**
     * Which running-session screen (1, 2 or 3) publishData draws; it starts at 1 and only onSwipe
     * changes it, so it keeps its value across pauses and across new sessions.
     */
    private int mainScreenNumber;
    /**
     * Most recently drawn frame; every draw method replaces it with a new bitmap before rendering.
     */
    private Bitmap bitmap;

    DradatroControlSmartWatch(final String hostAppPackageName, final Context context) {
        super(context, hostAppPackageName);

        // These sizes come from the same dimension resources that DradatroRegistrationInformation
        // compares against, so a display is only accepted when its size matches these values
        // exactly.
        width = getSupportedControlWidth(mContext);
        height = getSupportedControlHeight(mContext);

        mainScreenNumber = 1;

        handler = new Handler();
    }

    /**
     * Static, so it can be called without an instance, as the registration size check does; the
     * value is in pixels.
     */
    public static int getSupportedControlWidth(Context context) {
        return context.getResources().getDimensionPixelSize(
                R.dimen.smart_watch_control_width);
    }

    public static int getSupportedControlHeight(Context context) {
        return context.getResources().getDimensionPixelSize(
                R.dimen.smart_watch_control_height);
    }

    /**
     * resets the connection retry counter
     */
    @Override
    public void reset() {
        // With retries back at 0, ConnectionRunnable gets its full budget of
        // MAX_CONNECTION_RETRIES polls on the next establishConnection; mainScreenNumber is left
        // untouched.
        retries = 0;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Drawn directly here without any delegate, so the splash appears even while the
        // connection polling started by the base onStart is still running.
        drawSplashScreen();
    }

    @Override
    public void onSwipe(int direction) {
        super.onSwipe(direction);

        // swipe direction 2 moves to the next screen, 3 to the previous one
        if (delegate != null && delegate.getCurrentScreenState() == RemoteControlViewModel.ScreenState.MAIN_SESSION_RUNNING) {
            if (mainScreenNumber == 1) {
                if (2 == direction) {
                    mainScreenNumber = 2;
                }
            } else if (mainScreenNumber == 2) {
                if (3 == direction) {
                    mainScreenNumber = 1;
                } else if (2 == direction) {
                    mainScreenNumber = 3;
                }
            } else if (mainScreenNumber == 3) {
                if (3 == direction) {
                    mainScreenNumber = 2;
                }
            }
        }
    }

    @Override
    public void publishData(RemoteControlSessionData controlSessionData, RemoteControlViewModel.ScreenState screenState) {
        // Only the running and history screens read controlSessionData, so for the other states it
        // is never dereferenced.
        switch (screenState) {
            case SPLASH_SCREEN:
                drawSplashScreen();
                break;
            case MAIN:
                drawNewSessionScreen();
                break;
            case MAIN_SESSION_RUNNING:
                // The data screen shown follows the swipe position held in mainScreenNumber.
                if (mainScreenNumber == 1) {
                    drawFirstMainScreen(controlSessionData);
                } else if (mainScreenNumber == 2) {
                    drawSecondMainScreen(controlSessionData);
                } else if (mainScreenNumber == 3) {
                    drawThirdMainScreen(controlSessionData);
                }
                break;
            case MAIN_SESSION_PAUSED:
                drawPauseScreen();
                break;
            case HISTORY:
                drawSummaryScreen(controlSessionData);
                break;
            // Any state not listed above shows the look-at-phone layout.
            default:
                drawAttentionScreen();
                break;
        }
        Log.i(LOG_TAG, "draw screen number: " + screenState);
    }

    /**
     * draws the first main screen during the session
     */
    private void drawFirstMainScreen(RemoteControlSessionData controlSessionData) {
        // Each frame gets a new bitmap at the control size, in the alpha-less RGB_565 format from
        // the base class.
        this.bitmap = Bitmap.createBitmap(width, height, BITMAP_CONFIG);
        bitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);

        LinearLayout extensionLayout = new LinearLayout(mContext);
        extensionLayout.setLayoutParams(new ViewGroup.LayoutParams(this.width, this.height));

        // inflate with a non-null parent attaches the layout to that parent and returns the
        // parent, so screenLayout is the fixed-size extensionLayout and findViewById searches the
        // inflated content under it.
        LinearLayout screenLayout = (LinearLayout) LinearLayout.inflate(mContext, R.layout.smartwatch_time_km,
                extensionLayout);

        // gps_1 is shown only when a delegate is registered and reports a signal; otherwise,
        // including before any connection, gps_2 is shown.
        if (delegate != null && delegate.isGpsSignalAvailable()) {
            ((ImageView) screenLayout.findViewById(R.id.smartwatchIconGpsTime))
                    .setImageResource(R.drawable.smartwatch_icon_gps_1);
        } else {
            ((ImageView) screenLayout.findViewById(R.id.smartwatchIconGpsTime))
                    .setImageResource(R.drawable.smartwatch_icon_gps_2);
        }

        ((TextView) screenLayout.findViewById(R.id.smartwatchTextViewDuration))
                .setText(TIMEFORMAT.formatValue(Math.min(controlSessionData.getElapsedTime(), 3599999L * 1000L),
                        "hh:mm:ss"));

        // Distance is capped at 9999999 before formatting, just as elapsed time above is capped at
        // 3599999L * 1000L, so larger values show as the cap.
        final TextView distanceNumberTextView = ((TextView) screenLayout.findViewById(R.id.smartwatchTextViewDistance));
        distanceNumberTextView
                .setText(DISTANCEFORMAT.formatValue(Math.min(controlSessionData.getDistance(), 9999999), controlSessionData.getSessionRunning(), 2));

        final TextView distanceDimTextView = ((TextView) screenLayout.findViewById(R.id.smartwatchTextDistance));
        if (controlSessionData.getSessionRunning()) {
            distanceDimTextView.setText(R.string.km_short);
        } else {
            distanceDimTextView.setText(R.string.miles_short);
        }

        // Measure, layout at the measured size, then draw onto a canvas backed by the bitmap;
        // without the layout step the views would have no bounds and nothing would be drawn.
        screenLayout.measure(width, height);
        screenLayout.layout(0, 0, screenLayout.getMeasuredWidth(), screenLayout.getMeasuredHeight());
        screenLayout.draw(new Canvas(bitmap));

        // showBitmap, inherited from the Sony ControlExtension, sends the finished frame to the
        // watch.
        showBitmap(bitmap);
    }

    /**
     * draws the second main screen during the session
     */
    private void drawSecondMainScreen(RemoteControlSessionData controlSessionData) {
        // Same render pipeline as drawFirstMainScreen, using the pace layout and its own view ids.
        this.bitmap = Bitmap.createBitmap(width, height, BITMAP_CONFIG);
        bitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);

        LinearLayout extensionLayout = new LinearLayout(mContext);
        extensionLayout.setLayoutParams(new ViewGroup.LayoutParams(this.width, this.height));

        LinearLayout screenLayout = (LinearLayout) LinearLayout
                .inflate(mContext, R.layout.smartwatch_pace_bpm, extensionLayout);

        if (delegate != null && delegate.isGpsSignalAvailable()) {
            ((ImageView) screenLayout.findViewById(R.id.smartwatchIconGpsPace))
                    .setImageResource(R.drawable.smartwatch_icon_gps_1);
        } else {
            ((ImageView) screenLayout.findViewById(R.id.smartwatchIconGpsPace))
                    .setImageResource(R.drawable.smartwatch_icon_gps_2);
        }

        ((TextView) screenLayout.findViewById(R.id.smartwatchTextViewPace))
                .setText(PACEFORMAT.formatValue(Math.min(controlSessionData.getPace(), 5999f * 1000f), controlSessionData.getSessionRunning(), "mm:ss"));

        ((TextView) screenLayout.findViewById(R.id.smartwatchTextViewBpm))
                .setText(HRFORMAT.formatValue(mContext, Math.min(controlSessionData.getLapCount(), 250)));

        screenLayout.measure(width, height);
        screenLayout.layout(0, 0, screenLayout.getMeasuredWidth(), screenLayout.getMeasuredHeight());
        screenLayout.draw(new Canvas(bitmap));

        showBitmap(bitmap);
    }

    /**
     * draws the third main screen during the session
     */
    private void drawThirdMainScreen(RemoteControlSessionData controlSessionData) {
        // Same render pipeline again, using the speed layout; the speed value is capped at 999
        // before formatting.
        this.bitmap = Bitmap.createBitmap(width, height, BITMAP_CONFIG);
        bitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);

        LinearLayout extensionLayout = new LinearLayout(mContext);
        extensionLayout.setLayoutParams(new ViewGroup.LayoutParams(this.width, this.height));

        LinearLayout screenLayout = (LinearLayout) LinearLayout
                .inflate(mContext, R.layout.smartwatch_kmh_cal, extensionLayout);

        if (delegate != null && delegate.isGpsSignalAvailable()) {
            ((ImageView) screenLayout.findViewById(R.id.smartwatchIconGpsKmh))
                    .setImageResource(R.drawable.smartwatch_icon_gps_1);
        } else {
            ((ImageView) screenLayout.findViewById(R.id.smartwatchIconGpsKmh))
                    .setImageResource(R.drawable.smartwatch_icon_gps_2);
        }

        ((TextView) screenLayout.findViewById(R.id.smartwatchTextViewSpeed))
                .setText(SPEEDFORMAT.formatValue(Math.min(controlSessionData.getSpeed(), 999f), controlSessionData.getSessionRunning()));

        final TextView speedTextView = ((TextView) screenLayout.findViewById(R.id.smartwatchTextSpeed));
        if (controlSessionData.getSessionRunning()) {
            speedTextView.setText(R.string.kph);
        } else {
            speedTextView.setText(R.string.mph);
        }

        ((TextView) screenLayout.findViewById(R.id.smartwatchTextViewCal))
                .setText(String.valueOf(controlSessionData.getHeartRate()));

        screenLayout.measure(width, height);
        screenLayout.layout(0, 0, screenLayout.getMeasuredWidth(), screenLayout.getMeasuredHeight());
        screenLayout.draw(new Canvas(bitmap));

        showBitmap(bitmap);
    }

    /**
     * draws the attention screen
     */
    private void drawAttentionScreen() {
        // Static layout; drawScreenForLayout fills no views for it.
        drawScreenForLayout(R.layout.smartwatch_look_phone);
    }

    /**
     * draws the history menu screen
     */
    private void drawSummaryScreen(RemoteControlSessionData controlSessionData) {
        // Uses the same caps as the first data screen for time and distance; the value in the cal
        // field is capped at 99999.
        this.bitmap = Bitmap.createBitmap(width, height, BITMAP_CONFIG);
        bitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);

        LinearLayout extensionLayout = new LinearLayout(mContext);
        extensionLayout.setLayoutParams(new ViewGroup.LayoutParams(this.width, this.height));

        LinearLayout screenLayout = (LinearLayout) LinearLayout
                .inflate(mContext, R.layout.smartwatch_session_summary, extensionLayout);

        ((TextView) screenLayout.findViewById(R.id.smartwatchSummaryTextViewDuration))
                .setText(TIMEFORMAT.formatValue(Math.min(controlSessionData.getElapsedTime(), 3599999L * 1000L), "hh:mm:ss"));

        final TextView distanceNumberTextView = ((TextView) screenLayout.findViewById(R.id.smartwatchSummaryTextViewDistance));
        distanceNumberTextView.setText(DISTANCEFORMAT.formatValue(Math.min(controlSessionData.getDistance(), 9999999), controlSessionData.getSessionRunning(), 2));

        final TextView distanceDimTextView = ((TextView) screenLayout.findViewById(R.id.smartwatchSummaryTextDistance));
        if (controlSessionData.getSessionRunning()) {
            distanceDimTextView.setText(R.string.km_short);
        } else {
            distanceDimTextView.setText(R.string.miles_short);
        }

        ((TextView) screenLayout.findViewById(R.id.smartwatchSummaryTextViewCal))
                .setText(String.valueOf(Math.min(controlSessionData.getHeartRate(), 99999)));

        screenLayout.measure(width, height);
        screenLayout.layout(0, 0, screenLayout.getMeasuredWidth(), screenLayout.getMeasuredHeight());
        screenLayout.draw(new Canvas(bitmap));

        showBitmap(bitmap);
    }

    /**
     * draws the pause screen menu
     */
    private void drawPauseScreen() {
        drawScreenForLayout(R.layout.smartwatch_pause);
    }

    /**
     * draws the new session menu
     */
    private void drawNewSessionScreen() {
        drawScreenForLayout(R.layout.smartwatch_new_session_first);
    }

    /**
     * draws a static screen from the given layout
     *
     * @param layoutId the layout resource to inflate
     */
    private void drawScreenForLayout(int layoutId) {

        // Shared by the splash, new-session, pause and attention screens; it fills no text, only
        // the GPS icon on the new-session layout.
        bitmap = Bitmap.createBitmap(width, height, BITMAP_CONFIG);
        bitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);

        LinearLayout extensionLayout = new LinearLayout(mContext);
        extensionLayout.setLayoutParams(new ViewGroup.LayoutParams(this.width, this.height));

        LinearLayout screenLayout = (LinearLayout) LinearLayout.inflate(mContext, layoutId, extensionLayout);

        /* hook into new session screen */
        if (layoutId == R.layout.smartwatch_new_session_first) {
            // The GPS icon is set only for the new-session layout; the other layouts are drawn
            // exactly as their resources define them.
            if (delegate != null && delegate.isGpsSignalAvailable()) {
                ((ImageView) screenLayout.findViewById(R.id.smartwatchIconGpsFirst))
                        .setImageResource(R.drawable.smartwatch_icon_gps_1);
            } else {
                ((ImageView) screenLayout.findViewById(R.id.smartwatchIconGpsFirst))
                        .setImageResource(R.drawable.smartwatch_icon_gps_2);
            }
        }
        screenLayout.measure(width, height);
        screenLayout.layout(0, 0, screenLayout.getMeasuredWidth(), screenLayout.getMeasuredHeight());
        screenLayout.draw(new Canvas(bitmap));

        showBitmap(bitmap);
    }

    private void drawSplashScreen() {
        drawScreenForLayout(R.layout.smartwatch_splash_screen);
    }

    @Override
    public SmartWatchVersion getSmartWatchVersion() {
        // Makes the base onTouch split the pause screen on the x axis, with the right half meaning
        // stop and the left half meaning resume.
        return SmartWatchVersion.SMARTWATCH;
    }

    @Override
    protected AppcessoryType getAppcessoryType() {
        // Key under which the delegate registers this control and later removes it.
        return AppcessoryType.SONY;
    }

}
