/*
 * Shows one patient's bill from a registration code passed in the intent. The code is drawn at
 * once as a QR image. A request to reg/tagihan then fills the registration, name, record number,
 * address, service and formatted amount fields. A loading dialog covers the request and is hidden
 * when the response or error is handled.
 */
package com.jaldavex.hidok.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.zxing.WriterException;
import com.jaldavex.hidok.AppController;
import com.jaldavex.hidok.R;
import com.jaldavex.hidok.helper.AlertMessage;
import com.jaldavex.hidok.helper.MessageParser;
import com.jaldavex.hidok.helper.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TagihanPasienActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = TagihanPasienActivity.class.getSimpleName();

	TextView reg,nama,mr,alamat,layanan,tgl,nominal;
	ImageView back,qrCode;
	String kodeRG="";



	@Override
	protected void onCreate(Bundle sevedInstanceState){
		super.onCreate(sevedInstanceState);

		// requestFeature must run before setContentView, which is why this comes first.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
			getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		// On Android M and above the light status bar flag makes the status bar icons dark.
		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Window window = getWindow();
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}

		setContentView(R.layout.activity_tagihan_pasien);
		kodeRG=getIntent().getStringExtra("kode_reg");
		back=(ImageView)findViewById(R.id.back);
		reg=(TextView)findViewById(R.id.reg);
		nama=(TextView)findViewById(R.id.nama);
		mr =(TextView)findViewById(R.id.mr);
		alamat=(TextView)findViewById(R.id.alamat);
		layanan=(TextView)findViewById(R.id.layanan);
		tgl=(TextView)findViewById(R.id.tgl);
		nominal=(TextView)findViewById(R.id.nominal);
		back.setOnClickListener(this);
		qrCode=(ImageView)findViewById(R.id.qrCode);
		try {
			// The QR image encodes the code exactly as received, before cekTagihan may add the
			// "RG" prefix.
			qrCode.setImageBitmap(Utility.GenerateQrCode(kodeRG));
		} catch (WriterException e) {
			e.printStackTrace();
		}

		cekTagihan(kodeRG);

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		// The back image behaves like the system Back key.
		if (view.getId() == R.id.back) {
			onBackPressed();
		}
	}

	private void cekTagihan(String kodeReg) {
		AlertMessage.loading(TagihanPasienActivity.this, true);

		// "RG" is added only when it appears nowhere in the code: "123" becomes "RG123", while
		// "RG123" and "12RG3" are sent unchanged.
		if(kodeReg.indexOf("RG")==-1){
			kodeReg = "RG" + kodeReg;
		}
		Map<String, String> params = new HashMap<>();
		// The hospital id is fixed here, not taken from the intent.
		params.put("rsId", "rswgy");
		params.put("regId", kodeReg);

		String url = Utility.generateApiUrl("reg/tagihan", params);

		JsonObjectRequest mbRequest = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject JO) {
						try {
							// The code arrives as text and is parsed to an integer before
							// comparing with 200. Text that is not a number throws
							// NumberFormatException, which this catch does not handle.
							if(Integer.valueOf(JO.getString("code")).equals(200)) {
								JSONObject jsonData=JO.getJSONObject("data");
								String regId=jsonData.getString("regId");
								String pasienId=jsonData.getString("pasienId");
								String pasienName=jsonData.getString("pasienName");
								String alamatPasien=jsonData.getString("alamat");
								String namaLayanan=jsonData.getString("layananName");
								String nilaiTagihan=jsonData.getString("nilaiTagihan");

								reg.setText(regId);
								nama.setText(pasienName);
								mr.setText(pasienId);
								alamat.setText(alamatPasien);
								layanan.setText(namaLayanan);
								nominal.setText(Utility.currency(nilaiTagihan));
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)TagihanPasienActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.stay);
							}else{
								// Any code other than 200 is reported as a wrong registration code
								// and leaves the fields empty.
								AlertMessage.warning(TagihanPasienActivity.this,"Kode Registrasi salah");
							}
						}
						catch (JSONException e) {
							e.printStackTrace();
							AlertMessage.warning(TagihanPasienActivity.this, e.getMessage());

						}

						// Reached after success, a non-200 code or a JSONException; the error
						// listener hides the loading dialog itself.
						AlertMessage.loading(TagihanPasienActivity.this, false);
					}
				}, new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
				AlertMessage.loading(TagihanPasienActivity.this, false);
				String message = MessageParser.getVolleyErrorMessage(error);
				AlertMessage.warning(TagihanPasienActivity.this, message);
			}
		});

		// Each attempt times out after 10 seconds, and a negative retry count leaves no retry
		// after the first attempt fails.
		mbRequest.setRetryPolicy(new DefaultRetryPolicy(
				10*1000,
				-1,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		mbRequest.setTag(TAG);

		AppController.getInstance().addToRequestQueue(mbRequest, TAG);
	}
}
