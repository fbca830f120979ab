/*
 * Collects a hospital or doctor, a specialization and a treatment date, checks the chosen
 * hospital's online status, then queries the server and opens a doctor, doctor-list or
 * referral-list screen. Picking an autocomplete item sets RSID and RsidWA, which the TextWatcher
 * blanks on every edit, and isOnline must hold a status of 1 before submit searches at all. In the
 * normal flow submit goes through getVicallStatus to cekDoctors, which opens DoctorActivity for a
 * single match or falls back to searchDoctor; in BPJS mode RujukanByKeyword reads the referral
 * first. Location permission and settings, a hospital image slider and WhatsappFragment are
 * handled here too.
 */
package com.jaldavex.hidok.activity;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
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

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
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
import com.jaldavex.hidok.adapter.DoctorHospitalAdapter;
import com.jaldavex.hidok.barcode.BarcodeCaptureActivity;
import com.jaldavex.hidok.component.ClickToSelectEditText;
import com.jaldavex.hidok.entity.Doctor;
import com.jaldavex.hidok.entity.DoctorAndHostpital;
import com.jaldavex.hidok.entity.Hospital;
import com.jaldavex.hidok.entity.Skdp;
import com.jaldavex.hidok.entity.Specialization;
import com.jaldavex.hidok.fragment.WhatsappFragment;
import com.jaldavex.hidok.helper.MessageParser;
import com.jaldavex.hidok.helper.Preferences;
import com.jaldavex.hidok.helper.Utility;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import javax.net.ssl.HttpsURLConnection;

/**
 * Implements the slider's click and page-change callbacks so every slide built in startSlide
 * reports back to this activity.
 */
