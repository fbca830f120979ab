/*
 * Loads visits from the InsuranceBridge/ListData endpoint and shows them as Rujukan rows in a
 * RecyclerView. The hospital id, search keyword, name, treatment date and a list of Skdp entries
 * all come in through the launching intent. Each visit that passes the number checks is compared
 * by visit number with the Skdp entries. It becomes one registered row per matching entry, or one
 * unregistered row when no entry matches. On every resume a WhatsApp fragment is rebuilt from the
 * hospital id and the signed-in user's name.
 */
package com.jaldavex.hidok.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.jaldavex.hidok.AppController;
import com.jaldavex.hidok.R;
import com.jaldavex.hidok.adapter.RujukanRecyclerAdapter;
import com.jaldavex.hidok.entity.Rujukan;
import com.jaldavex.hidok.entity.Skdp;
import com.jaldavex.hidok.fragment.WhatsappFragment;
import com.jaldavex.hidok.helper.Utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RujukanListActivity extends BaseActivity {
	private static final String TAG = RujukanListActivity.class.getSimpleName();

	private RecyclerView recyclerView;
	/**
	 * The adapter is built on this same list object, so rows appended in the response handler
	 * appear once notifyDataSetChanged runs. Rows are only ever appended here, never cleared.
	 */
	private List<Rujukan> rujukanList = new ArrayList<>();
	private RujukanRecyclerAdapter adapter;
	/**
	 * The empty list is replaced in onCreate by the list carried in the intent extra.
	 */
	private List<Skdp> skdp = new ArrayList<>();

	RelativeLayout loadingLayout;
	String RSID,namaDokterRS,noRujukanKartu;
	Date tglPeriksa;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rujukan_list);
		loadingLayout=(RelativeLayout)findViewById(R.id.loading_layout);

		recyclerView = (RecyclerView) findViewById(R.id.recycler_view_rujukan);
		// The adapter gets the list before any data arrives; it stays empty until the request
		// completes.
		adapter = new RujukanRecyclerAdapter(this, rujukanList);

		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);

		// These extra keys must match what the launching screen puts in the intent; the cast to
		// List<Skdp> is unchecked.
		skdp=(List<Skdp>) getIntent().getSerializableExtra("extra_skdp");
		namaDokterRS=getIntent().getStringExtra("namaRSDokter");
		Date treatmentDate=(Date) getIntent().getSerializableExtra("extra_treatment_date");
		RSID=getIntent().getStringExtra("extra_rsid");
		noRujukanKartu=getIntent().getStringExtra("extra_no_kartu_rujukan");

		RujukanListData(noRujukanKartu,RSID,namaDokterRS,treatmentDate);

	}

	private void showLoading(Boolean load){
		loadingLayout.setVisibility(load?View.VISIBLE:View.INVISIBLE);
	}

	/**
	 * The loading view is shown here and hidden on every path: success, a metaData code other than
	 * "200", a JSONException, or a Volley error.
	 */
	private void RujukanListData(String NoRujukan, String RSID, String namaRS, Date tglPeriksa) {
		showLoading(true);
		Map<String, String> params = new HashMap<>();
		params.put("rsid", RSID);
		params.put("keyword", NoRujukan);


		// With a null body, Volley's two-listener JsonObjectRequest constructor sends a GET.
		String url = Utility.generateApiUrl("InsuranceBridge/ListData", params);
		JsonObjectRequest rgRequest = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>(){
					@Override
					public void onResponse(JSONObject object) {
						try{
							// The response is expected as {metaData:{code,message},
							// response:{rujukan:[...]}}; the code is compared as the string "200",
							// not as a number.
							JSONObject metaData = object.getJSONObject("metaData");
							String code = metaData.getString("code");
							String messgae = metaData.getString("message");

							if(code.equals("200")){
								JSONObject response=object.getJSONObject("response");
								JSONArray rujukan=response.getJSONArray("rujukan");

								for(int i=0;i<rujukan.length();i++){
									JSONObject jsonObject=rujukan.getJSONObject(i);

									// Either nested object may be missing. An absent poliRujukan
									// stays null and provPerujuk is still read; an absent
									// provPerujuk stays null.
									JSONObject poliRujukan = null;
									JSONObject provPerujuk = null;;
									try {
										poliRujukan = jsonObject.optJSONObject("poliRujukan");
										provPerujuk = jsonObject.getJSONObject("provPerujuk");
									} catch (JSONException e) {
										e.printStackTrace();
									}

									// The all-zero visit number is tested before the length check
									// and dropped.
									if (jsonObject.getString("noKunjungan").trim().equals("0000000000000000000")){
										continue;
									}

									// Any trimmed visit number that is not exactly 19 characters
									// long is skipped.
									if (jsonObject.getString("noKunjungan").trim().length() != 19){
										continue;
									}
									// Set when at least one Skdp entry matches, which stops the
									// unregistered row from also being added for this visit.
									Boolean sudahTerdaftar = false;
									//cek no rujukan sudah ada di tb skdp belum?
									String namaFaskes ="";
									// Every skdp entry with this number adds its own row, so
									// duplicate entries give duplicate rows. This match uses the
									// trimmed visit number, as the filters above do.
									for (int a=0;a<skdp.size();a++){
										if (skdp.get(a).getNomorRujukan().equals(jsonObject.getString("noKunjungan").trim())){
											Rujukan rujukanMap;
											sudahTerdaftar = true;
											if (provPerujuk != null){
												namaFaskes=provPerujuk.optString("nama");
											}else{
												namaFaskes="";
											}
											// A matched row takes its number, service name,
											// control date and Skdp number from the Skdp entry and
											// its visit date from the API, and is flagged true. An
											// empty provider name is shown as "RAWAT INAP".
											rujukanMap = new Rujukan(
													skdp.get(a).getNomorRujukan(),
													skdp.get(a).getNamaLayanan(),
													namaFaskes.isEmpty() ? "RAWAT INAP" : namaFaskes,
													jsonObject.getString("tglKunjungan"),
													skdp.get(a).getTglKontrol(),
													namaRS,
													tglPeriksa,
													RSID,
													skdp.get(a).getNoSkdp(),
													true
											);
											rujukanList.add(rujukanMap);
										} 
									}
									if (sudahTerdaftar==false){
										if (provPerujuk != null && provPerujuk.optString("nama")!=null)
										{
											// When provPerujuk is null, namaFaskes keeps its
											// initial "" and the row falls back to "RAWAT INAP".
											namaFaskes=provPerujuk.optString("nama");
										}
										String namaPoli;
										if (poliRujukan != null && poliRujukan.optString("nama")!=null)
										{
											namaPoli=poliRujukan.optString("nama");
										}else{
											namaPoli="";
										}
										// An unmatched row keeps the visit number as the API sent
										// it, untrimmed, and has empty control date and Skdp
										// number, with the flag false.
										Rujukan rujukanListData = new Rujukan(
												jsonObject.getString("noKunjungan"),
												namaPoli,
												namaFaskes.isEmpty() ? "RAWAT INAP" : namaFaskes,
												jsonObject.getString("tglKunjungan"),
												"",
												namaRS,
												tglPeriksa,
												RSID,
												"",
												false
										);
										rujukanList.add(rujukanListData);	
									}
									
								}
								// The adapter is refreshed once, after the whole array has been
								// read.
								adapter.notifyDataSetChanged();
								showLoading(false);
							}else{
								// On a non-"200" code the server's message is shown and the list
								// is left as it was.
								Toast.makeText(getApplicationContext(), messgae, Toast.LENGTH_SHORT).show();
								showLoading(false);
							}
						}catch (JSONException e){
							e.printStackTrace();
							showLoading(false);
						}

					}
				}, new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
				showLoading(false);
			}
		});
		AppController.getInstance().addToRequestQueue(rgRequest, TAG);
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the fragment is rebuilt each time the screen returns to the
		// front.
		initWA();
	}

	private void initWA() {
		// Any fragment already added under "fragment_wa" is removed first, so repeated resumes
		// replace it instead of stacking copies.
		Fragment fragment = getFragmentManager().findFragmentByTag("fragment_wa");

		if (fragment != null)
			getFragmentManager().beginTransaction().remove(fragment).commit();

		// The space is added before the null check. When the last name is null the result becomes
		// "", so first name "A" with last name "B" gives "A B", and with no last name gives just
		// "A".
		String strLastName = " " + session.getUser().getLastName();
		strLastName = session.getUser().getLastName() == null ? "" : strLastName;

		Bundle args = new Bundle();
		args.putString("extra_rsid", RSID);
		args.putString("extra_nama_pasien", session.getUser().getFirstName() + strLastName);

		WhatsappFragment waFragment = new WhatsappFragment();
		waFragment.setArguments(args);

		getFragmentManager()
				.beginTransaction()
				.add(R.id.layWA, waFragment, "fragment_wa")
				.commit();
	}
}
