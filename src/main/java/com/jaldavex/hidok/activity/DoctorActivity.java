/*
 * Shows one doctor's details, bookable time slots for a chosen treatment date, and the hospital's
 * contact details and map position. The doctor, date, BPJS and COVID flags, hospital ID and
 * referral data arrive as intent extras and are passed on to the schedule adapter and the WhatsApp
 * fragment. loadData queues several Volley requests tagged with TAG. Each request raises the
 * shared counter process and lowers it on success, and bindDataToView fills the views only once
 * the counter is back at zero. A failed request shows a message and leaves the page hidden until a
 * swipe refresh starts a new pass.
 */
package com.jaldavex.hidok.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.jaldavex.hidok.AppConfig;
import com.jaldavex.hidok.AppController;
import com.jaldavex.hidok.R;
import com.jaldavex.hidok.adapter.ScheduleRecyclerAdapter;
import com.jaldavex.hidok.entity.City;
import com.jaldavex.hidok.entity.Doctor;
import com.jaldavex.hidok.entity.Hospital;
import com.jaldavex.hidok.entity.Schedule;
import com.jaldavex.hidok.fragment.WhatsappFragment;
import com.jaldavex.hidok.helper.MessageParser;
import com.jaldavex.hidok.helper.RoundedTransformation;
import com.jaldavex.hidok.helper.Utility;
import com.squareup.picasso.Picasso;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import javax.net.ssl.HttpsURLConnection;

/**
 * Screen for one doctor. MapView does not follow the activity by itself, so each lifecycle method
 * below forwards its call to hospitalMap.
 */
public class DoctorActivity extends BaseActivity {
    private static final String TAG = DoctorActivity.class.getSimpleName();

    @BindView(R.id.image_doctor)
    ImageView avatar;

    @BindView(R.id.text_doctor_name)
    TextView name;

    @BindView(R.id.text_doctor_specialization)
    TextView specialization;

    @BindView(R.id.text_doctor_profile)
    TextView profile;

    @BindView(R.id.doctor_info_layout)
    LinearLayout doctorInfoLayout;

    @BindView(R.id.recycler_view_schedule)
    RecyclerView recyclerSchedule;

    @BindView(R.id.map_view_hospital)
    MapView hospitalMap;

    @BindView(R.id.text_hospital_name)
    TextView hospitalName;

    @BindView(R.id.text_hospital_address)
    TextView hospitalAddress;

    @BindView(R.id.text_hospital_phone)
    TextView hospitalPhone;

    @BindView(R.id.fab_goto_start)
    FloatingActionButton fabScheduleToStart;

    @BindView(R.id.fab_goto_end)
    FloatingActionButton fabScheduleToEnd;

    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout swipeLayout;

    @BindView(R.id.page_layout)
    RelativeLayout pageLayout;

    @BindView(R.id.scroll_view)
    ScrollView scrollView;

    /**
     * Built in onCreate from the intent data, then refreshed through setDoctor each time a load
     * pass completes.
     */
    ScheduleRecyclerAdapter adapter;
    LinearLayoutManager layoutManager;
    /**
     * Number of requests in the current pass that have not yet succeeded. It is raised when a
     * request is queued and lowered in its success listener, and bindDataToView acts only at zero.
     */
    private int process;
    /**
     * Shared by every response handler: the doctor request sets profile fields, the hospital
     * request replaces the hospital, and the schedule requests refill the schedule list.
     */
    Doctor doctor;
    /**
     * When true the specialization label is shown without the "POLIKLINIK " prefix; it is also
     * passed to the adapter.
     */
    Boolean covid;

    Date treatmentDate;
    /**
     * Chooses the BPJS time-slot endpoint and skips the separate doctor-detail request.
     */
    Boolean bpjs;
    /**
     * Hospital ID from the intent, passed to the adapter and the WhatsApp fragment. The API
     * requests use the hospital ID from the doctor object instead.
     */
    String RSID;
    String noRujukan;
    String expDateRujukanBpjs;

