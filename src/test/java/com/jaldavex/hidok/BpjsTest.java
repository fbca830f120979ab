/*
 * Drives the BPJS reservation flow end to end under Robolectric against a stub server. A test
 * opens the search from the home menu, picks a hospital suggestion and submits a card or referral
 * number, then follows the referral list or the doctor list to a doctor, a time slot, a patient
 * form and the saved booking. The helpers chain in that order, each starting the next screen from
 * the intent the previous one launched. Checks cover what screens show and the parameters the app
 * sent, read back from the stub's last request per path.
 */
package com.jaldavex.hidok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.sapereaude.maskedEditText.MaskedEditText;

import com.jaldavex.hidok.activity.DoctorActivity;
import com.jaldavex.hidok.activity.DoctorListActivity;
import com.jaldavex.hidok.activity.DoctorSearchActivity;
import com.jaldavex.hidok.activity.HomeMenuActivity;
import com.jaldavex.hidok.activity.ProfilePasienListActivity;
import com.jaldavex.hidok.activity.QuestionActivity;
import com.jaldavex.hidok.activity.ReservationFormActivity;
import com.jaldavex.hidok.activity.ReservationFormPasienBaruActivity;
import com.jaldavex.hidok.activity.ReservationResultActivity;
import com.jaldavex.hidok.activity.RujukanListActivity;
import com.jaldavex.hidok.activity.StartReservationActivity;
import com.jaldavex.hidok.barcode.BarcodeCaptureActivity;
import com.jaldavex.hidok.entity.Doctor;
import com.jaldavex.hidok.entity.DoctorAndHostpital;
import com.jaldavex.hidok.helper.Utility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stub.StubServer;

public class BpjsTest extends AppTestBase {

    /** Home → Reservasi → the BPJS card, as a user opens the BPJS search. */
    private DoctorSearchActivity openBpjsSearch() {
        // Sign-in and the location grant happen before any activity is built, so the home screen
        // is created already signed in with location allowed.
        signedIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        HomeMenuActivity home = start(HomeMenuActivity.class, null);
        home.findViewById(R.id.menu_reservasi).performClick();
        // The reservation menu is started from the intent the home click launched, not built
        // fresh, so a wrong target from the menu click fails here.
        StartReservationActivity menu = start(StartReservationActivity.class, next(home));
        menu.findViewById(R.id.card_booking_bpjs).performClick();
        Intent search = next(menu);
        // The search must receive extra_bpjs set to true; if the card launched the search without
        // it, the default false fails this check.
        assertTrue(search.getBooleanExtra("extra_bpjs", false));
        return start(DoctorSearchActivity.class, search);
    }

    /** Types part of a hospital name, picks the first suggestion and sets the visit day. */
    private DoctorSearchActivity searchAtRsics() throws Exception {
        // The visit day is typed only after a hospital is picked; workday() gives the date and
        // Utility.format turns it into the text the date field reads.
        DoctorSearchActivity search = openBpjsSearch();
        pickFirstSuggestion(search, "insan");
        ((EditText) search.findViewById(R.id.edit_treatment_date)).setText(Utility.format(workday().getTime()));
        return search;
    }

    /**
     * Typing sends the hospital lookup; the test waits for suggestions, checks the first one and
     * that the typed text went out as the filter, then selects it by calling the listener
     * directly. The listener gets position 0 with a null parent and view, so the screen must work
     * from the position alone.
     */
    private void pickFirstSuggestion(final DoctorSearchActivity search, String typed) throws Exception {
        final AutoCompleteTextView name = search.findViewById(R.id.autocomplete_doctor);
        name.setText(typed);
        waitUntil(() -> name.getAdapter().getCount() > 0);
        assertEquals("RS Insan Cita Sehat", ((DoctorAndHostpital) name.getAdapter().getItem(0)).getName());
        assertEquals(typed, ((Map<?, ?>) StubServer.lastRequest("RS/ListDataBpjs").get("params")).get("filter"));
        name.getOnItemClickListener().onItemClick(null, null, 0, 0);
        final View submit = search.findViewById(R.id.submit_search_doctor);
        // Submitting is only tried once the activity's private isOnline field, read by reflection,
        // is true and the submit button is enabled; clicking earlier would race the processing of
        // the selection.
        waitUntil(() -> Boolean.TRUE.equals(ReflectionHelpers.getField(search, "isOnline")) && submit.isEnabled());
    }

