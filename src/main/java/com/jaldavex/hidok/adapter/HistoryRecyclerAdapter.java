package com.jaldavex.hidok.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jaldavex.hidok.AppController;
import com.jaldavex.hidok.R;
import com.jaldavex.hidok.activity.HistoryActivity;
import com.jaldavex.hidok.activity.InformasiPopUpInterface;
import com.jaldavex.hidok.entity.History;
import com.jaldavex.hidok.helper.Utility;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The adapter for the List of History objects which manages the backing data set and creates Views
 * to represent each item in the RecyclerView.
 */
public class HistoryRecyclerAdapter extends RecyclerView.Adapter<HistoryRecyclerAdapter.HistoryViewHolder> {

    private static final String TAG = HistoryRecyclerAdapter.class.getSimpleName();

    private List<History> history;
    private Context context;
    public InformasiPopUpInterface infoPopUpInterface;

    /**
     * Starts with an empty list, and items arrive through add. The interface receives the popup
     * request when an item of type 8 is clicked.
     */
    public HistoryRecyclerAdapter(Context context, InformasiPopUpInterface infoPopUpInterface){
        history = new ArrayList<>();
        this.context = context;
        this.infoPopUpInterface = infoPopUpInterface;
    }


    /**
     * The Adapter calls onCreateViewHolder when a new list item should be created and it needs a
     * ViewHolder to represent it. The ViewHolder that gets created is inflated with a List item
     * XML file called item_history.xml.
     */
    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_history, parent, false);

        return new HistoryViewHolder(itemView);
    }


    /**
     * OnBindViewHolder is called by the Adapter after the ViewHolder to display items at specified
     * position
     */
    @Override
    public void onBindViewHolder(HistoryViewHolder holder, int position) {
        // This local hides the list field, so the list is reached through this.history.
        History history = this.history.get(position);
        // Passes this History object to the ViewHolder, so it can set the CardView's tag, allowing
        // access to the correct History when clicked
        holder.cardView.setTag(history);

        // Set the text on the TextViews with a data from History object
        holder.title.setText(history.getTitle());
        // The description is rendered as HTML markup, not shown as plain text.
        holder.description.setText(Html.fromHtml(history.getDescription()));
        holder.date.setText(Utility.humanize(history.getDate(), "dd MMM yyyy"));

        // Use Picasso library to load the icon asynchronously, and add it into ImageView
        Picasso.with(context).load(history.getIconId()).into(holder.icon);

        // Typeface and background are set in both branches because holders are reused and must not
        // keep a previous item's look.
        if (history.getRead()) {
            // If the history has been read previously show it in different color
            holder.title.setTypeface(Typeface.create(holder.title.getTypeface(), Typeface.NORMAL));
            holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.colorWhite));
        } else {
            // If the history is not read set title to BOLD
            holder.title.setTypeface(holder.title.getTypeface(), Typeface.BOLD);
            holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.notifColor));
        }

        // Highlight unread history of type 5
        if (history.getType() == 5 && !history.getRead()){
            // This overrides the unread color set just above, so the order of the two checks
            // matters.
            holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.colorAccentLight));
        }
    }


    @Override
    public int getItemCount() {
        return history.size();
    }


    /**
     * Add a History object to your data set and notify the RecyclerView Adapter that an object was
     * inserted. Deleted History objects are skipped.
     */
    public void add(History history) {
        if (history.getDeleted()) return;
        // Add the object to the end of the list.
        this.history.add(history);

        // Notify the adapter that an item was inserted at the position.
        notifyItemInserted(this.history.size() - 1);

    }


    /**
     * Removes a History object from the backing data set and notifies the RecyclerView Adapter
     * that an item was removed.
     */
    private void remove(int position) {
        // getAdapterPosition returns NO_POSITION when the holder no longer maps to an item.
        // In that case nothing is sent or removed.
        if (position > RecyclerView.NO_POSITION) {
            // The delete request is queued before the local removal and its outcome is ignored.
            // The item leaves the list whether or not the server accepts.
            removeHistoryFromServer(history.get(position));
            this.history.remove(position);
            notifyItemRemoved(position);
        }
    }


    /**
     * Clears the data set of all History objects and clears the RecyclerView.
     */
    public void clear() {
        history.clear();
        notifyDataSetChanged();
    }


    /**
     * Removes selected history from server
     */
    private void removeHistoryFromServer(History swipedHistory) {

        Map<String, String> params = new HashMap<>();
        // The server identifies the entry by timeLineID, which is the History id.
        params.put("timeLineID", swipedHistory.getId());

        String url = Utility.generateApiUrl("TimeLine/Delete", params);

        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                },
                new Response.ErrorListener() {
                    @Override public void onErrorResponse(VolleyError error) {}
                });

        AppController.getInstance().addToRequestQueue(request, TAG);
    }

    /**
     * The Class HistoryViewHolder represents a history object item as part of the RecyclerView.
     */
    public class HistoryViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener, View.OnClickListener {


        CardView cardView;

        /**
         * Widgets which represents a History object in the RecyclerView ViewHolder
         */
        TextView date, title, description;
        ImageView icon;

        HistoryViewHolder(View itemView) {
            super(itemView);

            cardView = itemView.findViewById(R.id.card_history_item);
            // Click and long-click listeners sit on the card, whose tag onBindViewHolder sets to
            // the bound History.
            cardView.setOnClickListener(this);
            cardView.setOnLongClickListener(this);

            date = cardView.findViewById(R.id.text_history_date);
            title = cardView.findViewById(R.id.text_history_title);
            description = cardView.findViewById(R.id.text_history_description);

            icon = cardView.findViewById(R.id.image_history_icon);
        }


        /**
         * This click handler opens HistoryActivity for the selected History, and shows a popup
         * for notifications of type 8
         */
        @Override
        public void onClick(View view) {
            // The tag set in onBindViewHolder gives the History bound to this card at the time of
            // the click.
            History history = (History) view.getTag();

            Context context = view.getContext();

            Intent intent = new Intent(context, HistoryActivity.class);
            intent.putExtra("extra_history", history);
            context.startActivity(intent);
            // The detail screen opens for every type. Type 8 also triggers the popup with the
            // description and id.
            if (history.getType() == 8) {
                infoPopUpInterface.notifikasiPopup(history.getDescription(), history.getId());
            }


        }

        /**
         * This long click handler asks to delete the history
         */
        @Override
        public boolean onLongClick(View view) {
            showDeleteDialog(view);
            // Returning true consumes the long click, so no ordinary click follows it.
            return true;
        }

        /**
         * Showing dialog to delete selected history from list
         */
        private void showDeleteDialog(View view) {
            final Context context = view.getContext();

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getString(R.string.title_dialog));
            builder.setMessage(context.getString(R.string.delete_history_message));

            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    // Cancelling rebinds from this item onward, so the card is redrawn from its
                    // data while it stays in the list.
                    notifyItemRangeChanged(getAdapterPosition(), getItemCount());
                }
            });

            builder.setPositiveButton(context.getString(R.string.delete_history_button), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The position is read when the button is pressed, not when the dialog opened,
                    // so list changes made in between are taken into account.
                    remove(getAdapterPosition());
                }
            }).setNegativeButton(context.getString(R.string.cancel_history_button), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    notifyItemRangeChanged(getAdapterPosition(), getItemCount());
                }
            });

            builder.show();
        }
    }
}
