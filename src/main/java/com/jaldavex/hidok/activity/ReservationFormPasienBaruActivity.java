/*
 * Collects a patient's details for a chosen doctor and schedule slot, then submits a booking
 * through a chain of Volley requests queued under TAG. Intent extras set the mode. In referral
 * (bpjs) mode the form is filled and locked from an insurance-referral lookup followed by a
 * medical-record lookup; otherwise it is prefilled from the session's last patient. Submitting
 * validates the fields, stores the patient in the session and posts the booking. Only on success
 * does it save the person to the user, optionally attach a COVID examination, and fetch the
 * timeline message that opens ReservationResultActivity and finishes this screen.
 */
package com.jaldavex.hidok.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import br.com.sapereaude.maskedEditText.MaskedEditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.jaldavex.hidok.AppController;
import com.jaldavex.hidok.R;
import com.jaldavex.hidok.entity.Doctor;
import com.jaldavex.hidok.entity.History;
import com.jaldavex.hidok.entity.Patient;
import com.jaldavex.hidok.entity.PatientHistory;
import com.jaldavex.hidok.entity.Schedule;
import com.jaldavex.hidok.entity.User;
import com.jaldavex.hidok.fragment.DoctorInfoFragment;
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
 * Uses the session object from its superclass to read the signed-in user and to store the last
 * patient and hospital.
 */
public class ReservationFormPasienBaruActivity extends BaseActivity {
    private static final String TAG = ReservationFormPasienBaruActivity.class.getSimpleName();
    /**
     * Request code compared in onActivityResult to pick out barcode-capture results; any other
     * code goes to the superclass.
     */
    private static final int RC_BARCODE_CAPTURE = 9001;

    @BindView(R.id.patient_name)
    TextInputEditText patientName;
    @BindView(R.id.patient_address)
    TextInputEditText patientAddress;
    @BindView(R.id.patient_phone)
    TextInputEditText patientPhone;
    @BindView(R.id.patient_birth_date)
    EditText patientBithDate;
    @BindView(R.id.no_bpjs)
    TextInputEditText noBpjs;
    @BindView(R.id.submit_reservation)
    Button submitButton;
    @BindView(R.id.loading_layout)
    RelativeLayout loadingLayout;
    @BindView(R.id.no_mr)
    MaskedEditText noMr;

    /**
     * True switches the form to referral mode, which shows and locks the referral number field and
     * picks the BPJS booking endpoint.
     */
    private boolean bpjs;
    private String rsid;
    /**
     * Referral number passed to the referral lookup as its keyword.
     */
    private String noRujukan;
    private Doctor doctor;
    private Schedule schedule;
    /**
     * When true outside referral mode, the MR field is cleared and hidden, so the booking is sent
     * without NoMR.
     */
    private boolean isPasienBaru;
    /**
     * Decides whether savePasienHistori continues into submitPemeriksaanCovid before fetching the
     * timeline message; it is also passed to DoctorInfoFragment.
     */
    private boolean covid;
    private String lynInternal;
    /**
     * Optional text from the intent; when present it is shown once in an alert dialog at the end
     * of onCreate.
     */
    private String message;
    private RecyclerView recyclerView;
    /**
     * Filled by getListHistoryPasien from the person list; it is cleared before each fill, so
     * repeated loads do not pile up duplicates.
     */
    private List<PatientHistory> listPatientHistory = new ArrayList<>();
    BottomSheetBehavior sheetBehavior;
    LinearLayout layoutBottomSheet;
    TextView txtMessage;
    Button saveUlang;
    Button btnClose;

    TextView btnEdit;
    RelativeLayout relDataUtama;
    

