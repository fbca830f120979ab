/*
 * Lets the user pick one of their saved patient profiles for a doctor booking and hands that
 * profile to ReservationFormActivity. The booking context arrives in the launching Intent: doctor,
 * schedule, BPJS and COVID flags, referral number and hospital id. The same extras are passed on
 * each time the activity opens the form. The list is reloaded from Userr/ListPerson on every
 * onResume, on swipe-to-refresh and when an information popup closes. An empty or unreadable list
 * skips this screen and opens the reservation form directly. A separate request chain
 * (savePasienHistori, then submitPemeriksaanCovid when flagged, then getMessageTimeLine) shares
 * one progress dialog and ends on ReservationResultActivity.
 */
package com.jaldavex.hidok.activity;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.snackbar.Snackbar;
import com.jaldavex.hidok.AppController;
import com.jaldavex.hidok.R;
import com.jaldavex.hidok.adapter.ProfilePasienAdapter;
import com.jaldavex.hidok.entity.Doctor;
import com.jaldavex.hidok.entity.History;
import com.jaldavex.hidok.entity.PatientHistory;
import com.jaldavex.hidok.entity.Schedule;
import com.jaldavex.hidok.fragment.WhatsappFragment;
import com.jaldavex.hidok.helper.CustomJsonArrayRequest;
import com.jaldavex.hidok.helper.MessageParser;
import com.jaldavex.hidok.helper.Preferences;
import com.jaldavex.hidok.helper.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the row callback target for ProfilePasienAdapter (submit and notifikasiPopup) and as the
 * click listener for the Next button.
 */
