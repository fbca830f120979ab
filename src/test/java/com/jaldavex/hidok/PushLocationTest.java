/*
 * Checks two areas. Push messages handled by `HidokMessagingService` become notifications, and
 * their content and action intents reach `NotifikasiActivity` and `NotificationReceiver`. The
 * location flow of `DoctorSearchActivity` asks for permission or settings, starts
 * `LocationIntentService`, and fixes stored in `AppController` travel with a booking to
 * StubServer. Services are driven by hand: `push` and `run` build and start a service, and each
 * read idles the main looper first so pending work has posted.
 */
package com.jaldavex.hidok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.jaldavex.hidok.activity.DoctorSearchActivity;
import com.jaldavex.hidok.activity.NotifikasiActivity;
import com.jaldavex.hidok.activity.ReservationFormPasienBaruActivity;
import com.jaldavex.hidok.helper.Utility;
import com.jaldavex.hidok.service.HidokMessagingService;
import com.jaldavex.hidok.service.LocationIntentService;
import com.jaldavex.hidok.service.NotificationHelper;
import com.jaldavex.hidok.service.NotificationReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import stub.StubServer;

public class PushLocationTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

    /** The push service delivering a message. */
    private static void push(String title, String body, String type) {
        // Builds the intent the messaging library delivers, with title and body extras.
        // `notif_type` is added only when a type is given, so a null type yields a plain message.
        Intent message = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("title", title).putExtra("body", body);
        if (type != null) message.putExtra("notif_type", type);
        // Runs create and then one start command, with flags 0 and start id 1.
        Robolectric.buildService(HidokMessagingService.class, message).create().startCommand(0, 1);
    }

    private List<StatusBarNotification> shown() {
        // Posting may be queued on the main looper, so it is drained before the active
        // notifications are read.
        shadowOf(Looper.getMainLooper()).idle();
        return java.util.Arrays.asList(notifications.getActiveNotifications());
    }

    @Test
    public void messageIsNotifiedOnTheChannelAndOpensNotifications() throws Exception {
        push("Jadwal berubah", "Poli dalam mulai jam 09:00", null);
        List<StatusBarNotification> shown = shown();
        assertEquals(1, shown.size());
        Notification notification = shown.get(0).getNotification();
        assertEquals(app.getString(R.string.notification_channel_id), notification.getChannelId());
        // The channel is expected to exist with high importance by the time the first message is
        // shown.
        assertEquals(NotificationManager.IMPORTANCE_HIGH, notifications.getNotificationChannel(notification.getChannelId()).getImportance());
        assertEquals("Jadwal berubah", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Poli dalam mulai jam 09:00", notification.extras.getString(Notification.EXTRA_TEXT));
        // A message with no type carries no action buttons.
        assertNull(notification.actions);

        notification.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(NotifikasiActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void belowAndroid12EachMessageStillOpensNotificationsAfterAnotherWasTapped() throws Exception {
        // SDK_INT is set to level R only while the two messages are posted. The finally block
        // restores it, so the later tests run at the newer level even if a push fails.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.R);
        try {
            push("Jadwal berubah", "Poli dalam mulai jam 09:00", null);
            push("Jadwal berubah", "Poli anak mulai jam 10:00", null);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
        }
        // Each of the two notifications is tapped in turn, and each must still open the
        // notifications screen after the other one was used.
        for (StatusBarNotification posted : shown()) {
            posted.getNotification().contentIntent.send();
            assertEquals(NotifikasiActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void attendanceActionsReachTheReceiverWhichClearsThatNotification() throws Exception {
        // Type "1" adds a yes and a no action to each message.
        push("Konfirmasi kehadiran", "Apakah Anda hadir besok?", "1");
        push("Konfirmasi kehadiran", "Apakah Anda hadir lusa?", "1");
        List<StatusBarNotification> shown = shown();
        assertEquals(2, shown.size());
        for (StatusBarNotification posted : shown) {
            Notification.Action[] actions = posted.getNotification().actions;
            assertEquals("Ya, Saya hadir", actions[0].title.toString());
            assertEquals("Tidak", actions[1].title.toString());
            assertEquals(NotificationHelper.NEGATIVE_CLICK, shadowOf(actions[1].actionIntent).getSavedIntent().getAction());
            // Every action must be a broadcast to `NotificationReceiver` carrying the
            // notification's own id as "notiID". That lets the receiver clear that notification
            // alone.
            for (Notification.Action action : actions) {
                assertTrue(shadowOf(action.actionIntent).isBroadcastIntent());
                Intent sent = shadowOf(action.actionIntent).getSavedIntent();
                assertEquals(NotificationReceiver.class.getName(), sent.getComponent().getClassName());
                assertEquals(posted.getId(), sent.getIntExtra("notiID", 0));
            }
        }

        // The first notification's yes action removes only that one. The no action of the second
        // then removes the last.
        shown.get(0).getNotification().actions[0].actionIntent.send();
        List<StatusBarNotification> left = shown();
        assertEquals(1, left.size());
        assertEquals(shown.get(1).getId(), left.get(0).getId());
        left.get(0).getNotification().actions[1].actionIntent.send();
        assertEquals(0, shown().size());
    }

    /** A new patient's booking with dr. Andi at 08:00 on the next working day, as a slot tap leads there. */
    private Map<String, Object> book() throws Exception {
        // The extras match the ones a slot tap passes for a new patient without BPJS or COVID
        // flags.
        Intent slot = new Intent(app, ReservationFormPasienBaruActivity.class)
                .putExtra("extra_doctor", andi("")).putExtra("extra_treatment_date", slot()).putExtra("extra_bpjs", false)
                .putExtra("extra_rsid", "RSICS").putExtra("extra_pasien_baru", true).putExtra("extra_covid", false);
        final ReservationFormPasienBaruActivity form = start(ReservationFormPasienBaruActivity.class, slot);
        ((TextView) form.findViewById(R.id.patient_name)).setText("Budi Santoso");
        ((TextView) form.findViewById(R.id.patient_address)).setText("Jl. Kenanga No. 8, Sidoarjo");
        ((TextView) form.findViewById(R.id.patient_phone)).setText("081298765432");
        ((TextView) form.findViewById(R.id.patient_birth_date)).setText(Utility.format(new GregorianCalendar(1985, Calendar.MARCH, 1).getTime()));
        // The count before submitting serves both as the wait condition and as the index of the
        // new booking.
        final int before = StubServer.bookings().size();
        form.findViewById(R.id.submit_reservation).performClick();
        waitUntil(() -> StubServer.bookings().size() == before + 1);
        return StubServer.bookings().get(before);
    }

    /**
     * Builds a GPS fix with 5 metres accuracy, stamped with the current time.
     */
    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** Runs the service for this intent until its request for updates is made. */
    private static void run(Intent started) {
        // `startCommand` only queues the intent. The service's own worker looper, read by
        // reflection, is idled so the intent is handled, then the main looper is idled for what
        // that work posted.
        LocationIntentService service = Robolectric.buildService(LocationIntentService.class, started).create().startCommand(0, 1).get();
        shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ActivityController<DoctorSearchActivity> searchScreen() {
        // `setup` runs the screen through create, start and resume, which is where it checks
        // permission and settings.
        return Robolectric.buildActivity(DoctorSearchActivity.class,
                new Intent(app, DoctorSearchActivity.class).putExtra("extra_bpjs", false)).setup();
    }

    @Test
    public void fixAfterTheSettingsCheckIsSentWithTheBooking() throws Exception {
        signedIn();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<DoctorSearchActivity> search = searchScreen();
        shadowOf(Looper.getMainLooper()).idle();
        // With the permission granted and location on, opening the search screen is expected to
        // start the location service.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LocationIntentService.class.getName(), started.getComponent().getClassName());
        // The device runs the service it was asked to start, and a new instance for a later start,
        // as the first one ends with its intent: the updates asked for once go on.
        run(started);
        // Handling the same start twice must still leave exactly one listener for updates.
        run(started);
        assertEquals(1, shadowOf(locations).getLocationUpdateListeners().size());
        shadowOf(locations).simulateLocation(fix(-7.4012, 112.6851));
        shadowOf(Looper.getMainLooper()).idle();
        // The fix is stored with its exact latitude, so the comparison uses a tolerance of zero.
        assertEquals(-7.4012, AppController.getInstance().lastKnownLocation.getLatitude(), 0);

        Map<String, Object> booking = book();
        // The booking carries the stored fix, longitude and latitude alike, within 1e-9.
        assertEquals(112.6851, ((Number) booking.get("Longitude")).doubleValue(), 1e-9);
        assertEquals(-7.4012, ((Number) booking.get("Latitude")).doubleValue(), 1e-9);

        // Once the screen is destroyed the listener is removed and a new fix changes nothing, so
        // the old latitude stays.
        search.destroy();
        shadowOf(locations).simulateLocation(fix(-7.3, 112.7));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-7.4012, AppController.getInstance().lastKnownLocation.getLatitude(), 0);
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void bookingWithoutAFixSendsZero() throws Exception {
        signedIn();
        Map<String, Object> booking = book();
        // With no fix ever stored, both coordinates are sent as exactly zero.
        assertEquals(0.0, ((Number) booking.get("Longitude")).doubleValue(), 0);
        assertEquals(0.0, ((Number) booking.get("Latitude")).doubleValue(), 0);
    }

    @Test
    public void refusedPermissionShowsItsMessageWithTheSettingsRouteOrTheExplanation() throws Exception {
        signedIn();
        DoctorSearchActivity search = searchScreen().get();
        ShadowActivity screen = shadowOf(search);
        // The permission is asked for with request code 5. The settings screen comes back with
        // code 6, both here and in the next test.
        assertEquals(5, screen.getLastRequestedPermission().requestCode);
        String[] fine = {Manifest.permission.ACCESS_FINE_LOCATION};
        int[] denied = {PackageManager.PERMISSION_DENIED};

        // A denial with no rationale shows the denied message, whose action opens the location
        // settings for a result. No service is started.
        search.onRequestPermissionsResult(5, fine, denied);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(text(search.getWindow().getDecorView()).contains(app.getString(R.string.permission_location_denied)));
        search.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        ShadowActivity.IntentForResult settings = screen.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        assertEquals(6, settings.requestCode);
        assertNull(shadowOf(app).getNextStartedService());

        // Once the system says a rationale should be shown, the same denial shows the explanation
        // instead.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        search.onRequestPermissionsResult(5, fine, denied);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(text(search.getWindow().getDecorView()).contains(app.getString(R.string.permission_location_explaination)));
    }

    @Test
    public void locationSwitchedOffAsksForTheSettingsInsteadOfStartingTheService() throws Exception {
        signedIn();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Both providers are off, so the screen asks for a settings resolution instead of starting
        // the service.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        DoctorSearchActivity search = searchScreen().get();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentSenderRequest resolution = shadowOf(search).getLastIntentSenderRequest();
        assertEquals(6, resolution.requestCode);
        assertNull(shadowOf(app).getNextStartedService());

        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // An OK result from settings, with GPS now on, is what starts the service.
        shadowOf(search).receiveResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), android.app.Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LocationIntentService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
