package com.dradatro.android.events;

/**
 * The callbacks that observers register with the EventManager: each names the method that takes
 * the event.
 */
public enum EventMethod {
    SESSION_STARTED("onSessionStarted"), SESSION_COMPLETED("onSessionCompleted"), SESSION_PAUSED("onSessionPaused"),
    SESSION_RESUMED("onSessionResumed"), DETAIL_TRACE_LOADED("onDetailTraceLoaded"), SPLIT_ITEM_CHANGED(
            "onSplitItemChanged"), SESSION_COMPLETED_EXTERNAL("onSessionCompletedExternal");

    private final String methodName;

    private EventMethod(String methodName) {
        this.methodName = methodName;
    }

    public final String getName() {
        return this.methodName;
    }

    public final String getMethodName() {
        return this.methodName;
    }
}
