/*
 * Drives the COVID test and vaccine bookings under Robolectric against the stub server. The
 * reservation card and the vaccine menu open the same search screen; a hospital or doctor and a
 * date bring up exams, and tapping one leads through a doctor screen, a time slot and a patient
 * form to a booking. Each booking is made with the first exam-add call set to fail, so the retry
 * action must succeed and leave exactly one new booking. Other tests check refusals: no name, a
 * hospital without exams and an exam without a schedule.
 */
package com.jaldavex.hidok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaldavex.hidok.activity.DoctorActivity;
import com.jaldavex.hidok.activity.DoctorSearchCovidActivity;
import com.jaldavex.hidok.activity.HomeMenuActivity;
import com.jaldavex.hidok.activity.ProfilePasienListActivity;
import com.jaldavex.hidok.activity.QuestionActivity;
import com.jaldavex.hidok.activity.ReservationFormActivity;
import com.jaldavex.hidok.activity.ReservationFormPasienBaruActivity;
import com.jaldavex.hidok.activity.ReservationResultActivity;
import com.jaldavex.hidok.activity.StartReservationActivity;
import com.jaldavex.hidok.helper.Utility;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import stub.StubServer;

public class CovidTest extends AppTestBase {

    /**
     * Runs before each test: signed in as a patient with location allowed, ahead of any screen
     * being started.
     */
    @Before
    public void signInWithLocation() {
        signedInAsPasien();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void covidTestFromHomeListsExamsAndBooksReturningPatientWithTheExam() throws Exception {
        StartReservationActivity menu = follow(start(HomeMenuActivity.class, null), R.id.menu_reservasi, StartReservationActivity.class);
        DoctorSearchCovidActivity search = follow(menu, R.id.card_booking_covid, DoctorSearchCovidActivity.class);
        RecyclerView exams = insanTomorrow(search);
        // Row texts are joined in adapter order; each exam shows its name and price line.
        assertEquals("Swab Antigen\nRp. 150,000,-\nSwab PCR\nRp. 750,000,-\n", rows(exams));

        row(exams, 0).findViewById(R.id.card_covid).performClick();
        // The doctor screen starts asynchronously after the tap, so its intent is polled for.
        DoctorActivity doctor = start(DoctorActivity.class, waitNext(search));
        // The page layout turns visible once the doctor's data has arrived, so labels are read
        // only after that.
        waitUntil(() -> doctor.findViewById(R.id.page_layout).getVisibility() == View.VISIBLE);
        assertEquals("Tim Swab & Vaksin", label(doctor, R.id.text_doctor_name));
        assertEquals("Laboratorium", label(doctor, R.id.text_doctor_specialization));

        QuestionActivity question = start(QuestionActivity.class, firstSlot(doctor));
        ProfilePasienListActivity patients = follow(question, R.id.btnSudah, ProfilePasienListActivity.class);
        RecyclerView list = patients.findViewById(R.id.recycler_view_history);
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        // settle lets pending work finish so the view holder for position 0 exists before it is
        // clicked.
        settle();
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.card_history_item).performClick();
        ReservationFormActivity form = start(ReservationFormActivity.class, expect(patients, ReservationFormActivity.class));
        // The form asks the server for the patient name; waiting for that request and settling
        // means the form is filled before submit.
        waitUntil(() -> StubServer.lastRequest("mr/GetPatientName") != null);
        settle();
        // The booking count is taken before submit and the first exam-add call is set to fail, so
        // tapping Ulangi on the error must retry and add exactly one booking.
        int bookings = StubServer.bookings().size();
        StubServer.failNext("BookingPemeriksaan/Add");
        form.findViewById(R.id.submit_reservation).performClick();
        tapAction(form, "Ulangi");

        ReservationResultActivity result = start(ReservationResultActivity.class, expect(form, ReservationResultActivity.class));
        assertTrue(text(result.findViewById(R.id.result_description)).contains("Reservasi"));
        Map<String, Object> added = params("BookingPemeriksaan/Add");
        assertEquals("PM01", added.get("PemeriksaanID"));
        // The tariff is compared through String.valueOf so the check holds whether the stub stored
        // it as text or a number.
        assertEquals("150000", String.valueOf(added.get("Tariff")));
        assertEquals(bookings + 1, StubServer.bookings().size());
        Map<String, Object> booking = last(StubServer.bookings());
        assertEquals("D004", booking.get("DokterID"));
        // The booking's schedule date is tomorrow in dd-MM-yyyy form, matching the date picked on
        // search.
        assertEquals(Utility.format(tomorrow().getTime(), "dd-MM-yyyy"), booking.get("TglJadwal"));
        assertEquals("Siti Aminah", booking.get("NamaPasien"));
        // The booking lists its exams; the first entry carries the chosen exam's id.
        assertEquals("PM01", ((Map<?, ?>) ((List<?>) booking.get("Pemeriksaan")).get(0)).get("PemeriksaanID"));
    }

