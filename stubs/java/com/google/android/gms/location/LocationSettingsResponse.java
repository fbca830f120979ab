/*
 * Stand-in for com.google.android.gms.location.LocationSettingsResponse (play-services-location).
 */
package com.google.android.gms.location;

/**
 * Unlike the real response, this stub carries no location settings states.
 */
public class LocationSettingsResponse {

    LocationSettingsResponse() {
    }
}