    /** Types the card or referral number, submits and returns the screen the answer starts. */
    private Intent submitNumber(final DoctorSearchActivity search, String number) throws Exception {
        ((EditText) search.findViewById(R.id.no_bpjs)).setText(number);
        // The answer comes back asynchronously, so the test waits until some activity has been
        // started and then hands that intent back for the caller to check which screen it is.
        search.findViewById(R.id.submit_search_doctor).performClick();
        waitUntil(() -> shadowOf(search).peekNextStartedActivity() != null);
        return next(search);
    }

    /** Types the number, submits, and sees the message with no screen started. */
    private void refused(final DoctorSearchActivity search, String number, final String message) throws Exception {
        ((EditText) search.findViewById(R.id.no_bpjs)).setText(number);
        search.findViewById(R.id.submit_search_doctor).performClick();
        // A refusal means the message is on screen and no activity was started; next(search)
        // returns null in that case.
        shows(search, message);
        assertNull(next(search));
    }

    /** Lays the list out as the screen would and returns its rows. */
    private static List<View> rows(RecyclerView list) {
        // Without measure and layout a RecyclerView has no child views; width is fixed at 1080 and
        // height capped at 10000 so every row the adapter holds gets laid out and shows up in
        // getChildCount.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        List<View> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) out.add(list.getChildAt(i));
        return out;
    }

    /**
     * Reads one parameter of the most recent request the stub recorded for a path; later requests
     * to the same path replace what this sees.
     */
    private static Object param(String path, String name) {
        return ((Map<?, ?>) StubServer.lastRequest(path).get("params")).get(name);
    }

    @Test
    public void cardWithOneReferralGoesStraightToDoctorList() throws Exception {
        // A card number with one referral skips the referral list and goes straight to the doctor
        // list.
        Intent list = submitNumber(searchAtRsics(), "0001234567890");
        assertEquals(DoctorListActivity.class.getName(), list.getComponent().getClassName());
        // The bridge lookup carries the typed number and the picked hospital's id, and the doctor
        // search that follows asks for BPJS doctors in the referral's specialisation.
        assertEquals("0001234567890", param("InsuranceBridge/ListData", "keyword"));
        assertEquals("RSICS", param("InsuranceBridge/ListData", "rsid"));
        assertEquals("yes", param("Dokter/SearchDokter", "bpjs"));
        assertEquals("PENYAKIT DALAM", param("Dokter/SearchDokter", "namaSpesialisasi"));
        @SuppressWarnings("unchecked")
        List<Doctor> doctors = (List<Doctor>) list.getSerializableExtra("extra_doctor");
        assertEquals(1, doctors.size());
        assertEquals("dr. Andi Wijaya, Sp.PD", doctors.get(0).getName());
        assertTrue(list.getBooleanExtra("extra_bpjs", false));
        assertEquals("0001234567890", list.getStringExtra("extra_no_kartu_rujukan"));
        Calendar visit = Calendar.getInstance();
        // The expected expiry is today minus ten days plus ninety: run on day D it expects D+80,
        // written as yyyy-MM-dd with a 00:00 time.
        visit.add(Calendar.DAY_OF_MONTH, -10 + 90);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd 00:00", Locale.US).format(visit.getTime()), list.getStringExtra("extra_exp_date"));
    }

