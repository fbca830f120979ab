/*
 * Shows a splash screen for two seconds, then opens LoginActivity and closes itself. On the first
 * run, or when the stored app version differs from "1.9.22", it first deletes everything in the
 * app's data directory except "lib". It then records the first run as done and stores the new
 * version.
 */
package com.jaldavex.hidok.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldavex.hidok.R;
import com.jaldavex.hidok.helper.Preferences;

import java.io.File;
import java.util.Locale;

public class SplashActivity extends BaseActivity {

	ImageView imgTop,imgBottom;
	CountDownTimer countDown;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Below Jelly Bean, full screen is set through window flags.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		setContentView(R.layout.activity_splash);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		Boolean firstRun = Preferences.getFirstRunApp(getBaseContext());
		String versiLama = Preferences.getVersiApp(getBaseContext());

		imgTop=(ImageView)findViewById(R.id.imgTop);
		imgBottom=(ImageView)findViewById(R.id.imgBottom);
		imgTop.setVisibility(View.GONE);
		imgBottom.setVisibility(View.GONE);
		// Both images start hidden and are shown only when the uppercased client code equals
		// "RSICS".
		String clientRS="rsics".toUpperCase(Locale.ROOT);
		if (clientRS.equals("RSICS")){
			imgTop.setVisibility(View.VISIBLE);
			imgBottom.setVisibility(View.VISIBLE);
		}

		if(firstRun || !versiLama.equals("1.9.22"))
		{
			clearApplicationData();
			// These are written after the wipe, so the deletion cannot remove the values just
			// stored.
			Preferences.setFirstRunApp(getBaseContext(), false);
			Preferences.setVersiApp(getBaseContext(), "1.9.22");
		}

		TextView txtVer=(TextView)findViewById(R.id.txtVer);
		txtVer.setText("Version 1.9.22");
		// The 2000 ms countdown ticks every 1000 ms; onTick does nothing, and only onFinish acts.
		countDown = new CountDown(2000, 1000).start();

	}

	@Override
	protected void onDestroy() {
		// Back during the splash closes it: the login screen must not open after that.
		countDown.cancel();
		super.onDestroy();
	}

	@Override
	public void clearApplicationData() {
		File cache = getCacheDir();
		File appDir = new File(cache.getParent());
		if (appDir.exists()) {
			String[] children = appDir.list();
			for (String s : children) {
				if (!s.equals("lib")) {
					deleteDir(new File(appDir, s));
				}
			}
		}
	}

	/**
	 * Works depth first: children go before their directory, and the method returns false at the
	 * first failed child, leaving the rest in place. A plain file is deleted directly.
	 */
	public static boolean deleteDir(File dir) {
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}

	/**
	 * An inner, non-static class, so onFinish can call the activity's changeActivity.
	 */
	public class CountDown extends CountDownTimer {

		public CountDown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			changeActivity();
		}

		@Override
		public void onTick(long millisUntilFinished) {

		}
	}

	private void changeActivity() {
		startActivity(new Intent(this, LoginActivity.class));
		// Finishing removes the splash from the back stack, so Back on the login screen does not
		// return here.
		finish();
	}

}