public class ProfilePasienListActivity extends BaseActivity implements PasienHistoryInterface,
        InformasiPopUpInterface, View.OnClickListener {

    private static final String TAG = ProfilePasienListActivity.class.getSimpleName();
    /**
     * Created only by showProgressDialog, and dismissed by the callbacks of the savePasienHistori
     * chain, so it must be shown before that chain starts or those callbacks dereference null.
     */
    ProgressDialog progressDialog;

    /**
     * Injected by ButterKnife.bind in onCreate and null before that call, so nothing may use these
     * views earlier.
     */
    @BindView(R.id.swipe_refresh_history)
    SwipeRefreshLayout swipeLayout;
    @BindView(R.id.recycler_view_history) RecyclerView recyclerView;
    private ProfilePasienAdapter adapter;

    private long backPressedTime = 0;
    /**
     * Booking context copied from the launching Intent in onCreate and forwarded under the same
     * extra keys to ReservationFormActivity.
     */
    private Doctor doctor;
    private Schedule schedule;
    private String noRujukan;
    private boolean bpjs;
    private boolean covid;
    /**
     * Hospital id: sent as rsID when listing persons, given to the WhatsApp fragment and forwarded
     * to the form.
     */
    private String RSID;
    /**
     * Reassigned on each notifikasiPopup; the OK button's listener reads this field at click time
     * and dismisses whichever dialog it then holds.
     */
    AlertDialog alertDialog;
    android.app.AlertDialog.Builder builder;
    View view;

    Button btnNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pasien_list);
        ButterKnife.bind(this);
        changeStatusBarColor();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        doctor     = (Doctor) getIntent().getSerializableExtra("extra_doctor");
        schedule   = (Schedule) getIntent().getSerializableExtra("extra_treatment_date");
        // Missing boolean extras default to false; missing string extras come back null and are
        // forwarded as null.
        bpjs       = getIntent().getBooleanExtra("extra_bpjs", false);
        RSID       =  getIntent().getStringExtra("extra_rsid");
        noRujukan  = getIntent().getStringExtra("extra_no_kartu_rujukan");
        covid      = getIntent().getBooleanExtra("extra_covid", false);

        // Looked up with findViewById rather than ButterKnife, so the binding's unbind does not
        // clear it.
        btnNext = (Button) findViewById(R.id.btn_next);
        btnNext.setOnClickListener(this);

        setSwipeRefreshActionListener();

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        // The activity is passed as all three adapter constructor arguments, so row actions call
        // back into submit and notifikasiPopup here.
        adapter = new ProfilePasienAdapter(this, this,this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // Attached after the adapter is set, so swiped holders are the adapter's own view holders.
        setRecyclerViewActionListener();

        // When the Play services check fails, checkMaintenance and cekVersion are skipped; the
        // list load in onResume is not affected by this return.
        if(!checkPlayServiceAvailable()) return;
        checkMaintenance();
        cekVersion();
    }

    private void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Proses Booking ...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initWA();
        // Loading here rather than in onCreate refreshes the list each time the user comes back
        // from a screen opened by this one.
        getHistoryPasien(RSID);
    }

    private void setRecyclerViewActionListener() {

        // Drag directions are 0 and swipe directions are left and right, so rows can only be
        // swiped, never reordered; onMove returning false agrees with that.
        ItemTouchHelper.SimpleCallback historyActionCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(final RecyclerView.ViewHolder viewHolder, int swipeDir) {
                // A swipe either way triggers the same action as a long press on the row.
                if(ItemTouchHelper.LEFT == swipeDir || ItemTouchHelper.RIGHT == swipeDir) {
                    // The cast requires every holder the adapter creates to be a
                    // HistoryViewHolder; any other holder type would throw ClassCastException
                    // here.
                    ProfilePasienAdapter.HistoryViewHolder historyViewHolder = (ProfilePasienAdapter.HistoryViewHolder) viewHolder;
                    historyViewHolder.onLongClick(viewHolder.itemView);
                }
            }
        };

        ItemTouchHelper touchHelper = new ItemTouchHelper(historyActionCallback);
        touchHelper.attachToRecyclerView(recyclerView);
    }

    private void setSwipeRefreshActionListener() {
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getHistoryPasien(RSID);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown for this activity.
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void changeStatusBarColor() {
        // Window.setStatusBarColor exists only from API 21, so older devices keep the theme's
        // status bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
    }

    /**
     * Fetches the user's persons for one hospital and fills the adapter with PatientHistory rows.
     * An empty array and any parse error share the catch block, which opens
     * ReservationFormActivity and finishes this activity. A Volley error only stops the refresh
     * spinner, leaving an empty list on screen.
     */
    private void getHistoryPasien(String RSID) {
        swipeLayout.setRefreshing(true);
        // Cleared before the request so a reload replaces rows instead of appending; the list
        // stays empty while loading and after a network error.
        adapter.clear();

        Map<String, String> params = new HashMap();
        // The user id sent to the server is the session user's email address.
        params.put("userrId", session.getUser().getEmail());
        params.put("rsID", RSID);
        String url = Utility.generateApiUrl("Userr/ListPerson", params);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            // Throwing here routes an empty list into the catch block on purpose,
                            // so it gets the same fallback to the reservation form as a parse
                            // failure.
                            if (response.length() == 0) {
                                throw new Exception(getString(R.string.list_patient_empty));
                            }

                            for(int i = 0; i < response.length(); i++) {
                                JSONObject obj = response.getJSONObject(i);

                                PatientHistory history = new PatientHistory();
                                // getString throws JSONException for a missing key, which triggers
                                // the fallback even if earlier rows were already added.
                                history.setUserrID(obj.getString("UserrID"));
                                history.setUserrPersonID(obj.getString("UserrPersonID"));
                                history.setNoUrut(obj.getString("NoUrut"));
                                history.setName(obj.getString("PasienName"));
                                history.setAddress(obj.getString("Alamat"));
                                history.setNoMr(obj.getString("NoMR"));
                                history.setHandphone(obj.getString("NoTelp"));
                                // The birth date goes through Utility.formatTglYMD and then
                                // Utility.getDate; an exception from either also ends in the
                                // fallback.
                                String tglLahir = Utility.formatTglYMD(obj.getString("TglLahir"));
                                history.setDateOfBirth(Utility.getDate(tglLahir));
                                adapter.add(history);
                            }
                            swipeLayout.setRefreshing(false);
                        } catch (Exception ex) {
                            Log.e(TAG, ex.getMessage(), ex);
                            swipeLayout.setRefreshing(false);

                            // Daftar pasien kosong atau gagal dibaca: langsung ke form reservasi
                            Intent intent = new Intent(getBaseContext(), ReservationFormActivity.class);

                            // Same extras the Next button sends, including extra_disable_mr set to
                            // false.
                            intent.putExtra("extra_doctor", doctor);
                            intent.putExtra("extra_treatment_date", schedule);
                            intent.putExtra("extra_bpjs", bpjs);
                            intent.putExtra("extra_no_kartu_rujukan", noRujukan);
                            intent.putExtra("extra_rsid", RSID);
                            intent.putExtra("extra_covid", covid);
                            intent.putExtra("extra_disable_mr", false);
                            startActivity(intent);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
                                overridePendingTransition(R.anim.slide_in_right, R.anim.stay);
                            }
                            // Finishing removes this screen, so Back from the reservation form
                            // does not return to an empty list.
                            finish();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Unlike an empty response, a network or server error keeps the user here with
                // only a log entry and the spinner stopped.
                String errMessage = MessageParser.getVolleyErrorMessage(error);
                Log.e(TAG, errMessage, error);
                swipeLayout.setRefreshing(false);
            }
        });
        // Every request in this activity is queued under the same TAG.
        AppController.getInstance().addToRequestQueue(jsonArrayRequest, TAG);
    }

