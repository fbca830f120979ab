/*
 * Walks the video-call booking of a signed-in patient: doctor search, doctor schedule, questions,
 * patient choice, reservation form, the telemedicine confirmation with a bank account for a
 * virtual-account bill, and the result page. The test takes each screen's launched intent with
 * expect and starts the screen by hand. It then compares the bookings and bills the stub server
 * recorded with what the pages show. Shorter tests start the confirmation directly from
 * telemedicineOf's intent to cover a missing account choice and a failed bill, and one checks that
 * a doctor without a video-call tariff keeps the plain submit.
 */
package com.jaldavex.hidok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.jaldavex.hidok.activity.DoctorActivity;
import com.jaldavex.hidok.activity.DoctorSearchActivity;
import com.jaldavex.hidok.activity.HomeMenuActivity;
import com.jaldavex.hidok.activity.ProfilePasienListActivity;
import com.jaldavex.hidok.activity.QuestionActivity;
import com.jaldavex.hidok.activity.RekeningActivity;
import com.jaldavex.hidok.activity.ReservationFormActivity;
import com.jaldavex.hidok.activity.ReservationResultActivity;
import com.jaldavex.hidok.activity.ReservationTelemedicineActivity;
import com.jaldavex.hidok.activity.StartReservationActivity;
import com.jaldavex.hidok.entity.Doctor;
import com.jaldavex.hidok.entity.Patient;
import com.jaldavex.hidok.helper.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;

import stub.StubServer;

public class TelemedicineTest extends AppTestBase {

