package com.jaldavex.hidok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkDispatcher;
import com.android.volley.RequestQueue;

import com.jaldavex.hidok.activity.DoctorActivity;
import com.jaldavex.hidok.activity.QuestionActivity;
import com.jaldavex.hidok.entity.Doctor;
import com.jaldavex.hidok.entity.DoctorAndHostpital;
import com.jaldavex.hidok.entity.Hospital;
import com.jaldavex.hidok.entity.Schedule;
import com.jaldavex.hidok.entity.Specialization;
import com.jaldavex.hidok.entity.User;
import com.jaldavex.hidok.helper.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import butterknife.internal.DebouncingOnClickListener;

import stub.ShadowGoogleApiAvailability;
import stub.ShadowWorkerThreadFilter;
import stub.StubServer;

/**
 * Runs each test against a fresh stub server, with Play services present on the device and
 * filters on their own thread. The JDK's own TLS talks to the stub, so Robolectric does not
 * install Conscrypt.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(shadows = {ShadowGoogleApiAvailability.class, ShadowWorkerThreadFilter.class, ShadowKeptSnackbar.class},
        instrumentedPackages = {"com.google.android.gms.common", "com.google.android.material.snackbar"})
public abstract class AppTestBase {

    public static final String EMAIL = "budi@example.com";
    public static final String PASIEN = "pasien@example.com";

    private final AtomicInteger pending = new AtomicInteger();

    @Before
    public void startServer() {
        StubServer.start();
        StubServer.reset();
        // ButterKnife lets one click through per main-looper turn and re-enables clicks with a
        // message; Robolectric drops that message when a test ends, so a new test starts enabled.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        // Snackbars go one at a time: one still showing when a test ended (its timeout message
        // dropped) would hold back the next test's first one, so each test starts with none.
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(getClass().getClassLoader(),
                "com.google.android.material.snackbar.SnackbarManager"), "snackbarManager", null);
        ShadowKeptSnackbar.KEPT.clear();
    }

    /** Counts the app's Volley requests still waiting for their answer. */
    @Before
    public void countRequests() {
        AppController.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) pending.incrementAndGet();
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) pending.decrementAndGet();
        });
    }

    /**
     * Lets the suggestion loaders' AsyncTasks that wait for a Volley answer finish in their own
     * test: left blocked, they would hold the serial executor for the next tests.
     */
    @After
    public void finishTasks() throws Exception {
        asyncDone();
    }

    /** Runs the main looper (where Volley delivers) until the condition holds or 10 s pass. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        assertTrue("condition not met in time", condition.call());
    }

    /** The session a sign-in leaves behind. */
    public static void signedIn() {
        signedIn(EMAIL, "Budi", "Santoso");
    }

    /** Signed in as the stub's seeded user, who has saved patients, a booking, a timeline and a bill. */
    public static void signedInAsPasien() {
        signedIn(PASIEN, "Siti", "Aminah");
    }

    private static void signedIn(String email, String firstName, String lastName) {
        User user = new User();
        user.setEmail(email);
        user.setFirstName(firstName);
        user.setLastName(lastName);
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        session.setUser(user);
        session.setLogin(true);
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next activity the given one started, or null. */
    public static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Clicks the view and starts the screen it opens, which must be of the given type. */
    public static <T extends Activity> T follow(Activity from, int viewId, Class<T> type) throws Exception {
        from.findViewById(viewId).performClick();
        return start(type, expect(from, type));
    }

    public static Intent expect(Activity from, Class<? extends Activity> type) throws Exception {
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = next(from)) != null);
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    /** The position of the suggestion of that name, or -1. */
    public static int rowOf(AutoCompleteTextView input, String name) {
        for (int i = 0; i < input.getAdapter().getCount(); i++) {
            if (name.equals(((DoctorAndHostpital) input.getAdapter().getItem(i)).getName())) return i;
        }
        return -1;
    }

    /** Waits (running the main looper) until the AsyncTasks queued so far have run, then delivers their results. */
    public static void asyncDone() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        waitUntil(() -> done.await(20, TimeUnit.MILLISECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until every request of the app's Volley queue has been answered and delivered. */
    public void answered() throws Exception {
        waitUntil(() -> pending.get() == 0);
    }

    /**
     * Types into the search and runs the main looper a task at a time until the suggestions show
     * the count: the adapter's rows may change only together with the notice to its list.
     */
    public static void typeWatchingRows(AutoCompleteTextView search, String typed, int count) throws Exception {
        final ListAdapter adapter = search.getAdapter();
        final int[] told = {adapter.getCount()};
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override public void onChanged() { told[0] = adapter.getCount(); }
            @Override public void onInvalidated() { told[0] = adapter.getCount(); }
        });
        search.requestFocus();
        search.setText(typed);
        long deadline = System.currentTimeMillis() + 10000;
        while (told[0] != count && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            Thread.sleep(20);
            assertEquals("rows changed behind the list", told[0], adapter.getCount());
        }
        assertEquals(count, told[0]);
    }

    /** The live dispatcher threads of all Volley request queues. */
    public static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    /** Types into the name field and taps the suggestion of that name, then waits for its answers. */
    public void pickSuggestion(Activity search, String typed, String name) throws Exception {
        AutoCompleteTextView input = search.findViewById(R.id.autocomplete_doctor);
        input.requestFocus();
        input.setText(typed);
        waitUntil(() -> rowOf(input, name) >= 0);
        int row = rowOf(input, name);
        input.getOnItemClickListener().onItemClick(null, input, row, row);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(100);
        asyncDone(); // the filter the picked text starts
        answered();
    }

    public static void pickDate(View field, Calendar day) {
        field.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next day after today that is not a Sunday: dr. Andi practises Monday to Saturday. */
    public static Calendar workday() {
        Calendar day = Calendar.getInstance();
        do {
            day.add(Calendar.DAY_OF_MONTH, 1);
        } while (day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY);
        return day;
    }

    /** dr. Andi's 08:00 slot on the next working day. */
    public static Schedule slot() {
        Calendar day = workday();
        day.set(Calendar.HOUR_OF_DAY, 8);
        day.set(Calendar.MINUTE, 0);
        Schedule schedule = new Schedule();
        schedule.setDate(day.getTime());
        schedule.setJamMulai("08:00");
        schedule.setJamSelesai("10:00");
        return schedule;
    }

    /** dr. Andi Wijaya, Penyakit Dalam at RS Insan Cita Sehat, with this video-call tariff ("" for none). */
    public static Doctor andi(String tariff) {
        Specialization spec = new Specialization();
        spec.setId("SP01");
        spec.setName("Penyakit Dalam");
        Hospital hospital = new Hospital();
        hospital.setId("RSICS");
        hospital.setName("RS Insan Cita Sehat");
        Doctor doctor = new Doctor();
        doctor.setId("D001");
        doctor.setName("dr. Andi Wijaya, Sp.PD");
        doctor.setPhotoUrl("");
        doctor.setSpecialization(spec);
        doctor.setHospital(hospital);
        doctor.setIsVcall(!tariff.isEmpty());
        doctor.setTarifVcall(tariff);
        return doctor;
    }

    /** Lets pending answers and layout passes run. */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The list's row at this position, scrolled into view. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        settle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the first open slot and returns the screen it starts. */
    public static Intent firstSlot(DoctorActivity doctor) throws Exception {
        row(doctor.findViewById(R.id.recycler_view_schedule), 0).performClick();
        return expect(doctor, QuestionActivity.class);
    }

    /** The parameters of the stub's last request on that path. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> params(String path) {
        return (Map<String, Object>) StubServer.lastRequest(path).get("params");
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> last(List<?> rows) {
        return (Map<String, Object>) rows.get(rows.size() - 1);
    }

    /**
     * Waits until the screen shows this text (a Snackbar, a sheet), then lets the clock run while
     * the user reads it, so a timed Snackbar is gone before the next step (SnackbarManager shows one
     * at a time).
     */
    public static void shows(Activity activity, String message) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (text(activity.getWindow().getDecorView()).contains(message)) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("not shown: " + message + " in\n" + text(activity.getWindow().getDecorView()));
    }

    /** Waits for the Snackbar's action of that label (e.g. "Ulangi") and taps it. */
    public static void tapAction(Activity activity, String label) throws Exception {
        waitUntil(() -> activity.findViewById(R.id.snackbar_action) != null
                && label.equals(((TextView) activity.findViewById(R.id.snackbar_action)).getText().toString()));
        activity.findViewById(R.id.snackbar_action).performClick();
    }

    /** All text shown under the view, for assertions on what a user reads. */
    public static String text(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
