/*
 * Binds a list of withdrawal records to list rows. It uses the same row layout and the same four
 * view ids as the deposit log. getView reuses recycled rows through a ViewHolder stored in the tag
 * and fills them from the record at the given position. updateArrayList swaps the backing list and
 * triggers a redraw.
 */
package on9888.app.on9888.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import on9888.app.on9888.R;
import on9888.app.on9888.models.WithdrawInfoModel;

public class WithdrawLogAdapter extends BaseAdapter {

    private Context context;
    private ViewHolder holder;
    /**
     * Backing list. Its size is the row count, and it is replaced only through updateArrayList.
     */
    private ArrayList<WithdrawInfoModel> withdrawInfoModelArrayList;

    public WithdrawLogAdapter(Context context, ArrayList<WithdrawInfoModel> withdrawInfoModelArrayList) {
        this.withdrawInfoModelArrayList = withdrawInfoModelArrayList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return withdrawInfoModelArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so callers must read records from their own list by
        // position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // New rows get the shared log layout, and their views are found once and cached in the
        // tag.
        if (convertView == null) {

            LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = li.inflate(R.layout.view_logs, parent, false);

            holder = new ViewHolder();
            holder.amount = (TextView) convertView.findViewById(R.id.deposit_log_amount_tv);
            holder.date = (TextView) convertView.findViewById(R.id.deposit_log_date_tv);
            holder.remark = (TextView) convertView.findViewById(R.id.deposit_log_remarks_tv);
            holder.status = (TextView) convertView.findViewById(R.id.deposit_log_status_tv);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        WithdrawInfoModel singleModel = withdrawInfoModelArrayList.get(position);

        // The amount column shows the record's amount, where the deposit log shows its credit
        // instead.
        holder.amount.setText(singleModel.getAmount());
        holder.date.setText(singleModel.getCreated());
        holder.remark.setText(singleModel.getRemarks().equals("") ? "-" : singleModel.getRemarks());
        // "Y" shows accepted in green, "P" shows pending in yellow and "N" shows rejected in red.
        // Any other code shows rejected in yellow, because the text and colour checks differ.
        holder.status.setText(singleModel.getStatus().equals("Y") ? context.getString(R.string.accepted) :
                singleModel.getStatus().equals("P") ? context.getString(R.string.pending) : context.getString(R.string.rejected));
        if (singleModel.getStatus().equals("Y")) {
            holder.status.setTextColor(context.getResources().getColor(R.color.green));
        } else if (singleModel.getStatus().equals("N")) {
            holder.status.setTextColor(context.getResources().getColor(R.color.red));
        } else {
            holder.status.setTextColor(context.getResources().getColor(R.color.yellow));
        }

        return convertView;
    }

    public void updateArrayList(ArrayList<WithdrawInfoModel> withdrawInfoModelArrayList) {
        this.withdrawInfoModelArrayList = withdrawInfoModelArrayList;
        // Tells the list view to re-read the count and rows from the new list.
        notifyDataSetChanged();
    }

    static class ViewHolder {
        TextView amount, date, remark, status;
    }
}
