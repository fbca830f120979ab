/*
 * Shows how many beds each hospital room class has and how many are free, as rows in a
 * RecyclerView fed by an InfoBedAdapter. The mode is chosen in onCreateView. In one mode the
 * search box suggests doctors and hospitals, and picking a hospital fetches its bed info from the
 * bed/bedinfo API straight into the adapter. In the other mode the same API is called with a fixed
 * hospital code, each row is stored in a local table through DBhelperBed, and the list is then
 * read back from that table, which the search key can filter by name. Every request goes on a
 * queue owned by the fragment and is tagged so it can be cancelled in onDestroy.
 */
package com.jaldavex.hidok.fragment;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.jaldavex.hidok.Database.DBhelperBed;
import com.jaldavex.hidok.R;
import com.jaldavex.hidok.adapter.BedDoctorHospitalAdapter;
import com.jaldavex.hidok.adapter.InfoBedAdapter;
import com.jaldavex.hidok.entity.Bed;
import com.jaldavex.hidok.entity.DoctorAndHostpital;
import com.jaldavex.hidok.helper.MessageParser;
import com.jaldavex.hidok.helper.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class InfoBedKelasFragment extends Fragment {

    /**
     * Used as the Volley request tag, so onDestroy can cancel every request this fragment queued.
     */
    private static final String TAG = InfoBedKelasFragment.class.getSimpleName();
    /**
     * Created in onCreate, so the request methods rely on onCreate having run before any view
     * callback.
     */
    RequestQueue mRequestQueue;
    InfoBedAdapter bedAdapter;
    RecyclerView recyclerView;
    /**
     * Handed to the adapter when the view is made; getBedInfoRS clears it directly rather than
     * through the adapter.
     */
    private List<Bed> bedModels = new ArrayList<>();
    /**
     * Local table that holds the rows of the last fixed-code fetch; both fetch methods empty it
     * before sending a request.
     */
    private DBhelperBed dbBed;
    AutoCompleteTextView search;
    BedDoctorHospitalAdapter bedDoctorHospitalAdapter;
    /**
     * Id of the last hospital picked from the suggestions.
     */
    String RSID;
    /**
     * Panel holding tvMessage, shown when there is no bed to list or a request failed.
     */
    LinearLayout layMessage;
    TextView tvMessage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() is non-null here because onCreate only runs while the fragment is
        // attached.
        mRequestQueue = Volley.newRequestQueue(getActivity());
        dbBed = new DBhelperBed(getActivity());
    }

    @Override
    public void onDestroy() {
        // The queue is this fragment's own: its answers would reach views that are gone.
        mRequestQueue.cancelAll(TAG);
        // After the tagged requests are cancelled the dispatchers are stopped; a new queue is only
        // made in the next onCreate.
        mRequestQueue.stop();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_info_bed_kelas, container, false);
        search = (AutoCompleteTextView) view.findViewById(R.id.autocomplete_doctor);
        layMessage = (LinearLayout) view.findViewById(R.id.layMessage);
        tvMessage = (TextView) view.findViewById(R.id.tv_message);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_kelas);
        // Without a layout manager the RecyclerView lays out no rows.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter is wired once to the empty list; later loads only clear and add through it.
        bedAdapter = new InfoBedAdapter(getActivity(), bedModels);
        recyclerView.setAdapter(bedAdapter);

        // Picks the mode by comparing the upper-cased code with "RSICS"; Locale.ROOT keeps the
        // result independent of the device language, where a Turkish locale would turn the i into
        // a dotted capital I.
        if ("rsics".toUpperCase(Locale.ROOT).equals("RSICS")) {
            search.setHint("Cari Rumah Sakit");
            tvMessage.setText("Ketik pada pencarian rumah sakit\nuntuk mendapatkan informasi bed");
            // Nothing is fetched until a hospital is chosen, so the panel shows the hint text set
            // above.
            loadsearch();
        } else {
            search.setHint("Cari Bed");
            tvMessage.setText("Informasi Bed Tidak Tersedia");
            // Fetches bed info for the fixed code; results pass through the local table before
            // reaching the list.
            getBedInfoRS("rsics".toUpperCase(Locale.ROOT));
        }

        ////Jika edit text kosong ViewAllBed
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // In the fixed-code mode, emptying the box reloads the full list by fetching again
                // rather than reading the table.
                if (!"rsics".toUpperCase(Locale.ROOT).equals("RSICS")) {
                    if (editable.length() == 0) {
                        getBedInfoRS("rsics".toUpperCase(Locale.ROOT));
                    }
                }
            }
        });

        ////Action search
        if (!"rsics".toUpperCase(Locale.ROOT).equals("RSICS")) {
            // In the fixed-code mode the keyboard's search key either reloads everything or
            // filters the local table.
            search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the Search action is handled and consumed by returning true; other
                    // actions return false so the default handling still runs.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        // An empty box reloads all beds from the API; otherwise the typed text is
                        // matched against the stored names.
                        if (search.length() == 0) {
                            getBedInfoRS("rsics".toUpperCase(Locale.ROOT));
                        } else {
                            searchBed(search.getText().toString());
                        }
                        return true;
                    }
                    return false;
                }
            });
        }

        return view;
    }

    /**
     * Sets up the doctor and hospital suggestions; a chosen item fills the box, drops focus and
     * hides the keyboard, but only items of type "hospital" start a bed fetch, so picking a doctor
     * just fills in the name.
     */
    private void loadsearch() {
        ////Auto Complete Doctor & hospital
        bedDoctorHospitalAdapter = new BedDoctorHospitalAdapter(getActivity(), R.id.autocomplete_doctor, false);
        search.setAdapter(bedDoctorHospitalAdapter);
        search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                DoctorAndHostpital item = bedDoctorHospitalAdapter.getItem(position);
                if (item != null) {
                    search.setText(item.getName());
                    search.clearFocus();
                    Utility.hideKeyboard(getActivity());
                    if (item.getType().equals("hospital")) {
                        RSID = item.getId();
                        // The id is kept in RSID before the request is made with it.
                        getBedInfo(RSID);
                    }
                }
            }
        });

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    //////////FUNGSI API INFO BED////////////
    private void getBedInfo(String rsId) {

        // The old hospital's rows are removed before sending, so they are not left on screen if
        // the new request fails.
        bedAdapter.clear();
        dbBed.DeleteAllItem();

        Map<String, String> params = new HashMap<String, String>();
        params.put("rsId", rsId);
        // The URL is built from the bed/bedinfo path plus the rsId parameter.
        String url = Utility.generateApiUrl("bed/bedinfo", params);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    JSONObject jsonObject = response;
                    // "code" is read as a string and parsed, so a non-numeric value throws, is
                    // caught below and leaves the list empty; any code other than 200 adds nothing
                    // and leaves the panel as it was.
                    int code = Integer.valueOf(jsonObject.getString("code"));
                    if (code == 200) {
                        JSONObject jsonData = jsonObject.getJSONObject("data");

                        //array kelas
                        JSONArray jsonKelas = jsonData.getJSONArray("listKelas");
                        // The three arrays are read in order (room classes, then VIP, then ICU),
                        // so the adapter lists them in that order; each entry maps the same six
                        // keys, and a missing key throws, keeping the beds added so far and
                        // skipping the rest.
                        for (int i = 0; i < jsonKelas.length(); i++) {
                            JSONObject jsonObject1 = jsonKelas.getJSONObject(i);
                            Bed bed = new Bed();
                            bed.setId(jsonObject1.getString("noUrut"));
                            bed.setNama(jsonObject1.getString("kelasName"));
                            bed.setDeskripsi(jsonObject1.getString("kelasDescription"));
                            bed.setTotal(jsonObject1.getString("total"));
                            bed.setKosong(jsonObject1.getString("kosong"));
                            bed.setPhotoUrl(jsonObject1.getString("urlPhoto"));

                            // Rows go straight into the adapter; unlike getBedInfoRS, nothing is
                            // written to the local table.
                            bedAdapter.add(bed);
                        }

                        //array vip
                        JSONArray jsonVip = jsonData.getJSONArray("listVip");

                        for (int i = 0; i < jsonVip.length(); i++) {
                            JSONObject jsonObject1 = jsonVip.getJSONObject(i);
                            Bed bed = new Bed();
                            bed.setId(jsonObject1.getString("noUrut"));
                            bed.setNama(jsonObject1.getString("kelasName"));
                            bed.setDeskripsi(jsonObject1.getString("kelasDescription"));
                            bed.setTotal(jsonObject1.getString("total"));
                            bed.setKosong(jsonObject1.getString("kosong"));
                            bed.setPhotoUrl(jsonObject1.getString("urlPhoto"));

                            bedAdapter.add(bed);
                        }

                        //array icu
                        JSONArray jsonIcu = jsonData.getJSONArray("listIcu");

                        for (int i = 0; i < jsonIcu.length(); i++) {
                            JSONObject jsonObject1 = jsonIcu.getJSONObject(i);
                            Bed bed = new Bed();
                            bed.setId(jsonObject1.getString("noUrut"));
                            bed.setNama(jsonObject1.getString("kelasName"));
                            bed.setDeskripsi(jsonObject1.getString("kelasDescription"));
                            bed.setTotal(jsonObject1.getString("total"));
                            bed.setKosong(jsonObject1.getString("kosong"));
                            bed.setPhotoUrl(jsonObject1.getString("urlPhoto"));

                            bedAdapter.add(bed);
                        }

                        // Hidden only after all three arrays parse; INVISIBLE keeps the panel's
                        // space in the layout.
                        layMessage.setVisibility(View.INVISIBLE);

                    }

                } catch (Exception e) {
                    // Parse failures are only printed; the user sees whatever rows were added
                    // before the failure.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The returned text is not used here; the message instead names the hospital
                // currently in the search box.
                MessageParser.getVolleyErrorMessage(error);
                tvMessage.setText("Maaf, Informasi bed\nbelum tersedia di "+search.getText().toString());
                layMessage.setVisibility(View.VISIBLE);
                // Redraws the list emptied by clear() before the request was sent.
                bedAdapter.notifyDataSetChanged();
            }
        });
        // Tagged so onDestroy's cancelAll(TAG) reaches it.
        jsonObjectRequest.setTag(TAG);
        mRequestQueue.add(jsonObjectRequest);
    }

    //////////FUNGSI API INFO BED RS////////////
    private void getBedInfoRS(String rsId) {

        // The table is emptied before sending, so a failed request leaves no stale rows for
        // ListAllBed or searchBed to read.
        bedModels.clear();
        dbBed.DeleteAllItem();

        Map<String, String> params = new HashMap<String, String>();
        params.put("rsId", rsId);
        String url = Utility.generateApiUrl("bed/bedinfo", params);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    JSONObject jsonObject = response;
                    int code = Integer.valueOf(jsonObject.getString("code"));
                    if (code == 200) {
                        JSONObject jsonData = jsonObject.getJSONObject("data");

                        //array kelas
                        JSONArray jsonKelas = jsonData.getJSONArray("listKelas");
                        for (int i = 0; i < jsonKelas.length(); i++) {
                            JSONObject jsonObject1 = jsonKelas.getJSONObject(i);

                            ContentValues cv = new ContentValues();
                            cv.put("id", jsonObject1.getString("noUrut"));
                            // The stored name gets a "BED " prefix, so a kelasName of "VIP" is
                            // saved as "BED VIP"; this is the name that ListAllBed shows and
                            // searchBed matches against.
                            cv.put("nama", "BED " + jsonObject1.getString("kelasName"));
                            cv.put("deskripsi", jsonObject1.getString("kelasDescription"));
                            cv.put("total", jsonObject1.getString("total"));
                            cv.put("kosong", jsonObject1.getString("kosong"));
                            cv.put("photoUrl", jsonObject1.getString("urlPhoto"));

                            // An insert result of 0 or less is skipped without notice; only
                            // successes are logged.
                            if (dbBed.InsertItem(cv) > 0) {
                                Log.d("TAG", "ok");
                            }
                        }

                        //array vip
                        JSONArray jsonVip = jsonData.getJSONArray("listVip");

                        // VIP rows are stored with the same six columns and the same name prefix
                        // as the class rows.
                        for (int i = 0; i < jsonVip.length(); i++) {
                            JSONObject jsonObject1 = jsonVip.getJSONObject(i);

                            ContentValues cv = new ContentValues();
                            cv.put("id", jsonObject1.getString("noUrut"));
                            cv.put("nama", "BED " + jsonObject1.getString("kelasName"));
                            cv.put("deskripsi", jsonObject1.getString("kelasDescription"));
                            cv.put("total", jsonObject1.getString("total"));
                            cv.put("kosong", jsonObject1.getString("kosong"));
                            cv.put("photoUrl", jsonObject1.getString("urlPhoto"));
                            if (dbBed.InsertItem(cv) > 0) {
                                Log.d("TAG", "ok");
                            }
                        }

                        //array icu
                        JSONArray jsonIcu = jsonData.getJSONArray("listIcu");

                        // ICU rows are stored the same way, after the class and VIP rows.
                        for (int i = 0; i < jsonIcu.length(); i++) {
                            JSONObject jsonObject1 = jsonIcu.getJSONObject(i);

                            ContentValues cv = new ContentValues();
                            cv.put("id", jsonObject1.getString("noUrut"));
                            cv.put("nama", "BED " + jsonObject1.getString("kelasName"));
                            cv.put("deskripsi", jsonObject1.getString("kelasDescription"));
                            cv.put("total", jsonObject1.getString("total"));
                            cv.put("kosong", jsonObject1.getString("kosong"));
                            cv.put("photoUrl", jsonObject1.getString("urlPhoto"));
                            if (dbBed.InsertItem(cv) > 0) {
                                Log.d("TAG", "ok");
                            }
                        }

                    }

                } catch (Exception e) {
                    // A parse failure keeps the rows already inserted; the rest of the arrays are
                    // skipped.
                    e.printStackTrace();
                }

                // Runs after a non-200 code or a parse failure as well, so the list shows whatever
                // reached the table, or the empty message if nothing did.
                ListAllBed();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String errorMessage = MessageParser.getVolleyErrorMessage(error);
                // Only a Toast is shown; the table was already emptied and the list is not redrawn
                // here.
                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
        jsonObjectRequest.setTag(TAG);
        mRequestQueue.add(jsonObjectRequest);
    }

    ////////// ALL LIST BED DB ////////////
    private void ListAllBed() {
        // Clears the adapter, then rebuilds it from every row of the local table in cursor order.
        bedAdapter.clear();
        Cursor data = dbBed.ListAll();

        if (data.getCount() > 0) {
            // The cursor starts before the first row, so it must be moved before reading; the loop
            // then steps exactly getCount() times.
            data.moveToFirst();

            for (int i = 0; i < data.getCount(); i++) {
                Bed bed = new Bed();
                // getColumnIndex gives -1 for a column the table lacks, and reading index -1
                // throws, so these names must match the columns that getBedInfoRS inserts.
                bed.setId(data.getString(data.getColumnIndex("id")));
                bed.setNama(data.getString(data.getColumnIndex("nama")));
                bed.setDeskripsi(data.getString(data.getColumnIndex("deskripsi")));
                bed.setTotal(data.getString(data.getColumnIndex("total")));
                bed.setKosong(data.getString(data.getColumnIndex("kosong")));
                bed.setPhotoUrl(data.getString(data.getColumnIndex("photoUrl")));

                bedAdapter.add(bed);
                data.moveToNext();
            }
        }
        // Closes the cursor so its database resources are released after each load.
        data.close();

        // The panel is shown first and hidden only if at least one row was loaded, so an empty
        // table shows the message set earlier.
        layMessage.setVisibility(View.VISIBLE);
        if (bedAdapter.getItemCount() > 0) {
            layMessage.setVisibility(View.INVISIBLE);
        }

    }

    ////////// LIST SEARCH BED DB ////////////
    private void searchBed(String txt) {
        // The table is queried with the typed text before the adapter is cleared; the cleared list
        // is not refilled by the API.
        Cursor data = dbBed.GetDataByName(txt);
        bedAdapter.clear();
        if (data.getCount() > 0) {
            data.moveToFirst();

            for (int i = 0; i < data.getCount(); i++) {
                Bed bed = new Bed();
                bed.setId(data.getString(data.getColumnIndex("id")));
                bed.setNama(data.getString(data.getColumnIndex("nama")));
                bed.setDeskripsi(data.getString(data.getColumnIndex("deskripsi")));
                bed.setTotal(data.getString(data.getColumnIndex("total")));
                bed.setKosong(data.getString(data.getColumnIndex("kosong")));
                bed.setPhotoUrl(data.getString(data.getColumnIndex("photoUrl")));

                bedAdapter.add(bed);
                data.moveToNext();
            }
        } else {
            tvMessage.setText("Informasi Bed Tidak Ditemukan");
            layMessage.setVisibility(View.VISIBLE);
        }
        // The cursor is closed on both the match and the no-match path.
        data.close();
    }

}
