/*
 * Exercises the patient's timeline of notifications and the booking detail behind each entry,
 * against the stub server. openTimeline goes from home to the list and waits for a given entry
 * count. card finds a shown card by the History tagged on it, and openDetail taps a card and
 * starts HistoryActivity from the launched intent. Each booking made with book becomes another
 * entry, so tests that book wait for three or four entries instead of two. Outcomes are checked on
 * the stub's recorded timeline and bookings through entry and booking, and beforeAnswers holds the
 * app's request queue so screens can be driven before any answer arrives.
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
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.os.Looper;
import android.view.Menu;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.RequestQueue;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.jaldavex.hidok.activity.BpjsDocumentActivity;

import com.jaldavex.hidok.activity.HistoryActivity;
import com.jaldavex.hidok.activity.HomeMenuActivity;
import com.jaldavex.hidok.activity.NotifikasiActivity;
import com.jaldavex.hidok.entity.History;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import stub.StubServer;

public class TimelineTest extends AppTestBase {

    @Before
    public void signInPasien() {
        // Every test starts signed in as the patient, whose timeline the stub serves with two
        // entries before any booking is added.
        signedInAsPasien();
    }

    /** A booking tomorrow (or the day after, past a Sunday) at 08:00 with dr. Andi, made over HTTP as the app's form would. */
    private static void book(String save, String patient, String card) throws Exception {
        // The date is sent as two-digit day, two-digit month and four-digit year. Only the patient
        // name is URL-encoded, since it is the one value here with a space.
        Calendar day = workday();
        String query = "UserrID=" + PASIEN + "&DokterID=D001&JamSlot=08:00&JamMulaiPraktek=08:00&AlamatPasien=Sidoarjo"
                + "&TglLahirPasien=20-11-1978&NoHapePasien=081298765432&NoBpjsRujukan=" + card
                + "&TglJadwal=" + new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(day.getTime())
                + "&NamaPasien=" + URLEncoder.encode(patient, "UTF-8");
        // The stub's host comes from the stub.ip system property, with the loopback address as
        // fallback; NO_PROXY keeps any system proxy out of the path.
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + System.getProperty("stub.ip", "127.0.0.1")
                + "/app/Api/Booking/" + save + "?" + query).openConnection(Proxy.NO_PROXY);
        c.setRequestMethod("POST");
        // getResponseCode sends the request, and any answer other than 200 fails the test there.
        assertEquals(200, c.getResponseCode());
    }

    private static HistoryActivity openDetail(NotifikasiActivity timeline, String entry) throws Exception {
        // The detail counts as loaded once its top layout turns visible, so callers get a filled
        // screen.
        card(timeline, entry).performClick();
        Intent intent = next(timeline);
        assertEquals(HistoryActivity.class.getName(), intent.getComponent().getClassName());
        final HistoryActivity detail = start(HistoryActivity.class, intent);
        waitUntil(() -> detail.findViewById(R.id.topLayout).getVisibility() == View.VISIBLE);
        return detail;
    }

    private static Map<String, Object> booking(String id) {
        // A linear search of the stub's bookings by BookingID that returns null when none matches.
        for (Map<String, Object> b : StubServer.bookings()) if (id.equals(b.get("BookingID"))) return b;
        return null;
    }

    /** Home → menu_notifikasi, the timeline once its list has arrived. */
    private static ActivityController<NotifikasiActivity> openTimeline(int entries) throws Exception {
        HomeMenuActivity home = start(HomeMenuActivity.class, null);
        home.findViewById(R.id.menu_notifikasi).performClick();
        Intent intent = next(home);
        assertEquals(NotifikasiActivity.class.getName(), intent.getComponent().getClassName());
        // Built through a controller rather than start, so a test can later pause and resume the
        // list.
        final ActivityController<NotifikasiActivity> controller = Robolectric.buildActivity(NotifikasiActivity.class, intent).setup();
        final RecyclerView list = controller.get().findViewById(R.id.recycler_view_notifikasi);
        // The adapter must hold the expected count and at least two rows must be laid out, or one
        // if only one entry is expected. With 3 entries, min(3, 2) = 2 children are enough,
        // because card only searches laid-out rows.
        waitUntil(() -> list.getAdapter().getItemCount() == entries && list.getChildCount() >= Math.min(entries, 2));
        return controller;
    }

    /** The shown card of the entry with this title or id. */
    private static View card(Activity activity, String titleOrId) {
        // Only the RecyclerView's current children are scanned, so an entry that is not laid out
        // yields null. Each card carries its History as view tag and matches on title or id.
        RecyclerView list = activity.findViewById(R.id.recycler_view_notifikasi);
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i).findViewById(R.id.card_history_item);
            History h = (History) card.getTag();
            if (h.getTitle().equals(titleOrId) || h.getId().equals(titleOrId)) return card;
        }
        return null;
    }

    /** Runs the steps while the app's requests wait unsent, as before the server has answered. */
    private void beforeAnswers(Callable<?> steps) throws Exception {
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        // Stopping the shared Volley queue keeps new requests queued but undispatched, so the
        // steps see every screen before its answer.
        queue.stop();
        try {
            steps.call();
        } finally {
            // Restarted in finally so a failing step never leaves the queue stopped.
            queue.start();
        }
        // Once the queue runs again, answered lets the held requests be served before the test
        // goes on.
        answered();
    }

    private static boolean bold(View card) {
        Typeface face = ((TextView) card.findViewById(R.id.text_history_title)).getTypeface();
        // Unread entries show bold. A null typeface counts as plain, and the style is masked, so
        // bold italic also counts as bold.
        return face != null && (face.getStyle() & Typeface.BOLD) != 0;
    }

    private static Map<String, Object> entry(String id) {
        // The stub's timeline record by id; tests poll its read and deleted flags.
        for (Map<String, Object> t : StubServer.timeline()) if (id.equals(t.get("id"))) return t;
        return null;
    }

    @Test
    public void timelineNewestFirstUnreadBoldTapOpensDetailAndMarksRead() throws Exception {
        ActivityController<NotifikasiActivity> controller = openTimeline(2);
        NotifikasiActivity timeline = controller.get();
        RecyclerView list = timeline.findViewById(R.id.recycler_view_notifikasi);
        // The two seeded entries come newest first, the vaccination info above the reservation,
        // and both start unread.
        assertEquals("Info Vaksinasi", ((History) list.getChildAt(0).findViewById(R.id.card_history_item).getTag()).getTitle());
        assertEquals("Reservasi Berhasil", ((History) list.getChildAt(1).findViewById(R.id.card_history_item).getTag()).getTitle());
        assertTrue(bold(card(timeline, "Reservasi Berhasil")));
        assertTrue(bold(card(timeline, "Info Vaksinasi")));

        card(timeline, "Reservasi Berhasil").performClick();
        Intent detail = next(timeline);
        assertEquals(HistoryActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("TL000001", ((History) detail.getSerializableExtra("extra_history")).getId());
        // A reservation entry opens the detail with no popup, unlike the information entry in the
        // next test.
        assertNull(ShadowDialog.getLatestDialog());
        start(HistoryActivity.class, detail);
        // Opening the detail marks the entry read on the server, seen in the stub's record.
        waitUntil(() -> Boolean.TRUE.equals(entry("TL000001").get("read")));

        // Back on the list, the entry read shows plain, the other stays bold.
        controller.pause().resume();
        // The list is left and shown again by pausing and resuming its controller. The card's
        // style changes asynchronously, so it is polled.
        waitUntil(() -> !bold(card(timeline, "Reservasi Berhasil")));
        assertTrue(bold(card(timeline, "Info Vaksinasi")));
    }

    @Test
    public void informationEntryAlsoShowsPopup() throws Exception {
        NotifikasiActivity timeline = openTimeline(2).get();
        // An information entry both launches the detail and shows a popup with its description.
        // The entry is marked read while the popup is still up, and OK closes it.
        card(timeline, "Info Vaksinasi").performClick();
        assertEquals(HistoryActivity.class.getName(), next(timeline).getComponent().getClassName());
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertTrue(((TextView) popup.findViewById(R.id.txtDeskripsi)).getText().toString().startsWith("Vaksinasi booster tersedia"));
        waitUntil(() -> Boolean.TRUE.equals(entry("TL000002").get("read")));
        popup.findViewById(R.id.btnOK).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void longPressDeletesEntryOnlyAfterConfirming() throws Exception {
        NotifikasiActivity timeline = openTimeline(2).get();
        final RecyclerView list = timeline.findViewById(R.id.recycler_view_notifikasi);

        // A long press asks before deleting. The negative button keeps both rows and sends no
        // delete request.
        card(timeline, "Info Vaksinasi").performLongClick();
        androidx.appcompat.app.AlertDialog ask = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil(() -> list.getChildCount() == 2);
        assertNull(StubServer.lastRequest("TimeLine/Delete"));

        card(timeline, "Info Vaksinasi").performLongClick();
        ask = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming marks only the vaccination entry deleted on the server and drops its row; the
        // reservation entry stays.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> Boolean.TRUE.equals(entry("TL000002").get("deleted")));
        waitUntil(() -> list.getChildCount() == 1);
        assertNotNull(card(timeline, "Reservasi Berhasil"));
        assertFalse(Boolean.TRUE.equals(entry("TL000001").get("deleted")));
    }

    @Test
    public void detailShowsBookingQrAndTabsAndNoCancelWhenPast() throws Exception {
        // TL000001 is the seeded reservation entry; its booking is past, so cancel stays hidden.
        HistoryActivity detail = openDetail(openTimeline(2).get(), "TL000001");
        assertEquals("Siti Aminah", text(detail.findViewById(R.id.nama)).trim());
        assertEquals("dr. Andi Wijaya, Sp.PD", text(detail.findViewById(R.id.dokter)).trim());
        assertEquals("Poliklinik Penyakit Dalam", text(detail.findViewById(R.id.layanan)).trim());
        assertEquals("RS Insan Cita Sehat", text(detail.findViewById(R.id.rsName)).trim());
        assertTrue(text(detail.findViewById(R.id.tglTrs)).contains("08:00"));
        assertNotNull(((ImageView) detail.findViewById(R.id.qrcode)).getDrawable());
        assertEquals(View.GONE, detail.findViewById(R.id.btnBatal).getVisibility());

        // The QR button opens a dialog with the booking code both as text and as an image.
        detail.findViewById(R.id.fabQR).performClick();
        Dialog qr = ShadowDialog.getLatestDialog();
        assertEquals("RSICS-000001", ((TextView) qr.findViewById(R.id.ketBarcode)).getText().toString());
        assertNotNull(((ImageView) qr.findViewById(R.id.qrcode_scan)).getDrawable());
        qr.dismiss();

        // The bottom navigation swaps fragments in this one container, so tab always refers to the
        // tab view currently shown.
        final View tab = detail.findViewById(R.id.history_detail_container);
        waitUntil(() -> text(tab).contains("Reservasi dibuat, kode RSICS-000001"));
        BottomNavigationView nav = detail.findViewById(R.id.nav_view);
        nav.setSelectedItemId(R.id.navigation_antrian);
        shadowOf(Looper.getMainLooper()).idle();
        // The queue tab shows position 1 with 0 waiting.
        assertEquals("1", text(tab.findViewById(R.id.antrian)).trim());
        assertEquals("0", text(tab.findViewById(R.id.txtTunggu)).trim());

        nav.setSelectedItemId(R.id.navigation_map);
        waitUntil(() -> ((ImageView) tab.findViewById(R.id.imgViewMap)).getDrawable() != null);
        // The map tab asks the server for the map with id ML-RSICS and shows its image once
        // loaded.
        assertEquals("ML-RSICS", ((Map<?, ?>) StubServer.lastRequest("maplokasi/getdata").get("params")).get("id"));

        nav.setSelectedItemId(R.id.navigation_catatan);
        shadowOf(Looper.getMainLooper()).idle();
        // This booking has no notes, so the notes tab shows its empty image.
        assertNotNull(tab.findViewById(R.id.noDataImgCtt));

        nav.setSelectedItemId(R.id.navigation_resep);
        // The prescriptions tab holds one thumbnail per prescription and a pager with the same two
        // pages. Tapping the second thumbnail moves the pager to page 1.
        waitUntil(() -> tab.findViewById(R.id.container) != null && ((ViewGroup) tab.findViewById(R.id.container)).getChildCount() == 2);
        ViewPager pager = tab.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(text(pager).contains("Paracetamol 500 mg"));
        ((ViewGroup) tab.findViewById(R.id.container)).getChildAt(1).findViewById(R.id.img_thumb).performClick();
        assertEquals(1, pager.getCurrentItem());

        // The prescriptions' view made again shows each one once.
        FragmentManager fragments = detail.getSupportFragmentManager();
        Fragment resep = fragments.findFragmentById(R.id.history_detail_container);
        // Detaching and reattaching rebuild the fragment's view in place. Once answered, the
        // container must hold 2 thumbnails again, not 2 + 2 = 4 from adding onto the old ones.
        fragments.beginTransaction().detach(resep).commitNow();
        fragments.beginTransaction().attach(resep).commitNow();
        answered();
        assertEquals(2, ((ViewGroup) tab.findViewById(R.id.container)).getChildCount());
    }

    @Test
    public void cancelAsksFirstThenVoidsBookingAndDropsItsEntry() throws Exception {
        // A new booking for the working day becomes the third entry, TL000003. It is still ahead,
        // so the cancel and fabBLE buttons show.
        book("Save", "Siti Aminah", "");
        final HistoryActivity detail = openDetail(openTimeline(3).get(), "TL000003");
        final String id = ((History) detail.getIntent().getSerializableExtra("extra_history")).getBookingId();
        Button batal = detail.findViewById(R.id.btnBatal);
        assertEquals(View.VISIBLE, batal.getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.fabBLE).getVisibility());

        batal.performClick();
        // Declining the question sends no cancel request.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(StubServer.lastRequest("Booking/Cancel"));

        batal.performClick();
        // Confirming deletes the entry on the server and changes the booking's TglVoid.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> Boolean.TRUE.equals(entry("TL000003").get("deleted")));
        assertFalse("01-01-3000".equals(booking(id).get("TglVoid")));

        // The void booking, opened again, offers no cancel and shows the cancelled mark.
        History history = (History) detail.getIntent().getSerializableExtra("extra_history");
        // Started from a new intent rather than the old activity, so what it shows comes from
        // loading the booking again.
        final HistoryActivity again = start(HistoryActivity.class, new Intent().putExtra("extra_history", history));
        waitUntil(() -> again.findViewById(R.id.topLayout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, again.findViewById(R.id.btnBatal).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.imgCancel).getVisibility());
    }

    @Test
    public void reservationFragmentShowsHospitalMessageAndDeletesFromItsMenu() throws Exception {
        final HistoryActivity detail = openDetail(openTimeline(2).get(), "TL000001");
        final View fragment = detail.findViewById(R.id.history_reservation_container);
        // The hospital's message appears once it has loaded, next to the booking code, and the
        // assert on a leading quote checks it is shown without quote marks.
        waitUntil(() -> text(fragment).contains("Harap datang 30 menit sebelum jadwal dan membawa kartu identitas."));
        assertTrue(text(fragment).contains("RSICS-000001"));
        assertFalse(text(fragment).contains("\"Harap"));

        // The options menu is filled through onCreatePanelMenu and an item chosen through
        // onMenuItemSelected, the calls the window makes when a user opens the menu and taps.
        // Cancel and delete are both offered, and delete asks before marking the entry deleted.
        Menu menu = new MenuBuilder(detail);
        detail.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        assertTrue(menu.findItem(R.id.context_cancel_reservation).isVisible());
        assertTrue(menu.findItem(R.id.context_delete_history).isVisible());
        detail.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.context_delete_history));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> Boolean.TRUE.equals(entry("TL000001").get("deleted")));
    }

    @Test
    public void bpjsEntryAsksForDocumentsAndUploadsVerifyTheBooking() throws Exception {
        // A BPJS booking with a referral card number becomes the fourth entry, TL000004, titled
        // for document verification.
        book("SaveBpjs", "Dewi Lestari", "0009876543210");
        NotifikasiActivity timeline = openTimeline(4).get();
        assertEquals("Verifikasi Dokumen BPJS", ((History) card(timeline, "TL000004").getTag()).getTitle());
        card(timeline, "TL000004").performClick();
        final HistoryActivity detail = start(HistoryActivity.class, next(timeline));
        // Opening the entry asks in a dialog for the referral letter and the card but not the
        // identity card. Accepting finishes the detail and opens the documents page with codes V1
        // and V3.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        String asked = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(asked.contains("1. Foto surat rujukan BPJS") && asked.contains("2. Foto kartu BPJS") && !asked.contains("KTP"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent intent = next(detail);
        assertEquals(BpjsDocumentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Arrays.asList("V1", "V3"), intent.getStringArrayListExtra("extra_bpjs_document"));
        assertTrue(detail.isFinishing());

        BpjsDocumentActivity documents = start(BpjsDocumentActivity.class, intent);
        String shown = text(documents.getWindow().getDecorView());
        assertTrue(shown.contains("dr. Andi Wijaya, Sp.PD") && shown.contains("POLIKLINIK Penyakit Dalam") && shown.contains("Dewi Lestari"));

        // Camera permission is granted first so each photo button reaches the image chooser.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        final String id = ((History) intent.getSerializableExtra("extra_history")).getBookingId();
        int[] buttons = {R.id.button_bpjs_refference, R.id.button_bpjs_card};
        int[] images = {R.id.image_bpjs_refference, R.id.image_bpjs_card};
        // For each document in turn: the booking must still be unverified, the returned photo must
        // appear in its image view, and its slot in the booking, V1 then V3, must stop being
        // empty. The booking is expected to turn verified only after both.
        for (int i = 0; i < 2; i++) {
            assertFalse(Boolean.TRUE.equals(((Map<?, ?>) booking(id).get("Bpjs")).get("IsVerified")));
            documents.findViewById(buttons[i]).performClick();
            Intent pick = shadowOf(documents).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
            // The bitmap goes in the "data" extra, the place a camera capture result carries its
            // thumbnail.
            Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            shadowOf(documents).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", photo));
            assertNotNull(((ImageView) documents.findViewById(images[i])).getDrawable());
            final String doc = i == 0 ? "V1" : "V3";
            waitUntil(() -> !"".equals(((Map<?, ?>) ((Map<?, ?>) booking(id).get("Bpjs")).get("Photos")).get(doc)));
        }
        waitUntil(() -> Boolean.TRUE.equals(((Map<?, ?>) booking(id).get("Bpjs")).get("IsVerified")));
    }

    @Test
    public void qrQueueTabAndCancelBeforeTheDetailArrivesDoNotCrash() throws Exception {
        NotifikasiActivity timeline = openTimeline(2).get();
        card(timeline, "TL000001").performClick();
        // With the queue held, the detail has no booking yet. The QR button must show no dialog,
        // and the queue tab and the confirmed cancel must not throw. Once answers flow, the cancel
        // request carries BK000001.
        beforeAnswers(() -> {
            HistoryActivity detail = start(HistoryActivity.class, next(timeline));
            detail.findViewById(R.id.fabQR).performClick();
            assertNull(ShadowDialog.getLatestDialog());
            ((BottomNavigationView) detail.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_antrian);
            shadowOf(Looper.getMainLooper()).idle();
            Menu menu = new MenuBuilder(detail);
            detail.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
            detail.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.context_cancel_reservation));
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            return null;
        });
        assertEquals("BK000001", params("Booking/Cancel").get("bookingID"));
    }

    @Test
    public void detailOfAMissingBookingStopsLoading() throws Exception {
        // A History whose booking the stub does not know: the detail shows the not-found message
        // and hides its loading layout once answered.
        History gone = new History();
        gone.setId("TL000009");
        gone.setTitle("Reservasi Berhasil");
        gone.setBookingId("BK999999");
        HistoryActivity detail = start(HistoryActivity.class, new Intent().putExtra("extra_history", gone));
        shows(detail, "Booking tidak ditemukan");
        answered();
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.loading_layout).getVisibility());
    }

    @Test
    public void recreatedDetailStillShowsQrAndSwitchesTabs() throws Exception {
        NotifikasiActivity timeline = openTimeline(2).get();
        card(timeline, "TL000001").performClick();
        // setup takes the activity through to resumed, and recreate rebuilds it as after a
        // configuration change. The new instance must load again, show the QR code and switch to
        // the map.
        ActivityController<HistoryActivity> controller = Robolectric.buildActivity(HistoryActivity.class, next(timeline)).setup();
        answered();
        controller.recreate();
        HistoryActivity detail = controller.get();
        waitUntil(() -> detail.findViewById(R.id.topLayout).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.fabQR).performClick();
        assertEquals("RSICS-000001", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.ketBarcode)).getText().toString());
        ((BottomNavigationView) detail.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_map);
        waitUntil(() -> ((ImageView) detail.findViewById(R.id.imgViewMap)).getDrawable() != null);
    }

    @Test
    public void aSelectedTabTappedAgainLoadsAgain() throws Exception {
        HistoryActivity detail = openDetail(openTimeline(2).get(), "TL000001");
        View tab = detail.findViewById(R.id.history_detail_container);
        // Each tab tap is followed by answered so its loading finishes. The map tab tapped again
        // while selected must load again, with its loading image hidden and the map drawn in the
        // end.
        answered();
        detail.findViewById(R.id.navigation_home).performClick();
        answered();
        assertTrue(text(tab).contains("Reservasi dibuat, kode RSICS-000001"));
        detail.findViewById(R.id.navigation_map).performClick();
        answered();
        detail.findViewById(R.id.navigation_map).performClick();
        answered();
        assertEquals(View.INVISIBLE, tab.findViewById(R.id.loading_layout_img).getVisibility());
        waitUntil(() -> ((ImageView) tab.findViewById(R.id.imgViewMap)).getDrawable() != null);
    }

    @Test
    public void detailLeftBeforeItsAnswersDoesNotCrash() throws Exception {
        NotifikasiActivity timeline = openTimeline(2).get();
        card(timeline, "TL000001").performClick();
        // The detail is paused, stopped and destroyed while its requests are held, so their
        // answers arrive at a destroyed activity and must not crash it.
        beforeAnswers(() -> Robolectric.buildActivity(HistoryActivity.class, next(timeline)).setup().pause().stop().destroy());
    }

    @Test
    public void tabsLeftBeforeTheirAnswersDoNotCrash() throws Exception {
        HistoryActivity detail = openDetail(openTimeline(2).get(), "TL000001");
        answered();
        BottomNavigationView nav = detail.findViewById(R.id.nav_view);
        beforeAnswers(() -> {
            // Each tab is selected while requests are held, so every tab's answers arrive after it
            // has been left. The notes tab, selected last, must still show its empty image.
            for (int tab : new int[]{R.id.navigation_map, R.id.navigation_resep, R.id.navigation_home, R.id.navigation_catatan}) {
                nav.setSelectedItemId(tab);
                shadowOf(Looper.getMainLooper()).idle();
            }
            return null;
        });
        assertNotNull(detail.findViewById(R.id.noDataImgCtt));
    }

    @Test
    public void declinedLocationSettingsAreNotAskedAgain() throws Exception {
        // A booking still ahead, so the fabBLE button is offered.
        book("Save", "Siti Aminah", "");
        HistoryActivity detail = openDetail(openTimeline(3).get(), "TL000003");
        // Bluetooth LE is reported present and location is granted, but both location providers
        // are off, so after Bluetooth is enabled the location settings are requested.
        shadowOf(detail.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager location = (LocationManager) detail.getSystemService(Activity.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        detail.findViewById(R.id.fabBLE).performClick();
        settle();
        // Bluetooth is off: the user lets it be turned on, then the location settings are asked for.
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        settle();
        // The settings request arrives as an intent sender. Cancelling it must show the location
        // message, and the last request must stay the same object, so no second request was made.
        ShadowActivity.IntentSenderRequest asked = shadowOf(detail).getLastIntentSenderRequest();
        shadowOf(detail).callOnActivityResult(asked.requestCode, Activity.RESULT_CANCELED, null);
        shows(detail, "Lokasi belum aktif");
        assertTrue(asked == shadowOf(detail).getLastIntentSenderRequest());
    }
}
