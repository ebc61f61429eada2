/*
 * Describes this extension to the Sony host app: the API levels it needs, the name, icons and
 * package it registers under, and which display sizes it accepts. Display support is decided by
 * comparing against the control sizes published by SmartWatchTwoControl and
 * DradatroControlSmartWatch.
 */
package com.dradatro.android.remoteControl.smartwatch.sony;

import android.content.ContentValues;
import android.content.Context;

import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.roadbike.lite.R;
import com.sonyericsson.extras.liveware.extension.util.ExtensionUtils;
import com.sonyericsson.extras.liveware.extension.util.registration.RegistrationInformation;

public class DradatroRegistrationInformation extends RegistrationInformation {

    final Context mContext;

    /**
     * Create registration information for a basic control extension.
     *
     * @param context The context.
     */
    protected DradatroRegistrationInformation(final Context context) {
        // Fails fast on null, since every other method reads resources or the package name through
        // mContext.
        if (context == null) {
            throw new IllegalArgumentException("context == null");
        }
        mContext = context;
    }

    @Override
    public int getRequiredControlApiVersion() {
        // Only the control API level is nonzero; the sensor, notification and widget levels are 0.
        return 1;
    }

    @Override
    public int getRequiredSensorApiVersion() {
        return 0;
    }

    @Override
    public int getRequiredNotificationApiVersion() {
        return 0;
    }

    @Override
    public int getRequiredWidgetApiVersion() {
        return 0;
    }

    @Override
    public ContentValues getExtensionRegistrationConfiguration() {
        // Both registered icons point at the same launcher drawable.
        String iconSmartWatch = ExtensionUtils.getUriString(mContext,
                R.drawable.ic_launcher);

        String iconHostApp = ExtensionUtils.getUriString(mContext,
                R.drawable.ic_launcher);

        ContentValues values = new ContentValues();

        values.put("name",
                ApplicationStatus.getInstance().getConfiguration().getAppName(mContext));
        values.put("extension_key",
                "com.sonyericsson.extras.liveware.extension.samplecontrol.key");
        values.put("iconLargeUri",
                iconSmartWatch);
        values.put("extensionIconUri",
                iconHostApp);
        // Reuses getRequiredNotificationApiVersion so the registered value always equals the
        // reported requirement.
        values.put("notificationApiVersion",
                getRequiredNotificationApiVersion());
        values.put("packageName", mContext.getPackageName());
        return values;
    }

    @Override
    public boolean isDisplaySizeSupported(final int width, final int height) {
        // True only when width and height both match one control's sizes; a display with the
        // second control's height but the first control's width is rejected.
        return (width == SmartWatchTwoControl.getSupportedControlWidth(mContext) && height == SmartWatchTwoControl
                .getSupportedControlHeight(mContext))
                || (width == DradatroControlSmartWatch.getSupportedControlWidth(mContext) && height == DradatroControlSmartWatch
                .getSupportedControlHeight(mContext));
    }
}
