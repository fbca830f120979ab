/*
 * Lists Bed entries as rows with the name, description, total and kosong counts, and a photo
 * loaded with Glide. The adapter keeps the list passed to its constructor rather than a copy, so
 * add and clear change the caller's list and then tell the RecyclerView. A caller that edits the
 * list directly must notify the adapter itself.
 */
package com.jaldavex.hidok.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bumptech.glide.Glide;
import com.jaldavex.hidok.R;
import com.jaldavex.hidok.entity.Bed;

import java.util.List;

public class InfoBedAdapter extends RecyclerView.Adapter<InfoBedAdapter.myHolder>{
    Context context;
    SweetAlertDialog alert;
    List<Bed> dataList;

    public InfoBedAdapter(Context context, List<Bed> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public myHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_bed, parent, false);
        return new myHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final myHolder holder, final int position) {
        holder.title.setText(dataList.get(position).getNama());
        holder.deskripsi.setText(dataList.get(position).getDeskripsi());
        // Each count is joined to its label, so a total of 12 shows as "12 TOTAL".
        holder.bedTotal.setText(dataList.get(position).getTotal() + " TOTAL");
        holder.bedKosong.setText(dataList.get(position).getKosong() + " KOSONG");

        // The photo URL must not be null. A blank URL starts no load and clears what a recycled
        // holder showed before. A failed load shows no_img.
        if (!dataList.get(position).getPhotoUrl().trim().equals("")) {
            Glide.with(context)
                    .load(dataList.get(position).getPhotoUrl())
                    .error(R.drawable.no_img)
                    .into(holder.imgBed);
        } else {
            Glide.clear(holder.imgBed);
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Appends at the end and reports the new size minus one as the inserted position. For example,
     * a list of 3 grows to 4 and position 3 is announced.
     */
    public void add(Bed data) {
        dataList.add(data);
        notifyItemInserted(dataList.size() - 1);

    }

    /**
     * Empties the shared list and has the RecyclerView rebind everything, leaving it empty.
     */
    public void clear() {
        dataList.clear();
        notifyDataSetChanged();
    }

    public class myHolder extends RecyclerView.ViewHolder {

        RelativeLayout item;
        TextView title, deskripsi, bedTotal, bedKosong;
        View vTop, vBottom;
        ImageView imgBed;

        /**
         * Resolves the four text views and the image once for each inflated row, so every bind
         * only sets their content.
         */
        public myHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            deskripsi = (TextView) view.findViewById(R.id.deskripsi);
            bedTotal = (TextView) view.findViewById(R.id.bedTotal);
            bedKosong = (TextView) view.findViewById(R.id.bedKosong);
            imgBed = (ImageView) view.findViewById(R.id.imgBed);
        }
    }
}