    /**
     * Every test here starts signed in as the patient and with fine location already granted to
     * the application.
     */
    @Before
    public void signInWithLocation() {
        signedInAsPasien();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void videoCallBookingFromHomePaysByVirtualAccount() throws Exception {
        StartReservationActivity menu = follow(start(HomeMenuActivity.class, null), R.id.menu_reservasi, StartReservationActivity.class);
        DoctorSearchActivity search = follow(menu, R.id.card_booking_non_bpjs, DoctorSearchActivity.class);
        // The doctor is chosen from the suggestions for "Andi", and a working day is set as
        // treatment date before the search is submitted.
        pickSuggestion(search, "Andi", "dr. Andi Wijaya, Sp.PD");
        pickDate(search.findViewById(R.id.edit_treatment_date), workday());
        search.findViewById(R.id.submit_search_doctor).performClick();
        DoctorActivity doctor = start(DoctorActivity.class, expect(search, DoctorActivity.class));
        // The doctor page fills in from the server, and its layout turns visible once it has; only
        // then is there a slot for firstSlot to take.
        waitUntil(() -> doctor.findViewById(R.id.page_layout).getVisibility() == View.VISIBLE);

        QuestionActivity question = start(QuestionActivity.class, firstSlot(doctor));
        ProfilePasienListActivity patients = follow(question, R.id.btnSudah, ProfilePasienListActivity.class);
        RecyclerView list = patients.findViewById(R.id.recycler_view_history);
        // The signed-in patient has exactly one profile, so the list must reach one row before
        // that row is tapped.
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        row(list, 0).findViewById(R.id.card_history_item).performClick();
        ReservationFormActivity form = start(ReservationFormActivity.class, expect(patients, ReservationFormActivity.class));
        // The form's mr/GetPatientName request is awaited and the rest settled before the layout
        // is read. For a doctor with a video-call tariff the video-call card and layout show and
        // the plain submit is hidden.
        waitUntil(() -> StubServer.lastRequest("mr/GetPatientName") != null);
        settle();
        assertEquals(View.VISIBLE, form.findViewById(R.id.card_vc).getVisibility());
        assertEquals(View.VISIBLE, form.findViewById(R.id.lay_vc).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.submit_reservation).getVisibility());

        EditText phone = form.findViewById(R.id.patient_phone);
        // An empty phone must stop the video-call tap with the phone error and start nothing. The
        // valid number then lets the same tap open the confirmation.
        phone.setText("");
        form.findViewById(R.id.card_vc).performClick();
        settle();
        assertTrue(text(form.getWindow().getDecorView()).contains(form.getString(R.string.error_patient_phone)));
        assertNull(next(form));
        phone.setText("081234567890");
        form.findViewById(R.id.card_vc).performClick();

        ReservationTelemedicineActivity confirm = start(ReservationTelemedicineActivity.class, expect(form, ReservationTelemedicineActivity.class));
        String shown = text(confirm.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Siti Aminah"));
        assertTrue(shown, shown.contains("dr. Andi Wijaya, Sp.PD"));
        // The tariff 150000 is shown as "Rp. 150,000,-" on this page.
        assertTrue(shown, shown.contains("Rp. 150,000,-"));

        // The stub lists two accounts: position 0 is BNI, and position 1, used in the next test,
        // is Mandiri.
        chooseAccount(confirm, 0);
        assertTrue(text(confirm.findViewById(R.id.txtRek)).contains("Bank BNI"));
        confirm.findViewById(R.id.submit_reservation).performClick();

        ReservationResultActivity result = start(ReservationResultActivity.class, expect(confirm, ReservationResultActivity.class));
        // The last recorded bill and booking: the bill refers to the booking by its id and goes
        // through BNI for 150000, and the booking's video-call part carries tariff id D001.
        Map<String, Object> bill = last(StubServer.bills());
        Map<String, Object> booking = last(StubServer.bookings());
        assertEquals(booking.get("BookingID"), bill.get("BillReffID"));
        assertEquals("BNI", bill.get("ProviderID"));
        assertEquals("150000", bill.get("Amount"));
        assertEquals("D001", ((Map<?, ?>) booking.get("VidCall")).get("TarifDokterVidCallID"));
        assertEquals(View.VISIBLE, result.findViewById(R.id.result_payment).getVisibility());
        // The result page shows the bill's VA number, the same amount in a second format, "Rp.
        // 150,000.00", and a description that contains the number.
        assertEquals(bill.get("VANumber"), text(result.findViewById(R.id.result_va)).trim());
        assertEquals("Rp. 150,000.00", text(result.findViewById(R.id.result_amount)).trim());
        assertTrue(text(result.findViewById(R.id.result_description)).contains((String) bill.get("VANumber")));
    }

    @Test
    public void noAccountChosenStopsTheSubmitAndBackWithoutChoiceClearsIt() throws Exception {
        // The earlier booking screens are skipped here, so the hospital id the confirmation reads
        // is set in the session by hand.
        new SessionManager(RuntimeEnvironment.getApplication()).setLastRsId("RSICS");
        ReservationTelemedicineActivity confirm = start(ReservationTelemedicineActivity.class, telemedicineOf("150000"));
        View submit = confirm.findViewById(R.id.submit_reservation);
        // With no account chosen, submit is refused with the empty payment method message.
        submit.performClick();
        shows(confirm, "Metode bayar kosong");

        chooseAccount(confirm, 1);
        assertTrue(text(confirm.findViewById(R.id.txtRek)).contains("Bank Mandiri"));
        // The account list is opened again and left with back, so no choice is made. The result
        // handed back must clear the Mandiri choice, and submit must again be refused with no
        // booking saved and nothing started.
        confirm.findViewById(R.id.layRek).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(confirm).getNextStartedActivityForResult();
        next(confirm); // the same start, off the plain list
        RekeningActivity accounts = start(RekeningActivity.class, picker.intent);
        accounts.onBackPressed();
        shadowOf(confirm).receiveResult(picker.intent, shadowOf(accounts).getResultCode(), shadowOf(accounts).getResultIntent());
        assertEquals("", text(confirm.findViewById(R.id.txtRek)).trim());
        submit.performClick();
        shows(confirm, "Metode bayar kosong");
        assertNull(StubServer.lastRequest("Booking/Save"));
        assertNull(next(confirm));
    }

    @Test
    public void aFailedBillIsSentAgainAloneWithTheTariffAsItsTotal() throws Exception {
        new SessionManager(RuntimeEnvironment.getApplication()).setLastRsId("RSICS");
        ReservationTelemedicineActivity confirm = start(ReservationTelemedicineActivity.class, telemedicineOf("150000"));
        chooseAccount(confirm, 0);
        // Bookings are counted first so the retry can be checked to add no second booking.
        int bookings = StubServer.bookings().size();
        // The stub fails only the next bill request. After submit, the "Ulangi" action sends the
        // bill again. The booking count grows by one in all, and the bill sent again carries the
        // tariff 150000 as its TotalAmount.
        StubServer.failNext("Payment/CreateVABill");
        confirm.findViewById(R.id.submit_reservation).performClick();
        tapAction(confirm, "Ulangi");
        expect(confirm, ReservationResultActivity.class);
        assertEquals(bookings + 1, StubServer.bookings().size());
        assertEquals("150000", params("Payment/CreateVABill").get("TotalAmount"));
    }

    @Test
    public void doctorWithoutTariffKeepsThePlainSubmit() throws Exception {
        // A non-BPJS search for dr. Rina; no date is picked before submitting.
        DoctorSearchActivity search = start(DoctorSearchActivity.class, new Intent().putExtra("extra_bpjs", false));
        pickSuggestion(search, "Rina", "dr. Rina Kartika, Sp.A");
        search.findViewById(R.id.submit_search_doctor).performClick();
        Intent opened = expect(search, DoctorActivity.class);
        // The tariff lookup is sent with the doctor's display name as its id.
        assertEquals("dr. Rina Kartika, Sp.A", params("VicallTarifDokter/GetData").get("id"));
        Doctor doctor = (Doctor) opened.getSerializableExtra("extra_doctor");
        // The doctor handed on has no tariff, so getIsVcall is false.
        assertFalse(doctor.getIsVcall());

        // The form is started by hand with the doctor, a slot, the hospital id and the
        // medical-record flag off. The plain submit must show and the video-call layout must stay
        // hidden.
        ReservationFormActivity form = start(ReservationFormActivity.class, new Intent()
                .putExtra("extra_doctor", doctor).putExtra("extra_treatment_date", slot())
                .putExtra("extra_rsid", "RSICS").putExtra("extra_disable_mr", false));
        assertEquals(View.VISIBLE, form.findViewById(R.id.submit_reservation).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.lay_vc).getVisibility());
    }

