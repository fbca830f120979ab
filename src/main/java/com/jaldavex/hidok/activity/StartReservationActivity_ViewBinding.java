/*
 * Connects the three booking cards in StartReservationActivity to their click methods through
 * debouncing listeners, using the window's decor view as the view source. unbind clears the target
 * and detaches every listener.
 */
package com.jaldavex.hidok.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaldavex.hidok.R;

public class StartReservationActivity_ViewBinding implements Unbinder {
	private StartReservationActivity target;

	private View viewBpjs;
	private View viewNonBpjs;
	private View viewCovid;

	public StartReservationActivity_ViewBinding(StartReservationActivity target) {
		// Without an explicit source view, the views are looked up from the activity window's
		// decor view.
		this(target, target.getWindow().getDecorView());
	}

	public StartReservationActivity_ViewBinding(final StartReservationActivity target, View source) {
		this.target = target;

		// findRequiredView throws if the id is absent; the text names the method for that error
		// message.
		viewBpjs =
				Utils.findRequiredView(source, R.id.card_booking_bpjs, "method 'startBookingBpjs'");
		// DebouncingOnClickListener ignores a click that comes right after one already handled, so
		// a double tap starts only one activity.
		viewBpjs.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.startBookingBpjs(p0);
			}
		});

		viewNonBpjs =
				Utils.findRequiredView(source, R.id.card_booking_non_bpjs, "method 'startBookingNonBpjs'");
		viewNonBpjs.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.startBookingNonBpjs(p0);
			}
		});

		viewCovid =
				Utils.findRequiredView(source, R.id.card_booking_covid, "method 'startBookingUmumCovid'");
		viewCovid.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.startBookingUmumCovid(p0);
			}
		});
	}

	@Override
	public void unbind() {
		// Unbinding is allowed once; a second call finds target null and throws.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		target = null;

		viewBpjs.setOnClickListener(null);
		viewBpjs = null;
		viewNonBpjs.setOnClickListener(null);
		viewNonBpjs = null;
		viewCovid.setOnClickListener(null);
		viewCovid = null;
	}
}
