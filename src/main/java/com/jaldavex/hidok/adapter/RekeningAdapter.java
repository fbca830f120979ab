/*
 * Lists bank accounts from the list the caller passes in, showing each one's name, account holder
 * and number. The list reference itself is kept, so the caller's later changes appear once the
 * adapter is notified. Tapping a row passes that account's ID, name, type, holder and number to
 * RekeningActivity.setRekening. The context given to the constructor must therefore be a
 * RekeningActivity, or the cast in the click handler throws ClassCastException.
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
import com.jaldavex.hidok.activity.RekeningActivity;
import com.jaldavex.hidok.entity.Rekening;

import java.util.ArrayList;

public class RekeningAdapter extends RecyclerView.Adapter<RekeningAdapter.MyViewHolder>{

    private ArrayList<Rekening> dataList;
    private Context mContext;

    public RekeningAdapter(Context mContext, ArrayList<Rekening> dataList) {
        this.mContext = mContext;
        this.dataList = dataList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rekening, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.txtTitle.setText(dataList.get(position).getNama());
        holder.txtNmRek.setText("Atas Nama : "+ dataList.get(position).getNamaRek());
        holder.txtNoRek.setText("No.Rek : "+ dataList.get(position).getNoRek());



        // A new listener is set on every bind and replaces the one from the row's previous item,
        // so a recycled row reports the account it now shows, by the position captured here.
        holder.cardItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((RekeningActivity) mContext).setRekening(dataList.get(position).getID(),
                        dataList.get(position).getNama(), dataList.get(position).getJenis(),
                        dataList.get(position).getNamaRek(), dataList.get(position).getNoRek());
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView txtTitle;
        private TextView txtNmRek;
        private TextView txtNoRek;
        LinearLayout cardItem;

        public MyViewHolder(View view) {
            super(view);
            txtTitle = (TextView) view.findViewById(R.id.title);
            txtNmRek = (TextView) view.findViewById(R.id.nmRek);
            txtNoRek = (TextView) view.findViewById(R.id.noRek);
            cardItem = (LinearLayout) view.findViewById(R.id.card_item);
        }
    }
}
