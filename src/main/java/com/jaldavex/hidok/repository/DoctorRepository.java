/*
 * Fetches one doctor by id from the API with a Volley JSON request and maps the reply into a
 * Doctor with a nested Specialization. The result goes to the success callback, or a message goes
 * to the error callback. The request is built from Utility.generateApiUrl and queued on the
 * app-wide AppController queue under this class's tag.
 */
package com.jaldavex.hidok.repository;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.jaldavex.hidok.AppController;
import com.jaldavex.hidok.entity.Doctor;
import com.jaldavex.hidok.entity.Specialization;
import com.jaldavex.hidok.helper.CallbackMessageInterface;
import com.jaldavex.hidok.helper.CallbackObjectInterface;
import com.jaldavex.hidok.helper.MessageParser;
import com.jaldavex.hidok.helper.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DoctorRepository {

    private static final String TAG = DoctorRepository.class.getSimpleName();

    /**
     * With a null request body, JsonObjectRequest issues a GET. If success.run throws, the catch
     * below also calls error.
     */
    public void get(String id, final CallbackObjectInterface<Doctor> success, final CallbackMessageInterface error) {
        Map<String, String> params = new HashMap<>();
        params.put("id", id);

        String url = Utility.generateApiUrl("Dokter/GetByID", params);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Turning a null reply into an exception routes it to the error callback with
                    // the message "Response not found".
                    if (response == null) {
                        throw new NullPointerException("Response not found");
                    }
                    Specialization specialization = new Specialization();
                    // getString throws JSONException when a key is absent. One missing field
                    // therefore fails the whole lookup, and no partially filled Doctor is
                    // delivered.
                    specialization.setId(response.getString("SpesialisasiID"));
                    specialization.setName(response.getString("SpesialisasiName"));

                    Doctor doctor = new Doctor();
                    doctor.setId(response.getString("DokterID"));
                    doctor.setName(response.getString("DokterName"));
                    doctor.setPhotoUrl(response.getString("PhotoFileName"));
                    doctor.setFacebook(response.getString("FBAccount"));
                    doctor.setInstagram(response.getString("IGAccount"));
                    doctor.setWhatsapp(response.getString("WANumber"));
                    doctor.setBbm(response.getString("PinBbm"));
                    doctor.setProfile(response.getString("Profile"));
                    doctor.setSpecialization(specialization);
                    success.run(doctor);

                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                    error.run(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Volley transport and HTTP failures reach here instead of onResponse and are
                // turned into text by MessageParser.
                String messages = MessageParser.getVolleyErrorMessage(volleyError);
                error.run(messages);
            }
        });

        AppController.getInstance().addToRequestQueue(request, TAG);
    }

}
