/*
 * Shows a placeholder image for history notes: it inflates the layout, loads the nodata drawable
 * through Glide scaled to 500 by 470 pixels, and sizes the image view to match.
 */
package com.jaldavex.hidok.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import br.tiagohm.markdownview.MarkdownView;

import com.bumptech.glide.Glide;
import com.jaldavex.hidok.R;

public class HistoryCatatanFragment extends Fragment {

    ImageView imgNoDataCtt;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history_catatan, container, false);

        final MarkdownView markdownView = view.findViewById(R.id.markdown_view);
        imgNoDataCtt = view.findViewById(R.id.noDataImgCtt);

        Glide.with(getContext())
                .load(R.drawable.nodata)
                .override(500, 470)
                .into(imgNoDataCtt);

        // Sizes the view in raw pixels to match Glide's 500 by 470 override; the 20 px bottom
        // padding adds space below the image.
        imgNoDataCtt.getLayoutParams().height = 470;
        imgNoDataCtt.getLayoutParams().width = 500;
        imgNoDataCtt.setPadding(0, 0, 0, 20);

        return view;
    }
}
