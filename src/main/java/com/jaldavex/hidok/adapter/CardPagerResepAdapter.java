/*
 * Pages through prescription items in a ViewPager, one card per item, showing the drug image,
 * name, usage and an "n/total" counter. addCardItem appends a data item and a null card slot
 * together, so mViews and mData always have the same length. instantiateItem fills a slot with the
 * built card and destroyItem nulls it again, so getCardViewAt returns null for pages not currently
 * built. The first card built sets the base elevation from which every card's maximum elevation is
 * scaled.
 */
package com.jaldavex.hidok.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.jaldavex.hidok.R;
import com.jaldavex.hidok.entity.ResepThumb;

import java.util.ArrayList;
import java.util.List;

public class CardPagerResepAdapter extends PagerAdapter implements CardAdapter {

    private List<ResepThumb> mData;
    private List<CardView> mViews;
    private Context mContext;
    private float mBaseElevation;
    private List itemList;


    public CardPagerResepAdapter() {
        mData = new ArrayList<>();
        mViews = new ArrayList<>();
    }

    /**
     * The total shown in the page labels is read when each page is built, so it reflects the items
     * added before that moment.
     */
    public void addCardItem(ResepThumb resepThumb) {
        mViews.add(null);
        mData.add(resepThumb);
    }

    @Override
    public float getBaseElevation() {
        return mBaseElevation;
    }

    @Override
    public CardView getCardViewAt(int position) {
        return mViews.get(position);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(container.getContext())
                .inflate(R.layout.item_resep, container, false);

        container.addView(view);
        bind(mData.get(position), view);
        CardView cardView = (CardView) view.findViewById(R.id.cardView);
        TextView page = (TextView) view.findViewById(R.id.page);

        // Only the first card built is measured, while the base elevation is still 0. A card
        // elevation of 4 then gives a maximum of 4 * 5 = 20 for every card.
        if (mBaseElevation == 0) {
            mBaseElevation = cardView.getCardElevation();
        }

        cardView.setMaxCardElevation(mBaseElevation * MAX_ELEVATION_FACTOR);
        mViews.set(position, cardView);

        // Labels are one-based, so position 0 of 3 items shows "1/3".
        page.setText(String.valueOf(position+1)+"/"+String.valueOf(getCount()));
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        mViews.set(position, null);
    }

    private void bind(ResepThumb resepThumb, View view) {
        mContext = view.getContext();
        ImageView imgObat;
        TextView namaObat;
        TextView caraPakai;
        imgObat = (ImageView) view.findViewById(R.id.imgObat);
        namaObat = (TextView) view.findViewById(R.id.namaObat);
        caraPakai = (TextView) view.findViewById(R.id.caraPakai);
        // An empty image URL shows the no-data drawable sized 520x620. Otherwise the remote image
        // is loaded at 620x720.
        if(resepThumb.getUrlImgObat().equals("")){
            Glide.with(mContext).load(R.drawable.nodata)
                    .override(520, 620)
                    .into(imgObat);


        }else{
            Glide.with(mContext).load(resepThumb.getUrlImgObat())
                    .override(620, 720)
                    .into(imgObat);
        }
        namaObat.setText(resepThumb.getNamaObat());
        caraPakai.setText(resepThumb.getCaraPakai());
    }
}
