/*
 * Shows one row per slot in doctor.getSchedules(), each with the slot time and a status label.
 * Only open slots get the active background and a tap that does anything. A tap starts
 * QuestionActivity with the doctor, the chosen Schedule and the booking context held in the
 * fields. setDoctor replaces all of those fields at once and redraws the list.
 */
package com.jaldavex.hidok.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldavex.hidok.R;
import com.jaldavex.hidok.activity.QuestionActivity;
import com.jaldavex.hidok.entity.Doctor;
import com.jaldavex.hidok.entity.Schedule;
import com.jaldavex.hidok.helper.Utility;

import java.util.Date;

/**
 * Lists the doctor's slots of the chosen date; a tap on an open slot goes on to QuestionActivity.
 */
public class ScheduleRecyclerAdapter extends RecyclerView.Adapter<ScheduleRecyclerAdapter.ViewHolder> {

    private final Context context;
    private Doctor doctor;
    private boolean bpjs;
    private String rsid;
    private String noRujukan;
    private boolean covid;
    private Date treatmentDate;
    private String expDate;

    public ScheduleRecyclerAdapter(Context context, Doctor doctor, Boolean bpjs, String rsid, String noRujukan,
                                   Boolean covid, Date treatmentDate, String expDate) {
        this.context = context;
        setDoctor(doctor, bpjs, rsid, noRujukan, covid, treatmentDate, expDate);
    }

    public void setDoctor(Doctor doctor, Boolean bpjs, String rsid, String noRujukan, Boolean covid,
                          Date treatmentDate, String expDate) {
        this.doctor = doctor;
        // The Boolean arguments may be null. Null is stored as false, so the intent extras always
        // carry a plain boolean.
        this.bpjs = bpjs != null && bpjs;
        this.rsid = rsid;
        this.noRujukan = noRujukan;
        this.covid = covid != null && covid;
        this.treatmentDate = treatmentDate;
        this.expDate = expDate;
        // Redraws every row, since the whole schedule list may have changed.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_schedule, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The position indexes straight into the doctor's schedule list, so that list must not
        // change without a notify call.
        final Schedule schedule = doctor.getSchedules().get(position);
        holder.time.setText(Utility.format(schedule.getDate(), "HH:mm"));
        // A slot is open only when none of the three flags is true. Null counts as false, so a
        // slot with all three flags null is open.
        final boolean open = !isTrue(schedule.getIsFull()) && !isTrue(schedule.getClosed()) && !isTrue(schedule.getPendingOpen());
        // When several flags are set, closed wins over not-yet-open, which wins over full. A slot
        // that is both closed and full reads Tutup.
        if (isTrue(schedule.getClosed())) {
            holder.status.setText("Tutup");
        } else if (isTrue(schedule.getPendingOpen())) {
            holder.status.setText("Belum Dibuka");
        } else if (isTrue(schedule.getIsFull())) {
            holder.status.setText("Penuh");
        } else {
            // Remaining places are limit minus booked: a limit of 20 with 17 booked shows Sisa 3.
            holder.status.setText(String.format("Sisa %d", schedule.getLimit() - schedule.getBooked()));
        }
        // Both branches set a background because rows are recycled; otherwise a row reused from a
        // closed slot would keep the disabled style.
        holder.itemView.setBackgroundResource(open ? R.drawable.button_style : R.drawable.button_style_disable);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every bind sets a new listener, replacing the recycled row's old one; rows that
                // are not open simply return.
                if (!open) return;
                Intent intent = new Intent(context, QuestionActivity.class);
                // The Doctor and the Schedule travel as intent extras, so both types must be
                // Serializable or Parcelable for these putExtra calls to compile.
                intent.putExtra("extra_doctor", doctor);
                intent.putExtra("extra_treatment_date", schedule);
                intent.putExtra("extra_bpjs", bpjs);
                intent.putExtra("extra_rsid", rsid);
                intent.putExtra("extra_no_kartu_rujukan", noRujukan);
                intent.putExtra("extra_covid", covid);
                // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK,
                // which is not set here, so the adapter expects an Activity context.
                context.startActivity(intent);
            }
        });
    }

    private static boolean isTrue(Boolean value) {
        return value != null && value;
    }

    @Override
    public int getItemCount() {
        // Before any doctor is set, the list is empty.
        return doctor == null ? 0 : doctor.getSchedules().size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView time;
        final TextView status;

        ViewHolder(View itemView) {
            super(itemView);
            time = itemView.findViewById(R.id.text_schedule_time);
            status = itemView.findViewById(R.id.text_schedule_status);
        }
    }
}
