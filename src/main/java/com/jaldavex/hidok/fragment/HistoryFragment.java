/*
 * Shows one booking from the user's history and lets the user cancel the booking or delete the
 * history entry. onCreate reads the History and the logged-in user id from the arguments.
 * onCreateView binds the views and calls getHistoryDetail, whose reply is parsed into a
 * Reservation that fills the text, QR code and map; getNotes then asks for a hospital message
 * using the parsed RSID. The parsed Reservation is also handed to the host activity, which
 * onAttach requires to implement OnReservationLoadedListener. Cancel and delete each confirm in a
 * dialog, POST, and on success navigate up to HomeMenuActivity, while the MapView is driven by the
 * fragment's lifecycle callbacks.
 */
package com.jaldavex.hidok.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.NavUtils;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.snackbar.Snackbar;
import com.jaldavex.hidok.AppController;
import com.jaldavex.hidok.R;
import com.jaldavex.hidok.activity.HomeMenuActivity;
import com.jaldavex.hidok.entity.Doctor;
import com.jaldavex.hidok.entity.History;
import com.jaldavex.hidok.entity.Hospital;
import com.jaldavex.hidok.entity.Patient;
import com.jaldavex.hidok.entity.Reservation;
import com.jaldavex.hidok.helper.MessageParser;
import com.jaldavex.hidok.helper.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HistoryFragment extends Fragment {

    private static final String TAG = HistoryFragment.class.getSimpleName();
    /**
     * Keys under which newInstance stores its two arguments and onCreate reads them back, so both
     * sides must use the same constants.
     */
    private static final String ARG_BUNDLE_HISTORY = "fragment_history";
    private static final String ARG_BUNDLE_LOGGED_USER_EMAIL = "fragment_logged_user_email";

    /**
     * Set from the arguments in onCreate and read by getHistoryDetail, the options menu,
     * cancelBooking and deleteHistory, so it has to be supplied through newInstance.
     */
    private History history;
    private View view;
    private OnReservationLoadedListener listener;

    /**
     * Filled only after the whole booking reply parses; the map callback reads it later, when the
     * map becomes ready.
     */
    private Reservation reservation;
    private String kodeUnikBooking;
    //id sebenarnya dari pengguna yang sedang login
    private String loggedinUserId;
    /**
     * Captured in onCreate and used as the context for the dialogs and as the activity that
     * navigateUpTo leaves.
     */
    Activity activity;

    /**
     * Puts the History and user id in the arguments bundle, which the fragment keeps when the
     * system re-creates it.
     */
    public static HistoryFragment newInstance(History history, String loggedinUserId) {
        HistoryFragment fragment = new HistoryFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_BUNDLE_HISTORY, history);
        // The id is a String put with putSerializable; onCreate reads it back with getString,
        // which returns it because the stored object is a String.
        args.putSerializable(ARG_BUNDLE_LOGGED_USER_EMAIL, loggedinUserId);
        fragment.setArguments(args);
        return fragment;
    }

    public interface OnReservationLoadedListener {
        void reservationLoaded(Reservation reservation);
    }

    public HistoryFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = getActivity();

        Bundle args = getArguments();
        if (args != null) {
            history = (History) args.getSerializable(ARG_BUNDLE_HISTORY);
            loggedinUserId = args.getString(ARG_BUNDLE_LOGGED_USER_EMAIL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_history, container, false);

        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are never invoked for
        // this fragment.
        setHasOptionsMenu(true);

        // Fills the @BindView fields from the inflated view, so it must run before mapView and
        // deskripsi are touched just below.
        ButterKnife.bind(this, view);

        // A MapView needs the host's lifecycle events forwarded to it; this starts that chain,
        // which onResume, onPause and onDestroyView continue.
        mapView.onCreate(savedInstanceState);

        //saat create, sembunyikan keterangan
        deskripsi.setVisibility(View.GONE);

        getHistoryDetail();

        return view;
    }

    @BindView(R.id.map_view_hospital)
    MapView mapView;

    @BindView(R.id.progressbar_history_item_detail)
    ProgressBar progressbar;

    @BindView(R.id.linier_layout_top)
    LinearLayout layoutTop;

    @BindView(R.id.linier_layout_bottom)
    LinearLayout layoutBottom;

    @BindView(R.id.desc_kedatangan)
    TextView deskripsi;

    /**
     * Hides the content, shows the progress bar and fetches Booking/GetByID for the history's
     * booking id. The success path parses the reply, fills the views, and reveals the content only
     * if nothing threw.
     */
    private void getHistoryDetail() {
        showHideProgressBar(true);
        showHideContentView(false);

        Map<String, String> predata = new HashMap<>();
        predata.put("bookingID", history.getBookingId());
        String url = Utility.generateApiUrl("Booking/GetByID", predata);
        // With a null body and no method given, Volley's JsonObjectRequest sends a GET.
        final JsonObjectRequest request = new JsonObjectRequest(url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        showHideProgressBar(false);

                        try {
                            parseBookingApiResponse(response);

                            // Header and description come from the History, not from the reply;
                            // the description is rendered as HTML.
                            header.setText(Utility.CamelCaseToSpacedWord(history.getTitle()));
                            description.setText(Html.fromHtml(history.getDescription()));
                            date.setText(Utility.humanize(reservation.getDate(), "dd MMM yyyy HH:mm"));
                            bookingCode.setText(reservation.getCode());
                            qrcode.setImageBitmap(Utility.GenerateQrCode(reservation.getCode()));

                            // The callback may run after this method returns, so it reads the
                            // reservation field as it stands at that moment rather than a local
                            // copy.
                            mapView.getMapAsync(new OnMapReadyCallback() {
                                @Override
                                public void onMapReady(GoogleMap googleMap) {
                                    // The camera is centred on the hospital without changing the
                                    // zoom, and a marker titled with the hospital name is placed
                                    // there.
                                    LatLng location = new LatLng(reservation.getHospital().getLatitude(), reservation.getHospital().getLongitude());
                                    googleMap.moveCamera(CameraUpdateFactory.newLatLng(location));
                                    googleMap.addMarker(new MarkerOptions()
                                            .position(location)
                                            .title(reservation.getHospital().getName()));
                                    googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                                        @Override
                                        public void onMapLoaded() {

                                        }
                                    });
                                }
                            });

                            // Reached only when parsing and every view update above succeed;
                            // otherwise the top and bottom layouts stay invisible.
                            showHideContentView(true);
                        } catch (Exception e) {
                            Snackbar.make(view, e.getMessage(), Snackbar.LENGTH_LONG).show();
                            Log.e(TAG, e.getMessage(), e);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the content stays invisible and only a Snackbar with the
                // parsed error message is shown.
                showHideProgressBar(false);
                String message = MessageParser.getVolleyErrorMessage(error);
                Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
                Log.e(TAG, message, error);
            }
        });

        AppController.getInstance().addToRequestQueue(request, TAG);
    }

    /**
     * Maps the flat booking JSON onto Reservation, Doctor, Hospital and Patient objects. Any
     * missing key or unparsable value throws, is caught here and shown in a Snackbar. Because the
     * field is assigned only after every read succeeds, a failed parse never stores a half-built
     * reservation, and neither the listener nor getNotes is called.
     */
    private void parseBookingApiResponse(JSONObject response) {
        try {

            if (response == null) {
                throw new NullPointerException("Response not found");
            }

            Reservation reservation = new Reservation();
            reservation.setId(response.getString("BookingID"));
            kodeUnikBooking = response.getString("KodeUnikBooking");
            // A non-blank KodeUnikBooking2 wins over KodeUnikBooking. With ab12 and a blank-only
            // second code the result is AB12, and with ab12 and xy9 it is XY9. The value kept is
            // the untrimmed one.
            if (!response.getString("KodeUnikBooking2").trim().equals("")) {
                kodeUnikBooking = response.getString("KodeUnikBooking2");
            }

            reservation.setCode(kodeUnikBooking.toUpperCase());
            // Booking date and time are joined with a space and parsed as dd-MM-yyyy HH:mm:ss, so
            // JamBooking must already carry seconds.
            reservation.setDate(Utility.getDate(String.format("%s %s",
                    response.getString("TglBooking"),
                    response.getString("JamBooking")),
                    "dd-MM-yyyy HH:mm:ss"));

            Doctor doctor = new Doctor();
            doctor.setId(response.getString("DokterID"));
            doctor.setName(response.getString("DokterName"));
            reservation.setDoctor(doctor);

            Hospital hospital = new Hospital();
            hospital.setId(response.getString("RSID"));
            hospital.setName(response.getString("RSName"));
            hospital.setLongitude(response.getDouble("Longitude"));
            hospital.setLatitude(response.getDouble("Latitude"));
            reservation.setHospital(hospital);

            Patient patient = new Patient();
            patient.setName(response.getString("NamaPasien"));
            patient.setAddress(response.getString("AlamatPasien"));
            patient.setHandphone(response.getString("NoHapePasien"));
            patient.setDateOfBirth(Utility.getDate(response.getString("TglLahirPasien"),
                    "dd-MM-yyyy"));
            reservation.setPatient(patient);

            // Unlike JamBooking, JamMulaiPraktek gets :00 appended, so it is expected as HH:mm; a
            // value of 08:30 becomes 08:30:00 before parsing.
            reservation.setSchedule(Utility.getDate(String.format("%s %s:00",
                    response.getString("TglJadwal"),
                    response.getString("JamMulaiPraktek")),
                    "dd-MM-yyyy HH:mm:ss"));

            this.reservation = reservation;

            // The host hears about the reservation before the views are filled and before the
            // hospital message is requested.
            listener.reservationLoaded(this.reservation);

            //lakukan cari pesan
            getNotes(response.getString("RSID"));
        } catch (Exception e) {
            Snackbar.make(view, e.getMessage(), Snackbar.LENGTH_LONG).show();
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Asks ParamRS/GetData/BOOKING_CUSTOM_MSG for the hospital's custom message and shows it under
     * the booking only when non-empty. A failed request is only logged, so the message just stays
     * hidden.
     */
    private void getNotes(final String RSID) {
        //saat cari, sembunyikan
        deskripsi.setVisibility(View.GONE);

        Map<String, String> predata = new HashMap<>();
        predata.put("rsID", RSID);

        String url = Utility.generateApiUrl("ParamRS/GetData/BOOKING_CUSTOM_MSG", predata);
        final StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                //cari teks
                String pesan = response;
                // Quotes are stripped, so a body of just "" counts as empty.
                pesan = pesan.replace("\"", "");

                //jika tidak kosong, baru tampilkan
                if (!pesan.equals("")) {
                    // For example, a body of "Arrive early" is shown as Arrive early; every quote
                    // is removed, including any inside the text.
                    deskripsi.setVisibility(View.VISIBLE);
                    deskripsi.setText(pesan);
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
     * The negation unboxes the Boolean, so callers must pass true or false, never null. False uses
     * GONE, so the bar takes no space.
     */
    private void showHideProgressBar(Boolean status) {
        int viewStatus = View.VISIBLE;
        if (!status) {
            viewStatus = View.GONE;
        }

        progressbar.setVisibility(viewStatus);
    }

    /**
     * INVISIBLE rather than GONE keeps both layouts' space reserved, so revealing them does not
     * shift the rest of the screen.
     */
    private void showHideContentView(Boolean status) {
        int topStatus = View.VISIBLE, bottomStatus = View.VISIBLE;
        if (!status) {
            topStatus = View.INVISIBLE;
            bottomStatus = View.INVISIBLE;
        }

        layoutTop.setVisibility(topStatus);
        layoutBottom.setVisibility(bottomStatus);
    }

    @BindView(R.id.item_detail_header)
    TextView header;

    @BindView(R.id.item_detail_description)
    TextView description;

    @BindView(R.id.item_detail_date)
    TextView date;

    @BindView(R.id.item_detail_booking_code)
    TextView bookingCode;

    @BindView(R.id.image_qrcode)
    ImageView qrcode;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.context_history, menu);
        // Delete is offered only for a real history entry: an id of 0 or an empty id hides it,
        // while cancel stays available in every case.
        if (history.getId().equals("0") || history.getId().equals("")) {
            menu.findItem(R.id.context_delete_history).setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.context_cancel_reservation:
                cancelBooking();
                return true;
            case R.id.context_delete_history:
                deleteHistory();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks for confirmation, then posts the booking id and logged-in user id. On success it
     * navigates up to HomeMenuActivity. The id comes from the history, so the booking details need
     * not have loaded.
     */
    private void cancelBooking() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getString(android.R.string.dialog_alert_title));
        builder.setMessage(getString(R.string.confirm_cancel_reservation));
        builder.setPositiveButton(getString(R.string.button_cancel_reservation), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                //post to api for canceling booking
                Map<String, String> predata = new HashMap<>();
                predata.put("bookingID", history.getBookingId());
                predata.put("userrID", loggedinUserId);
                String url = Utility.generateApiUrl("Booking/Cancel", predata);

                // No body or params are overridden, so the ids reach the server only through the
                // URL built from predata.
                final StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // On success the user is sent up to HomeMenuActivity, ending this screen.
                        NavUtils.navigateUpTo(activity, new Intent(activity, HomeMenuActivity.class));
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showHideProgressBar(false);
                        String message = MessageParser.getVolleyErrorMessage(error);
                        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
                        Log.e(TAG, message, error);
                    }
                });

                AppController.getInstance().addToRequestQueue(request, TAG);
            }
        });
        builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Follows the same flow as cancelBooking but for the history entry. After confirmation it
     * POSTs TimeLine/Delete with the entry's id, shows the progress bar while waiting and
     * navigates up on success.
     */
    private void deleteHistory() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getString(android.R.string.dialog_alert_title));
        builder.setMessage(getString(R.string.delete_history_message));
        builder.setPositiveButton(getString(R.string.delete_history_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                //post to api for deleting history
                Map<String, String> predata = new HashMap<>();
                predata.put("timeLineID", history.getId());
                String url = Utility.generateApiUrl("TimeLine/Delete", predata);

                // Shown here so the error path below can hide it again; on success the screen is
                // left instead.
                showHideProgressBar(true);

                final StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        NavUtils.navigateUpTo(activity, new Intent(activity, HomeMenuActivity.class));
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showHideProgressBar(false);
                        String message = MessageParser.getVolleyErrorMessage(error);
                        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
                        Log.e(TAG, message, error);
                    }
                });

                AppController.getInstance().addToRequestQueue(request, TAG);
            }
        });
        builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // MapView keeps its own state and must receive resume and pause from the fragment; on
        // pause the map is told before the fragment's own handling.
        mapView.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The MapView lives with the fragment's view, which onCreateView re-creates, so it is
        // destroyed here rather than in onDestroy.
        mapView.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof OnReservationLoadedListener) {
            listener = (OnReservationLoadedListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnReservationLoadedListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
}