/**
 * Removes any fragment tagged fragment_wa before adding a new WhatsappFragment into layWA, so
 * repeated onResume calls leave one instance. The new fragment gets the hospital id and the user's
 * display name as arguments.
 */
private void initWA() {
    android.app.Fragment fragment = getFragmentManager().findFragmentByTag("fragment_wa");
    if (fragment != null) {
        getFragmentManager().beginTransaction().remove(fragment).commit();
    }

    String lastName = " " + session.getUser().getLastName();
    // A space is prefixed only when a last name exists: first name A and last name B give "A B",
    // and a null last name gives "A".
    lastName = session.getUser().getLastName() == null ? "" : lastName;
    Bundle params = new Bundle();
    params.putString("extra_rsid", RSID);
    params.putString("extra_nama_pasien", session.getUser().getFirstName() + lastName);
    fragment = new WhatsappFragment();
    fragment.setArguments(params);
    getFragmentManager().beginTransaction().add(R.id.layWA, fragment, "fragment_wa").commit();
}

    /**
     * Reads this app's own package info without keeping it; a lookup failure is only logged.
     */
    private void cekVersion() {
        try {
            getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException ex) {
            Log.e(TAG, ex.getMessage(), ex);
            ex.printStackTrace();
        }
    }

    /**
     * Asks SistemStatus/GetData for the MAINTENANCE status and ends the whole process with
     * System.exit(0) when StatusValue is "1". Any other value, a missing key or a network error
     * leaves the app running and is only logged.
     */
    public void checkMaintenance() {
        Map<String, String> params = new HashMap();
        params.put("statusType", "MAINTENANCE");
        String url = Utility.generateApiUrl("SistemStatus/GetData", params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response == null) {
                                throw new NullPointerException("Response not found");
                            }
                            String status = response.getString("StatusValue"); //1: switch off
                            if (status.equals("1")) {
                                System.exit(0);
                            }
                        } catch (Exception ex) {
                            Log.e(TAG, ex.getMessage(), ex);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String errMessage = MessageParser.getVolleyErrorMessage(error);
                Log.e(TAG, errMessage, error);
            }
        });

        AppController.getInstance().addToRequestQueue(jsonObjectRequest, TAG);

    }

    /**
     * Shows the description in a centred dialog inflated from dialogbox_informasi.
     * markHistoryAsRead(id) is called as soon as the dialog is shown, and the patient list is
     * reloaded when the dialog closes.
     */
    @Override
    public void notifikasiPopup(String deskripsi, String id) {
        view = LayoutInflater.from(this).inflate(R.layout.dialogbox_informasi, null);
        builder = new android.app.AlertDialog.Builder(view.getContext());

        Button btnOK = (Button) view.findViewById(R.id.btnOK);
        TextView txtDeskripsi = (TextView) view.findViewById(R.id.txtDeskripsi);
        txtDeskripsi.setText(deskripsi);

        builder.setView(view);
        alertDialog = builder.create();
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        alertDialog.getWindow().setGravity(Gravity.CENTER);
        alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.transparant_bg);
        alertDialog.show();
        // Set after show(): the dialog spans the full screen width and its height wraps the
        // content.
        alertDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        //Tandai informasi sebagai sudah dibaca
        markHistoryAsRead(id);

        // Fires on any dismissal, whether from the OK button or otherwise, and reloads the list
        // with the current RSID.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dlg) {
                getHistoryPasien(RSID);
            }
        });

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }

    @Override
    public void submit(View view, PatientHistory history) {
        Context context = view.getContext();

        Intent intent = new Intent(context, ReservationFormActivity.class);
        intent.putExtra("extra_doctor",      doctor);
        intent.putExtra("extra_treatment_date", schedule);
        intent.putExtra("extra_bpjs",        bpjs);
        intent.putExtra("extra_covid",        covid);
        intent.putExtra("extra_no_kartu_rujukan",     noRujukan);
        intent.putExtra("extra_rsid",        RSID);
        intent.putExtra("extra_history",     history);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            overridePendingTransition(R.anim.slide_in_right, R.anim.stay);
        }
        // Started from the clicked view's context rather than from the activity itself.
        context.startActivity(intent);
    }

    /**
     * Posts a person record to Userr/AddPerson and then continues the booking. With isCovid it
     * first registers the COVID examination; otherwise it goes straight to the timeline lookup for
     * bookingID. The AddPerson response is only logged; a failure dismisses progressDialog and
     * shows a Snackbar on view.
     */
    private void savePasienHistori(final View view, String PasienName, String Alamat, String TglLahir,
                         String NoTelp, String NoMr, String UserrID, String RSID,
                         final String bookingID, final Boolean isCovid) {

        final JSONObject params = new JSONObject();
        try {
            params.put("UserrID", UserrID);
            params.put("TglLahir", TglLahir);
            params.put("PasienName", PasienName);
            params.put("Alamat", Alamat);
            params.put("NoTelp", NoTelp);
            params.put("RSID", RSID);
            params.put("NoMR", NoMr);

        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
            // A JSON build failure returns before any request is queued.
            return;
        }

        // An empty parameter map gives a URL with no query values; the person data travels in the
        // POST body.
        String url = Utility.generateApiUrl("Userr/AddPerson", new HashMap());
        CustomJsonArrayRequest jsonArrayRequest = new CustomJsonArrayRequest(Request.Method.POST, url, params,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            if (isCovid) {
                                // The examination id and tariff come from Preferences, not from
                                // this activity's Intent extras.
                                submitPemeriksaanCovid(
                                        view, bookingID, Preferences.getIdPeriksaCovid(getBaseContext()), Preferences.getTarifCovid(getBaseContext())
                                );
                            } else {
                                getMessageTimeLine(view, bookingID);
                            }
                            Log.e(TAG, response.toString());
                        } catch (Exception ex) {
                            progressDialog.dismiss();
                             Snackbar.make(view, ex.getMessage(), Snackbar.LENGTH_SHORT).show();
                            Log.e(TAG, ex.getMessage(), ex);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                String errMessage = MessageParser.getVolleyErrorMessage(error);
                Snackbar.make(view, errMessage, Snackbar.LENGTH_SHORT).show();
                Log.e(TAG, errMessage, error);
            }
        });

        AppController.getInstance().addToRequestQueue(jsonArrayRequest, TAG);
    }

    /**
     * Posts BookingID, PemeriksaanID and Tariff to BookingPemeriksaan/Add. On success it continues
     * to getMessageTimeLine with the same booking id; the response body is not read.
     */
    private void submitPemeriksaanCovid(final View view, final String bookingId, String id, String tarif) {
        JSONObject params = new JSONObject();
        try {
            params.put("BookingID", bookingId);
            params.put("PemeriksaanID", id);
            params.put("Tariff", tarif);
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
            Snackbar.make(view, ex.getMessage(), Snackbar.LENGTH_SHORT).show();
            return;
        }

        String url = Utility.generateApiUrl("BookingPemeriksaan/Add", new HashMap());
        // Volley's JsonObjectRequest sends POST when the body is non-null, whereas
        // checkMaintenance and getMessageTimeLine pass null and send GET.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            getMessageTimeLine(view, bookingId);
                        } catch (Exception ex) {
                            progressDialog.dismiss();
                            Snackbar.make(view, ex.getMessage(), Snackbar.LENGTH_SHORT).show();
                            Log.e(TAG, ex.getMessage(), ex);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                String errMessage = MessageParser.getVolleyErrorMessage(error);
                // The user sees the generic error_booking_failed text; the parsed server message
                // goes only to the log.
                Snackbar.make(view, R.string.error_booking_failed, Snackbar.LENGTH_SHORT).show();
                Log.e(TAG, errMessage, error);
            }
        });

        AppController.getInstance().addToRequestQueue(jsonObjectRequest, TAG);
    }

    /**
     * Fetches the timeline message with msgType 0 for a booking id and turns it into an unread,
     * undeleted History titled label_reservation_success. It then replaces this screen with
     * ReservationResultActivity showing that History.
     */
    public void getMessageTimeLine(final View view, String reffId) {

        Map<String, String> params = new HashMap();
        params.put("reffID", reffId);
        params.put("msgType", "0");
        String url = Utility.generateApiUrl("TimeLine/GetData", params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response == null) {
                                throw new NullPointerException("Response not found");
                            }
                            History history = new History();
                            history.setId("");

                            history.setTitle(getString(R.string.label_reservation_success));
                            // Appends ":00" seconds so the text fits the parse pattern: TglMsg in
                            // dd-MM-yyyy and JamMsg 14:30 become "<date> 14:30:00".
                            String dateResponse = String.format("%s %s:00", response.getString("TglMsg"), response.getString("JamMsg"));
                            history.setDate(Utility.getDate(dateResponse, "dd-MM-yyyy HH:mm:ss"));
                            history.setDescription(response.getString("MsgText"));
                            history.setReferenceId(response.getString("ReffID"));
                            history.setRead(false);
                            history.setDeleted(false);

                            Intent intent = new Intent(getBaseContext(), ReservationResultActivity.class);
                            intent.putExtra("extra_history", history);
                            startActivity(intent);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
                                overridePendingTransition(R.anim.slide_in_right, R.anim.stay);
                            }

                            finish();
                        } catch (Exception ex) {
                            Snackbar.make(view, ex.getMessage(), Snackbar.LENGTH_SHORT).show();
                            Log.e(TAG, ex.getMessage(), ex);
                        } finally {
                            // The finally block dismisses the dialog after both success and parse
                            // failure, leaving the error listener below to cover only failed
                            // requests.
                            progressDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                String errMessage = MessageParser.getVolleyErrorMessage(error);
                Snackbar.make(view, errMessage, Snackbar.LENGTH_SHORT).show();
                Log.e(TAG, errMessage, error);
            }
        });

        AppController.getInstance().addToRequestQueue(jsonObjectRequest, TAG);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only btn_next is registered with this listener; the form opens without finishing
            // this activity, so Back returns to the list.
            case R.id.btn_next:
                Intent intent = new Intent(getBaseContext(), ReservationFormActivity.class);
                intent.putExtra("extra_doctor", doctor);
                intent.putExtra("extra_treatment_date", schedule);
                intent.putExtra("extra_bpjs", bpjs);
                intent.putExtra("extra_no_kartu_rujukan", noRujukan);
                intent.putExtra("extra_rsid", RSID);
                intent.putExtra("extra_covid", covid);
                intent.putExtra("extra_disable_mr", false);
                startActivity(intent);
                break;
        }
    }
}
