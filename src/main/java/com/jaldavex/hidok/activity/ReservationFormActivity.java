/*
 * Collects a patient's details for booking a chosen doctor and schedule, fills them from a
 * medical-record lookup or a BPJS referral, validates them and posts the booking. onCreate reads
 * the intent extras and attaches listeners to the MR field; those listeners call getPasienByMR,
 * which sets the shared isMrValid flag that both validate and submitReservation check. validate
 * builds the shared patient object, which submitReservation reads, so validate must run first. A
 * successful booking then saves or updates the patient history, optionally adds a COVID exam, and
 * ends in getMessageTimeLine, which opens the result screen and finishes this activity.
 */
package com.jaldavex.hidok.activity;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import br.com.sapereaude.maskedEditText.MaskedEditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.jaldavex.hidok.AppConfig;
import com.jaldavex.hidok.AppController;
import com.jaldavex.hidok.R;
import com.jaldavex.hidok.entity.Doctor;
import com.jaldavex.hidok.entity.History;
import com.jaldavex.hidok.entity.Patient;
import com.jaldavex.hidok.entity.PatientHistory;
import com.jaldavex.hidok.entity.Schedule;
import com.jaldavex.hidok.fragment.DoctorInfoFragment;
import com.jaldavex.hidok.fragment.WhatsappFragment;
import com.jaldavex.hidok.helper.AlertMessage;
import com.jaldavex.hidok.helper.CustomJsonArrayRequest;
import com.jaldavex.hidok.helper.MessageParser;
import com.jaldavex.hidok.helper.Preferences;
import com.jaldavex.hidok.helper.Utility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Halaman Form Reservasi untuk mengortol data dan meyimpan data reservasi
 */
