/*
 * Screen where the documents for a BPJS booking are supplied. It reads the booking from
 * extra_history, builds the patient and doctor info fragments and a BpjsUploadFragment from the
 * other intent extras, and registers itself as that fragment's listener. Each listener callback
 * fixes one document code and passes its bitmap to upload. upload compresses the image, wraps it
 * in JSON, posts it on the shared Volley queue and reports the outcome in a Snackbar.
 */
package com.jaldavex.hidok.activity;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.snackbar.Snackbar;
import com.jaldavex.hidok.AppController;
import com.jaldavex.hidok.R;
import com.jaldavex.hidok.entity.Bpjs;
import com.jaldavex.hidok.entity.History;
import com.jaldavex.hidok.fragment.BpjsUploadFragment;
import com.jaldavex.hidok.fragment.DoctorInfoFragment;
import com.jaldavex.hidok.fragment.PatientInfoFragment;
import com.jaldavex.hidok.helper.MessageParser;
import com.jaldavex.hidok.helper.Utility;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the booking's patient and doctor and the three BPJS document slots; each image picked in
 * a slot is sent to Booking/UploadBpjs.
 */
public class BpjsDocumentActivity extends BaseActivity implements BpjsUploadFragment.OnFragmentUploadListener {
    private static final String TAG = BpjsDocumentActivity.class.getSimpleName();

    /**
     * Set in onCreate and read by upload for the booking id, so extra_history must be in the
     * intent before any upload callback arrives.
     */
    private History history;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bpjs_document);
        setTitle("Dokumen BPJS");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        history = (History) getIntent().getSerializableExtra("extra_history");

        // Fragments are added only on first creation; after a recreation the fragment managers
        // restore them, and adding them again would stack duplicates.
        if (savedInstanceState == null) {
            Bundle patientExtra = new Bundle();
            // The extras are passed through without being read here, so a missing extra reaches
            // the fragment as null.
            patientExtra.putSerializable("extra_patient", getIntent().getSerializableExtra("extra_patient"));
            PatientInfoFragment patientFragment = new PatientInfoFragment();
            patientFragment.setArguments(patientExtra);

            Bundle doctorExtra = new Bundle();
            doctorExtra.putSerializable("extra_doctor", getIntent().getSerializableExtra("extra_doctor"));
            doctorExtra.putSerializable("extra_treatment_date", getIntent().getSerializableExtra("extra_treatment_date"));
            DoctorInfoFragment doctorFragment = new DoctorInfoFragment();
            doctorFragment.setArguments(doctorExtra);

            // The two info fragments are framework fragments and must go through
            // getFragmentManager, while the upload fragment goes through the support manager.
            getFragmentManager()
                    .beginTransaction()
                    .add(R.id.info_patient, patientFragment)
                    .add(R.id.info_doctor_and_schedule, doctorFragment)
                    .commit();

            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.bpjs_upload_container, BpjsUploadFragment.newInstance(
                            (Bpjs) getIntent().getSerializableExtra("extra_bpjs_require_document")))
                    .commit();
        }
    }

    @Override
    public void onBpjsRefferenceUpload(Bitmap bitmap) {
        upload(Bpjs.DOCUMENT_BPJS_REFERENCE, bitmap);
    }

    @Override
    public void onBpjsCardUpload(Bitmap bitmap) {
        upload(Bpjs.DOCUMENT_BPJS_CARD, bitmap);
    }

    @Override
    public void onIdentityCardUpload(Bitmap bitmap) {
        upload(Bpjs.DOCUMENT_IDENTITY_CARD, bitmap);
    }

    @Override
    public void zoomImageFromThumb(View view, Bitmap bitmap) {
        // The full bitmap becomes the dialog's only content; the Back button closes it, because
        // Dialog is cancelable by default.
        ImageView imageView = new ImageView(this);
        imageView.setImageBitmap(bitmap);
        Dialog dialog = new Dialog(this);
        dialog.setContentView(imageView);
        dialog.show();
    }

    /**
     * Sends the image as a base64 JPEG with the booking id and the document code.
     */
    private void upload(String docType, Bitmap bitmap) {
        // The content root serves as the Snackbar anchor and is captured now, because the request
        // callbacks run later on the main thread.
        final View root = findViewById(android.R.id.content);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Quality 80 reduces the file size. Base64 then grows the bytes by about a third, so 300
        // KB of JPEG becomes about 400 KB of text in the body.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);

        JSONObject body = new JSONObject();
        try {
            body.put("BookingID", history.getBookingId());
            body.put("DocType", docType);
            // NO_WRAP keeps the base64 on a single line, with no line breaks inside the JSON
            // string.
            body.put("Image", Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // An empty parameter map yields the bare endpoint URL; all the data travels in the body.
        String url = Utility.generateApiUrl("Booking/UploadBpjs", new HashMap<String, String>());
        // A non-null body makes this JsonObjectRequest a POST carrying that JSON.
        JsonObjectRequest request = new JsonObjectRequest(url, body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Any JSON reply is treated as success, and its content is not inspected.
                        Snackbar.make(root, "Dokumen terkirim", Snackbar.LENGTH_LONG).show();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Snackbar.make(root, MessageParser.getVolleyErrorMessage(error), Snackbar.LENGTH_LONG).show();
            }
        });

        AppController.getInstance().addToRequestQueue(request, TAG);
    }
}
