/*
 * Lets pager code read each page's card, the base elevation and the page count.
 */
package com.jaldavex.hidok.adapter;

import androidx.cardview.widget.CardView;

public interface CardAdapter {

    public static final int MAX_ELEVATION_FACTOR = 5;

    public float getBaseElevation();

    public CardView getCardViewAt(int postion);

    public int getCount();
}
