package com.dradatro.android.remoteControl.smartwatch.sony;

import com.sonyericsson.extras.liveware.extension.util.ExtensionService;
import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;
import com.sonyericsson.extras.liveware.extension.util.registration.RegistrationInformation;

/**
 * The service the Sony watch's phone app drives: it registers the extension and gives each watch
 * the control that fits its display, the SmartWatch 2 one or the original SmartWatch one.
 */
public class DradatroExtensionService extends ExtensionService {

    @Override
    protected RegistrationInformation getRegistrationInformation() {
        return new DradatroRegistrationInformation(this);
    }

    @Override
    protected ControlExtension createControlExtension(String hostAppPackageName, int width, int height) {
        if (width == SmartWatchTwoControl.getSupportedControlWidth(this)
                && height == SmartWatchTwoControl.getSupportedControlHeight(this)) {
            return new SmartWatchTwoControl(this, hostAppPackageName);
        }
        return new DradatroControlSmartWatch(hostAppPackageName, this);
    }
}
