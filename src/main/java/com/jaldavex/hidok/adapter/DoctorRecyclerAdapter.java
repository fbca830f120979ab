/*
 * Shows one card per doctor, with a name, a clinic, a hospital and a rounded photo. Tapping a card
 * asks the server for that doctor's video-call fee and marks the Doctor with the outcome. On
 * success or failure alike, it then opens DoctorActivity with the doctor, the treatment date and
 * the BPJS details given to the constructor. The context passed in is cast to Activity, so it must
 * be one.
 */
package com.jaldavex.hidok.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.jaldavex.hidok.AppController;
import com.jaldavex.hidok.R;
import com.jaldavex.hidok.activity.DoctorActivity;
import com.jaldavex.hidok.entity.Doctor;
import com.jaldavex.hidok.helper.RoundedTransformation;
import com.jaldavex.hidok.helper.Utility;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DoctorRecyclerAdapter extends RecyclerView.Adapter<DoctorRecyclerAdapter.ViewHolder> {

    private Context context;
    /**
     * The same object as context, cast once so the slide transition can be set after each launch.
     */
    Activity activity;
    private ArrayList<Doctor> doctors;
    private Date treatmentDate;
    private boolean bpjs;
    /**
     * noRujukan, rsid and expDateBpjs are only passed through as extras to DoctorActivity.
     */
    private String  noRujukan;
    private String  rsid;
    private String  expDateBpjs;

    /**
     * The noKartu argument is stored as noRujukan. A non-Activity context throws
     * ClassCastException here.
     */
    public DoctorRecyclerAdapter(Context mContext, ArrayList<Doctor> dcts, Date tDate,
                                 boolean isBpjs, String idRS, String noKartu, String expDate){
        this.context = mContext;
        this.treatmentDate = tDate;
        this.doctors = dcts;
        this.bpjs = isBpjs;
        this.rsid = idRS;
        this.noRujukan = noKartu;
        this.expDateBpjs = expDate;
        this.activity = (Activity) this.context;

        notifyDataSetChanged();
    }

    @Override
    public DoctorRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_doctor2, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DoctorRecyclerAdapter.ViewHolder holder, int position) {
        Doctor item = doctors.get(position);

        // toActivityDoctor reads this copy of the date, because the holder's own treatmentDate
        // field shadows the adapter's field.
        holder.treatmentDate = treatmentDate;

        // The click handler gets the Doctor back from this tag, so the tag must be set on every
        // bind.
        holder.cardView.setTag(item);
        holder.name.setText(item.getName());
        holder.specialization.setText("Poliklinik " + item.getSpecialization().getName());
        holder.hospital.setText(item.getHospital().getName());

        if (!item.getPhotoUrl().equals("")) {
            // The radius is half the 64dp size, so the avatar is drawn as a circle with a 2dp
            // margin.
            int cornerRadius = context.getResources().getDimensionPixelSize(R.dimen.dimen_64dp)/2;
            int margin = context.getResources().getDimensionPixelSize(R.dimen.dimen_2dp);
            Log.e("Error", item.getName());
            Picasso.with(context).load(item.getPhotoUrl())
                    .error(R.drawable.ic_doctor)
                    .transform(new RoundedTransformation(cornerRadius, margin))
                    .into(holder.avatar);

        } else {
            Picasso.with(context).load(R.drawable.ic_doctor)
                    .into(holder.avatar);
        }

        // Only direct TextView children of the card are checked. An empty or blank text is hidden
        // with GONE, and any other shown again, since a recycled card may have hidden it before.
        for (int i = 0; i < holder.cardView.getChildCount(); i++) {
            View v = holder.cardView.getChildAt(i);
            if (v instanceof TextView) {
                TextView t = (TextView) v;
                if (t.getText().toString().trim().equals("")) {
                    t.setVisibility(View.GONE);
                } else {
                    t.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return doctors.size();
    }

    /**
     * An inner class, so it can read the adapter's context, activity and BPJS fields when it
     * starts DoctorActivity.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.card_view_doctor_item) CardView cardView;
        @BindView(R.id.image_doctor) ImageView avatar;
        @BindView(R.id.text_doctor_name) TextView name;
        @BindView(R.id.text_doctor_specialization) TextView specialization;
        @BindView(R.id.text_hospital_name) TextView hospital;
        Date treatmentDate;

        ViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.card_view_doctor_item)
        void onClick(View v) {
            getVicallStatus(v);
        }

        /**
         * Every outcome ends in exactly one toActivityDoctor call. A response with the fee marks
         * the doctor as video-call capable. A null response, a missing key or a network error
         * marks it as not capable.
         */
        private void getVicallStatus(final View view) {
            final Doctor item = (Doctor) view.getTag();
            Map<String, String> params = new HashMap<>();
            params.put("id", item.getId());
            String url = Utility.generateApiUrl("VicallTarifDokter/GetData", params);
        JsonObjectRequest req = new JsonObjectRequest(url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                if (response != null) {
                                    item.setTarifVcall(response.getString("TarifDokterVidCallNilai"));
                                    item.setIsVcall(true);
                                    toActivityDoctor(view, item);
                                } else {
                                    // Throwing here sends a null response down the same catch path
                                    // as a missing fee key.
                                    throw new NullPointerException("Response not found");
                                }
                            } catch (Exception ex) {
                                item.setIsVcall(false);
                                toActivityDoctor(view, item);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            item.setIsVcall(false);
                            toActivityDoctor(view, item);
                        }
                    });

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(req, "TAG");
        }

        /**
         * overridePendingTransition has to come right after startActivity to apply to this launch.
         */
        private void toActivityDoctor(View v, Doctor d) {
            Intent intent = new Intent(context, DoctorActivity.class);
            intent.putExtra("extra_doctor", d);
            intent.putExtra("extra_treatment_date", treatmentDate);
            intent.putExtra("extra_bpjs", bpjs);
            intent.putExtra("extra_no_kartu_rujukan", noRujukan);
            intent.putExtra("extra_rsid", rsid);
            intent.putExtra("extra_exp_date", expDateBpjs);

            context.startActivity(intent);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.stay);
            }
        }
    }
}
