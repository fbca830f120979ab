/*
 * A search-as-you-type list of doctors and hospitals. The filter's worker thread starts one of two
 * static AsyncTasks and blocks until it returns. Each task sends a Volley JSON-array request to a
 * list endpoint and waits up to 25 seconds for the reply. The isBpjs flag, fixed in the
 * constructor, picks LoadHospital (RS/ListDataBpjs) or LoadDoctorHospital (RS/ListData). The
 * parsed rows replace items in publishResults on the main thread. getView shows each row's name
 * and description, plus a Picasso image with a fallback icon that depends on the row type. Both
 * tasks share the static context and request queue, so each new search tears down the queue of the
 * previous one.
 */
package com.jaldavex.hidok.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;
import com.jaldavex.hidok.AppConfig;
import com.jaldavex.hidok.R;
import com.jaldavex.hidok.entity.DoctorAndHostpital;
import com.jaldavex.hidok.helper.RoundedTransformation;
import com.jaldavex.hidok.helper.Utility;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class BedDoctorHospitalAdapter extends ArrayAdapter<DoctorAndHostpital> {

    /**
     * Holds a row's three views and is stored as the row's tag, so a recycled row gets the same
     * holder object back.
     */
    public class ItemHolder{
        TextView nameView;
        TextView descriptionView;
        ImageView imageView;
    }
    /**
     * Set only in the constructor and picks the loader the filter runs: true queries the BPJS
     * hospital list, false the plain hospital list.
     */
    private boolean isBpjs;
    /**
     * The rows on screen. getCount, getItem and getView read only this list, not ArrayAdapter's
     * own storage, and publishResults replaces it as a whole.
     */
    private ArrayList<DoctorAndHostpital> items;
    /**
     * Static so the static loader tasks can build their request queue from it; the latest
     * constructed adapter's application context wins, so no screen is kept alive here.
     */
    static Context mContext;

    private static final String TAG = BedDoctorHospitalAdapter.class.getSimpleName();
    /**
     * Shared by both loaders. Each new search cancels requests tagged TAG on the previous queue
     * and stops its threads before replacing it.
     */
    private static RequestQueue requestQueue;

    /**
     * resource goes only to ArrayAdapter, since getView inflates item_doctor_hospital itself. The
     * adapter starts empty, so getCount is 0 until the first filter result is published.
     */
    public BedDoctorHospitalAdapter(Context context, int resource, boolean isBPJSSearch) {
        super(context, resource);
        mContext = context.getApplicationContext();
        isBpjs = isBPJSSearch;
        items = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public DoctorAndHostpital getItem(int position) {
        return items.get(position);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null constraint returns empty FilterResults, with values null and count 0.
                // publishResults then keeps the current items and invalidates the data set.
                if (constraint != null){
                    // Runs on the filter's worker thread: the found rows reach items only in
                    // publishResults, on the main thread, together with the notification.
                    ArrayList<DoctorAndHostpital> found = items;
                    // get() holds this thread until doInBackground returns. If the wait itself
                    // throws, found stays the current items, so the old list is published again.
                    try {
                        if(isBpjs)
                            found = new LoadHospital().execute(constraint.toString()).get();
                        else
                            found = new LoadDoctorHospital().execute(constraint.toString()).get();
                    }catch (Exception ex){
                        Log.e(TAG, ex.getMessage(), ex);
                    }
                    filterResults.values = found;
                    filterResults.count = found.size();
                }
                return filterResults;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Any non-null values replaces items, even an empty list. A count of 0 then calls
                // notifyDataSetInvalidated instead of notifyDataSetChanged.
                if(results.values != null)
                    items = (ArrayList<DoctorAndHostpital>) results.values;
                if(results != null && results.count > 0){
                    notifyDataSetChanged();
                }else{
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        View view = convertView;
        // A fresh row gets a new holder saved as its tag, and a recycled row takes the holder back
        // from its tag.
        if(view == null){
            holder = new ItemHolder();
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_doctor_hospital, parent, false);
            view.setTag(holder);
        }else{
            holder = (ItemHolder) view.getTag();
        }
        holder.nameView = (TextView) view.findViewById(R.id.name_doctor_hospital);
        holder.descriptionView = (TextView) view.findViewById(R.id.description_doctor_hospital);
        holder.imageView = (ImageView) view.findViewById(R.id.image_doctor_hospital);

        DoctorAndHostpital item = items.get(position);
        holder.nameView.setText(item.getName());
        holder.descriptionView.setText(item.getDescription());
        // The hospital icon is the default, and only a type of exactly "doctor" switches to the
        // doctor icon. This icon is both the error image for a remote photo and the whole image
        // when the URL is empty.
        int idLogoDefault = R.drawable.ic_hospital;
        if(item.getType().equals("doctor"))
            idLogoDefault = R.drawable.ic_doctor;

        if(!item.getPhotoUrl().equals("")){
            // The radius is half of 48dp, so the photo is cut to a circle; at density 2 that is
            // 96px / 2 = 48px. The margin is 2dp.
            int cornerRadius = getContext().getResources().getDimensionPixelSize(R.dimen.dimen_48dp) / 2;
            int margin = getContext().getResources().getDimensionPixelSize(R.dimen.dimen_2dp);
            Picasso.with(getContext()).load(item.getPhotoUrl()).error(idLogoDefault).transform(new RoundedTransformation(cornerRadius, margin)).into(holder.imageView);
        }else{
            Picasso.with(getContext()).load(idLogoDefault).into(holder.imageView);
        }

        return view;
    }

    // Kelas untuk AsyncTask memuat data rumah sakit (non-BPJS)
    static class LoadDoctorHospital extends AsyncTask<String, Void, ArrayList<DoctorAndHostpital>>{

        /**
         * The search text is the only argument. The result is always a list, empty when the
         * request fails or times out, because loadHospitals logs and swallows its errors.
         */
        @Override
        protected ArrayList<DoctorAndHostpital> doInBackground(String... strings) {
            ArrayList<DoctorAndHostpital> listRumahSakit = new ArrayList<>();
            loadHospitals(listRumahSakit, strings[0]);
            return listRumahSakit;
        }

        /**
         * Runs on the task's background thread and blocks there on the future, so the asynchronous
         * Volley reply is collected synchronously.
         */
        private void loadHospitals(ArrayList<DoctorAndHostpital> listRumahSakit, String filter) {
            if(requestQueue != null){
                requestQueue.cancelAll(TAG);
                requestQueue.stop();
            }

            requestQueue = Volley.newRequestQueue(mContext);
            try {
                Map<String, String> params = new HashMap<>();
                params.put("filter", filter);
                // The timeout is AppConfig.INITIAL_TIMEOUT ms with a backoff multiplier of 1.0. A
                // maximum retry count of -1 leaves no retry after the first timeout.
                DefaultRetryPolicy policy = new DefaultRetryPolicy(AppConfig.INITIAL_TIMEOUT, -1, 1.0f);
                String url = Utility.generateApiUrl("RS/ListData", params);

                // The future serves as both the success and the error listener, so a Volley error
                // comes out of get() as an ExecutionException and lands in the catch.
                RequestFuture<JSONArray> futureList = RequestFuture.newFuture();
                JsonArrayRequest request = new JsonArrayRequest(url, futureList, futureList);
                request.setRetryPolicy(policy);
                request.setTag(TAG);

                requestQueue.add(request);
                // This 25-second wait is separate from the Volley timeout. A TimeoutException also
                // lands in the catch, and any rows added before a JSON parse failure stay in the
                // list.
                JSONArray response = futureList.get(25, TimeUnit.SECONDS);
                for(int i = 0; i < response.length(); i++){
                    JSONObject objResponse = response.getJSONObject(i);

                    // Both id and RSID come from the RSID field. The description joins address and
                    // city with one space, so "A" and "B" give "A B".
                    DoctorAndHostpital doctorAndHostpital = new DoctorAndHostpital("hospital");
                    doctorAndHostpital.setId(objResponse.getString("RSID"));
                    doctorAndHostpital.setRSID(objResponse.getString("RSID"));
                    doctorAndHostpital.setName(objResponse.getString("RSName"));
                    doctorAndHostpital.setDescription(String.format("%s %s", objResponse.getString("Alamat"), objResponse.getString("KotaName")));

                    listRumahSakit.add(doctorAndHostpital);
                }
            }catch (Exception ex){
                // Cancels the tagged request so that a failed or abandoned wait gets no later
                // delivery from it.
                if(requestQueue != null)
                    requestQueue.cancelAll(TAG);
                Log.e(TAG, ex.getMessage(), ex);
            }
        }

        /**
         * Uses the same request pattern against Dokter/ListData. Each doctor row also keeps the
         * hospital RSID and the trimmed photo file name, which getView uses to pick a remote
         * image.
         */
        private void loadDoctors(ArrayList<DoctorAndHostpital> listDokter, String filter) {
            if(requestQueue != null){
                requestQueue.cancelAll(TAG);
                requestQueue.stop();
            }

            requestQueue = Volley.newRequestQueue(mContext);
            try {
                Map<String, String> params = new HashMap<>();
                params.put("filter", filter);
                DefaultRetryPolicy policy = new DefaultRetryPolicy(AppConfig.INITIAL_TIMEOUT, -1, 1.0f);
                String url = Utility.generateApiUrl("Dokter/ListData", params);

                RequestFuture<JSONArray> futureList = RequestFuture.newFuture();
                JsonArrayRequest request = new JsonArrayRequest(url, futureList, futureList);
                request.setRetryPolicy(policy);
                request.setTag(TAG);

                requestQueue.add(request);
                JSONArray response = futureList.get(25, TimeUnit.SECONDS);
                for(int i = 0; i < response.length(); i++){
                    JSONObject objResponse = response.getJSONObject(i);

                    DoctorAndHostpital doctorAndHostpital = new DoctorAndHostpital("doctor");
                    doctorAndHostpital.setId(objResponse.getString("DokterID"));
                    doctorAndHostpital.setName(objResponse.getString("DokterName"));

                    doctorAndHostpital.setRSID(objResponse.getString("RSID"));

                    // A blank specialization name (after trim) makes the description the
                    // SpesialisasiID alone. Otherwise the description is the name and the hospital
                    // name on two lines, so "Anak" and "RS A" become two lines.
                    String spesialisasiName = objResponse.getString("SpesialisasiName").trim();
                    doctorAndHostpital.setDescription(spesialisasiName.equals("") ? objResponse.getString("SpesialisasiID")
                            : spesialisasiName + "\n" + objResponse.getString("RSName"));
                    doctorAndHostpital.setPhotoUrl(objResponse.getString("PhotoFileName").trim());

                    listDokter.add(doctorAndHostpital);
                }
            }catch (Exception ex){
                if(requestQueue != null)
                    requestQueue.cancelAll(TAG);
                Log.e(TAG, ex.getMessage(), ex);
            }
        }
    }

    // Kelas untuk AsyncTask memuat data rumah sakit
    static class LoadHospital extends AsyncTask<String, Void, ArrayList<DoctorAndHostpital>>{

        /**
         * Follows the same contract as the other loader, but queries the BPJS hospital list.
         */
        @Override
        protected ArrayList<DoctorAndHostpital> doInBackground(String... strings) {
            ArrayList<DoctorAndHostpital> listRumahSakit = new ArrayList<>();
            loadHospitals(listRumahSakit, strings[0]);
            return listRumahSakit;
        }

        private void loadHospitals(ArrayList<DoctorAndHostpital> listRumahSakit, String filter) {
            if(requestQueue != null){
                requestQueue.cancelAll(TAG);
                requestQueue.stop();
            }

            requestQueue = Volley.newRequestQueue(mContext);
            try {
                Map<String, String> params = new HashMap<>();
                params.put("filter", filter);
                String url = Utility.generateApiUrl("RS/ListDataBpjs", params);
                DefaultRetryPolicy policy = new DefaultRetryPolicy(AppConfig.INITIAL_TIMEOUT, -1, 1.0f);
                RequestFuture<JSONArray> futureList = RequestFuture.newFuture();
                JsonArrayRequest request = new JsonArrayRequest(url, futureList, futureList);
                request.setRetryPolicy(policy);
                request.setTag(TAG);
                requestQueue.add(request);

                JSONArray response = futureList.get(25, TimeUnit.SECONDS);
                for(int i = 0; i < response.length(); i++){
                    JSONObject objResponse = response.getJSONObject(i);
                    // Unlike the plain hospital loader, RSID here becomes only the id, and setRSID
                    // is not called.
                    DoctorAndHostpital doctorAndHostpital = new DoctorAndHostpital("hospital");
                    doctorAndHostpital.setId(objResponse.getString("RSID"));
                    doctorAndHostpital.setName(objResponse.getString("RSName"));
                    doctorAndHostpital.setDescription(String.format("%s %s", objResponse.getString("Alamat"), objResponse.getString("KotaName")));
                    listRumahSakit.add(doctorAndHostpital);
                }
            }catch (Exception ex){
                if(requestQueue != null)
                    requestQueue.cancelAll(TAG);
                Log.e(TAG, ex.getMessage(), ex);
            }
        }
    }
}
