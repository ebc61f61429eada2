/*
 * Mutable session start request: the sender builds it, then holders of the instance may change
 * forced, requested name, started and manual through setters and read them back.
 * isLiveTrackingActive is not stored; each call works it out from the forced flag and the global
 * settings.
 */
package com.dradatro.android.events.system;

import com.dradatro.android.common.util.events.Event;
import com.dradatro.android.viewmodel.DradatroViewModel;

public class StartSessionEvent extends Event {
    private boolean forced;
    private String requestedName;
    private boolean nameProvided;
    private boolean started;
    private int priority;
    private boolean manual;

    /**
     * Leaves every boolean false, priority 0 and requestedName null, and passes 2 to Event.
     */
    public StartSessionEvent() {
        super(2);
    }

    /**
     * Delegating to this() keeps the base value 2, then only priority and forced are set; the rest
     * keep the no-arg defaults.
     */
    public StartSessionEvent(boolean forced, int priority) {
        this();
        this.priority = priority;
        this.forced = forced;
    }

    /**
     * Read at every call, so the answer follows the current settings. forced true short-circuits
     * the settings lookup. Example: forced false, tracking enabled true, ask-every-session true
     * gives false.
     */
    public final boolean isLiveTrackingActive() {
        // live tracking is forced or enabled and flag "ask before every session" is disabled
        return this.forced || (DradatroViewModel.getInstance().getSettingsViewModel().getLiveTrackingSettings().liveTrackingEnabled.get().booleanValue() && !DradatroViewModel.getInstance().getSettingsViewModel().getLiveTrackingSettings().liveTrackingAskEverySession.get().booleanValue());
    }

    /**
     * The flag and the name are stored as given and not checked against each other, so
     * nameProvided can be true with a null name.
     */
    public final void setRequestedName(boolean nameProvided, String name) {
        this.nameProvided = nameProvided;
        this.requestedName = name;
    }

    public final boolean isNameProvided() {
        return nameProvided;
    }

    public final String getRequestedName() {
        return this.requestedName;
    }

    /**
     * Changing forced changes what isLiveTrackingActive returns from then on.
     */
    public final void setForced(boolean forced) {
        this.forced = forced;
    }

    public final void setStarted(boolean started) {
        this.started = started;
    }

    public final boolean isStarted() {
        return this.started;
    }

    public final boolean isManual() {
        return this.manual;
    }

    public final void setManual(boolean manual) {
        this.manual = manual;
    }

    /**
     * Separate from the value passed to Event; only the two-argument constructor sets it,
     * otherwise it stays 0.
     */
    public final int getPriority() {
        return this.priority;
    }
}
