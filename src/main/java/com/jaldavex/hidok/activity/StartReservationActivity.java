/*
 * A start menu with three booking cards. Two cards open DoctorSearchActivity, with extra_bpjs true
 * or false, and the third opens DoctorSearchCovidActivity. On creation it fetches a group name
 * from the API to label the COVID card and its caption. It also reads the installed version name
 * and, in a background task, scrapes the Play Store page for the published version. When the
 * published version is higher, a dialog offers to open the store listing.
 */
package com.jaldavex.hidok.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.jaldavex.hidok.AppController;
import com.jaldavex.hidok.R;
import com.jaldavex.hidok.helper.Utility;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class StartReservationActivity extends BaseActivity {
	private static final String TAG = StartReservationActivity.class.getSimpleName();
	AlertDialog.Builder builder;
	AlertDialog alertDialog;
	String currentVersion;
	TextView textCovid;
	View view;
	TextView ketPeriksa;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start_reservation);
		// Binding wires the three @OnClick methods through StartReservationActivity_ViewBinding,
		// so the card ids must exist in this layout.
		ButterKnife.bind(this);
		textCovid=(TextView) findViewById(R.id.txtCovid);
		ketPeriksa=(TextView) findViewById(R.id.ketTxtCovid);
		GetMenu();
		try {
			// Read before the version task starts; the comparison in onPostExecute splits this
			// value.
			currentVersion = getPackageManager().getPackageInfo(getPackageName(),0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// The scrape runs in doInBackground off the main thread; the result is handled in
		// onPostExecute on the main thread.
		new GetVersionCode().execute();
	}

	@OnClick(R.id.card_booking_bpjs)
	public void startBookingBpjs(View view) {
		Intent intent = new Intent(view.getContext(), DoctorSearchActivity.class);
		intent.putExtra("extra_bpjs", true);
		startActivity(intent);
	}

	@OnClick(R.id.card_booking_non_bpjs)
	public void startBookingNonBpjs(View view) {
		Intent intent = new Intent(view.getContext(), DoctorSearchActivity.class);
		intent.putExtra("extra_bpjs", false);
		startActivity(intent);
	}

	@OnClick(R.id.card_booking_covid)
	public void startBookingUmumCovid(View view) {
		Intent intent = new Intent(view.getContext(), DoctorSearchCovidActivity.class);
		intent.putExtra("extra_bpjs", false);
		startActivity(intent);
	}

	private void GetMenu(){
		Map<String, String> params = new HashMap<>();

		// No query parameters are sent; the group is chosen by the path itself.
		String url = Utility.generateApiUrl("GroupPemeriksaan/GetData/C1", params);
		JsonObjectRequest rqRequest = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>(){
					@Override
					public void onResponse(JSONObject JO) {
						try {
							String hasil=JO.getString("GroupPemeriksaanName");
							// An empty name clears both labels. A name X gives "TES X" and
							// "Pemeriksaan X :".
							if (!hasil.equals("")){
								String namaGroup=JO.getString("GroupPemeriksaanName");
								textCovid.setText("TES "+namaGroup);
								ketPeriksa.setText("Pemeriksaan "+namaGroup+" :");
							}else{
								textCovid.setText("");
								ketPeriksa.setText("");
							}

						}
						catch (JSONException e) {
							e.printStackTrace();

						}

					}
				}, new Response.ErrorListener(){

			@Override
			public void onErrorResponse(VolleyError error) {
				// A network failure only shows a toast; the labels keep their layout text.
				Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});

		AppController.getInstance().addToRequestQueue(rqRequest, TAG);

	}


	class GetVersionCode extends AsyncTask<Void, String, String> {

		@Override
		protected String doInBackground(Void... voids) {
			// Stays null when the fetch throws IOException or no element contains "Current
			// Version"; null skips the update check.
			String newVersion = null;
			try {
				Document document = (Document) Jsoup.connect("https://play.google.com/store/apps/details?id=" + getPackageName() + "&hl=en")
						.timeout(10000)
						.userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
						.referrer("http://www.google.com")
						.get();
				if (document != null) {
					// Each sibling of each matching element overwrites newVersion, so the text of
					// the last sibling of the last match wins.
					Elements element = document.getElementsContainingOwnText("Current Version");
					for (Element ele : element) {
						if (ele.siblingElements() != null) {
							Elements sibElemets = ele.siblingElements();
							for (Element sibElemet : sibElemets) {
								newVersion = sibElemet.text();
							}
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return newVersion;
		}

		@Override
		protected void onPostExecute(String onlineVersion) {
			super.onPostExecute(onlineVersion);

			// isFinishing stops a dialog from being shown on an activity that is closing.
			if (onlineVersion != null && !onlineVersion.isEmpty() && !isFinishing()) {

				// Versions are compared number by number, so "1.10.1" is newer than "1.9.22"; a
				// missing number counts as 0.
				String[] current = currentVersion.split("\\."), online = onlineVersion.split("\\.");
				int compared = 0;
				// The loop stops at the first part that differs. Comparing 1.9.22 with 1.10.1:
				// part 0 is 1 vs 1, part 1 is 9 vs 10, so compared is -1 and the loop ends. Every
				// part must parse with Integer.parseInt, or it throws NumberFormatException.
				for (int i = 0; compared == 0 && i < Math.max(current.length, online.length); i++)
					compared = Integer.compare(i < current.length ? Integer.parseInt(current[i]) : 0, i < online.length ? Integer.parseInt(online[i]) : 0);
				// Negative means the installed version is lower than the published one.
				if(compared < 0) {

					view = LayoutInflater.from(StartReservationActivity.this).inflate(R.layout.dialogbox_update, null);
					builder = new AlertDialog.Builder(view.getContext());

					Button btnUpdate = (Button) view.findViewById(R.id.btnUpdate);
					TextView txtDismiss = (TextView) view.findViewById(R.id.txtDismiss);

					builder.setView(view);
					alertDialog = builder.create();

					WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();

					// The transparent background lets the inflated layout's own shape show instead
					// of the default dialog frame.
					alertDialog.getWindow().setGravity(Gravity.CENTER);
					alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.transparant_bg);

					alertDialog.show();
					alertDialog.getWindow().setLayout(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT
					);

					txtDismiss.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// Dismissing only closes the dialog; it appears again the next time
							// this activity is created with a newer published version.
							alertDialog.dismiss();
						}
					});

					btnUpdate.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
							startActivity(intent);
						}
					});

				}

			}
		}
	}
}
