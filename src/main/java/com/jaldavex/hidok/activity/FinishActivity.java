/*
 * Shows the screen reached after a registration finishes. It picks a flow image from the first
 * patient history's getIsDaftar flag, lists every history passed in the Intent, and shows the
 * session user's name. Tapping btnBeranda returns to HomeMenuActivity and closes this screen. The
 * extra_history extra must be a non-empty list, because onCreate reads its first element without a
 * check.
 */
package com.jaldavex.hidok.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jaldavex.hidok.R;
import com.jaldavex.hidok.adapter.FinishOprAdapter;
import com.jaldavex.hidok.entity.PatientHistory;

import java.util.ArrayList;
import java.util.List;

public class FinishActivity extends BaseActivity implements View.OnClickListener {
    RelativeLayout btnBeranda;
    ImageView imgAlur;
    String noPendaftaran;
    private FinishOprAdapter adapter;
    /**
     * The empty list is replaced in onCreate by the Intent extra, so that extra alone decides what
     * the adapter shows.
     */
    private List<PatientHistory> patientHistories = new ArrayList<>();
    private PatientHistory history;

    RecyclerView recyclerView;
    TextView txtNama;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Below Jelly Bean the title bar is dropped and the window goes fullscreen; requestFeature
        // has to come before setContentView, which is why this block runs first.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // From Marshmallow the status bar uses dark icons; this call sets the decor view's UI
        // flags to exactly this one flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        setContentView(R.layout.activity_finish_regis);

        imgAlur = (ImageView) findViewById(R.id.imgAlur);

        noPendaftaran = getIntent().getStringExtra("extra_pendaftaran");

        patientHistories = (List<PatientHistory>)getIntent().getSerializableExtra("extra_history");

        // Only the first history decides the image: true loads alur_1 and false loads alur_2. A
        // missing or empty list fails on this line.
        if (patientHistories.get(0).getIsDaftar()) {
            Glide.with(this).load(R.drawable.alur_1).into(imgAlur);
        } else {
            Glide.with(this).load(R.drawable.alur_2).into(imgAlur);
        }

        recyclerView = findViewById(R.id.rv_opr);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        adapter = new FinishOprAdapter(this, patientHistories);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        txtNama = (TextView) findViewById(R.id.txtNama);
        // The format gives "First Last", and a null last name becomes "", which leaves "First "
        // with a trailing space.
        txtNama.setText(String.format("%s %s",
                session.getUser().getFirstName(),
                session.getUser().getLastName() == null ? "" : session.getUser().getLastName()));

        btnBeranda = (RelativeLayout) findViewById(R.id.btnBeranda);
        btnBeranda.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnBeranda) {
            // navigateUpTo returns to HomeMenuActivity in the task, and finish then makes sure
            // this screen is closed as well.
            Intent intent = new Intent(FinishActivity.this,HomeMenuActivity.class);
            navigateUpTo(intent);
            finish();
        }
    }
}