    Button btnClose;
    TextView txtMessage;
    LinearLayout layoutBottomSheet ;
    /**
     * Controls the bottom sheet used for schedule messages; it is set up by initMessage.
     */
    BottomSheetBehavior sheetBehavior;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor);
        ButterKnife.bind(this);

        // The saved state must reach the MapView in onCreate, before any of the other forwarded
        // lifecycle calls.
        hospitalMap.onCreate(savedInstanceState);
        // Runs before loadData because the schedule error paths call messageBottomSheet, which
        // needs sheetBehavior and txtMessage.
        initMessage();
        doctor = (Doctor) getIntent().getSerializableExtra("extra_doctor");
        treatmentDate = (Date) getIntent().getSerializableExtra("extra_treatment_date");
        bpjs = getIntent().getBooleanExtra("extra_bpjs", false);
        RSID = getIntent().getStringExtra("extra_rsid");
        noRujukan = getIntent().getStringExtra("extra_no_kartu_rujukan");
        covid = getIntent().getBooleanExtra("extra_covid", false);
        expDateRujukanBpjs = getIntent().getStringExtra("extra_exp_date");

        // All eight extras go to the adapter here and again in bindDataToView, so slots can be
        // booked with the same context.
        adapter = new ScheduleRecyclerAdapter(this, doctor, bpjs, RSID, noRujukan,
                                              covid, treatmentDate, expDateRujukanBpjs);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        // Uses the item count at creation time, before any load pass has replaced the schedules.
        layoutManager.setInitialPrefetchItemCount(adapter.getItemCount());
        recyclerSchedule.setLayoutManager(layoutManager);
        recyclerSchedule.setAdapter(adapter);
        // Nav button visibility is updated only from scroll callbacks.
        recyclerSchedule.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                showHideScheduleNavButton();
            }
        });

        setSwipeRefreshActionListener();

        // The first pass runs here, and later passes come from swipe-to-refresh.
        loadData();

        profile.setMovementMethod(new ScrollingMovementMethod());
        // The profile text scrolls on its own inside the outer ScrollView. On ACTION_DOWN the
        // parent is told not to intercept, so vertical drags scroll the text rather than the page,
        // and on ACTION_UP the parent is allowed to intercept again.
        profile.setOnTouchListener( new View.OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event)
            {

                int action = event.getAction();
                switch (action)
                {
                    case MotionEvent.ACTION_DOWN:
                        // Disallow ScrollView to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;

                    case MotionEvent.ACTION_UP:
                        // Allow ScrollView to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }

                // Let the profile text handle its own scrolling.
                v.onTouchEvent(event);
                // Returning true consumes the event after the view has handled it itself.
                return true;
            }
        });

    }

    @Override
    protected void onStart(){
        super.onStart();
        hospitalMap.onStart();
    }

    @Override
    protected void onResume(){
        super.onResume();
        hospitalMap.onResume();
        // Runs on every resume, so the WhatsApp fragment is rebuilt with the current session user
        // each time the screen comes back.
        initWA();
    }

    @Override
    protected void onPause(){
        // The map is paused, stopped and destroyed before the activity's own teardown, the reverse
        // of the start order.
        hospitalMap.onPause();
        super.onPause();
    }

    @Override
    protected void onStop(){
        hospitalMap.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy(){
        hospitalMap.onDestroy();
        super.onDestroy();
    }

    /**
     * Keeps at most one WhatsApp fragment under the tag "fragment_wa" by removing any earlier one
     * before adding a new one into R.id.layWA.
     */
    private void initWA(){
        Fragment prev = getFragmentManager().findFragmentByTag("fragment_wa");

        // Without this removal, each resume would stack another fragment in the same container.
        if (prev != null) {
            getFragmentManager().beginTransaction().remove(prev).commit();
        }

        // The space-prefixed last name is built even when it is null, but it is used only when the
        // last name is not null.
        String spacedLastName = " ";
        spacedLastName += session.getUser().getLastName();

        String lastName = "";
        if(session.getUser().getLastName() != null){
            lastName = spacedLastName;
        }

        Bundle data = new Bundle();
        data.putString("extra_rsid", RSID);
        // For first name "Ana" and last name "Lee" this gives "Ana Lee"; with a null last name it
        // gives "Ana".
        data.putString("extra_nama_pasien", session.getUser().getFirstName()+lastName);

        WhatsappFragment whatsappFragment = new WhatsappFragment();
        whatsappFragment.setArguments(data);
        getFragmentManager().beginTransaction().add(R.id.layWA, whatsappFragment, "fragment_wa").commit();
    }

    //START BOTTOM SHEET MESSAGE
    public void initMessage(){
        // Looks up the bottom sheet views by ID instead of through ButterKnife bindings.
        layoutBottomSheet = (LinearLayout)findViewById(R.id.bottom_sheet_msg);
        txtMessage = (TextView)findViewById(R.id.txtMsg);
        btnClose = (Button)findViewById(R.id.btnClose);

        sheetBehavior = BottomSheetBehavior.from(layoutBottomSheet);

        // The empty listener makes the sheet clickable, so taps on it are consumed and do not
        // reach the views behind it.
        layoutBottomSheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View view, int newState) {
                // Any drag by the user is turned back into the expanded state, so the sheet cannot
                // be dragged closed.
                if(newState == BottomSheetBehavior.STATE_DRAGGING)
                sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }

            @Override
            public void onSlide(View view, float v) {

            }
        });
    }

    /**
     * Shows an error or info message in the bottom sheet. It is called from the schedule requests'
     * failure paths.
     */
    public void messageBottomSheet(String message){
        // The sheet is asked to collapse first, so the test below checks the state that follows
        // this request.
        sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        if (sheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            txtMessage.setText(message);
            // The close button is hidden for these messages.
            btnClose.setVisibility(View.GONE);
        } else {
            sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            txtMessage.setText("");
        }
    }
    //END BOTTOM SHEET MESSAGE
    private void showHideScheduleNavButton() {
        // Shows the jump-to-start and jump-to-end buttons only when there is more of the
        // horizontal schedule list in that direction.
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        // findFirstVisibleItemPosition returns -1 when nothing is laid out, so an empty list hides
        // the left button too.
        Boolean hideLeft = firstVisibleItemPosition <= 0;
        // With 10 slots, showing items 3 to 5 makes both buttons visible, and showing 7 to 9 hides
        // only the right one. With an empty list, -1 equals 0 - 1, so the right button is hidden.
        Boolean hideRight = lastVisibleItemPosition == adapter.getItemCount() - 1;

        fabScheduleToStart.setVisibility(hideLeft ? View.GONE : View.VISIBLE);
        fabScheduleToEnd.setVisibility(hideRight ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's up button closes the screen instead of using parent navigation.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void setSwipeRefreshActionListener() {
        // A pull on the swipe layout starts a full new load pass.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Call this method to refresh the content
                loadData();
            }
        });
    }

    private void loadData() {
        // All requests are queued in this one pass before any response arrives, because Volley
        // delivers results later on the main thread. Requests of an earlier pass are cancelled, so
        // their answers cannot reach this pass's counter, and it cannot reach zero early.
        AppController.getInstance().getRequestQueue().cancelAll(TAG);
        // The counter is reset together with the cancel, so a pass left unfinished by a failure
        // does not block the new one.
        process = 0;
        // The page stays hidden until every request in this pass has succeeded and bindDataToView
        // shows it.
        pageLayout.setVisibility(View.INVISIBLE);

        // The BPJS and regular schedule requests differ only in the endpoint they call.
        if(bpjs){
            getTimeSlotBpjs();
        } else {
            getTimeSlot();
        }

        // In BPJS mode the profile, social accounts and photo are not fetched, so the values
        // carried by the intent's Doctor are shown. A non-BPJS pass counts 3 requests and a BPJS
        // pass counts 2.
        if(!bpjs) {
            getDoctor();
        }

        // The hospital request is queued last. The schedule requests above have already read the
        // hospital ID that came with the intent, before this response replaces the hospital.
        getHospital();

    }

    /**
     * Fetches the doctor's social accounts, profile text and photo file name, and writes them onto
     * the shared doctor object.
     */
    private void getDoctor() {
        // The counter is raised before queueing, so it counts this request even though the reply
        // arrives later.
        process++;
        showLoading(true);

        Map<String, String> params = new HashMap<>();
        params.put("id", doctor.getId());

        String url = Utility.generateApiUrl("Dokter/GetByID", params);

        // A maximum retry count of -1 makes Volley's attempts-left check fail on the first retry,
        // so each request is sent once with the configured timeout and backoff has no effect.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(AppConfig.INITIAL_TIMEOUT,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        JsonObjectRequest req = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The thrown exception's message becomes the snackbar text below.
                            if (response == null) throw new NullPointerException("Response not found");

                            // getString throws when a key is missing, which leads to the catch
                            // block and leaves the counter raised.
                            doctor.setFacebook(response.getString("FBAccount"));
                            doctor.setInstagram(response.getString("IGAccount"));
                            doctor.setWhatsapp(response.getString("WANumber"));
                            doctor.setBbm(response.getString("PinBbm"));
                            doctor.setProfile(response.getString("Profile"));
                            doctor.setPhotoUrl(response.getString("PhotoFileName"));

                            // The counter is lowered only after all fields are set, so a partly
                            // parsed reply never counts as done.
                            process--;
                            bindDataToView();
                        } catch (Exception e) {
                            // On failure the spinner stops but the counter stays above zero, so
                            // the page stays hidden until the user refreshes.
                            showLoading(false);
                            Snackbar.make(swipeLayout, e.getMessage(), Snackbar.LENGTH_LONG).show();
                            Log.e(TAG, e.getMessage(), e);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showLoading(false);
                String message = MessageParser.getVolleyErrorMessage(error);
                Snackbar.make(swipeLayout, message, Snackbar.LENGTH_LONG).show();
                Log.e(TAG, message, error);
            }
        });

        req.setRetryPolicy(policy);

        AppController.getInstance().addToRequestQueue(req, TAG);
    }

    /**
     * Fetches the hospital's name, address, phone, coordinates and city, and replaces the doctor's
     * hospital with them.
     */
    private void getHospital() {
        process++;
        showLoading(true);

        Map<String, String> params = new HashMap<>();
        // Uses the hospital ID that came in the intent's Doctor.
        params.put("id", doctor.getHospital().getId());

        String url = Utility.generateApiUrl("RS/GetByID", params);

        DefaultRetryPolicy policy = new DefaultRetryPolicy(AppConfig.INITIAL_TIMEOUT,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        JsonObjectRequest req = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response == null) throw new NullPointerException("Response not found");

                            City city = new City();
                            city.setId(response.getString("KotaID"));
                            city.setName(response.getString("KotaName"));

                            Hospital hospital = new Hospital();
                            hospital.setId(response.getString("RSID"));
                            hospital.setName(response.getString("RSName"));
                            hospital.setAddress(response.getString("Alamat"));
                            // getDouble throws if a coordinate is missing or not numeric, which
                            // leaves the pass unfinished.
                            hospital.setLongitude(response.getDouble("Longitude"));
                            hospital.setLatitude(response.getDouble("Latitude"));
                            hospital.setPhone(response.getString("NoTelpon"));
                            hospital.setCity(city);

                            // A new Hospital object is put in place, carrying only the fields set
                            // above.
                            doctor.setHospital(hospital);

                            process--;
                            bindDataToView();
                        } catch (Exception e) {
                            showLoading(false);
                            Snackbar.make(swipeLayout, e.getMessage(), Snackbar.LENGTH_LONG).show();
                            Log.e(TAG, e.getMessage(), e);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showLoading(false);
                String message = MessageParser.getVolleyErrorMessage(error);
                Snackbar.make(swipeLayout, message, Snackbar.LENGTH_LONG).show();
                Log.e(TAG, message, error);
            }
        });

        req.setRetryPolicy(policy);

        AppController.getInstance().addToRequestQueue(req, TAG);
    }

    /**
     * Loads the doctor's time slots for the treatment date from the BPJS endpoint. Errors go to
     * the bottom sheet instead of a snackbar.
     */
    private void getTimeSlotBpjs() {
        process++;
        showLoading(true);

        Map<String, String> params = new HashMap<>();
        params.put("dokterID", doctor.getId());
        params.put("rsID", doctor.getHospital().getId());
        // The API takes the date as day-month-year.
        params.put("tglPraktek", Utility.format(treatmentDate, "dd-MM-yyyy"));
        params.put("spesialisasiID", doctor.getSpecialization().getId());

        DefaultRetryPolicy policy = new DefaultRetryPolicy(AppConfig.INITIAL_TIMEOUT,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        String url = Utility.generateApiUrl("TimeSlot/ListDataBpjsBySpesialisasi", params);

        JsonArrayRequest req = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {
                    // Clearing first means a refresh replaces the old slots instead of appending
                    // to them.
                    doctor.getSchedules().clear();

                    for (int i = 0; i < response.length(); i++) {
                        JSONObject row = response.getJSONObject(i);
                        Schedule schedule = new Schedule();
                        schedule.setId(row.getLong("TimeSlotPraktekID"));
                        // The slot time is joined to the practice date with seconds added, so
                        // JamSlot "08:30" becomes "<TglPraktek> 08:30:00" and is parsed with the
                        // matching pattern.
                        schedule.setDate(Utility.getDate(String.format("%s %s:00", row.getString("TglPraktek"), row.getString("JamSlot")), "dd-MM-yyyy HH:mm:ss"));
                        schedule.setLimit(row.getInt("Limit"));
                        schedule.setBooked(row.getInt("Booked"));
                        schedule.setClosed(row.getBoolean("IsClosed"));
                        schedule.setIsFull(row.getBoolean("IsFull"));
                        schedule.setJamMulai(row.getString("JamMulai"));
                        schedule.setJamSelesai(row.getString("JamSelesai"));
                        schedule.setPendingOpen(row.getBoolean("IsPendingOpen"));

                        doctor.getSchedules().add(schedule);
                    }

                    // Reached only after every row has parsed. A row that fails part way leaves
                    // the earlier rows in the list and the counter raised.
                    process--;
                    bindDataToView();
                } catch (Exception e) {
                    showLoading(false);
                    // The exception's message is shown as is in the bottom sheet.
                    messageBottomSheet(e.getMessage());
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showLoading(false);
                // HTTP 400 is taken to mean the doctor has no schedule for that date yet, and a
                // message naming the doctor and date is shown without logging. Any other error
                // shows the parsed Volley message and is logged.
                if (error.networkResponse != null && error.networkResponse.statusCode == HttpsURLConnection.HTTP_BAD_REQUEST) {

                    messageBottomSheet("Jadwal dokter " + doctor.getName() + "\npada tanggal " + Utility.format(treatmentDate, "dd MMM yyyy") + " belum tersedia");
                } else {
                    String message = MessageParser.getVolleyErrorMessage(error);
                    messageBottomSheet(message);

                    Log.e(TAG, message, error);
                }
            }
        });

        req.setRetryPolicy(policy);

        AppController.getInstance().addToRequestQueue(req, TAG);
    }

    /**
     * Same flow as getTimeSlotBpjs: same parameters, parsing and error handling, but against the
     * regular time-slot endpoint.
     */
    private void getTimeSlot() {
        process++;
        showLoading(true);

        Map<String, String> params = new HashMap<>();
        params.put("dokterID", doctor.getId());
        params.put("rsID", doctor.getHospital().getId());
        params.put("tglPraktek", Utility.format(treatmentDate, "dd-MM-yyyy"));
        params.put("spesialisasiID", doctor.getSpecialization().getId());

        DefaultRetryPolicy policy = new DefaultRetryPolicy(AppConfig.INITIAL_TIMEOUT,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        // This endpoint name is the only difference from the BPJS request.
        String url = Utility.generateApiUrl("TimeSlot/ListBySpesialisasi", params);

        JsonArrayRequest req = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {
                    doctor.getSchedules().clear();

                    for (int i = 0; i < response.length(); i++) {
                        JSONObject row = response.getJSONObject(i);
                        Schedule schedule = new Schedule();
                        schedule.setId(row.getLong("TimeSlotPraktekID"));
                        schedule.setDate(Utility.getDate(String.format("%s %s:00", row.getString("TglPraktek"), row.getString("JamSlot")), "dd-MM-yyyy HH:mm:ss"));
                        schedule.setLimit(row.getInt("Limit"));
                        schedule.setBooked(row.getInt("Booked"));
                        schedule.setClosed(row.getBoolean("IsClosed"));

                        schedule.setIsFull(row.getBoolean("IsFull"));
                        schedule.setJamMulai(row.getString("JamMulai"));
                        schedule.setJamSelesai(row.getString("JamSelesai"));
                        schedule.setPendingOpen(row.getBoolean("IsPendingOpen"));

                        doctor.getSchedules().add(schedule);
                    }

                    process--;
                    bindDataToView();
                } catch (Exception e) {
                    showLoading(false);
                    messageBottomSheet(e.getMessage());
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showLoading(false);
                if (error.networkResponse != null && error.networkResponse.statusCode == HttpsURLConnection.HTTP_BAD_REQUEST) {
                    messageBottomSheet("Jadwal dokter " + doctor.getName() + "\npada tanggal " + Utility.format(treatmentDate, "dd MMM yyyy") + " belum tersedia");
                } else {
                    String message = MessageParser.getVolleyErrorMessage(error);
                    messageBottomSheet(message);

                    Log.e(TAG, message, error);
                }
            }
        });

        req.setRetryPolicy(policy);

        AppController.getInstance().addToRequestQueue(req, TAG);
    }

    /**
     * Fills every view from the shared doctor object once all requests of the pass have succeeded.
     * Calls made while other requests are still pending do nothing.
     */
    private void bindDataToView() {
        // For example, in a non-BPJS pass the counter goes 3 to 2 to 1 to 0, and only the third
        // success gets past this check.
        if (process == 0) {
            showLoading(false);

            // Gives the adapter the schedules that were just reloaded, along with the intent
            // context.
            adapter.setDoctor(doctor, bpjs, RSID, noRujukan, covid, treatmentDate, expDateRujukanBpjs);

            // bind data to view
            name.setText(doctor.getName());

            // A specialization named "X" is shown as "X" in COVID mode and as "POLIKLINIK X"
            // otherwise.
            if(this.covid) {
                specialization.setText(String.format("%s", doctor.getSpecialization().getName()));
            } else {
                specialization.setText(String.format("%s", "POLIKLINIK "+doctor.getSpecialization().getName()));
            }

            profile.setText(doctor.getProfile());
            hospitalName.setText(doctor.getHospital().getName());
            hospitalAddress.setText(doctor.getHospital().getAddress());
            hospitalPhone.setText(doctor.getHospital().getPhone());
            // The map is configured once it is ready. It centres the camera on the hospital's
            // latitude and longitude and adds a marker titled with the hospital name.
            hospitalMap.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    Log.i(TAG, doctor.getHospital().getLatitude().toString());
                    Log.i(TAG, doctor.getHospital().getLongitude().toString());

                    LatLng position = new LatLng(doctor.getHospital().getLatitude(), doctor.getHospital().getLongitude());

                    googleMap.moveCamera(CameraUpdateFactory.newLatLng(position));
                    googleMap.addMarker(new MarkerOptions()
                            .position(position)
                            .title(doctor.getHospital().getName()));
                }
            });

            // A non-empty photo URL is loaded with rounded corners, and the doctor icon is used if
            // loading fails.
            if (!doctor.getPhotoUrl().equals("")) {
                // A corner radius of half the 128dp dimension, with a 2dp margin, is passed to
                // RoundedTransformation.
                int cornerRadius = getResources().getDimensionPixelSize(R.dimen.dimen_128dp) / 2;
                int margin = getResources().getDimensionPixelSize(R.dimen.dimen_2dp);

                Picasso.with(this)
                        .load(doctor.getPhotoUrl())
                        .error(R.drawable.ic_doctor)
                        .transform(new RoundedTransformation(cornerRadius, margin))
                        .into(avatar);
            } else {
                // With no photo URL, the default icon is loaded without the rounding transform.
                Picasso.with(this)
                        .load(R.drawable.ic_doctor)
                        .into(avatar);
            }

            // Hide empty text rows in the doctor info section
            int cnt = doctorInfoLayout.getChildCount();
            // Only direct TextView children are checked. A row hidden here is shown again on a
            // later refresh that gives it text.
            for (int i = 0; i < cnt; i++) {
                View vs = doctorInfoLayout.getChildAt(i);
                if (vs instanceof TextView) {
                    TextView ts = (TextView) vs;
                    // Trimming means a row holding only spaces also counts as empty.
                    if (ts.getText().toString().trim().equals("")) {
                        vs.setVisibility(View.GONE);
                    } else {
                        vs.setVisibility(View.VISIBLE);
                    }
                }
            }

            // The page is shown only here, after every view has been filled.
            pageLayout.setVisibility(View.VISIBLE);
            // Each completed pass returns the page to the top.
            scrollView.scrollTo(0, 0);
        }
    }

    /**
     * Drives the swipe layout's spinner, which is the only loading indicator on this screen.
     */
    private void showLoading(Boolean loading) {
        swipeLayout.setRefreshing(loading);
    }

    @OnClick(R.id.fab_goto_start)
    protected void fabGotoStartClicked() {
        // Scrolls the schedule list back to the first slot.
        recyclerSchedule.smoothScrollToPosition(0);
    }

    @OnClick(R.id.fab_goto_end)
    protected void fabGotoEndClicked() {
        // Scrolls to the last slot, whose position is the adapter count minus one.
        recyclerSchedule.smoothScrollToPosition(adapter.getItemCount() - 1);
    }
}
