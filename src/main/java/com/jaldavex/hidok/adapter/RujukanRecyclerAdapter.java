/*
 * Lists referral letters and SKDP control letters, choosing icon, label colour, title, number and
 * date lines from each item's SKDP flag. An expiry is derived from the referral date through
 * Utility.getRangeDate with 90. Tapping a card records the item's hospital in rsID and searches
 * doctors by hospital name and service with the BPJS flag. A successful reply is turned into
 * Doctor objects and opens DoctorListActivity with them, the treatment date, the referral number,
 * rsID and the expiry string. HTTP 400 or 500 shows a no-doctor toast, and other failures show a
 * Snackbar and are logged.
 */
package com.jaldavex.hidok.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.android.material.snackbar.Snackbar;
import com.jaldavex.hidok.AppConfig;
import com.jaldavex.hidok.AppController;
import com.jaldavex.hidok.R;
import com.jaldavex.hidok.activity.DoctorListActivity;
import com.jaldavex.hidok.entity.Doctor;
import com.jaldavex.hidok.entity.Hospital;
import com.jaldavex.hidok.entity.Rujukan;
import com.jaldavex.hidok.entity.Specialization;
import com.jaldavex.hidok.helper.MessageParser;
import com.jaldavex.hidok.helper.Utility;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import javax.net.ssl.HttpsURLConnection;

public class RujukanRecyclerAdapter extends RecyclerView.Adapter<RujukanRecyclerAdapter.MyViewHolder> {
    private List<Rujukan> dataList;
    private Context mContext;

    /**
     * Set to the tapped letter's hospital on each tap, then reassigned on every search response.
     * A response with no items keeps the tapped letter's hospital.
     */
    private String rsID;
    private String noRujukanKartu;

