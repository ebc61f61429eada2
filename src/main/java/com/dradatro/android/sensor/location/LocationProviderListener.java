/*
 * Callback taking a location index and an Android Location update.
 */
package com.dradatro.android.sensor.location;

import android.location.Location;

public interface LocationProviderListener {

    void onLocationUpdate(int locationIndex, Location paramLocation);

}
