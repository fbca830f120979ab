/*
 * Shows one booking history entry: it loads the booking detail from the server, fills a header
 * card, hosts bottom-navigation fragments, and offers a QR dialog and a Bluetooth LE beacon
 * check-in. onCreate reads the History extra and adds HistoryFragment, which calls
 * reservationLoaded back; for type 5 that starts a chain of a verification-result list, a Bpjs
 * data fetch and a doctor lookup that ends in BpjsDocumentActivity. The BLE button runs a separate
 * chain: Bluetooth check, location request setup, permission, location settings, then a bottom
 * sheet that scans until it is dismissed. Every server call goes through AppController's queue
 * tagged with TAG, and its callbacks write fields such as KodeUnikBooking, RSID, isBookingOpen and
 * the queue data that the dialogs and public getters read later, so those stay unset until their
 * responses arrive.
 */
package com.jaldavex.hidok.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.NavUtils;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.legacy.app.ActivityCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.zxing.WriterException;
import com.jaldavex.hidok.AppController;
import com.jaldavex.hidok.R;
import com.jaldavex.hidok.entity.Bpjs;
import com.jaldavex.hidok.entity.Doctor;
import com.jaldavex.hidok.entity.History;
import com.jaldavex.hidok.entity.Patient;
import com.jaldavex.hidok.entity.Reservation;
import com.jaldavex.hidok.entity.Schedule;
import com.jaldavex.hidok.fragment.HistoryAntrianFragment;
import com.jaldavex.hidok.fragment.HistoryCatatanFragment;
import com.jaldavex.hidok.fragment.HistoryFragment;
import com.jaldavex.hidok.fragment.HistoryHomeFragment;
import com.jaldavex.hidok.fragment.HistoryMapFragment;
import com.jaldavex.hidok.fragment.HistoryResepFragment;
import com.jaldavex.hidok.helper.CallbackMessageInterface;
import com.jaldavex.hidok.helper.CallbackObjectInterface;
import com.jaldavex.hidok.helper.MessageParser;
import com.jaldavex.hidok.helper.Utility;
import com.jaldavex.hidok.repository.DoctorRepository;
import com.skyfishjy.library.RippleBackground;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the loaded Reservation from HistoryFragment through reservationLoaded, and handles the
 * cancel, back, QR and BLE buttons in a single onClick that switches on the view id.
 */
public class HistoryActivity extends BaseActivity implements HistoryFragment.OnReservationLoadedListener, View.OnClickListener {

    private static final String TAG = HistoryActivity.class.getSimpleName();
    private static FragmentManager fragmentManager;

    /**
     * Request codes are shared between onActivityResult and onRequestPermissionsResult;
     * REQUEST_PERMISSION_LOCATION is used both for the runtime permission dialog and for the
     * return from the app settings screen.
     */
    private static final int REQUEST_PERMISSION_LOCATION = 5;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 6;
    private static final int REQUEST_ENABLE_BT = 9;
    /**
     * 10000 ms (10 s) desired and 5000 ms (5 s) fastest; they only shape the LocationRequest whose
     * settings are checked, and the code here never subscribes to location updates.
     */
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000L;
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = 5000L;

    @BindView(R.id.imgCancel)
    ImageView imgCancel;

    @BindView(R.id.loading_layout)
    RelativeLayout loadingLayout;

    @BindView(R.id.tglTrs)
    TextView tglTrs;

    @BindView(R.id.nama)
    TextView namaPasien;

    @BindView(R.id.rsName)
    TextView rsName;

    @BindView(R.id.dokter)
    TextView dokter;

    @BindView(R.id.layanan)
    TextView layanan;

    @BindView(R.id.btnBatal)
    Button btnBatal;

    @BindView(R.id.imgBack)
    ImageView imgBack;

    @BindView(R.id.topLayout)
    LinearLayout layoutTop;

    @BindView(R.id.qrcode)
    ImageView qrcode;

    private FloatingActionButton fab,fabQR,fabBLE;
    private Animation fab_open,fab_close,rotate_forward,rotate_backward;
    /**
     * isFabOpen records whether the open animation played last, so showFab(false) plays the close
     * animation only once in a row.
     */
    private Boolean isFabOpen=false;
    /**
     * Stays false until getHistoryDetail decides the booking can still be used, so FAB calls
     * before that response leave fabBLE alone.
     */
    boolean isBookingOpen = false;

    /**
     * Null until getHistoryDetail succeeds; it is the text for both QR images and the code sent to
     * Registrasi/OnPointReg.
     */
    private String KodeUnikBooking;
    private History history;
    Reservation reservation;
    Patient patient;
    public String kodeBooking;
    private SettingsClient settingClient;
    private LocationSettingsRequest.Builder settingRequest;

