/*
 * Shows a list of HistoryHome entries as cards, each with the entry's keterangan text and a
 * checkmark set from getCheck. Card colors alternate by position. The adapter reads the list given
 * to its constructor and never changes it, so a caller that edits the list must notify the adapter
 * itself.
 */
package com.jaldavex.hidok.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldavex.hidok.R;
import com.jaldavex.hidok.entity.HistoryHome;

import java.util.List;

public class HistoryHomeRecyclerAdapter extends RecyclerView.Adapter<HistoryHomeRecyclerAdapter.MyViewHolder> {

    private List<HistoryHome> listActionList;
    private Context context;
    public boolean asColor;

    /**
     * Looks up the three views once for each inflated row, so every bind only sets their content.
     * It also writes the row's context into the adapter's context field.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView keterangan;
        public CheckedTextView checkList;
        public CardView cardList;

        public MyViewHolder(View view) {
            super(view);
            context=view.getContext();
            keterangan = view.findViewById(R.id.ketBarcode);
            checkList = view.findViewById(R.id.checklist);
            cardList = view.findViewById(R.id.view);
        }
    }


    /**
     * Keeps the given list itself, not a copy. A null list makes getItemCount throw.
     */
    public HistoryHomeRecyclerAdapter(List<HistoryHome> listActionList) {
        this.listActionList = listActionList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_history_home, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        HistoryHome listAction = listActionList.get(position);
        holder.keterangan.setText(listAction.getKeterangan());
        holder.checkList.setChecked(listAction.getCheck());

        // The color follows the position, so it stays when cards are bound again in another
        // order: the first card is cream, the next white, and so on.
        asColor = position % 2 == 1;
        // asColor is a single field shared by all rows, so after any bind it only reflects the
        // parity of the last position bound.
        if (asColor) {
            holder.cardList.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
        } else {
            holder.cardList.setCardBackgroundColor(Color.parseColor("#FFEDD1"));
        }
    }


    @Override
    public int getItemCount() {
        return listActionList.size();
    }
}
