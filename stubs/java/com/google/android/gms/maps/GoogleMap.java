/*
 * Stand-in for com.google.android.gms.maps.GoogleMap (play-services-maps): keeps the camera
 * target and the markers added, readable with getCameraTarget() and getMarkers().
 */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {

    private LatLng cameraTarget;
    private final List<MarkerOptions> markers = new ArrayList<>();

    GoogleMap() {
    }

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
    }

    /**
     * The real addMarker returns a Marker, but this stub returns nothing.
     */
    public void addMarker(MarkerOptions options) {
        markers.add(options);
    }

    /**
     * This stub fires on the next main-looper turn instead of after the map renders.
     */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapLoaded();
            }
        });
    }

    /**
     * This is not part of the real GoogleMap, which gives the target through getCameraPosition().
     */
    public LatLng getCameraTarget() {
        return cameraTarget;
    }

    public List<MarkerOptions> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }
}