    private String noAntrian;
    private String idMapLokasi;
    private String jamPanggil;
    /**
     * Empty until the detail response sets it; getBeaconData compares it with the RSID the beacon
     * service returns, so an empty value matches only an empty RSID.
     */
    private String RSID = "";

    /**
     * Created anew by each showBottomSheetBLE call; the network callbacks check isShowing before
     * dismissing it.
     */
    Dialog dialogBLE;

    BluetoothAdapter btAdapter;
    BluetoothLeScanner btScanner;
    BluetoothManager btManager;
    /**
     * Fine location is what is requested and checked, even though the method that starts the chain
     * is named coarseLocationPermission.
     */
    private String locationPermission = Manifest.permission.ACCESS_FINE_LOCATION;

    /**
     * Each tap builds a fresh fragment that replaces history_detail_container; only the home tab
     * shows the FABs.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            Fragment fragment = null;
            Boolean isFab = false;

            switch (item.getItemId()) {
                case R.id.navigation_home:
                    isFab = true;
                    fragment = new HistoryHomeFragment();
                    break;
                case R.id.navigation_antrian:
                    fragment = new HistoryAntrianFragment();
                    break;
                case R.id.navigation_map:
                    fragment = new HistoryMapFragment();
                    break;
                case R.id.navigation_catatan:
                    fragment = new HistoryCatatanFragment();
                    break;
                case R.id.navigation_resep:
                    fragment = new HistoryResepFragment();
                    break;
            }

            if (fragment != null) {
                // FAB state changes only for a known item id; for an unknown id fragment stays
                // null, loadFragment returns false and the item is not selected.
                showFab(isFab);
            }

            return loadFragment(fragment);
        }
    };

    /* Binding View */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        changeStatusBarColor();
        // Binding has to follow setContentView, because the @BindView fields are looked up in the
        // inflated layout.
        ButterKnife.bind(this);
        BottomNavigationView navView = findViewById(R.id.nav_view);
        btnBatal.setOnClickListener(this);
        imgBack.setOnClickListener(this);
        fabQR = findViewById(R.id.fabQR);
        fabBLE = findViewById(R.id.fabBLE);
        fab_open = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_open);
        fab_close = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_close);
        fabQR.setOnClickListener(this);
        fabBLE.setOnClickListener(this);


        // extra_history must be present, because it is dereferenced immediately. The fragments
        // come back by themselves when the activity is re-created, so only the first creation adds
        // them and marks the entry read; the booking detail is loaded again each time.
        history = (History) getIntent().getSerializableExtra("extra_history");
        setTitle(Utility.CamelCaseToSpacedWord(history.getTitle()));
        navView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        if (savedInstanceState == null) {
            loadFragment(new HistoryHomeFragment());
            // HistoryFragment lives in its own container, so bottom-navigation replacements in
            // history_detail_container leave it in place; it loads the Reservation and reports
            // back through reservationLoaded.
            getSupportFragmentManager().beginTransaction().add(R.id.history_reservation_container, HistoryFragment.newInstance(history, session.getUser().getEmail())).commit();
            // Type 5 entries, which reservationLoaded routes into the verification flow, are left
            // unread here.
            if (history.getType() != 5) markHistoryAsRead(history.getId());

        }
        // The header stays hidden and the spinner shows until the detail response; showFab(true)
        // at this point animates only fabQR, because isBookingOpen is still false.
        showHideContentView(false);
        showLoading(true);
        showFab(true);
        getHistoryDetail();
    }

    private void changeStatusBarColor() {
        // setStatusBarColor exists only from API 21, so older devices keep the theme's default
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
    }

    /**
     * Copies the booking id into the public kodeBooking field and returns it; it relies on
     * history, so it works only after onCreate has read the extra.
     */
    public String getMyData(){
        kodeBooking  = history.getBookingId();
        return kodeBooking;
    }

    /**
     * KodeUnikBooking is set by getHistoryDetail; until then a tap shows nothing. If QR generation
     * throws WriterException, the image stays empty but the text still shows.
     */
    private void showBarcodeDialog(){
        if (KodeUnikBooking == null) return;
        ViewGroup contentParent = (ViewGroup) findViewById(android.R.id.content);
        // Passing the content view as parent with attachToRoot false lets the layout params
        // resolve while the view itself goes into the dialog.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialogbox_barcode, contentParent, false);
        TextView KetBarcode = (TextView) dialogView.findViewById(R.id.ketBarcode);
        ImageView qrcode = (ImageView) dialogView.findViewById(R.id.qrcode_scan);
        // The text is upper-cased the same way as the QR payload, so what is shown matches what
        // the QR encodes.
        KetBarcode.setText(KodeUnikBooking.toUpperCase());
        try {
            qrcode.setImageBitmap(Utility.GenerateQrCode(KodeUnikBooking.toUpperCase()));
        } catch (WriterException e) {
            e.printStackTrace();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setGravity(Gravity.TOP);
        alertDialog.show();
    }

    /**
     * Returns true after committing the replacement, which tells the navigation view to mark the
     * item selected; for null it commits nothing and returns false.
     */
    private boolean loadFragment(Fragment fragment) {
        if (fragment != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.history_detail_container, fragment)
                    .commit();
            return true;
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returning false means no options menu is shown for this screen.
        return false;
    }

    /**
     * Asks for confirmation first; only the positive button sends Booking/Cancel with the booking
     * id and the signed-in user's email, and only a successful response goes on to deleteHistory.
     */
    private void cancelBooking() {
        AlertDialog.Builder builder = new AlertDialog.Builder(HistoryActivity.this);
        builder.setTitle("Perhatian !!!");
        builder.setMessage(getString(R.string.confirm_cancel_reservation));
        builder.setPositiveButton("Batal Booking", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Map<String, String> params = new HashMap<>();
                params.put("bookingID", history.getBookingId());
                params.put("userrID", session.getUser().getEmail());

                String apiUrl = Utility.generateApiUrl("Booking/Cancel", params);
                StringRequest stringRequest = new StringRequest(Request.Method.POST,
                        apiUrl,
                        new Response.Listener<String>() {

                            @Override
                            public void onResponse(String response) {
                                // The timeline entry is removed as a second request, after the
                                // server has accepted the cancel.
                                deleteHistory();
                            }

                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String message = MessageParser.getVolleyErrorMessage(error);

                        // The confirmation dialog has already closed, so a failure here is only
                        // logged and the screen stays as it was.
                        Log.e(TAG, message, error);
                    }
                });

                AppController.getInstance().addToRequestQueue(stringRequest, TAG);
            }
        });
        builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * On success it navigates up to HomeMenuActivity, leaving this screen.
     */
    private void deleteHistory() {
        Map<String, String> params = new HashMap<>();
        // Deletes by the timeline entry id (history.getId()), not by the booking id used for the
        // cancel.
        params.put("timeLineID", history.getId());

        String apiUrl = Utility.generateApiUrl("TimeLine/Delete", params);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                apiUrl,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Intent upIntent = new Intent(HistoryActivity.this, HomeMenuActivity.class);
                        NavUtils.navigateUpTo(HistoryActivity.this, upIntent);
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String message = MessageParser.getVolleyErrorMessage(error);
                Log.e(TAG, message, error);
            }
        });

        AppController.getInstance().addToRequestQueue(stringRequest, TAG);
    }

    /**
     * Fetches the booking by id, fills the header card, and decides whether the booking is still
     * open, which controls the cancel button and the BLE button.
     */
    private void getHistoryDetail() {
        Map<String, String> params = new HashMap<>();
        params.put("bookingID", history.getBookingId());

        String apiUrl = Utility.generateApiUrl("Booking/GetByID", params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(apiUrl,
                null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // KodeUnikBooking2 overrides the first code only when it is non-blank
                            // after trim; a value of spaces keeps KodeUnikBooking. A missing key
                            // throws JSONException, which lands in the catch below.
                            KodeUnikBooking = response.getString("KodeUnikBooking");
                            if(!response.getString("KodeUnikBooking2").trim().equals("") ){
                                KodeUnikBooking = response.getString("KodeUnikBooking2");
                            }

                            // A WriterException from QR generation is caught by the generic catch,
                            // so the fields below stay unfilled and the header stays hidden.
                            qrcode.setImageBitmap(Utility.GenerateQrCode(KodeUnikBooking.toUpperCase()));
                            namaPasien.setText(response.getString("NamaPasien"));
                            dokter.setText(response.getString("DokterName"));
                            layanan.setText("Poliklinik " + response.getString("SpesialisasiName"));
                            rsName.setText(response.getString("RSName"));
                            RSID = response.getString("RSID");

                            // TglJadwal is parsed as dd-MM-yyyy and JamMulaiPraktek as HH:mm with
                            // ":00" appended to fit HH:mm:ss; a start time of 08:30 becomes
                            // 08:30:00.
                            Date scheduleDate = Utility.getDate(String.format("%s %s:00", response.getString("TglJadwal"), response.getString("JamMulaiPraktek")), "dd-MM-yyyy HH:mm:ss");
                            String tglBooking = Utility.humanize(scheduleDate, "dd MMM yyyy HH:mm");

                            tglTrs.setText(tglBooking);

                            Long tsLong = Calendar.getInstance().getTimeInMillis();
                            long getTimeScedule = scheduleDate.getTime();

                            // Compared in epoch milliseconds: once the scheduled start has passed,
                            // or for type 2 entries, the booking cannot be cancelled or checked
                            // in.
                            if (tsLong > getTimeScedule || history.getType() == 2) {
                                btnBatal.setVisibility(View.GONE);
                                isBookingOpen = false;

                            } else {
                                btnBatal.setVisibility(View.VISIBLE);
                                isBookingOpen = true;

                            }

                            // Any TglVoid other than the sentinel in the condition marks the
                            // booking as voided; this runs after the time check, so it overrides
                            // an open result.
                            if (!response.getString("TglVoid").equals("01-01-3000")){
                                btnBatal.setVisibility(View.GONE);
                                imgCancel.setVisibility(View.VISIBLE);
                                isBookingOpen = false;
                            }
                            
                            // fabBLE is shown only for open bookings; for closed ones hide()
                            // removes it even though showFab may have animated it earlier.
                            if (isBookingOpen) {
                                fabBLE.show();
                                fabBLE.startAnimation(fab_open);
                                fabBLE.setClickable(true);
                            } else {
                                fabBLE.hide();
                            }

                            // These three values are returned by the public getters and stay null
                            // until this response succeeds.
                            idMapLokasi = response.getString("MapLokasiID");
                            jamPanggil = response.getString("JamSlot");
                            noAntrian = response.getString("NoAntrian");

                            // The header becomes visible only when every field above was read
                            // without an exception.
                            showLoading(false);
                            showHideContentView(true);

                        } catch (Exception ex) {
                            showLoading(false);
                            Snackbar.make(loadingLayout.getRootView(), ex.getMessage(), Snackbar.LENGTH_LONG).show();
                            Log.e(TAG, ex.getMessage(), ex);
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The reservation section asks for the same booking and shows the message.
                showLoading(false);
                String message = MessageParser.getVolleyErrorMessage(error);
                Log.e(TAG, message, error);
            }
        });

        AppController.getInstance().addToRequestQueue(jsonObjectRequest, TAG);
    }

    /**
     * Returns null until getHistoryDetail has succeeded; the same holds for getMapLokasi and
     * getJamPanggil.
     */
    public String getNoAntrian() {
        return noAntrian;
    }

    public String getMapLokasi() {
        return idMapLokasi;
    }

    public String getJamPanggil() {
        return jamPanggil;
    }

    /**
     * Back always goes to HomeMenuActivity instead of the previous screen.
     */
    @Override
    public void onBackPressed() {
        Intent upIntent = new Intent(HistoryActivity.this, HomeMenuActivity.class);
        navigateUpTo(upIntent);
        finish();
    }

    /**
     * show=true plays the open animation on fabQR, and on fabBLE when the booking is open;
     * show=false reverses that only if the FABs were last opened. Animations and clickability
     * change here, but visibility does not.
     */
    private void showFab(Boolean show) {
        if (show) {
            if (isBookingOpen) {
                fabBLE.startAnimation(fab_open);
                fabBLE.setClickable(true);
            }

            fabQR.startAnimation(fab_open);
            fabQR.setClickable(true);
            isFabOpen = true;
        } else if (isFabOpen) {
            if (isBookingOpen) {
                fabBLE.startAnimation(fab_close);
                fabBLE.setClickable(false);
            }

            fabQR.startAnimation(fab_close);
            fabQR.setClickable(false);
            isFabOpen = false;
        }
    }

    /**
     * Uses history.getReferenceId() as the booking id, unlike the other calls, and lists the
     * verification results still required for a type 5 entry.
     */
    private void goToVerificationPage() {
        Map<String, String> params = new HashMap<>();
        params.put("bookingID", history.getReferenceId());

        String apiUrl = Utility.generateApiUrl("Booking/ListVerifResult", params);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(apiUrl,
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            StringBuilder message = new StringBuilder()
                                    .append(getString(R.string.bpjs_require_verification))
                                    .append("\r\n");
                            ArrayList<String> requiredDocs = new ArrayList<>();
                            // Each result adds its VerifResultID to requiredDocs and a numbered
                            // line to the message, so two results give lines "1. ..." and "2. ..."
                            // under the heading string.
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject object = response.getJSONObject(i);
                                requiredDocs.add(object.getString("VerifResultID"));
                                message.append(i + 1)
                                        .append(". ")
                                        .append(object.getString("VerifResultMsg"))
                                        .append("\r\n");
                            }
                            // With no results no dialog is shown, and the user simply stays on
                            // this screen.
                            if (requiredDocs.size() == 0) {
                                return;
                            }

                            AlertDialog.Builder builder = new AlertDialog.Builder(HistoryActivity.this);
                            builder.setMessage(message.toString());
                            // Not cancelable, so OK is the only way out of the dialog, and OK
                            // always starts the Bpjs data fetch.
                            builder.setCancelable(false);
                            builder.setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The Bpjs fetch runs first, and its result is then
                                            // passed with the required ids to the doctor lookup
                                            // and the next activity.
                                            getBpjsData(new CallbackObjectInterface<Bpjs>() {
                                                @Override
                                                public void run(Bpjs result) {
                                                    showBpjsDocumentActivity(requiredDocs, result);
                                                }
                                            });
                                        }
                                    });
                            AlertDialog alert11 = builder.create();
                            alert11.show();
                        } catch (Exception e) {
                            Snackbar.make(loadingLayout.getRootView(), e.getMessage(), Snackbar.LENGTH_LONG).show();
                            Log.e(TAG, e.getMessage(), e);
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String message = MessageParser.getVolleyErrorMessage(error);
                Snackbar.make(loadingLayout.getRootView(), message, Snackbar.LENGTH_LONG).show();
                Log.e(TAG, message, error);
            }
        });

        AppController.getInstance().addToRequestQueue(jsonArrayRequest, TAG);
    }

    /**
     * Needs reservation, which reservationLoaded sets before this chain can start; the doctor
     * lookup fills in specialization, and the hospital is copied onto the same Doctor object
     * before it is sent as an extra.
     */
    private void showBpjsDocumentActivity(final ArrayList<String> verifyID, final Bpjs bpjs) {
        DoctorRepository repository = new DoctorRepository();
        repository.get(reservation.getDoctor().getId(),
                new CallbackObjectInterface<Doctor>() {
                    @Override
                    public void run(Doctor result) {
                        // Wraps the reservation's schedule date in a Schedule, because
                        // BpjsDocumentActivity takes it under extra_treatment_date.
                        Schedule schedule = new Schedule();
                        schedule.setDate(reservation.getSchedule());
                        reservation.getDoctor().setSpecialization(result.getSpecialization());
                        reservation.getDoctor().setHospital(reservation.getHospital());

                        Intent intent = new Intent(HistoryActivity.this, BpjsDocumentActivity.class);
                        intent.putStringArrayListExtra("extra_bpjs_document", verifyID);
                        intent.putExtra("extra_doctor", reservation.getDoctor());
                        intent.putExtra("extra_treatment_date", schedule);
                        intent.putExtra("extra_patient", reservation.getPatient());
                        intent.putExtra("extra_bpjs_require_document", bpjs);
                        intent.putExtra("extra_history", history);

                        startActivity(intent);

                        // Finishing after startActivity takes this screen off the back stack, so
                        // back from the document screen does not return here.
                        finish();
                    }
                },
                new CallbackMessageInterface() {
                    @Override
                    public void run(String result) {
                        Snackbar.make(loadingLayout.getRootView(), result, Snackbar.LENGTH_LONG).show();
                    }
                });
    }

    private void showLoading(Boolean loading) {
        // INVISIBLE keeps the layout's space reserved, so content does not shift when the spinner
        // toggles.
        loadingLayout.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
    }

    private void showHideContentView(Boolean enable) {
        layoutTop.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Maps the Booking/GetDataBpjs response into a Bpjs object; the callback runs only when every
     * field parsed, and otherwise a Snackbar shows the error and the chain stops.
     */
    protected void getBpjsData(final CallbackObjectInterface<Bpjs> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("BookingID", history.getBookingId());

        String apiUrl = Utility.generateApiUrl("Booking/GetDataBpjs", params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(apiUrl,
                null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Bpjs bpjs = new Bpjs();
                            bpjs.setBookingID(response.getString("BookingID"));
                            bpjs.setNoSuratRujukan(response.getString("NoSuratRujukan"));
                            bpjs.setNoPesertaBpjs(response.getString("NoPesertaBpjs"));
                            bpjs.setPhotoSuratRujukan(response.getString("PhotoSuratRujukan"));
                            bpjs.setPhotoKartuBpjs(response.getString("PhotoKartuBpjs"));
                            bpjs.setPhotoKtp(response.getString("PhotoKtp"));
                            bpjs.setVerified(response.getBoolean("IsVerified"));

                            callback.run(bpjs);
                        } catch (Exception ex) {
                            Snackbar.make(loadingLayout.getRootView(), ex.getMessage(), Snackbar.LENGTH_LONG).show();
                            Log.e(TAG, ex.getMessage(), ex);
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String message = MessageParser.getVolleyErrorMessage(error);
                Snackbar.make(loadingLayout.getRootView(), message, Snackbar.LENGTH_LONG).show();
                Log.e(TAG, message, error);
            }
        });

        AppController.getInstance().addToRequestQueue(jsonObjectRequest, TAG);
    }

    /**
     * Keeps the reservation for showBpjsDocumentActivity; type 5 goes on to the verification list,
     * while other types hide the spinner, which can happen before or after getHistoryDetail's
     * response, depending on which arrives first.
     */
    @Override
    public void reservationLoaded(Reservation reservation) {
        this.reservation = reservation;
        if (this.history.getType() == 5) {
            goToVerificationPage();
        } else {
            showLoading(false);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBatal:
                cancelBooking();
                break;

            case R.id.imgBack:
                onBackPressed();
                break;

            case R.id.fabQR:
                showBarcodeDialog();
                break;

            case R.id.fabBLE:
                permissionAndScan();
                break;
        }
    }

    /**
     * If the device has BLE, a disabled adapter triggers the system enable request and the flow
     * resumes in onActivityResult; an enabled adapter first stops any earlier scan and then goes
     * straight to the location step.
     */
    private void permissionAndScan(){
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Snackbar.make(loadingLayout.getRootView(), "Bluetooth Low Energy tidak didukung pada perangkat ini", Snackbar.LENGTH_LONG).show();
        }else {
            btManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            btAdapter = btManager.getAdapter();
            btScanner = btAdapter.getBluetoothLeScanner();
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                btScanner = btAdapter.getBluetoothLeScanner();
            }

            // The enable request is asynchronous; its answer comes back under REQUEST_ENABLE_BT.
            if (btAdapter != null && !btAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            }

            // Stops a scan that may still be running with the same leScanCallback before the
            // bottom sheet starts a new one.
            if (btScanner != null) {
                if (btAdapter.isEnabled()) {
                    stopScanning();
                }
            }

            // Runs only when Bluetooth is already on; otherwise coarseLocationPermission is
            // reached from onActivityResult after the user enables it.
            if (btAdapter != null && btAdapter.isEnabled()) {
                coarseLocationPermission();
            }
        }
    }

    /**
     * REQUEST_ENABLE_BT with OK continues to the location check. PLAY_SERVICES_RESOLUTION_REQUEST
     * comes from the settings resolution dialog: on OK it re-checks the permission; on cancel it
     * only tells that location is off. REQUEST_PERMISSION_LOCATION comes back from the app's
     * settings screen and rebuilds the request and checks again.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == Activity.RESULT_OK) {
                coarseLocationPermission();
            }
            if (resultCode == Activity.RESULT_CANCELED) {
                Snackbar.make(loadingLayout.getRootView(), "Bluetooth belum aktif", Snackbar.LENGTH_LONG).show();
            }
        }

        if (requestCode == PLAY_SERVICES_RESOLUTION_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                startLocationUpdates();
            }
            if (resultCode == Activity.RESULT_CANCELED) {
                Snackbar.make(loadingLayout.getRootView(), "Lokasi belum aktif", Snackbar.LENGTH_LONG).show();
            }
        }

        if (requestCode == REQUEST_PERMISSION_LOCATION) {
            coarseLocationPermission();
        }
    }

    /**
     * Any granted entry continues to the settings check; with one permission requested there is at
     * most one entry, and an empty grantResults, as after an interrupted request, falls through to
     * the denied handling.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION_LOCATION) {
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_GRANTED) {
                    startLocationUpdates();
                    return;
                }
            }

            handleDeniedPermission();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Builds a high-accuracy request with the 10 s and 5 s intervals and stores settingRequest and
     * settingClient, which checkLocationSettings needs, so this must run before any path that
     * reaches checkLocationSettings.
     */
    private void coarseLocationPermission(){
        LocationRequest request = new LocationRequest();
        request.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        request.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        settingRequest = new LocationSettingsRequest.Builder().addLocationRequest(request);
        settingClient = LocationServices.getSettingsClient(this);

        startLocationUpdates();
    }

    /**
     * Requests no location updates; it only checks the permission, going on to
     * checkLocationSettings when it is granted, or asking for it with the answer arriving in
     * onRequestPermissionsResult.
     */
    private void startLocationUpdates() {
        if (ContextCompat.checkSelfPermission(this,locationPermission) == PackageManager.PERMISSION_GRANTED) {
            checkLocationSettings();
        } else {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{locationPermission},
                    REQUEST_PERMISSION_LOCATION);
        }
    }

    /**
     * Success registers AppController's broadcast receiver and opens the scanning sheet; a
     * resolvable failure shows the system dialog, whose answer arrives under
     * PLAY_SERVICES_RESOLUTION_REQUEST, and any other failure is only logged. The listeners are
     * bound to this activity, so they are removed when it stops.
     */
    protected void checkLocationSettings() {
        Task<LocationSettingsResponse> task = settingClient.checkLocationSettings(settingRequest.build());

        task.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                AppController.getInstance().setBroadcastReceiver();
                showBottomSheetBLE();
            }
        });

        task.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                if (e instanceof ResolvableApiException) {
                    // Location settings are not satisfied, but this can be fixed
                    // by showing the user a dialog.
                    try {
                        // Show the dialog by calling startResolutionForResult(),
                        // and check the result in onActivityResult().
                        ResolvableApiException resolvable = (ResolvableApiException) e;
                        resolvable.startResolutionForResult(HistoryActivity.this,
                                PLAY_SERVICES_RESOLUTION_REQUEST);
                    } catch (IntentSender.SendIntentException sendEx) {
                        Log.e(TAG, sendEx.getMessage(), e);
                    }
                } else {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        });
    }

    /**
     * shouldShowRequestPermissionRationale is true after an ordinary denial, which leads to an
     * offer to ask again, and false once further prompts are blocked, which leads to the app
     * settings screen.
     */
    private void handleDeniedPermission(){
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, locationPermission)) {
            showPermissionRationaleMessage();
        } else {
            showNeverAskAgainMessage();
        }
    }

    private void showPermissionRationaleMessage(){
        String message = getString(R.string.permission_location_explaination);
        // The indefinite Snackbar stays until its action is tapped; OK asks for the permission
        // again with the same request code.
        Snackbar.make(fabBLE, message, Snackbar.LENGTH_INDEFINITE)
                .setAction(android.R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ActivityCompat.requestPermissions(
                                HistoryActivity.this,
                                new String[]{locationPermission},
                                REQUEST_PERMISSION_LOCATION);
                    }
                })
                .show();
    }

    private void showNeverAskAgainMessage(){
        String message = getString(R.string.permission_location_denied);
        Snackbar.make(fabBLE, message, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.setting, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Returning from the app's settings screen lands in onActivityResult under
                        // REQUEST_PERMISSION_LOCATION, which re-runs the check.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                        startActivityForResult(intent, REQUEST_PERMISSION_LOCATION);
                    }
                })
                .show();
    }

    /**
     * Re-reads the scanner, because the adapter returns null when Bluetooth is off; startScan runs
     * on AsyncTask's serial executor, and results arrive in leScanCallback.
     */
    public void startScanning() {
        btScanner = btAdapter.getBluetoothLeScanner();
        if (btScanner == null) {
            return;
        }

        System.out.println("start scanning");
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                btScanner.startScan(leScanCallback);
            }
        });
    }

    public void stopScanning() {
        System.out.println("stopping scanning");
        // Uses the btScanner last stored with the same callback instance, so it stops the scan
        // startScanning began; both run on the same serial executor, so a stop queued after a
        // start runs after it.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                btScanner.stopScan(leScanCallback);
            }
        });
    }

    /**
     * Ignores results without a device name or service UUIDs, and results that are not LE-only;
     * otherwise it looks for the beacon prefix at offsets 2 to 5 and reads a 16-byte UUID followed
     * by big-endian major and minor values.
     */
    private ScanCallback leScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            if (result.getDevice().getName() == null || result.getScanRecord().getServiceUuids() == null || result.getDevice().getType() != BluetoothDevice.DEVICE_TYPE_LE) {
                return;
            }

            boolean iBecon = false;
            int startByte = 2;
            byte[] myScanResult = result.getScanRecord().getBytes();

            // If no offset matches, the loop leaves startByte at 6 with iBecon false, and the
            // default values below cause the result to be ignored.
            while (startByte <= 5) {
                if (((int) myScanResult[startByte + 2] & 0xff) == 0x02 && //Identifies an iBeacon
                        ((int) myScanResult[startByte + 3] & 0xff) == 0x15) { //Identifies correct data length
                    iBecon = true;
                    break;
                }
                startByte++;
            }

            String uuid = "";
            Integer major = 0;
            Integer minor = 0;
            if(iBecon){
                byte[] uuidBytes = new byte[16];
                // The UUID starts 4 bytes after the matched prefix position; major follows at
                // +20..+21 and minor at +22..+23.
                System.arraycopy(myScanResult, startByte + 4, uuidBytes, 0, 16);
                String hexString = bytesToHex(uuidBytes);

                //Here is your UUID
                uuid = hexString.substring(0,8) + "-" +
                        hexString.substring(8,12) + "-" +
                        hexString.substring(12,16) + "-" +
                        hexString.substring(16,20) + "-" +
                        hexString.substring(20,32);

                //Here is your Major value
                major = ((int) myScanResult[startByte+20] & 0xff) * 0x100 + ((int) myScanResult[startByte+21] & 0xff);

                //Here is your Minor value
                minor = ((int) myScanResult[startByte+22] & 0xff) * 0x100 + ((int) myScanResult[startByte+23] & 0xff);

                String TAG="Result: ";
                String data = "";
                data += "UUID: "+ uuid+"\\n";
                data += "major: " + major+"\\n";
                data += "minor"+ minor;

                Log.i(TAG, data);
            }

            // Non-beacon results keep uuid empty and 0 values, and a beacon with major or minor 0
            // is dropped too, so scanning continues in both cases.
            if(major.equals(0) || minor.equals(0) || uuid.equals("")){
                return;
            }

            String resultText = "Device Name: " + result.getDevice().getName() + " rssi : " + result.getRssi();
            resultText += "\nMajor : "+major;
            resultText += "\nMinor : "+minor;
            resultText += "\nUUID : "+uuid.toLowerCase();

            String TAG="Result: ";
            String data = resultText +"\n";
            Log.i(TAG,data);

            // The first accepted beacon ends the scan; uniqCode joins the lower-cased UUID, major
            // and minor with underscores, for example "<uuid>_258_3".
            stopScanning();
            String uniqCode = uuid.toLowerCase()+"_"+major+"_"+minor;
        }
    };

    /**
     * Each byte becomes two upper-case hex characters, high nibble first: 0xAF gives v = 175, 175
     * >>> 4 = 10 -> 'A' and 175 & 0x0F = 15 -> 'F'. Output length is twice the input length.
     */
    final static char[] hexArray = "0123456789ABCDEF".toCharArray();
    private static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Looks the beacon code up and shows the returned hospital name; only when the sheet is open,
     * the name is non-empty, and the beacon's RSID equals the booking's RSID does it register the
     * booking through onPoinReg. A mismatch leaves the sheet open.
     */
    private void getBeaconData(String code){
        // A one-element array lets the anonymous listener assign the name, since captured locals
        // must be effectively final.
        String[] namaRS = {""};
        String BEACON_URL = "https://beacon.example/api/Beacon/GetData?bGuid="+code;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET, BEACON_URL, null,
                new Response.Listener<JSONObject>() {


                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            namaRS[0] = response.getString("RSName");
                            String rsID = response.getString("RSID");

                            Toast.makeText(
                                    getBaseContext(),
                                    namaRS[0],
                                    Toast.LENGTH_LONG).show();

                            if(dialogBLE.isShowing() && !namaRS[0].equals("") && RSID.equals(rsID) ){
                                onPoinReg(KodeUnikBooking, rsID);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();

                            if(dialogBLE.isShowing()) {
                                dialogBLE.dismiss();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String message = MessageParser.getVolleyErrorMessage(error);
                Log.e(TAG, message, error);

                Toast.makeText(
                        getBaseContext(),
                        message,
                        Toast.LENGTH_LONG).show();

                if(dialogBLE.isShowing()) {
                    dialogBLE.dismiss();
                }
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjectRequest, TAG);

    }

    /**
     * Posts the booking's unique code and the hospital id; the server's response text is shown as
     * a toast, and the sheet is closed on success and on error, which also stops scanning through
     * its dismiss listener.
     */
    private void onPoinReg(String code, String rsID){
        Map<String, String> params = new HashMap<>();
        params.put("qrCode", code);
        params.put("rsID", rsID);

        String apiUrl = Utility.generateApiUrl("Registrasi/OnPointReg", params);
        StringRequest strReq = new StringRequest(
                Request.Method.POST, apiUrl,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Toast.makeText(
                                getBaseContext(),
                                response,
                                Toast.LENGTH_LONG).show();

                        dialogBLE.dismiss();
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            String message = MessageParser.getVolleyErrorMessage(error);
                Log.e(TAG, message, error);

                Toast.makeText(
                        getBaseContext(),
                        message,
                        Toast.LENGTH_LONG).show();

                if(dialogBLE.isShowing()) {
                    dialogBLE.dismiss();
                }

        }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, TAG);

    }

    private void checkBox(){
    }

    /**
     * Keeps the screen on and opens a new bottom sheet with a ripple animation; scanning runs
     * while the sheet is shown and stops on any dismissal, whether from the close button, back or
     * an outside touch.
     */
    public void showBottomSheetBLE(){
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        View view = getLayoutInflater().inflate(R.layout.bottom_sheet_bluetooth,null);
        RippleBackground rippleBackground= view.findViewById(R.id.content);
        FloatingActionButton btnClose =view.findViewById(R.id.fab_close);
        rippleBackground.startRippleAnimation();

        dialogBLE=new BottomSheetDialog(HistoryActivity.this,R.style.SheetDialog);
        dialogBLE.setContentView(view);
        dialogBLE.show();
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogBLE.dismiss();
            }
        });

        // Scanning starts only if show() actually displayed the sheet.
        if(dialogBLE.isShowing()){
            startScanning();
        }

        // Set after show(), but dismissal is handled on the main thread later, so the listener is
        // in place before any dismiss runs; it stops both the scan and the ripple.
        dialogBLE.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                stopScanning();
                rippleBackground.stopRippleAnimation();
            }
        });

    }

}
