/*
 * Shows a hospital's bed counts per class and ward in a list, fetched from the bed/bedinfodtl API
 * through a Volley queue owned by the fragment. The upper-cased id literal picks one of two modes
 * when the view is built. In the first, the search box autocompletes hospitals and doctors, and
 * choosing a hospital calls getBedInfo, which puts the reply straight into the adapter. In the
 * second, getBedInfoRS stores the reply in a local SQLite table, ListAllBed reads that table back
 * into the list, and searchBed filters it when the keyboard search action fires. tvMessage inside
 * layMessage tells the user when the list is empty, unmatched or failed.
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
import com.jaldavex.hidok.Database.DBhelperBedDetil;
import com.jaldavex.hidok.R;
import com.jaldavex.hidok.adapter.BedDoctorHospitalAdapter;
import com.jaldavex.hidok.adapter.InfoBedDetilAdapter;
import com.jaldavex.hidok.entity.BedDetil;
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

public class InfoBedDetilFragment extends Fragment {

    private static final String TAG = InfoBedDetilFragment.class.getSimpleName();
    RecyclerView recyclerView;

    RequestQueue mRequestQueue;
    BedDoctorHospitalAdapter bedDoctorHospitalAdapter;

    InfoBedDetilAdapter bedAdapter;
    /**
     * Local bed table: both fetch methods empty it first, only getBedInfoRS fills it, and
     * ListAllBed and searchBed read it back.
     */
    private DBhelperBedDetil dbBed;
    AutoCompleteTextView search;

    /**
     * Id of the hospital last picked in the autocomplete list, set just before getBedInfo is
     * called with it.
     */
    String RSID;
    TextView tvMessage;
    LinearLayout layMessage;

    /**
     * Backing list handed to the adapter when the view is built; getBedInfoRS clears it directly
     * while the other paths go through bedAdapter.clear().
     */
    private List<BedDetil> bedModels = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate, not onCreateView, so one queue lasts for the whole fragment and is
        // torn down only in onDestroy.
        mRequestQueue = Volley.newRequestQueue(getActivity());
        dbBed = new DBhelperBedDetil(getActivity());
    }

    @Override
    public void onDestroy() {
        // The queue is this fragment's own: its answers would reach views that are gone.
        mRequestQueue.cancelAll(TAG);
        // Stopping after the cancel halts the queue's worker threads; a new queue comes only from
        // onCreate, so this one is not used again.
        mRequestQueue.stop();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_info_bed_detil, container, false);

        search = (AutoCompleteTextView) v.findViewById(R.id.autocomplete_doctor);
        layMessage = (LinearLayout) v.findViewById(R.id.layMessage);
        tvMessage = (TextView) v.findViewById(R.id.tv_message);
        recyclerView = (RecyclerView) v.findViewById(R.id.rv_detil);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // bedModels is passed here and never replaced; its content changes later through the
        // adapter's clear and add, and through getBedInfoRS clearing it.
        bedAdapter = new InfoBedDetilAdapter(getActivity(), bedModels);
        recyclerView.setAdapter(bedAdapter);

        // Mode switch: when the upper-cased literal equals RSICS the box searches hospitals and
        // doctors remotely, otherwise it works on the beds of one fixed id held in the local
        // table.
        if ("rsics".toUpperCase(Locale.ROOT).equals("RSICS")) {
            search.setHint("Cari Rumah Sakit");
            tvMessage.setText("Ketik pada pencarian rumah sakit\nuntuk mendapatkan informasi bed");
            // The prompt stays visible until a chosen hospital's beds arrive.
            loadsearch();
        } else {

            search.setHint("Cari Bed");
            tvMessage.setText("Informasi Bed Tidak Tersedia");
            // The upper-cased literal itself is sent as rsId, so this mode always shows that one
            // id's beds.
            getBedInfoRS("rsics".toUpperCase(Locale.ROOT));
        }

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Bed mode only: emptying the box, for example by deleting its last letter,
                // refetches the full list, which also refills the table searchBed filters.
                if (!"rsics".toUpperCase(Locale.ROOT).equals("RSICS")) {
                    if (s.length() == 0) {
                        getBedInfoRS("rsics".toUpperCase(Locale.ROOT));
                    }
                }
            }
        });

        if (!"rsics".toUpperCase(Locale.ROOT).equals("RSICS")) {
            // Attached only in bed mode; in hospital mode the dropdown click drives the fetch
            // instead.
            search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    switch (actionId) {
                        case EditorInfo.IME_ACTION_SEARCH:
                            // An empty box reloads everything from the server, any text filters
                            // locally with no network call; returning true consumes the search
                            // action, other actions return false and keep their default handling.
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

        return v;
    }

    private void loadsearch() {


        bedDoctorHospitalAdapter = new BedDoctorHospitalAdapter(getActivity(), R.id.autocomplete_doctor, false);
        search.setAdapter(bedDoctorHospitalAdapter);
        search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem may return null, which is ignored.
                DoctorAndHostpital hospitalOrDoctor = bedDoctorHospitalAdapter.getItem(position);
                if (hospitalOrDoctor != null) {
                    // This name is what the error text in getBedInfo later quotes from the box.
                    search.setText(hospitalOrDoctor.getName());
                    search.clearFocus();
                    Utility.hideKeyboard(getActivity());

                    // Only entries of type hospital start a fetch; other entries just fill the
                    // box.
                    if (hospitalOrDoctor.getType().equals("hospital")) {
                        RSID = hospitalOrDoctor.getId();
                        getBedInfo(RSID);
                    }
                }
            }
        });

        search.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });


    }

    private void getBedInfo(String RSID) {
        // Clearing before the request means a failed or non-200 reply leaves an empty list; the
        // local table is emptied too, though this path never writes to it.
        bedAdapter.clear();
        dbBed.DeleteAllItem();
        Map<String, String> params = new HashMap<>();
        params.put("rsId", RSID);

        String url = Utility.generateApiUrl("bed/bedinfodtl", params);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {
                    // code arrives as a string: a non-numeric value throws into the catch, and any
                    // value other than 200 does nothing, so layMessage keeps its last state. A
                    // missing key in a later row stops the loop but keeps the rows already added.
                    int code = Integer.valueOf(response.getString("code"));
                    if (code == 200) {
                        JSONArray dataJson = response.getJSONArray("data");
                        for (int i = 0; i < dataJson.length(); i++) {

                            final JSONObject detil = dataJson.getJSONObject(i);

                            BedDetil bed = new BedDetil();

                            bed.setKelasId(detil.getString("kelasId"));
                            bed.setKelasName(detil.getString("kelasName"));
                            bed.setBangsalId(detil.getString("bangsalId"));
                            bed.setBangsalName(detil.getString("bangsalName"));
                            bed.setBedCount(detil.getString("bedCount"));
                            bed.setOccupied(detil.getString("occupied"));
                            bed.setAvailable(detil.getString("available"));
                            bed.setDirty(detil.getString("dirty"));
                            bed.setBroken(detil.getString("broken"));
                            // The reply carries no photo, so the field is set to empty.
                            bed.setPhotoUrl("");

                            bedAdapter.add(bed);

                        }
                        // Hidden only after the whole array is added; a 200 reply with an empty
                        // data array also hides it, leaving a blank list.
                        layMessage.setVisibility(View.INVISIBLE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MessageParser.getVolleyErrorMessage(error);
                // Quotes the search box, which holds the chosen hospital's name set in the click
                // handler.
                tvMessage.setText("Maaf, Informasi bed\nbelum tersedia di " + search.getText().toString());
                layMessage.setVisibility(View.VISIBLE);
                bedAdapter.notifyDataSetChanged();
            }
        });

        // The tag lets onDestroy cancel this request if the reply has not come yet.
        jsonObjectRequest.setTag(TAG);
        mRequestQueue.add(jsonObjectRequest);
    }

    private void getBedInfoRS(String RSID) {
        // Unlike getBedInfo, the adapter is not cleared here; ListAllBed rebuilds it once the
        // reply is stored.
        bedModels.clear();
        dbBed.DeleteAllItem();
        Map<String, String> params = new HashMap<>();
        params.put("rsId", RSID);

        String url = Utility.generateApiUrl("bed/bedinfodtl", params);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {
                    int code = Integer.valueOf(response.getString("code"));
                    if (code == 200) {
                        JSONArray dataJson = response.getJSONArray("data");
                        for (int i = 0; i < dataJson.length(); i++) {

                            final JSONObject detil = dataJson.getJSONObject(i);

                            // One reply row becomes one table row; these column names must match
                            // those ListAllBed and searchBed read, e.g. kelasId goes to id and
                            // available to kosong.
                            ContentValues values = new ContentValues();
                            values.put("id", detil.getString("kelasId"));
                            values.put("nama", detil.getString("kelasName"));
                            values.put("id_bangsal", detil.getString("bangsalId"));
                            values.put("nm_bangsal", detil.getString("bangsalName"));
                            values.put("total", detil.getString("bedCount"));
                            values.put("digunakan", detil.getString("occupied"));
                            values.put("kosong", detil.getString("available"));
                            values.put("kotor", detil.getString("dirty"));
                            values.put("rusak", detil.getString("broken"));
                            // A positive row id counts as success and is only logged; a failed
                            // insert is skipped silently.
                            long addStatus = dbBed.InsertItem(values);
                            if (addStatus > 0) {
                                Log.d("TAG", "ok");
                            }

                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Runs after the try, so a non-200 code or a parse error still rebuilds the list
                // from whatever reached the table, possibly nothing, in which case ListAllBed
                // shows the message.
                ListAllBed();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP error only toasts; the table is already empty and ListAllBed
                // does not run, so the list is not rebuilt.
                String message = MessageParser.getVolleyErrorMessage(error);
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

            }
        });

        jsonObjectRequest.setTag(TAG);
        mRequestQueue.add(jsonObjectRequest);
    }


    private void ListAllBed() {
        // The adapter is cleared so the table's rows replace, not add to, what is shown.
        bedAdapter.clear();
        Cursor data = dbBed.ListAll();
        int numRows = data.getCount();
        // The count check guards the do-while, which would otherwise read a row from an empty
        // cursor.
        if (numRows > 0) {
            data.moveToFirst();
            do {
                BedDetil objModels = new BedDetil();
                objModels.setKelasId(data.getString(data.getColumnIndex("id")));
                objModels.setKelasName(data.getString(data.getColumnIndex("nama")));
                objModels.setBangsalId(data.getString(data.getColumnIndex("id_bangsal")));
                objModels.setBangsalName(data.getString(data.getColumnIndex("nm_bangsal")));
                objModels.setBedCount(data.getString(data.getColumnIndex("total")));
                objModels.setOccupied(data.getString(data.getColumnIndex("digunakan")));
                objModels.setAvailable(data.getString(data.getColumnIndex("kosong")));
                objModels.setDirty(data.getString(data.getColumnIndex("kotor")));
                objModels.setBroken(data.getString(data.getColumnIndex("rusak")));
                objModels.setPhotoUrl("");
                bedAdapter.add(objModels);
            } while (data.moveToNext());
        }
        data.close();

        // Shown first and hidden once at least one row was added, so an empty table leaves
        // tvMessage's current text on screen.
        layMessage.setVisibility(View.VISIBLE);
        if (bedAdapter.getItemCount() > 0) {
            layMessage.setVisibility(View.INVISIBLE);
        }
    }

    // cari bed di data lokal
    private void searchBed(String param) {
        // Only the rows stored by the last getBedInfoRS reply are searched; how param matches is
        // decided by GetDataByName.
        Cursor data = dbBed.GetDataByName(param);
        bedAdapter.clear();
        int numRows = data.getCount();
        if (numRows > 0) {
            data.moveToFirst();
            do {
                BedDetil objModels = new BedDetil();
                objModels.setKelasId(data.getString(data.getColumnIndex("id")));
                objModels.setKelasName(data.getString(data.getColumnIndex("nama")));
                objModels.setBangsalId(data.getString(data.getColumnIndex("id_bangsal")));
                objModels.setBangsalName(data.getString(data.getColumnIndex("nm_bangsal")));
                objModels.setBedCount(data.getString(data.getColumnIndex("total")));
                objModels.setOccupied(data.getString(data.getColumnIndex("digunakan")));
                objModels.setAvailable(data.getString(data.getColumnIndex("kosong")));
                objModels.setDirty(data.getString(data.getColumnIndex("kotor")));
                objModels.setBroken(data.getString(data.getColumnIndex("rusak")));
                objModels.setPhotoUrl("");
                bedAdapter.add(objModels);
            } while (data.moveToNext());
        } else {
            // With no match the list stays empty and this text replaces the previous message.
            tvMessage.setText("Informasi Bed Tidak Ditemukan");
            layMessage.setVisibility(View.VISIBLE);
        }
        // Closed in both branches, after every row has been copied out.
        data.close();

    }


}
