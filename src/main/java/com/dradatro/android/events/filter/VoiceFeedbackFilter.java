/*
 * Decides when voice feedback is spoken during a session. Forced events and bare commands always
 * pass. Any other event passes when the session distance or duration reaches the next boundary of
 * its configured interval. Two observable inputs, nextDistance and nextDuration, hold the values
 * at the last firing, and DependentObservables combine them with the interval settings from the
 * view model singleton to yield the next boundaries; setting an input recomputes its boundary. The
 * distance check runs first and returns early, so a distance firing skips the time check for that
 * event. reset zeroes both inputs so the boundaries fall back to one interval.
 */
package com.dradatro.android.events.filter;

import com.dradatro.android.common.util.debug.Log;
import com.dradatro.android.common.util.events.Event;
import com.dradatro.android.common.util.events.filter.EventFilter;
import com.dradatro.android.events.voiceFeedback.SessionDataEvent;
import com.dradatro.android.util.DradatroConstants;
import com.dradatro.android.viewmodel.DradatroViewModel;
import com.dradatro.android.viewmodel.DradatroVoiceFeedbackSettings;

import gueei.binding.DependentObservable;
import gueei.binding.observables.IntegerObservable;

public class VoiceFeedbackFilter
        implements EventFilter {
    /**
     * Distance at the last distance-triggered firing, in the same units as session data distances;
     * feeds nextFireDistance.
     */
    IntegerObservable nextDistance = new IntegerObservable(0);
    IntegerObservable nextDuration = new IntegerObservable(0);

    /**
     * Recomputed whenever the distance interval setting or nextDistance changes; args[0] is the
     * setting value.
     */
    private DependentObservable<Integer> nextFireDistance = new DependentObservable(Integer.class, DradatroViewModel.getInstance().getSettingsViewModel().getVoiceFeedbackSettings().distanceInterval, this.nextDistance) {
        @Override
        public Object calculateValue(Object[] args)
                throws Exception {
            Integer result;
            if ((args != null) && (args.length != 0) && (args[0] instanceof Integer)) {
                int intervalValue = ((Integer) args[0]).intValue();
                int interval;
                if (DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric()) {
                    // Metric example: setting 5 gives 5000, and setting 500 gives factor 0.5 and
                    // so 500.
                    interval = (int) (getIntervalFactor(intervalValue) * 1000.0F);
                } else {
                    interval = (int) (getIntervalFactor(intervalValue) * DradatroConstants.METERS_PER_MILE);
                }
                // Next interval multiple strictly above the last firing: nextDistance 2300 and
                // interval 1000 give (2 + 1) * 1000 = 3000; from the reset value 0 the first
                // boundary is one interval.
                result = Integer.valueOf((VoiceFeedbackFilter.this.nextDistance.get().intValue() / interval + 1) * interval);
            } else {
                // A missing or non-Integer setting yields -1, which any distance of 0 or more
                // satisfies.
                result = Integer.valueOf(-1);
            }
            return result;
        }
    };

    /**
     * Same scheme for time: the setting is taken as minutes and turned into milliseconds before
     * the next boundary is found.
     */
    private DependentObservable<Integer> nextFireDuration = new DependentObservable(Integer.class, DradatroViewModel.getInstance().getSettingsViewModel().getVoiceFeedbackSettings().timeInterval, this.nextDuration) {
        @Override
        public Object calculateValue(Object[] args)
                throws Exception {
            Integer result;
            if ((args != null) && (args.length != 0) && (args[0] instanceof Integer)) {
                int interval = ((Integer) args[0]).intValue() * 60 * 1000;
                // A zero-minute setting gives Integer.MAX_VALUE, which an int duration cannot
                // pass; otherwise 5 minutes is 300000 ms, and nextDuration 610000 gives (2 + 1) *
                // 300000 = 900000.
                result = interval == 0 ? Integer.valueOf(Integer.MAX_VALUE)
                        : Integer.valueOf((VoiceFeedbackFilter.this.nextDuration.get().intValue() / interval + 1) * interval);
            } else {
                result = Integer.valueOf(-1);
            }
            return result;
        }
    };

    // An interval setting of 500 stands for half a kilometre or mile
    private float getIntervalFactor(int intervalValue) {
        // Every value other than 500 is used unchanged as the factor, so 2 gives 2.0.
        return intervalValue == 500 ? 0.5F : intervalValue;
    }

    @Override
    public final boolean isRelevantEvent(Event event) {
        boolean relevant = false;
        // As in the other filters, the cast comes before the null check; null yields false.
        SessionDataEvent sessionDataEvent = (SessionDataEvent) event;
        if (sessionDataEvent != null) {
            // Forced events pass without touching either boundary.
            if (sessionDataEvent.isForce()) {
                relevant = true;
            } else if ((sessionDataEvent.getSessionData() == null) && (sessionDataEvent.getCommand() != null) && (!sessionDataEvent.getCommand().equals(""))) {
                // An event with no session data but a non-empty command passes without any
                // interval check.
                relevant = true;
            } else {
                DradatroVoiceFeedbackSettings voiceFeedbackSettings = DradatroViewModel.getInstance().getSettingsViewModel().getVoiceFeedbackSettings();
                float distanceInterval;
                if ((voiceFeedbackSettings.distanceInterval != null) && (voiceFeedbackSettings.distanceInterval.get() != null)) {
                    // Here the raw setting is scaled without getIntervalFactor; only whether the
                    // result is nonzero matters below, since the boundary itself comes from
                    // nextFireDistance.
                    float intervalValue = voiceFeedbackSettings.distanceInterval.get().intValue();
                    if (DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric()) {
                        distanceInterval = intervalValue * 1000.0F;
                    } else {
                        distanceInterval = intervalValue * DradatroConstants.METERS_PER_MILE;
                    }
                } else {
                    distanceInterval = 0.0F;
                }
                Log.i("dradatro", "vfbFilter: distanceInterval: " + distanceInterval + ", distance: " + sessionDataEvent.getSessionData().getDistance() + ", nextFireDistance: " + nextFireDistance.get());
                if (distanceInterval != 0.0F) {
                    int distance = sessionDataEvent.getSessionData().getDistance();
                    // Reaching the boundary exactly counts as firing.
                    if (distance >= nextFireDistance.get().intValue()) {
                        // Storing the current distance makes nextFireDistance move to the
                        // following boundary.
                        this.nextDistance.set(Integer.valueOf(distance));
                        // Only distance-triggered firings set the beep, and the early return means
                        // the time check is skipped for this event.
                        sessionDataEvent.getSessionData().setPlayBeep(true);
                        return true;
                    }
                }
                int durationInterval;
                if ((voiceFeedbackSettings.timeInterval != null) && (voiceFeedbackSettings.timeInterval.get() != null)) {
                    // Minutes converted to milliseconds, matching the scaling used in
                    // nextFireDuration.
                    durationInterval = voiceFeedbackSettings.timeInterval.get().intValue() * 60 * 1000;
                } else {
                    durationInterval = 0;
                }
                Log.i("dradatro", "vfbFilter: durationInterval: " + durationInterval + ", duration: " + sessionDataEvent.getSessionData().getDuration() + ", nextFireDuration: " + nextFireDuration.get());
                if (durationInterval != 0) {
                    int duration = sessionDataEvent.getSessionData().getDuration();
                    if (duration >= nextFireDuration.get().intValue()) {
                        // Storing the duration moves nextFireDuration to the next multiple above
                        // it.
                        this.nextDuration.set(Integer.valueOf(duration));
                        relevant = true;
                    }
                }
            }
        }
        return relevant;
    }

    @Override
    public final boolean isSticky() {
        return false;
    }

    /**
     * Both inputs go back to 0, so each next boundary becomes one interval from the start.
     */
    public final void reset() {
        this.nextDistance.set(Integer.valueOf(0));
        this.nextDuration.set(Integer.valueOf(0));
    }
}
