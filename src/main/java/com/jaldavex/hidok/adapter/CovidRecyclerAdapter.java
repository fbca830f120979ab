/*
 * Lists examination options, each with its name and a formatted price. A tap on one looks up the
 * doctor who provides it at the hospital on the chosen date. The tap records the row in a
 * Pemeriksaan, then LoadDokterCovid requests the test or vaccine time-slot list, chosen by
 * isVaksin. From the first entry of the reply it builds a Doctor with its specialization and
 * hospital, saves the examination id and price in Preferences, and opens DoctorActivity. The
 * extras are the doctor, the hospital id, the parsed date and the service name. An empty reply
 * does nothing, and a request error shows a toast.
 */
package com.jaldavex.hidok.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.jaldavex.hidok.AppController;
import com.jaldavex.hidok.R;
import com.jaldavex.hidok.activity.DoctorActivity;
import com.jaldavex.hidok.entity.Doctor;
import com.jaldavex.hidok.entity.Hospital;
import com.jaldavex.hidok.entity.Pemeriksaan;
import com.jaldavex.hidok.entity.Specialization;
import com.jaldavex.hidok.helper.Preferences;
import com.jaldavex.hidok.helper.Utility;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CovidRecyclerAdapter extends RecyclerView.Adapter<CovidRecyclerAdapter.MyViewHolder> {
    private Context mContext;
    private List<Pemeriksaan> dataList;
    /**
     * Expected in dd-MM-yyyy form. It goes to the server unchanged and is parsed only when the
     * doctor screen is opened.
     */
    private String tglPeriksa;
    Boolean isVaksin;

    /**
     * These fields are rebuilt by each click or successful lookup, so they always hold the most
     * recent one.
     */
    Doctor doctor;
    Specialization specialization;
    Hospital hospital;
    Pemeriksaan pemeriksaan;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView txtPemeriksaan, txtHarga;
        private CardView cardItemPemeriksaan;


        public MyViewHolder(View view) {
            super(view);
            txtPemeriksaan = view.findViewById(R.id.txtPemeriksaan);
            txtHarga = view.findViewById(R.id.txtHarga);
            cardItemPemeriksaan = view.findViewById(R.id.card_covid);
        }
    }

    public CovidRecyclerAdapter(Context mContext, List<Pemeriksaan> dataList, String tglPeriksa, Boolean isVaksin) {
        this.mContext = mContext;
        this.dataList = dataList;
        this.tglPeriksa  =tglPeriksa;
        this.isVaksin = isVaksin;

    }

    @Override
    public CovidRecyclerAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_pemeriksaan_covid, parent, false);
        return new CovidRecyclerAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CovidRecyclerAdapter.MyViewHolder holder, int position) {

        holder.txtPemeriksaan.setText(dataList.get(position).getNamaPemeriksaan());
        // Only a price of exactly "0" hides the view, yet its text is still set below. "1500000"
        // is grouped by "#,###" into "1,500,000" in a comma-separated locale and shown as "Rp.
        // 1,500,000,-".
        if(dataList.get(position).getTarif().equals("0")){
            holder.txtHarga.setVisibility(View.GONE);
        }else{
            holder.txtHarga.setVisibility(View.VISIBLE);
        }
        String tarif = new DecimalFormat("#,###").format(Double.parseDouble(dataList.get(position).getTarif()));
        holder.txtHarga.setText("Rp. "+tarif+",-");
        // The listener captures this bind's position and reads that row from dataList when the
        // click happens.
        holder.cardItemPemeriksaan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pemeriksaan = new Pemeriksaan();
                pemeriksaan.setID(dataList.get(position).getID());
                pemeriksaan.setTarif(dataList.get(position).getTarif());
                LoadDokterCovid(dataList.get(position).getRsID(), tglPeriksa, dataList.get(position).getID(), dataList.get(position).getTarif());
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * rsid and tglPraktek go to the server as query parameters. IDpemeriksaan and tarif are stored
     * only once a doctor has been found.
     */
    private void LoadDokterCovid(String rsid, String tglPraktek, String IDpemeriksaan, String tarif) {
        // Requests TimeSlot/ListTestCovid unless isVaksin is true, in which case it requests
        // TimeSlot/ListVaksin.
        String methodVaksin = "ListTestCovid";
        if (isVaksin){
            methodVaksin = "ListVaksin";
        }
        Map<String, String> params = new HashMap<>();
        params.put("rsid", rsid);
        params.put("tglpraktek", tglPraktek);
        String url = Utility.generateApiUrl("TimeSlot/"+methodVaksin, params);
        JsonArrayRequest jArr = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {
                    // Only the first entry is used. An empty array starts nothing and shows no
                    // message.
                    if(response.length() > 0) {
                        JSONObject obj = response.getJSONObject(0);
                        doctor = new Doctor();
                        doctor.setId(obj.getString("DokterID"));
                        doctor.setName(obj.getString("DokterName"));
                        doctor.setIsVcall(false);
                        specialization = new Specialization();
                        specialization.setId(obj.getString("SpesialisasiID"));
                        specialization.setName(obj.getString("SpesialisasiName"));
                        doctor.setSpecialization(specialization);
                        hospital = new Hospital();
                        hospital.setId(obj.getString("RSID"));
                        doctor.setHospital(hospital);
                        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
                        Date treatmentDate = null;
                        // An unparsable date leaves treatmentDate null, and the activity still
                        // starts with that null extra.
                        try {
                            treatmentDate = format.parse(tglPeriksa);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        Intent intent = new Intent(mContext, DoctorActivity.class);
                        // Starting an activity from a context that is not an Activity requires
                        // FLAG_ACTIVITY_NEW_TASK.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("extra_covid", true);
                        intent.putExtra("extra_doctor", doctor);
                        intent.putExtra("extra_rsid", rsid);
                        intent.putExtra("extra_treatment_date", treatmentDate);
                        intent.putExtra("extra_no_kartu_rujukan", "");
                        intent.putExtra("extra_layanan_internal", obj.getString("SpesialisasiName"));
                        // Saved just before the activity starts, so they belong to the same tap as
                        // the doctor being opened.
                        Preferences.setIdPeriksaCovid(mContext, IDpemeriksaan);
                        Preferences.setTarifCovid(mContext, tarif);
                        mContext.startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every request error, including a network failure, shows the same "Jadwal Tidak
                // Ditemukan" toast.
                Toast.makeText(mContext, "Jadwal Tidak Ditemukan", Toast.LENGTH_SHORT).show();
            }
        });

        // Goes onto the app-wide queue, tagged with VolleyLog.TAG.
        AppController.getInstance().addToRequestQueue(jArr, VolleyLog.TAG);
    }
}
