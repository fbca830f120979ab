/*
 * Shows a question with two buttons and routes the booking to one of two screens. btnBelum opens
 * ReservationFormPasienBaruActivity and btnSudah opens ProfilePasienListActivity. The booking
 * extras are read once in onCreate and forwarded unchanged by both buttons, together with
 * extra_pasien_baru (true for btnBelum, false for btnSudah). Neither button finishes this
 * activity, so Back from either target returns here.
 */
package com.jaldavex.hidok.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jaldavex.hidok.R;
import com.jaldavex.hidok.entity.Doctor;
import com.jaldavex.hidok.entity.Schedule;
import com.jaldavex.hidok.helper.Preferences;
import com.jaldavex.hidok.helper.SessionManager;

public class QuestionActivity extends AppCompatActivity {

    protected SessionManager session;
    private Doctor doctor;
    private Schedule schedule;
    private String noRujukan;
    private boolean bpjs;
    private String rsid;
    private boolean covid;
    Boolean IsPasienBaru;

    TextView ketRS;
    Button btnBelum;
    Button btnSudah;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question);

        doctor     = (Doctor) getIntent().getSerializableExtra("extra_doctor");
        schedule   = (Schedule) getIntent().getSerializableExtra("extra_treatment_date");
        bpjs       = getIntent().getBooleanExtra("extra_bpjs", false);
        rsid       = getIntent().getStringExtra("extra_rsid");
        noRujukan  = getIntent().getStringExtra("extra_no_kartu_rujukan");
        // Missing boolean extras default to false and missing strings to null; both are forwarded
        // as read.
        covid      = getIntent().getBooleanExtra("extra_covid", false);

        ketRS = (TextView)findViewById(R.id.ketRS);

        btnBelum = (Button)findViewById(R.id.btnBelum);
        btnSudah = (Button)findViewById(R.id.btnSudah);

        // The label is built from Preferences.getNamaDokterRS wrapped as "Di " + value + " ?", not
        // from the Intent extras.
        ketRS.setText("Di "+Preferences.getNamaDokterRS(getBaseContext())+" ?");

        btnBelum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Assigned just before being put in the Intent, so the extra is never null; the
                // field is not read elsewhere here.
                IsPasienBaru = true;
                Intent intent = new Intent(getBaseContext(), ReservationFormPasienBaruActivity.class);
                intent.putExtra("extra_doctor", doctor);
                intent.putExtra("extra_treatment_date", schedule);
                intent.putExtra("extra_bpjs", bpjs);
                intent.putExtra("extra_no_kartu_rujukan", noRujukan);
                intent.putExtra("extra_rsid", rsid);
                intent.putExtra("extra_pasien_baru", IsPasienBaru);
                intent.putExtra("extra_covid", covid);
                startActivity(intent);
            }
        });

        btnSudah.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IsPasienBaru = false;
                // Same extras as btnBelum, so ProfilePasienListActivity receives the booking
                // context it reads in its own onCreate.
                Intent intent = new Intent(getBaseContext(), ProfilePasienListActivity.class);
                intent.putExtra("extra_doctor", doctor);
                intent.putExtra("extra_treatment_date", schedule);
                intent.putExtra("extra_bpjs", bpjs);
                intent.putExtra("extra_no_kartu_rujukan", noRujukan);
                intent.putExtra("extra_rsid", rsid);
                intent.putExtra("extra_pasien_baru", IsPasienBaru);
                intent.putExtra("extra_covid", covid);
                startActivity(intent);
            }
        });

    }

}
