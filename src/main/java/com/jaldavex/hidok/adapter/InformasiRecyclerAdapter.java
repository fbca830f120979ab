/*
 * Lists Informasi items as rows with a title and an image that Glide loads from each item's URL,
 * and hides a loading layout once the load ends. The adapter keeps the context and list given to
 * it and reads the list at every bind.
 */
package com.jaldavex.hidok.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.jaldavex.hidok.R;
import com.jaldavex.hidok.entity.Informasi;

import java.util.List;

public class InformasiRecyclerAdapter extends RecyclerView.Adapter<InformasiRecyclerAdapter.MyViewHolder> {

    private List<Informasi> dataList;
    private Context mContext;

    /**
     * Holds the row's title, image and loading layout. The loading layout is only found here; only
     * the load listener in onBindViewHolder changes its visibility.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private CardView cardItem;
        RelativeLayout loading;
        ImageView imgTarif;

        public MyViewHolder(View view) {
            super(view);
            imgTarif = view.findViewById(R.id.imgTarif);
            loading = view.findViewById(R.id.loading_layout);
            title = view.findViewById(R.id.titleInfo);
        }

    }


    public InformasiRecyclerAdapter(Context mContext, List<Informasi> dataList) {
        this.mContext = mContext;
        this.dataList = dataList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_informasi, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        holder.title.setText(dataList.get(position).getTitleInfo());

        String urlImg = dataList.get(position).getUrlImg();
        // Both listener callbacks hide the loading layout, so it goes away whether the image loads
        // or fails. Returning false lets Glide carry on with its default handling: the loaded
        // image, or the launcher icon set as the error image, goes into imgTarif.
        Glide.with(mContext)
                .load(urlImg)
                .error(R.mipmap.ic_launcher_foreground)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        holder.loading.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        holder.loading.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(holder.imgTarif);

    }

    @Override
    public int getItemCount() {
        // Reads the size at each call, so list changes show once the caller notifies the adapter.
        return dataList.size();
    }


}
