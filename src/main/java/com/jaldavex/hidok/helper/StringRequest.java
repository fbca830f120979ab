/*
 * Volley string request for calls whose answer is not used: callers give only method and URL, a
 * successful body is logged at debug level and a failure at error level, both under the class's
 * simple name as tag.
 */
package com.jaldavex.hidok.helper;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * A Volley string request whose answer is only logged.
 */
public class StringRequest extends com.android.volley.toolbox.StringRequest {

    private static final String TAG = StringRequest.class.getSimpleName();

    public StringRequest(int method, String url) {
        super(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // String.valueOf turns a null error message into the text "null" before it reaches
                // Log.
                Log.e(TAG, String.valueOf(error.getMessage()), error);
            }
        });
    }
}