    @Test
    public void vaccineFromHomeListsVaccinesAndBooksNewPatientWithTheVaccine() throws Exception {
        DoctorSearchCovidActivity search = follow(start(HomeMenuActivity.class, null), R.id.menu_vaksin, DoctorSearchCovidActivity.class);
        RecyclerView exams = insanTomorrow(search);
        // Here the first vaccine shows no price line, and the vaccine menu never asks for the
        // COVID exam list.
        assertEquals("Vaksin COVID-19 Dosis 1\nVaksin Influenza\nRp. 250,000,-\n", rows(exams));
        assertNull(StubServer.lastRequest("Pemeriksaan/ListDataCovid"));

        row(exams, 1).findViewById(R.id.card_covid).performClick();
        DoctorActivity doctor = start(DoctorActivity.class, waitNext(search));
        // The slot request for a vaccine goes to the vaccine slot list with tomorrow's date.
        assertEquals(Utility.format(tomorrow().getTime(), "dd-MM-yyyy"), params("TimeSlot/ListVaksin").get("tglpraktek"));
        waitUntil(() -> doctor.findViewById(R.id.page_layout).getVisibility() == View.VISIBLE);
        assertEquals("Laboratorium", label(doctor, R.id.text_doctor_specialization));

        QuestionActivity question = start(QuestionActivity.class, firstSlot(doctor));
        ReservationFormPasienBaruActivity form = follow(question, R.id.btnBelum, ReservationFormPasienBaruActivity.class);
        ((EditText) form.findViewById(R.id.patient_name)).setText("Rudi Hartono");
        ((EditText) form.findViewById(R.id.patient_address)).setText("Jl. Mawar No. 1, Sidoarjo");
        ((EditText) form.findViewById(R.id.patient_phone)).setText("081299990000");
        // Only year, month and day are set on the birth date; the time of day stays as now.
        Calendar born = Calendar.getInstance();
        born.set(1992, Calendar.MAY, 4);
        pickDate(form.findViewById(R.id.patient_birth_date), born);
        int bookings = StubServer.bookings().size();
        StubServer.failNext("BookingPemeriksaan/Add");
        form.findViewById(R.id.submit_reservation).performClick();
        // As in the test above, the first exam-add call fails and Ulangi retries it, so the count
        // must rise by one.
        tapAction(form, "Ulangi");

        start(ReservationResultActivity.class, expect(form, ReservationResultActivity.class));
        Map<String, Object> added = params("BookingPemeriksaan/Add");
        assertEquals("VK02", added.get("PemeriksaanID"));
        assertEquals("250000", String.valueOf(added.get("Tariff")));
        assertEquals(bookings + 1, StubServer.bookings().size());
        Map<String, Object> booking = last(StubServer.bookings());
        assertEquals("Rudi Hartono", booking.get("NamaPasien"));
        assertEquals("VK02", ((Map<?, ?>) ((List<?>) booking.get("Pemeriksaan")).get(0)).get("PemeriksaanID"));
    }

