/*
 * Lets the user choose a hospital or doctor, a treatment date and, outside the BPJS mode, a
 * specialization, then searches doctors through the app's REST API with Volley and opens
 * DoctorListActivity with the results. In BPJS mode a referral or card number is first resolved by
 * RujukanByKeyword, which either opens RujukanListActivity or continues into searchDoctor. For the
 * chosen hospital it also lists Pemeriksaan entries in a RecyclerView, from the Covid or the
 * vaccine endpoint picked by an intent extra, and cycles banner images in a slider. RSID,
 * specialization and tglSelect are shared fields: selection handlers and response callbacks write
 * them, and later requests read them. At creation a location permission and settings check runs;
 * its success registers AppController's broadcast receiver, which onDestroy unregisters.
 */
package com.jaldavex.hidok.activity;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.legacy.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.jaldavex.hidok.AppConfig;
import com.jaldavex.hidok.AppController;
import com.jaldavex.hidok.R;
import com.jaldavex.hidok.adapter.CovidRecyclerAdapter;
import com.jaldavex.hidok.adapter.DoctorHospitalAdapter;
import com.jaldavex.hidok.barcode.BarcodeCaptureActivity;
import com.jaldavex.hidok.component.ClickToSelectEditText;
import com.jaldavex.hidok.entity.Doctor;
import com.jaldavex.hidok.entity.DoctorAndHostpital;
import com.jaldavex.hidok.entity.Hospital;
import com.jaldavex.hidok.entity.Pemeriksaan;
import com.jaldavex.hidok.entity.Specialization;
import com.jaldavex.hidok.helper.MessageParser;
import com.jaldavex.hidok.helper.Preferences;
import com.jaldavex.hidok.helper.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the slider's click and page-change callbacks so this activity receives them:
 * onSliderClick toasts a slide's description and onPageSelected logs the index.
 */
