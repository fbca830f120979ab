/*
 * One-method callback that passes a view together with a PatientHistory.
 */
package com.jaldavex.hidok.activity;

import android.view.View;

import com.jaldavex.hidok.entity.PatientHistory;

public interface PasienHistoryInterface {
    void submit(View view, PatientHistory history);
}