    @Test
    public void searchNeedsANameAndSaysWhenAHospitalHasNoExams() throws Exception {
        StartReservationActivity menu = follow(start(HomeMenuActivity.class, null), R.id.menu_reservasi, StartReservationActivity.class);
        DoctorSearchCovidActivity search = follow(menu, R.id.card_booking_covid, DoctorSearchCovidActivity.class);
        // Picking a date with no hospital or doctor chosen shows the no-doctor error once the main
        // looper runs.
        pickDate(search.findViewById(R.id.edit_treatment_date), tomorrow());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(text(search.getWindow().getDecorView()).contains(search.getString(R.string.reservation_no_doctor_error)));

        pickSuggestion(search, "Wira", "RS Wira Graha Yasa");
        // A hospital without exams shows a toast, leaves the exam panel invisible and starts no
        // screen.
        waitUntil(() -> "Pemeriksaan Covid-19 Belum Tersedia".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.INVISIBLE, search.findViewById(R.id.layPeriksa).getVisibility());
        assertNull(next(search));
    }

    @Test
    public void aPickedDoctorListsTheExamsOfItsHospital() throws Exception {
        // Started with an empty intent, the search still lists exams for a picked doctor, fetched
        // by that doctor's hospital id.
        DoctorSearchCovidActivity search = start(DoctorSearchCovidActivity.class, new Intent());
        pickSuggestion(search, "Tim", "Tim Swab & Vaksin");
        RecyclerView exams = search.findViewById(R.id.rvPemeriksaan);
        waitUntil(() -> exams.getAdapter() != null && exams.getAdapter().getItemCount() == 2);
        assertEquals("RSICS", params("Pemeriksaan/ListDataCovid").get("rsID"));
    }

    @Test
    public void anExamWithNoScheduleSaysSoAndStays() throws Exception {
        DoctorSearchCovidActivity search = follow(start(HomeMenuActivity.class, null), R.id.menu_vaksin, DoctorSearchCovidActivity.class);
        pickSuggestion(search, "Wira", "RS Wira Graha Yasa");
        RecyclerView exams = search.findViewById(R.id.rvPemeriksaan);
        waitUntil(() -> exams.getAdapter() != null && exams.getAdapter().getItemCount() == 1);
        settle();
        // Tapping an exam with no schedule shows a toast and stays on the search screen.
        row(exams, 0).findViewById(R.id.card_covid).performClick();
        waitUntil(() -> "Jadwal Tidak Ditemukan".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(next(search));
    }

    /**
     * Builds one string from every adapter position's row text in order, for whole-list
     * comparisons.
     */
    private static String rows(RecyclerView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) out.append(text(row(list, i)));
        return out.toString();
    }

    private static Intent waitNext(Activity from) throws Exception {
        Intent[] started = new Intent[1];
        // A one-slot array lets the lambda keep the intent it found, since lambdas can only
        // capture effectively final locals.
        waitUntil(() -> (started[0] = next(from)) != null);
        return started[0];
    }

    /** Picks RS Insan Cita Sehat and tomorrow on the search screen and waits for its two exams. */
    private RecyclerView insanTomorrow(DoctorSearchCovidActivity search) throws Exception {
        // Picks the hospital and tomorrow, then waits for exactly two exams and settles so their
        // rows can be clicked.
        pickSuggestion(search, "Insan", "RS Insan Cita Sehat");
        pickDate(search.findViewById(R.id.edit_treatment_date), tomorrow());
        RecyclerView exams = search.findViewById(R.id.rvPemeriksaan);
        waitUntil(() -> exams.getAdapter() != null && exams.getAdapter().getItemCount() == 2);
        settle();
        return exams;
    }

    private static Calendar tomorrow() {
        // Tomorrow is today plus one day with the current time of day; Calendar rolls month and
        // year over on its own.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        return day;
    }

    private static String label(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

}
