/*
 * Drives the app's entry screens under Robolectric: the splash screen's version check and timed
 * hand-off, the privacy consent sheet and Google sign-in on the login screen, the WhatsApp
 * shortcut, the shared loading dialog, the push-token service and the home menu. Each test starts
 * an activity with start and takes the intent it launches with next, since Robolectric never
 * starts a launched activity by itself. Timed steps are moved on by idling the main looper. Steps
 * that wait on the stub server are polled with waitUntil, and the requests the server recorded are
 * checked afterwards.
 */
package com.jaldavex.hidok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.jaldavex.hidok.activity.HomeMenuActivity;
import com.jaldavex.hidok.activity.LoginActivity;
import com.jaldavex.hidok.activity.PrivacyActivity;
import com.jaldavex.hidok.activity.SplashActivity;
import com.jaldavex.hidok.helper.AlertMessage;
import com.jaldavex.hidok.helper.Preferences;
import com.jaldavex.hidok.helper.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.Map;

import stub.StubServer;

public class StartTest extends AppTestBase {

    /**
     * JUnit builds a new instance for each test method, so each test reads the application
     * Robolectric set up for that test; preferences and files are written through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void splashShowsVersionWipesOldDataAndOpensLogin() throws Exception {
        // First run is switched off so the splash compares the stored version with the running
        // one. A stored 1.9.21 against the running 1.9.22 is the mismatch that makes it empty the
        // files directory and store 1.9.22, as the asserts below check.
        Preferences.setFirstRunApp(app, false);
        Preferences.setVersiApp(app, "1.9.21");
        // A marker file; once it is gone, the files directory was wiped.
        File old = new File(app.getFilesDir(), "old.txt");
        assertTrue(old.createNewFile());

        SplashActivity splash = start(SplashActivity.class, null);
        assertEquals("Version 1.9.22", ((TextView) splash.findViewById(R.id.txtVer)).getText().toString());
        assertFalse(old.exists());
        assertEquals("1.9.22", Preferences.getVersiApp(app));

        // The clock is advanced in two steps to bound the hand-off. Nothing is started after 1500
        // ms, but login is started after another 600 ms, so the delay lies between 1.5 and 2.1
        // seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNull(next(splash));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(LoginActivity.class.getName(), next(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashKeepsDataOfTheSameVersion() throws Exception {
        // The stored version equals the running one, so no wipe is expected and the marker file
        // must survive the start.
        Preferences.setFirstRunApp(app, false);
        Preferences.setVersiApp(app, "1.9.22");
        File kept = new File(app.getFilesDir(), "kept.txt");
        assertTrue(kept.createNewFile());
        start(SplashActivity.class, null);
        assertTrue(kept.exists());
    }

    @Test
    public void consentShowsSignInButtonAndLinksOpenPrivacyPages() throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        View mulai = login.findViewById(R.id.btn_mulai);
        View signIn = login.findViewById(R.id.sign_in_button);
        assertEquals(View.VISIBLE, mulai.getVisibility());
        assertEquals(View.GONE, signIn.getVisibility());

        // Tapping the start button opens the consent sheet; idling the looper lets it show so
        // getLatestDialog can return it.
        mulai.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.linkKebijakan).performClick();
        // The policy link launches PrivacyActivity, and that intent is then used to start the page
        // by hand.
        Intent privacy = next(login);
        assertEquals(PrivacyActivity.class.getName(), privacy.getComponent().getClassName());
        PrivacyActivity page = start(PrivacyActivity.class, privacy);
        assertEquals("Kebijakan Privacy", page.getTitle().toString());
        WebView web = page.findViewById(R.id.web_privacy);
        // The page loads the English policy page into its WebView; the shadow records the last URL
        // asked for.
        assertEquals("http://clinic-app.example/res/html/pp_en.html", shadowOf(web).getLastLoadedUrl());

        // Approving happens on the same login screen without restarting it: the consent flag is
        // stored and the start button gives way to the Google sign-in button.
        sheet.findViewById(R.id.btn_approve).performClick();
        assertTrue(Preferences.getPrivacyHidok(app));
        assertEquals(View.GONE, mulai.getVisibility());
        assertEquals(View.VISIBLE, signIn.getVisibility());
    }

    /**
     * A picker result carrying an account id, the shared test email and the given and family names
     * under GoogleSignIn's extra keys; the family name is read back later from the session.
     */
    private static Intent pickedAccount() {
        return new Intent()
                .putExtra(GoogleSignIn.EXTRA_ID, "g-1")
                .putExtra(GoogleSignIn.EXTRA_EMAIL, EMAIL)
                .putExtra(GoogleSignIn.EXTRA_GIVEN_NAME, "Budi")
                .putExtra(GoogleSignIn.EXTRA_FAMILY_NAME, "Santoso");
    }

    @Test
    public void signInRegistersLogsInAndOpensHome() throws Exception {
        // Consent is already given, so the sign-in button is the one on screen.
        Preferences.setPrivacyHidok(app, true);
        final LoginActivity login = start(LoginActivity.class, null);
        login.findViewById(R.id.sign_in_button).performClick();
        Intent picker = next(login);
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, picker.getAction());