    /** Opens the account list from the payment row, taps the row at this position and hands the choice back. */
    private static void chooseAccount(ReservationTelemedicineActivity confirm, int position) throws Exception {
        confirm.findViewById(R.id.layRek).performClick();
        // The list is started for a result. The same intent is later handed to receiveResult so
        // the confirmation matches it to its request.
        ShadowActivity.IntentForResult picker = shadowOf(confirm).getNextStartedActivityForResult();
        next(confirm); // the same start, off the plain list
        assertEquals(RekeningActivity.class.getName(), picker.intent.getComponent().getClassName());
        RekeningActivity accounts = start(RekeningActivity.class, picker.intent);
        RecyclerView list = accounts.findViewById(R.id.rv_rek);
        // The stub serves two accounts, and waiting for both rows makes positions 0 and 1 valid.
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        row(list, position).findViewById(R.id.card_item).performClick();
        // Tapping a row finishes the list with its choice. The result code and intent are read off
        // the list's shadow and passed to the confirmation as its activity result.
        assertTrue(accounts.isFinishing());
        shadowOf(confirm).receiveResult(picker.intent, shadowOf(accounts).getResultCode(), shadowOf(accounts).getResultIntent());
    }

    /**
     * Builds the confirmation's intent directly: dr. Andi at the given tariff, a slot, hospital
     * RSICS, and a patient whose name, address, phone and record number the page can show.
     */
    private static Intent telemedicineOf(String tariff) {
        Doctor doctor = andi(tariff);
        Patient patient = new Patient();
        patient.setName("Siti Aminah");
        patient.setAddress("Jl. Melati No. 5, Sidoarjo");
        patient.setHandphone("081234567890");
        patient.setDateOfBirth(workday().getTime());
        patient.setBpjsIdNumber("");
        patient.setNoMr("00123456");
        return new Intent().putExtra("extra_doctor", doctor).putExtra("extra_treatment_date", slot())
                .putExtra("extra_rsid", "RSICS").putExtra("extra_patient", patient);
    }
}
