/*
 * Shows a patient-profile list that the adapter owns and fills through add and clear, binding each
 * PatientHistory into a card and storing it as the card's tag. A tap reads that tag and hands the
 * item to PasienHistoryInterface.submit, and a long press opens a confirmation dialog. Confirming
 * posts an inactivation request built from the item and removes the row at once, without waiting
 * for the server. Cancelling rebinds rows from the pressed position. Server replies and errors are
 * only logged.
 */
package com.jaldavex.hidok.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jaldavex.hidok.AppController;
import com.jaldavex.hidok.R;
import com.jaldavex.hidok.activity.InformasiPopUpInterface;
import com.jaldavex.hidok.activity.PasienHistoryInterface;
import com.jaldavex.hidok.entity.PatientHistory;
import com.jaldavex.hidok.helper.MessageParser;
import com.jaldavex.hidok.helper.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProfilePasienAdapter extends RecyclerView.Adapter<ProfilePasienAdapter.HistoryViewHolder> {

    private static final String TAG = ProfilePasienAdapter.class.getSimpleName();

    private Context context;
    /**
     * Owned by the adapter and starts empty; only add, clear and a confirmed delete change it,
     * each followed by the matching notify call.
     */
    private List<PatientHistory> history = new ArrayList<>();

    public InformasiPopUpInterface infoPopUpInterface;
    public PasienHistoryInterface patienInterface;

    public ProfilePasienAdapter(Context context, InformasiPopUpInterface infoPopUpInterface, PasienHistoryInterface patienInterface) {
        this.context = context;
        this.infoPopUpInterface = infoPopUpInterface;
        this.patienInterface = patienInterface;
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pasien, parent, false);
        return new HistoryViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, int position) {
        PatientHistory patientHistory = history.get(position);
        // The tag lets onClick recover the bound item straight from the clicked view instead of
        // looking it up by position.
        holder.cardView.setTag(patientHistory);
        holder.txtNoMR.setText(patientHistory.getNoMr());
        holder.txtNama.setText(patientHistory.getName());
        holder.txtBirtday.setText(Utility.humanize(patientHistory.getDateOfBirth(), "dd MMM yyyy"));
        holder.txtAlamat.setText(patientHistory.getAddress());
        holder.txtTelp.setText("Telp. " + patientHistory.getHandphone());
    }

    @Override
    public int getItemCount() {
        return history.size();
    }
    public void add(PatientHistory object) {
        history.add(object);
        // The new item is last, so its index is size - 1 after adding: with three rows already
        // shown, the new one is notified at index 3.
        notifyItemInserted(history.size() - 1);
    }

    private void remove(int position) {
        // getAdapterPosition() returns RecyclerView.NO_POSITION once the holder is unbound.
        // In that case nothing is sent and nothing is removed.
        if (position > RecyclerView.NO_POSITION) {
            removeHistoryFromServer(history.get(position));
            // The item is read for the request before it is removed, so history.get must stay
            // ahead of history.remove; the row goes away locally whatever the server later
            // answers.
            history.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void clear() {
        history.clear();
        // Every position becomes invalid at once, so a full data-set change is signalled rather
        // than per-item removals.
        notifyDataSetChanged();
    }

    private void removeHistoryFromServer(final PatientHistory patientHistory) {
        Map<String, String> params = new HashMap<>();
        // The URL is built from an empty map; the request's data travels in the POST body from
        // getParams instead.
        String url = Utility.generateApiUrl("Userr/InActivePerson", params);
        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String errorMessage = MessageParser.getVolleyErrorMessage(error);
                // A failed request is logged with the message MessageParser extracts; the row
                // already removed locally stays removed.
                Log.e(TAG, errorMessage, error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("UserrID", patientHistory.getUserrID());
                params.put("UserrPersonID", patientHistory.getUserrPersonID());
                params.put("NoUrut", patientHistory.getNoUrut());
                params.put("TglLahir", Utility.format(patientHistory.getDateOfBirth(), "yyyy-MM-dd"));
                params.put("PasienName", patientHistory.getName());
                params.put("Alamat", patientHistory.getAddress());
                params.put("NoTelp", patientHistory.getHandphone());
                // The request carries all of the profile's current fields, not just its IDs, with
                // the active flag set to false.
                params.put("IsAktif", "false");

                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(sr, TAG);
    }


    public class HistoryViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener, View.OnClickListener {
        CardView cardView;
        TextView txtNoMR;
        TextView txtNama;
        TextView txtBirtday;
        TextView txtAlamat;
        TextView txtTelp;

        HistoryViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.card_history_item);
            // The card, not the whole item view, gets both listeners, and the card carries the
            // PatientHistory tag that onClick reads.
            cardView.setOnClickListener(this);
            cardView.setOnLongClickListener(this);
            txtNoMR = (TextView) itemView.findViewById(R.id.txtMR);
            txtNama = (TextView) itemView.findViewById(R.id.txtNama);
            txtBirtday = (TextView) itemView.findViewById(R.id.txtBirtday);
            txtAlamat = (TextView) itemView.findViewById(R.id.txtAlamat);
            txtTelp = (TextView) itemView.findViewById(R.id.txtTelp);
        }

        @Override
        public boolean onLongClick(View v) {
            showDeleteDialog(v);
            // Returning true consumes the long press, so no ordinary click follows it.
            return true;
        }

        @Override
        public void onClick(View v) {
            PatientHistory patientHistory = (PatientHistory) v.getTag();
            // The tag is set on every bind, so it matches the row currently shown in this holder.
            patienInterface.submit(v, patientHistory);
        }

        private void showDeleteDialog(View itemView) {
            Context context = itemView.getContext();
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getString(R.string.title_dialog));
            builder.setMessage(context.getString(R.string.delete_profile_message));
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Dismissing the dialog without a choice rebinds rows from this holder's
                    // position onward, passing the total item count as the range size.
                    notifyItemRangeChanged(getAdapterPosition(), getItemCount());
                }
            });

            builder.setPositiveButton(context.getString(R.string.delete_history_button), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The position is read when the button is pressed, not when the dialog opened,
                    // so it reflects any inserts or removals made in between.
                    remove(getAdapterPosition());
                }
            }).setNegativeButton(context.getString(R.string.cancel_history_button), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Same rebind as the cancel path, so both ways of declining leave the list
                    // redrawn.
                    notifyItemRangeChanged(getAdapterPosition(), getItemCount());
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }
}