public class DoctorSearchActivity extends BaseActivity implements
        BaseSliderView.OnSliderClickListener,
        ViewPagerEx.OnPageChangeListener {
    private static final String TAG = DoctorSearchActivity.class.getSimpleName();
    /**
     * Request code for a scan whose result fills the hospital or doctor field;
     * RC_BARCODE_CAPTURE_BPJS marks a scan that fills the card or referral number instead, and
     * onActivityResult tells the two apart by these codes.
     */
    private static final int RC_BARCODE_CAPTURE = 9001;
    private static final int RC_BARCODE_CAPTURE_BPJS = 9002;
    @BindView(R.id.label_autocomplete_doctor)
    TextInputLayout doctorInputLayout;
    @BindView(R.id.autocomplete_doctor)
    AutoCompleteTextView doctorInput;
    @BindView(R.id.autocomplete_specialization)
    ClickToSelectEditText specializationInput;
    @BindView(R.id.edit_treatment_date)
    EditText treatmentDateinput;
    @BindView(R.id.submit_search_doctor)
    Button submitButton;
    @BindView(R.id.loading_layout)
    RelativeLayout loadingLayout;
    @BindView(R.id.no_bpjs)
    EditText txtNoKartuRujukan;
    @BindView(R.id.LinearBpjs)
    LinearLayout layoutTxtBpjs;
    @BindView(R.id.btnQrCode)
    ImageButton btnQrCode;
    @BindView(R.id.btnBarcodeBpjs)
    ImageButton btnQrCodeBpjs;
    @BindView(R.id.layDokterRS)
    LinearLayout layDokterRS;
    @BindView(R.id.slider)
    SliderLayout sliderLayout;
    @BindView(R.id.txtSpesialisasi)
    TextInputLayout spesialisasi;
    /**
     * Feeds the autocomplete; it is built in loadDoctorInput with isBpjs, and its items carry a
     * type of "doctor" or "hospital" that the click listener branches on.
     */
    DoctorHospitalAdapter doctorHospitalAdapter;
    /**
     * Read once from the "extra_bpjs" intent extra; it switches the title, the hint, which input
     * rows show, the submit path and the "bpjs" search parameter.
     */
    private boolean isBpjs;
    GoogleApiClient googleApiClient;
    /**
     * Kept from initializeLocationSettings for checkLocationSettings, which builds a fresh
     * settings request from settingRequest on each call.
     */
    private SettingsClient settingClient;
    private LocationSettingsRequest.Builder settingRequest;
    private String locationPermission = Manifest.permission.ACCESS_FINE_LOCATION;
    /**
     * Id sent with submit: a hospital's id, or a doctor's own id when a doctor is picked. Every
     * edit of the doctor field blanks it, and submit refuses an empty value.
     */
    private String RSID;
    /**
     * Hospital id used for the online check and WhatsappFragment; for a picked doctor it is the
     * doctor's hospital, which differs from RSID.
     */
    private String RsidWA;
    /**
     * Set by submit from the specialization field, or in BPJS mode filled from the referral
     * response before searchDoctor reads it.
     */
    private String specialization;
    /**
     * Cleared and refilled by each referral response and handed to RujukanListActivity as an extra
     * when more than one choice exists.
     */
    private List<Skdp> skdpList = new ArrayList<>();
    /**
     * Gate for submit. It starts false and only the getRemotCilent response changes it, so a
     * failed or malformed status reply leaves the previous value in place.
     */
    Boolean isOnline = false;

    /**
     * Maps each slide description to its image URL; AddImagesUrlOnline rebuilds it and startSlide
     * reads it, and equal descriptions keep only the last URL.
     */
    HashMap<String, String> HashMapForURL;
    HashMap<String, Integer> HashMapForLocalRes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_search);
        // Binding must come before any use of the annotated views below, which are null until
        // then.
        ButterKnife.bind(this);
        isOnline = false;
        // Starts disabled; the setText of the stored name below runs afterTextChanged, which
        // enables it again, and an online status reply may disable it once more.
        specializationInput.setEnabled(false);



        isBpjs = getIntent().getBooleanExtra("extra_bpjs", false);
        setTitle(isBpjs ? R.string.label_search_hospital : R.string.label_search_doctor);
        noKartuVisible(isBpjs);

        // Hint and title name a hospital in BPJS mode and a doctor otherwise.
        doctorInputLayout.setHint(getString(isBpjs ? R.string.search_input_hospital : R.string.search_input_doctor));

        // Asks for location permission or checks location settings at once; the outcome arrives
        // later through onRequestPermissionsResult or onActivityResult.
        initializeLocationSettings();

        // The TextWatcher is attached here, before the stored name is set, so the setText below
        // runs it; RSID and RsidWA are assigned again further down for that reason.
        loadDoctorInput();
        layDokterRS.setVisibility(View.GONE);
        if ("rsics".toUpperCase(Locale.ROOT).equals("RSICS")) {
            layDokterRS.setVisibility(View.VISIBLE);
        }

        // Fills the last hospital name; this fires the watcher, which blanks RSID and RsidWA and
        // empties the specialization choices.
        doctorInput.setText(session.getLastRs());
        Calendar newCalendar = Calendar.getInstance();
        // Defaults the treatment date to today in Utility's format, which pickDate and submit
        // parse back with Utility.getDate.
        treatmentDateinput.setText(Utility.format(newCalendar.getTime()));

        btnQrCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doctorInput.setFocusableInTouchMode(true);
                doctorInput.requestFocus();
                // launch barcode activity.
                Intent intent = new Intent(DoctorSearchActivity.this, BarcodeCaptureActivity.class);
                intent.putExtra("AutoFocus", true);
                // The request code tells onActivityResult to write the scan into the hospital or
                // doctor field.
                startActivityForResult(intent, RC_BARCODE_CAPTURE);
            }
        });

        // Second scanner, whose request code routes the result into the card or referral number
        // field.
        btnQrCodeBpjs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // launch barcode activity.
                Intent intent = new Intent(DoctorSearchActivity.this, BarcodeCaptureActivity.class);
                intent.putExtra("AutoFocus", true);
                startActivityForResult(intent, RC_BARCODE_CAPTURE_BPJS);
            }
        });

        // With no stored hospital every specialization loads with an empty filter; otherwise the
        // stored hospital's specializations load and its online status is requested.
        if (doctorInput.getText().toString().equals("")) {
            loadSpecializations("");
        }else{
            // The empty list is filled by loadHospitals with the hospitals matching the stored
            // name.
            loadHospitals(new ArrayList<DoctorAndHostpital>(),session.getLastRs());
            String rsid=session.getLastRsId();
            getRemotCilent(rsid);
        }
        // RSID is taken from the stored id after the watcher blanked it; an empty stored id falls
        // back to "RSICS", which RsidWA and the slider request then use as well.
        RSID=session.getLastRsId();
        if ("".equals(RSID))RSID="RSICS";
        RsidWA=RSID;
        AddImagesUrlOnline(RSID);
    }

    /**
     * BPJS mode shows the card or referral number row and hides specialization, because in that
     * mode the specialization comes from the referral response.
     */
    private void noKartuVisible(Boolean isBpjs){
        if (isBpjs){
            layoutTxtBpjs.setVisibility(View.VISIBLE);
            spesialisasi.setVisibility(View.GONE);
        }else{
            layoutTxtBpjs.setVisibility(View.GONE);
            spesialisasi.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the slider from HashMapForURL. Old slides are removed first so a reload does not
     * stack them, and each slide keeps its description under "extra" for onSliderClick. Slide
     * order follows the map's key iteration, which a HashMap does not tie to the response order.
     */
    private void startSlide(){
        sliderLayout.removeAllSliders();
        for(String name : HashMapForURL.keySet()){

            DefaultSliderView textSliderView = new DefaultSliderView(this);
            textSliderView
                    .image(HashMapForURL.get(name))
                    .setScaleType(BaseSliderView.ScaleType.Fit)
                    .setOnSliderClickListener(this);

            //add your extra information
            textSliderView.bundle(new Bundle());
            textSliderView.getBundle().putString("extra",name);
            sliderLayout.addSlider(textSliderView);
        }
        sliderLayout.setPresetTransformer(SliderLayout.Transformer.DepthPage);
        sliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        sliderLayout.setCustomAnimation(new DescriptionAnimation());
        // Each slide stays 6000 ms before auto-cycling to the next.
        sliderLayout.setDuration(6000);
        sliderLayout.addOnPageChangeListener(this);
        sliderLayout.startAutoCycle();
    }

    /**
     * Asks for high-accuracy updates every 10000 ms, never faster than 5000 ms, and stores the
     * builder and settings client that checkLocationSettings needs; both must be set before
     * startLocationUpdates runs.
     */
    private void initializeLocationSettings() {
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(10000);
        mLocationRequest.setFastestInterval(5000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        settingRequest = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);
        settingClient = LocationServices.getSettingsClient(this);

        startLocationUpdates();
    }

    /**
     * Wires the autocomplete: picking an item sets the ids and loads the matching specializations,
     * while any text change resets them.
     */
    private void loadDoctorInput() {
        doctorHospitalAdapter = new DoctorHospitalAdapter(DoctorSearchActivity.this, R.id.autocomplete_doctor, isBpjs);
        doctorInput.setAdapter(doctorHospitalAdapter);
        doctorInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                DoctorAndHostpital doctorAndHostpital = doctorHospitalAdapter.getItem(position);
                if (doctorAndHostpital != null) {
                    // setText triggers the TextWatcher, which blanks RSID, RsidWA and the
                    // specialization list, so the ids below must be assigned after this line.
                    doctorInput.setText(doctorAndHostpital.getName());
                    doctorInput.clearFocus();
                    Utility.hideKeyboard(DoctorSearchActivity.this);
                    // For a doctor, RSID becomes the doctor's own id and RsidWA the doctor's
                    // hospital; the specialization is fetched and locked and the hospital's online
                    // status is requested.
                    if(doctorAndHostpital.getType().equals("doctor")){
                        RSID=doctorAndHostpital.getId();
                        RsidWA=doctorAndHostpital.getRSID();
                        loadDoctorSpecialization(doctorAndHostpital.getId());
                        initWA();
                        getRemotCilent(doctorAndHostpital.getRSID());
                    }
                    // For a hospital both ids take its id, and its specializations, slider images,
                    // WhatsappFragment and online status are all reloaded.
                    if(doctorAndHostpital.getType().equals("hospital")){
                        RSID=doctorAndHostpital.getId();
                        RsidWA=doctorAndHostpital.getId();
                        loadSpecializations(doctorAndHostpital.getId());
                        AddImagesUrlOnline(RSID);
                        initWA();
                        getRemotCilent(RSID);
                    }
                }
            }
        });

        doctorInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Every keystroke or setText drops the chosen ids and the specialization choices,
                // so typed or scanned text only counts once an item is picked again.
                RSID="";
                RsidWA=RSID;
                ArrayList<String> items = new ArrayList<String>();
                specializationInput.setItems(items);


            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Re-enables and clears the specialization field after any change; an emptied
                // field reloads the full specialization list with an empty filter.
                specializationInput.setEnabled(true);
                specializationInput.setText("");
                String selectedText = editable.toString();
                if (selectedText.equals("")) {
                    loadSpecializations("");
                }
            }
        });
    }

    /**
     * Asks rs/getonlinestatus/{rsid} and sets isOnline from OnlineStatus. A value of 1 gives the
     * submit button its normal style and enables the specialization field; any other number
     * disables both and shows an indefinite OFFLINE snackbar. A missing field throws before any UI
     * change and a network error is only logged, so isOnline keeps its old value in both cases.
     */
    private void getRemotCilent(String rsid){
        View view = getWindow().getDecorView().findViewById(R.id.submit_search_doctor);
            Map<String, String> params = new HashMap<>();
            String url = Utility.generateApiUrl("rs/getonlinestatus/" + rsid, params);

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            try {
                                int status = 1;
                                status = response.getInt("OnlineStatus");
                                isOnline = (status == 1);
                                // Both are disabled first and only the online branch enables them
                                // again, so each reply leaves them matching the new status.
                                submitButton.setBackgroundResource(R.drawable.button_style_disable);
                                specializationInput.setEnabled(false);
                                if (!isOnline) {
                                    // The empty handler only gives the indefinite snackbar a CLOSE
                                    // button; the snackbar dismisses itself when its action is
                                    // tapped.
                                    Snackbar snackbar = Snackbar.make(view, "Rumah Sakit sedang OFFLINE,\nCobalah beberapa saat lagi ... !!!", Snackbar.LENGTH_INDEFINITE).setAction("CLOSE", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                        }
                                    });
                                    snackbar.setActionTextColor(Color.YELLOW);
                                    snackbar.show();
                                } else {
                                    submitButton.setBackgroundResource(R.drawable.button_style);
                                    specializationInput.setEnabled(true);
                                }

                            } catch (Exception ex) {
                                Log.e(TAG, ex.getMessage(), ex);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            String message = MessageParser.getVolleyErrorMessage(error);
                            Log.e(TAG, message, error);
                        }
                    });

            AppController.getInstance().addToRequestQueue(jsonObjectRequest, TAG);
    }

    private void getRemotCilentxxx(String rsid) {
        View view = getWindow().getDecorView().findViewById(R.id.submit_search_doctor);
        if (!rsid.equals("")) {
            showLoading(true);
            Map<String, String> params = new HashMap<>();
            String url = Utility.generateApiUrl("rs/getonlinestatus/" + rsid, params);

            StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            showLoading(false);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            showLoading(false);
                            String message = MessageParser.getVolleyErrorMessage(error);
                            Toast.makeText(getBaseContext(), message, Toast.LENGTH_LONG).show();
                            Log.e(TAG, message, error);
                        }
                    });

            AppController.getInstance().addToRequestQueue(stringRequest, TAG);
        } else {
            Snackbar.make(view, getText(isBpjs ? R.string.reservation_no_hospital_error : R.string.reservation_no_doctor_error), Snackbar.LENGTH_LONG).show();
        }
    }


    private boolean executeCommandPing(String targetString) {
        boolean boolstatus= false;
        System.out.println("executeCommand");


        Runtime runtime = Runtime.getRuntime();
        try {
            Process process = runtime.exec("/system/bin/ping -c 1 " + targetString);

            int mExitValue=process.waitFor();
            System.out.println(" mExitValue " + mExitValue);
            boolstatus = (mExitValue == 0);

        } catch(InterruptedException e){
            e.printStackTrace();
            System.out.println(" Exception:" + e);
            boolstatus = false;

        } catch(IOException e){
            e.printStackTrace();
            System.out.println(" Exception:" + e);
            boolstatus = false;

        }
        return boolstatus;
    }




    /**
     * Recreates WhatsappFragment on every resume, which comes after onCreate has set RsidWA.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initWA();
    }

    /**
     * Replaces any fragment tagged "fragment_wa" with a new WhatsappFragment for RsidWA and the
     * patient name; removing first keeps a single such fragment in R.id.layWA.
     */
    private void initWA(){
        Fragment fragment = getFragmentManager().findFragmentByTag("fragment_wa");
        if (fragment != null) {
            getFragmentManager().beginTransaction().remove(fragment).commit();
        }
        // A null last name gives the first name alone; otherwise a space and the last name are
        // appended, so first "A" and last "B" yield "A B".
        String strLastName = " " + session.getUser().getLastName();
        strLastName = session.getUser().getLastName() == null ? "" : strLastName;
        Bundle extras = new Bundle();
        extras.putString("extra_rsid", RsidWA);
        extras.putString("extra_nama_pasien", session.getUser().getFirstName() + "" + strLastName);
        WhatsappFragment whatsappFragment = new WhatsappFragment();
        whatsappFragment.setArguments(extras);
        getFragmentManager().beginTransaction().add(R.id.layWA, whatsappFragment, "fragment_wa").commit();
    }

    @OnClick(R.id.edit_treatment_date)
    public void pickDate(View view) {
        Utility.hideKeyboard(this);
        final Calendar newCalendar = Calendar.getInstance();
        String currentPickTreatmentDateText = treatmentDateinput.getText().toString();
        if (!currentPickTreatmentDateText.equals("")) {
            Date pickedTreatmentDate = Utility.getDate(currentPickTreatmentDateText);
            newCalendar.setTime(pickedTreatmentDate);
        }

        // Treatment dialog
        int year = newCalendar.get(Calendar.YEAR);
        // Calendar and DatePicker both count months from 0, so the value passes through unchanged.
        int month = newCalendar.get(Calendar.MONTH);
        int day = newCalendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog treatmentDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        newCalendar.set(year, monthOfYear, dayOfMonth);
                        treatmentDateinput.setText(Utility.format(newCalendar.getTime()));
                    }
                }, year, month, day);
        treatmentDialog.setTitle(getString(R.string.datepicker_dialog_title));
        // The minimum is one second before now, so today stays selectable and past days are
        // blocked.
        treatmentDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        treatmentDialog.show();
    }

    @OnClick(R.id.submit_search_doctor)
    public void submit(View view) {
        // Validation runs only once isOnline is true; otherwise submit just requests the online
        // status again.
        String namaRSDokter = doctorInput.getText().toString().trim();
        // Validasi
        if (isOnline) {
            String inputTreatmentDateText = treatmentDateinput.getText().toString().trim();
            Date inputTreatmentDate = Utility.getDate(inputTreatmentDateText);
            String expDateBPJS = 0 + "";
            // The trimmed name is saved before any check, so a name that then fails validation is
            // stored as well.
            Preferences.setNamaDokterRS(getBaseContext(), doctorInput.getText().toString().trim());

            if (namaRSDokter.equals("")) {
                Snackbar.make(view, getText(isBpjs ? R.string.reservation_no_hospital_error : R.string.reservation_no_doctor_error), Snackbar.LENGTH_LONG).show();
                return;
            }

            if (inputTreatmentDateText.equals("")) {
                Snackbar.make(view, getText(R.string.reservation_date_error), Snackbar.LENGTH_LONG).show();
                return;
            }

            // A null from getDate means the text did not parse; the field is cleared so a date
            // must be picked again.
            if (inputTreatmentDate == null) {
                treatmentDateinput.setText("");
                Snackbar.make(view, getText(R.string.reservation_date_error), Snackbar.LENGTH_LONG).show();
                return;
            }

            if (isBpjs) {
                String noKartuRujukan = txtNoKartuRujukan.getText().toString().trim();
                if (noKartuRujukan.equals("")) {
                    Snackbar.make(view, getText(R.string.reservation_no_rujukan_error), Snackbar.LENGTH_LONG).show();
                    return;
                }
                // Only 13- or 19-character card / referral numbers are allowed.
                specialization = "";
                Integer lengthNoRujukan = noKartuRujukan.trim().length();
                if (lengthNoRujukan != 13 && lengthNoRujukan != 19) {
                    Snackbar.make(view, getText(R.string.reservation_no_rujukan_error), Snackbar.LENGTH_LONG).show();
                    return;
                }
            } else {
                // Outside BPJS mode the specialization comes straight from the field.
                specialization = specializationInput.getText().toString().trim();
            }
            // An empty RSID means the text was typed or scanned without picking a list item since
            // the last edit.
            if (RSID.equals("")) {
                doctorInput.requestFocus();
                doctorInput.selectAll();
                Snackbar.make(doctorInput, "Nama Rumah sakit / dokter tidak sesuai", Snackbar.LENGTH_LONG).show();
                return;
            }

            if (specialization.equals("") && !isBpjs) {
                Snackbar.make(view, getText(R.string.reservation_spesialisasi_error), Snackbar.LENGTH_LONG).show();
                return;
            }

            // In BPJS mode specialization was set to "" above and only the RujukanByKeyword
            // callback fills it, so this returns every time, once the hospital has been checked.
            // RujukanByKeyword returns at once; the referral response later decides between
            // searchDoctor and RujukanListActivity, not getVicallStatus.
            if (isBpjs && specialization.equals("")) {
                RujukanByKeyword(view, txtNoKartuRujukan.getText().toString().trim(), RSID, namaRSDokter, inputTreatmentDate);
                return;
            }
            getVicallStatus(view, namaRSDokter, specialization, inputTreatmentDate, RSID, "", "");
        } else {
            // Not online yet: submit only re-asks the online status of the hospital (RsidWA, which
            // for a doctor is the doctor's hospital), and the user must tap again once a status of
            // 1 has arrived.
            if (namaRSDokter.equals("")) {
                Snackbar.make(view, getText(isBpjs ? R.string.reservation_no_hospital_error : R.string.reservation_no_doctor_error), Snackbar.LENGTH_LONG).show();
                return;
            }
            getRemotCilent(RsidWA);
        }
    }

    // Vicall status check
    private void getVicallStatus(View view, String namaRSDokter, String specialization, Date inputTreatmentDate, String RSID, String argNoRujukanOrKartu, String argExpDateBPJS) {
        Map<String, String> params = new HashMap<>();
        params.put("id", namaRSDokter);
        String api = "VicallTarifDokter/GetData";
        String url = Utility.generateApiUrl(api, params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
                try {
                    if (response == null) throw new NullPointerException("Response not found");
                    String vicaliTarif = response.getString("TarifDokterVidCallNilai");
                    DoctorSearchActivity.this.cekDoctors(view, namaRSDokter, specialization, inputTreatmentDate, DoctorSearchActivity.this.RSID, "", "", true, vicaliTarif);
                } catch (Exception e) {
                    DoctorSearchActivity.this.cekDoctors(view, namaRSDokter, specialization, inputTreatmentDate, DoctorSearchActivity.this.RSID, "", "", false, "");
                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                DoctorSearchActivity.this.cekDoctors(view, namaRSDokter, specialization, inputTreatmentDate, DoctorSearchActivity.this.RSID, "", "", false, "");
            }
        });
        AppController.getInstance().addToRequestQueue(jsonObjectRequest, "TAG");
    }

    /**
     * Fetches the BPJS referrals for the card or referral number at the given hospital; unless
     * metaData.code is "200" it shows metaData.message. Every skdp entry of every referral is
     * gathered into skdpList; one referral with at most one skdp goes on to searchDoctor, and
     * anything else opens RujukanListActivity.
     */
    private void RujukanByKeyword(View view, String NoRujukanOrKartu, String projectID, String doctor, Date date) {
        showLoading(true);
        Map<String, String> params = new HashMap<>();
        params.put("rsid", projectID);
        params.put("keyword", NoRujukanOrKartu);
        // DefaultRetryPolicy(timeout, maxRetries, backoff) with INITIAL_TIMEOUT (20000 ms) and -1.
        // After the first timeout the retry count becomes 1, which exceeds -1, so there is exactly
        // one attempt of up to 20 seconds.
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(AppConfig.INITIAL_TIMEOUT, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        String api = "InsuranceBridge/ListData";
        String rujukanUrl = Utility.generateApiUrl(api, params);
        JsonObjectRequest rujukanRequest = new JsonObjectRequest(rujukanUrl, null,
                // Success rujukan
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // get JSON value from "metaData" object name
                            JSONObject meta_data = response.getJSONObject("metaData");
                            String kodeRes = meta_data.getString("code");
                            String messageRes = meta_data.getString("message");

                            // The code is compared as text, so only the exact string "200" counts
                            // as success.
                            if (kodeRes.equals("200")) {
                                // get JSON Array value from "response" object
                                JSONObject getRujukan = response.getJSONObject("response");

                                // get the String from "rujukan" name and passing into JSONArray
                                JSONArray rujukanList = getRujukan.getJSONArray("rujukan");

                                // Cleared before the loop so entries from an earlier reply never
                                // reach RujukanListActivity.
                                skdpList.clear();
                                for (int i = 0; i < rujukanList.length(); i++) {
                                    JSONObject current_rujukan = rujukanList.getJSONObject(i);


                                    // A referral without an "skdp" array, or with a malformed
                                    // entry, is logged and its remaining entries are skipped; the
                                    // other referrals still count.
                                    try {
                                        // get the multiple array in "rujukan" array
                                        JSONArray skdpRujukanList = current_rujukan.getJSONArray("skdp");
                                        for (int ii = 0; ii < skdpRujukanList.length(); ii++) {
                                            JSONObject skdpRujukanObject = skdpRujukanList.getJSONObject(ii);
                                            Skdp skdp = new Skdp();
                                            skdp.setNoSkdp(skdpRujukanObject.getString("NoSkdp"));
                                            skdp.setNamaLayanan(skdpRujukanObject.getString("NamaLayananHidok"));
                                            skdp.setTglKontrol(skdpRujukanObject.getString("TglKontrol"));
                                            skdp.setDokterDPJP(skdpRujukanObject.getString("NamaDpjp"));
                                            skdp.setNomorRujukan(skdpRujukanObject.getString("NoRujukan"));
                                            skdpList.add(skdp);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }


                                // Example: one referral with no skdp uses its poliRujukan name,
                                // one with a single skdp uses that entry's NamaLayananHidok, and
                                // one with two skdp opens the list screen.
                                if (rujukanList.length() == 1) {
                                    JSONObject current_rujukan = rujukanList.getJSONObject(0);
                                    JSONObject poliRujukan = null;
                                    try {
                                        poliRujukan = current_rujukan.getJSONObject("poliRujukan");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // If poliRujukan was missing it stays null, getString then
                                    // throws, the empty catch swallows it and specialization stays
                                    // empty.
                                    if (skdpList.size() == 0) {
                                        try {
                                            specialization = poliRujukan.getString("nama");
                                        } catch (Exception ex) {
                                        }
                                    } else {
                                        if (skdpList.size() == 1) {
                                            try {
                                                specialization = skdpList.get(0).getNamaLayanan();
                                            } catch (Exception ex) {
                                            }
                                        } else {
                                            //populate list
                                            Intent rujukanListIntent = new Intent(DoctorSearchActivity.this, RujukanListActivity.class);
                                            rujukanListIntent.putExtra("namaRSDokter", doctor);
                                            rujukanListIntent.putExtra("extra_treatment_date", date);
                                            rujukanListIntent.putExtra("extra_no_kartu_rujukan", NoRujukanOrKartu);
                                            rujukanListIntent.putExtra("extra_rsid", projectID);
                                            rujukanListIntent.putExtra("extra_skdp", (Serializable) skdpList);
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
                                                overridePendingTransition(R.anim.slide_in_right, R.anim.stay);
                                            }
                                            startActivity(rujukanListIntent);
                                            showLoading(false);
                                        }
                                    }

                                    // Zero or one skdp continues here; two or more have already
                                    // opened the list screen above.
                                    if (skdpList.size() <= 1) {
                                        String tglKunjungan = current_rujukan.getString("tglKunjungan");

                                        // The expiry comes from the visit date through
                                        // Utility.getRangeDate with 90 and is passed on to
                                        // searchDoctor.
                                        String expDateBPJS = Utility.getRangeDate(tglKunjungan, 90);
                                        // specialization here is the activity field just filled
                                        // from the referral.
                                        searchDoctor(view, doctor, specialization, date, projectID, NoRujukanOrKartu, expDateBPJS);
                                        showLoading(false);
                                    }
                                } else {
                                    // redirect to other activity
                                    Intent rujukanListIntent = new Intent(DoctorSearchActivity.this, RujukanListActivity.class);
                                    rujukanListIntent.putExtra("namaRSDokter", doctor);
                                    rujukanListIntent.putExtra("extra_treatment_date", date);
                                    rujukanListIntent.putExtra("extra_no_kartu_rujukan", NoRujukanOrKartu);
                                    rujukanListIntent.putExtra("extra_rsid", projectID);
                                    rujukanListIntent.putExtra("extra_skdp", (Serializable) skdpList);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
                                        overridePendingTransition(R.anim.slide_in_right, R.anim.stay);
                                    }
                                    startActivity(rujukanListIntent);
                                    showLoading(false);

                                }
                            } else {
                                Snackbar.make(view, messageRes, Snackbar.LENGTH_LONG).show();
                                showLoading(false);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            showLoading(false);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String message = MessageParser.getVolleyErrorMessage(error);
                        // The error snackbar is anchored on the hospital scan button.
                        Snackbar.make(btnQrCode, message, Snackbar.LENGTH_LONG).show();
                        showLoading(false);
                    }
                });

        rujukanRequest.setRetryPolicy(retryPolicy);
        AppController.getInstance().addToRequestQueue(rujukanRequest, TAG);
    }

    /**
     * Called from onCreate with the stored hospital name as the filter. It loads that hospital's
     * specializations; RSID stays the stored id (or the user's pick).
     */
    private void loadHospitals(final ArrayList<DoctorAndHostpital> doctorsAndHospitals, String hospital) {
        showLoading(true);
        Map<String, String> params = new HashMap<>();
        params.put("filter", hospital);
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(AppConfig.INITIAL_TIMEOUT, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        String api = "RS/ListData";
        String hospitalUrl = Utility.generateApiUrl(api, params);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(hospitalUrl,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            // An empty list throws, so the catch logs no_doctor_message and no
                            // specializations are loaded.
                            if (response.length() == 0) {
                                throw new Exception(getString(R.string.no_doctor_message));
                            }

                            final List<String> stringList = new ArrayList<String>();
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject object = response.getJSONObject(i);
                                DoctorAndHostpital doctorAndHostpital = new DoctorAndHostpital("hospital");
                                doctorAndHostpital.setId(object.getString("RSID"));
                                doctorAndHostpital.setName(object.getString("RSName"));
                                doctorAndHostpital.setDescription(String.format(
                                        "%s %s",
                                        object.getString("Alamat"),
                                        object.getString("KotaName")));

                                doctorsAndHospitals.add(doctorAndHostpital);
                            }

                            // Only the first match's id is used for the specialization list.
                            DoctorAndHostpital doctorAndHostpital = doctorsAndHospitals.get(0);

                            loadSpecializations(doctorAndHostpital.getId());

                        } catch (Exception ex) {
                            Log.e(TAG, ex.getMessage(), ex);
                        } finally {
                            showLoading(false);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showLoading(false);
                        // 400 and 500 replies end silently; other errors are logged.
                        if (error.networkResponse != null && (error.networkResponse.statusCode == HttpsURLConnection.HTTP_BAD_REQUEST || error.networkResponse.statusCode == HttpsURLConnection.HTTP_INTERNAL_ERROR)) {
                            return;
                        }

                        String message = MessageParser.getVolleyErrorMessage(error);
                        Log.e(TAG, message, error);
                    }
                });

        jsonArrayRequest.setRetryPolicy(retryPolicy);
        AppController.getInstance().addToRequestQueue(jsonArrayRequest, TAG);
    }

    /**
     * Looks up the doctor by the typed name and opens DoctorActivity for one doctor, carrying the
     * video-call flag and tariff. A network error, or no or several matches, falls back to
     * searchDoctor with both BPJS arguments emptied.
     */
    private void cekDoctors(View view, String namaRSDokter, String specialization, Date inputTreatmentDate, String RSID, String NoRujukanOrKartu, String expDateBPJS, Boolean isVicall, String vicaliTarif) {

        Map<String, String> params = new HashMap<>();
        params.put("filter", namaRSDokter);

        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(AppConfig.INITIAL_TIMEOUT, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        String api = "Dokter/ListData";
        String cekDoctorUrl = Utility.generateApiUrl(api, params);

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(cekDoctorUrl,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            // Only exactly one match opens DoctorActivity. None or several fall
                            // back to the doctor list, as a failed lookup does.
                            if (response.length() != 1) {
                                searchDoctor(view, namaRSDokter, specialization, inputTreatmentDate, RSID, "", "");
                                return;
                            }
                            Doctor doctor = new Doctor();
                            // With exactly one element the loop runs once and fills the single
                            // Doctor with its specialization, hospital and the video-call values.
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject object = response.getJSONObject(i);
                                // Inside the loop this local Specialization shadows the String
                                // parameter of the same name.
                                Specialization specialization = new Specialization();
                                specialization.setId(object.getString("SpesialisasiID"));
                                specialization.setName(object.getString("SpesialisasiName"));

                                Hospital hospital = new Hospital();
                                hospital.setId(object.getString("RSID"));
                                hospital.setName(object.getString("RSName"));

                                doctor.setId(object.getString("DokterID"));
                                doctor.setName(object.getString("DokterName"));
                                doctor.setPhotoUrl(object.getString("PhotoFileName"));
                                doctor.setSpecialization(specialization);
                                doctor.setHospital(hospital);
                                doctor.setIsVcall(isVicall);
                                doctor.setTarifVcall(vicaliTarif);

                            }

                            Intent doctorListIntent = new Intent(getBaseContext(), DoctorActivity.class);
                            doctorListIntent.putExtra("extra_doctor", doctor);
                            doctorListIntent.putExtra("extra_treatment_date", inputTreatmentDate);
                            doctorListIntent.putExtra("extra_bpjs", isBpjs);
                            doctorListIntent.putExtra("extra_no_kartu_rujukan", NoRujukanOrKartu);
                            // extra_rsid is the hospital from the reply, not the RSID argument.
                            doctorListIntent.putExtra("extra_rsid", doctor.getHospital().getId());
                            doctorListIntent.putExtra("extra_exp_date", expDateBPJS);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
                                overridePendingTransition(R.anim.slide_in_right, R.anim.stay);
                            }
                            startActivity(doctorListIntent);
                        } catch (Exception ex) {
                            Log.e(TAG, ex.getMessage(), ex);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        searchDoctor(view, namaRSDokter, specialization, inputTreatmentDate, RSID, "", "");
                    }
                });

        jsonArrayRequest.setRetryPolicy(retryPolicy);
        AppController.getInstance().addToRequestQueue(jsonArrayRequest, TAG);
    }

    /**
     * Searches by name and specialization and opens DoctorListActivity with every match, the date,
     * the card or referral number, RSID and the expiry.
     */
    private void searchDoctor(View view, String namaRSDokter, String specialization, Date inputTreatmentDate, String RSID, String NoRujukanOrKartu, String expDateBPJS) {
        showLoading(true);

        Map<String, String> params = new HashMap<>();
        params.put("namaRSDokter", namaRSDokter);
        params.put("namaSpesialisasi", specialization);
        // BPJS mode sends "yes" to restrict the search; otherwise "all" is sent.
        params.put("bpjs", isBpjs ? "yes" : "all");

        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(AppConfig.INITIAL_TIMEOUT, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        String api = "Dokter/SearchDokter";
        String searchDoctorUrl = Utility.generateApiUrl(api, params);

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(searchDoctorUrl,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            if (response.length() == 0) {
                                // An empty result throws with no_doctor_message, which the catch
                                // shows as a snackbar.
                                throw new Exception(getString(R.string.no_doctor_message));
                            }

                            List<Doctor> doctors = new ArrayList<>();
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject object = response.getJSONObject(i);
                                Specialization specialization = new Specialization();
                                specialization.setId(object.getString("SpesialisasiID"));
                                specialization.setName(object.getString("SpesialisasiName"));

                                Hospital hospital = new Hospital();
                                hospital.setId(object.getString("RSID"));
                                hospital.setName(object.getString("RSName"));

                                Doctor doctor = new Doctor();
                                doctor.setId(object.getString("DokterID"));
                                doctor.setName(object.getString("DokterName"));
                                doctor.setPhotoUrl(object.getString("PhotoFileName"));
                                doctor.setSpecialization(specialization);
                                doctor.setHospital(hospital);

                                doctors.add(doctor);
                            }

                            Intent doctorListIntent = new Intent(DoctorSearchActivity.this, DoctorListActivity.class);
                            // The ArrayList is cast to Serializable, which it implements, so the
                            // whole list travels as one extra.
                            doctorListIntent.putExtra("extra_doctor", (Serializable) doctors);
                            doctorListIntent.putExtra("extra_treatment_date", inputTreatmentDate);
                            doctorListIntent.putExtra("extra_bpjs", isBpjs);
                            doctorListIntent.putExtra("extra_no_kartu_rujukan", NoRujukanOrKartu);
                            doctorListIntent.putExtra("extra_rsid", RSID);
                            doctorListIntent.putExtra("extra_exp_date", expDateBPJS);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
                                overridePendingTransition(R.anim.slide_in_right, R.anim.stay);
                            }
                            startActivity(doctorListIntent);
                        } catch (Exception ex) {
                            Snackbar.make(view, ex.getMessage(), Snackbar.LENGTH_LONG).show();
                            Log.e(TAG, ex.getMessage(), ex);
                        } finally {
                            showLoading(false);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showLoading(false);

                        // 400 and 500 replies are shown as no_doctor_message; other errors show
                        // the parsed Volley message.
                        if (error.networkResponse != null && (error.networkResponse.statusCode == HttpsURLConnection.HTTP_BAD_REQUEST || error.networkResponse.statusCode == HttpsURLConnection.HTTP_INTERNAL_ERROR)) {
                            Snackbar.make(view, getText(R.string.no_doctor_message), Snackbar.LENGTH_LONG).show();
                            return;
                        }

                        String message = MessageParser.getVolleyErrorMessage(error);
                        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
                        Log.e(TAG, message, error);
                    }
                });

        jsonArrayRequest.setRetryPolicy(retryPolicy);
        AppController.getInstance().addToRequestQueue(jsonArrayRequest, TAG);
    }

    /**
     * INVISIBLE keeps the spinner's space in the layout, and the submit button is disabled while
     * the spinner shows.
     */
    private void showLoading(Boolean show) {
        loadingLayout.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        submitButton.setEnabled(!show);
    }

    /**
     * Fills the specialization field with the doctor's SpesialisasiName and disables it, so a
     * picked doctor's specialization cannot be edited.
     */
    private void loadDoctorSpecialization(String doctorId) {
        showLoading(true);

        Map<String, String> params = new HashMap<>();
        params.put("id", doctorId);

        String specializationUrl = Utility.generateApiUrl("Dokter/GetByID", params);
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(AppConfig.INITIAL_TIMEOUT, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        JsonObjectRequest doctorRequest = new JsonObjectRequest(Request.Method.GET, specializationUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            specializationInput.setText(response.getString("SpesialisasiName"));
                            specializationInput.setEnabled(false);

                        } catch (Exception ex) {
                            Log.e(TAG, ex.getMessage(), ex);
                        } finally {
                            showLoading(false);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showLoading(false);
                        String message = MessageParser.getVolleyErrorMessage(error);
                        Snackbar.make(doctorInput, message, Snackbar.LENGTH_LONG).show();
                        Log.e(TAG, message, error);
                    }
                });

        doctorRequest.setRetryPolicy(retryPolicy);
        AppController.getInstance().addToRequestQueue(doctorRequest, TAG);
    }

    /**
     * Empties the field and replaces the choices with the names from Spesialisasi/ListData for
     * rsid; an empty rsid is sent as the filter when no hospital is chosen.
     */
    private void loadSpecializations(final String rsid) {
        specializationInput.setText("");
        showLoading(true);

        Map<String, String> params = new HashMap<>();
        params.put("filter", rsid);

        String specializationUrl = Utility.generateApiUrl("Spesialisasi/ListData", params);
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(AppConfig.INITIAL_TIMEOUT, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(specializationUrl,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            final List<String> specializationNames = new ArrayList<String>();
                            JSONObject object;
                            for (int i = 0; i < response.length(); i++) {
                                object = response.getJSONObject(i);
                                specializationNames.add(object.getString("SpesialisasiName"));
                            }
                            specializationInput.setItems((ArrayList<String>) specializationNames);
                        } catch (Exception ex) {
                            // setItems is skipped on a parse error, and the reload action repeats
                            // the request with the same rsid.
                            Snackbar.make(specializationInput, ex.getMessage(), Snackbar.LENGTH_INDEFINITE)
                                    .setAction(R.string.reload, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            loadSpecializations(rsid);
                                        }
                                    })
                                    .show();
                            Log.e(TAG, ex.getMessage(), ex);
                        } finally {
                            showLoading(false);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showLoading(false);

                        // A 400 reply leaves the choices unchanged without a message; every other
                        // error offers a reload.
                        if (error.networkResponse != null && error.networkResponse.statusCode == HttpsURLConnection.HTTP_BAD_REQUEST) {
                            return;
                        }

                        String message = MessageParser.getVolleyErrorMessage(error);
                        Snackbar.make(specializationInput, message, Snackbar.LENGTH_INDEFINITE)
                                .setAction(R.string.reload, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        loadSpecializations(rsid);
                                    }
                                })
                                .show();
                        Log.e(TAG, message, error);
                    }
                });

        jsonArrayRequest.setRetryPolicy(retryPolicy);
        AppController.getInstance().addToRequestQueue(jsonArrayRequest, TAG);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar home button closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Explains why location is needed and, on OK, asks for the permission again; the answer
     * returns to onRequestPermissionsResult.
     */
    private void showPermissionRationaleMessage() {
        String permissionExplaination = getString(R.string.permission_location_explaination);
        Snackbar.make(doctorInput, permissionExplaination, Snackbar.LENGTH_INDEFINITE)
                .setAction(android.R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String[] permissions = new String[]{locationPermission};
                        ActivityCompat.requestPermissions(DoctorSearchActivity.this, permissions, AppConfig.REQUEST_CODE_LOCATION_PERMISSION);
                    }
                })
                .show();
    }

    /**
     * Points to the system location settings; returning from there reruns startLocationUpdates
     * through onActivityResult.
     */
    private void showNeverAskAgainMessage() {
        String permissionDenied = getString(R.string.permission_location_denied);
        Snackbar.make(doctorInput, permissionDenied, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.setting, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(intent, AppConfig.REQUEST_CODE_LOCATION_SETTING);
                    }
                })
                .show();
    }

    private void handleDeniedPermission() {
        // shouldShowRequestPermissionRationale is false once the user chose not to be asked again,
        // so that case goes to settings instead of another request.
        boolean shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, locationPermission);
        if (shouldShowRationale) {
            showPermissionRationaleMessage();
        } else {
            showNeverAskAgainMessage();
        }
    }

    /**
     * Checks the settings against the stored high-accuracy request; when they suffice
     * AppController registers its broadcast receiver, which onDestroy unregisters.
     */
    protected void checkLocationSettings() {
        Task<LocationSettingsResponse> task = settingClient.checkLocationSettings(settingRequest.build());
        task.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                AppController.getInstance().setBroadcastReceiver();
            }
        });

        task.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception ex) {
                // Only a resolvable failure can show the system dialog; any other failure is
                // logged.
                if (ex instanceof ResolvableApiException) {
                    try {
                        ResolvableApiException resolvable = (ResolvableApiException) ex;
                        // REQUEST_CODE_LOCATION_SETTING returns through onActivityResult, which runs
                        // startLocationUpdates again whatever the user chose.
                        resolvable.startResolutionForResult(DoctorSearchActivity.this, AppConfig.REQUEST_CODE_LOCATION_SETTING);
                    } catch (IntentSender.SendIntentException sendEx) {
                        Log.e(TAG, sendEx.getMessage(), ex);
                    }
                } else {
                    Log.e(TAG, ex.getMessage(), ex);
                }
            }
        });
    }

    private void startLocationUpdates() {
        // REQUEST_CODE_LOCATION_PERMISSION is the permission request. Its result comes back in
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, locationPermission) != PackageManager.PERMISSION_GRANTED) {
            //Request permission
            ActivityCompat.requestPermissions(this, new String[]{locationPermission}, AppConfig.REQUEST_CODE_LOCATION_PERMISSION);
        } else {
            //Check GPS status
            checkLocationSettings();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case AppConfig.REQUEST_CODE_LOCATION_PERMISSION: {
                // If request is cancelled, the result arrays are empty.
                boolean granted = false;
                // Granted if any entry is PERMISSION_GRANTED; with the single permission requested
                // here that is its own result.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        granted = true;
                        break;
                    }
                }

                if (granted) {
                    // Rerunning startLocationUpdates now passes the permission check and moves on
                    // to the settings check.
                    startLocationUpdates();
                } else {
                    handleDeniedPermission();
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the setBroadcastReceiver call made after a successful settings check.
        AppController.getInstance().unsetBroadcastReceiver();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == AppConfig.REQUEST_CODE_LOCATION_SETTING) {
            // Runs whatever the result code, whether the user enabled location or cancelled.
            startLocationUpdates();
        } else if (requestCode == RC_BARCODE_CAPTURE) {
            // Only a successful scan with data is used; the "Barcode" extra's displayValue
            // replaces the field text, which fires the TextWatcher and clears RSID until an item
            // is picked.
            if (resultCode == CommonStatusCodes.SUCCESS) {
                if (data != null) {
                    Barcode barcode = data.getParcelableExtra("Barcode");
                    doctorInput.setText(barcode.displayValue);
                }
            }
        } else if (requestCode == RC_BARCODE_CAPTURE_BPJS) {
            if (resultCode == CommonStatusCodes.SUCCESS) {
                if (data != null) {
                    Barcode barcode = data.getParcelableExtra("Barcode");
                    // This field has no TextWatcher in this activity, so the scan only sets the
                    // text that submit later checks for a length of 13 or 19.
                    txtNoKartuRujukan.setText(barcode.displayValue);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
        // Shows the slide description that startSlide stored under "extra".
        Toast.makeText(this,slider.getBundle().get("extra") + "",Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(final int position) {
        Log.d("Slider Demo", "Page Changed: " + position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Loads slider images for hospital RS from rsiklan/listdata and starts the slider with them; a
     * new map is assigned at once, so startSlide reads only this request's results.
     */
    private void AddImagesUrlOnline(String RS) {
        // Loads the slider image URLs of the hospital from the server
        HashMapForURL = new HashMap<>();
        Map<String, String> params = new HashMap<>();

        params.put("rsID", RS);

        String slider_get_url = Utility.generateApiUrl("rsiklan/listdata", params);
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(AppConfig.INITIAL_TIMEOUT, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(slider_get_url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                HashMapForURL.clear();

                for (int i = 0; i < response.length(); i++) {

                    try {
                        JSONObject jsonObject = response.getJSONObject(i);
                        String Urutan= (jsonObject.getString("NoUrut"));
                        String urlImage= jsonObject.getString("ImageUrl");
                        String description= (jsonObject.getString("Description"));
                        HashMapForURL.put(description,urlImage); // Adding Image URL in this HashMap.
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // startSlide also runs for an empty reply, which leaves the slider with no slides.
                startSlide();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Volley", error.toString());
                // Fall back to the default hospital once
                if (!"RSICS".equals(RS)) {
                    // Example: a failure for "X" requests "RSICS"; if that fails too, RS equals
                    // "RSICS" and no further request is made.
                    AddImagesUrlOnline("RSICS");
                }
            }
        });
        jsonArrayRequest.setRetryPolicy(retryPolicy);
        // Adding Http Response Into the app's RequestQueue.
        AppController.getInstance().addToRequestQueue(jsonArrayRequest, TAG);

    }

    public void AddImageUrlFormLocalRes(){

        HashMapForLocalRes = new HashMap<>();

    }



}
