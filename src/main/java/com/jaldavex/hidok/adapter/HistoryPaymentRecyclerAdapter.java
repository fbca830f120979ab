/*
 * Shows payment history as cards: each shows the payment's ID, a reformatted date, the pemeriksaan
 * text, kode_va, and the amount prefixed with Rp. A status card shows either Belum Dibayar or
 * Sudah Dibayar, with a matching color. Tapping kode_va puts that code on the clipboard and shows
 * a toast. The holder constructor writes the row's context into the adapter's context field, and
 * both the status colors and copyCodeVA read it, so a holder must exist before either runs.
 */
package com.jaldavex.hidok.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldavex.hidok.R;
import com.jaldavex.hidok.entity.HistoryPayment;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class HistoryPaymentRecyclerAdapter extends RecyclerView.Adapter<HistoryPaymentRecyclerAdapter.MyViewHolder> {

    private List<HistoryPayment> paymentList;
    private Context context;
    public boolean asColor;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tgl, pemeriksaan, amount, kode_va, ket_status, kode;
        public CheckedTextView checkList;
        public CardView card_status;

        public MyViewHolder(View view) {
            super(view);
            context = view.getContext();

            kode = (TextView) view.findViewById(R.id.kode);
            tgl = (TextView) view.findViewById(R.id.tgl);
            pemeriksaan = (TextView) view.findViewById(R.id.pemeriksaan);
            amount = (TextView) view.findViewById(R.id.amount);
            kode_va = (TextView) view.findViewById(R.id.kode_va);
            ket_status = (TextView) view.findViewById(R.id.ket_status);
            card_status = (CardView) view.findViewById(R.id.card_status);
        }
    }


    public HistoryPaymentRecyclerAdapter(List<HistoryPayment> paymentList) {
        this.paymentList = paymentList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_payment, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final HistoryPayment payment = paymentList.get(position);
        // The amount must be numeric text, because null or non-numeric text throws here. The
        // "#,###" pattern drops the fraction with half-even rounding and groups thousands with the
        // default locale's separator. For example, 1500000.0 gives 1,500,000 in an English locale.
        double amount = Double.parseDouble(payment.getAmount());

        DecimalFormat formatter = new DecimalFormat("#,###");
        String formatted = formatter.format(amount);


        String stringUnformatted = payment.getTanggal();
        // Source times are month first, 12-hour with an AM/PM marker; the output is day first with
        // a short month name and 24-hour time, so 02:30:00 PM becomes 14:30:00. Both formats use
        // the default locale. On a parse error the date text is left blank.
        DateFormat srcDf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aa");
        DateFormat destDf = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");

        String date = "";
        try {
            date = destDf.format(srcDf.parse(stringUnformatted));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        holder.tgl.setText(date);
        holder.pemeriksaan.setText(payment.getPemeriksaan());
        holder.kode_va.setText(payment.getKodeVA());
        holder.amount.setText("Rp. " + formatted+",-");
        holder.kode.setText(payment.getID());

        // Only the exact text "0.0" selects Belum Dibayar. Other text such as "0" or "0.00"
        // selects Sudah Dibayar, and a null value throws.
        if(payment.getPaymentAmount().equals("0.0")){
            holder.ket_status.setText("Belum Dibayar");
            holder.card_status.setCardBackgroundColor(context.getResources().getColor(R.color.colorBelum));
            asColor = false;
        }else {
            holder.ket_status.setText("Sudah Dibayar");
            holder.card_status.setCardBackgroundColor(context.getResources().getColor(R.color.colorBayar));
            asColor = true;
        }

        // The listener is set again on every bind, so a reused holder copies the kode_va of the
        // payment it shows now, not an earlier one.
        holder.kode_va.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                copyCodeVA(payment.getKodeVA());
            }
        });
    }

    @Override
    public int getItemCount() {
        return paymentList.size();
    }

    private void copyCodeVA(String code_va) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        String label = "payment_code";
        ClipData clip = ClipData.newPlainText("", "");
        clipboard.setPrimaryClip(clip);
        clip = ClipData.newPlainText(label, code_va);
        clipboard.setPrimaryClip(clip);

        Toast.makeText(context, "Copy kode pembayaran", Toast.LENGTH_LONG).show();
    }
}
