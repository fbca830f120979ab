/*
 * Books a video-call consultation for a patient and doctor passed in through the launching Intent,
 * running a chain of server requests before opening the result screen. onCreate reads the doctor,
 * schedule, patient and flags from extras, adds the doctor info fragment and fills the patient and
 * price views. The user must pick an account through the account picker; onActivityResult stores
 * it in id_prov, jenis and no_rek, which submitReservation checks and payment sends. The chain
 * runs submitReservation, then BookingVidCall with the returned BookingID, then payment to create
 * a virtual-account bill, then getMessageTimeLine, which builds a History and starts
 * ReservationResultActivity. Each step starts only from the previous step's success callback on
 * the Volley queue, and the loading overlay is shown on submit and hidden when a step's response
 * or error handler ends the chain.
 */
package com.jaldavex.hidok.activity;

import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.snackbar.Snackbar;
import com.jaldavex.hidok.AppConfig;
import com.jaldavex.hidok.AppController;
import com.jaldavex.hidok.R;
import com.jaldavex.hidok.entity.Doctor;
import com.jaldavex.hidok.entity.History;
import com.jaldavex.hidok.entity.Patient;
import com.jaldavex.hidok.entity.Schedule;
import com.jaldavex.hidok.fragment.DoctorInfoFragment;
import com.jaldavex.hidok.helper.MessageParser;
import com.jaldavex.hidok.helper.Preferences;
import com.jaldavex.hidok.helper.Utility;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReservationTelemedicineActivity extends BaseActivity  {
    /**
     * Used both as the log tag and as the tag on every Volley request this screen queues.
     */
    private static final String TAG = ReservationTelemedicineActivity.class.getSimpleName();
    /**
     * Not referenced in this class. The account picker's request code is
     * AppConfig.REQUEST_REKENING_CODE.
     */
    private static final int RC_BARCODE_CAPTURE = 9001;

    @BindView(R.id.loading_layout) RelativeLayout loadingLayout;
    @BindView(R.id.submit_reservation) Button submitButton;
    @BindView(R.id.nama) TextView nama;
    @BindView(R.id.tglLahir) TextView tglLahir;
    @BindView(R.id.alamat) TextView alamat;
    @BindView(R.id.telp) TextView telp;
    @BindView(R.id.harga) TextView harga;
    @BindView(R.id.layRek) LinearLayout btnPilihRek;
    @BindView(R.id.txtRek) TextView txtNoRek;

    private Doctor doctor;
    private String noRujukan;
    private String rsid;
    /**
     * Chooses the Booking/SaveBpjs endpoint and adds the referral number fields in
     * submitReservation.
     */
    private boolean bpjs;
    /**
     * Only forwarded, to DoctorInfoFragment and to ReservationResultActivity.
     */
    private boolean covid;
    private Patient patient;
    private boolean isPasienBaru;
    private String lynInternal;
    private String sex = "";
    private Schedule schedule;

    /**
     * Account chosen in the account picker, filled by onActivityResult; empty strings mean no
     * account yet, and an empty no_rek blocks submitReservation.
     */
    String id_prov = "";
    String nm_prov = "";
    String jenis = "";
    String atas_nama = "";
    String no_rek = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_telemedicine);
        // Binding must follow setContentView so the bound views exist in the inflated layout.
        ButterKnife.bind(this);

        // The extras are read without null checks, and doctor, schedule and patient are
        // dereferenced later in this method and in every request builder.
        doctor = (Doctor) getIntent().getSerializableExtra("extra_doctor");
        schedule = (Schedule) getIntent().getSerializableExtra("extra_treatment_date");
        bpjs = getIntent().getBooleanExtra("extra_bpjs", false);
        rsid = getIntent().getStringExtra("extra_rsid");
        noRujukan = getIntent().getStringExtra("extra_no_kartu_rujukan");
        isPasienBaru = getIntent().getBooleanExtra("extra_pasien_baru", false);
        lynInternal = getIntent().getStringExtra("extra_layanan_internal");
        covid = getIntent().getBooleanExtra("extra_covid", false);

        patient = (Patient) getIntent().getSerializableExtra("extra_patient");
        // Only on first creation; after a restore the fragment manager re-adds the saved fragment,
        // so adding here too would stack a second copy.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putSerializable("extra_doctor", doctor);
            args.putSerializable("extra_treatment_date", schedule);
            args.putString("extra_layanan_internal", lynInternal);
            args.putBoolean("extra_covid", covid);

            DoctorInfoFragment fragment = new DoctorInfoFragment();
            fragment.setArguments(args);
            getFragmentManager().beginTransaction()
                    .add(R.id.info_doctor_and_schedule, fragment)
                    .commit();
        }
        showLoading(false);
        nama.setText(patient.getName());
        tglLahir.setText(Utility.format(patient.getDateOfBirth()));
        alamat.setText(patient.getAddress());
        telp.setText(patient.getHandphone());
        // getTarifVcall must hold a numeric string or parseDouble throws; for example "150000"
        // becomes "150,000" with an English locale's grouping separator, shown as "Rp. 150,000,-".
        String price = new DecimalFormat("#,###")
                .format(Double.parseDouble(doctor.getTarifVcall()));
        harga.setText("Rp. "+price+",-");
    }

    /**
     * Hiding uses INVISIBLE, not GONE, so the overlay keeps its layout space.
     */
    private void showLoading(Boolean showLoading){
        if(showLoading){
            loadingLayout.setVisibility(View.VISIBLE);
        }else{
            loadingLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes this screen rather than navigating to a parent.
        if (item.getItemId() == android.R.id.home){
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The account label and its surrounding row both open the same picker.
     */
    @OnClick(R.id.txtRek)
    void openRek2(){
        pilihRekening();
    }

    @OnClick(R.id.layRek)
    void openRek(){
        pilihRekening();
    }

    void pilihRekening(){
        Intent intent = new Intent(this, RekeningActivity.class);
        // The request code must match the check in onActivityResult, or the chosen account is ignored.
        startActivityForResult(intent, AppConfig.REQUEST_REKENING_CODE);
        // The slide-in transition is skipped only below API level 5.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            overridePendingTransition(R.anim.slide_in_right, R.anim.stay);
        }
    }

    /**
     * Only a RESULT_OK result from the account picker changes the account; a cancelled pick leaves
     * the previous choice in place.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == AppConfig.REQUEST_REKENING_CODE){
            if(resultCode == RESULT_OK){
                id_prov = data.getStringExtra("provider_id");
                nm_prov = data.getStringExtra("prov_name");
                jenis = data.getStringExtra("jenis_rek");
                atas_nama = data.getStringExtra("an_rek");
                no_rek = data.getStringExtra("no_rek");
                // A blank provider name, type or number counts as no selection: no_rek is cleared
                // so submit is blocked and the label is emptied, while atas_nama and nm_prov keep
                // the returned values.
                if(nm_prov.trim().equals("")
                        || jenis.trim().equals("")
                        || no_rek.trim().equals("")){
                    no_rek = "";
                    jenis = "";
                    id_prov = "";
                    txtNoRek.setText("");
                }else{
                    txtNoRek.setText(nm_prov + "\n"+"Nama Rek : "+atas_nama+"\nNo. Rek : "+no_rek);
                }
            }
        }
    }

    @OnClick(R.id.submit_reservation)
    void submitReservation(final View view){
        String name = patient.getName();
        String address = patient.getAddress();
        String handphone = patient.getHandphone();
        String bpjsNumber = patient.getBpjsIdNumber();
        String noMr = patient.getNoMr();
        Date birthDate = patient.getDateOfBirth();

        String cekPay = txtNoRek.getText().toString();
        // The check uses no_rek, not the label text; a blank number stops here before any request
        // or overlay.
        if(no_rek.trim().equals("")){
            Snackbar.make(view, "Metode bayar kosong", Snackbar.LENGTH_SHORT).show();
            return;
        }

        JSONObject param = new JSONObject();
        try {
            param.put("UserrID", session.getUser().getEmail());
            param.put("DokterID", doctor.getId());
            param.put("RSID", doctor.getHospital().getId());
            // Date and slot time both come from the schedule's single Date, split into a day-first
            // date and a 24-hour time.
            param.put("TglJadwal", Utility.format(schedule.getDate(), "dd-MM-yyyy"));
            param.put("JamSlot", Utility.format(schedule.getDate(), "HH:mm"));
            param.put("JamMulaiPraktek", schedule.getJamMulai());
            param.put("NamaPasien", name);
            param.put("AlamatPasien", address);
            param.put("TglLahirPasien", Utility.format(birthDate, "dd-MM-yyyy"));
            param.put("NoHapePasien", handphone);
            param.put("AppID", "com.jaldavex.hidok");
            // The medical record number is sent only when the patient has a non-empty one.
            if(!patient.getNoMr().equals("")){
                param.put("NoMR", patient.getNoMr());
            }
            // For BPJS bookings the patient's BPJS number fills both referral fields.
            if(bpjs) {
                param.put("NoSuratRujukan", bpjsNumber);
                param.put("NoBpjsRujukan", bpjsNumber);
            }

            Location location = AppController.getInstance().lastKnownLocation;
            // Without a last known location both coordinates are sent as 0.
            param.put("Longitude", location != null ? location.getLongitude() : 0);
            param.put("Latitude", location != null ? location.getLatitude() : 0);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            Snackbar.make(view, e.getMessage(), Snackbar.LENGTH_SHORT).show();
            return;
        }

        // Shown only after the body is built, so the early returns above need no hiding.
        showLoading(true);

        String url = Utility.generateApiUrl("Booking/Save", new HashMap<>());
        if(bpjs) {
            url = Utility.generateApiUrl("Booking/SaveBpjs", new HashMap<>());
        }

        // With a JSON body this Volley constructor sends a POST.
        JsonObjectRequest request = new JsonObjectRequest(
                url,
                param,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(final JSONObject bookingResponse) {
                        try {
                            // A response without BookingID throws into the catch below, which
                            // hides the overlay and shows the message.
                            BookingVidCall(view, bookingResponse.getString("BookingID"));

                        } catch (Exception e) {
                            showLoading(false);
                            Snackbar.make(view, e.getMessage(), Snackbar.LENGTH_SHORT).show();
                            Log.e(TAG, e.getMessage(), e);

                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showLoading(false);
                        String errorMessage = MessageParser.getVolleyErrorMessage(error);
                        Snackbar.make(view, errorMessage, Snackbar.LENGTH_SHORT)
                                .setAction("Ulangi", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        submitReservation(v);
                                    }
                                })
                                .show();
                        Log.e(TAG, errorMessage, error);
                    }
                });

        AppController.getInstance().addToRequestQueue(request, TAG);
    }

    /**
     * Second step: links the video-call tariff to the saved booking, and on success builds a
     * one-item bill list and passes it to payment.
     */
    private void BookingVidCall(View view, String bookingId) {
        JSONObject param = new JSONObject();
        try {
            param.put("BookingID", bookingId);
            param.put("TarifDokterVidCallID", doctor.getId());
            param.put("TarifDokterVidCallNilai", doctor.getTarifVcall());
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            return;
        }

        String url = Utility.generateApiUrl("BookingVidCall/Create", new HashMap<>());
        JsonObjectRequest request = new JsonObjectRequest(
                url,
                param,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject bookingVidCallResponse) {
                        try {
                            // One item whose Amount is the doctor's tariff, the same value payment
                            // sends as TotalAmount.
                            JSONArray listBarang = new JSONArray();
                            JSONObject itemBarang = new JSONObject();
                            try {
                                itemBarang.put("Description", "Konsultasi online");
                                itemBarang.put("Amount", doctor.getTarifVcall());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            listBarang.put(itemBarang);
                            // The bill reference is the BookingID echoed in this response, not the
                            // bookingId argument.
                            payment(view,
                                    bookingVidCallResponse.getString("BookingID"),
                                    listBarang, patient.getName(),
                                    patient.getAddress(),
                                    patient.getHandphone());

                        } catch (Exception e) {
                            showLoading(false);
                            Snackbar.make(view, e.getMessage(), Snackbar.LENGTH_SHORT).show();
                            Log.e(TAG, e.getMessage(), e);
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failure here only hides the overlay and logs; no message or retry is
                        // offered, unlike the other steps.
                        showLoading(false);
                        String errorMessage = MessageParser.getVolleyErrorMessage(error);
                        Log.e(TAG, errorMessage, error);
                    }
                });

        AppController.getInstance().addToRequestQueue(request, TAG);
    }

    /**
     * Third step: requests a virtual-account bill for the booking, charged through the provider
     * and account type chosen in the picker.
     */
    private void payment(final View view, final String BookingID, final JSONArray listItem, String memberName, String memberAddress, String phone) {
        JSONObject param = new JSONObject();
        try {
            param.put("UserrID", session.getUser().getEmail());
            param.put("RSID", doctor.getHospital().getId());
            param.put("BillReffID", BookingID);
            // ProviderID and jenis are the values stored by onActivityResult; submitReservation
            // checked only no_rek.
            param.put("ProviderID", id_prov);
            // TotalAmount is the doctor's video-call tariff, the one item of listItem.
            param.put("TotalAmount", doctor.getTarifVcall());
            param.put("ListItem", listItem);
            param.put("MemberName", memberName);
            param.put("MemberAddress1", memberAddress);
            // Second address line and city are always sent empty.
            param.put("MemberAddress2", "");
            param.put("MemberCity", "");
            param.put("PhoneNo", phone);
            param.put("jenis", jenis);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            Snackbar.make(view, e.getMessage(), Snackbar.LENGTH_SHORT).show();
            return;
        }

        String url = Utility.generateApiUrl("Payment/CreateVABill", new HashMap<>());
        JsonObjectRequest request = new JsonObjectRequest(
                url,
                param,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A response without VANumber throws before anything is stored, and
                            // the catch hides the overlay.
                            String VANumber =  response.getString("VANumber");
                            // The VA number and tariff are stored through Preferences before the
                            // final step is requested.
                            Preferences.setVirtualAccount(getBaseContext(), VANumber);
                            Preferences.setTarifCovid(getBaseContext(), doctor.getTarifVcall());
                            getMessageTimeLine(BookingID);

                        } catch (Exception e) {
                            showLoading(false);
                            Snackbar.make(view, e.getMessage(), Snackbar.LENGTH_SHORT).show();
                            Log.e(TAG, e.getMessage(), e);

                        }
                    }


                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showLoading(false);
                        String errorMessage = MessageParser.getVolleyErrorMessage(error);
                        // The Snackbar shows a fixed string resource; the parsed error text is
                        // only logged.
                        Snackbar.make(view, R.string.error_booking_failed, Snackbar.LENGTH_SHORT)
                                .setAction("Ulangi", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // This retry sends only the bill again for the same booking.
                                        payment(view, BookingID, listItem, memberName, memberAddress, phone);
                                    }
                                })
                                .show();
                        Log.e(TAG, errorMessage, error);
                    }
                });

        AppController.getInstance().addToRequestQueue(request, TAG);
    }


    /**
     * Final step: fetches the timeline message for the booking with msgType 0 and turns it into a
     * History for the result screen.
     */
    public void getMessageTimeLine(final String BookingID) {
        Map<String, String> param = new HashMap<>();
        param.put("reffID", BookingID);
        param.put("msgType", "0");

        String url = Utility.generateApiUrl("TimeLine/GetData", param);
        showLoading(true);
        // With a null body this Volley constructor sends a GET, so the parameters travel in the
        // URL built above.
        JsonObjectRequest request = new JsonObjectRequest(
                url,
                null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A null response is turned into an exception so the catch reports it
                            // like any parse failure.
                            if (response == null) throw new NullPointerException("Response not found");

                            History history = new History();
                            // The id is left empty; the reference id below links the entry to the
                            // booking.
                            history.setId("");
                            history.setTitle(getString(R.string.label_reservation_success));
                            // Seconds are fixed at 00, so the joined text fits the parse pattern
                            // only when TglMsg is day-month-year and JamMsg is hours and minutes.
                            String dateResponse = String.format("%s %s:00", response.getString("TglMsg"), response.getString("JamMsg"));
                            Date bookingDate = Utility.getDate(dateResponse, "dd-MM-yyyy HH:mm:ss");
                            history.setDate(bookingDate);
                            history.setDescription(response.getString("MsgText"));
                            history.setReferenceId(response.getString("ReffID"));
                            history.setRead(false);
                            history.setDeleted(false);


                            Intent intent = new Intent(ReservationTelemedicineActivity.this, ReservationResultActivity.class);
                            intent.putExtra("extra_history", history);
                            intent.putExtra("extra_covid", covid);
                            intent.putExtra("extra_vicall", doctor.getIsVcall());
                            startActivity(intent);
                            // Finishing removes the form from the back stack, so Back from the
                            // result screen does not return here.
                            finish();

                        } catch (Exception e) {
                            showLoading(false);
                            Snackbar.make(submitButton, e.getMessage(), Snackbar.LENGTH_SHORT).show();
                            Log.e(TAG, e.getMessage(), e);

                        } finally {
                            showLoading(false);
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors are anchored to submitButton because this method receives no
                        // view.
                        showLoading(false);
                        String errorMessage = MessageParser.getVolleyErrorMessage(error);
                        Snackbar.make(submitButton, errorMessage, Snackbar.LENGTH_SHORT).show();
                        Log.e(TAG, errorMessage, error);
                    }
                });

        AppController.getInstance().addToRequestQueue(request, TAG);
    }

}
