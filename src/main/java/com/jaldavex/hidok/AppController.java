/*
 * Android creates this object once per process before any activity runs, and it stores itself in a
 * static field so other classes can reach it through getInstance. It builds one Volley request
 * queue on first use, and every screen adds its requests to that queue. It also keeps the latest
 * fix from LocationIntentService in lastKnownLocation through a local broadcast receiver.
 * setBroadcastReceiver registers that receiver and starts the service, while
 * unsetBroadcastReceiver unregisters it and raises the service's stop flag.
 */
package com.jaldavex.hidok;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.jaldavex.hidok.service.LocationIntentService;

public class AppController extends Application {

    private static AppController instance;
    private RequestQueue requestQueue;
    private BroadcastReceiver locationReceiver;

    /** The last fix broadcast by LocationIntentService; null until one arrives. */
    public Location lastKnownLocation;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set here, so getInstance returns null only before the application's onCreate has run.
        instance = this;
    }

    public static synchronized AppController getInstance() {
        return instance;
    }

    public RequestQueue getRequestQueue() {
        // Built with the application context, so the shared queue is not tied to the lifetime of
        // any one activity.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // The tag groups requests so that Volley can cancel all requests carrying the same tag
        // together.
        req.setTag(tag);
        getRequestQueue().add(req);
    }

    /** Keeps each location LocationIntentService broadcasts, and starts the service. */
    public void setBroadcastReceiver() {
        // The null check stops repeated calls from registering a second receiver, but the service
        // is still started on every call.
        if (locationReceiver == null) {
            locationReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Location location = intent.getParcelableExtra(LocationIntentService.EXTRA_LOCATION);
                    // A broadcast with no location leaves the previous fix in place.
                    if (location != null) {
                        lastKnownLocation = location;
                    }
                }
            };
            LocalBroadcastManager.getInstance(this).registerReceiver(locationReceiver,
                    new IntentFilter(LocationIntentService.ACTION_FETCH_LOCATION));
        }
        LocationIntentService.startActionFetchLocation(this);
    }

    public void unsetBroadcastReceiver() {
        if (locationReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(locationReceiver);
            locationReceiver = null;
        }
        // Set whether or not a receiver was registered.
        LocationIntentService.stop = true;
    }
}
