/*
 * Stand-in for com.google.android.gms.location.LocationServices (play-services-location): fused
 * location and the location settings check hand on to Android's LocationManager (the device).
 */
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(context);
    }
}
