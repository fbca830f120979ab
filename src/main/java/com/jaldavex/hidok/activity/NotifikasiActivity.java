/*
 * onResume asks TimeLine/ListData for the signed-in user's entries by email. It rebuilds the
 * adapter's list from the JSON array and shows the empty text when nothing is listed.
 * notifikasiPopup is the InformasiPopUpInterface callback handed to the adapter. It shows an
 * entry's description, sends TimeLine/Read for that entry, and reloads the list when the dialog
 * closes, so the entry's read state is fetched again. Every request goes on AppController's queue
 * under this class's tag.
 */
package com.jaldavex.hidok.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.android.material.snackbar.Snackbar;
import com.jaldavex.hidok.AppController;
import com.jaldavex.hidok.R;
import com.jaldavex.hidok.adapter.HistoryRecyclerAdapter;
import com.jaldavex.hidok.entity.History;
import com.jaldavex.hidok.helper.MessageParser;
import com.jaldavex.hidok.helper.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user's timeline, newest first, reloaded from TimeLine/ListData on every resume.
 * A notification tap lands here.
 */
public class NotifikasiActivity extends BaseActivity implements InformasiPopUpInterface {
    private static final String TAG = NotifikasiActivity.class.getSimpleName();

    private RecyclerView recyclerView;
    private TextView emptyText;
    private HistoryRecyclerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifikasi);
        setTitle("Notifikasi");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = findViewById(R.id.recycler_view_notifikasi);
        emptyText = findViewById(R.id.text_notifikasi_empty);
        adapter = new HistoryRecyclerAdapter(this, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading in onResume rather than onCreate also refreshes the list each time the user
        // returns from another screen.
        loadTimeLine();
    }

    private void loadTimeLine() {
        Map<String, String> params = new HashMap<>();
        // A user must be in the session here, or getEmail is called on null.
        params.put("email", session.getUser().getEmail());
        String url = Utility.generateApiUrl("TimeLine/ListData", params);

        // A GET with no body. The reply must be a JSON array holding one object per timeline
        // entry.
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // Cleared before parsing, so the list mirrors the latest response instead
                        // of piling up entries across resumes.
                        adapter.clear();
                        try {
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject object = response.getJSONObject(i);
                                History history = new History();
                                history.setId(object.getString("TimeLineID"));
                                history.setTitle(object.getString("Title"));
                                history.setDescription(object.getString("Description"));
                                // TglMsg (dd-MM-yyyy) and JamMsg (HH:mm) are joined with a space
                                // and ":00" is appended. A JamMsg of 14:30 therefore ends as
                                // 14:30:00, and the whole string fits the dd-MM-yyyy HH:mm:ss
                                // pattern.
                                history.setDate(Utility.getDate(object.getString("TglMsg") + " "
                                        + object.getString("JamMsg") + ":00", "dd-MM-yyyy HH:mm:ss"));
                                history.setReferenceId(object.getString("ReffID"));
                                history.setBookingId(object.getString("BookingID"));
                                history.setType(object.getInt("Type"));
                                history.setRead(object.getBoolean("IsRead"));
                                history.setDeleted(object.getBoolean("IsDeleted"));
                                adapter.add(history);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs after the loop whether or not parsing stopped early.
                        emptyText.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Snackbar.make(recyclerView, MessageParser.getVolleyErrorMessage(error), Snackbar.LENGTH_LONG).show();
                // On failure the previous list stays, so the empty text appears only if nothing
                // was loaded earlier.
                emptyText.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            }
        });

        AppController.getInstance().addToRequestQueue(request, TAG);
    }

    /**
     * Shows the entry's text in dialogbox_informasi and marks the entry read; dismissing the
     * dialog reloads the list.
     */
    @Override
    public void notifikasiPopup(String deskripsi, String id) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialogbox_informasi, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());

        Button btnOK = (Button) view.findViewById(R.id.btnOK);
        TextView txtDeskripsi = (TextView) view.findViewById(R.id.txtDeskripsi);
        // The description is parsed as HTML, so markup sent by the server is shown as formatted
        // text.
        txtDeskripsi.setText(Html.fromHtml(deskripsi));

        builder.setView(view);
        final AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setGravity(Gravity.CENTER);
        alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.transparant_bg);
        alertDialog.show();
        // Applied after show, so the dialog spans the full width while its height wraps the
        // content.
        alertDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Sent as soon as the dialog opens rather than on OK, so the entry counts as read however
        // the dialog is closed.
        markHistoryAsRead(id);

        // Any dismissal reloads the list, whether by OK, Back or an outside tap. The reload may be
        // sent before TimeLine/Read completes, since both requests are queued independently.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dlg) {
                loadTimeLine();
            }
        });

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }
}
