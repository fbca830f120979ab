/*
 * Shows the user's queue number, the number of people ahead and the call time, taking these from
 * the host HistoryActivity, and makes the card blink while the view exists. The animator is
 * created only when a queue number is present and is cancelled in onDestroyView.
 */
package com.jaldavex.hidok.fragment;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.jaldavex.hidok.R;
import com.jaldavex.hidok.activity.HistoryActivity;

public class HistoryAntrianFragment extends Fragment {

    /**
     * Public and set only in onCreateView, so they are null before the view is created.
     */
    public TextView antrian, tunggu, jamPanggil;
    public CardView card;
    private ObjectAnimator anim;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history_antrian, container, false);

        card = view.findViewById(R.id.viewAntrian);
        antrian = view.findViewById(R.id.antrian);
        tunggu = view.findViewById(R.id.txtTunggu);
        jamPanggil = view.findViewById(R.id.txtJamPanggil);
        // The cast throws ClassCastException if this fragment is hosted by any other activity.
        HistoryActivity historyActivity = (HistoryActivity) getActivity();
        String msgAntrian = historyActivity.getNoAntrian();
        String msgJamPanggil = historyActivity.getJamPanggil();
        // Until the booking detail has arrived there is no queue number to show.
        if (msgAntrian == null) return view;

        // The number waiting is the queue number minus one, so "5" shows 4. A non-numeric
        // value throws NumberFormatException.
        int msgTunggu = Integer.parseInt(msgAntrian) - 1;
        antrian.setText(msgAntrian);
        tunggu.setText(String.valueOf(msgTunggu));
        jamPanggil.setText(msgJamPanggil);

        manageBlinkEffect();

        return view;
    }

    private void manageBlinkEffect() {
        // Cycles the card background pink, yellow, pink over 1000 ms per pass.
        anim = ObjectAnimator.ofInt(card, "cardBackgroundColor", Color.parseColor("#FDBFC4"), Color.parseColor("#EEEA13"), Color.parseColor("#FDBFC4"));
        anim.setDuration(1000);
        // ArgbEvaluator blends each colour channel separately; without it the packed integers
        // would be interpolated and pass through unrelated colours.
        anim.setEvaluator(new ArgbEvaluator());
        anim.setRepeatMode(ValueAnimator.REVERSE);
        // Loops, reversing every 1000 ms, until the view is destroyed.
        anim.setRepeatCount(Animation.INFINITE);
        anim.start();
    }

    @Override
    public void onDestroyView() {
        // anim stays null when the view returned early without a queue number.
        if (anim != null) anim.cancel();
        super.onDestroyView();
    }
}
