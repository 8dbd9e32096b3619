/*
 * Shows recharge log entries (SdUserLog) in item_recharge_record rows, each with its content,
 * amount and time. setRecords replaces the list and addRecords appends more entries to it. Each
 * call is followed by a full redraw.
 */
package vip.shishuo.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.List;

import vip.shishuo.R;
import vip.shishuo.model.SdUserLog;

public class RechargeRecordAdapter extends RecyclerView.Adapter<RechargeRecordAdapter.RechargeRecordViewHolder> {

    private Context context;
    private List<SdUserLog> records;

    public RechargeRecordAdapter(Context context) {
        this.context = context;
    }

    public void setRecords(List<SdUserLog> records) {
        // A null argument is ignored, and the current list stays.
        if (records != null) {
            this.records = records;
            notifyDataSetChanged();
        }
    }

    /**
     * Appends to the list given to setRecords, so setRecords must be called first with a non-null
     * list, and the caller's list is changed in place.
     */
    public void addRecords(List<SdUserLog> records) {
        if (records != null) {
            this.records.addAll(records);
            notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public RechargeRecordViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_recharge_record, viewGroup, false);
        return new RechargeRecordViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RechargeRecordViewHolder holder, int position) {

        DecimalFormat format = new DecimalFormat("0.00");
        holder.contentView.setText(records.get(position).getLogContent());
        // The amount is formatted with two decimals and a leading plus, so 5 shows as "+5.00".
        holder.moneyView.setText("+" + format.format(records.get(position).getLockMoney()));
        holder.timeView.setText(records.get(position).getLogTimeFormat());
    }

    @Override
    public int getItemCount() {
        // Returns 0 rows until setRecords supplies a list.
        return records == null ? 0 : records.size();
    }

    public class RechargeRecordViewHolder extends RecyclerView.ViewHolder {
        private TextView timeView, contentView, moneyView;

        public RechargeRecordViewHolder(View itemView) {
            super(itemView);
            timeView = itemView.findViewById(R.id.txt_charge_time);
            contentView = itemView.findViewById(R.id.txt_charge_content);
            moneyView = itemView.findViewById(R.id.txt_charge_money);
        }
    }
}
