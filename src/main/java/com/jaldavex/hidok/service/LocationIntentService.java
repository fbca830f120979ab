package com.jaldavex.hidok.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.jaldavex.hidok.activity.DoctorSearchActivity;

/**
 * Fetches the location and sends each fix as a local broadcast with action ACTION_FETCH_LOCATION
 * and the Location under EXTRA_LOCATION.
 */
public class LocationIntentService extends IntentService {

    private static final String TAG = DoctorSearchActivity.class.getSimpleName();

    public static final String ACTION_FETCH_LOCATION = "action_fetch_location";
    public static final String EXTRA_LOCATION = "extra_location";
    /**
     * Shared across instances. stop() does nothing unless this is true, and then resets it to
     * false; a new start also resets it.
     */
    public static volatile boolean stop = false;
    /**
     * Shared across instances too: IntentService ends an instance once its intent is handled, but
     * the updates it asked for go on until stop(), so a later instance must not ask again.
     */
    private static volatile boolean locationServiceRun;

    private FusedLocationProviderClient locationProvider;
    private LocationRequest locationRequest;
    private LocationCallback locationCallback;
    private Handler handler;
    private Runnable runnable;

    /**
     * Values are in milliseconds: updates every 10 s, and no faster than every 5 s.
     */
    public static final int INTERVAL = 1000 * 10;
    public static final int FASTEST_INTERVAL = 1000 * 5;

    public LocationIntentService() {
        super(TAG);
    }

    public static void startActionFetchLocation(Context context) {
        Intent intent = new Intent(context, LocationIntentService.class);
        intent.setAction(ACTION_FETCH_LOCATION);
        stop = false;
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The Handler binds to the thread that runs onCreate, so runnable requests updates there.
        // A null looper delivers callbacks on that same thread.
        handler = new Handler();
        locationRequest = new LocationRequest();
        locationRequest.setInterval(INTERVAL);
        locationRequest.setFastestInterval(FASTEST_INTERVAL);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationProvider = LocationServices.getFusedLocationProviderClient(this);
        locationCallback      = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // Every non-null location in the batch is broadcast, in order.
                for (Location location : locationResult.getLocations()) {
                    if (location != null) {
                        Intent fetchLocationIntent = new Intent(ACTION_FETCH_LOCATION);
                        fetchLocationIntent.putExtra(EXTRA_LOCATION, location);
                        LocalBroadcastManager.getInstance(LocationIntentService.this).sendBroadcast(fetchLocationIntent);
                    }
                }

                // Updates keep arriving until the stop flag is set to true.
                stop();
            }
        };

        runnable              = new Runnable() {
            @Override
            public void run() {
                try {
                    locationProvider.requestLocationUpdates(locationRequest, locationCallback, null);
                    locationServiceRun = true;
                } catch (SecurityException e) {
                    // Without location permission the flag is forced, so stop() removes updates
                    // and ends the service.
                    stop = true;
                    stop();
                    Log.e(TAG, e.getMessage(), e);
                } catch (Exception e) {
                    // Other failures are only logged. locationServiceRun stays false, so the next
                    // intent tries again.
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        };
    }

    private void stop() {
        if (stop) {
            if (locationProvider != null && locationCallback != null) {
                locationProvider.removeLocationUpdates(locationCallback);
            }
            stop = false;
            locationServiceRun = false;
            handler.removeCallbacks(runnable);
            stopSelf();
        }
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent == null) {
            return;
        }

        // Skips the request while one is already active, made by this or an earlier instance. The
        // request is posted to the Handler rather than made on the worker thread.
        if (!locationServiceRun && ACTION_FETCH_LOCATION.equals(intent.getAction())) {
            handler.post(runnable);
        }
    }
}