    /**
     * ButterKnife.bind must run after setContentView and before any bound field is touched.
     * initMessage must run before messageBottomSheet can be used, since it sets sheetBehavior.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reservation_form_pasien_baru);
        ButterKnife.bind(this);

        initMessage();

        // Missing boolean extras default to false. Doctor and schedule are read without checks,
        // and submitReservation dereferences both later.
        doctor = (Doctor) getIntent().getSerializableExtra("extra_doctor");
        schedule = (Schedule) getIntent().getSerializableExtra("extra_treatment_date");
        bpjs = getIntent().getBooleanExtra("extra_bpjs", false);
        rsid = getIntent().getStringExtra("extra_rsid");
        noRujukan = getIntent().getStringExtra("extra_no_kartu_rujukan");
        isPasienBaru = getIntent().getBooleanExtra("extra_pasien_baru", false);
        covid = getIntent().getBooleanExtra("extra_covid", false);
        message = getIntent().getStringExtra("extra_message");


        // The fragment is added only on a fresh start; after recreation the fragment manager
        // restores the one already added, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("extra_doctor", doctor);
            bundle.putSerializable("extra_treatment_date", schedule);
            bundle.putBoolean("extra_covid", covid);
            DoctorInfoFragment fragment = new DoctorInfoFragment();
            fragment.setArguments(bundle);
            getFragmentManager().beginTransaction().add(R.id.info_doctor_and_schedule, fragment).commit();
        }

        // Clears the overlay and enables submit before any request; the referral lookup below
        // turns the overlay back on.
        showLoading(false);
        noBpjs.setVisibility(bpjs ? View.VISIBLE : View.GONE);
        // Referral mode locks name, birth date, phone and referral number so they can only come
        // from the lookup response; address and MR are left to CekMrPasien.
        if (bpjs) {
            patientName.setEnabled(false);
            patientBithDate.setEnabled(false);
            patientPhone.setEnabled(false);
            noBpjs.setEnabled(false);
            GetDataPasienRujukanBpjs(noRujukan,rsid);
        }

        // Prefill from the last saved patient applies only to returning patients outside referral
        // mode; with no stored patient the fields stay empty.
        Patient patient = session.getLastPatient();
        if (patient != null && !bpjs && !isPasienBaru) {
            patientName.setText(patient.getName());
            patientBithDate.setText(Utility.format(patient.getDateOfBirth()));
            patientAddress.setText(patient.getAddress());
            patientPhone.setText(patient.getHandphone());
            noMr.setText(patient.getNoMr());

        }
        //ini pilihan ketika pasien baru
        if (isPasienBaru && !bpjs) {
            // Because the MR is emptied here, submitReservation reads an empty MR and leaves NoMR
            // out of the request even though the other fields may be prefilled.
            noMr.setText(""); //di kosongin ya kalau pasien baru
            noMr.setVisibility(View.GONE);

            //pengecekan jika ada data
            if (patient != null) {
                patientName.setText(patient.getName());
                patientBithDate.setText(Utility.format(patient.getDateOfBirth()));
                patientAddress.setText(patient.getAddress());
                patientPhone.setText(patient.getHandphone());
            }

        }

        if (message != null) {
            alert(message);
        }

    }

    /**
     * Must run before messageBottomSheet, which uses sheetBehavior and the sheet buttons looked up
     * here.
     */
    public void initMessage() {
        layoutBottomSheet = (LinearLayout) findViewById(R.id.bottom_sheet_msg);
        txtMessage = (TextView) findViewById(R.id.txtMsg);
        saveUlang = (Button) findViewById(R.id.saveUlang);
        btnClose = (Button) findViewById(R.id.btnClose);

        sheetBehavior = BottomSheetBehavior.from(layoutBottomSheet);
        // Swallow clicks so they don't pass through the sheet
        layoutBottomSheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    /**
     * Shows or hides a message in the bottom sheet. With act true the retry button re-runs
     * submitReservation and the close button collapses the sheet; with act false both buttons are
     * hidden. Both callers in this class pass false.
     */
    public void messageBottomSheet(String message,boolean act){
        sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

        if (act){
            saveUlang.setVisibility(View.VISIBLE);
            saveUlang.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Collapses the sheet first, then runs the full validation and booking again
                    // with the current field values.
                    sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    submitReservation(v);
                }
            });
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            });
        }else{

            saveUlang.setVisibility(View.GONE);
            btnClose.setVisibility(View.GONE);
        }

        // Acts as a toggle: when the sheet is not expanded it expands with the new text, otherwise
        // it collapses and clears the text.
        if (sheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            txtMessage.setText(message);
        } else {
            sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            txtMessage.setText("");
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the application-level receiver before the activity is torn down.
        AppController.getInstance().unsetBroadcastReceiver();
        super.onDestroy();
    }

    /**
     * Looks up the referral through the insurance bridge for this hospital and fills the locked
     * fields from it. The overlay is turned off after the loop while the MR lookups it started may
     * still be pending.
     */
    private void GetDataPasienRujukanBpjs(String rujukanNo, String rs_id) {
        showLoading(true);
        Map<String, String> params = new HashMap<>();
        params.put("rsid", rs_id);
        params.put("keyword", rujukanNo);
        String url = Utility.generateApiUrl("InsuranceBridge/ListData", params);

        JsonObjectRequest request = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONObject metaData = response.getJSONObject("metaData");
                            String kode = metaData.getString("code");
                            String message = metaData.getString("message");
                            // Only metaData code "200" counts as success; any other code shows the
                            // server's message and leaves the locked fields unfilled.
                            if (kode.equals("200")) {
                                JSONObject respon_rujukan = response.getJSONObject("response");
                                JSONArray array = null;
                                array = respon_rujukan.getJSONArray("rujukan");
                                JSONObject obj;
                                // Each referral entry starts an MR check. Only entries whose
                                // trimmed visit number has 19 characters and differs from the zero
                                // string compared below fill the form. When several qualify, the
                                // last one wins because each overwrites the fields.
                                for (int i = 0; i < array.length(); i++) {
                                    obj = array.getJSONObject(i);
                                    final JSONObject peserta = obj.getJSONObject("peserta");
                                    final JSONObject mr = peserta.getJSONObject("mr");

                                    CekMrPasien(mr.getString("noMR"),rs_id);
                                    if(!obj.getString("noKunjungan").trim().equals("0000000000000000000")
                                            && obj.getString("noKunjungan").trim().length()==19) {

                                        // formatTgl expects the response date as yyyy-MM-dd; a
                                        // value shorter than ten characters throws
                                        // StringIndexOutOfBoundsException.
                                        final String tglLahir = formatTgl(peserta.getString("tglLahir"));
                                        patientName.setText(peserta.getString("nama"));
                                        patientBithDate.setText(tglLahir);
                                        patientPhone.setText(mr.getString("noTelepon"));
                                        noBpjs.setText(obj.getString("noKunjungan"));
                                    }
                                }

                                showLoading(false);
                            } else {
                                Toast.makeText(getApplicationContext(), message , Toast.LENGTH_SHORT).show();
                                showLoading(false);
                            }

                        } catch (JSONException e) {
                            // A missing key or wrong JSON type lands here, showing the parser
                            // message and dropping the overlay.
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                            showLoading(false);

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), error.getMessage() , Toast.LENGTH_SHORT).show();
                        showLoading(false);
                    }
                });

        AppController.getInstance().addToRequestQueue(request, TAG);

    }

    /**
     * Checks whether the MR is known at the hospital. When Message is "200", the address and MR
     * are filled and locked; otherwise the address is cleared and both fields are unlocked for
     * typing. Replies can arrive in any order, so with several referral entries the last reply
     * decides the final state.
     */
    private void CekMrPasien(String mr,String hospital_id) {
        Map<String, String> params = new HashMap<>();
        params.put("rsid", hospital_id);
        params.put("nomr", mr);
        String url = Utility.generateApiUrl("mr/cekmr", params);
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String message = response.getString("Message");
                                if(message.equals("200")){
                                    String alamat = response.getString("Alamat");
                                    String mr = response.getString("KodeMR");
                                    patientAddress.setText(alamat);
                                    noMr.setText(mr);
                                    patientAddress.setEnabled(false);
                                    noMr.setEnabled(false);
                                }else{
                                    patientAddress.setText("");
                                    patientAddress.setEnabled(true);
                                    noMr.setEnabled(true);
                                }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), error.getMessage() , Toast.LENGTH_SHORT).show();
                        showLoading(false);
                    }
                });

        AppController.getInstance().addToRequestQueue(request, TAG);

    }


    /**
     * Converts a yyyy-MM-dd string to the display format by slicing fixed positions: year from
     * 0–3, month from 5–6, day from 8–9. A month text of "05" becomes 4 because Calendar months
     * start at zero. The time of day stays at the current clock, since only the date fields are
     * set.
     */
    public static String formatTgl(String tglLahir) {
        Calendar calendar = Calendar.getInstance();
        int tahun = Integer.parseInt(tglLahir.substring(0, 4));
        int bulan = Integer.parseInt(tglLahir.substring(5, 7));
        int tgl = Integer.parseInt(tglLahir.substring(8, 10));
        calendar.set(tahun, bulan - 1, tgl);
        return Utility.format(calendar.getTime());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow finishes this screen, returning to the previous one.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Validates in order and stops at the first failure with a Snackbar: name of at least 3
     * characters, non-empty address and phone, phone prefix and length, birth date, and then, in
     * referral mode, a referral number of at least 13 characters.
     */
    @OnClick(R.id.submit_reservation)
    void submitReservation(final View view) {
        final String name = patientName.getText().toString().trim();
        final String address = patientAddress.getText().toString().trim();
        final String phone = patientPhone.getText().toString().trim();
        final String noBpjsRujukan = noBpjs.getText().toString().trim();
        final String mr = noMr.getText().toString().trim();



        if (name.length() < 3) {
            Snackbar.make(view, getText(R.string.error_patient_name), Snackbar.LENGTH_LONG).show();
            return;
        }

        if (address.equals("")) {
            Snackbar.make(view, getText(R.string.error_patient_address), Snackbar.LENGTH_LONG).show();
            return;
        }

        if (phone.equals("")) {
            Snackbar.make(view, getText(R.string.error_patient_phone), Snackbar.LENGTH_LONG).show();
            return;
        }

        // Phones shorter than two characters get an empty prefix and fall to the default case.
        // "0812345678" passes both this check and the length check below with exactly 10
        // characters, while "081234567" fails on length.
        String format = phone.length() >= 2 ? phone.substring(0,2) : "";
        switch (format){
            case "08":
            case "+6":
            case "62":
                break;
            default:
                Snackbar.make(view, "Nomor Handphone Tidak Valid", Snackbar.LENGTH_LONG).show();
                return;
        }

        if (phone.length() < 10 ) {
            Snackbar.make(view, "Nomor Handphone Tidak Valid", Snackbar.LENGTH_LONG).show();
            return;
        }


        if (patientBithDate.getText().toString().equals("")) {
            Snackbar.make(view, getText(R.string.error_patient_birth_date), Snackbar.LENGTH_LONG).show();
            return;
        }

        if (bpjs && noBpjsRujukan.equals("")) {
            Snackbar.make(view, getText(R.string.error_patient_no_rujukan), Snackbar.LENGTH_LONG).show();
            return;
        }

        if (bpjs && noBpjsRujukan.length() < 13) {
            Snackbar.make(view, getText(R.string.error_patient_format_no_rujukan), Snackbar.LENGTH_LONG).show();
            return;
        }

        final Date birthDate = Utility.getDate(patientBithDate.getText().toString().trim());

        // The mask's dashes are stripped. An MR equal to the zero string compared below is stored
        // as empty, and an empty MR keeps NoMR out of the request.
        final String noMr = mr.replace("-", "");
        String NoMr = "";
        if (noMr.trim().equals("00000000")) {
           NoMr = "";
        }else{
            NoMr = noMr;
        }

        Patient patient = new Patient();
        patient.setName(name);
        patient.setAddress(address);
        patient.setHandphone(phone);
        patient.setDateOfBirth(birthDate);
        patient.setBpjsIdNumber(noBpjsRujukan);
        patient.setNoMr(NoMr);
        // The session is updated before the booking is sent, so a later opening of this form reads
        // these values back through getLastPatient whether or not the booking succeeds.
        session.setLastPatient(patient);
        session.setLastRs(doctor.getHospital().getName());
        session.setLastRsId(doctor.getHospital().getId());

        JSONObject params = new JSONObject();
        try {
            params.put("UserrID", session.getUser().getEmail());
            params.put("DokterID", doctor.getId());
            params.put("RSID", doctor.getHospital().getId());
            // The schedule's single date supplies both TglJadwal and JamSlot through two format
            // patterns.
            params.put("TglJadwal", Utility.format(schedule.getDate(), "dd-MM-yyyy"));
            params.put("JamSlot", Utility.format(schedule.getDate(), "HH:mm"));
            params.put("JamMulaiPraktek", schedule.getJamMulai());
            params.put("NamaPasien", name);
            params.put("AlamatPasien", address);
            params.put("TglLahirPasien", Utility.format(birthDate, "dd-MM-yyyy"));
            params.put("NoHapePasien", phone);
            if (!patient.getNoMr().equals(""))
                params.put("NoMR",patient.getNoMr());
            if (bpjs) {
                params.put("NoSuratRujukan",noBpjsRujukan);
                params.put("NoBpjsRujukan",noBpjsRujukan);
            }

            // Without a last known location, both coordinates are sent as 0.0.
            Location lastKnowLocation = AppController.getInstance().lastKnownLocation;
            params.put("Longitude", lastKnowLocation != null ? lastKnowLocation.getLongitude() : 0.0);
            params.put("Latitude", lastKnowLocation != null ? lastKnowLocation.getLatitude() : 0.0);
        } catch (Exception e) {
            // Catches any exception here, including a null pointer from a missing schedule, doctor
            // or user, and shows its message instead of sending.
            Log.e(TAG, e.getMessage(), e);
            Snackbar.make(view, e.getMessage(), Snackbar.LENGTH_LONG).show();
            return;
        }

        // Each following step leaves the overlay on when it succeeds, so it stays visible until
        // getMessageTimeLine finishes; each request's error listener hides it.
        showLoading(true);
        String url = Utility.generateApiUrl("Booking/Save", new HashMap<String, String>());
        if (bpjs) url = Utility.generateApiUrl("Booking/SaveBpjs", new HashMap<String, String>());

        JsonObjectRequest request = new JsonObjectRequest(url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The booking response must carry BookingID, which threads through the
                        // rest of the chain as the timeline reference and the COVID booking key.
                        // The person is saved with an empty MR argument.
                        try {
                            savePasienHistori(view, name, address, Utility.format(birthDate, "dd-MM-yyyy"),
                                    phone, "", session.getUser().getEmail(), doctor.getHospital().getId(), response.getString("BookingID"),
                                    covid);
                        } catch (Exception e) {
                            showLoading(false);
                            messageBottomSheet(e.getMessage(),false);
                            Log.e(TAG, e.getMessage(), e);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showLoading(false);
                        String message = MessageParser.getVolleyErrorMessage(error);
                        messageBottomSheet(message,false);
                        Log.e(TAG, message, error);
                    }
                });

        AppController.getInstance().addToRequestQueue(request, TAG);
    }

    /**
     * Posts a delete for one timeline entry by its id; both the response and any error are
     * ignored.
     */
    private void removeHistoryFromServer(History history) {
        Map<String, String> params = new HashMap<>();
        params.put("timeLineID", history.getId());
        String url = Utility.generateApiUrl("TimeLine/Delete", params);

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        AppController.getInstance().addToRequestQueue(request, TAG);
    }

    /**
     * Adds the patient to the signed-in user's person list, then continues to the COVID step or
     * straight to the timeline message depending on isCovid. The response content is only logged.
     */
    private void savePasienHistori(final View view, final String name, final String address, String dateOfBirth, String phone,
                                   String noMr, String userId, String rsid, final String bookingId,
                                   final Boolean isCovid) {
        JSONObject params = new JSONObject();
        try {
            params.put("UserrID", userId);
            params.put("TglLahir", dateOfBirth);
            params.put("PasienName", name);
            params.put("Alamat", address);
            params.put("NoTelp", phone);
            params.put("RSID", rsid);
            params.put("NoMR", noMr);

        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            return;
        }

        Map<String, String> map = new HashMap<>();
        String url = Utility.generateApiUrl("Userr/AddPerson", map);

        CustomJsonArrayRequest request = new CustomJsonArrayRequest(Request.Method.POST, url, params,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            // The COVID examination id and tariff are read from Preferences when
                            // this response arrives, not when the booking was submitted.
                            if (isCovid)
                                submitPemeriksaanCovid(view, bookingId, Preferences.getIdPeriksaCovid(getBaseContext()), Preferences.getTarifCovid(getBaseContext()));
                            else
                                getMessageTimeLine(bookingId);

                            Log.e(TAG, response.toString());
                        } catch (Exception e) {
                            Snackbar.make(view, e.getMessage(), Snackbar.LENGTH_LONG).show();
                            Log.e(TAG, e.getMessage(), e);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showLoading(false);
                        String message = MessageParser.getVolleyErrorMessage(error);
                        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
                        Log.e(TAG, message, error);
                    }
                });

        AppController.getInstance().addToRequestQueue(request, TAG);
    }

    /**
     * Attaches the COVID examination to the booking. On failure, "Ulangi" sends only this step
     * again for the same booking.
     */
    private void submitPemeriksaanCovid(final View view, final String bookingId, String idPeriksaCovid, String tarifCovid) {
        JSONObject params = new JSONObject();
        try {
            params.put("BookingID", bookingId);
            params.put("PemeriksaanID", idPeriksaCovid);
            params.put("Tariff", tarifCovid);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            Snackbar.make(view, e.getMessage(), Snackbar.LENGTH_LONG).show();
            return;
        }

        Map<String, String> map = new HashMap<>();
        String url = Utility.generateApiUrl("BookingPemeriksaan/Add", map);

        JsonObjectRequest request = new JsonObjectRequest(url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // On success the same booking id moves on to the timeline lookup,
                            // which ends the chain.
                            getMessageTimeLine(bookingId);
                        } catch (Exception e) {
                            showLoading(false);
                            Snackbar.make(view, e.getMessage(), Snackbar.LENGTH_LONG).show();
                            Log.e(TAG, e.getMessage(), e);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showLoading(false);
                        String message = MessageParser.getVolleyErrorMessage(error);
                        // The retry reuses the captured view, booking id, examination id and
                        // tariff, so Preferences are not read again.
                        Snackbar.make(view, R.string.error_booking_failed, Snackbar.LENGTH_LONG)
                                .setAction("Ulangi", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        submitPemeriksaanCovid(view, bookingId, idPeriksaCovid, tarifCovid);
                                    }
                                })
                                .show();
                        Log.e(TAG, message, error);
                    }
                });

        AppController.getInstance().addToRequestQueue(request, TAG);
    }

    /**
     * Fetches the booking's timeline message of type "0" and turns it into an unread, undeleted
     * History with an empty id, which goes to ReservationResultActivity. This screen then
     * finishes, so back does not return to the submitted form.
     */
    public void getMessageTimeLine(String bookingId){

        Map<String, String> params = new HashMap<>();
        params.put("reffID", bookingId);
        params.put("msgType", "0");
        String url = Utility.generateApiUrl("TimeLine/GetData", params);
        showLoading(true);

        JsonObjectRequest request = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A null response is turned into an exception so it is reported
                            // through the same Snackbar path as parse errors.
                            if (response == null)
                                throw new NullPointerException("Response not found");

                            History history = new History();
                            history.setId("");
                            history.setTitle(getString(R.string.label_reservation_success));
                            // The server sends date and time separately. ":00" is appended so the
                            // pattern with seconds matches; for example, JamMsg "08:30" becomes
                            // "08:30:00".
                            String logDate = String.format("%s %s:00", response.getString("TglMsg"), response.getString("JamMsg"));
                            history.setDate(Utility.getDate(logDate, "dd-MM-yyyy HH:mm:ss"));
                            history.setDescription(response.getString("MsgText"));
                            history.setReferenceId(response.getString("ReffID"));
                            history.setRead(false);
                            history.setDeleted(false);

                           Intent intent = new Intent(ReservationFormPasienBaruActivity.this, ReservationResultActivity.class);
                            intent.putExtra("extra_history", history);
                            startActivity(intent);
                            finish();
                        } catch (Exception e) {
                            showLoading(false);
                            Snackbar.make(submitButton, e.getMessage(), Snackbar.LENGTH_LONG).show();
                            Log.e(TAG, e.getMessage(), e);
                        } finally {
                            // Runs on success too, right after finish() is requested, and again
                            // after the catch has already hidden the overlay.
                            showLoading(false);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showLoading(false);
                        String message = MessageParser.getVolleyErrorMessage(error);
                        Snackbar.make(submitButton, message, Snackbar.LENGTH_LONG).show();

                        Log.e(TAG, message, error);
                    }
                });
        AppController.getInstance().addToRequestQueue(request, TAG);

    }

    /**
     * Opens a date picker seeded from the field's current date, or from today when the field is
     * empty, and writes the picked date back in display format.
     */
    @OnClick(R.id.patient_birth_date)
    public void pickDate(View view) {
        Utility.hideKeyboard(this);

        final Calendar current = Calendar.getInstance();
        String dateString = patientBithDate.getText().toString();
        if (!dateString.equals("")) {
            Date date = Utility.getDate(dateString);
            current.setTime(date);
        }

        int yearNow = current.get(Calendar.YEAR);
        int monthNow = current.get(Calendar.MONTH);
        int dateNow = current.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dialog = new DatePickerDialog(this, android.R.style.Theme_Holo_Light_Dialog,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        current.set(year, month, dayOfMonth);
                        String date = Utility.format(current.getTime());
                        patientBithDate.setText(date);
                    }
                }, yearNow, monthNow, dateNow);
        dialog.setTitle(getString(R.string.datepicker_dialog_title));
        // The maximum is one second before now, so no day after today can be chosen.
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000);

        Window window = dialog.getWindow();
        // getWindow can return null, hence the check before setting the background.
        if (window != null) window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Shows a one-button dialog; the null listener on OK just dismisses it.
     */
    private void alert(String message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setIcon(R.mipmap.ic_launcher_trans);
        dialog.setTitle("Message");
        dialog.setMessage(message);
        dialog.setNegativeButton("OK", null);
        dialog.create().show();
    }

    /**
     * Both the overlay and the submit button follow this flag. INVISIBLE rather than GONE keeps
     * the overlay's space in the layout.
     */
    private void showLoading(Boolean loading) {
        loadingLayout.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
        submitButton.setEnabled(!loading);
    }

    /**
     * Only results for RC_BARCODE_CAPTURE are handled here. A successful scan with data copies the
     * barcode's display value into the referral field and, when it is non-empty, into the
     * session's last hospital value.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_BARCODE_CAPTURE){
            if(resultCode == CommonStatusCodes.SUCCESS)  {
                if (data != null) {
                    Barcode barcode = data.getParcelableExtra("Barcode");
                    noBpjs.setText(barcode.displayValue);
                    if (!barcode.displayValue.equals(""))
                    session.setLastRs(barcode.displayValue);
                }
            }
        }
        else super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Loads the signed-in user's saved persons into listPatientHistory; TglLahir arrives as
     * dd-MM-yyyy and goes through formatTgl2 before parsing.
     */
    private void getListHistoryPasien() {
        User user = session.getUser();

        Map<String, String> params = new HashMap<>();
        params.put("userrID", user.getEmail());

        String url = Utility.generateApiUrl("Userr/ListPerson", params);

        JsonArrayRequest request = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            listPatientHistory.clear();
                            int  i = 0;
                            for (i = 0; i < response.length(); i++) {
                                JSONObject object = response.getJSONObject(i);
                                PatientHistory patientHistory = new PatientHistory();
                                patientHistory.setName(object.getString("PasienName"));
                                patientHistory.setAddress(object.getString("Address"));
                                patientHistory.setNoMr(object.getString("NoMR"));
                                patientHistory.setHandphone(object.getString("NoTelp"));
                                String birthDate = object.getString("TglLahir");
                                patientHistory.setDateOfBirth(Utility.getDate(formatTgl2(birthDate)));
                                listPatientHistory.add(patientHistory);
                            }

                            // i equals the number of rows parsed, so the section is shown only
                            // when at least one person came back. A parse error jumps to the catch
                            // before this check, keeping the rows already added.
                            if(i>0){
                                relDataUtama.setVisibility(View.VISIBLE);
                            }

                        } catch (Exception e) {
                            Log.e(TAG, e.getMessage(), e);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String message = MessageParser.getVolleyErrorMessage(error);
                        Snackbar.make(submitButton, message, Snackbar.LENGTH_LONG).show();
                        Log.e(TAG, message, error);
                    }
                });

        AppController.getInstance().addToRequestQueue(request, TAG);
    }

    /**
     * Works like formatTgl but for dd-MM-yyyy input: day from 0–1, month from 3–4, year from 6–9.
     * A month text of "12" becomes 11 for Calendar, and input shorter than ten characters throws.
     */
    public static String formatTgl2(String tglLahir) {
        Calendar calendar = Calendar.getInstance();
        int tahun = Integer.parseInt(tglLahir.substring(6, 10));
        int bulan = Integer.parseInt(tglLahir.substring(3, 5));
        int tgl = Integer.parseInt(tglLahir.substring(0, 2));
        calendar.set(tahun, bulan -1, tgl);
        return Utility.format(calendar.getTime());
    }

}
