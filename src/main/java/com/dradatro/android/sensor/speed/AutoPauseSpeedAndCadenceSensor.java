/*
 * Turns each speed-and-cadence sample from the wrapped source sensor into an auto-pause event that
 * carries the sample's timestamps, current speed and distance. The sensor is driven entirely by
 * onPropertyChanged on the source observable. It emits nothing unless the project configuration,
 * the general settings and the app settings all enable auto pause. These switches are re-checked
 * on every sample, so a settings change applies from the next sample on, and getTimeout follows
 * the app setting too.
 */
package com.dradatro.android.sensor.speed;

import com.dradatro.android.DradatroConfiguration;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.util.debug.Log;
import com.dradatro.android.data.AutoPauseData;
import com.dradatro.android.events.cadence.SpeedAndCadenceSampleEvent;
import com.dradatro.android.events.sensor.AutoPauseEvent;
import com.dradatro.android.sensor.DependentSensor;
import com.dradatro.android.sensor.Sensor;
import com.dradatro.android.sensor.cadence.data.CombinedBikeData;
import com.dradatro.android.viewmodel.DradatroSettingsViewModel;
import com.dradatro.android.viewmodel.DradatroViewModel;

import gueei.binding.IObservable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AutoPauseSpeedAndCadenceSensor extends DependentSensor<AutoPauseEvent, SpeedAndCadenceSampleEvent> {

    /**
     * Taken once from the view-model singleton at construction; its observable settings are read
     * live on each sample and in getTimeout.
     */
    private final DradatroSettingsViewModel settingsViewModel;

    public AutoPauseSpeedAndCadenceSensor(Sensor<SpeedAndCadenceSampleEvent> speedAndCadenceSensor) {
        super(SourceCategory.SPECIAL, SourceType.AUTOPAUSE, SensorConnectMoment.SESSION_START, AutoPauseEvent.class, speedAndCadenceSensor);
        this.settingsViewModel = DradatroViewModel.getInstance().getSettingsViewModel();
    }

    @Override
    public final SourceType getType() {
        return SourceType.AUTOPAUSE;
    }

    @Override
    public final List<Integer> getReconnectIntervals() {
        // A fresh list with a single 0 entry is returned on each call.
        List<Integer> reconnectIntervals = new ArrayList<>();
        reconnectIntervals.add(0);
        return reconnectIntervals;
    }

    @Override
    public final int getPriority() {
        return 0;
    }

    @Override
    public final int getSampleRate() {
        return 0;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
    }

    @Override
    public void onPropertyChanged(IObservable<?> prop, Collection<Object> initiators) {
        // The source observable's current value; it may be null, and the check below then skips
        // the sample without emitting.
        SpeedAndCadenceSampleEvent speedAndCadenceSampleEvent = ((SpeedAndCadenceSampleEvent) prop.get());

        boolean isAutoPauseEnabled = ((DradatroConfiguration) ApplicationStatus.getInstance().getProjectConfiguration()).hasAutoPause();

        // All three switches must be true; if any is false, the sample is dropped and no event is
        // set.
        if (isAutoPauseEnabled && settingsViewModel.getGeneralSettings().autoPause.get() && settingsViewModel.getAppSettings().autoPauseAllowed.get()) {
            if (speedAndCadenceSampleEvent != null && speedAndCadenceSampleEvent.getSensorData() != null) {
                Log.d("autopause", "AutoPauseSpeedAndCadenceSensor::onBikeDataReceived");

                CombinedBikeData combinedBikeData = speedAndCadenceSampleEvent.getSensorData();
                // The third constructor argument is false for every sample built here, and the
                // speed comes from the combined data's current speed.
                AutoPauseData expectedAutoPauseData = new AutoPauseData(combinedBikeData.getTimestamp(), combinedBikeData.getSensorTimestamp(), false, combinedBikeData.getCurrentSpeed());
                expectedAutoPauseData.setDistance(combinedBikeData.getDistance());
                AutoPauseEvent event = new AutoPauseEvent(expectedAutoPauseData);
                set(event);
            }
        }
    }

    @Override
    public final int getTimeout() {
        // 10000 while the app settings allow auto pause, 600000 otherwise; the setting is read on
        // each call, so toggling it changes the next timeout query.
        return this.settingsViewModel.getAppSettings().autoPauseAllowed.get() ? 10000 : 600000;
    }
}
