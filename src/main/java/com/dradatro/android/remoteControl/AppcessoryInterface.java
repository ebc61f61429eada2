/*
 * Contract each watch control implements: the phone pushes a session snapshot with the current
 * screen through publishData, and destroyWatchApp closes the app on the watch.
 */
package com.dradatro.android.remoteControl;

import com.dradatro.android.viewmodel.RemoteControlViewModel;

public interface AppcessoryInterface {

    void destroyWatchApp();

    void publishData(RemoteControlSessionData mData, RemoteControlViewModel.ScreenState screenState);


    public enum AppcessoryType {
        SAMSUNG, SONY, SONY_V2, PEBBLE
    }
}
