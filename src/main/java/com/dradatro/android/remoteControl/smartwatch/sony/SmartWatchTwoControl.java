/*
 * Renders live and summary workout figures for a Sony SmartWatch 2 as bitmaps and sends them to
 * the watch. publishData stores the session data, picks a screen from the view-model screen state,
 * fills a cached layout and draws it into a new bitmap, which is then passed to showBitmap. Swipes
 * move through the main pages while a session runs, or through the history pages, wrapping at both
 * ends. These redraws use the data from the last publishData call. Layouts are inflated once per
 * screen and reused, and each later draw refreshes only their text and header. The main page count
 * drops by one when heart rate is unavailable.
 */
package com.dradatro.android.remoteControl.smartwatch.sony;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradatro.android.DradatroConfiguration;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.util.debug.Log;
import com.dradatro.android.common.view.SimpleIndicatorView;
import com.dradatro.android.remoteControl.AppcessoryInterface;
import com.dradatro.android.remoteControl.RemoteControlSessionData;
import com.dradatro.android.roadbike.lite.R;
import com.dradatro.android.util.ValueFormatterUtil;
import com.dradatro.android.viewmodel.RemoteControlViewModel;

/**
 * Gets the screen state and the GPS, heart-rate and sport-type flags from the inherited delegate,
 * and draws at the width and height fields set in the constructor.
 */
public class SmartWatchTwoControl extends SmartWatchControlBase implements AppcessoryInterface {
    /**
     * Each layout is built on the first draw of its screen and then kept, so later draws only
     * change text and the header.
     */
    private ViewGroup mainLayout;
    private ViewGroup historyLayout;
    private ViewGroup startSessionLayout;
    private ViewGroup phoneAttentionLayout;
    private ViewGroup goProLayout;
    private ViewGroup sessionPauseLayout;

    /**
     * The main, left and right view sets are looked up and filled only by drawMainScreen.
     */
    private TextView tvMain;
    private TextView tvMainLabel;
    private TextView tvMainUnit;

    private TextView tvLeft;
    private TextView tvLeftLabel;
    private TextView tvLeftUnit;

    /**
     * The middle, bottom, second-bottom and top view sets are looked up only in the history
     * layout, by drawHistory.
     */
    private TextView tvMiddle;
    private TextView tvMiddleLabel;
    private TextView tvMiddleUnit;

    private TextView tvRight;
    private TextView tvRightLabel;
    private TextView tvRightUnit;

    private TextView tvBottom;
    private TextView tvBottomLabel;
    private TextView tvBottomUnit;

    private TextView tvBottom2;
    private TextView tvBottom2Label;
    private TextView tvBottom2Unit;

    private TextView tvTop;
    private TextView tvTopLabel;
    private TextView tvTopUnit;

    private ImageView ivSportType;
    /**
     * Each draw gives these the current page index and the page count.
     */
    private SimpleIndicatorView mainIndicatorView;
    private SimpleIndicatorView historyIndicatorView;

    /**
     * Each flag is set once, when its layout is inflated. reset leaves the flags alone, so cached
     * layouts survive a reset.
     */
    private boolean mainViewInitialized;
    private boolean historyViewInitialized;
    private boolean startSessionViewInitialized;
    private boolean phoneAttentionInitialized;
    private boolean goProInitialized;
    private boolean sessionPauseViewInitialized;

    /**
     * Holds the most recently rendered bitmap. Every draw method replaces it with a new one.
     */
    private Bitmap bitmap;

    /**
     * The main index runs 0 to 4 and matches the main page constants. The history index runs 0 to
     * 2.
     */
    private int currentMainScreenState = 0;
    private int currentHistoryScreenState = 0;

    /**
     * Set on every publishData call and read by all the value-filling draws, including the redraws
     * triggered by swipes.
     */
    private RemoteControlSessionData sessionData;

    /**
     * Equals the number of main page constants below. One fewer page is offered without heart
     * rate, which removes HEARTRATE, the last index.
     */
    public static final int NUM_MAINSCREENS = 5;
    public static final int NUM_HISTORY_SCREENS = 3;

