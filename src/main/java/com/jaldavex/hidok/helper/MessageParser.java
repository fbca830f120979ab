/*
 * Turns a `VolleyError` into a readable string, falling back in order to a field of the response
 * body, the raw body, the error message, `toString()`, and finally "Unknown error".
 */
package com.jaldavex.hidok.helper;

import com.android.volley.VolleyError;

import org.json.JSONObject;

public class MessageParser {
    public static String getVolleyErrorMessage(VolleyError error) {
        String rawSourceMessage;

        // A body is used only when it has at least one byte; an empty body falls through to the
        // exception's own message.
        if (error != null && error.networkResponse != null && error.networkResponse.data != null && error.networkResponse.data.length > 0) {
            // Decoded with the platform default charset.
            rawSourceMessage = new String(error.networkResponse.data);

            // Prefer the "Message"/"message" field when the body is JSON
            try {
                // A body that is not a JSON object throws here, and the catch keeps the raw body
                // text as the result.
                JSONObject errorObject = new JSONObject(rawSourceMessage);
                String result = rawSourceMessage;

                if (errorObject.has("message")) {
                    result = errorObject.getString("message");
                }

                // Checked after "message", so "Message" wins when both keys are present.
                if (errorObject.has("Message")) {
                    result = errorObject.getString("Message");
                }

                rawSourceMessage = result;
            } catch (Exception ignored) {
            }
        } else if (error != null && error.getMessage() != null) {
            rawSourceMessage = error.getMessage();
        } else if (error != null) {
            rawSourceMessage = error.toString();
        } else {
            rawSourceMessage = "Unknown error";
        }

        return rawSourceMessage;
    }
}
