/*
 * Lists spending records, each with its text, amount and formatted time. setRecords replaces the
 * list and addRecords appends a further page to it, and each is followed by a full redraw. The row
 * count stays zero until setRecords receives a non-null list.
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

/** 消费记录的适配器 */
public class ConsumeRecordAdapter extends RecyclerView.Adapter<ConsumeRecordAdapter.ConsumeRecordViewHolder> {

    private Context context;
    private List<SdUserLog> records;

    public ConsumeRecordAdapter(Context context) {
        this.context = context;
    }

    /** 初始化的加载 */
    public void setRecords(List<SdUserLog> sdUserLogs){
        // A null list is ignored, leaving the current rows in place.
        if(sdUserLogs != null){
            this.records = sdUserLogs;
            notifyDataSetChanged();
        }
    }

    /** 加载更多 */
    public void addRecords(List<SdUserLog> sdUserLogs){
        if (sdUserLogs != null){
            // Appends to the same list object that was handed to setRecords, so the caller's list
            // grows too. setRecords must have stored a list before this is called.
            records.addAll(sdUserLogs);
            notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public ConsumeRecordViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new ConsumeRecordViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_record_consump, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ConsumeRecordViewHolder consumeRecordViewHolder, int i) {
        // Amounts always show exactly two decimals, and a minus sign is added unless the formatted
        // text already starts with one. For example, 5 becomes -5.00 and -3.2 stays -3.20.
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        consumeRecordViewHolder.contentView.setText(records.get(i).getLogContent());
        String moneyStr = decimalFormat.format(records.get(i).getLockMoney());
        if (moneyStr != null && !moneyStr.startsWith("-")){
            moneyStr = "-" + moneyStr;
        }
        consumeRecordViewHolder.moneyView.setText(moneyStr);
        consumeRecordViewHolder.timeView.setText(records.get(i).getLogTimeFormat());
    }

    @Override
    public int getItemCount() {
        return records == null ? 0 : records.size();
    }

    /**
     * Caches the time, content and amount views of one row.
     */
    public class ConsumeRecordViewHolder extends RecyclerView.ViewHolder {
        private TextView timeView, contentView, moneyView;

        public ConsumeRecordViewHolder(View itemView) {
            super(itemView);
            timeView = itemView.findViewById(R.id.txt_consume_time);
            contentView = itemView.findViewById(R.id.txt_consume_content);
            moneyView = itemView.findViewById(R.id.txt_consume_money);
        }
    }
}
