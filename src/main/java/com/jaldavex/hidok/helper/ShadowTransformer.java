/*
 * Registers itself as a page-change listener when built and keeps the previous scroll offset to
 * tell the scroll direction. Each onPageScrolled picks the card leaving and the card arriving, and
 * lift scales and raises the adapter's CardViews in proportion to how far each is in front.
 * transformPage, onPageSelected and onPageScrollStateChanged do nothing.
 */
package com.jaldavex.hidok.helper;

import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import com.jaldavex.hidok.adapter.CardAdapter;

/**
 * Raises and enlarges the card in front while the pager scrolls, and lowers the one leaving.
 */
public class ShadowTransformer implements ViewPager.OnPageChangeListener, ViewPager.PageTransformer {

    private static final float SCALE_STEP = 0.1f;

    private CardAdapter mAdapter;
    /**
     * Offset from the previous callback; a smaller new offset means the scroll is heading left.
     */
    private float mLastOffset;

    public ShadowTransformer(ViewPager viewPager, CardAdapter adapter) {
        viewPager.addOnPageChangeListener(this);
        mAdapter = adapter;
    }

    @Override
    public void transformPage(View page, float position) {
        // The cards are changed in onPageScrolled.
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        int currentPosition;
        int nextPosition;
        float offset;
        // Example: scrolling right from page 2 at offset 0.3 gives current 2 lifted by 0.7 and
        // next 3 lifted by 0.3; scrolling left at the same offset gives current 3 by 0.3 and next
        // 2 by 0.7.
        if (mLastOffset > positionOffset) {
            // Going left: the page to the right is leaving.
            currentPosition = position + 1;
            nextPosition = position;
            offset = 1 - positionOffset;
        } else {
            currentPosition = position;
            nextPosition = position + 1;
            offset = positionOffset;
        }
        mLastOffset = positionOffset;

        // position + 1 can be past the last card, so each position is checked against the count
        // before asking for its view.
        int count = mAdapter.getCount();
        if (currentPosition < count) {
            lift(mAdapter.getCardViewAt(currentPosition), 1 - offset);
        }
        if (nextPosition < count) {
            lift(mAdapter.getCardViewAt(nextPosition), offset);
        }
    }

    private void lift(CardView cardView, float fraction) {
        // Skips positions for which the adapter returns no card view.
        if (cardView == null) {
            return;
        }
        float baseElevation = mAdapter.getBaseElevation();
        // At fraction 1 the card scales to 1.1 and its elevation reaches baseElevation times
        // MAX_ELEVATION_FACTOR; at fraction 0 it is back to scale 1 and baseElevation.
        cardView.setScaleX(1 + SCALE_STEP * fraction);
        cardView.setScaleY(1 + SCALE_STEP * fraction);
        cardView.setCardElevation(baseElevation
                + baseElevation * (CardAdapter.MAX_ELEVATION_FACTOR - 1) * fraction);
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
