/*
 * Robolectric tests that walk the reservation flow screen by screen: the start screen, the doctor
 * search with its suggestions, the doctor page with its schedule slots, the new-or-returning
 * question, the saved-patients list, both reservation forms and the result screen. Each test
 * clicks views on one activity, takes the Intent that activity fired with next or opened, and
 * starts the following screen with it, so each screen's extras feed the next. StubServer answers
 * the app's requests. Tests configure it beforehand (store version, status, a failing path) and
 * afterwards read its recorded requests, bookings, persons and timeline entries. Whenever a screen
 * loads data, the test calls waitUntil, answered, asyncDone or idles the main looper before
 * asserting. Dates come from nextDay and dayOf relative to today, so weekday and slot checks hold
 * on any run day.
 */
package com.jaldavex.hidok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.slider.library.SliderLayout;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jaldavex.hidok.activity.DoctorActivity;
import com.jaldavex.hidok.activity.DoctorListActivity;
import com.jaldavex.hidok.activity.DoctorSearchActivity;
import com.jaldavex.hidok.activity.HomeMenuActivity;
import com.jaldavex.hidok.activity.ProfilePasienListActivity;
import com.jaldavex.hidok.activity.QuestionActivity;
import com.jaldavex.hidok.activity.ReservationFormActivity;
import com.jaldavex.hidok.activity.ReservationFormPasienBaruActivity;
import com.jaldavex.hidok.activity.ReservationResultActivity;
import com.jaldavex.hidok.activity.StartReservationActivity;
import com.jaldavex.hidok.component.ClickToSelectEditText;
import com.jaldavex.hidok.entity.Doctor;
import com.jaldavex.hidok.entity.DoctorAndHostpital;
import com.jaldavex.hidok.entity.History;
import com.jaldavex.hidok.entity.Hospital;
import com.jaldavex.hidok.entity.PatientHistory;
import com.jaldavex.hidok.entity.Schedule;
import com.jaldavex.hidok.entity.Specialization;
import com.jaldavex.hidok.helper.Preferences;
import com.jaldavex.hidok.helper.SessionManager;
import com.jaldavex.hidok.helper.Utility;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import stub.StubServer;

/**
 * Every test relies on helpers inherited from AppTestBase (start, next, waitUntil, shows,
 * signedIn, text and others), and the private helpers at the bottom build on them.
 */
public class BookingTest extends AppTestBase {

    /**
     * All three booking cards must be visible, and the COVID label text is polled rather than read
     * at once. A store version set on the stub leads to the update dialog, whose button fires a
     * store URI built from the package name. The non-BPJS card then opens the search with
     * extra_bpjs false. Because the default passed to getBooleanExtra is true, a missing extra
     * also fails the test.
     */
    @Test
    public void reservasiShowsThreeCardsCovidLabelAndUpdateDialog() throws Exception {
        StubServer.setStoreVersion("1.9.23");
        final StartReservationActivity start = startReservation();
        assertEquals(View.VISIBLE, start.findViewById(R.id.card_booking_bpjs).getVisibility());
        assertEquals(View.VISIBLE, start.findViewById(R.id.card_booking_non_bpjs).getVisibility());
        assertEquals(View.VISIBLE, start.findViewById(R.id.card_booking_covid).getVisibility());
        waitUntil(() -> text(start.findViewById(R.id.txtCovid)).equals("TES COVID-19\n"));
        assertEquals("Pemeriksaan COVID-19 :\n", text(start.findViewById(R.id.ketTxtCovid)));

        // The async work must finish before the dialog lookup, otherwise getLatestDialog could
        // still be null while the version check runs.
        asyncDone();
        Dialog update = ShadowDialog.getLatestDialog();
        assertNotNull(update);
        assertTrue(update.isShowing());
        update.findViewById(R.id.btnUpdate).performClick();
        assertEquals("market://details?id=com.jaldavex.hidok", next(start).getDataString());

        // next(start) has already consumed the store Intent, so the next call returns the Intent
        // from this card click.
        start.findViewById(R.id.card_booking_non_bpjs).performClick();
        Intent search = next(start);
        assertEquals(DoctorSearchActivity.class.getName(), search.getComponent().getClassName());
        assertFalse(search.getBooleanExtra("extra_bpjs", true));
    }

