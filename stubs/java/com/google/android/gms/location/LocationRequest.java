/*
 * Stand-in for com.google.android.gms.location.LocationRequest (play-services-location). Its
 * settings are not used: updates come as fast as the LocationManager gives them.
 */
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    public LocationRequest setInterval(long millis) {
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }
}
