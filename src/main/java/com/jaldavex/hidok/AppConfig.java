/*
 * Central constants for the app: the server base URL, a timeout, request codes for activity
 * results and permission prompts, date and time patterns for values exchanged with the server
 * versus those shown to users, and the keys activities use to pass Intent extras. Only the base
 * URL is chosen at run time, and it reads BuildConfig.DEBUG once, when the class loads.
 */
package com.jaldavex.hidok;

public class AppConfig {

    /**
     * With BuildConfig.DEBUG false the second URL is used; the two URLs differ only in the letter
     * case of one path segment.
     */
    public static final String API_BASE_URL = BuildConfig.DEBUG ? "https://app-server.example/hidok/Api" : "https://app-server.example/HiDok/Api";

    public static final String API_BASE_URL_DEBUG = "https://app-server.example/hidok/Api";

    /**
     * 20 * 1000 gives 20000 milliseconds, that is 20 seconds.
     */
    public static final int INITIAL_TIMEOUT = 20 * 1000;
    /**
     * Tied to INITIAL_TIMEOUT, so changing that value changes this delay too.
     */
    public static final int PRIVACY_POLICY_MILLISECOND = INITIAL_TIMEOUT;
    /**
     * Request codes 1 through 12 are distinct so a result or permission callback can tell which
     * request it answers; a new code must not reuse any of these values.
     */
    public static final int REQUEST_CODE_SIGN_IN = 0x0001;
    public static final int REQUEST_CODE_PLAY_SERVICE = 0x0002;
    public static final int REQUEST_CODE_NOTIFICATION = 0x0003;
    public static final int REQUEST_CODE_STORAGE_PERMISSION = 0x0004;
    public static final int REQUEST_CODE_LOCATION_PERMISSION = 0x0005;
    public static final int REQUEST_CODE_LOCATION_SETTING = 0x0006;
    public static final int REQUEST_CODE_CAMERA_PERMISSION = 0x0007;
    public static final int REQUEST_CODE_CAMERA_STORAGE_PERMISSION = 0x0008;
    public static final int REQUEST_ENABLE_BLUETOOTH = 0x0009;
    public static final int REQUEST_COARSE_LOCATION = 10;
    public static final int REQUEST_REKENING_CODE = 11;
    public static final int REQUEST_CODE_BLE_ANDROID_12 = 12;

    // Date and time format
    public static final String SERVER_DATE_FORMAT = "dd-MM-yyyy";
    /**
     * SERVER_ patterns are for values exchanged with the API and are day-first except the _YMD
     * one; HH is the 24-hour clock.
     */
    public static final String SERVER_DATE_FORMAT_YMD = "yyyy-MM-dd";
    public static final String SERVER_TIME_FORMAT = "HH:mm:ss";
    public static final String SERVER_DATETIME_FORMAT = "dd-MM-yyyy HH:mm:ss";

    /**
     * CLIENT_ patterns are for display; the MMM month abbreviation follows the locale of the
     * formatter that uses it.
     */
    public static final String CLIENT_DATE_FORMAT = "dd MMM yyyy";
    public static final String CLIENT_TIME_FORMAT = "HH:mm";
    public static final String CLIENT_DATETIME_FORMAT = "dd MMM yyyy HH:mm";

    // Default locale language code (Indonesian)
    static final String DEFAULT_LOCALE = "id";

    /**
     * Keys for Intent extras, all with distinct values; sender and receiver must use the same
     * constant or the receiver finds nothing. Values do not always echo the constant's name
     * (EXTRA_NO_REK is "no_rek"), so look them up here.
     */
    public static class Activity {

        public static final String EXTRA_TITLE = "extra_title";
        public static final String EXTRA_MESSAGE = "extra_message";
        public static final String EXTRA_DOCTOR = "extra_doctor";
        public static final String EXTRA_PATIENT = "extra_patient";
        public static final String EXTRA_BOOKING_CODE = "extra_booking_code";
        public static final String EXTRA_BPJS = "extra_bpjs";
        public static final String EXTRA_BITH_DATE = "extra_bit_date";
        public static final String EXTRA_EXP_DATE = "extra_exp_date";
        public static final String EXTRA_HISTORY = "extra_history";
        public static final String EXTRA_ATAS_NAMA_REK = "an_rek";
        public static final String EXTRA_NO_REK = "no_rek";
        public static final String EXTRA_JENIS_REK = "jenis_rek";
        public static final String KEY_LOCATION = "location";
        public static final String EXTRA_TREATMENT_DATE = "extra_treatment_date";
        public static final String EXTRA_URL_PRIVACY = "extra_url_privacy";
        public static final String KEY_LOCATION_SERVICE_RUN = "location_service_run";
        public static final String EXTRA_PROVIDER_ID = "provider_id";
        public static final String EXTRA_PROVIDER_NAME = "prov_name";
        public static final String EXTRA_BPJS_REQUIRE_DOCUMENT = "extra_bpjs_require_document";
        public static final String EXTRA_BPJS_DOCUMENT = "extra_bpjs_document";
        public static final String EXTRA_LAYANAN_INTERNAL = "extra_layanan_internal";
        public static final String EXTRA_KODE_MR = "extra_kode_mr";
        public static final String EXTRA_ANTRIAN_POLI = "extra_poli";
        public static final String EXTRA_ANTRIAN_PENDAFTAR = "extra_pendaftaran";
        public static final String EXTRA_RSID = "extra_rsid";
        public static final String EXTRA_SKDP = "extra_skdp";
        public static final String EXTRA_NO_KARTU_RUJUKAN = "extra_no_kartu_rujukan";

        public static final String EXTRA_COVID = "extra_covid";
        public static final String EXTRA_VICALL = "extra_vicall";
        public static final String EXTRA_DISABLE_KODE_MR ="extra_disable_mr";
        public static final String EXTRA_IS_PASIEN_BARU ="extra_pasien_baru";
        public static final String EXTRA_IS_VAKSIN ="extra_isVaksin";
        public static final String EXTRA_IS_HADIR ="extra_isHadir";
        public static final String EXTRA_KODE_REG ="kode_reg";

    }

}