    @Test
    public void searchRefusesEmptyOrWrongNumberUnknownCardAndUnknownHospital() throws Exception {
        DoctorSearchActivity search = searchAtRsics();
        String refused = search.getString(R.string.reservation_no_rujukan_error);
        // An empty number and a twelve-digit number are both refused with the same message, and
        // neither reaches the bridge, as the null check below shows.
        refused(search, "", refused);
        refused(search, "000123456789", refused);
        assertNull(StubServer.lastRequest("InsuranceBridge/ListData"));
        // A well-formed number the bridge does not know is refused with a message that repeats the
        // number.
        refused(search, "0001111111111", "Data peserta BPJS dengan nomor 0001111111111 tidak ditemukan");

        // A fresh search screen is used so the hospital text can be edited after a valid pick.
        DoctorSearchActivity edited = searchAtRsics();
        ((EditText) edited.findViewById(R.id.autocomplete_doctor)).setText("RS Tidak Dikenal");
        // Changing the name text after picking makes the submit refuse with the hospital mismatch
        // message.
        refused(edited, "0001234567890", "Nama Rumah sakit / dokter tidak sesuai");
        // The last bridge keyword is still the unknown card from the first screen, which shows the
        // mismatch was refused before any bridge call.
        assertEquals("0001111111111", param("InsuranceBridge/ListData", "keyword"));
    }

    @Test
    public void severalReferralsAreListedWithoutBadRowsAndTapOpensDoctorList() throws Exception {
        Intent referrals = submitNumber(searchAtRsics(), "0009876543210");
        assertEquals(RujukanListActivity.class.getName(), referrals.getComponent().getClassName());
        final RujukanListActivity screen = start(RujukanListActivity.class, referrals);
        final RecyclerView list = screen.findViewById(R.id.recycler_view_rujukan);
        waitUntil(() -> list.getAdapter().getItemCount() > 0);
        // Row views come from layout, so only referrals the adapter kept appear here.
        List<View> rows = rows(list);
        // Four referrals come back; the all-zero and the short visit numbers are left out, and the
        // referral with a control letter shows as that letter.
        assertEquals(2, rows.size());
        SimpleDateFormat shownDate = new SimpleDateFormat("dd MMM yyyy", Locale.US);
        Calendar visit = Calendar.getInstance();
        // The first row's referral date is twenty days back; its expiry is that date plus 90 days,
        // counted in milliseconds as 90 × 86,400,000.
        visit.add(Calendar.DAY_OF_MONTH, -20);
        String skdp = text(rows.get(0));
        assertTrue(skdp, skdp.contains("SKDP - Surat Kontrol\n0203R0021124K000045\nPoliklinik Penyakit Dalam\nAsal rujukan : Puskesmas Sidoarjo"));
        String expiry = shownDate.format(new Date(visit.getTimeInMillis() + 90L * 86400000L));
        assertTrue(skdp, skdp.contains("Tgl Rujukan : " + shownDate.format(visit.getTime()) + " / Exp : " + expiry));
        // Moving +15 gives the second row's date, five days back, and +90 more gives its expiry,
        // 85 days ahead of today.
        visit.add(Calendar.DAY_OF_MONTH, 15);
        String referral = text(rows.get(1));
        assertTrue(referral, referral.contains("Surat Rujukan\n0203R0020524B000202\nPoliklinik KANDUNGAN\nAsal rujukan : Klinik Pratama Sehati"));
        visit.add(Calendar.DAY_OF_MONTH, 90);
        assertTrue(referral, referral.contains("Tgl Expired : " + shownDate.format(visit.getTime())));

        // Tapping the plain referral row opens the doctor list with that referral's number and the
        // doctor found for its polyclinic.
        rows.get(1).performClick();
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent doctors = next(screen);
        assertEquals(DoctorListActivity.class.getName(), doctors.getComponent().getClassName());
        assertEquals("0203R0020524B000202", doctors.getStringExtra("extra_no_kartu_rujukan"));
        @SuppressWarnings("unchecked")
        List<Doctor> found = (List<Doctor>) doctors.getSerializableExtra("extra_doctor");
        assertEquals("dr. Hendra Gunawan, Sp.OG", found.get(0).getName());
    }