public class DoctorSearchCovidActivity extends BaseActivity
        implements BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener {
    /**
     * Serves both as the log tag and as the tag under which each Volley request of this screen is
     * queued.
     */
    final private static String TAG = DoctorSearchCovidActivity.class.getSimpleName();
    /**
     * Hospital id that getPemeriksaanList and submit send. It stays null until an autocomplete
     * pick or loadHospitals sets it, and getPemeriksaanList does nothing while it is null.
     */
    private String RSID;
    /**
     * Date in dd-MM-yyyy form handed to CovidRecyclerAdapter. It is set in pickDate, and again in
     * PemeriksaanListData before each list request.
     */
    String tglSelect;

    @BindView(R.id.label_autocomplete_doctor)
    TextInputLayout doctorInputLayout;

    @BindView(R.id.autocomplete_doctor)
    AutoCompleteTextView doctorInput;

    @BindView(R.id.slider)
    SliderLayout sliderLayout;

    /**
     * Maps each banner description to its image URL. Keys are descriptions, so two rows with the
     * same description keep only the later URL.
     */
    HashMap<String, String> HashMapForURL;
    HashMap<String, Integer> HashMapForLocalRes;

    @BindView(R.id.LinearBpjs)
    LinearLayout layoutTxtBpjs;

    @BindView(R.id.no_bpjs)
    EditText txtNoKartuRujukan;

    @BindView(R.id.layRS)
    LinearLayout layPilihRS;

    @BindView(R.id.txtSpesialisasi)
    TextInputLayout spesialisasi;

    @BindView(R.id.autocomplete_specialization)
    ClickToSelectEditText specializationInput;

    @BindView(R.id.edit_treatment_date)
    EditText treatmentDateinput;

    @BindView(R.id.loading_layout)
    RelativeLayout loadingLayout;

    @BindView(R.id.submit_search_doctor)
    Button submitButton;

    /**
     * Both are set in initializeLocationSettings. checkLocationSettings builds its request from
     * them, so it must not run before that method.
     */
    private SettingsClient settingClient;
    private LocationSettingsRequest.Builder settingRequest;
    /**
     * Read from the "extra_bpjs" intent extra. It switches the title, the hint, the visible
     * fields, the validation in submit and the "bpjs" query value sent by searchDoctor.
     */
    private boolean isBpjs;
    /**
     * Specialization name sent with a doctor search. In BPJS mode submit blanks it, and
     * RujukanByKeyword fills it from the referral response.
     */
    private String specialization;
    private String locationPermission = Manifest.permission.ACCESS_FINE_LOCATION;
    DoctorHospitalAdapter doctorHospitalAdapter;
    @BindView(R.id.btnQrCode)
    ImageButton btnQrCode;
    @BindView(R.id.btnBarcodeBpjs)
    ImageButton btnQrCodeBpjs;
    GoogleApiClient googleApiClient;
    /**
     * Request codes that tell onActivityResult which field receives the scanned value: the
     * hospital/doctor field or the BPJS number field.
     */
    private static final int RC_BARCODE_CAPTURE = 9001;
    private static final int RC_BARCODE_CAPTURE_BPJS = 9002;
    /**
     * Read from "extra_isVaksin". True makes PemeriksaanListData call ListDataVaksin instead of
     * ListDataCovid, and the flag is passed to each CovidRecyclerAdapter built here.
     */
    private boolean isVaksin;

    /**
     * Replaced with a fresh instance on each successful list load, so the adapter carries the
     * tglSelect that is current at that time.
     */
    private CovidRecyclerAdapter adapter;
    /**
     * One list object shared by each adapter instance. PemeriksaanListData clears it before a
     * request and appends parsed rows in the response.
     */
    private List<Pemeriksaan> pemeriksaanList = new ArrayList<>();
    /**
     * Looked up with findViewById in onCreate rather than bound by ButterKnife.
     */
    RecyclerView recyclerView ;
    @BindView(R.id.layPeriksa) LinearLayout layPeriksa;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_search_covid);
        // ButterKnife.bind must follow setContentView; otherwise each @BindView field used below
        // would still be null.
        ButterKnife.bind(this);

        // Both flags default to false when the extra is missing.
        isBpjs = getIntent().getBooleanExtra("extra_bpjs",false);
        isVaksin =  getIntent().getBooleanExtra("extra_isVaksin",false);

        setTitle(isBpjs ? R.string.label_search_hospital : R.string.label_search_doctor);
        // The specialization visibility set here is set to GONE again further down, so that field
        // ends up hidden in both modes.
        noKartuVisible(isBpjs ); //Show layout for BPJS
        doctorInputLayout.setHint(getString(isBpjs ? R.string.search_input_hospital : R.string.search_input_doctor));


        String  RSlocal = "rsics".toUpperCase(Locale.ROOT);
        if ((RSlocal.equals("RSICS") == false )) {
            layPilihRS.setVisibility(View.GONE);
            RSID = RSlocal;
            loadDoctorSpecialization(RSID);
            loadSpecializations(RSID);
            AddImagesUrlOnline(RSID);
        }


        // Starts the permission and settings flow. The outcome arrives later, in
        // onRequestPermissionsResult or in the settings task listeners.
        initializeLocationSettings();
        // The adapter and text watcher are installed before the stored hospital name is restored,
        // so that setText fires afterTextChanged. This re-enables and clears the specialization
        // field, and an empty stored name triggers loadSpecializations(""), which the check below
        // then requests again.
        loadDoctorInput();

        // If this not the first time, use the last hospital related as default
        doctorInput.setText(session.getLastRs());

        // Prefills today's date so that PemeriksaanListData and submit find a non-empty date text
        // even when the user never opens the picker.
        final Calendar cal = Calendar.getInstance();
        treatmentDateinput.setText(Utility.format(cal.getTime()));

        // Focuses the hospital/doctor field and opens the scanner. onActivityResult writes the
        // scanned value into that field under RC_BARCODE_CAPTURE.
        btnQrCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doctorInput.setFocusableInTouchMode(true);
                doctorInput.requestFocus();
                Intent intent = new Intent(DoctorSearchCovidActivity.this, BarcodeCaptureActivity.class);
                intent.putExtra("AutoFocus", true);
                startActivityForResult(intent, RC_BARCODE_CAPTURE);
            }
        });

        // Same scanner, but the RC_BARCODE_CAPTURE_BPJS code routes the result into the BPJS
        // number field instead.
        btnQrCodeBpjs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DoctorSearchCovidActivity.this, BarcodeCaptureActivity.class);
                intent.putExtra("AutoFocus", true);
                startActivityForResult(intent, RC_BARCODE_CAPTURE_BPJS);
            }
        });

        // With no restored name, all specializations are requested. Otherwise loadHospitals
        // searches by that name, sets RSID to the first match and loads that hospital's
        // specializations.
        if(doctorInput.getText().toString().equals("")){
            loadSpecializations("");
        }else{
            // Filled by the loadHospitals response; only its first entry's id is read there.
            ArrayList<DoctorAndHostpital> hospitals = new ArrayList<>();
            loadHospitals(hospitals,session.getLastRs());
        }

        /*add Gambar Berjalan sendiri*/

        String cekRs  = session.getLastRsId();
        // When no hospital id is stored, the banners come from the default id. AddImagesUrlOnline
        // also falls back to that id when a request fails.
        if("".equals(cekRs))
        {//set default
            cekRs = "RSICS";
        }
        AddImagesUrlOnline(cekRs);

        // Clears the date so the adapter built below starts with an empty date. The list layout,
        // specialization field and submit button are then hidden, overriding what noKartuVisible
        // set above.
        tglSelect = "";
        layPeriksa.setVisibility(View.INVISIBLE);
        spesialisasi.setVisibility(View.GONE);
        submitButton.setVisibility(View.GONE);
        recyclerView = (RecyclerView) findViewById(R.id.rvPemeriksaan);
        // Not attached to the RecyclerView here; PemeriksaanListData attaches adapters in its
        // callbacks.
        adapter = new CovidRecyclerAdapter(this, pemeriksaanList, tglSelect,isVaksin);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

    // Loads the list only when a hospital id was stored, and trim makes a whitespace-only id count
    // as missing. The stored id is used directly, not RSID.
    if(!(session.getLastRsId().trim().equals("")))
        {
            PemeriksaanListData(session.getLastRsId());
        }

    }

    /**
     * The two fields are exclusive: true shows the BPJS number layout and hides the specialization
     * field, and false does the reverse.
     */
    private void noKartuVisible(Boolean valueVisible)
    {
        layoutTxtBpjs.setVisibility((valueVisible ? View.VISIBLE : View.GONE));
        spesialisasi.setVisibility((valueVisible ? View.GONE : View.VISIBLE));
    }

    /**
     * Rebuilds the slider from HashMapForURL, removing old slides first so that repeated banner
     * loads replace slides rather than add to them. HashMap key order is not the order of the
     * server rows, so slides may appear in any order.
     */
    private void startSlide() {
        sliderLayout.removeAllSliders();
        for (String name : HashMapForURL.keySet()) {
            TextSliderView textSliderView = new TextSliderView(this);
            // initialize a SliderLayout

            textSliderView
                    .description(name)
                    .image(HashMapForURL.get(name))
                    .setScaleType(BaseSliderView.ScaleType.Fit)
                    .setOnSliderClickListener(this);
            //add your extra information
            textSliderView.bundle(new Bundle());
            // Each slide's bundle stores its description under "extra", which onSliderClick reads
            // back.
            textSliderView.getBundle()
                    .putString("extra", name);
            sliderLayout.addSlider(textSliderView);
        }
        sliderLayout.setPresetTransformer(SliderLayout.Transformer.DepthPage);
        sliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        sliderLayout.setCustomAnimation(new DescriptionAnimation());
        // Six seconds per slide during auto-cycling, as setDuration takes milliseconds.
        sliderLayout.setDuration(6000);
        sliderLayout.addOnPageChangeListener(this);
        sliderLayout.startAutoCycle();
    }

    /**
     * Prepare location settings client and builder
     */
    private void initializeLocationSettings() {
        // Interval of 10 s, fastest interval of 5 s, high accuracy. The request is only added to
        // the settings builder; no location updates are requested in this class.
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(10 * 1000);
        locationRequest.setFastestInterval(5 * 1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        settingRequest = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        settingClient = LocationServices.getSettingsClient(this);
        // Runs last because checkLocationSettings, reached from startLocationUpdates when
        // permission is granted, reads settingClient and settingRequest.
        startLocationUpdates();
    }

    private void loadDoctorInput() {
        // The adapter receives isBpjs. The click handler below branches on each item's type,
        // "doctor" or "hospital"; an item of any other type only sets the text.
        doctorHospitalAdapter = new DoctorHospitalAdapter(this, R.id.autocomplete_doctor,isBpjs);
        doctorInput.setAdapter(doctorHospitalAdapter);
        doctorInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A null item is ignored.
                DoctorAndHostpital data = doctorHospitalAdapter.getItem(position);
                if (data != null) {
                    // This setText fires afterTextChanged, which re-enables and clears the
                    // specialization field before the requests below answer, so their results are
                    // what stays shown.
                    doctorInput.setText(data.getName());
                    doctorInput.clearFocus();
                    Utility.hideKeyboard(DoctorSearchCovidActivity.this);

                    if(data.getType().equals("doctor"))
                    {
                        // For a doctor entry, RSID holds the doctor's hospital id, and the
                        // specialization is fixed to that doctor's and disabled.
                        RSID = data.getRSID();
                        // The doctor's id is sent, not RSID; the response fills in the
                        // specialization field and disables it.
                        loadDoctorSpecialization(data.getId());
                        // The list refreshes only while a date is present. getPemeriksaanList then
                        // checks the name and RSID itself.
                        if(!treatmentDateinput.getText().toString().trim().equals("")) {
                            getPemeriksaanList(view);
                        }
                    }

                    // A hospital pick makes RSID the entry's own id, narrows specializations to
                    // that hospital and reloads its banners.
                    if(data.getType().equals("hospital"))

                    {
                        RSID = data.getId();
                        loadSpecializations(data.getId());
                        //add Pictures
                        AddImagesUrlOnline(RSID);
                        if(!treatmentDateinput.getText().toString().trim().equals("")) {
                            getPemeriksaanList(view);
                        }
                    }
                }
            }
        });

        doctorInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on each change, including a programmatic setText from selection, scanning
                // and onCreate. Clearing the field here is why a selection must reload
                // specializations afterwards.
                specializationInput.setEnabled(true);
                specializationInput.setText("");

                // Only a fully empty text reloads the unfiltered specialization list; partial
                // edits leave the items as they were.
                if(s.toString().equals("")){
                    loadSpecializations("");
                }

            }
        });
    }

    /**
     * Bound by ButterKnife to clicks on the date field, so the picker is used in place of typing.
     */
    @OnClick(R.id.edit_treatment_date)
    public void pickDate(View view)
    {
        Utility.hideKeyboard(this);
        final Calendar cal = Calendar.getInstance();
        // Try to parse date from the input text if exists.
        String text = treatmentDateinput.getText().toString();
        // A non-empty field opens the dialog on the date already shown; an empty one leaves the
        // calendar at now, which opens it on today.
        if(!text.equals("")) {
            cal.setTime(Utility.getDate(text));
        }

        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog picker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // Calendar and DatePicker both use zero-based months, so the picker values can be
                // set directly.
                cal.set(year, month, day);
                treatmentDateinput.setText(Utility.format(cal.getTime()));

                // tglSelect uses its own pattern, separate from the display format that
                // Utility.format writes into the field.
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
                tglSelect = dateFormat.format(cal.getTime());
                // The date field's view anchors any snackbar from getPemeriksaanList.
                getPemeriksaanList(view);
            }
        }, year, month, day);

        picker.setTitle(getString(R.string.datepicker_dialog_title));
        // One second before now makes today the earliest selectable day and disables past days.
        picker.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        picker.show();
    }

    /**
     * Fetches the Pemeriksaan list for a hospital id and shows it. It rereads the date from the
     * field, so the caller passes no date.
     */
    private void PemeriksaanListData(String rsId)
    {
        final Calendar cal = Calendar.getInstance();
        // Try to parse date from the input text if exists.
        String textTgl = treatmentDateinput.getText().toString();
        if(!textTgl.equals("")) {
            cal.setTime(Utility.getDate(textTgl));
        }

        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        // Reformats the field's date as dd-MM-yyyy for tglSelect, so tglSelect follows the field
        // even when the picker was never used.
        tglSelect = dateFormat.format(cal.getTime());
        // isVaksin picks the endpoint; both endpoints are parsed with the same row format below.
        String methodsName = "ListDataCovid";
        if(isVaksin == true) {
            methodsName = "ListDataVaksin";
        }

        Map<String, String> uriParams = new HashMap<>();
        uriParams.put("rsID", rsId);

        final String url = Utility.generateApiUrl("Pemeriksaan/" + methodsName, uriParams);

        JsonArrayRequest arrReq;
        // Clearing first removes the previous hospital's rows while the request is in flight. The
        // adapter shares this list, so notifying it is enough.
        pemeriksaanList.clear();
        adapter.notifyDataSetChanged();
        arrReq = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            for (int i = 0; i < response.length(); i++) {
                                // A row missing any of the five keys throws and ends the loop in
                                // the catch; rows parsed before it stay in the list.
                                JSONObject json = response.getJSONObject(i);
                                // Tariff drops ".0", so "150000.0" becomes "150000";
                                // String.replace removes every occurrence, not just a trailing
                                // one.
                                Pemeriksaan pemeriksaan = new Pemeriksaan (
                                        json.getString("PemeriksaanID"),
                                        json.getString("PemeriksaanName"),
                                        json.getString("Tariff").replace(".0", ""),
                                        json.getString("RSID"),
                                        json.getString("RSName")
                                );
                                pemeriksaanList.add(pemeriksaan);
                            }

                            // notifying list adapter about data changes
                            // so that it renders the list view with updated data
                            adapter = new CovidRecyclerAdapter(DoctorSearchCovidActivity.this, pemeriksaanList,tglSelect,isVaksin);

                            // A new adapter is attached because tglSelect reaches the adapter
                            // through its constructor.
                            recyclerView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            // Only a complete parse shows the list layout.
                            layPeriksa.setVisibility(View.VISIBLE);
                        } catch (JSONException e) {
                            // On a parse error the layout is hidden and the previous adapter is
                            // reattached. That adapter still points at the shared, partly filled
                            // list.
                            layPeriksa.setVisibility(View.INVISIBLE);
                            recyclerView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP error hides the list and shows a toast, and the cleared list
                // stays empty.
                layPeriksa.setVisibility(View.INVISIBLE);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                Toast.makeText(getApplicationContext(),
                        "Pemeriksaan Covid-19 Belum Tersedia", Toast.LENGTH_SHORT).show();
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(arrReq, TAG);

    }

    /**
     * Refreshes the list for RSID after checking that a hospital or doctor name is entered. A
     * blank name shows a snackbar, and a null RSID makes the method return without notice.
     */
    private void getPemeriksaanList(View view) {
        String namaRSDokter = doctorInput.getText().toString().trim();

        if (namaRSDokter.equals("")) {
            Snackbar.make(view, getText(isBpjs ? R.string.reservation_no_hospital_error : R.string.reservation_no_doctor_error), Snackbar.LENGTH_LONG).show();
            return;
        }
        if (RSID != null) {// tidak ada RSID yang Null
            // Hides the soft keyboard from whichever view has focus; with no focused view there is
            // nothing to hide.
            View viewFocus = getCurrentFocus();
            if (viewFocus != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(viewFocus.getWindowToken(), 0);
            }
            // The name is saved to Preferences before the request is sent.
            Preferences.setNamaDokterRS(getBaseContext(), namaRSDokter);
            PemeriksaanListData(RSID);
        }

    }

    /**
     * Checks run in this order: name, date text, parsed date, then BPJS number or specialization.
     * The first failure shows a snackbar and stops. The name is saved to Preferences before any
     * check, even when it is empty.
     */
    @OnClick(R.id.submit_search_doctor)
    public void submit(View view) {
        String namaRSDokter = doctorInput.getText().toString().trim();
        String treatmentDateText = treatmentDateinput.getText().toString().trim();
        // A null result is handled below, after the empty-text check.
        Date treatmentDate = Utility.getDate(treatmentDateText);

        Integer lengthNoKartuRujukan = 0;
        Preferences.setNamaDokterRS(getBaseContext(), doctorInput.getText().toString().trim());

        if (namaRSDokter.equals("")) {
            Snackbar.make(view, getText(isBpjs ? R.string.reservation_no_hospital_error : R.string.reservation_no_doctor_error), Snackbar.LENGTH_LONG).show();
            return;
        }
        if (treatmentDateText.equals("")) {
            Snackbar.make(view, getText(R.string.reservation_date_error), Snackbar.LENGTH_LONG).show();
            return;
        }
        if (treatmentDate == null) {
            // An unparseable date is cleared from the field so the user has to pick again.
            treatmentDateinput.setText("");
            Snackbar.make(view, getText(R.string.reservation_date_error), Snackbar.LENGTH_LONG).show();
            return;
        }
        if (isBpjs) {
            if (txtNoKartuRujukan.getText().toString().trim().equals("")) {
                Snackbar.make(view, getText(R.string.reservation_no_rujukan_error), Snackbar.LENGTH_LONG).show();
                return;
            }else {
                // Blanking specialization here keeps the checks below from searching right away.
                // The BPJS search continues in RujukanByKeyword's callback, with the
                // specialization from the referral.
                specialization = "";
                lengthNoKartuRujukan = txtNoKartuRujukan.getText().toString().trim().length();
            // Only numbers of 13 or 19 characters after trimming are accepted.
            if (lengthNoKartuRujukan != 13 && lengthNoKartuRujukan != 19) {
                Snackbar.make(view, getText(R.string.reservation_no_rujukan_error), Snackbar.LENGTH_LONG).show();
                return;
            }
            // Asynchronous: submit keeps running while the request is pending.
            RujukanByKeyword(view, txtNoKartuRujukan.getText().toString().trim(),RSID, namaRSDokter, treatmentDate);
            }

        } else {
            specialization = specializationInput.getText().toString().trim();
        }

        // Applies to the non-BPJS path only; in BPJS mode the blank value is expected here.
        if (specialization.equals("") && isBpjs == false) {
            Snackbar.make(view, getText(R.string.reservation_spesialisasi_error), Snackbar.LENGTH_LONG).show();
            return;
        }

        // Trace: the non-BPJS path arrives with a non-empty specialization and searches. The BPJS
        // path arrives with "" from above, so (true && false) || false is false and searchDoctor
        // waits for RujukanByKeyword.
        if((isBpjs == true && specialization.equals("") == false) || isBpjs == false  )
        {
            searchDoctor(view, namaRSDokter, specialization, treatmentDate, RSID,"");
        }
    }

    /**
     * Looks up a referral or card number for a hospital. A response with metaData.code "200" and
     * exactly one referral yields the specialization from poliRujukan.nama and goes straight to
     * searchDoctor. Any other referral count opens RujukanListActivity with the same inputs for
     * the user to choose. Each branch ends by hiding the loading layout.
     */
    private void RujukanByKeyword(View view,String NoRujukanOrKartu, final String projectID, final String namaRSDokter, final Date treatmentDate) {
        showLoading(true);
        Map<String, String> uriParams = new HashMap<>();
        uriParams.put("rsid", projectID);
        uriParams.put("keyword", NoRujukanOrKartu);
        String url = Utility.generateApiUrl("InsuranceBridge/ListData", uriParams);

        JsonObjectRequest objReq = new JsonObjectRequest(
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        JSONObject metaData;
                        JSONObject response2;
                        JSONArray rujukan;
                        JSONObject poliRujukan;
                        String code, message;
                        try {
                            metaData = response.getJSONObject("metaData");
                            code = metaData.getString("code");
                            message = metaData.getString("message");

                            // Compared as a string, since metaData.code is read with getString.
                            if (code.equals("200")) {
                                response2 = response.getJSONObject("response");
                                rujukan = response2.getJSONArray("rujukan");
                                // Zero rows also take this branch, so an empty referral list still
                                // opens the list screen.
                                if (rujukan.length() != 1) {
                                    Intent intent = new Intent(DoctorSearchCovidActivity.this,RujukanListActivity.class);
                                    intent.putExtra("namaRSDokter", namaRSDokter);
                                    intent.putExtra("extra_treatment_date", treatmentDate);
                                    intent.putExtra("extra_no_kartu_rujukan", NoRujukanOrKartu);
                                    intent.putExtra("extra_rsid",projectID);
                                    startActivity(intent);
                                    showLoading(false);
                                } else {
                                    poliRujukan = rujukan.getJSONObject(0).getJSONObject("poliRujukan");
                                    // Written to the shared field before the search starts.
                                    specialization = poliRujukan.getString("nama");
                                    searchDoctor(view, namaRSDokter, specialization, treatmentDate, projectID, NoRujukanOrKartu);
                                    showLoading(false);
                                }
                            } else {
                                // Codes other than "200" show the server's message.
                                Snackbar.make(view,message, Snackbar.LENGTH_LONG).show();
                                showLoading(false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // JSON shape errors show the parser's message.
                            Snackbar.make(view, e.getMessage(), Snackbar.LENGTH_LONG).show();
                            showLoading(false);
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Snackbar.make(view, error.getMessage(), Snackbar.LENGTH_LONG).show();
                        showLoading(false);
                    }
                });
        AppController.getInstance().addToRequestQueue(objReq, TAG);
    }

    /**
     * Resolves a hospital name through RS/ListData and adds each row to the given list as a
     * "hospital" entry. It sets RSID from the first row and loads that hospital's specializations.
     * An empty result throws into the catch, which only logs; 400 and 500 responses return
     * silently, and other errors are logged.
     */
    private void loadHospitals(final ArrayList<DoctorAndHostpital> hospitals, String filter) {
        showLoading(true);
        Map<String, String> uriParams = new HashMap<>();
        uriParams.put("filter", filter);

        String url = Utility.generateApiUrl("RS/ListData", uriParams);
        JsonArrayRequest arrReq = new JsonArrayRequest(
                url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        JSONObject data;
                        try {
                            if (response.length() == 0) {
                                throw new Exception(getString(R.string.no_doctor_message));
                            }
                            for (int i = 0; i < response.length(); i++) {
                                data = response.getJSONObject(i);

                                DoctorAndHostpital hospital = new DoctorAndHostpital("hospital");
                                hospital.setId(data.getString("RSID"));
                                hospital.setName(data.getString("RSName"));
                                // RSID is the first row's id, the hospital whose specializations
                                // are loaded below.
                                if (i == 0) RSID = data.getString("RSID");
                                // The description joins the address and the city with one space.
                                hospital.setDescription(String.format("%s %s", data.getString("Alamat"), data.getString("KotaName")));
                                hospitals.add(hospital);
                            }

                            // Reached only when at least one row parsed: an empty response threw
                            // above, and any parse error jumps to the catch.
                            loadSpecializations(hospitals.get(0).getId());
                        } catch (Exception e) {
                            Log.e(TAG, e.getMessage(), e);
                        } finally {
                            showLoading(false);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showLoading(false);

                        // 400 and 500 responses end quietly, without logging.
                        if (error.networkResponse != null) {
                            if (error.networkResponse.statusCode == HttpsURLConnection.HTTP_BAD_REQUEST
                                    || error.networkResponse.statusCode == HttpsURLConnection.HTTP_INTERNAL_ERROR) {
                                return;
                            }
                        }

                        String errorMsg = MessageParser.getVolleyErrorMessage(error);
                        Log.e(TAG, errorMsg, error);
                    }
                });

        AppController.getInstance().addToRequestQueue(arrReq, TAG);
    }

    /**
     * Search doctors matching the given doctor or hospital name and specialization,
     * then open the doctor list.
     *
     * @param view
     * @param namaRSDokter
     * @param specialization
     * @param treatmentDate
     * @param projectID
     * @param NoRujukanOrKartu
     */
    private void searchDoctor(View view, String namaRSDokter, String specialization, final Date treatmentDate, final String projectID, final String NoRujukanOrKartu) {
        showLoading(true);
        Map<String, String> uriParams = new HashMap<>();
        uriParams.put("namaRSDokter", namaRSDokter);
        uriParams.put("namaSpesialisasi", specialization);
        // "yes" in BPJS mode, "all" otherwise.
        uriParams.put("bpjs", isBpjs ? "yes" : "all");

        String url = Utility.generateApiUrl("Dokter/SearchDokter", uriParams);

        JsonArrayRequest arrReq = new JsonArrayRequest(
                url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            // An empty result becomes an exception, so the catch shows the
                            // no-doctor message in a snackbar.
                            if (response.length() == 0) {
                                throw new Exception(getString(R.string.no_doctor_message));
                            }

                            JSONObject data;
                            ArrayList<Doctor> doctorList = new ArrayList<>();
                            for (int i = 0; i < response.length(); i++) {
                                data = response.getJSONObject(i);

                                // Each row becomes a Doctor carrying its own Specialization and
                                // Hospital, all read from the same flat JSON object.
                                Specialization specialization = new Specialization();
                                specialization.setId(data.getString("SpesialisasiID"));
                                specialization.setName(data.getString("SpesialisasiName"));

                                Hospital hospital = new Hospital();
                                hospital.setId(data.getString("RSID"));
                                hospital.setName(data.getString("RSName"));

                                Doctor doctor = new Doctor();
                                doctor.setId(data.getString("DokterID"));
                                doctor.setName(data.getString("DokterName"));
                                doctor.setPhotoUrl(data.getString("PhotoFileName"));
                                doctor.setSpecialization(specialization);
                                doctor.setHospital(hospital);

                                doctorList.add(doctor);
                            }

                            // The whole list goes to DoctorListActivity along with the date, the
                            // mode, the number (empty outside BPJS) and the hospital id.
                            Intent intent = new Intent(DoctorSearchCovidActivity.this, DoctorListActivity.class);
                            intent.putExtra("extra_doctor", doctorList);
                            intent.putExtra("extra_treatment_date", treatmentDate);
                            intent.putExtra("extra_bpjs", isBpjs);
                            intent.putExtra("extra_no_kartu_rujukan", NoRujukanOrKartu);
                            intent.putExtra("extra_rsid",projectID);
                            startActivity(intent);

                        } catch (Exception e) {
                            Snackbar.make(view, e.getMessage(), Snackbar.LENGTH_LONG).show();
                            Log.e(TAG, e.getMessage(), e);
                        } finally {
                            // Runs after success and failure alike, so the loading layout is
                            // hidden either way.
                            showLoading(false);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showLoading(false);

                        // 400 and 500 are shown as "no doctor" rather than as an error message.
                        if (error.networkResponse != null) {
                            if (error.networkResponse.statusCode == HttpsURLConnection.HTTP_BAD_REQUEST
                                    || error.networkResponse.statusCode == HttpsURLConnection.HTTP_INTERNAL_ERROR) {
                                Snackbar.make(view, getText(R.string.no_doctor_message), Snackbar.LENGTH_LONG).show();
                                return;
                            }
                        }

                        String errorMsg = MessageParser.getVolleyErrorMessage(error);
                        Snackbar.make(view, errorMsg, Snackbar.LENGTH_LONG).show();
                        Log.e(TAG, errorMsg, error);
                    }
                });

        AppController.getInstance().addToRequestQueue(arrReq, TAG);
    }

    /**
     * Shows the overlay and disables submit while a request is pending; each request's true and
     * false calls must pair up.
     */
    private void showLoading(Boolean isLoading) {
        loadingLayout.setVisibility(isLoading ? View.VISIBLE : View.INVISIBLE);
        submitButton.setEnabled(!isLoading);
    }

    /**
     * Fetches one doctor by id, shows that doctor's specialization and disables the field. The
     * text watcher re-enables it when the doctor field is edited.
     */
    private void loadDoctorSpecialization(String doctorID) {
        showLoading(true);
        Map<String, String> uriParams = new HashMap<>();
        uriParams.put("id", doctorID);
        String url = Utility.generateApiUrl("Dokter/GetByID", uriParams);

        JsonObjectRequest objReq = new JsonObjectRequest(
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            specializationInput.setText(response.getString("SpesialisasiName"));
                            specializationInput.setEnabled(false);
                        } catch (Exception e) {
                            Log.e(TAG, e.getMessage(), e);
                        } finally {
                            showLoading(false);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showLoading(false);

                        String errorMsg = MessageParser.getVolleyErrorMessage(error);
                        // Errors show a snackbar anchored on the doctor field.
                        Snackbar.make(doctorInput, errorMsg, Snackbar.LENGTH_LONG).show();
                        Log.e(TAG, errorMsg, error);
                    }
                });

        AppController.getInstance().addToRequestQueue(objReq, TAG);
    }

    /**
     * Clears the field text and requests specialization names for the filter: onCreate and the
     * text watcher pass "", and a hospital pick passes the hospital id. The names become the
     * field's selectable items.
     */
    private void loadSpecializations(final String filter) {

        specializationInput.setText("");
        showLoading(true);
        Map<String, String> uriParams = new HashMap<>();
        uriParams.put("filter", filter);

        String url = Utility.generateApiUrl("Spesialisasi/ListData", uriParams);

        JsonArrayRequest arrReq = new JsonArrayRequest(
                url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            ArrayList<String> listSpecialization = new ArrayList<>();
                            for (int i = 0; i < response.length(); i++) {
                                listSpecialization.add(response.getJSONObject(i).getString("SpesialisasiName"));
                            }

                            specializationInput.setItems(listSpecialization);
                        } catch (Exception e) {
                            // Indefinite snackbar whose reload action repeats the same request
                            // with the captured filter.
                            Snackbar.make(specializationInput, e.getMessage(), Snackbar.LENGTH_INDEFINITE)
                                    .setAction(R.string.reload, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            loadSpecializations(filter);
                                        }
                                    })
                                    .show();
                            Log.e(TAG, e.getMessage(), e);
                        } finally {
                            showLoading(false);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showLoading(false);

                        // A 400 response only hides the loading layout, with no message.
                        if (error.networkResponse != null && error.networkResponse.statusCode == HttpsURLConnection.HTTP_BAD_REQUEST) {
                            return;
                        }

                        String errorMsg = MessageParser.getVolleyErrorMessage(error);
                        Snackbar.make(specializationInput, errorMsg, Snackbar.LENGTH_INDEFINITE)
                                .setAction(R.string.reload, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        loadSpecializations(filter);
                                    }
                                })
                                .show();
                        Log.e(TAG, errorMsg, error);
                    }
                });

        AppController.getInstance().addToRequestQueue(arrReq, TAG);
    }

    /**
     * Same endpoint and handling as loadSpecializations, except that both reload actions retry
     * this method.
     */
    private void loadLocalSpecializations(final String filter) {

        specializationInput.setText("");
        showLoading(true);
        Map<String, String> uriParams = new HashMap<>();
        uriParams.put("filter", filter);

        String url = Utility.generateApiUrl("Spesialisasi/ListData", uriParams);

        JsonArrayRequest arrReq = new JsonArrayRequest(
                url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            ArrayList<String> listSpecialization = new ArrayList<>();
                            for (int i = 0; i < response.length(); i++) {
                                listSpecialization.add(response.getJSONObject(i).getString("SpesialisasiName"));
                            }

                            specializationInput.setItems(listSpecialization);
                        } catch (Exception e) {
                            Snackbar.make(specializationInput, e.getMessage(), Snackbar.LENGTH_INDEFINITE)
                                    .setAction(R.string.reload, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            loadLocalSpecializations(filter);
                                        }
                                    })
                                    .show();
                            Log.e(TAG, e.getMessage(), e);
                        } finally {
                            showLoading(false);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showLoading(false);

                        if (error.networkResponse != null && error.networkResponse.statusCode == HttpsURLConnection.HTTP_BAD_REQUEST) {
                            return;
                        }

                        String errorMsg = MessageParser.getVolleyErrorMessage(error);
                        Snackbar.make(specializationInput, errorMsg, Snackbar.LENGTH_INDEFINITE)
                                .setAction(R.string.reload, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        loadLocalSpecializations(filter);
                                    }
                                })
                                .show();
                        Log.e(TAG, errorMsg, error);
                    }
                });

        AppController.getInstance().addToRequestQueue(arrReq, TAG);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar home button closes the activity.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Explains why location is needed. Its OK action requests the permission again with the same
     * code, so the answer returns to onRequestPermissionsResult.
     */
    private void showPermissionRationaleMessage() {
        String message = getString(R.string.permission_location_explaination);
        Snackbar.make(doctorInput, message, Snackbar.LENGTH_INDEFINITE)
                .setAction(android.R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String[] permissions = {locationPermission};
                        ActivityCompat.requestPermissions(DoctorSearchCovidActivity.this, permissions, AppConfig.REQUEST_CODE_LOCATION_PERMISSION);
                    }
                })
                .show();
    }

    /**
     * For a permanently denied permission, the action opens the system location source settings.
     * The return is handled in onActivityResult, which restarts the check.
     */
    private void showNeverAskAgainMessage() {
        String message = getString(R.string.permission_location_denied);
        Snackbar.make(doctorInput, message, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.setting, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(intent, AppConfig.REQUEST_CODE_LOCATION_SETTING);
                    }
                }).show();
    }

    private void handleDeniedPermission() {

        // Per the platform API, true means the user denied before without choosing not to be asked
        // again.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, locationPermission)) {
            showPermissionRationaleMessage();
        } else {
            // Show setting if the permission is denied and never shown again.
            showNeverAskAgainMessage();
        }
    }

    /**
     * Asks Play services whether the current device settings satisfy the high-accuracy request; on
     * success, AppController's broadcast receiver is registered. The listeners are bound to this
     * activity, so the Tasks API removes them when the activity stops.
     */
    protected void checkLocationSettings() {
        final Task<LocationSettingsResponse> task = settingClient.checkLocationSettings(settingRequest.build());

        task.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                // Paired with unsetBroadcastReceiver in onDestroy.
                AppController.getInstance().setBroadcastReceiver();
            }
        });

        task.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Only resolvable failures can show the system dialog. Its result arrives in
                // onActivityResult with REQUEST_CODE_LOCATION_SETTING.
                if (e instanceof ResolvableApiException) {
                    try {
                        ((ResolvableApiException) e).startResolutionForResult(DoctorSearchCovidActivity.this, AppConfig.REQUEST_CODE_LOCATION_SETTING);
                    } catch (IntentSender.SendIntentException e1) {
                        Log.e(TAG, e1.getMessage(), e);
                    }
                } else {
                    // Failures that cannot be resolved are only logged.
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        });
    }

    /**
     * Entry point of the location flow: with permission granted it checks settings. Otherwise it
     * requests the permission, and onRequestPermissionsResult calls back here once it is granted.
     */
    private void startLocationUpdates() {
        if (ContextCompat.checkSelfPermission(this, locationPermission) == PackageManager.PERMISSION_GRANTED) {
            checkLocationSettings();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{locationPermission}, AppConfig.REQUEST_CODE_LOCATION_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[],
                                           int[] grantResults) {
        switch (requestCode) {
            // REQUEST_CODE_LOCATION_PERMISSION matches the permission requests made in
            // startLocationUpdates and in the rationale action.
            case AppConfig.REQUEST_CODE_LOCATION_PERMISSION: {
                // Any granted result resumes location updates.
                for (int grantResult : grantResults) {
                    if(grantResult == PackageManager.PERMISSION_GRANTED) {
                        startLocationUpdates();
                        // Stop the loop
                        return;
                    }
                }
                // Permission denied
                handleDeniedPermission();
                // An empty grantResults array, as after a cancelled request, also reaches this
                // denied path.
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver set on a successful settings check, before the base class tears
        // down.
        AppController.getInstance().unsetBroadcastReceiver();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Returning from either settings screen reruns the permission and settings check, whatever
        // the result code.
        if (requestCode == AppConfig.REQUEST_CODE_LOCATION_SETTING) {
            startLocationUpdates();
        }else if (requestCode == RC_BARCODE_CAPTURE) {
            if (resultCode == CommonStatusCodes.SUCCESS) {
                if (data != null) {
                    // A successful scan's display value replaces the field text, which fires the
                    // text watcher. A scan does not change RSID.
                    Barcode barcode = data.getParcelableExtra("Barcode");
                    doctorInput.setText(barcode.displayValue);
                }
            }

        } else if (requestCode == RC_BARCODE_CAPTURE_BPJS) {
            if (resultCode == CommonStatusCodes.SUCCESS) {
                if (data != null) {
                    Barcode barcode = data.getParcelableExtra("Barcode");
                    // Fills the BPJS number field; submit still checks its length.
                    txtNoKartuRujukan.setText(barcode.displayValue);
                }
            }
        } else {
            // Other request codes go to the base class.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
        // Concatenating "" turns the stored description into text, giving "null" when the key is
        // absent.
        Toast.makeText(this, slider.getBundle().get("extra") + "", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // Logs the index of the slide now shown.
        Log.d("Slider Demo", "Page Changed: " + i);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Loads banners for a hospital id from rsiklan/listdata and shows them through startSlide. On
     * error it logs and retries once with the default id, unless rsId already is that id, so a
     * failing default ends the chain.
     */
    private void AddImagesUrlOnline(String rsId) {

        // The field gets a new map at call time. Callbacks read the field, not this instance, so
        // if calls overlap, each response clears and refills the current map and the last one to
        // arrive is shown.
        HashMapForURL = new HashMap<>();

        Map<String, String> uriParams = new HashMap<>();
        uriParams.put("rsID", rsId);



        String url = Utility.generateApiUrl("rsiklan/listdata", uriParams);



        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest
                (url, new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray array) {
                        // Cleared before filling so that slides from an earlier response do not
                        // remain.
                        HashMapForURL.clear();
                        for (int i = 0; i < array.length(); i++) {

                            try {
                                JSONObject json = array.getJSONObject(i);

                                // Reading NoUrut throws when the key is missing, so such a row is
                                // skipped, just like one lacking ImageUrl or Description.
                                json.getString("NoUrut");
                                String url = json.getString("ImageUrl");
                                String description = json.getString("Description");



                                HashMapForURL.put(description, url);

                            } catch (JSONException e) {

                                e.printStackTrace();
                            }
                        }

                        // Called even when no row parsed; startSlide then removes all slides and
                        // leaves the slider empty.
                        startSlide();

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Volley", error.toString());
                        //set default
                        if (!"RSICS".equals(rsId)) {
                            AddImagesUrlOnline("RSICS");
                        }

                    }
                });
        // This request goes to the app queue under TAG with the other requests of this screen.
        AppController.getInstance().addToRequestQueue(jsonArrayRequest, TAG);


    }

    /**
     * Only creates an empty map for HashMapForLocalRes; nothing in this class fills it.
     */
    public void AddImageUrlFormLocalRes() {

        HashMapForLocalRes = new HashMap<>();

    }
}
