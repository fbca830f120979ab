/*
 * Lists patient queue entries as cards showing the name, address, clinic, queue number and doctor.
 * A label shows whether the queue is for registration or for the clinic.
 */
package com.jaldavex.hidok.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaldavex.hidok.R;
import com.jaldavex.hidok.entity.PatientHistory;

import java.util.ArrayList;
import java.util.List;

public class FinishOprAdapter extends RecyclerView.Adapter<FinishOprAdapter.HistoryViewHolder> {
    public class HistoryViewHolder extends RecyclerView.ViewHolder {
        LinearLayout cardView;
        TextView txtKet, txtAntrian, txtPoli, txtNoMR, txtAlamat, txtNama, txtDokter;
        HistoryViewHolder(View v) {
            super(v);
            // itemView is the same view v passed to super, so every lookup searches the same row.
            cardView = v.findViewById(R.id.cardPasien);
            txtNama = itemView.findViewById(R.id.nama);
            txtPoli = itemView.findViewById(R.id.poli);
            txtAlamat = itemView.findViewById(R.id.alamat);
            txtAntrian = itemView.findViewById(R.id.antrian);
            txtKet = itemView.findViewById(R.id.ketDaftar);
            txtDokter = itemView.findViewById(R.id.dokter);
        }
    }

    private static final String TAG = FinishOprAdapter.class.getSimpleName();
    private Context context;
    /**
     * The constructor replaces this initial list with the caller's list, and add() changes that
     * same list object.
     */
    private List<PatientHistory> history = new ArrayList<>();

    public FinishOprAdapter(Context context,List<PatientHistory> history) {
        this.context = context;
        this.history = history;
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_onpoinreg, parent, false);
        return new HistoryViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, int position) {
        PatientHistory item = history.get(position);

        holder.cardView.setTag(item);
        String dafPoli = "Antrian\nPoliklinik";
        // When getIsDaftar is true, the label shows the registration queue; otherwise it shows the
        // clinic queue.
        if(item.getIsDaftar()){
            dafPoli = "Antrian\nPendaftaran";
        }
        holder.txtKet.setText(dafPoli);
        holder.txtNama.setText(item.getName());
        holder.txtAlamat.setText(item.getAddress());
        holder.txtPoli.setText("POLIKLINIK " + item.getNamaPoli());
        holder.txtAntrian.setText(item.getNoAntrian());
        holder.txtDokter.setText(item.getNamaDokter());
    }

    @Override
    public int getItemCount() {
        return history.size();
    }

    /**
     * Only the new last position is reported. With 3 entries, the new one lands at index 3, and
     * notifyItemInserted(3) animates just that row.
     */
    public void add(PatientHistory patientHistory) {
        history.add(patientHistory);
        notifyItemInserted(history.size() - 1);
    }

}