    /**
     * Without setStoreVersion, the stub's default answer is expected to need no update, so no
     * dialog has been created at all once async work is done.
     */
    @Test
    public void sameStoreVersionShowsNoUpdateDialog() throws Exception {
        startReservation();
        asyncDone();
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * A task blocked on a latch occupies the serial AsyncTask executor. Any AsyncTask the screen
     * queues behind it therefore cannot run until the activity has finished. The latch is released
     * only afterwards, and no dialog may appear.
     */
    @Test
    public void leavingBeforeTheVersionCheckAnswersShowsNoUpdateDialog() throws Exception {
        StubServer.setStoreVersion("1.9.23");
        CountDownLatch checking = new CountDownLatch(1);
        // The blocker has to be queued before startReservation so it is first in line on the
        // serial executor.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                checking.await();
            } catch (InterruptedException ignored) {
            }
        });
        // finish() runs while the blocker still holds the executor, so the version check answers
        // only after the activity is gone.
        startReservation().finish();
        checking.countDown();
        asyncDone();
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * Typing shows doctors and hospitals together in one list. Picking a hospital asks for its
     * online status and for specializations filtered by its id, enables the specialization picker
     * and fills the ad slider. Submitting then opens the doctor list.
     */
    @Test
    public void typingSuggestsDoctorsAndHospitalsAndHospitalPickLoadsItsData() throws Exception {
        signedIn();
        final DoctorSearchActivity search = start(DoctorSearchActivity.class,
                new Intent().putExtra("extra_bpjs", false));
        AutoCompleteTextView name = search.findViewById(R.id.autocomplete_doctor);
        type(name, "Wi");
        // suggestions() renders each item as its type, a space and its name, which is the form
        // these contains checks expect.
        String shown = suggestions(name);
        assertTrue(shown, shown.contains("doctor dr. Andi Wijaya, Sp.PD"));
        assertTrue(shown, shown.contains("hospital RS Wira Graha Yasa"));

        type(name, "Insan");
        pick(name, "RS Insan Cita Sehat");
        // Lets the requests started by the pick complete before the stub's recorded requests are
        // read.
        answered();
        assertNotNull(StubServer.lastRequest("rs/getonlinestatus/RSICS"));
        // lastRequest returns the recorded call as a map whose params entry holds what was sent;
        // here the hospital id is sent as the filter.
        Map<?, ?> specs = (Map<?, ?>) StubServer.lastRequest("Spesialisasi/ListData").get("params");
        assertEquals("RSICS", specs.get("filter"));
        final ClickToSelectEditText spec = search.findViewById(R.id.autocomplete_specialization);
        assertTrue(spec.isEnabled());
        spec.performClick();
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        // The picker lists four specializations, and clicking position 1 must copy that entry's
        // name into the field.
        assertEquals(4, list.getListView().getAdapter().getCount());
        shadowOf(list).clickOnItem(1);
        assertEquals("Anak", spec.getText().toString());
        final SliderLayout slider = search.findViewById(R.id.slider);
        // Slides load asynchronously, so the URL is read only once a current slider exists.
        waitUntil(() -> slider.getCurrentSlider() != null);
        assertTrue(slider.getCurrentSlider().getUrl().contains("/img/iklan-"));

        search.findViewById(R.id.submit_search_doctor).performClick();
        // opened skips any other Intents and waits for the one that starts DoctorListActivity.
        Intent doctors = opened(search, DoctorListActivity.class);
        List<?> found = (List<?>) doctors.getSerializableExtra("extra_doctor");
        // Exactly one doctor must come back for this hospital and specialization, and it must be
        // D002.
        assertEquals(1, found.size());
        assertEquals("D002", ((Doctor) found.get(0)).getId());
    }

    /**
     * Each submit check shows its own message and opens no screen: empty name, an offline hospital
     * on pick and again on submit, an offline hospital reached through a doctor, an empty or
     * impossible date, a missing specialization, and a name edited after the pick.
     */
    @Test
    public void searchChecksShowTheirMessages() throws Exception {
        signedIn();
        final DoctorSearchActivity search = start(DoctorSearchActivity.class,
                new Intent().putExtra("extra_bpjs", false));
        final AutoCompleteTextView name = search.findViewById(R.id.autocomplete_doctor);
        final TextView date = search.findViewById(R.id.edit_treatment_date);
        View submit = search.findViewById(R.id.submit_search_doctor);

        submit.performClick();
        shows(search, "Nama dokter / rumah sakit belum diisi");

        type(name, "Wira");
        pick(name, "RS Wira Graha Yasa");
        answered();
        // The stub reports this hospital offline. The pick shows the notice, submit asks again and
        // shows it again, so the notice is closed after each.
        closeOffline(search);
        submit.performClick();
        answered();
        closeOffline(search);
        // The path entry of the recorded request confirms the status call used this hospital's id.
        assertEquals("rs/getonlinestatus/RSWGY", StubServer.lastRequest("rs/getonlinestatus/RSWGY").get("path"));
        // opened with null drains the pending Intents without waiting; null means the failed
        // submit started no screen.
        assertNull(opened(search, null));
        // A picked doctor's hospital, not the doctor, is asked for again on submit.
        type(name, "Maya");
        pick(name, "drg. Maya Sari");
        answered();
        closeOffline(search);
        submit.performClick();
        answered();
        closeOffline(search);

        // No offline notice follows this pick, so the later submits get past the hospital check to
        // the date and specialization checks.
        type(name, "Insan");
        pick(name, "RS Insan Cita Sehat");
        answered();
        date.setText("");
        submit.performClick();
        shows(search, "Tanggal berobat belum diisi atau tidak valid");
        // A month of 31 cannot be parsed, so the same message appears, and the next assertion
        // shows the screen also empties the field.
        date.setText("31/31/2026");
        submit.performClick();
        shows(search, "Tanggal berobat belum diisi atau tidak valid");
        assertEquals("", date.getText().toString());

        // A valid date leaves the empty specialization as the only failing check.
        date.setText(Utility.format(nextDay(Calendar.MONDAY).getTime()));
        submit.performClick();
        shows(search, "Spesialisasi belum dipilih");

        // Changing the text after a valid pick, so that it no longer equals the picked name, is
        // rejected even though a hospital was picked.
        name.setText("RS Insan Cita");
        submit.performClick();
        shows(search, "Nama Rumah sakit / dokter tidak sesuai");
        assertNull(opened(search, null));
    }

    /**
     * The session stores "RS" as the last hospital name together with the id RSICS. Since "RS"
     * prefixes several hospital names, the name alone does not identify one, and the test expects
     * the stored id to reach the doctor list as extra_rsid.
     */
    @Test
    public void storedNameOfSeveralHospitalsSearchesTheStoredHospital() throws Exception {
        signedIn();
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        session.setLastRs("RS");
        session.setLastRsId("RSICS");
        DoctorSearchActivity search = start(DoctorSearchActivity.class, new Intent().putExtra("extra_bpjs", false));
        answered();
        ((TextView) search.findViewById(R.id.autocomplete_specialization)).setText("Penyakit Dalam");
        search.findViewById(R.id.submit_search_doctor).performClick();
        assertEquals("RSICS", opened(search, DoctorListActivity.class).getStringExtra("extra_rsid"));
    }

    /**
     * After typeWatchingRows, the current count from volleyThreads is recorded. Three more texts
     * are then typed, each waiting for its own suggestions. The test ends only when the count
     * falls back to the recorded value or below, so typing repeatedly must not leave extra queue
     * threads running.
     */
    @Test
    public void suggestionsChangeWithTheirNoticeAndTypingAgainLeavesNoQueueThreadsBehind() throws Exception {
        signedIn();
        // Started with an empty Intent, so extra_bpjs is absent for this screen.
        AutoCompleteTextView name = start(DoctorSearchActivity.class, new Intent()).findViewById(R.id.autocomplete_doctor);
        typeWatchingRows(name, "Wi", 2);
        long before = volleyThreads();
        for (String typed : new String[]{"Insan", "Andi", "Wira"}) type(name, typed);
        waitUntil(() -> volleyThreads() <= before);
    }

    /**
     * Opens D001's page for next Monday. It checks the profile and hospital texts, the map marker
     * and the slot list. Tapping slot 1 must open the question screen carrying that slot's time
     * and date and the doctor.
     */
    @Test
    public void doctorShowsProfileHospitalMapAndOpenSlots() throws Exception {
        signedIn();
        Calendar monday = nextDay(Calendar.MONDAY);
        DoctorActivity page = doctorPage("D001", "dr. Andi Wijaya, Sp.PD", "SP01", "Penyakit Dalam", monday);
        String shown = text(page.findViewById(R.id.page_layout));
        for (String part : new String[]{"dr. Andi Wijaya, Sp.PD", "POLIKLINIK Penyakit Dalam", "Spesialis penyakit dalam",
                "RS Insan Cita Sehat", "Jl. Raya Sukodono No. 12", "031-8881234"}) {
            assertTrue(shown, shown.contains(part));
        }
        // A one-element array lets the lambda store the map it receives. getMapAsync delivers it
        // through the main looper, which is why the looper is idled before the map is read.
        final GoogleMap[] map = {null};
        ((MapView) page.findViewById(R.id.map_view_hospital)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        MarkerOptions marker = map[0].getMarkers().get(0);
        // A tolerance of 1e-9 makes the coordinate checks effectively exact.
        assertEquals(-7.4012, marker.getPosition().latitude, 1e-9);
        assertEquals(112.6851, marker.getPosition().longitude, 1e-9);
        assertEquals("RS Insan Cita Sehat", marker.getTitle());

        RecyclerView slots = page.findViewById(R.id.recycler_view_schedule);
        // The page lists four slots on a Monday, and position 1 must be the 08:30 one.
        assertEquals(4, slots.getAdapter().getItemCount());
        Intent question = tapSlot(page, 1);
        assertEquals(QuestionActivity.class.getName(), question.getComponent().getClassName());
        Schedule slot = (Schedule) question.getSerializableExtra("extra_treatment_date");
        assertEquals("08:30", Utility.format(slot.getDate(), "HH:mm"));
        // Comparing only the dd-MM-yyyy part checks that the slot keeps the date passed in, apart
        // from its time.
        assertEquals(Utility.format(monday.getTime(), "dd-MM-yyyy"), Utility.format(slot.getDate(), "dd-MM-yyyy"));
        assertEquals("D001", ((Doctor) question.getSerializableExtra("extra_doctor")).getId());
    }

    /**
     * Slots on a past day show "Tutup" and a tap opens nothing. A Sunday for D001 shows the
     * not-yet-available message instead.
     */
    @Test
    public void closedSlotsAndDaysWithoutPracticeOpenNothing() throws Exception {
        signedIn();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        // dayOf steps back from yesterday to the nearest Thursday, so the date is always in the
        // past. If today is Thursday, it lands a full week ago rather than on today.
        DoctorActivity past = doctorPage("D002", "dr. Rina Kartika, Sp.A", "SP02", "Anak", dayOf(yesterday, Calendar.THURSDAY, -1));
        RecyclerView slots = past.findViewById(R.id.recycler_view_schedule);
        assertTrue(slots.getAdapter().getItemCount() > 0);
        assertEquals("Tutup\n", text(slots.getChildAt(0).findViewById(R.id.text_schedule_status)));
        // tapSlot returns null when the tap fires no Intent for a screen.
        assertNull(tapSlot(past, 0));

        DoctorActivity sunday = doctorPage("D001", "dr. Andi Wijaya, Sp.PD", "SP01", "Penyakit Dalam", nextDay(Calendar.SUNDAY));
        assertTrue(text(sunday.findViewById(R.id.txtMsg)).contains("belum tersedia"));
    }

    /**
     * btnBelum leads to the new-patient form with extra_pasien_baru true and the slot carried
     * along. btnSudah leads to the saved-patients list with it false and the hospital id RSICS.
     */
    @Test
    public void questionLeadsToNewPatientFormOrSavedPatients() throws Exception {
        signedIn();
        Intent intent = slotOf("D003", "dr. Hendra Gunawan, Sp.OG", "SP03", "Kandungan", nextDay(Calendar.MONDAY), 0);
        QuestionActivity question = start(QuestionActivity.class, intent);
        question.findViewById(R.id.btnBelum).performClick();
        Intent form = next(question);
        assertEquals(ReservationFormPasienBaruActivity.class.getName(), form.getComponent().getClassName());
        assertTrue(form.getBooleanExtra("extra_pasien_baru", false));
        assertNotNull(form.getSerializableExtra("extra_treatment_date"));
        question.findViewById(R.id.btnSudah).performClick();
        Intent list = next(question);
        assertEquals(ProfilePasienListActivity.class.getName(), list.getComponent().getClassName());
        assertFalse(list.getBooleanExtra("extra_pasien_baru", true));
        assertEquals("RSICS", list.getStringExtra("extra_rsid"));
    }

    /**
     * With one saved patient, a tap on the row opens the form with that patient, and btn_next
     * opens it without one. A swipe asks for confirmation, and the negative button keeps the row
     * without any request. A long press confirmed with the positive button deactivates the person
     * on the stub and empties the list.
     */
    @Test
    public void savedPatientsListPickNewAndDeactivate() throws Exception {
        signedInAsPasien();
        final ProfilePasienListActivity list = start(ProfilePasienListActivity.class, sudah());
        answered();
        // The list screen asks for the system status when it starts; the maintenance test depends
        // on that request.
        assertNotNull(StubServer.lastRequest("SistemStatus/GetData"));
        final RecyclerView rows = list.findViewById(R.id.recycler_view_history);
        assertEquals(1, rows.getAdapter().getItemCount());
        View row = rows.getChildAt(0).findViewById(R.id.card_history_item);
        assertTrue(text(row).contains("Siti Aminah"));

        row.performClick();
        Intent form = next(list);
        assertEquals(ReservationFormActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("Siti Aminah", ((PatientHistory) form.getSerializableExtra("extra_history")).getName());
        // Flushes queued main-thread work before the next click so the two Intents are read
        // separately.
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewById(R.id.btn_next).performClick();
        form = next(list);
        assertEquals(ReservationFormActivity.class.getName(), form.getComponent().getClassName());
        assertNull(form.getSerializableExtra("extra_history"));

        swipe(rows, rows.getChildAt(0));
        androidx.appcompat.app.AlertDialog confirm = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(text(confirm.getWindow().getDecorView()).contains("Hapus profil pasien ini?"));
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Still one row and no InActivePerson request: declining must restore the swiped row
        // without calling the server.
        assertEquals(1, rows.getAdapter().getItemCount());
        assertNull(StubServer.lastRequest("Userr/InActivePerson"));

        row = rows.getChildAt(0).findViewById(R.id.card_history_item);
        // A long press is a second route to the same confirmation.
        row.performLongClick();
        confirm = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The request leaves the main thread, so the test polls for it before letting the answer
        // arrive.
        waitUntil(() -> StubServer.lastRequest("Userr/InActivePerson") != null);
        answered();
        assertEquals(0, rows.getAdapter().getItemCount());
        // The stub keeps the person but with IsAktif false, so deactivation does not delete the
        // record.
        assertEquals(false, StubServer.persons().get(0).get("IsAktif"));
    }

    /**
     * With the stub status set to maintenance, the list screen is expected to end the process with
     * status 0. A SecurityManager that throws from checkExit records the status instead of letting
     * the JVM exit. The previous manager is restored in finally so later tests run under the usual
     * one.
     */
    @Test
    public void maintenanceStatusClosesTheApp() throws Exception {
        StubServer.setStatus("MAINTENANCE", "1");
        signedIn();
        final int[] exit = {-1};
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                exit[0] = status;
                // Throwing is what stops System.exit; the stored status is what waitUntil watches
                // for.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            start(ProfilePasienListActivity.class, new Intent().putExtra("extra_rsid", "RSICS"));
            waitUntil(() -> exit[0] == 0);
        } finally {
            System.setSecurityManager(before);
        }
    }

    /**
     * signedIn without the patient setup gives an empty list, so the list screen opens the form
     * with no history and finishes itself.
     */
    @Test
    public void emptyPatientListGoesStraightToForm() throws Exception {
        signedIn();
        ProfilePasienListActivity list = start(ProfilePasienListActivity.class, sudah());
        Intent form = opened(list, ReservationFormActivity.class);
        assertNull(form.getSerializableExtra("extra_history"));
        assertTrue(list.isFinishing());
    }

    /**
     * The full returning-patient path starts from the home menu: pick a doctor, pick a date,
     * choose a slot, answer "Sudah", fill the form by MR number, book, and return home. Reopening
     * the page afterwards shows the booked slot as full.
     */
    @Test
    public void fromHomeReturningPatientBooksByMrAndTheSlotFillsUp() throws Exception {
        StartReservationActivity start = startReservation();
        start.findViewById(R.id.card_booking_non_bpjs).performClick();
        final DoctorSearchActivity search = start(DoctorSearchActivity.class, next(start));
        AutoCompleteTextView name = search.findViewById(R.id.autocomplete_doctor);
        type(name, "Hendra");
        // Picking a doctor rather than a hospital fills the specialization from that doctor and
        // asks for the status of the doctor's hospital, as the next two assertions show.
        pick(name, "dr. Hendra Gunawan, Sp.OG");
        answered();
        assertEquals("Kandungan", field(search, R.id.autocomplete_specialization));
        assertNotNull(StubServer.lastRequest("rs/getonlinestatus/RSICS"));
        Calendar monday = nextDay(Calendar.MONDAY);
        pickDate(search.findViewById(R.id.edit_treatment_date), monday);
        assertEquals(Utility.format(monday.getTime()), field(search, R.id.edit_treatment_date));
        search.findViewById(R.id.submit_search_doctor).performClick();
        Intent doctor = opened(search, DoctorActivity.class);
        assertEquals("D003", ((Doctor) doctor.getSerializableExtra("extra_doctor")).getId());
        // The date extra equals the picked Monday at midnight, since nextDay clears the time
        // fields.
        assertEquals(monday.getTime(), doctor.getSerializableExtra("extra_treatment_date"));

        DoctorActivity page = start(DoctorActivity.class, doctor);
        answered();
        QuestionActivity question = start(QuestionActivity.class, tapSlot(page, 0));
        assertEquals("Di dr. Hendra Gunawan, Sp.OG ?\n", text(question.findViewById(R.id.ketRS)));
        question.findViewById(R.id.btnSudah).performClick();
        ProfilePasienListActivity list = start(ProfilePasienListActivity.class, next(question));
        // The list for this account is empty, so it goes straight to the form, and opened waits
        // for that Intent.
        final ReservationFormActivity form = start(ReservationFormActivity.class, opened(list, ReservationFormActivity.class));
        pickDate(form.findViewById(R.id.patient_birth_date), day(1990, Calendar.JULY, 15));
        ((TextView) form.findViewById(R.id.no_mr)).setText("00123456");
        waitUntil(() -> "Siti Aminah".equals(field(form, R.id.patient_name)));
        assertEquals("Jl. Melati No. 5, Sidoarjo", field(form, R.id.patient_address));
        assertEquals("081234567890", field(form, R.id.patient_phone));

        form.findViewById(R.id.submit_reservation).performClick();
        Intent result = opened(form, ReservationResultActivity.class);
        // The last stored booking carries the form's values: D003, slot 0 at 13:00, the typed MR
        // number and queue number 1.
        Map<String, Object> booking = last(StubServer.bookings());
        assertEquals("D003", booking.get("DokterID"));
        assertEquals("13:00", booking.get("JamSlot"));
        assertEquals("00123456", booking.get("NoMR"));
        assertEquals("1", booking.get("NoAntrian"));
        assertNotNull(StubServer.lastRequest("Userr/AddPerson"));
        // The patient is also added under the signed-in user, checked through the AddPerson
        // request and the stub's persons.
        assertTrue(saved(EMAIL, "Siti Aminah"));
        History history = (History) result.getSerializableExtra("extra_history");
        assertTrue(history.getDescription().contains("Nomor antrian: <b>1</b>"));

        ReservationResultActivity done = start(ReservationResultActivity.class, result);
        String shown = text(done.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Reservasi Berhasil"));
        assertTrue(shown, shown.contains("dr. Hendra Gunawan, Sp.OG"));
        // The result screen shows the booking time in the dd MMM yyyy HH:mm pattern.
        assertTrue(shown, shown.contains(Utility.format(history.getDate(), "dd MMM yyyy HH:mm")));
        done.findViewById(R.id.result_home).performClick();
        assertEquals(HomeMenuActivity.class.getName(), next(done).getComponent().getClassName());
        // Going home from the result screen also finishes it.
        assertTrue(done.isFinishing());

        DoctorActivity again = start(DoctorActivity.class, doctor);
        answered();
        RecyclerView slots = again.findViewById(R.id.recycler_view_schedule);
        // The single booking made above fills slot 0, so it shows "Penuh" and a tap opens nothing.
        assertEquals("Penuh\n", text(slots.getChildAt(0).findViewById(R.id.text_schedule_status)));
        assertNull(tapSlot(again, 0));
    }

    /**
     * A saved patient books slot 2 on a Tuesday. Changing the phone before booking through
     * card_booking updates the saved person instead of adding one, and the booking carries the new
     * number.
     */
    @Test
    public void savedPatientWithNewPhoneIsUpdatedOnBooking() throws Exception {
        signedInAsPasien();
        Intent slot = slotOf("D001", "dr. Andi Wijaya, Sp.PD", "SP01", "Penyakit Dalam", nextDay(Calendar.TUESDAY), 2);
        ProfilePasienListActivity list = start(ProfilePasienListActivity.class, sudahFrom(slot));
        answered();
        RecyclerView rows = list.findViewById(R.id.recycler_view_history);
        rows.getChildAt(0).findViewById(R.id.card_history_item).performClick();
        final ReservationFormActivity form = start(ReservationFormActivity.class, next(list));
        // The MR lookup answer fills the form, so the phone is changed only after it arrives;
        // otherwise the answer could overwrite the new number.
        waitUntil(() -> StubServer.lastRequest("mr/GetPatientName") != null);
        answered();
        ((TextView) form.findViewById(R.id.patient_phone)).setText("081299998888");
        form.findViewById(R.id.card_booking).performClick();
        opened(form, ReservationResultActivity.class);
        assertNull(StubServer.lastRequest("Userr/AddPerson"));
        assertEquals("081299998888", StubServer.persons().get(0).get("NoTelp"));
        assertEquals("081299998888", last(StubServer.bookings()).get("NoHapePasien"));
    }

    /**
     * After the shared checks, an MR number the stub does not know leaves the name empty. Even
     * with fields filled by hand, submit shows the MR notice and saves no booking.
     */
    @Test
    public void returningFormChecksStopTheBooking() throws Exception {
        signedIn();
        Intent slot = slotOf("D003", "dr. Hendra Gunawan, Sp.OG", "SP03", "Kandungan", nextDay(Calendar.MONDAY), 0);
        ProfilePasienListActivity list = start(ProfilePasienListActivity.class, sudahFrom(slot));
        final ReservationFormActivity form = start(ReservationFormActivity.class, opened(list, ReservationFormActivity.class));
        formChecks(form, R.id.submit_reservation);

        pickDate(form.findViewById(R.id.patient_birth_date), day(1990, Calendar.JULY, 15));
        ((TextView) form.findViewById(R.id.no_mr)).setText("00999999");
        waitUntil(() -> StubServer.lastRequest("mr/GetPatientName") != null);
        // Idling lets the lookup answer reach the views before the empty name is awaited.
        shadowOf(Looper.getMainLooper()).idle();
        waitUntil(() -> field(form, R.id.patient_name).isEmpty());
        fill(form, "Siti Aminah", "Jl. Melati No. 5", "081234567890");
        form.findViewById(R.id.submit_reservation).performClick();
        shows(form, "NO.REKAM MEDIS Optional jika lupa");
        assertNull(StubServer.lastRequest("Booking/Save"));
    }

    /**
     * The new-patient form hides the MR field. The booking and the added person both carry an
     * empty NoMR and a dd-MM-yyyy birth date. The result's history refers to the booking id, which
     * has exactly one timeline entry.
     */
    @Test
    public void newPatientBooksWithoutMr() throws Exception {
        signedIn();
        Intent slot = slotOf("D003", "dr. Hendra Gunawan, Sp.OG", "SP03", "Kandungan", nextDay(Calendar.WEDNESDAY), 1);
        QuestionActivity question = start(QuestionActivity.class, slot);
        question.findViewById(R.id.btnBelum).performClick();
        ReservationFormPasienBaruActivity form = start(ReservationFormPasienBaruActivity.class, next(question));
        assertEquals(View.GONE, form.findViewById(R.id.no_mr).getVisibility());
        fill(form, "Dewi Lestari", "Jl. Mawar No. 1, Sidoarjo", "081298765432");
        pickDate(form.findViewById(R.id.patient_birth_date), day(1978, Calendar.NOVEMBER, 20));
        form.findViewById(R.id.submit_reservation).performClick();
        Intent result = opened(form, ReservationResultActivity.class);
        Map<String, Object> booking = last(StubServer.bookings());
        assertEquals("Dewi Lestari", booking.get("NamaPasien"));
        assertEquals("14:00", booking.get("JamSlot"));
        assertEquals("20-11-1978", booking.get("TglLahirPasien"));
        assertEquals("", booking.get("NoMR"));
        Map<?, ?> person = (Map<?, ?>) StubServer.lastRequest("Userr/AddPerson").get("params");
        assertEquals("", person.get("NoMR"));
        assertEquals("Dewi Lestari", person.get("PasienName"));
        assertEquals(booking.get("BookingID"), ((History) result.getSerializableExtra("extra_history")).getReferenceId());
        assertEquals(1, countTimeline(booking.get("BookingID")));
    }

    /**
     * failNext makes the stub fail the next AddPerson call, which follows the booking. The form
     * must show the server message, re-enable submit and hide the loading layout.
     */
    @Test
    public void newPatientWhoseSavingFailsAfterTheBookingGetsTheFormBack() throws Exception {
        signedIn();
        QuestionActivity question = start(QuestionActivity.class, slotOf("D003", "dr. Hendra Gunawan, Sp.OG", "SP03", "Kandungan", nextDay(Calendar.WEDNESDAY), 1));
        question.findViewById(R.id.btnBelum).performClick();
        ReservationFormPasienBaruActivity form = start(ReservationFormPasienBaruActivity.class, next(question));
        fill(form, "Dewi Lestari", "Jl. Mawar No. 1, Sidoarjo", "081298765432");
        pickDate(form.findViewById(R.id.patient_birth_date), day(1978, Calendar.NOVEMBER, 20));
        StubServer.failNext("Userr/AddPerson");
        form.findViewById(R.id.submit_reservation).performClick();
        shows(form, "Server sedang gangguan");
        assertTrue(form.findViewById(R.id.submit_reservation).isEnabled());
        assertEquals(View.INVISIBLE, form.findViewById(R.id.loading_layout).getVisibility());
    }

    /**
     * The same shared checks on the new-patient form; none of them may reach Booking/Save.
     */
    @Test
    public void newPatientFormChecksStopTheBooking() throws Exception {
        signedIn();
        Intent slot = slotOf("D003", "dr. Hendra Gunawan, Sp.OG", "SP03", "Kandungan", nextDay(Calendar.MONDAY), 0);
        QuestionActivity question = start(QuestionActivity.class, slot);
        question.findViewById(R.id.btnBelum).performClick();
        ReservationFormPasienBaruActivity form = start(ReservationFormPasienBaruActivity.class, next(question));
        formChecks(form, R.id.submit_reservation);
        assertNull(StubServer.lastRequest("Booking/Save"));
    }

    // ---------------------------------------------------------------- helpers

    /** The doctor page as the search opens it (DoctorSearchActivity.cekDoctors), after its answers. */
    private DoctorActivity doctorPage(String id, String name, String specId, String specName, Calendar day) throws Exception {
        // Builds a minimal Doctor at hospital RSICS and opens the page with every extra the search
        // passes. Referral card number and expiry date are empty strings because extra_bpjs is
        // false.
        Specialization spec = new Specialization();
        spec.setId(specId);
        spec.setName(specName);
        Hospital hospital = new Hospital();
        hospital.setId("RSICS");
        hospital.setName("RS Insan Cita Sehat");
        Doctor doctor = new Doctor();
        doctor.setId(id);
        doctor.setName(name);
        doctor.setPhotoUrl("");
        doctor.setSpecialization(spec);
        doctor.setHospital(hospital);
        doctor.setIsVcall(false);
        doctor.setTarifVcall("");
        DoctorActivity page = start(DoctorActivity.class, new Intent()
                .putExtra("extra_doctor", doctor)
                .putExtra("extra_treatment_date", day.getTime())
                .putExtra("extra_bpjs", false)
                .putExtra("extra_no_kartu_rujukan", "")
                .putExtra("extra_rsid", "RSICS")
                .putExtra("extra_exp_date", ""));
        // Waiting here means callers read a page whose schedule and hospital data have arrived.
        answered();
        return page;
    }

    /** Taps the slot at this position; the screen it opens, or null. */
    private static Intent tapSlot(DoctorActivity page, int position) {
        RecyclerView slots = page.findViewById(R.id.recycler_view_schedule);
        // Scrolling and idling first makes the row at that position laid out, so
        // findViewHolderForAdapterPosition has a holder to return.
        slots.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        slots.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent intent;
        // Drains fired Intents in order, skipping those without a component or whose class name
        // contains "Whatsapp". It returns the first remaining one, or null once none are left.
        while ((intent = next(page)) != null) {
            if (intent.getComponent() != null && !intent.getComponent().getClassName().contains("Whatsapp")) return intent;
        }
        return null;
    }

    /** The QuestionActivity Intent that a tap on the doctor's slot gives. */
    private Intent slotOf(String id, String name, String specId, String specName, Calendar day, int position) throws Exception {
        // The doctor name is stored in Preferences before the page and question screens open.
        Preferences.setNamaDokterRS(RuntimeEnvironment.getApplication(), name);
        Intent question = tapSlot(doctorPage(id, name, specId, specName, day), position);
        // Fails at once if the tap opened something else, so callers always receive the question
        // screen's Intent.
        assertEquals(QuestionActivity.class.getName(), question.getComponent().getClassName());
        return question;
    }

    /**
     * The default route to the saved-patients list: D001, next Monday, slot 0.
     */
    private Intent sudah() throws Exception {
        return sudahFrom(slotOf("D001", "dr. Andi Wijaya, Sp.PD", "SP01", "Penyakit Dalam", nextDay(Calendar.MONDAY), 0));
    }

    /** The saved-patients Intent that "Sudah" gives. */
    private static Intent sudahFrom(Intent slot) {
        // The Intent returned by next carries the slot's extras on to the list screen.
        QuestionActivity question = start(QuestionActivity.class, slot);
        question.findViewById(R.id.btnSudah).performClick();
        return next(question);
    }

    /** A finger drawn across the row, left to right. */
    private static void swipe(RecyclerView list, View row) {
        // The gesture starts at 10% of the list's width at the row's vertical middle. It moves in
        // ten steps of 8%, 10 ms apart, and lifts at 90% after 110 ms; a 1000 px list goes from
        // x=100 to x=900.
        float y = row.getTop() + row.getHeight() / 2f;
        float x = list.getWidth() * 0.1f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + i * list.getWidth() * 0.08f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x + list.getWidth() * 0.8f, y, 0));
        // One second of idling lets the swipe animation and its callback finish before the dialog
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String field(Activity activity, int id) {
        // Reads a field's current text as a String for equality checks.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Sets only name, address and phone; birth date and MR number keep whatever they held.
     */
    private static void fill(Activity form, String name, String address, String phone) {
        ((TextView) form.findViewById(R.id.patient_name)).setText(name);
        ((TextView) form.findViewById(R.id.patient_address)).setText(address);
        ((TextView) form.findViewById(R.id.patient_phone)).setText(phone);
    }

    /** The form checks shared by both forms, each stopping the booking with its message. */
    private static void formChecks(Activity form, int submit) throws Exception {
        // Each step fixes the previous field and breaks the next one, so each message comes from a
        // single check: a two-letter name, an empty address, a rejected phone number, then a
        // missing birth date.
        fill(form, "Si", "Jl. Melati No. 5", "081234567890");
        form.findViewById(submit).performClick();
        shows(form, "Nama pasien minimal 3 huruf");
        fill(form, "Siti", "", "081234567890");
        form.findViewById(submit).performClick();
        shows(form, "Alamat pasien belum diisi");
        fill(form, "Siti", "Jl. Melati No. 5", "0312345678");
        form.findViewById(submit).performClick();
        shows(form, "Nomor Handphone Tidak Valid");
        fill(form, "Siti", "Jl. Melati No. 5", "081234567890");
        form.findViewById(submit).performClick();
        shows(form, "Tanggal lahir belum diisi");
        assertNull(StubServer.lastRequest("Booking/Save"));
    }

    private static boolean saved(String user, String patient) {
        // True when some stub person has both this patient name and this user id. Calling equals
        // on the arguments means a missing map entry simply does not match.
        for (Map<String, Object> p : StubServer.persons()) {
            if (patient.equals(p.get("PasienName")) && user.equals(p.get("UserrID"))) return true;
        }
        return false;
    }

    private static int countTimeline(Object bookingId) {
        int n = 0;
        // Counts stub timeline entries whose bookingId equals the given id. The id must be
        // non-null because equals is called on it.
        for (Map<String, Object> t : StubServer.timeline()) if (bookingId.equals(t.get("bookingId"))) n++;
        return n;
    }

    private static Calendar day(int year, int month, int date) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes every field, including the time, so the result is midnight of that date.
        // The month is zero-based, as the Calendar constants passed in are.
        c.clear();
        c.set(year, month, date);
        return c;
    }

    /** The given weekday on or before the day (step -1) or after it (step 1), at midnight. */
    private static Calendar dayOf(Calendar from, int weekday, int step) {
        // Copies only the date of from, so the result is at midnight. If from already falls on the
        // weekday, that same day is returned; otherwise the date moves by step days until it
        // matches.
        Calendar c = day(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH));
        while (c.get(Calendar.DAY_OF_WEEK) != weekday) c.add(Calendar.DATE, step);
        return c;
    }

    private StartReservationActivity startReservation() {
        // Reaches the start screen the way a user does, through the home menu, and checks that the
        // menu fired the expected Intent.
        signedIn();
        HomeMenuActivity home = start(HomeMenuActivity.class, null);
        home.findViewById(R.id.menu_reservasi).performClick();
        Intent intent = next(home);
        assertEquals(StartReservationActivity.class.getName(), intent.getComponent().getClassName());
        return start(StartReservationActivity.class, intent);
    }

    /** Waits for the activity to start the given screen and returns its Intent (other Intents, e.g. the permission request, are passed over). */
    private static Intent opened(final Activity activity, final Class<?> screen) throws Exception {
        // With no screen given, returns the first pending Intent that has a component and whose
        // class name lacks "Whatsapp", without waiting. It returns null when none are left.
        if (screen == null) {
            Intent intent;
            while ((intent = next(activity)) != null) {
                if (intent.getComponent() != null && !intent.getComponent().getClassName().contains("Whatsapp")) return intent;
            }
            return null;
        }
        // With a screen given, keeps draining Intents inside waitUntil until one names that class.
        // Non-matching Intents drained on the way are consumed and cannot be read later.
        final Intent[] found = {null};
        waitUntil(() -> {
            Intent intent;
            while (found[0] == null && (intent = next(activity)) != null) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) found[0] = intent;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Sees the offline notice and taps its CLOSE: the notice stays until then. */
    private static void closeOffline(Activity search) throws Exception {
        // The notice's action button is clicked by id, and a second of idling lets the notice
        // leave before the next step.
        shows(search, "Rumah Sakit sedang OFFLINE");
        search.findViewById(R.id.snackbar_action).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Types into the field and waits for the suggestions of that text (the filter, then its loader task). */
    private static void type(final AutoCompleteTextView input, final String value) throws Exception {
        input.requestFocus();
        input.setText(value);
        // Waits until the list is non-empty and every item contains the typed text, ignoring case.
        // Results left from an earlier text keep the wait going: after "Wi", typing "Insan" waits
        // while "dr. Andi Wijaya, Sp.PD" is still listed.
        waitUntil(() -> {
            ListAdapter adapter = input.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                String name = ((DoctorAndHostpital) adapter.getItem(i)).getName().toLowerCase();
                if (!name.contains(value.toLowerCase())) return false;
            }
            return adapter.getCount() > 0;
        });
    }

    private static String suggestions(AutoCompleteTextView input) {
        // Lists every current suggestion as type, space and name, one per line.
        StringBuilder out = new StringBuilder();
        ListAdapter adapter = input.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            DoctorAndHostpital item = (DoctorAndHostpital) adapter.getItem(i);
            out.append(item.getType()).append(' ').append(item.getName()).append('\n');
        }
        return out.toString();
    }

    /** Taps the suggestion with this name, as the drop-down does. */
    private static void pick(AutoCompleteTextView input, String name) {
        // Calls the item click listener directly with the matching position, so no drop-down views
        // are needed. A name not in the list fails the test.
        ListAdapter adapter = input.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((DoctorAndHostpital) adapter.getItem(i)).getName().equals(name)) {
                input.getOnItemClickListener().onItemClick(null, null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                try {
                    // The short sleep and asyncDone let the filter run by the picked text finish,
                    // so later typing starts from a quiet adapter.
                    Thread.sleep(100);
                    asyncDone(); // the filter the picked text starts
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
                return;
            }
        }
        throw new AssertionError(name + " not suggested");
    }

    /** The next given weekday after today, at midnight. */
    private static Calendar nextDay(int weekday) {
        // Clears the time, then advances at least one day, so today never counts: on a Monday,
        // nextDay(MONDAY) returns the Monday a week later.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        do {
            c.add(Calendar.DATE, 1);
        } while (c.get(Calendar.DAY_OF_WEEK) != weekday);
        return c;
    }
}
