/*
 * Shown after a reservation. It fills the title, date and description from the History in
 * extra_history. When extra_vicall is true, it also shows the virtual account and the fee stored
 * in Preferences.
 */
package com.jaldavex.hidok.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jaldavex.hidok.R;
import com.jaldavex.hidok.entity.History;
import com.jaldavex.hidok.helper.Preferences;
import com.jaldavex.hidok.helper.Utility;

/**
 * Shows the booking's timeline message (extra_history); a video-call booking also shows the
 * virtual-account number and amount to pay. The button goes home.
 */
public class ReservationResultActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reservation_result);
        // extra_history must be present, because each of the following lines dereferences it.
        History history = (History) getIntent().getSerializableExtra("extra_history");
        ((TextView) findViewById(R.id.result_title)).setText(Utility.CamelCaseToSpacedWord(history.getTitle()));
        ((TextView) findViewById(R.id.result_date)).setText(Utility.format(history.getDate(), "dd MMM yyyy HH:mm"));
        ((TextView) findViewById(R.id.result_description)).setText(Html.fromHtml(history.getDescription()));
        // Defaults to false, so the payment block keeps its layout visibility unless the caller
        // sets the flag.
        if (getIntent().getBooleanExtra("extra_vicall", false)) {
            findViewById(R.id.result_payment).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.result_va)).setText(Preferences.getVirtualAccount(this));
            ((TextView) findViewById(R.id.result_amount)).setText(Utility.currency(Preferences.getTarifCovid(this)));
        }
        Button home = findViewById(R.id.result_home);
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ReservationResultActivity.this, HomeMenuActivity.class);
                // If a HomeMenuActivity is already in the task, CLEAR_TOP finishes every activity
                // above it, so the booking screens leave the back stack. finish closes this screen
                // in case no HomeMenuActivity was there.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
    }
}