    @Test
    public void aReferringFacilityWithoutANameStillListsTheReferrals() throws Exception {
        // The referral list is started straight from the search's answer for a card whose
        // referring facility has no name.
        RujukanListActivity screen = start(RujukanListActivity.class, submitNumber(searchAtRsics(), "0007777777777"));
        final RecyclerView list = screen.findViewById(R.id.recycler_view_rujukan);
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        String first = text(rows(list).get(0));
        // With no facility name the origin line shows RAWAT INAP instead, and both referrals are
        // still listed.
        assertTrue(first, first.contains("Poliklinik ANAK\nAsal rujukan : RAWAT INAP"));
    }

    @Test
    public void doctorListShowsCardsAndTapOpensDoctorWithVideoCallTariff() throws Exception {
        Intent list = submitNumber(searchAtRsics(), "0001234567890");
        final DoctorListActivity screen = start(DoctorListActivity.class, list);
        List<View> cards = rows((RecyclerView) screen.findViewById(R.id.recycler_view_doctor));
        assertEquals(1, cards.size());
        assertTrue(text(cards.get(0)).contains("dr. Andi Wijaya, Sp.PD\nPoliklinik Penyakit Dalam\nRS Insan Cita Sehat"));
        // The doctor card's photo view is visible, not hidden.
        assertEquals(View.VISIBLE, cards.get(0).findViewById(R.id.image_doctor).getVisibility());

        cards.get(0).findViewById(R.id.card_view_doctor_item).performClick();
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent doctor = next(screen);
        assertEquals(DoctorActivity.class.getName(), doctor.getComponent().getClassName());
        // Tapping the card asks the stub for the doctor's video-call tariff by id, and the doctor
        // handed on carries the flag and tariff from that answer.
        assertEquals("D001", param("VicallTarifDokter/GetData", "id"));
        Doctor picked = (Doctor) doctor.getSerializableExtra("extra_doctor");
        assertTrue(picked.getIsVcall());
        assertEquals("150000", picked.getTarifVcall());
        // The card or referral number typed at search travels on with the doctor intent, as it did
        // into the doctor list.
        assertEquals("0001234567890", doctor.getStringExtra("extra_no_kartu_rujukan"));
    }

    /** From the doctor screen: the first open slot, then the question "already registered?". */
    private QuestionActivity slotOf(Intent doctorIntent) throws Exception {
        // Waits for the schedule list to fill, checks the slot request was the BPJS one by
        // specialisation, then taps the first slot and starts the question screen it opened.
        final DoctorActivity doctor = start(DoctorActivity.class, doctorIntent);
        final RecyclerView slots = doctor.findViewById(R.id.recycler_view_schedule);
        waitUntil(() -> slots.getAdapter().getItemCount() > 0);
        assertNotNull(StubServer.lastRequest("TimeSlot/ListDataBpjsBySpesialisasi"));
        rows(slots).get(0).performClick();
        return start(QuestionActivity.class, next(doctor));
    }

    /**
     * Starts the doctor list, taps the first card and waits for the doctor screen the tariff
     * lookup leads to.
     */
    private Intent doctorFor(Intent list) throws Exception {
        final DoctorListActivity screen = start(DoctorListActivity.class, list);
        rows((RecyclerView) screen.findViewById(R.id.recycler_view_doctor)).get(0).findViewById(R.id.card_view_doctor_item).performClick();
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return next(screen);
    }