        // Registration and login run against the stub server after this result, so the test waits
        // for the screen to finish rather than idling once.
        shadowOf(login).receiveResult(picker, Activity.RESULT_OK, pickedAccount());
        waitUntil(() -> login.isFinishing());
        Intent home = next(login);
        assertEquals(HomeMenuActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(EMAIL, home.getStringExtra("email"));
        // Register with the email as user id, a login request, the topic subscription and the user
        // kept in the session with its family name together show that the whole chain ran.
        SessionManager session = new SessionManager(app);
        assertTrue(session.isLoggedIn());
        assertEquals("Santoso", session.getUser().getLastName());
        assertTrue(FirebaseMessaging.getSubscribedTopics().contains("hidok"));
        Map<String, Object> register = StubServer.lastRequest("Userr/Register");
        assertEquals(EMAIL, ((Map<?, ?>) register.get("params")).get("userrID"));
        assertNotNull(StubServer.lastRequest("Userr/Login"));
    }

    @Test
    public void cancelledPickerShowsErrorAndStays() throws Exception {
        Preferences.setPrivacyHidok(app, true);
        LoginActivity login = start(LoginActivity.class, null);
        login.findViewById(R.id.sign_in_button).performClick();
        // A cancelled picker returns no data: an error must show, nothing may be started and the
        // screen must stay open.
        shadowOf(login).receiveResult(next(login), Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(text(login.getWindow().getDecorView()).contains("Login Gagal"));
        assertNull(next(login));
        assertFalse(login.isFinishing());
    }

    @Test
    public void signedInAccountGoesStraightThroughOnLaterStart() throws Exception {
        // The first start finds no signed-in account and stays put. Reading the picked account
        // through getSignedInAccountFromIntent is what the second start is expected to find, so it
        // skips consent and the picker and goes home.
        LoginActivity first = start(LoginActivity.class, null);
        GoogleSignIn.getSignedInAccountFromIntent(pickedAccount());
        final LoginActivity login = start(LoginActivity.class, null);
        waitUntil(() -> login.isFinishing());
        assertEquals(HomeMenuActivity.class.getName(), next(login).getComponent().getClassName());
        assertNull(next(first));
    }

    @Test
    public void whatsappOpensHospitalNumberWithGreeting() throws Exception {
        // Robolectric's package manager knows no installed apps, so a conversation activity with
        // an https VIEW filter is registered for the view intent to resolve to.
        ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.Conversation");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(whatsapp);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(whatsapp, filter);

        final LoginActivity login = start(LoginActivity.class, null);
        // The hospital name arrives from the server, and waiting for it also means its row is
        // bound. The click target is the row two levels above the text view.
        waitUntil(() -> login.findViewById(R.id.txtRS) != null
                && "HiDok Care".equals(((TextView) login.findViewById(R.id.txtRS)).getText().toString()));
        ((View) login.findViewById(R.id.txtRS).getParent().getParent()).performClick();
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent open = next(login);
        assertEquals("com.whatsapp", open.getPackage());
        // The expected data is the send link with the hospital number and the greeting
        // form-encoded: spaces become plus signs and the comma becomes %2C.
        assertEquals("https://api.whatsapp.com/send?phone=6281230004000&text=Halo+HiDok+Care%2C+saya+ingin+bertanya",
                open.getDataString());
    }

    @Test
    public void overlappingLoadingsLeaveNoProgressDialogOnceBothEnd() {
        // Two calls turn loading on and two turn it off. After both ends no dialog may still show,
        // whichever dialog each call made; one second of idling lets any delayed dismissal run.
        LoginActivity login = start(LoginActivity.class, null);
        AlertMessage.loading(login, true);
        AlertMessage.loading(login, true);
        AlertMessage.loading(login, false);
        AlertMessage.loading(login, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    /** The push service handing a new token to the service the manifest registers for it. */
    private void newToken(String token) throws Exception {
        Intent intent = new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).setPackage(app.getPackageName())
                .putExtra(FirebaseMessagingService.EXTRA_TOKEN, token);
        // The service is resolved by the token action and the app's package rather than by class,
        // so the test follows the manifest. If nothing is registered, the test fails here with the
        // message.
        ResolveInfo service = app.getPackageManager().resolveService(intent, 0);
        assertNotNull("no service takes a new token", service);
        Robolectric.buildService(Class.forName(service.serviceInfo.name).asSubclass(Service.class), intent)
                .create().startCommand(0, 1);
    }

    @Test
    public void newTokenIsRegisteredForSignedInUserOnly() throws Exception {
        // A token that arrives while no one is signed in must send no register request; the check
        // runs after answered.
        newToken("token-1");
        answered();
        assertNull(StubServer.lastRequest("Userr/Register"));

        // Once signed in, the next token must reach the server in a register request that carries
        // it.
        signedIn();
        newToken("token-2");
        waitUntil(() -> StubServer.lastRequest("Userr/Register") != null);
        assertTrue(StubServer.lastRequest("Userr/Register").toString().contains("token-2"));
    }

    @Test
    public void homeMenuStartsEachScreen() {
        signedIn();
        HomeMenuActivity home = start(HomeMenuActivity.class, null);
        // Parallel arrays: each menu id pairs with the screen it must start. The match uses the
        // short class name with the package prefix removed, so ".activity.NotifikasiActivity"
        // compares as "NotifikasiActivity".
        int[] menus = {R.id.menu_reservasi, R.id.menu_vaksin, R.id.menu_notifikasi, R.id.menu_pembayaran,
                R.id.menu_pengaduan, R.id.menu_informasi};
        String[] screens = {"StartReservationActivity", "DoctorSearchCovidActivity", "NotifikasiActivity",
                "PaymentListActivity", "PengaduanActivity", "InformasiActivity"};
        for (int i = 0; i < menus.length; i++) {
            home.findViewById(menus[i]).performClick();
            assertEquals(screens[i], next(home).getComponent().getShortClassName().replace(".activity.", ""));
        }
    }
}
