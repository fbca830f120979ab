/*
 * Shows a WhatsApp contact button for the hospital id passed in the fragment arguments, and opens
 * a WhatsApp chat with a prefilled greeting when it is tapped. `cekWA` asks the `rs/getnowa` API
 * for the number while the view is built. It reveals the button only when a non-empty number comes
 * back, and retries once with `projectID` when the given id has none. A tap runs `whatsapp`, which
 * queries the API again with the same fallback. It then hands the number, name and id to
 * `openWhatsApp`, which normalises the number and starts an intent aimed at the WhatsApp package.
 * `RSID` and `namaPasien` are read in `onCreate` and used later by these network callbacks, so the
 * arguments must be set before the fragment is created.
 */
package com.jaldavex.hidok.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.jaldavex.hidok.AppController;
import com.jaldavex.hidok.R;
import com.jaldavex.hidok.entity.Doctor;
import com.jaldavex.hidok.entity.Schedule;
import com.jaldavex.hidok.helper.MessageParser;
import com.jaldavex.hidok.helper.Utility;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WhatsappFragment extends Fragment implements View.OnClickListener {

    private final static String TAG = WhatsappFragment.class.getSimpleName();

    Activity activity;
    LinearLayout layWA;
    ImageView imgWA;
    View view;
    TextView txtRS;
    private Boolean covid;
    /**
     * Fallback id: a response whose `RSID` equals this value is labelled "HiDok Care" and ends the
     * retry chain in both lookups.
     */
    String projectID = "RSICS";

    private String RSID;
    private String namaPasien;

    private Schedule schedule;
    private Doctor doctor;
    public WhatsappFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        Bundle args = getArguments();
        if (args != null){
            // Read here because `onCreateView` immediately passes `RSID` to `cekWA`, and
            // `onCreateView` runs after `onCreate`.
            RSID = args.getString("extra_rsid");
            namaPasien = args.getString("extra_nama_pasien");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.layout_whatsapp, container,
                false);

        imgWA         = (ImageView) view.findViewById(R.id.img_wa);
        txtRS         = (TextView) view.findViewById(R.id.txtRS);
        layWA         = (LinearLayout) view.findViewById(R.id.layWA);
        // Hidden until `cekWA` gets a non-empty number, so the button never shows for a hospital
        // with no WhatsApp contact.
        layWA.setVisibility(View.GONE);
        layWA.setOnClickListener(this);
        cekWA(RSID);

        return view;
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.layWA) {
            whatsapp(RSID);
        }
    }

    public void cekWA(String rsid) {
        Map<String, String> params = new HashMap<>();
        // An empty id is replaced by "RSICS", the same value as `projectID`, so the first lookup
        // already targets the fallback.
        params.put("id", rsid.equals("") ? "RSICS" : rsid);
        String url = Utility.generateApiUrl("rs/getnowa", params);

        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    String noWa      = response.getString("NoWA");

                    // Empty or blank number: if this was already the fallback id the button stays
                    // hidden, otherwise one more lookup is made with `projectID`.
                    if (noWa.trim().equals("")){
                        if (response.getString("RSID").equals(projectID)) {
                            // `INVISIBLE` rather than `GONE`, so the layout keeps its space even
                            // though nothing is shown.
                            layWA.setVisibility(View.INVISIBLE);
                        } else {
                            cekWA(projectID);
                        }
                    } else {
                        String res_rsid = response.getString("RSID");
                        // Fallback numbers get the fixed "HiDok Care" label; any other hospital
                        // shows the `RSName` sent by the server.
                        if(res_rsid.equals(projectID)){
                            txtRS.setText("HiDok Care");
                        } else {
                            txtRS.setText(response.getString("RSName"));
                        }
                        layWA.setVisibility(View.VISIBLE);
                    }

                } catch (Exception ex) {
                    // A missing JSON key or a null view lands here; the button then keeps whatever
                    // visibility it had.
                    Log.e(TAG, ex.getMessage(), ex);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String message = MessageParser.getVolleyErrorMessage(error);
                Log.e(TAG, message, error);
            }
        });

        AppController.getInstance().addToRequestQueue(request, TAG);
    }

    /**
     * Looks the number up again at tap time instead of reusing the `cekWA` result, with the same
     * fallback to `projectID` on an empty number.
     */
    public void whatsapp(String rsid){

        Map<String, String> params = new HashMap<>();
        params.put("id", rsid);
        String url = Utility.generateApiUrl("rs/getnowa", params);

        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    String noWa      = response.getString("NoWA");
                    if (noWa.trim().equals("")){
                        if (response.getString("RSID").equals(projectID)) {
                            // The fallback also has no number, so the tap does nothing.
                            return;
                        } else {
                            whatsapp(projectID);
                        }
                    } else {
                        openWhatsApp(response.getString("NoWA"), response.getString("RSName"),response.getString("RSID"));
                    }


                } catch (Exception ex) {
                    Log.e(TAG, ex.getMessage(), ex);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String message = MessageParser.getVolleyErrorMessage(error);
                Log.e(TAG, message, error);
            }
        });

        AppController.getInstance().addToRequestQueue(request, TAG);
    }

    private void openWhatsApp(String nomorHp,String namaRS, String rsid){
        // Strips spaces and then "+", so for example "+62 812 3456" becomes "628123456".
        String toNumber = nomorHp.replace(" ",""); // contains spaces.
        toNumber = toNumber.replace("+", "");
        String message = namaRS;
        // The greeting names "HiDok Care" for the fallback id, and the hospital name otherwise.
        if (rsid.equals(projectID)) {
            message = "HiDok Care";
        }

        // Local numbers starting with 0 get the 62 country code
        String ubahFormatNumber = toNumber.substring(0, 1);
        // For example "08123" becomes "628123"; a number already starting with "62" passes through
        // unchanged.
        switch (ubahFormatNumber) {
            case "0":
                toNumber = "62" + toNumber.substring(1);
                break;
            default:
                break;
        }

        final PackageManager pm = view.getContext().getPackageManager();
        Intent i =  new Intent(Intent.ACTION_VIEW);

        try {
            // Builds the greeting "Halo <name>, saya <patient>" and URL-encodes it as UTF-8; the
            // encoding exception is caught below.
            String url = "https://api.whatsapp.com/send?phone="+ toNumber +"&text="+ URLEncoder.encode("Halo " + message + ", saya " + namaPasien, "UTF-8");
            // Pins the intent to the WhatsApp app package rather than letting any browser handle
            // the link.
            i.setPackage("com.whatsapp");
            i.setData(Uri.parse(url));

            // When that package is not installed `resolveActivity` returns null, and nothing is
            // started.
            if(i.resolveActivity(pm) != null)
                startActivity(i);

        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
