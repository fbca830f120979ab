/*
 * Fetches doctors and hospitals from the server for typed search text and shows each one as a row
 * with a name, a description and a rounded photo or a default icon. The filter's performFiltering
 * runs on a worker thread, starts one of two AsyncTasks and blocks on its result. Each task sends
 * blocking Volley requests through the shared static queue and turns the JSON arrays into
 * DoctorAndHostpital items. With isBpjs set, only one hospital list is queried; otherwise doctors
 * and then hospitals are added to one list. publishResults swaps that list in on the UI thread,
 * and getView renders from it.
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

public class DoctorHospitalAdapter extends ArrayAdapter<DoctorAndHostpital> {
    private static final String TAG = DoctorHospitalAdapter.class.getSimpleName();

    /**
     * Static so the static loader tasks can build a Volley queue. The application context of the
     * most recently constructed adapter is the one used, so no activity is kept alive here.
     */
    static Context mContext;
    /**
     * Chooses the loader in performFiltering: LoadHospital when true, LoadDoctorHospital when
     * false.
     */
    private boolean isBpjs;
    /**
     * Shared by every loader. Each load cancels requests tagged TAG on the previous queue, stops it
     * and then replaces the queue with a new one.
     */
    private static RequestQueue requestQueue;

    /**
     * getCount, getItem and getView all read this list rather than ArrayAdapter's own storage,
     * which the constructor leaves empty.
     */
    private ArrayList<DoctorAndHostpital> items;


    /**
     * Keeps only the application context in the static field, and starts with an empty list, so no
     * rows show until a filter pass publishes.
     */
    public DoctorHospitalAdapter(Context context, int resource, boolean bpjs) {
        super(context, resource);
        mContext = context.getApplicationContext();
        isBpjs = bpjs;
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
                FilterResults results = new FilterResults();
                // A null constraint leaves values null and count 0, so publishResults keeps the
                // current list but invalidates the view.
                if (constraint != null) {
                    // Filled here on the worker thread; `items` is replaced only in
                    // publishResults, on the UI thread.
                    ArrayList<DoctorAndHostpital> found = items;
                    // execute().get() blocks this filter thread until the task returns. If get()
                    // itself throws, found is still the current list and that list is published
                    // again. Network and parse errors are caught inside the loaders, so they give
                    // an empty or partial list instead.
                    try {
                        if (isBpjs){
                            found = new LoadHospital().execute(constraint.toString()).get();
                        } else {
                            found = new LoadDoctorHospital().execute(constraint.toString()).get();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                    results.values = found;
                    // The count chosen here decides between notifyDataSetChanged and
                    // notifyDataSetInvalidated on the UI thread.
                    results.count = found.size();
                }
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // values is null only for a null constraint; in that case the current list is
                // kept.
                if (results != null && results.values != null) {
                    items = (ArrayList<DoctorAndHostpital>) results.values;
                }
                // A search that finds nothing still replaces items with an empty list, and then
                // invalidates instead of notifying a change.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        ItemHolder holder;
        // The holder is created once per inflated row and found again through the view tag when
        // the row is recycled.
        if (v == null) {
            holder = new ItemHolder();
            v = LayoutInflater.from(getContext()).inflate(R.layout.item_doctor_hospital, parent, false);
            v.setTag(holder);
        } else {
            holder = (ItemHolder) v.getTag();
        }
        // The three views are looked up again on every call, recycled rows included.
        holder.nameView = v.findViewById(R.id.name_doctor_hospital);
        holder.descriptionView = v.findViewById(R.id.description_doctor_hospital);
        holder.imageView = v.findViewById(R.id.image_doctor_hospital);

        DoctorAndHostpital item = items.get(position);
        holder.nameView.setText(item.getName());
        holder.descriptionView.setText(item.getDescription());

        int defaultImage = R.drawable.ic_doctor;
        // Any type other than "doctor" falls back to the hospital icon; the loaders only create
        // "doctor" and "hospital" items.
        if (!item.getType().equals("doctor")) defaultImage = R.drawable.ic_hospital;

        // An empty photo URL loads the default drawable directly, with no rounding.
        if (!item.getPhotoUrl().equals("")) {
            // The radius is half the 48dp size. If dimen_48dp resolves to 96 px, the radius is 48
            // px and the image becomes a circle.
            int cornerRadius = getContext().getResources().getDimensionPixelSize(R.dimen.dimen_48dp)/2;
            int margin = getContext().getResources().getDimensionPixelSize(R.dimen.dimen_2dp);

            // If the photo fails to load, Picasso shows the type's default icon instead.
            Picasso.with(getContext()).load(item.getPhotoUrl())
                    .error(defaultImage)
                    .transform(new RoundedTransformation(cornerRadius, margin))
                    .into(holder.imageView);

        } else {
            Picasso.with(getContext()).load(defaultImage)
                    .into(holder.imageView);
        }

        return v;
    }

    public class ItemHolder {
        TextView nameView;
        TextView descriptionView;
        ImageView imageView;
    }


    /**
     * Runs off the UI thread and returns doctors first, then hospitals, in one list.
     */
    static class LoadDoctorHospital extends AsyncTask<String, Void, ArrayList<DoctorAndHostpital>> {
        @Override
        protected ArrayList<DoctorAndHostpital> doInBackground(String... params) {
            ArrayList<DoctorAndHostpital> result = new ArrayList<>();
            // Each loader catches its own errors, so a failed doctor request still lets the
            // hospitals load, and the result holds whatever arrived.
            loadDoctors(result, params[0]);
            loadHospitals(result, params[0]);

            return result;
        }

        /**
         * Every load first cancels any tagged requests on the previous queue and stops that queue,
         * then builds a new queue from the static application context.
         */
        private void loadDoctors(ArrayList<DoctorAndHostpital> destination, String query) {
            if (requestQueue != null) {
                requestQueue.cancelAll(TAG);
                requestQueue.stop();
            }
            requestQueue = Volley.newRequestQueue(mContext);

            try {
                Map<String, String> params = new HashMap<>();
                params.put("filter", query);

                int timeout = AppConfig.INITIAL_TIMEOUT; // 20 seconds timeout

                // With -1 retries, Volley's check that the retry count is at most the maximum
                // fails after the first attempt. Each request is therefore sent once, and the
                // backoff multiplier has no effect.
                int maxNumRetries = -1;
                float backoffMultiplier = 1.0f;
                DefaultRetryPolicy policy = new DefaultRetryPolicy(timeout, maxNumRetries, backoffMultiplier);
                String url = Utility.generateApiUrl("Dokter/ListData", params);
                RequestFuture<JSONArray> future = RequestFuture.newFuture();
                // The future is both the success listener and the error listener. get() therefore
                // returns the parsed array or throws with the Volley error inside.
                JsonArrayRequest req = new JsonArrayRequest(url, future, future);
                req.setRetryPolicy(policy);
                // The tag is what the next load's cancelAll(TAG) matches.
                req.setTag(TAG);

                requestQueue.add(req);

                // Blocks this background thread for up to 25 seconds; a TimeoutException or
                // request error goes to the catch block.
                JSONArray response = future.get(25L, TimeUnit.SECONDS);
                JSONObject object;
                DoctorAndHostpital item;

                // A missing key makes getString throw and ends the loop. Items already added stay
                // in destination, so the list can be partial.
                for (int i = 0; i < response.length(); i++) {
                    object = response.getJSONObject(i);
                    item = new DoctorAndHostpital("doctor");
                    item.setId(object.getString("DokterID"));
                    item.setName(object.getString("DokterName"));
                    item.setRSID(object.getString("RSID"));
                    // A blank specialization name shows the specialization ID alone. Otherwise the
                    // hospital name is added on a second line, for example "Cardiology" and
                    // "General Hospital" become "Cardiology\nGeneral Hospital".
                    String description = object.getString("SpesialisasiName").trim();
                    if (description.equals("")) {
                        description = object.getString("SpesialisasiID");
                    } else {
                        description += "\n" + object.getString("RSName");
                    }
                    item.setDescription(description);
                    // Trimming turns a whitespace-only URL into "", so getView shows the default
                    // icon for it.
                    item.setPhotoUrl(object.getString("PhotoFileName").trim());

                    destination.add(item);
                }
            } catch (Exception ex) {
                // Drops this load's tagged request if it is still queued; the queue itself stays
                // until the next load replaces it.
                if (requestQueue != null) {
                    requestQueue.cancelAll(TAG);
                }

                Log.e(TAG, ex.getMessage(), ex);
            }
        }

        /**
         * Same request pattern against RS/ListData. Each hospital gets RSID as both its id and its
         * RSID, with no photo URL.
         */
        private void loadHospitals(ArrayList<DoctorAndHostpital> destination, String query) {
            if (requestQueue != null) {
                requestQueue.cancelAll(TAG);
                requestQueue.stop();
            }
            requestQueue = Volley.newRequestQueue(mContext);

            try {
                Map<String, String> params = new HashMap<>();
                params.put("filter", query);

                int timeout = AppConfig.INITIAL_TIMEOUT; // 20 seconds timeout

                int maxNumRetries = -1;
                float backoffMultiplier = 1.0f;
                DefaultRetryPolicy policy = new DefaultRetryPolicy(timeout, maxNumRetries, backoffMultiplier);
                String url = Utility.generateApiUrl("RS/ListData", params);
                RequestFuture<JSONArray> future = RequestFuture.newFuture();
                JsonArrayRequest req = new JsonArrayRequest(url, future, future);
                req.setRetryPolicy(policy);
                req.setTag(TAG);

                requestQueue.add(req);

                JSONArray response = future.get(25L, TimeUnit.SECONDS);
                JSONObject object;
                DoctorAndHostpital item;

                for (int i = 0; i < response.length(); i++) {
                    object = response.getJSONObject(i);
                    item = new DoctorAndHostpital("hospital");
                    item.setId(object.getString("RSID"));
                    item.setRSID(object.getString("RSID"));
                    item.setName(object.getString("RSName"));
                    // The address and city name are joined by one space, for example "Main St 1"
                    // and "Springfield" become "Main St 1 Springfield".
                    item.setDescription(String.format("%s %s", object.getString("Alamat"),
                            object.getString("KotaName")));

                    destination.add(item);
                }
            } catch (Exception ex) {
                if (requestQueue != null) {
                    requestQueue.cancelAll(TAG);
                }

                Log.e(TAG, ex.getMessage(), ex);
            }
        }
    }

    /**
     * Used in BPJS mode; it queries only RS/ListDataBpjs.
     */
    static class LoadHospital extends AsyncTask<String, Void, ArrayList<DoctorAndHostpital>> {
        @Override
        protected ArrayList<DoctorAndHostpital> doInBackground(String... params) {
            ArrayList<DoctorAndHostpital> result = new ArrayList<>();
            loadHospitals(result, params[0]);

            return result;
        }

        private void loadHospitals(ArrayList<DoctorAndHostpital> destination, String query) {
            if (requestQueue != null) {
                requestQueue.cancelAll(TAG);
                requestQueue.stop();
            }
            // Shares the static queue with LoadDoctorHospital, so starting a load here also
            // cancels and stops a queue that the other task created.
            requestQueue = Volley.newRequestQueue(mContext);

            try {
                Map<String, String> params = new HashMap<>();
                params.put("filter", query);

                int timeout = AppConfig.INITIAL_TIMEOUT; // 20 seconds timeout

                int maxNumRetries = -1;
                float backoffMultiplier = 1.0f;
                DefaultRetryPolicy policy = new DefaultRetryPolicy(timeout, maxNumRetries, backoffMultiplier);
                String url = Utility.generateApiUrl("RS/ListDataBpjs", params);
                RequestFuture<JSONArray> future = RequestFuture.newFuture();
                JsonArrayRequest req = new JsonArrayRequest(url, future, future);
                req.setRetryPolicy(policy);
                req.setTag(TAG);

                requestQueue.add(req);

                JSONArray response = future.get(25L, TimeUnit.SECONDS);
                JSONObject object;
                DoctorAndHostpital item;

                for (int i = 0; i < response.length(); i++) {
                    object = response.getJSONObject(i);
                    item = new DoctorAndHostpital("hospital");
                    // Only the id is set from RSID here; unlike the other hospital loader, setRSID
                    // is not called.
                    item.setId(object.getString("RSID"));
                    item.setName(object.getString("RSName"));
                    item.setDescription(String.format("%s %s", object.getString("Alamat"),
                            object.getString("KotaName")));

                    destination.add(item);
                }
            } catch (Exception ex) {
                if (requestQueue != null) {
                    requestQueue.cancelAll(TAG);
                }

                Log.e(TAG, ex.getMessage(), ex);
            }
        }
    }
}
