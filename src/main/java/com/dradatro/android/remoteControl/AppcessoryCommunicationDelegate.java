/*
 * Callbacks through which a watch control reaches the phone session: it registers and removes
 * itself under its watch type, reads session and screen state, and drives the session.
 * PebbleControl checks isSessionRunning, then isSessionPaused, to turn one watch press into a
 * start, resume or pause.
 */
package com.dradatro.android.remoteControl;

import com.dradatro.android.viewmodel.RemoteControlViewModel;

public interface AppcessoryCommunicationDelegate {
    void addControl(AppcessoryInterface.AppcessoryType appcessoryType, AppcessoryInterface appcessoryInterface);

    RemoteControlViewModel.ScreenState getCurrentScreenState();

    void removeControl(AppcessoryInterface.AppcessoryType appcessoryType);

    void onResumeSession();

    void onStopSession();

    void onPauseSession();

    void onStartSession();

    boolean isSessionPaused();

    boolean isSessionRunning();

    boolean isHeartRateAvailable();

    boolean isGpsSignalAvailable();

    boolean isCurrentHistorySessionNew();

    void saveSessionExternal(boolean starting, int lapCount, int splitCount);

    int getSportType();

    void requestRefreshScreen();
}
