/*
 * Shows a list of RoomChat entries in a RecyclerView, each row inflated from vcall_item_room with
 * its hospital name, doctor, room and date text filled in from the matching list element.
 */
package com.jaldavex.hidok.vcalladapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldavex.hidok.R;
import com.jaldavex.hidok.vcallmodel.RoomChat;

import java.util.List;

public class RoomChatAdapter  extends RecyclerView.Adapter<RoomChatAdapter.RoomChatViewHolder> {

    /**
     * Kept by reference, not copied, so later changes to the caller's list show up only after the
     * adapter is notified.
     */
    private List<RoomChat> dataList;
    private Context context;

    public RoomChatAdapter(Context context, List<RoomChat> dataList){
        this.dataList =dataList;
        this.context = context;
    }

    @Override
    public RoomChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false applies its layout params while leaving
        // attachment to RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vcall_item_room,parent,false);
        return new RoomChatViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RoomChatViewHolder holder, int position) {
        // Holders are recycled, so all four fields are set on every bind to overwrite a previous
        // row's text.
        holder.txtRS.setText(dataList.get(position).getNamaRS());
        holder.txtDokter.setText(dataList.get(position).getDokter());
        holder.txtRoom.setText(dataList.get(position).getRoom());
        holder.txtTgl.setText(dataList.get(position).getTgl());
    }

    @Override
    public int getItemCount() {
        // The list must not be null; an empty list yields no rows.
        return dataList.size();
    }

    public class RoomChatViewHolder extends RecyclerView.ViewHolder{

        TextView txtRS, txtDokter, txtRoom, txtTgl;
        CardView cardView;
        public RoomChatViewHolder(View itemView) {
            super(itemView);

            // Views are looked up once per holder so binding skips findViewById.
            txtRS = itemView.findViewById(R.id.rs);
            txtDokter = itemView.findViewById(R.id.dokter);
            txtRoom = itemView.findViewById(R.id.room);
            txtTgl = itemView.findViewById(R.id.tanggal);
        }
    }
}
