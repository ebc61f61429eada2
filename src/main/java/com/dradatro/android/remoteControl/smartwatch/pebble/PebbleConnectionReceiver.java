/*
 * Broadcast receiver that starts watch output when a Pebble connects. Once watch data is allowed
 * and the app is initialised, the connected action hands the shared remote control view model, as
 * session delegate, to the single PebbleControl, which registers itself and opens the sports app
 * on the watch.
 */
package com.dradatro.android.remoteControl.smartwatch.pebble;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dradatro.android.DradatroConfiguration;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.util.debug.Log;
import com.dradatro.android.viewmodel.RemoteControlViewModel;
import com.dradatro.android.viewmodel.DradatroViewModel;

public class PebbleConnectionReceiver extends BroadcastReceiver {

    private PebbleControl pebbleControl;

    @Override
    public void onReceive(Context context, Intent intent) {

        // Checked first, so with the smartwatch feature off or Pebble disabled in the watch
        // settings, nothing is logged or started.
        if (!isPebbleAllowed()) {
            return;
        }

        Context appContext = context.getApplicationContext();

        Log.d(PebbleConnectionReceiver.class.getSimpleName(), //$NON-NLS-1$
                "OnReceive: " + intent.getAction());

        if (ApplicationStatus.getInstance().isInitialized(appContext)) {

            if (intent.getAction().equals("com.getpebble.action.PEBBLE_CONNECTED")) {

                RemoteControlViewModel remoteControlViewModel = DradatroViewModel.getInstance().getRemoteControlViewModel();
                // getInstance reuses the existing control until its destroy clears it, so a second
                // connect broadcast registers that same object again.
                pebbleControl = PebbleControl.getInstance(appContext);
                pebbleControl.onConnectionEstablished(remoteControlViewModel);
            }
        }
    }

    private boolean isPebbleAllowed() {
        boolean canShowData = ((DradatroConfiguration) ApplicationStatus.getInstance().getConfiguration()).hasSmartwatch();
        boolean isAnyPebbleEnabled = DradatroViewModel.getInstance().getSettingsViewModel()
                .getWatchSettingsViewModel().pebbleSettings.get();
        return canShowData && isAnyPebbleEnabled;
    }
}