public class ReservationFormActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Used as the log tag and as the request tag on both queues; afterTextChanged cancels pending
     * MR lookups on mRequestQueue by this tag.
     */
    private static final String TAG = ReservationFormActivity.class.getSimpleName();
    /**
     * Holds the birth date as text in Utility.format's default pattern; every reader parses it
     * back with Utility.getDate before sending it as dd-MM-yyyy.
     */
    @BindView(R.id.patient_birth_date)
    EditText patientBithDate;
    @BindView(R.id.patient_name)
    TextInputEditText patientName;
    @BindView(R.id.patient_phone)
    TextInputEditText patientPhone;
    @BindView(R.id.patient_address)
    TextInputEditText patientAddress;
    @BindView(R.id.no_bpjs)
    TextInputEditText noBpjs;
    /**
     * getRawText returns the digits without mask characters. The mask switches between
     * "##-##-##-##" when unfocused and "########" when focused, so getText differs from getRawText
     * only by the dashes.
     */
    @BindView(R.id.no_mr)
    MaskedEditText noMr;
    @BindView(R.id.submit_reservation)
    Button submitButton;
    @BindView(R.id.loading_layout)
    RelativeLayout loadingLayout;
    @BindView(R.id.lbl_Address)
    TextInputLayout labelAddress;
    @BindView(R.id.txtNote)
    TextView txtNote;
    @BindView(R.id.card_vc)
    CardView cardVC;
    @BindView(R.id.lay_vc)
    LinearLayout layoutVC;
    Patient patient;
    private Doctor doctor;
    private Schedule schedule;
    /**
     * Both are filled only by GetDataPasienRujukanBpjs. NIK is always put in the booking body and
     * stays empty for non-BPJS bookings; NoKartu is sent only when bpjs is true.
     */
    private String NIK = "";
    private String NoKartu = "";
    /**
     * Both come from intent extras. bpjs lets validate and submitReservation skip the MR check and
     * switches the endpoint to Booking/SaveBpjs; covid adds the exam step after the booking.
     */
    private boolean bpjs, covid;
    /**
     * A saved person chosen earlier, or null. When present it pre-fills the form, and after
     * booking its fields are compared with the submitted ones to choose between updating and
     * adding the history entry.
     */
    private PatientHistory patientHistory;
    private String RSID;
    private String noRujukan;
    private String lynInternal;
    private boolean isPasienBaru;
    /**
     * When true, onCreate greys out the MR, birth date, name and address fields and disables the
     * MR and birth date fields.
     */
    private boolean isDisableMR;
    /**
     * Activity-local queue used only by getPasienByMR, so cancelAll(TAG) drops only MR lookups;
     * the other requests go through the AppController queue. It is stopped in onDestroy.
     */
    RequestQueue mRequestQueue;
    private List<PatientHistory> listPatientHistory = new ArrayList<PatientHistory>();
    @BindView(R.id.card_booking)
    CardView cardBooking;
    BottomSheetDialog dialog;
    ProgressDialog progressDialog;
    private RecyclerView recyclerView;

    /**
     * Gate for submitting: true when the MR is empty or all zeros, or after a successful lookup;
     * false after a failed lookup or while a non-zero MR waits for one.
     */
    Boolean isMrValid = true;
    /**
     * Extras for a returning patient. kodeMR is cut with substring(7, 15), so it must be at least
     * 15 characters long; tglLahir is read by formatTgl2 as day, month and year at fixed
     * positions.
     */
    private String kodeMR;
    private String tglLahir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set and the views bound before initMessage and the listeners below
        // call findViewById or use the bound fields.
        setContentView(R.layout.activity_reservation_form);
        ButterKnife.bind(this);
        this.initMessage();
        mRequestQueue = Volley.newRequestQueue(this);
        // doctor is read on the non-BPJS path below and in validate without a null check, so
        // callers must pass extra_doctor.
        doctor = (Doctor) getIntent().getSerializableExtra("extra_doctor");
        schedule = (Schedule) getIntent().getSerializableExtra("extra_treatment_date");
        bpjs = getIntent().getBooleanExtra("extra_bpjs", false);
        RSID = getIntent().getStringExtra("extra_rsid");
        noRujukan = getIntent().getStringExtra("extra_no_kartu_rujukan");
        isPasienBaru = getIntent().getBooleanExtra("extra_pasien_baru", false);
        covid = getIntent().getBooleanExtra("extra_covid", false);
        kodeMR = getIntent().getStringExtra("extra_kode_mr");
        tglLahir = getIntent().getStringExtra("extra_bit_date");
        isDisableMR = getIntent().getBooleanExtra("extra_disable_mr", false);
        patientHistory = (PatientHistory) getIntent().getSerializableExtra("extra_history");
        // Name and address are only recoloured here, not disabled; the MR and birth date are both
        // recoloured and disabled.
        if (isDisableMR) {
            patientBithDate.setTextColor(getResources().getColor(R.color.colorGreyDark));
            noMr.setTextColor(getResources().getColor(R.color.colorGreyDark));
            noMr.setEnabled(false);
            patientBithDate.setEnabled(false);
            patientName.setTextColor(getResources().getColor(R.color.colorGreyDark));
            patientAddress.setTextColor(getResources().getColor(R.color.colorGreyDark));
        }
        // On recreation the framework restores the fragment it added before, so it is added only
        // on the first creation to avoid a second copy.
        if (savedInstanceState == null) {
            // send extra to fragment
            Bundle extra = new Bundle();
            extra.putSerializable("extra_doctor", doctor);
            extra.putSerializable("extra_treatment_date", schedule);
            extra.putBoolean("extra_covid", covid);
            DoctorInfoFragment fragment = new DoctorInfoFragment();
            fragment.setArguments(extra);
            getFragmentManager()
                    .beginTransaction()
                    .add(R.id.info_doctor_and_schedule, fragment)
                    .commit();
        }
        submitButton.setBackgroundResource(R.drawable.button_style);
        // Starts as true so that a form with no MR can be submitted.
        isMrValid = true;
        // The keyboard's search action starts a lookup with the MR zero-padded to 8 digits and the
        // birth date reformatted to dd-MM-yyyy, but only when a birth date has been entered.
        // Returning false lets the default IME handling run as well.
        noMr.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (noMr.getRawText().length() <= 8) {
                        if (!patientBithDate.getText().toString().equals("")) {
                            Calendar patientBirthDateCalendar = Calendar.getInstance();
                            String tgl = patientBithDate.getText().toString();
                            if (!tgl.equals("")) {
                                patientBirthDateCalendar.setTime(Utility.getDate(tgl));
                            }

                            getPasienByMR(cekKodeMR(noMr.getRawText()), Utility.format(patientBirthDateCalendar.getTime(), "dd-MM-yyyy"));
                        }
                    }
                }
                return false;
            }
        });
        noMr.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Uses the masked text, so the zero checks match both the dashed form
                // "00-00-00-00" and the plain form "00000000". For example, typing "123" counts as
                // a real MR: submit is blocked and a lookup runs with "00000123".
                String no_mr = noMr.getText().toString().trim();
                if ((!no_mr.equals("00-00-00-00")) && !(no_mr.equals(""))
                        && !no_mr.equals("00000000")) {
                    submitButton.setBackgroundResource(R.drawable.button_style_disable);
                    // Any other MR blocks submission (isMrValid false) until getPasienByMR accepts
                    // it. validate and submitReservation both refuse while this is false, unless
                    // the booking is BPJS.
                    isMrValid = false;
                    if (noMr.getRawText().length() <= 8) {
                        if (!patientBithDate.getText().toString().equals("")) {
                            if (mRequestQueue != null) {
                                // Cancelling earlier lookups by tag stops their listeners from
                                // running, so a slower reply to an earlier keystroke cannot
                                // overwrite the result for the current text.
                                mRequestQueue.cancelAll(TAG);
                            }
                            Calendar patientBirthDateCalendar = Calendar.getInstance();
                            String tgl = patientBithDate.getText().toString();
                            if (!tgl.equals("")) {
                                patientBirthDateCalendar.setTime(Utility.getDate(tgl));
                            }
                            getPasienByMR(cekKodeMR(noMr.getRawText()), Utility.format(patientBirthDateCalendar.getTime(), "dd-MM-yyyy"));
                        }
                    }
                } else {
                    // An empty or all-zero MR means no MR, so submitting is allowed again without
                    // a lookup.
                    submitButton.setBackgroundResource(R.drawable.button_style);
                    isMrValid = true;
                }
            }
        });
        noMr.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The raw digits are read before the mask changes. On losing focus they are padded
                // to 8 digits and shown dashed, for example "12345" becomes "00012345" and shows
                // as "00-01-23-45"; on gaining focus the plain mask is restored so the user can
                // edit the digits.
                String mrNo = noMr.getRawText();
                if (!hasFocus) {
                    if (mrNo.length() <= 8) {
                        mrNo = cekKodeMR(mrNo);
                    }
                    noMr.setMask("##-##-##-##");
                } else {
                    noMr.setMask("########");
                }
                noMr.setText(mrNo);
                // Leaving the field with a birth date filled runs the lookup with the padded MR,
                // the same as the search action.
                if (!hasFocus) {
                    if (noMr.getRawText().length() <= 8) {
                        if (!patientBithDate.getText().toString().equals("")) {
                            Calendar patientBirthDateCalendar = Calendar.getInstance();
                            String tgl = patientBithDate.getText().toString();
                            if (!tgl.equals("")) {
                                patientBirthDateCalendar.setTime(Utility.getDate(tgl));
                            }
                            getPasienByMR(cekKodeMR(noMr.getRawText()), Utility.format(patientBirthDateCalendar.getTime(), "dd-MM-yyyy"));
                        }
                    }
                }
            }
        });
        // Hides the loading overlay and enables the submit button at the start.
        showLoading(false);
        // The referral field is shown only for BPJS. For other bookings, a video-call doctor hides
        // the plain submit button and shows the video-call layout instead.
        noBpjs.setVisibility(bpjs ? View.VISIBLE : View.GONE);
        if (bpjs) {
            submitButton.setVisibility(View.VISIBLE);
            layoutVC.setVisibility(View.GONE);
        } else {
            submitButton.setVisibility(doctor.getIsVcall() ? View.GONE : View.VISIBLE);
            layoutVC.setVisibility(doctor.getIsVcall() ? View.VISIBLE : View.GONE);
        }
        // For BPJS the identity fields are locked and filled from the referral lookup. The address
        // field holds the referring facility's name, so its hint is changed to match.
        if (bpjs) {
            patientName.setEnabled(false);
            patientBithDate.setEnabled(false);
            patientPhone.setEnabled(false);
            noBpjs.setEnabled(false);
            txtNote.setVisibility(View.GONE);
            labelAddress.setHint("Prov. Asal Rujukan");
            // Runs with the referral number and hospital id from the extras, and shows the loading
            // overlay until the reply arrives.
            GetDataPasienRujukanBpjs(noRujukan, RSID);   //get data pasien rujukan

        }

        // The add button opens the image chooser through onClick.
        btnAdd = (RelativeLayout) findViewById(R.id.relAdd);
        btnAdd.setOnClickListener(this);

        // Pre-fills from the chosen history entry and unlocks the fields, overriding the BPJS
        // locks set above. The dashed mask is applied only when the entry has an MR.
        if (patientHistory != null) {
            noMr.setEnabled(true);
            patientBithDate.setEnabled(true);
            patientName.setEnabled(true);
            patientPhone.setEnabled(true);
            patientAddress.setEnabled(true);
            patientName.setText(patientHistory.getName());
            patientBithDate.setText(Utility.format(patientHistory.getDateOfBirth()));
            patientAddress.setText(patientHistory.getAddress());
            patientPhone.setText(patientHistory.getHandphone());
            if (!patientHistory.getNoMr().equals("")) {
                noMr.setMask("##-##-##-##");
            }
            noMr.setText(patientHistory.getNoMr());

        }

        // A returning, non-BPJS patient may edit name, phone and address, but never the referral
        // number.
        if (!isPasienBaru) {
            if (!bpjs) {
                patientName.setEnabled(true);
                patientPhone.setEnabled(true);
                patientAddress.setEnabled(true);
                noBpjs.setEnabled(false);
            }
        }
        // Runs last, so these extras override any history pre-fill. For example, a 15-character
        // code keeps characters 7 to 14, its last 8 digits.
        if (kodeMR != null && tglLahir != null) {
            if (!bpjs) {
                if (!isPasienBaru) {
                    patientBithDate.setText(formatTgl2(tglLahir));
                    noMr.setText(kodeMR.substring(7, 15));
                }
            }
        }
    }

    /**
     * Method untuk melengkapi nomor rekam medis dengan angka nol di depan hingga 8 digit
     *
     * @param kodeMR nomor rekam medis
     * @return kode mr dengan tambahan angka nol di depan jika panjangnya kurang dari 8
     */
    public String cekKodeMR(String kodeMR) {
        String mr = kodeMR;
        String leadingZeros = "";
        // Prepends (8 - length) zeros; for example "4521" becomes "00004521". A value of 8 or more
        // characters is returned unchanged, and an empty value becomes "00000000", which the MR
        // listeners treat as no MR.
        if (kodeMR.length() < 8) {
            for (int i = 0; i < (8 - kodeMR.length()); i++) {
                leadingZeros = "0" + leadingZeros;
            }
            mr = leadingZeros + kodeMR;
        }
        return mr;
    }

    LinearLayout layoutBottomSheet;
    TextView txtMessage;
    Button saveUlang;
    Button btnClose;
    BottomSheetBehavior sheetBehavior;
    RelativeLayout relDataUtama;
    TextView lblNama, lblAlamat, lblBirtday;
    RelativeLayout btnAdd;
    TextView btnEdit;

    /**
     * Method untuk meinit object pada pop up informasi yang akan muncul dibawah layar aplikasi
     */
    public void initMessage() {
        // BottomSheetBehavior.from needs the layout to be a child of a CoordinatorLayout with a
        // bottom-sheet behavior, so this must run after setContentView.
        layoutBottomSheet = (LinearLayout) findViewById(R.id.bottom_sheet_msg);
        txtMessage = (TextView) findViewById(R.id.txtMsg);
        saveUlang = (Button) findViewById(R.id.saveUlang);
        btnClose = (Button) findViewById(R.id.btnClose);
        sheetBehavior = BottomSheetBehavior.from(layoutBottomSheet);
        // Setting a click listener makes the sheet clickable, so taps on it are consumed instead
        // of reaching the views behind it.
        layoutBottomSheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    /**
     * @param message pesan yang ingin di tampilkan
     * @param retry   untuk pendeklarasikan apakah tampil tombol save ulang atau tidak
     */
    public void messageBottomSheet(String message, boolean retry) {
        // With retry true the resend button is shown and calls submitReservation again after
        // collapsing the sheet; with retry false both buttons are hidden.
        sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        if (retry) {
            saveUlang.setVisibility(View.VISIBLE);
            saveUlang.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    submitReservation(view);
                }
            });
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            });
        } else {
            saveUlang.setVisibility(View.GONE);
            btnClose.setVisibility(View.GONE);
        }
        // Works as a toggle: a sheet that is not expanded is expanded with the new message, while
        // an expanded one is collapsed and its text cleared.
        if (sheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            txtMessage.setText(message);
        } else {
            sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            txtMessage.setText("");
        }
    }

    private void GetDataPasienRujukanBpjs(String noRujukan, final String rsid) {
        showLoading(true);
        final Map<String, String> params = new HashMap<>();
        params.put("rsid", rsid);
        params.put("keyword", noRujukan);
        // A maximum of -1 retries means Volley sends the request once and does not retry it on
        // timeout or failure.
        DefaultRetryPolicy defaultRetryPolicy = new DefaultRetryPolicy(
                AppConfig.INITIAL_TIMEOUT,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        String url = Utility.generateApiUrl("InsuranceBridge/ListData", params);
        JsonObjectRequest json = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    JSONObject meta = jsonObject.getJSONObject("metaData");
                    String code = meta.getString("code");
                    String message = meta.getString("message");

                    // The status code in metaData is compared as the string "200"; any other code
                    // shows the server's message as a toast.
                    if (code.equals("200")) {
                        JSONObject dataObj = jsonObject.getJSONObject("response");
                        JSONArray arrayData = dataObj.getJSONArray("rujukan");
                        // Every referral entry writes the same fields, so with several entries the
                        // last one decides NIK, NoKartu and the form contents.
                        for (int i = 0; i < arrayData.length(); i++) {
                            JSONObject data = arrayData.getJSONObject(i);

                            JSONObject peserta = data.getJSONObject("peserta");
                            JSONObject mr = peserta.getJSONObject("mr");
                            NIK = peserta.getString("nik");
                            NoKartu = peserta.getString("noKartu");

                            // org.json's getString returns the text "null" for a JSON null, so
                            // that text means no MR. An MR longer than 8 characters keeps
                            // characters 7 to 14, as in onCreate.
                            if (mr.getString("noMR").equals("null")) {
                                noMr.setText("");
                            } else {
                                String MR = mr.getString("noMR");
                                String MR2 = "";
                                if (MR.length() > 8) {
                                    MR2 = MR.substring(7, 15);
                                } else {
                                    MR2 = MR;
                                }
                                noMr.setMask("##-##-##-##");
                                noMr.setText(MR2);

                            }
                            // The form is filled only for a 19-character visit number that is not
                            // all zeros. formatTgl expects the birth date as yyyy-MM-dd.
                            if (!data.getString("noKunjungan").trim().equals("0000000000000000000") && data.getString("noKunjungan").trim().length() == 19) {
                                String tgl = formatTgl(peserta.getString("tglLahir"));
                                String namaFaskes = data.getJSONObject("provPerujuk").getString("nama");
                                patientName.setText(peserta.getString("nama"));
                                patientBithDate.setText(tgl);
                                patientAddress.setText(namaFaskes); // diisi dengan nama faskes bukan alamat
                                noBpjs.setText(data.getString("noKunjungan"));
                                String noHp = mr.getString("noTelepon");
                                // An empty phone number or the text "null" leaves the field blank;
                                // either way the field is unlocked so the user can enter a number.
                                if (noHp.trim().equals("") || noHp.trim().equals("null")) {
                                    patientPhone.setText("");
                                } else {
                                    patientPhone.setText(mr.getString("noTelepon"));
                                }


                                patientPhone.setEnabled(true);
                            }

                            // Any referral entry marks the form as valid, since BPJS bookings skip
                            // the MR check anyway.
                            submitButton.setBackgroundResource(R.drawable.button_style);
                            isMrValid = true;
                        }


                        showLoading(false);
                    } else {
                        Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT).show();
                        showLoading(false);
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                    showLoading(false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                showLoading(false);
            }
        });
        json.setRetryPolicy(defaultRetryPolicy);
        AppController.getInstance().addToRequestQueue(json, TAG);
    }

    /**
     * Looks up a patient by hospital, zero-padded MR and birth date in dd-MM-yyyy form. Success
     * fills name, address and phone and sets isMrValid; failure clears or blocks the form. Unlike
     * the other requests it does not show the loading overlay.
     */
    private void getPasienByMR(String noMR, String birtdate) {
        final Map<String, String> params = new HashMap<>();
        params.put("rsid", RSID);
        params.put("noMR", noMR);
        params.put("tglLahirDMY", birtdate);
        DefaultRetryPolicy defaultRetryPolicy = new DefaultRetryPolicy(
                AppConfig.INITIAL_TIMEOUT,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        String url = Utility.generateApiUrl("mr/GetPatientName", params);

        JsonObjectRequest json = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    String message = jsonObject.getString("Message");

                    // The lookup status is the string "200" in the Message field, not an HTTP
                    // code.
                    if (message.equals("200")) {
                        JSONObject dataObj = jsonObject;
                        String namapasien = dataObj.getString("NamaPasien");
                        String Alamat = dataObj.getString("Alamat");
                        String NoTelepon = dataObj.getString("NoTelpon");
                        dataObj.getString("KodeMR");

                        patientName.setText(namapasien);
                        patientAddress.setText(Alamat);
                        submitButton.setBackgroundResource(R.drawable.button_style);
                        isMrValid = true;
                        // Only the first two characters are checked. For example "081234567890"
                        // yields "08" and is kept, while "0215551234" yields "02" and the field is
                        // cleared, matching the prefixes validate accepts. The field is unlocked
                        // in every branch.
                        if (NoTelepon.trim().equals("")) {
                            patientPhone.setEnabled(true);
                        } else {
                            int length = NoTelepon.length();
                            String id = "";
                            switch (length) {
                                case 1:
                                    id = NoTelepon.trim().substring(0, 1);
                                    break;
                                case 2:
                                    id = NoTelepon.trim().substring(0, 2);
                                    break;
                                default:
                                    id = NoTelepon.trim().substring(0, 2);
                                    break;

                            }
                            switch (id) {
                                case "08":
                                    patientPhone.setText(NoTelepon);
                                    patientPhone.setEnabled(true);
                                    break;
                                case "+6":
                                    patientPhone.setText(NoTelepon);
                                    patientPhone.setEnabled(true);
                                    break;
                                case "62":
                                    patientPhone.setText(NoTelepon);
                                    patientPhone.setEnabled(true);
                                    break;
                                default:
                                    patientPhone.setText("");
                                    patientPhone.setEnabled(true);
                                    break;

                            }
                        }

                    } else {
                        // A failed lookup on an empty or all-zero MR still allows submitting. For
                        // any other MR submitting is blocked and the name, phone and address
                        // fields are cleared, so data from a different patient does not stay in
                        // the form.
                        String cekZero = noMr.getText().toString().trim();
                        if ((cekZero.equals("00-00-00-00")) || (cekZero.equals("")) || cekZero.equals("00000000")) {
                            submitButton.setBackgroundResource(R.drawable.button_style);
                            isMrValid = true;
                        } else {
                            submitButton.setBackgroundResource(R.drawable.button_style_disable);
                            isMrValid = false;
                            patientName.setText("");
                            patientPhone.setText("");
                            patientAddress.setText("");
                        }
                    }


                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors block submitting in the same way as a failed lookup; the toast
                // tells the user no data was found.
                submitButton.setBackgroundResource(R.drawable.button_style_disable);
                isMrValid = false;
                Toast.makeText(getApplicationContext(), "Data Tidak Ditemukan", Toast.LENGTH_SHORT).show();
                showLoading(false);
            }
        });
        json.setRetryPolicy(defaultRetryPolicy);
        // The tag lets afterTextChanged cancel this request with cancelAll(TAG) on the same local
        // queue.
        json.setTag(TAG);
        mRequestQueue.add(json);
    }

    /**
     * Checks an MR against the hospital. On success it fills the birth date, address and MR and
     * locks the address and MR; otherwise it clears the address, unlocks both fields and sets the
     * plain 8-digit mask.
     */
    private void CekMrPasien(String NoMR, final String rsid) {
        final Map<String, String> params = new HashMap<>();
        params.put("rsid", rsid);
        params.put("nomr", NoMR);
        DefaultRetryPolicy defaultRetryPolicy = new DefaultRetryPolicy(
                AppConfig.INITIAL_TIMEOUT,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        String url = Utility.generateApiUrl("mr/cekmr", params);
        JsonObjectRequest json = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    String message = jsonObject.getString("Message");
                    if (message.equals("200")) {
                        JSONObject dataObj = jsonObject;
                        String alamat = dataObj.getString("Alamat");
                        String getkodeMR = dataObj.getString("KodeMR");
                        String tglnya = formatTgl2(dataObj.getString("TglLahir"));

                        patientBithDate.setText(tglnya);
                        patientAddress.setText(alamat);
                        noMr.setMask("##-##-##-##");
                        // Keeps characters 7 to 14 of KodeMR, so a reply code shorter than 15
                        // characters throws here.
                        noMr.setText(getkodeMR.substring(7, 15));
                        patientAddress.setEnabled(false);
                        noMr.setEnabled(false);

                    } else {
                        patientAddress.setText("");
                        patientAddress.setEnabled(true);
                        noMr.setEnabled(true);
                        noMr.setMask("########");
                    }

                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                showLoading(false);
            }
        });
        json.setRetryPolicy(defaultRetryPolicy);
        AppController.getInstance().addToRequestQueue(json, TAG);
    }

    /**
     * Reads yyyy-MM-dd by position; for example "1990-05-17" gives year 1990, month index 4
     * (Calendar months start at 0) and day 17. The time of day stays at the current time, which
     * Utility.format's default pattern is used to drop.
     */
    public static String formatTgl(String tgl) {
        Calendar birthdateCalendar = Calendar.getInstance();
        birthdateCalendar.set(Integer.parseInt(tgl.substring(0, 4)), Integer.parseInt(tgl.substring(5, 7)) - 1, Integer.parseInt(tgl.substring(8, 10)));
        return Utility.format(birthdateCalendar.getTime());
    }

    /**
     * Reads dd-MM-yyyy by position; for example "17-05-1990" takes the day from 0-2, the month
     * from 3-5 and the year from 6-10. Any separator at positions 2 and 5 is accepted.
     */
    public static String formatTgl2(String tgl) {
        Calendar birthdateCalendar = Calendar.getInstance();
        birthdateCalendar.set(Integer.parseInt(tgl.substring(6, 10)), Integer.parseInt(tgl.substring(3, 5)) - 1, Integer.parseInt(tgl.substring(0, 2)));
        return Utility.format(birthdateCalendar.getTime());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow closes the form.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Method untuk melakukan validasi formulir butuh apa saja untuk proses reservasi Layak atau tidak dilakukan. <br>
     *
     * @param view      object view yang terpilih
     * @param submitNow benar jika reservasi langsung dikirim ke backend, salah jika data diteruskan ke {@link com.jaldavex.hidok.activity.ReservationTelemedicineActivity ReservationTelemedicineActivity}
     */
    private void validate(View view, Boolean submitNow) {

        // BPJS bookings skip the MR gate. The checks run in this order and stop at the first
        // failure with a snackbar: name of at least 3 characters, address, phone prefix and
        // length, birth date, then for BPJS a referral number of at least 13 characters.
        if ((isMrValid == true || bpjs)) {
            String _patientName = patientName.getText().toString().trim();
            String _patientAddress = patientAddress.getText().toString().trim();
            String _patientPhone = patientPhone.getText().toString().trim();
            String _NoBpjs = noBpjs.getText().toString().trim();
            String _NoMR = noMr.getText().toString().trim();
            if (_patientName.length() < 3) {
                Snackbar.make(view, getText(R.string.error_patient_name), Snackbar.LENGTH_LONG).show();
                return;
            }
            if (_patientAddress.equals("")) {
                Snackbar.make(view, getText(R.string.error_patient_address), Snackbar.LENGTH_LONG).show();
                return;
            }
            if (_patientPhone.equals("")) {
                Snackbar.make(view, getText(R.string.error_patient_phone), Snackbar.LENGTH_LONG).show();
                return;
            } else {
                // A phone number shorter than 2 characters is compared whole and so always fails
                // the prefix check. After the prefix, at least 10 characters are required:
                // "0812345678" passes, while "+628123" fails the length check.
                String id = _patientPhone.length() >= 2 ? _patientPhone.substring(0, 2) : _patientPhone;
                switch (id) {
                    case "08":
                        break;
                    case "+6":
                        break;
                    case "62":
                        break;
                    default:
                        String msg = "Nomor Handphone Tidak Valid";
                        Snackbar.make(view, msg, Snackbar.LENGTH_LONG).show();
                        return;

                }

                if (_patientPhone.length() < 10) {
                    String msg = "Nomor Handphone Tidak Valid";
                    Snackbar.make(view, msg, Snackbar.LENGTH_LONG).show();
                    return;
                }
            }
            if (patientBithDate.getText().toString().equals("")) {
                Snackbar.make(view, getText(R.string.error_patient_birth_date), Snackbar.LENGTH_LONG).show();
                return;
            }
            if (bpjs) {
                if (_NoBpjs.equals("")) {
                    Snackbar.make(view, getText(R.string.error_patient_no_rujukan), Snackbar.LENGTH_LONG).show();
                    return;
                }
                if (_NoBpjs.length() < 13) {
                    Snackbar.make(view, getText(R.string.error_patient_format_no_rujukan), Snackbar.LENGTH_LONG).show();
                    return;
                }
            }

            Date birthdate = Utility.getDate(patientBithDate.getText().toString().trim());
            // The dashes are removed, and an all-zero MR is stored as empty, so submitReservation
            // leaves NoMR out of the booking.
            String MR = _NoMR.replace("-", "");
            String noMrPasien = MR;
            if (MR.trim().equals("00000000")) {
                noMrPasien = "";
            }

            patient = new Patient();
            patient.setName(_patientName);
            patient.setAddress(_patientAddress);
            patient.setHandphone(_patientPhone);
            patient.setDateOfBirth(birthdate);
            patient.setBpjsIdNumber(_NoBpjs);
            patient.setNoMr(noMrPasien);

            // The patient and hospital are stored in the session before submitting or forwarding,
            // so they are kept even if the request that follows fails.
            session.setLastPatient(patient);
            session.setLastRs(doctor.getHospital().getName());
            session.setLastRsId(doctor.getHospital().getId());

            if (submitNow) {
                submitReservation(view);
            } else {
                // Passes the same booking context plus the validated patient to the telemedicine
                // screen; the hospital id comes from the doctor rather than from the rsid extra.
                Intent telemedicineIntent = new Intent(getBaseContext(), ReservationTelemedicineActivity.class);
                telemedicineIntent.putExtra("extra_doctor", doctor);
                telemedicineIntent.putExtra("extra_treatment_date", schedule);
                telemedicineIntent.putExtra("extra_bpjs", bpjs);
                telemedicineIntent.putExtra("extra_no_kartu_rujukan", noRujukan);
                telemedicineIntent.putExtra("extra_rsid", doctor.getHospital().getId());
                telemedicineIntent.putExtra("extra_pasien_baru", isPasienBaru);
                telemedicineIntent.putExtra("extra_layanan_internal", lynInternal);
                telemedicineIntent.putExtra("extra_covid", covid);
                telemedicineIntent.putExtra("extra_patient", patient);

                startActivity(telemedicineIntent);
            }
        } else {
            // Reached only while a non-zero MR has not been confirmed by a lookup.
            String msgNoRm = "NO.REKAM MEDIS Optional jika lupa";
            Snackbar.make(view, msgNoRm, Snackbar.LENGTH_LONG).show();
        }

    }

    /**
     * Validasi formulir lalu langsung kirim reservasi
     *
     * @param view
     * @see ReservationFormActivity#validate(View, Boolean)
     */
    @OnClick(R.id.submit_reservation)
    void submitReservation2(View view) {
        // Bound to the main submit button; validates and then books at once.
        this.validate(view, true);
    }

    /**
     * Validasi formulir lalu buka informasi tarif pada dokter yang dipilih <br>
     *
     * @param view
     * @see ReservationFormActivity#validate(View, Boolean)
     */
    @OnClick(R.id.txtDetTarif)
    void openInfoTarif(View view) {
        // Bound to the tariff detail link; validates and then forwards to the telemedicine screen
        // instead of booking.
        this.validate(view, false);
    }

    /**
     * Validasi formulir lalu langsung kirim reservasi <br>
     *
     * @param view
     * @see ReservationFormActivity#validate(View, Boolean)
     */
    @OnClick(R.id.btn_submit)
    void submit(View view) {
        // Bound to the second submit button used in the video-call layout; behaves the same as
        // submitReservation2.
        this.validate(view, true);
    }

    /**
     * Method untuk translate object ditampilkan secara terstruktur untuk mengirim ke service api
     *
     * @param view
     * @see ReservationFormActivity#savePasienHistori(View, String, String, String, String, String, String, String, String, Boolean)
     * @see ReservationFormActivity#updatePasienHistori(View, String, String, String, String, String, Boolean, PatientHistory)
     * @see ReservationFormActivity#submitPemeriksaanCovid(View, String, String, String)
     * @see ReservationFormActivity#getMessageTimeLine(String)
     */
    void submitReservation(View view) {  // submit ke API Booking /Save
        // Checked again because this is also reachable from the bottom sheet's resend button. The
        // birth date is taken from patient, so validate must already have run and set it.
        if ((isMrValid == true || bpjs)) {
            String name = patientName.getText().toString().trim();
            String address = patientAddress.getText().toString().trim();
            String phone = patientPhone.getText().toString().trim();
            String rujukan = noBpjs.getText().toString().trim();
            noMr.getText().toString().trim();
            Date birthdate = patient.getDateOfBirth();
            JSONObject json = new JSONObject();
            try {
                json.put("UserrID", session.getUser().getEmail());
                json.put("DokterID", doctor.getId());
                json.put("RSID", doctor.getHospital().getId());
                json.put("TglJadwal", Utility.format(schedule.getDate(), "dd-MM-yyyy"));
                json.put("JamSlot", Utility.format(schedule.getDate(), "HH:mm"));
                json.put("JamMulaiPraktek", schedule.getJamMulai());
                json.put("NamaPasien", name);
                json.put("AlamatPasien", address);
                json.put("TglLahirPasien", Utility.format(birthdate, "dd-MM-yyyy"));
                json.put("NoHapePasien", phone);
                // NIK is empty unless a BPJS referral was loaded.
                json.put("NIK", NIK);
                json.put("AppID", "com.jaldavex.hidok");
                // An empty MR, including one entered as all zeros, leaves the NoMR key out of the
                // body.
                if (!patient.getNoMr().equals("")) {
                    json.put("NoMR", patient.getNoMr());
                }
                if (bpjs) {
                    json.put("NoSuratRujukan", rujukan);
                    json.put("NoBpjsRujukan", NoKartu);
                }
                // Without a known location both coordinates are sent as 0.
                Location lastLocation = AppController.getInstance().lastKnownLocation;
                double longitude = 0;
                double latitude = 0;
                if (lastLocation != null) {
                    longitude = lastLocation.getLongitude();
                    latitude = lastLocation.getLatitude();
                }
                json.put("Longitude", longitude);
                json.put("Latitude", latitude);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
                Snackbar.make(view, e.getMessage(), Snackbar.LENGTH_LONG).show();
                return;
            }
            // The overlay stays up through the chained requests that follow and is hidden by
            // whichever step ends the chain or fails.
            showLoading(true);

            String url = Utility.generateApiUrl("Booking/Save", new HashMap<String, String>());
            if (bpjs) {
                url = Utility.generateApiUrl("Booking/SaveBpjs", new HashMap<String, String>());
                //jika booking bpjs gunakan API Booking/SaveBpjs
            }

            DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(
                    AppConfig.INITIAL_TIMEOUT,
                    -1,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

            // After a booking succeeds: with a history entry, changed fields lead to
            // updatePasienHistori, otherwise the flow goes straight to the COVID exam or the
            // timeline; without one, savePasienHistori adds the person. A reply without BookingID
            // throws and is shown in the bottom sheet.
            JsonObjectRequest request = new JsonObjectRequest(url, json, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        String NoMR = "";
                        if (!patient.getNoMr().equals("")) {
                            NoMR = patient.getNoMr();
                        }
                        // check patient history name is changed or not
                        if (patientHistory != null) {
                            // Birth dates are compared as dd-MM-yyyy strings, so differences in
                            // time of day do not count as a change.
                            String oldBirthDate = Utility.format(patientHistory.getDateOfBirth(), "dd-MM-yyyy");
                            Boolean isNewUser = false;
                            if (!patientHistory.getName().equals(name)) {
                                isNewUser = true;   //check nama
                            }
                            if (!patientHistory.getAddress().equals(address)) {
                                isNewUser = true;   // check alamat
                            }
                            if (!patientHistory.getHandphone().equals(phone)) {
                                isNewUser = true;   // check phone
                            }
                            if (!oldBirthDate.equals(Utility.format(birthdate, "dd-MM-yyyy"))) {
                                isNewUser = true;   // check date of birthdate
                            }
                            // if the patient data is changed, run updatePasienHistori method
                            if (isNewUser) {
                                updatePasienHistori(view, name, address, Utility.format(birthdate, "dd-MM-yyyy"), phone, response.getString("BookingID"), covid, patientHistory);
                            } else {
                                if (covid) {
                                    submitPemeriksaanCovid(view, response.getString("BookingID"), Preferences.getIdPeriksaCovid(getBaseContext()), Preferences.getTarifCovid(getBaseContext()));
                                } else {
                                    getMessageTimeLine(response.getString("BookingID"));
                                }
                            }
                        } else {
                            // The MR passed here is the stripped value from patient, which is
                            // empty for an all-zero MR.
                            savePasienHistori(view, name, address, Utility.format(birthdate, "dd-MM-yyyy"), phone, NoMR, session.getUser().getEmail(), doctor.getHospital().getId(), response.getString("BookingID"), covid);
                        }
                    } catch (Exception e) {
                        showLoading(false);
                        Log.e(TAG, e.getMessage(), e);
                        messageBottomSheet(e.getMessage(), false);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Failed bookings are shown in the bottom sheet without the resend button.
                    showLoading(false);
                    String errorMessage = MessageParser.getVolleyErrorMessage(error);
                    messageBottomSheet(errorMessage, false);
                }
            });
            request.setRetryPolicy(retryPolicy);

            AppController.getInstance().addToRequestQueue(request, TAG);
        } else {
            String msgNoRm = "NO.REKAM MEDIS Optional jika lupa";
            Snackbar.make(view, msgNoRm, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * @param view
     * @param name
     * @param address
     * @param birthdate
     * @param phone
     * @param NoMR
     * @param UserrID
     * @param RSID
     * @param id
     * @param covid
     * @see ReservationFormActivity#submitPemeriksaanCovid(View, String, String, String)
     * @see ReservationFormActivity#getMessageTimeLine(String)
     */
    private void savePasienHistori(View view, final String name, final String address, final String birthdate, final String phone, final String NoMR, final String UserrID, final String RSID, final String id, final Boolean covid) {
        // Adds the booked patient to the user's saved people with a JSON POST whose reply is read
        // as a JSON array. It runs only after the booking succeeded and, on success, continues the
        // chain with the booking id in id.
        JSONObject json = new JSONObject();
        try {
            json.put("UserrID", UserrID);
            json.put("TglLahir", birthdate);
            json.put("PasienName", name);
            json.put("Alamat", address);
            json.put("NoTelp", phone);
            json.put("RSID", RSID);
            json.put("NoMR", NoMR);

        } catch (Exception e) {
            // A body that cannot be built is only logged, and nothing is sent.
            Log.e(TAG, e.getMessage(), e);
            return;
        }
        String url = Utility.generateApiUrl("Userr/AddPerson", new HashMap<String, String>());
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(
                AppConfig.INITIAL_TIMEOUT,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);


        CustomJsonArrayRequest request = new CustomJsonArrayRequest(Request.Method.POST, url, json, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {
                    // The chain continues only after the history call succeeds; on error the
                    // snackbar shows the message and the result screen is not opened.
                    if (covid) {
                        submitPemeriksaanCovid(view, id, Preferences.getIdPeriksaCovid(getBaseContext()), Preferences.getTarifCovid(getBaseContext()));
                    } else {
                        getMessageTimeLine(id);
                    }

                    Log.e(TAG, response.toString());
                } catch (Exception e) {
                    showLoading(false);
                    Snackbar.make(view, e.getMessage(), Snackbar.LENGTH_LONG).show();
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showLoading(false);
                String errorMessage = MessageParser.getVolleyErrorMessage(error);
                Snackbar.make(view, errorMessage, Snackbar.LENGTH_LONG).show();
                Log.e(TAG, errorMessage, error);
            }
        });
        request.setRetryPolicy(retryPolicy);

        AppController.getInstance().addToRequestQueue(request, TAG);
    }

    /**
     * @param view
     * @param NamaPasien
     * @param Alamat
     * @param TglLahir
     * @param NoTelp
     * @param BookingID
     * @param covid
     * @param patientHistory
     * @see ReservationFormActivity#submitPemeriksaanCovid(View, String, String, String)
     * @see ReservationFormActivity#getMessageTimeLine(String)
     */
    private void updatePasienHistori(View view, final String NamaPasien, final String Alamat, final String TglLahir, final String NoTelp, final String BookingID, final Boolean covid, final PatientHistory patientHistory) {
        // Updates an existing saved person with a form-encoded POST built in getParams, using the
        // ids from patientHistory and the newly entered values. The reply body is ignored and any
        // successful reply continues the chain.
        String url = Utility.generateApiUrl("Userr/UpdatePerson", new HashMap<String, String>());
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(
                AppConfig.INITIAL_TIMEOUT,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (covid) {
                    submitPemeriksaanCovid(view, BookingID, Preferences.getIdPeriksaCovid(getBaseContext()), Preferences.getTarifCovid(getBaseContext()));
                } else {
                    getMessageTimeLine(BookingID);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showLoading(false);
                String errorMessage = MessageParser.getVolleyErrorMessage(error);
                Snackbar.make(view, errorMessage, Snackbar.LENGTH_LONG).show();
                Log.e(TAG, errorMessage, error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("UserrID", patientHistory.getUserrID());
                params.put("UserrPersonID", patientHistory.getUserrPersonID());
                params.put("NoUrut", patientHistory.getNoUrut());
                params.put("TglLahir", TglLahir);
                params.put("PasienName", NamaPasien);
                params.put("Alamat", Alamat);
                params.put("NoTelp", NoTelp);
                // Sent as the string "true" because form parameters are all strings.
                params.put("IsAktif", "true");
                return params;
            }
        };
        request.setRetryPolicy(retryPolicy);

        AppController.getInstance().addToRequestQueue(request, TAG);
    }

    /**
     * @param view
     * @param id
     * @param PemeriksaanID
     * @param tarif
     * @see ReservationFormActivity#getMessageTimeLine(String)
     */
    private void submitPemeriksaanCovid(View view, String id, String PemeriksaanID, String tarif) {
        // Attaches the COVID exam, identified by the exam id and tariff stored in Preferences, to
        // the booking. On success it moves on to the timeline step.
        JSONObject json = new JSONObject();
        try {
            json.put("BookingID", id);
            json.put("PemeriksaanID", PemeriksaanID);
            json.put("Tariff", tarif);

        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            Snackbar.make(view, e.getMessage(), Snackbar.LENGTH_LONG).show();
            return;

        }
        String url = Utility.generateApiUrl("BookingPemeriksaan/Add", new HashMap<String, String>());
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(
                AppConfig.INITIAL_TIMEOUT,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        // Kept in a final local so the listeners and the resend action can reuse it.
        final String bookingID = id;

        JsonObjectRequest request = new JsonObjectRequest(url, json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    getMessageTimeLine(bookingID);
                } catch (Exception e) {
                    showLoading(false);
                    Snackbar.make(view, e.getMessage(), Snackbar.LENGTH_LONG).show();
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showLoading(false);
                String errorMessage = MessageParser.getVolleyErrorMessage(error);
                // "Ulangi" sends only this exam step again for the same booking.
                Snackbar.make(view, R.string.error_booking_failed, Snackbar.LENGTH_LONG).setAction("Ulangi", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submitPemeriksaanCovid(view, bookingID, PemeriksaanID, tarif);

                    }
                }).show();
                Log.e(TAG, errorMessage, error);
            }
        });
        request.setRetryPolicy(retryPolicy);

        AppController.getInstance().addToRequestQueue(request, TAG);
    }

    /**
     * @param reffId
     * @see AlertMessage#loading(Activity, Boolean)
     * @see ReservationResultActivity
     */
    public void getMessageTimeLine(String reffId) {
        // Fetches the booking's timeline message (msgType "0") and turns it into a History item
        // for the result screen. Success opens ReservationResultActivity and finishes this form,
        // so back does not return to it.
        final Map<String, String> params = new HashMap<>();
        params.put("reffID", reffId);
        params.put("msgType", "0");

        String url = Utility.generateApiUrl("TimeLine/GetData", params);

        // Shown here because this step can also be reached directly from the history and exam
        // steps.
        showLoading(true);

        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(
                AppConfig.INITIAL_TIMEOUT,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Throwing sends a missing reply into the same catch block as a malformed one,
                    // which shows the error in a snackbar.
                    if (response == null) {
                        throw new NullPointerException("Response not found");
                    }
                    History history = new History();
                    history.setId("");
                    history.setTitle(getString(R.string.label_reservation_success));
                    // The date and time are joined and seconds added, so "09:30" becomes
                    // "09:30:00" to fit the dd-MM-yyyy HH:mm:ss pattern.
                    history.setDate(Utility.getDate(String.format("%s %s:00", response.getString("TglMsg"), response.getString("JamMsg")), "dd-MM-yyyy HH:mm:ss"));
                    history.setDescription(response.getString("MsgText"));
                    history.setReferenceId(response.getString("ReffID"));
                    history.setRead(false);
                    history.setDeleted(false);
                    Intent intent = new Intent(ReservationFormActivity.this, ReservationResultActivity.class);
                    intent.putExtra("extra_history", history);
                    startActivity(intent);
                    // The transition is applied right after startActivity so that it animates this
                    // launch.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
                        ReservationFormActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.stay);
                    }
                    finish();
                } catch (Exception e) {
                    showLoading(false);
                    Snackbar.make(submitButton, e.getMessage(), Snackbar.LENGTH_LONG).show();
                    Log.e(TAG, e.getMessage(), e);
                } finally {
                    showLoading(false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showLoading(false);
                String errorMessage = MessageParser.getVolleyErrorMessage(error);
                Snackbar.make(submitButton, errorMessage, Snackbar.LENGTH_LONG).show();
                Log.e(TAG, errorMessage, error);
            }
        });

        request.setRetryPolicy(retryPolicy);

        AppController.getInstance().addToRequestQueue(request, TAG);
    }

    /**
     * @param view
     */
    @OnClick(R.id.patient_birth_date)
    public void pickDate(View view) {
        // Clearing the MR focus runs its focus listener first, which pads the MR, shows it dashed
        // and may start a lookup.
        Utility.hideKeyboard(this);
        noMr.clearFocus();
        final Calendar c = Calendar.getInstance();
        int year, month, day;
        String tgl = patientBithDate.getText().toString();
        // The picker opens on the date already entered, or on today when the field is empty.
        if (!tgl.equals("")) {
            c.setTime(Utility.getDate(tgl));
        }

        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new
                DatePickerDialog(ReservationFormActivity.this, android.R.style.Theme_Holo_Light_Dialog, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        c.set(year, month, dayOfMonth);
                        patientBithDate.setText(Utility.format(c.getTime()));
                        // Only raw MR lengths 8 or 6 start a lookup here, and the MR is sent
                        // without the zero padding the other listeners add; for example "123456"
                        // is sent as it is.
                        if (noMr.getRawText().length() == 8 || noMr.getRawText().length() == 6) {
                            getPasienByMR(noMr.getRawText(), Utility.format(c.getTime(), "dd-MM-yyyy"));
                        }
                    }
                },
                        year, month, day);

        dialog.setTitle(getString(R.string.datepicker_dialog_title));
        // The latest allowed date is one second before now, so future dates cannot be picked.
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000);

        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background lets the dialog's own theme background show without
            // the default frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
    }

    /**
     * @param status
     * @see AlertMessage#loading(Activity, Boolean)
     */
    private void showLoading(Boolean status) {
        // The submit button is disabled while the overlay is shown and enabled again when it is
        // hidden.
        AlertMessage.loading(this, status);
        if (status) {
            submitButton.setEnabled(false);
        } else {
            submitButton.setEnabled(true);
        }
    }

    @Override
    protected void onDestroy() {
        // Only the local queue is stopped; requests on the AppController queue are not part of it.
        AppController.getInstance().unsetBroadcastReceiver();
        mRequestQueue.stop();
        super.onDestroy();
    }

    /**
     * Request code matched in onActivityResult for a barcode scan result.
     */
    private static final int RC_BARCODE_CAPTURE = 9001;

    /**
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_BARCODE_CAPTURE) {
            if (resultCode == CommonStatusCodes.SUCCESS) {
                if (data != null) {
                    // A successful scan puts the value into the referral field and, when it is
                    // non-empty, stores it as the last hospital in the session.
                    Barcode barcode = data.getParcelableExtra("Barcode");
                    noBpjs.setText(barcode.displayValue);
                    if (!barcode.displayValue.equals("")) {
                        session.setLastRs(barcode.displayValue);
                    }
                }
            }
        } else {
            // Other request codes, including the image chooser's 123, go to the superclass.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void initWA() {
        // Any earlier WhatsApp fragment is removed first, so the one added on each resume replaces
        // it instead of stacking.
        Fragment f = getFragmentManager().findFragmentByTag("fragment_wa");
        if (f != null)
            getFragmentManager().beginTransaction().remove(f).commit();

        // The last name is added with a leading space only when present, so a user with no last
        // name gets the first name alone.
        String lastNameUser = session.getUser().getLastName() == null ? "" : " " + session.getUser().getLastName();
        Bundle extras = new Bundle();
        extras.putString("extra_rsid", RSID);
        extras.putString("extra_nama_pasien", session.getUser().getFirstName() + lastNameUser);

        WhatsappFragment fragment = new WhatsappFragment();
        fragment.setArguments(extras);
        getFragmentManager()
                .beginTransaction()
                .add(R.id.layWA, fragment, "fragment_wa")
                .commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recreates the WhatsApp fragment every time the activity returns to the foreground.
        initWA();
    }

    /**
     * Membuka pemilih gambar ketika tombol tambah ditekan
     * @param view
     */
    @Override
    public void onClick(View view) {
        // Only the add button is handled; clicks from other views are ignored.
        switch (view.getId()) {
            case R.id.relAdd:
                openGalery();
                break;
        }
    }

    /**
     * Method untuk membuka pemilih gambar dari galeri atau kamera
     */
    private void openGalery() {
        // The gallery picker is the chooser's main target and the camera is offered as an extra
        // option; the result comes back with request code 123.
        Intent gallery = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        gallery.setType("image/*");

        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INTENT, gallery);
        chooser.putExtra(Intent.EXTRA_TITLE, "Select from :");

        Intent[] intentArray = {camera};
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
        startActivityForResult(chooser, 123);
    }
}