    @Test
    public void newPatientFormIsFilledFromTheReferralAndBooksWithSaveBpjs() throws Exception {
        // Dewi's referral with a control letter, picked from the referral list.
        Intent referrals = submitNumber(searchAtRsics(), "0009876543210");
        final RujukanListActivity rujukan = start(RujukanListActivity.class, referrals);
        final RecyclerView list = rujukan.findViewById(R.id.recycler_view_rujukan);
        waitUntil(() -> list.getAdapter().getItemCount() > 0);
        // Row 0 is the referral with the control letter, which leads on to its doctor.
        rows(list).get(0).performClick();
        waitUntil(() -> shadowOf(rujukan).peekNextStartedActivity() != null);
        QuestionActivity question = slotOf(doctorFor(next(rujukan)));

        // The not-yet-registered answer opens the new-patient form.
        question.findViewById(R.id.btnBelum).performClick();
        Intent formIntent = next(question);
        assertEquals(ReservationFormPasienBaruActivity.class.getName(), formIntent.getComponent().getClassName());
        final ReservationFormPasienBaruActivity form = start(ReservationFormPasienBaruActivity.class, formIntent);
        final TextView mr = form.findViewById(R.id.no_mr);
        // The form fills from the server after start, so the test waits for the medical record
        // number before checking fields.
        waitUntil(() -> mr.getText().length() > 0);
        assertEquals("Dewi Lestari", ((TextView) form.findViewById(R.id.patient_name)).getText().toString());
        // The stored birth date is parsed as dd-MM-yyyy and shown in Utility.format's form.
        assertEquals(Utility.format(Utility.getDate("20-11-1978", "dd-MM-yyyy")),
                ((TextView) form.findViewById(R.id.patient_birth_date)).getText().toString());
        assertEquals("081298765432", ((TextView) form.findViewById(R.id.patient_phone)).getText().toString());
        assertEquals("0203R0020524B000201", ((TextView) form.findViewById(R.id.no_bpjs)).getText().toString());
        assertEquals("Jl. Anggrek No. 7, Sidoarjo", ((TextView) form.findViewById(R.id.patient_address)).getText().toString());
        assertEquals("00345678", mr.getText().toString());

        // Submitting leads to the result screen, and the stub's last booking carries the BPJS
        // flag, the referral number and the record number shown on the form.
        form.findViewById(R.id.submit_reservation).performClick();
        waitUntil(() -> shadowOf(form).peekNextStartedActivity() != null);
        Intent result = next(form);
        assertEquals(ReservationResultActivity.class.getName(), result.getComponent().getClassName());
        ReservationResultActivity done = start(ReservationResultActivity.class, result);
        assertTrue(text(done.findViewById(R.id.result_description)).contains("Reservasi untuk Dewi Lestari pada dr. Andi Wijaya, Sp.PD"));
        Map<String, Object> booking = last(StubServer.bookings());
        assertEquals(true, booking.get("IsBpjs"));
        assertEquals("0203R0020524B000201", booking.get("NoSuratRujukan"));
        assertEquals("00345678", booking.get("NoMR"));
        assertEquals("Dewi Lestari", booking.get("NamaPasien"));
    }

    @Test
    public void registeredPatientFormIsFilledFromTheReferralAndBooksWithSaveBpjs() throws Exception {
        QuestionActivity question = slotOf(doctorFor(submitNumber(searchAtRsics(), "0001234567890")));
        // The already-registered answer leads to the saved-patient list.
        question.findViewById(R.id.btnSudah).performClick();
        // Budi has no saved patients yet, so the list goes straight on to the form.
        final ProfilePasienListActivity patients = start(ProfilePasienListActivity.class, next(question));
        // No activity is started by hand here; the list itself starts the form once it finds no
        // saved patients.
        waitUntil(() -> shadowOf(patients).peekNextStartedActivity() != null);
        Intent formIntent = next(patients);
        assertEquals(ReservationFormActivity.class.getName(), formIntent.getComponent().getClassName());
        final ReservationFormActivity form = start(ReservationFormActivity.class, formIntent);
        final TextView name = form.findViewById(R.id.patient_name);
        waitUntil(() -> name.getText().length() > 0);
        assertEquals("Budi Santoso", name.getText().toString());
        // getRawText reads the record number without the mask's formatting characters.
        assertEquals("00234567", ((MaskedEditText) form.findViewById(R.id.no_mr)).getRawText());
        assertEquals(Utility.format(Utility.getDate("02-03-1985", "dd-MM-yyyy")),
                ((TextView) form.findViewById(R.id.patient_birth_date)).getText().toString());
        assertEquals("Puskesmas Sukodono", ((TextView) form.findViewById(R.id.patient_address)).getText().toString());
        assertEquals("0315551234", ((TextView) form.findViewById(R.id.patient_phone)).getText().toString());
        assertEquals("0203R0010524B000123", ((TextView) form.findViewById(R.id.no_bpjs)).getText().toString());

        // The landline the record holds is refused; the user types a mobile number.
        ((EditText) form.findViewById(R.id.patient_phone)).setText("081234500002");
        // Submitting goes to the result screen after the phone field is replaced with a mobile
        // number.
        form.findViewById(R.id.submit_reservation).performClick();
        waitUntil(() -> shadowOf(form).peekNextStartedActivity() != null);
        assertEquals(ReservationResultActivity.class.getName(), next(form).getComponent().getClassName());
        Map<String, Object> booking = last(StubServer.bookings());
        // The booking went through the BPJS save path and holds both the referral number from the
        // form and the card number typed at search.
        assertEquals("Booking/SaveBpjs", StubServer.lastRequest("Booking/SaveBpjs").get("path"));
        assertEquals(true, booking.get("IsBpjs"));
        assertEquals("0203R0010524B000123", booking.get("NoSuratRujukan"));
        assertEquals("0001234567890", booking.get("NoBpjsRujukan"));
        assertEquals("00234567", booking.get("NoMR"));
    }