    public RujukanRecyclerAdapter(Context mContext, List<Rujukan> dataList) {
        this.mContext = mContext;
        this.dataList = dataList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rujukan, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // The SKDP flag picks every type-specific part of the row: icon, label colour, label text,
        // and whether the SKDP number or the referral number is shown.
        holder.imgIcon.setImageResource(dataList.get(position).getIsSKDP() ?  R.drawable.info :  R.drawable.ic_bpjs);
        holder.relLabel.setBackgroundColor(dataList.get(position).getIsSKDP() ? mContext.getResources().getColor(R.color.colorPrimary) :  mContext.getResources().getColor(R.color.colorGreen));
        holder.lblSurat.setText(dataList.get(position).getIsSKDP() ? "SKDP - Surat Kontrol" : "Surat Rujukan");
        holder.txtNoRujukan.setText(dataList.get(position).getIsSKDP() ? dataList.get(position).getNoSKDP() : dataList.get(position).getNoRujukan());
        holder.txtLayanan.setText("Poliklinik "+ dataList.get(position).getLayanan());
        holder.txtAsal.setText("Asal rujukan : "+ dataList.get(position).getAsalRujukan());

        // The referral date is stored as yyyy-MM-dd and shown as day, short month and year;
        // Locale.US keeps the month abbreviations in English whatever the device locale.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.US);
        String dateString = parseDate(dataList.get(position).getTglRujukan(), df, dateFormat );

        // The getRangeDate result is read with a yyyy-MM-dd HH:mm pattern; c starts at the current
        // time, so if that parse fails the expiry printed below is today's date. These two
        // formatters use the default locale, unlike the pair above.
        DateFormat dateFrmt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Calendar c = Calendar.getInstance();
        try {
            String rangeStr = Utility.getRangeDate(dataList.get(position).getTglRujukan(), 90);
            c.setTime( dateFrmt.parse( rangeStr ) );
        } catch (ParseException e) {
            e.printStackTrace();
        }

        DateFormat rangeRdate  = new SimpleDateFormat("dd MMM yyyy");
        String resultRange  = rangeRdate.format(c.getTime());

        // SKDP rows show the control date first and the referral date with its expiry second;
        // referral rows show the referral date first and only the expiry second.
        holder.txtTanggal.setText( dataList.get(position).getIsSKDP() ? "Tgl Kontrol : "+ Utility.getLongDate(dataList.get(position).getTglKontrol()) :"Tgl Rujukan : "+ dateString );
        holder.txtExpired.setText( dataList.get(position).getIsSKDP() ? "Tgl Rujukan : "+ dateString+ " / Exp : "+resultRange :"Tgl Expired : "+resultRange );

        // A fresh listener replaces the previous one on every bind, so a recycled card searches
        // for the item it now shows, identified by the position captured here.
        holder.cardItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rsID = dataList.get(position).getRSID();
                // The expiry is passed on as the raw getRangeDate string, not the dd MMM yyyy text
                // shown on the card.
                searchDoctor(v, dataList.get(position).getNamaRSDokter(), dataList.get(position).getLayanan(), dataList.get(position).getDateJadwal(), dataList.get(position).getNoRujukan(), Utility.getRangeDate(dataList.get(position).getTglRujukan(), 90));
            }
        });
    }

    /**
     * Parses with df and reformats with outputFormat; when the text does not match df the
     * ParseException is printed and null is returned, which the caller then appends to its label
     * as the text null.
     */
    public static String parseDate( String inputDateStr, SimpleDateFormat df, SimpleDateFormat outputFormat){
        Date date = null;
        String outputDateStr = null;
        try {
            date = df.parse( inputDateStr );
            outputDateStr = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return outputDateStr;
    }

    private void searchDoctor(final View view, String namaRSDokter, String namaSpesialisasi, Date dateJadwal, String noKartu, String rangeDate) {
        Map<String, String> params = new HashMap<>();
        params.put("namaRSDokter", namaRSDokter);
        params.put("namaSpesialisasi", namaSpesialisasi);
        params.put("bpjs", "yes");
        // The search terms and the fixed bpjs=yes go into the URL; this JsonArrayRequest
        // constructor issues a GET and expects a JSON array in reply.
        String url = Utility.generateApiUrl("Dokter/SearchDokter", params);
        final String expDateBPJS = rangeDate;
        JsonArrayRequest jar = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {
                    int numberOfItems = response.length();
                    List<Doctor> doctors = new ArrayList<>();
                    // Each element becomes a Doctor with its own Specialization and Hospital;
                    // getString throws JSONException when a key is missing, which lands in the
                    // catch below, so no list opens.
                    for (int index = 0; index < response.length(); index++) {
                        JSONObject object = response.getJSONObject(index);
                        Specialization specialization = new Specialization();
                        specialization.setId(object.getString("SpesialisasiID"));
                        specialization.setName(object.getString("SpesialisasiName"));
                        Hospital hospital = new Hospital();
                        hospital.setId(object.getString("RSID"));
                        hospital.setName(object.getString("RSName"));
                        Doctor doctor = new Doctor();
                        doctor.setId(object.getString("DokterID"));
                        doctor.setName(object.getString("DokterName"));
                        doctor.setPhotoUrl(object.getString("PhotoFileName"));
                        doctor.setSpecialization(specialization);
                        doctor.setHospital(hospital);
                        // Overwritten on each element, so after the loop rsID holds the last
                        // doctor's hospital.
                        rsID = object.getString("RSID");
                        doctors.add(doctor);
                    }

                    // Started even for an empty array, so the next screen then receives an empty
                    // doctor list.
                    Intent intent = new Intent(mContext, DoctorListActivity.class);
                    // The cast cannot fail because doctors was created as an ArrayList.
                    intent.putExtra("extra_doctor", (ArrayList<Doctor>)doctors);
                    intent.putExtra("extra_treatment_date", dateJadwal);
                    intent.putExtra("extra_bpjs", true);
                    intent.putExtra("extra_no_kartu_rujukan", noKartu);
                    intent.putExtra("extra_rsid", rsID);
                    intent.putExtra("extra_exp_date", expDateBPJS);
                    mContext.startActivity(intent);

                } catch (Exception ex) {
                    // Any exception while building the list is shown in a Snackbar with its
                    // message and logged, and DoctorListActivity is not started.
                    Snackbar.make(view, ex.getMessage(), Snackbar.LENGTH_LONG).show();
                    Log.e(VolleyLog.TAG, ex.getMessage(), ex);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // 400 and 500 replies are read as no matching doctor; errors without a
                // networkResponse, such as no connection or a timeout, skip this check and reach
                // the generic message below.
                if (error.networkResponse != null && (error.networkResponse.statusCode == HttpsURLConnection.HTTP_BAD_REQUEST || error.networkResponse.statusCode == HttpsURLConnection.HTTP_INTERNAL_ERROR)) {
                    Toast.makeText(view.getContext(), R.string.no_doctor_message, Toast.LENGTH_SHORT).show();
                    return;
                }

                String errorMessage = MessageParser.getVolleyErrorMessage(error);
                Snackbar.make(view, errorMessage, Snackbar.LENGTH_LONG).show();
                Log.e(VolleyLog.TAG, errorMessage, error);
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jar, VolleyLog.TAG);

    }
    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView txtNoRujukan;
        private TextView txtLayanan;
        private TextView txtAsal;
        private TextView txtTanggal;
        private TextView lblSurat;
        private TextView txtExpired;
        private CardView cardItem;
        RelativeLayout relLabel;
        ImageView imgIcon;

        public MyViewHolder(View view) {
            super(view);
            txtNoRujukan = (TextView) view.findViewById(R.id.txtNoRujukan);
            txtLayanan = (TextView) view.findViewById(R.id.txtLayanan);
            txtAsal = (TextView) view.findViewById(R.id.txtAsalRujukan);
            txtTanggal = (TextView) view.findViewById(R.id.txtTglRujukan);
            cardItem = (CardView) view.findViewById(R.id.card_rujukan_item);
            lblSurat = (TextView) view.findViewById(R.id.lblSurat);
            relLabel = (RelativeLayout) view.findViewById(R.id.relLabel);
            imgIcon = (ImageView) view.findViewById(R.id.img_icon);
            txtExpired = (TextView) view.findViewById(R.id.txtTglExpired);
        }
    }

}
