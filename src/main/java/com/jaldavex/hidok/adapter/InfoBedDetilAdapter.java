/*
 * Lists BedDetil entries as rows with BangsalName, KelasName, five bed counts each with its own
 * label, and a photo loaded with Glide. The adapter keeps the caller's list rather than a copy;
 * add and clear change that list and notify the RecyclerView.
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
import com.jaldavex.hidok.entity.BedDetil;

import java.util.List;

public class InfoBedDetilAdapter extends RecyclerView.Adapter<InfoBedDetilAdapter.myHolder>{
    Context context;
    SweetAlertDialog alert;
    List<BedDetil> dataList;

    public InfoBedDetilAdapter(Context context, List<BedDetil> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public myHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_bed_detail, parent, false);
        return new myHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final myHolder holder, final int position) {
        // BangsalName goes into the title view and KelasName into the deskripsi view.
        holder.title.setText(dataList.get(position).getBangsalName());
        holder.deskripsi.setText(dataList.get(position).getKelasName());

        // Each count is followed by its label, so an available count of 4 shows "4 KOSONG". The
        // occupied label also ends with a space.
        holder.bedTotal.setText(dataList.get(position).getBedCount() + " TOTAL");
        holder.bedKosong.setText(dataList.get(position).getAvailable() + " KOSONG");
        holder.bedKotor.setText(dataList.get(position).getDirty() + " KOTOR");
        holder.bedRusak.setText(dataList.get(position).getBroken() + " RUSAK");
        holder.bedDigunakan.setText(dataList.get(position).getOccupied() + " DIPAKAI ");

        // The photo URL must not be null. A blank URL starts no load and clears a reused holder's
        // earlier image. A failed load shows no_img.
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
     * Appends to the end and reports the new size minus one as the inserted position, so existing
     * rows keep their positions.
     */
    public void add(BedDetil data) {
        dataList.add(data);
        notifyItemInserted(dataList.size() - 1);

    }

    /**
     * Clears the shared list and asks for a full rebind, leaving the RecyclerView empty.
     */
    public void clear() {
        dataList.clear();
        notifyDataSetChanged();
    }

    public class myHolder extends RecyclerView.ViewHolder {

        RelativeLayout item;
        TextView title, deskripsi, bedTotal, bedKosong, bedKotor, bedRusak, bedDigunakan;
        View vTop, vBottom;
        ImageView imgBed;

        /**
         * Resolves the views once for each inflated row. The count views come from item_bed_detail
         * ids, with bed_isi holding the occupied count.
         */
        public myHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            deskripsi = (TextView) view.findViewById(R.id.deskripsi);
            bedTotal = (TextView) view.findViewById(R.id.bed_total);
            bedKosong = (TextView) view.findViewById(R.id.bed_kosong);
            bedKotor = (TextView) view.findViewById(R.id.bed_kotor);
            bedRusak = (TextView) view.findViewById(R.id.bed_rusak);
            bedDigunakan = (TextView) view.findViewById(R.id.bed_isi);
            imgBed = (ImageView) view.findViewById(R.id.imgBed);
        }
    }
}