    /** Clicks a QR button, plays the camera app with the picture, and hands the scan back. */
    private void scan(DoctorSearchActivity search, int button, Bitmap picture) {
        // The button starts the capture screen for a result; that screen then starts the camera
        // for a result.
        search.findViewById(button).performClick();
        Intent scanIntent = shadowOf(search).getNextStartedActivityForResult().intent;
        assertEquals(BarcodeCaptureActivity.class.getName(), scanIntent.getComponent().getClassName());
        BarcodeCaptureActivity scanner = Robolectric.buildActivity(BarcodeCaptureActivity.class, scanIntent).setup().get();
        Intent camera = shadowOf(scanner).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The faked camera answer puts the bitmap under data, as an image-capture thumbnail comes
        // back, and the capture screen must finish after reading it.
        shadowOf(scanner).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        assertTrue(scanner.isFinishing());
        // The capture screen's result code and intent are passed back to the search as its
        // activity result, closing the round trip.
        shadowOf(search).receiveResult(scanIntent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    @Test
    public void scannedCodesFillTheNameAndTheNumberField() throws Exception {
        DoctorSearchActivity search = openBpjsSearch();
        // Utility.GenerateQrCode encodes the text into a bitmap that the capture screen decodes
        // again, and the name button fills the hospital field.
        scan(search, R.id.btnQrCode, Utility.GenerateQrCode("RS Insan Cita Sehat"));
        assertEquals("RS Insan Cita Sehat", ((TextView) search.findViewById(R.id.autocomplete_doctor)).getText().toString());
        // The BPJS barcode button also reads a QR picture and fills the number field.
        scan(search, R.id.btnBarcodeBpjs, Utility.GenerateQrCode("0001234567890"));
        assertEquals("0001234567890", ((TextView) search.findViewById(R.id.no_bpjs)).getText().toString());
    }

    @Test
    public void pictureWithoutCodeLeavesTheFieldAsItWas() throws Exception {
        DoctorSearchActivity search = openBpjsSearch();
        ((EditText) search.findViewById(R.id.no_bpjs)).setText("0009876543210");
        // A plain white 200×200 bitmap holds no code to read.
        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        search.findViewById(R.id.btnBarcodeBpjs).performClick();
        Intent scanIntent = shadowOf(search).getNextStartedActivityForResult().intent;
        BarcodeCaptureActivity scanner = Robolectric.buildActivity(BarcodeCaptureActivity.class, scanIntent).setup().get();
        Intent camera = shadowOf(scanner).getNextStartedActivityForResult().intent;
        shadowOf(scanner).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", blank));
        Intent answer = shadowOf(scanner).getResultIntent();
        // With no code found the capture screen returns either no intent or one without a Barcode
        // extra.
        assertFalse(answer != null && answer.hasExtra("Barcode"));
        shadowOf(search).receiveResult(scanIntent, shadowOf(scanner).getResultCode(), answer);
        // The number typed before the scan is left as it was.
        assertEquals("0009876543210", ((TextView) search.findViewById(R.id.no_bpjs)).getText().toString());
    }
}
