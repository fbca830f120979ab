/*
 * Drives the home menu's screens through Robolectric against StubServer and checks what each one
 * shows and sends. It covers payments, complaints, bills by registration code, news, and the bed
 * lists by class and by ward. The private helpers chain together: `home` runs the menu, `open`
 * taps a button and starts the screen it asked for, and `bedsOf` with `pickHospital` runs a
 * hospital search up to the tap on its one suggestion. The looper is idled after each tap so
 * dialogs, fragments and activity results are in place before anything is read.
 */
package com.jaldavex.hidok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jaldavex.hidok.activity.HomeMenuActivity;
import com.jaldavex.hidok.activity.InformasiActivity;
import com.jaldavex.hidok.activity.PaymentListActivity;
import com.jaldavex.hidok.activity.PengaduanActivity;
import com.jaldavex.hidok.activity.ReservationTelemedicineActivity;
import com.jaldavex.hidok.activity.TagihanPasienActivity;
import com.jaldavex.hidok.entity.Patient;
import com.jaldavex.hidok.helper.Preferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Map;

import stub.StubServer;

public class MenuScreensTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each caller gets a fresh menu screen, so no state is carried over from an earlier screen in
     * the same test.
     */
    private HomeMenuActivity home() {
        return start(HomeMenuActivity.class, null);
    }

    /** Opens the screen a home menu button starts. */
    private <T extends Activity> T open(HomeMenuActivity home, int menu, Class<T> type) {
        home.findViewById(menu).performClick();
        Intent intent = next(home);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /** A video-call booking with dr. Andi at 08:00 on the next working day, paid by BNI VA. */
    private void videoCallBooking() throws Exception {
        Patient patient = new Patient();
        patient.setName("Siti Aminah");
        patient.setAddress("Jl. Melati No. 5, Sidoarjo");
        patient.setHandphone("081234567890");
        patient.setDateOfBirth(new SimpleDateFormat("dd-MM-yyyy").parse("15-07-1990"));
        patient.setNoMr("");
        Intent intent = new Intent(app, ReservationTelemedicineActivity.class)
                .putExtra("extra_doctor", andi("150000")).putExtra("extra_treatment_date", slot())
                .putExtra("extra_rsid", "RSICS").putExtra("extra_patient", patient);
        final ReservationTelemedicineActivity vc = start(ReservationTelemedicineActivity.class, intent);
        // Tapping the account field asks for a result. The next line answers that very request
        // with the chosen bank's extras, standing in for the picker screen.
        vc.findViewById(R.id.txtRek).performClick();
        shadowOf(vc).receiveResult(shadowOf(vc).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("provider_id", "BNI").putExtra("prov_name", "Bank BNI")
                        .putExtra("jenis_rek", "Virtual Account").putExtra("an_rek", "RS Insan Cita Sehat")
                        .putExtra("no_rek", "8808 0012 3456"));
        // The result is only applied once the main looper runs. Without this idle, the submit
        // below would go out with no account chosen.
        shadowOf(Looper.getMainLooper()).idle();
        vc.findViewById(R.id.submit_reservation).performClick();
        // The screen finishes itself once the booking is saved, so waiting for that also waits for
        // the server round trip.
        waitUntil(() -> vc.isFinishing());
    }

    @Test
    public void paymentsListBillsWithStatusAndCopyTheVaNumber() throws Exception {
        signedInAsPasien();
        videoCallBooking();
        // The booking just made is the newest bill on the server and is expected as the first row.
        // The second row is a bill that is already paid.
        Map<String, Object> unpaid = last(StubServer.bills());

        PaymentListActivity payments = open(home(), R.id.menu_pembayaran, PaymentListActivity.class);
        final RecyclerView list = payments.findViewById(R.id.recycler_view_payment);
        waitUntil(() -> list.getChildCount() == 2);
        // The server gives the bill date as "MM/dd/yyyy hh:mm:ss aa", and the row shows it as "dd
        // MMM yyyy HH:mm:ss". So a 12-hour time with PM is expected back as its 24-hour form.
        String date = new SimpleDateFormat("dd MMM yyyy HH:mm:ss").format(
                new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aa").parse((String) unpaid.get("VABillDate")));
        // Each row's visible text is joined in order with a newline after every text: ID, status,
        // date, service, amount, the "Kode VA:" label, then the number.
        assertEquals(unpaid.get("VABillID") + "\nBelum Dibayar\n" + date + "\nKonsultasi online\nRp. 150,000,-\nKode VA: \n"
                + unpaid.get("VANumber") + "\n", text(list.getChildAt(0)));
        String paid = text(list.getChildAt(1));
        assertTrue(paid, paid.startsWith("VA000001\nSudah Dibayar\n") && paid.contains("\n880800000001\n"));
        assertEquals(View.INVISIBLE, payments.findViewById(R.id.layout_empty_data).getVisibility());

        // Tapping the code of the unpaid row must put exactly its VA number on the clipboard and
        // show the copy toast.
        list.getChildAt(0).findViewById(R.id.kode_va).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(unpaid.get("VANumber"), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copy kode pembayaran", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paymentsOfAUserWithoutBillsShowTheEmptyView() throws Exception {
        // Plain `signedIn` is used here rather than `signedInAsPasien`, and the server is expected
        // to hold no bills for this user, so only the empty view may appear.
        signedIn();
        final PaymentListActivity payments = open(home(), R.id.menu_pembayaran, PaymentListActivity.class);
        waitUntil(() -> payments.findViewById(R.id.layout_empty_data).getVisibility() == View.VISIBLE);
        assertEquals(0, ((RecyclerView) payments.findViewById(R.id.recycler_view_payment)).getChildCount());
        shadowOf(payments).clickMenuItem(android.R.id.home); // the toolbar's up arrow
        assertTrue(payments.isFinishing());
    }

    /** The shown text of the latest dialog. */
    private static String dialogText() {
        // Idling first lets a dialog posted by the last tap be shown before its decor view is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private PengaduanActivity complaintForm() {
        HomeMenuActivity home = home();
        // The complaint test expects the email field to be filled with `EMAIL` when the form
        // opens.
        GoogleSignIn.getSignedInAccountFromIntent(new Intent().putExtra(GoogleSignIn.EXTRA_EMAIL, EMAIL));
        return open(home, R.id.menu_pengaduan, PengaduanActivity.class);
    }

    /**
     * Replaces the field's whole text; an empty string clears it.
     */
    private static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    private static String field(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void complaintIsSavedClearedAndConfirmed() throws Exception {
        signedIn();
        final PengaduanActivity form = complaintForm();
        assertEquals(EMAIL, field(form, R.id.email));
        type(form, R.id.mr, "00123456");
        type(form, R.id.nama, "Budi Santoso");
        type(form, R.id.telp, "081234567890");
        type(form, R.id.judul, "Antrian lama");
        type(form, R.id.keluhan, "Menunggu dua jam di poli.");
        form.findViewById(R.id.kirim).performClick();
        waitUntil(() -> StubServer.complaints().size() == 1);
        waitUntil(() -> field(form, R.id.nama).isEmpty());

        Map<String, Object> saved = StubServer.complaints().get(0);
        assertEquals("00123456", saved.get("PasienID"));
        assertEquals("Budi Santoso", saved.get("Name"));
        assertEquals(EMAIL, saved.get("Email"));
        assertEquals("081234567890", saved.get("PhoneNo"));
        assertEquals("Antrian lama", saved.get("Subject"));
        assertEquals("Menunggu dua jam di poli.", saved.get("Message"));
        assertEquals("", field(form, R.id.mr) + field(form, R.id.telp) + field(form, R.id.judul) + field(form, R.id.keluhan));
        assertEquals(EMAIL, field(form, R.id.email));
        assertTrue(dialogText().contains("Pengaduan Berhasil Dikirim"));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        assertTrue(form.isFinishing());
    }

    @Test
    public void complaintNeedsNameEmailSubjectAndMessageInThatOrder() throws Exception {
        signedIn();
        PengaduanActivity form = complaintForm();
        View send = form.findViewById(R.id.kirim);
        type(form, R.id.email, "");
        String[] steps = {"Kolom NAMA Kosong", "Kolom EMAIL Kosong", "Kolom JUDUL Pengaduan Kosong", "Kolom PESAN Kosong"};
        int[] fills = {R.id.nama, R.id.email, R.id.judul, R.id.keluhan};
        // For each field in turn: an empty submit shows that field's message, and a value of two
        // spaces shows the same message again, so whitespace counts as empty. Only "isi" moves the
        // check on to the next field. The medical-record and phone fields are never filled, so
        // they are not required.
        for (int i = 0; i < steps.length; i++) {
            send.performClick();
            shows(form, steps[i]);
            type(form, fills[i], "  ");
            send.performClick();
            shows(form, steps[i]);
            type(form, fills[i], "isi");
        }
        // The loop never submits after the last field is filled, so no save request may have
        // reached the server.
        assertEquals(null, StubServer.lastRequest("Complaint/Save"));
    }

    /** Home → "Tagihan Pasien", the code typed and OK: what the dialog started, or null. */
    private Intent billCode(String kodeReg) {
        HomeMenuActivity home = home();
        home.findViewById(R.id.menu_tagihan).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's input has no id to look up, so the first EditText in its view tree is
        // taken.
        EditText input = find(dialog.getWindow().getDecorView(), EditText.class);
        input.setText(kodeReg);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's handler runs on the main looper, so the looper is idled before the
        // started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        return next(home);
    }

    private TagihanPasienActivity bill(String kodeReg) {
        Intent intent = billCode(kodeReg);
        assertEquals(TagihanPasienActivity.class.getName(), intent.getComponent().getClassName());
        return start(TagihanPasienActivity.class, intent);
    }

    /**
     * Searches depth first in child order and returns the first view of the type, the root itself
     * included. It returns null when the tree holds none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Copies the bitmap row by row into an ARGB array, with the row stride equal to its width.
     * ZXing binarizes that array and decodes it. ZXing throws if it finds no QR code, so a blank
     * image fails the test rather than returning text.
     */
    private static String qr(ImageView view) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    @Test
    public void billOfTheRegistrationCodeShowsItsQrAndAmount() throws Exception {
        signedIn();
        final TagihanPasienActivity bill = bill("RG24010001");
        // The typed code is stored in Preferences before the bill screen loads.
        assertEquals("RG24010001", Preferences.getKodeReg(app));
        // The fields fill in only after the server answers, so the name is awaited first.
        waitUntil(() -> !field(bill, R.id.nama).isEmpty());
        // Amounts keep their cents: the value is expected as "Rp. 500,000.50".
        assertEquals("RG24010001|Siti Aminah|00012345|Jl. Melati No. 5, Sidoarjo|Poli Gigi|Rp. 500,000.50",
                field(bill, R.id.reg) + "|" + field(bill, R.id.nama) + "|" + field(bill, R.id.mr) + "|"
                        + field(bill, R.id.alamat) + "|" + field(bill, R.id.layanan) + "|" + field(bill, R.id.nominal));
        assertEquals("RG24010001", qr((ImageView) bill.findViewById(R.id.qrCode)));
    }

    @Test
    public void billCodeGetsItsRgPrefixAndAnUnknownOrEmptyCodeIsRefused() throws Exception {
        signedIn();
        // A code of a single space opens no bill screen.
        assertNull(billCode(" "));

        // Typing "24010002" shows the registration as "RG24010002", but the QR still encodes the
        // digits exactly as typed.
        final TagihanPasienActivity bill = bill("24010002");
        waitUntil(() -> !field(bill, R.id.nama).isEmpty());
        assertEquals("RG24010002 Budi Santoso", field(bill, R.id.reg) + " " + field(bill, R.id.nama));
        assertEquals("24010002", qr((ImageView) bill.findViewById(R.id.qrCode)));

        // An unknown code still opens the bill screen. The request carrying the code is awaited,
        // then the error dialog must show and the name must stay empty.
        final TagihanPasienActivity wrong = bill("RG24019999");
        waitUntil(() -> StubServer.lastRequest("reg/tagihan").toString().contains("RG24019999"));
        assertTrue(dialogText().contains("Kode Registrasi salah"));
        assertEquals("", field(wrong, R.id.nama));
    }

    @Test
    public void newsListsTitlesWithTheirImages() throws Exception {
        signedIn();
        InformasiActivity news = open(home(), R.id.menu_informasi, InformasiActivity.class);
        final RecyclerView list = news.findViewById(R.id.rvInfo);
        waitUntil(() -> list.getChildCount() == 2);
        // `field` returns the first matching view in the activity, which is the first row's title.
        assertEquals("Vaksinasi booster dibuka setiap hari", field(news, R.id.titleInfo));
        assertEquals("Jadwal poliklinik selama libur nasional",
                ((TextView) list.getChildAt(1).findViewById(R.id.titleInfo)).getText().toString());
        // Each row hides its loading overlay only once its image has loaded, so the drawable is
        // checked only after both overlays are gone.
        waitUntil(() -> list.getChildAt(0).findViewById(R.id.loading_layout).getVisibility() == View.GONE
                && list.getChildAt(1).findViewById(R.id.loading_layout).getVisibility() == View.GONE);
        for (int i = 0; i < 2; i++) {
            ImageView image = list.getChildAt(i).findViewById(R.id.imgTarif);
            assertTrue(image.getDrawable() instanceof com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable);
        }
    }

    /** Opens a bed screen of the home menu and picks the hospital the suggestions offer for the text. */
    private RecyclerView bedsOf(int menu, String typed, int list) throws Exception {
        HomeMenuActivity home = home();
        home.findViewById(menu).performClick();
        // The idle lets the fragment chosen by the menu tap attach, so that its search field and
        // list can be found.
        shadowOf(Looper.getMainLooper()).idle();
        pickHospital(home.findViewById(R.id.autocomplete_doctor), typed);
        shadowOf(Looper.getMainLooper()).idle();
        // The list is looked up from the home activity, because the bed screens are shown inside
        // it.
        return home.findViewById(list);
    }

    /** Taps the one suggestion for the text; its bed request is then on its way, unanswered. */
    private void pickHospital(final AutoCompleteTextView search, String typed) throws Exception {
        // The dropdown is opened by hand below if filtering did not open it, so the suggestion row
        // can always be tapped.
        search.requestFocus();
        search.setText(typed);
        // Waits until the filter leaves exactly one suggestion, so position 0 is that hospital.
        waitUntil(() -> search.getAdapter().getCount() == 1);
        if (!search.isPopupShowing()) search.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        // The suggestion list lives in the latest popup window, not in the activity's view tree.
        ListView suggestions = find(shadowOf(app).getLatestPopupWindow().getContentView(), ListView.class);
        suggestions.performItemClick(suggestions.getAdapter().getView(0, null, suggestions), 0, 0);
    }

    /** Picks the same hospital again on a list that holds its rows, as a user may, and waits for them (a pick empties the list at once). */
    private void pickAgain(final RecyclerView rows, final int count) throws Exception {
        pickHospital(rows.getRootView().findViewById(R.id.autocomplete_doctor), "Insan");
        // Both the adapter count and the laid-out children are awaited, because a pick empties the
        // adapter first.
        waitUntil(() -> rows.getAdapter().getItemCount() == count && rows.getChildCount() == count);
    }

    @Test
    public void bedsByClassListRoomsWithTotalAndFreeBeds() throws Exception {
        signedIn();
        final RecyclerView rooms = bedsOf(R.id.menu_bed_kelas, "Insan", R.id.rv_kelas);
        waitUntil(() -> rooms.getChildCount() == 4);
        assertEquals("Kelas 1\n2 tempat tidur per kamar, AC, TV\n10 TOTAL\n3 KOSONG\n", text(rooms.getChildAt(0)));
        assertEquals("Kelas 2\n4 tempat tidur per kamar, kipas angin\n20 TOTAL\n3 KOSONG\n", text(rooms.getChildAt(1)));
        assertEquals("VIP\n1 tempat tidur per kamar, sofa bed, kulkas\n4 TOTAL\n3 KOSONG\n", text(rooms.getChildAt(2)));
        assertEquals("ICU\nRuang perawatan intensif\n6 TOTAL\n0 KOSONG\n", text(rooms.getChildAt(3)));
        assertEquals("RS Insan Cita Sehat", ((TextView) rooms.getRootView().findViewById(R.id.autocomplete_doctor)).getText().toString());
        // Kelas 1 has a photo, Kelas 2 none: row 0's holder reused for Kelas 2 shows no photo.
        final ImageView photo = rooms.getChildAt(0).findViewById(R.id.imgBed);
        // The photo loads after the row is bound, so its arrival is awaited before the row is
        // rebound.
        waitUntil(() -> photo.getDrawable() != null);
        // Binds position 1 into the holder of row 0. The cleared drawable shows that binding a row
        // without a photo removes the one left by the earlier bind.
        rooms.getAdapter().bindViewHolder(rooms.getChildViewHolder(rooms.getChildAt(0)), 1);
        assertNull(photo.getDrawable());
        // Picking again must rebuild the same four rows, not add to them.
        pickAgain(rooms, 4);
        assertEquals("ICU\nRuang perawatan intensif\n6 TOTAL\n0 KOSONG\n", text(rooms.getChildAt(3)));
    }

    @Test
    public void bedsByWardListWardsWithAllCounts() throws Exception {
        signedIn();
        final RecyclerView wards = bedsOf(R.id.menu_bed_ruang, "Insan", R.id.rv_detil);
        waitUntil(() -> wards.getChildCount() == 5);
        // In both rows checked, TOTAL is the sum of the other counts. For row 0 that is 3 + 1 + 0
        // + 6 = 10, and for row 2 it is 3 + 1 + 1 + 3 = 8.
        assertEquals("Mawar\nKelas 1\n10 TOTAL\n3 KOSONG\n1 KOTOR\n0 RUSAK\n6 DIPAKAI \n", text(wards.getChildAt(0)));
        assertEquals("Dahlia\nKelas 2\n8 TOTAL\n3 KOSONG\n1 KOTOR\n1 RUSAK\n3 DIPAKAI \n", text(wards.getChildAt(2)));
        pickAgain(wards, 5);
        assertEquals("Dahlia\nKelas 2\n8 TOTAL\n3 KOSONG\n1 KOTOR\n1 RUSAK\n3 DIPAKAI \n", text(wards.getChildAt(2)));
    }

    @Test
    public void leavingABedScreenDropsItsAnswerAndEachSearchKeepsOneQueue() throws Exception {
        signedIn();
        HomeMenuActivity home = home();
        home.findViewById(R.id.menu_bed_kelas).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AutoCompleteTextView search = home.findViewById(R.id.autocomplete_doctor);
        typeWatchingRows(search, "Insan", 1);
        final RecyclerView rooms = home.findViewById(R.id.rv_kelas);
        // The number of Volley threads is taken before the first pick, to be compared at the end.
        long queues = volleyThreads();
        pickHospital(search, "Insan");
        // The screen is left (its transaction run now) before the looper can deliver the answer.
        home.findViewById(R.id.menu_bed_ruang).performClick();
        // The transaction is run at once so that the class screen is gone before its answer can
        // arrive.
        home.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        AutoCompleteTextView wardSearch = home.findViewById(R.id.autocomplete_doctor);
        typeWatchingRows(wardSearch, "Insan", 1);
        pickHospital(wardSearch, "Insan");
        final RecyclerView wards = home.findViewById(R.id.rv_detil);
        waitUntil(() -> wards.getChildCount() == 5);
        // The list of the screen that was left stays empty, so the answer that arrived after
        // leaving was not applied to it.
        assertEquals(0, rooms.getAdapter().getItemCount());
        // After two searches the thread count drops back to at most the earlier count, so a search
        // does not leave a queue running.
        waitUntil(() -> volleyThreads() <= queues);
    }

    @Test
    public void bedsOfAHospitalWithoutBedInformationShowTheMessage() throws Exception {
        signedIn();
        // Each pair holds a menu button and the list that screen shows.
        int[][] screens = {{R.id.menu_bed_kelas, R.id.rv_kelas}, {R.id.menu_bed_ruang, R.id.rv_detil}};
        for (int[] screen : screens) {
            final RecyclerView rooms = bedsOf(screen[0], "Wira", screen[1]);
            final TextView message = rooms.getRootView().findViewById(R.id.tv_message);
            // The message is set only after the server answers, so its text is awaited before the
            // full sentence is compared.
            waitUntil(() -> message.getText().toString().startsWith("Maaf"));
            assertEquals("Maaf, Informasi bed\nbelum tersedia di RS Wira Graha Yasa", message.getText().toString());
            assertEquals(View.VISIBLE, rooms.getRootView().findViewById(R.id.layMessage).getVisibility());
            assertEquals(0, rooms.getChildCount());
        }
    }
}