    public static final int DURATION = 0;
    public static final int PACE = 1;
    public static final int SPEED = 2;
    public static final int ELEVATION = 3;
    public static final int HEARTRATE = 4;

    public static final int HISTORY_DURATION = 0;
    public static final int HISTORY_PACE = 1;
    public static final int HISTORY_ELEVATION = 2;

    public SmartWatchTwoControl(Context context, String hostAppPackageName) {
        super(context, hostAppPackageName);

        // These must be set before any draw, because getNewBitmap, getNewLayout and finalizeBitmap
        // all size their output from them.
        this.width = getSupportedControlWidth(context);
        this.height = getSupportedControlHeight(context);

        reset();
    }

    @Override
    public void reset() {
        // Puts both page cursors back on their first page, so the next session view opens on the
        // duration pages.
        currentMainScreenState = DURATION;
        currentHistoryScreenState = HISTORY_DURATION;
    }

    public static int getSupportedControlWidth(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.smart_watch2_control_width);
    }

    public static int getSupportedControlHeight(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.smart_watch2_control_height);
    }

    @Override
    public void onStart() {
        try {
            // Shows the bundled splash image right after the base start-up. Anything thrown is
            // logged and swallowed.
            super.onStart();
            showImage(R.drawable.smartwatch2_splashscreen);
        } catch(Throwable t) {
            Log.e("dradatro", "null", t);
        }
    }

    @Override
    public void publishData(RemoteControlSessionData data, RemoteControlViewModel.ScreenState screenState) {
        // Stored before the try block, so swipe redraws see this data even if drawing it here
        // throws.
        sessionData = data;

        try {
            switch (screenState) {
                case MAIN_SESSION_RUNNING:
                    bitmap = drawMainScreen();
                    break;
                case MAIN_SESSION_PAUSED:
                    bitmap = drawSessionPaused();
                    break;
                case MAIN:
                    // In the MAIN state, the configuration decides between the start-session
                    // screen and the go-pro screen.
                    if (((DradatroConfiguration)ApplicationStatus.getInstance().getConfiguration()).hasSmartwatch()) {
                        bitmap = drawStartSession();
                    } else {
                        bitmap = drawGoPro();
                    }
                    break;
                case SPLASH_SCREEN:
                    // The splash is shown as a static image. Setting bitmap to null keeps the
                    // showBitmap call below from running.
                    showImage(R.drawable.smartwatch2_splashscreen);
                    bitmap = null;
                    break;
                case HISTORY:
                    bitmap = drawHistory();
                    break;
                default:
                    // Every screen state not listed above falls through to the check-phone screen.
                    bitmap = drawPhoneAttention();
                    break;
            }

            // If a draw throws, the catch block logs it and the watch keeps whatever it showed
            // before.
            if (bitmap != null) {
                showBitmap(bitmap);
            }
        } catch(Throwable t) {
            Log.e("dradatro", "null", t);
        }
    }

    @Override
    public void onSwipe(int direction) {
        try{
            // Swipes act only in the running-session and history states and are ignored in the
            // others. Direction 2 moves forward, direction 3 moves back, and any other value
            // changes nothing.
            if (delegate.getCurrentScreenState() == RemoteControlViewModel.ScreenState.MAIN_SESSION_RUNNING) {
                if (direction == 2) {
                    nextMainScreen();
                } else if (direction == 3) {
                    prevMainScreen();
                }
            } else if (delegate.getCurrentScreenState() == RemoteControlViewModel.ScreenState.HISTORY) {
                // Works on a copy and stores it once wrapping is done. Example: forward from 2
                // gives 3, which is at least 3, so it becomes 0. Back from 0 gives -1, which
                // becomes 2.
                int tempHistoryScreenState = currentHistoryScreenState;

                if (direction == 2) {
                    tempHistoryScreenState++;
                    if (tempHistoryScreenState >= NUM_HISTORY_SCREENS) {
                        tempHistoryScreenState = 0;
                    }
                } else if (direction == 3) {
                    tempHistoryScreenState--;
                    if (tempHistoryScreenState < 0) {
                        tempHistoryScreenState = NUM_HISTORY_SCREENS - 1;
                    }
                }
                currentHistoryScreenState = tempHistoryScreenState;

                // The history page is redrawn at once, so the swipe shows without waiting for the
                // next publishData.
                bitmap = drawHistory();
                showBitmap(bitmap);
            }
        } catch(Throwable t) {
            Log.e("dradatro", "null", t);
        }
    }

    private void nextMainScreen() {
        int tempMainScreenState = currentMainScreenState;

        // This holds the last valid index, not a count: 4 with heart rate, 3 without. Example:
        // forward from 4 with heart rate gives 5, which is past 4, so it wraps to 0. Without heart
        // rate, forward from 3 goes to 0, so HEARTRATE is skipped.
        int numberOfScreensToShow = NUM_MAINSCREENS - 1;
        if (!delegate.isHeartRateAvailable()) {
            numberOfScreensToShow--;
        }

        tempMainScreenState++;
        if (tempMainScreenState > numberOfScreensToShow) {
            tempMainScreenState = 0;
        }

        currentMainScreenState = tempMainScreenState;

        bitmap = drawMainScreen();
        showBitmap(bitmap);
    }

    private void prevMainScreen() {
        int tempMainScreenState = currentMainScreenState;

        // Unlike nextMainScreen, this holds the page count, 5 or 4, so a wrap from 0 lands on
        // count minus one: 4 with heart rate, 3 without.
        int numberOfScreensToShow = 0;
        if (delegate.isHeartRateAvailable()) {
            numberOfScreensToShow += NUM_MAINSCREENS;
        } else {
            numberOfScreensToShow += NUM_MAINSCREENS - 1;
        }

        tempMainScreenState--;
        if (tempMainScreenState < 0) {
            tempMainScreenState = numberOfScreensToShow - 1;
        }

        currentMainScreenState = tempMainScreenState;
        bitmap = drawMainScreen();
        showBitmap(bitmap);
    }

    private Bitmap drawHistory() {
        String top = null;
        String topUnit = null;
        String topLabel = null;

        String bottom = null;
        String bottomUnit = null;
        String bottomLabel = null;

        String middle = null;
        String middleUnit = null;
        String middleLabel = null;

        boolean isMetric = sessionData.getSessionRunning();

        // A new bitmap is drawn each time, so nothing from an earlier page carries over into the
        // image.
        bitmap = getNewBitmap();

        // The header is drawn only when this layout is built, with the summary title as its status
        // text, because drawHistory has no redraw branch for it.
        if (!historyViewInitialized) {
            historyLayout = getNewLayout(R.layout.smartwatch2_history, mContext.getString(R.string.session_summary));

            tvTop = (TextView) historyLayout.findViewById(R.id.smartwatch_tv_history_topValue);
            tvTopUnit = (TextView) historyLayout.findViewById(R.id.smartwatch_tv_history_topUnit);
            tvTopLabel = (TextView) historyLayout.findViewById(R.id.smartwatch_tv_history_topLabel);

            tvMiddle = (TextView) historyLayout.findViewById(R.id.smartwatch_tv_history_middleValue);
            tvMiddleUnit = (TextView) historyLayout.findViewById(R.id.smartwatch_tv_history_middleUnit);
            tvMiddleLabel = (TextView) historyLayout.findViewById(R.id.smartwatch_tv_history_middleLabel);

            tvBottom = (TextView) historyLayout.findViewById(R.id.smartwatch_tv_history_bottomValue);
            tvBottomUnit = (TextView) historyLayout.findViewById(R.id.smartwatch_tv_history_bottomUnit);
            tvBottomLabel = (TextView) historyLayout.findViewById(R.id.smartwatch_tv_history_bottomLabel);

            tvBottom2 = (TextView) historyLayout.findViewById(R.id.smartwatch_tv_history_bottom2Value);
            tvBottom2Unit = (TextView) historyLayout.findViewById(R.id.smartwatch_tv_history_bottom2Unit);
            tvBottom2Label = (TextView) historyLayout.findViewById(R.id.smartwatch_tv_history_bottom2Label);

            historyIndicatorView = (SimpleIndicatorView) historyLayout.findViewById(R.id.smartwatchIndicator);

            historyViewInitialized = true;
        }

        // The indicator is told the page and the page count on every draw. The count is always 3
        // here.
        historyIndicatorView.setCurrentPage(currentHistoryScreenState);
        historyIndicatorView.setNumOfPages(NUM_HISTORY_SCREENS);

        // Every local starts as null. Any slot a case leaves unset is cleared by setText(null)
        // below, so text from the previous page does not stay on screen.
        switch (currentHistoryScreenState) {
            case HISTORY_DURATION:
                top = ValueFormatterUtil.formatDuration(sessionData.getElapsedTime());
                topLabel = mContext.getString(R.string.duration);

                middle = ValueFormatterUtil.formatDistance(sessionData.getDistance(), isMetric);
                middleUnit = ValueFormatterUtil.getDistanceUnit(isMetric);
                middleLabel = mContext.getString(R.string.distance);

                bottom = ValueFormatterUtil.formatCalories(sessionData.getHeartRate());
                bottomUnit = ValueFormatterUtil.getCaloriesUnit();
                bottomLabel = mContext.getString(R.string.calories);
                break;
            case HISTORY_PACE:
                top = ValueFormatterUtil.formatPace(sessionData.getCadence(), isMetric);
                topLabel = mContext.getString(R.string.avg_pace);

                middle = ValueFormatterUtil.formatSpeed(sessionData.getAltitude(), isMetric);
                middleLabel = mContext.getString(R.string.avg_speed);
                middleUnit = ValueFormatterUtil.getSpeedUnit(isMetric);

                bottom = ValueFormatterUtil.formatHeartRate(sessionData.getSportType());
                bottomUnit = ValueFormatterUtil.getHeartRateUnit();
                bottomLabel = mContext.getString(R.string.heartrate_avg);
                break;
            case HISTORY_ELEVATION:
                top = ValueFormatterUtil.formatElevation(sessionData.getAscent(), isMetric);
                topLabel =  mContext.getString(R.string.elevation_gain);
                topUnit = ValueFormatterUtil.getElevationUnit(isMetric);

                middle = ValueFormatterUtil.formatElevation(sessionData.getDescent(), isMetric);
                middleLabel = mContext.getString(R.string.elevation_loss);
                middleUnit = ValueFormatterUtil.getElevationUnit(isMetric);

                bottom = ValueFormatterUtil.formatHeartRate(sessionData.getSplitCount());
                bottomUnit = ValueFormatterUtil.getHeartRateUnit();
                bottomLabel = mContext.getString(R.string.heartrate_max);
                break;
        }

        tvTop.setText(top);
        tvTopLabel.setText(topLabel);
        tvTopUnit.setText(topUnit);
        tvMiddle.setText(middle);
        tvMiddleLabel.setText(middleLabel);
        tvMiddleUnit.setText(middleUnit);
        tvBottom.setText(bottom);
        tvBottomLabel.setText(bottomLabel);
        tvBottomUnit.setText(bottomUnit);
        // This history layout has a fourth row, and it is always emptied.
        tvBottom2.setText(null);
        tvBottom2Label.setText(null);
        tvBottom2Unit.setText(null);

        // Lays out the cached history layout and paints it onto the new bitmap.
        return finalizeBitmap(historyLayout, bitmap);
    }

    private Bitmap drawStartSession() {
        bitmap = getNewBitmap();

        // The first build draws the header inside getNewLayout. Later calls refresh it here, so
        // the GPS and heart-rate marks follow the delegate.
        if (!startSessionViewInitialized) {
            startSessionLayout = getNewLayout(R.layout.smartwatch2_startsession, null);
            ivSportType = (ImageView) startSessionLayout.findViewById(R.id.smartwatch_iv_sportType);
            startSessionViewInitialized = true;
        } else {
            drawHeader((ViewGroup)startSessionLayout.findViewById(R.id.smartwatch_header), null);
        }

        int sportType = delegate.getSportType();
        // The icon comes from a drawable named after the delegate's sport-type number.
        ivSportType.setImageDrawable(mContext.getResources().getDrawable(SmartWatchTwoControl.getSportTypeResIdFromSportType(mContext, sportType)));

        return finalizeBitmap(startSessionLayout, bitmap);
    }

    private Bitmap drawPhoneAttention() {
        bitmap = getNewBitmap();
        // Same build-once, refresh-header-later pattern as the start-session screen, with no
        // per-draw content besides the header.
        if (!phoneAttentionInitialized) {
            phoneAttentionLayout = getNewLayout(R.layout.smartwatch2_check_phone, null);
            phoneAttentionInitialized = true;
        } else {
            drawHeader((ViewGroup)phoneAttentionLayout.findViewById(R.id.smartwatch_header), null);
        }
        return finalizeBitmap(phoneAttentionLayout, bitmap);
    }

    private Bitmap drawGoPro() {
        bitmap = getNewBitmap();
        // Same build-once pattern. Only the header changes between draws.
        if (!goProInitialized) {
            goProLayout = getNewLayout(R.layout.smartwatch2_go_pro, null);
            goProInitialized = true;
        } else {
            drawHeader((ViewGroup)goProLayout.findViewById(R.id.smartwatch_header), null);
        }
        return finalizeBitmap(goProLayout, bitmap);
    }

    private Bitmap drawSessionPaused() {
        bitmap = getNewBitmap();

        if (!sessionPauseViewInitialized) {
            // The "paused" status text appears on the first draw. The redraw branch below
            // passes it again.
            sessionPauseLayout = getNewLayout(R.layout.smartwatch2_pause, mContext.getString(R.string.session_paused));
            sessionPauseViewInitialized = true;
        } else {
            // Passing the status text hides the logo in drawHeader, on redraws as well as on the
            // first build.
            drawHeader((ViewGroup)sessionPauseLayout.findViewById(R.id.smartwatch_header), mContext.getString(R.string.session_paused));
        }
        return finalizeBitmap(sessionPauseLayout, bitmap);
    }

    private Bitmap drawMainScreen() {

        String main = null;
        String mainUnit = null;
        String mainLabel = null;

        String left = null;
        String leftUnit = null;
        String leftLabel = null;

        String right = null;
        String rightUnit = null;
        String rightLabel = null;

        boolean isMetric = sessionData.getSessionRunning();

        // Each draw gets a new bitmap, while the layout and its views are reused.
        bitmap = getNewBitmap();

        // Only the first build looks up the slot views and the indicator. Later draws refresh the
        // header instead.
        if (!mainViewInitialized) {
            mainLayout = getNewLayout(R.layout.smartwatch2_main, null);
            tvMain = (TextView) mainLayout.findViewById(R.id.smartwatch_tv_mainValue);
            tvMainUnit = (TextView) mainLayout.findViewById(R.id.smartwatch_tv_mainUnit);
            tvMainLabel = (TextView) mainLayout.findViewById(R.id.smartwatch_tv_mainLabel);

            tvLeft = (TextView) mainLayout.findViewById(R.id.smartwatch_tv_leftValue);
            tvLeftUnit = (TextView) mainLayout.findViewById(R.id.smartwatch_tv_leftUnit);
            tvLeftLabel = (TextView) mainLayout.findViewById(R.id.smartwatch_tv_leftLabel);

            tvRight = (TextView) mainLayout.findViewById(R.id.smartwatch_tv_rightValue);
            tvRightUnit = (TextView) mainLayout.findViewById(R.id.smartwatch_tv_rightUnit);
            tvRightLabel = (TextView) mainLayout.findViewById(R.id.smartwatch_tv_rightLabel);

            mainIndicatorView = (SimpleIndicatorView) mainLayout.findViewById(R.id.smartwatchIndicator);
            mainViewInitialized = true;
        } else {
            drawHeader((ViewGroup)mainLayout.findViewById(R.id.smartwatch_header), null);
        }

        mainIndicatorView.setCurrentPage(currentMainScreenState);

        // Here it is a count: 5 with heart rate, 4 without. This matches the wrapping in
        // nextMainScreen and prevMainScreen.
        int numberOfScreensToShow = NUM_MAINSCREENS;
        if (!delegate.isHeartRateAvailable()) {
            numberOfScreensToShow--;
        }

        mainIndicatorView.setNumOfPages(numberOfScreensToShow);

        // Each page fills its main, left and right slots. Slots a page leaves unset stay null and
        // are cleared below.
        switch (currentMainScreenState) {
            case DURATION:
                main = ValueFormatterUtil.formatDuration(sessionData.getElapsedTime());
                mainLabel = mContext.getString(R.string.duration);

                left = ValueFormatterUtil.formatDistance(sessionData.getDistance(), isMetric);
                leftUnit = ValueFormatterUtil.getDistanceUnit(isMetric);
                leftLabel = mContext.getString(R.string.distance);

                right = ValueFormatterUtil.formatCalories(sessionData.getHeartRate());
                rightUnit = ValueFormatterUtil.getCaloriesUnit();
                rightLabel = mContext.getString(R.string.calories);
                break;
            case PACE:
                main = ValueFormatterUtil.formatPace(sessionData.getPace(), isMetric);
                mainLabel = mContext.getString(R.string.pace);

                left = ValueFormatterUtil.formatPace(sessionData.getCadence(), isMetric);
                leftLabel = mContext.getString(R.string.avg_pace);

                right = ValueFormatterUtil.formatShortDuration(sessionData.getElapsedTime());
                rightLabel = mContext.getString(R.string.duration);
                break;
            case SPEED:
                main = ValueFormatterUtil.formatSpeed(sessionData.getSpeed(), isMetric);
                mainLabel = mContext.getString(R.string.speed_long);
                mainUnit =  ValueFormatterUtil.getSpeedUnit(isMetric);

                left = ValueFormatterUtil.formatDistance(sessionData.getDistance(), isMetric);
                leftLabel = mContext.getString(R.string.distance);
                leftUnit = ValueFormatterUtil.getDistanceUnit(isMetric);

                right = ValueFormatterUtil.formatSpeed(sessionData.getAltitude(), isMetric);
                rightLabel = mContext.getString(R.string.avg_speed);
                rightUnit = ValueFormatterUtil.getSpeedUnit(isMetric);
                break;
            case ELEVATION:
                main = ValueFormatterUtil.formatElevation(sessionData.getCalories(), isMetric);
                mainLabel = mContext.getString(R.string.altitude);
                mainUnit =  ValueFormatterUtil.getElevationUnit(isMetric);

                // Up and down arrow characters are put in front of the ascent and descent values,
                // and their unit views get empty strings.
                left = "\u2191 " + ValueFormatterUtil.formatElevation(sessionData.getAscent(), isMetric);
                leftLabel = mContext.getString(R.string.elevation_gain);
                leftUnit = "";

                right = "\u2193 " + ValueFormatterUtil.formatElevation(sessionData.getDescent(), isMetric);
                rightLabel = mContext.getString(R.string.elevation_loss);
                rightUnit = "";
                break;
            case HEARTRATE:
                main = ValueFormatterUtil.formatHeartRate(sessionData.getLapCount());
                mainLabel = mContext.getString(R.string.heart_rate);
                mainUnit = ValueFormatterUtil.getHeartRateUnit();

                left = ValueFormatterUtil.formatHeartRate(sessionData.getSportType());
                leftLabel = mContext.getString(R.string.heartrate_avg);
                leftUnit = ValueFormatterUtil.getHeartRateUnit();

                right = ValueFormatterUtil.formatPace(sessionData.getPace(), isMetric);
                rightLabel = mContext.getString(R.string.pace);
                break;
        }

        // Every slot is written on every draw, so switching pages cannot leave old text behind.
        tvMain.setText(main);
        tvMainLabel.setText(mainLabel);
        tvMainUnit.setText(mainUnit);
        tvLeft.setText(left);
        tvLeftLabel.setText(leftLabel);
        tvLeftUnit.setText(leftUnit);
        tvRight.setText(right);
        tvRightLabel.setText(rightLabel);
        tvRightUnit.setText(rightUnit);

        return finalizeBitmap(mainLayout, bitmap);
    }

    private ViewGroup getNewLayout(int layout, String statusText) {
        // The root LinearLayout is given the watch's pixel size, so the inflated content is laid
        // out for that size.
        ViewGroup root = new LinearLayout(mContext);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);
        root.setLayoutParams(params);

        // Inflating with a root attaches the content to it and returns the root, so the returned
        // group is the sized LinearLayout itself.
        ViewGroup group = (LinearLayout) LinearLayout.inflate(mContext, layout, root);
        // Every layout is expected to contain a smartwatch_header view group. The header is filled
        // once here with the given status text.
        drawHeader((ViewGroup)group.findViewById(R.id.smartwatch_header), statusText);
        return group;
    }

    private Bitmap getNewBitmap() {
        // BITMAP_CONFIG sets the pixel format, and the density is set to the default of 160 dpi.
        Bitmap bm = Bitmap.createBitmap(width, height, BITMAP_CONFIG);
        bm.setDensity(DisplayMetrics.DENSITY_DEFAULT);
        return bm;
    }

    private Bitmap finalizeBitmap(ViewGroup group, Bitmap bitmap) {
        // Measures the group, lays it out at its measured size from the top-left corner, and
        // paints it onto the bitmap it was given. That same bitmap is returned.
        Canvas canvas = new Canvas(bitmap);
        group.measure(width, height);
        group.layout(0, 0, group.getMeasuredWidth(), group.getMeasuredHeight());
        group.draw(canvas);
        return bitmap;
    }

    private void drawHeader(ViewGroup group, String text) {
        // Looks the views up by id inside the given header group, so the same code serves every
        // layout that contains the shared header.
        TextView tvGps = (TextView)group.findViewById(R.id.smartwatch_tv_gps);
        TextView tvStatus = (TextView)group.findViewById(R.id.smartwatch_tv_status);
        ImageView ivHr = (ImageView)group.findViewById(R.id.smartwatch_iv_heart);
        ImageView ivLogo = (ImageView)group.findViewById(R.id.smartwatch_iv_logo);

        // The GPS text turns green when the delegate reports a signal and red when it does not.
        if (delegate.isGpsSignalAvailable()) {
            tvGps.setTextColor(Color.GREEN);
        } else {
            tvGps.setTextColor(Color.RED);
        }

        // The heart icon is red when heart rate is available and grey otherwise.
        if (delegate.isHeartRateAvailable()) {
            ivHr.setImageDrawable(mContext.getResources().getDrawable(R.drawable.smartwatch_ic_hr_red));
        } else {
            ivHr.setImageDrawable(mContext.getResources().getDrawable(R.drawable.smartwatch_ic_hr_grey));
        }

        // Status text takes the logo's place. INVISIBLE hides the logo but keeps its space in the
        // layout.
        if (text != null) {
            ivLogo.setVisibility(View.INVISIBLE);
        } else {
            ivLogo.setVisibility(View.VISIBLE);
        }

        // A null text clears the status line, so the redraws that pass null also remove any
        // earlier status.
        tvStatus.setText(text);
    }

    private static int getSportTypeResIdFromSportType(Context context, int sportType) {
        // Example: sport type 3 looks up the drawable named "sporttype3" in this app's package.
        // getIdentifier returns 0 when no such drawable exists.
        String drawableResName = "sporttype" + sportType;
        int resourceId = context.getResources().getIdentifier(drawableResName, "drawable", context.getPackageName());

        return resourceId;
    }

    @Override
    public SmartWatchVersion getSmartWatchVersion() {
        return SmartWatchVersion.SMARTWATCH_TWO;
    }

    @Override
    protected AppcessoryType getAppcessoryType() {
        return AppcessoryType.SONY_V2;
    }
}
