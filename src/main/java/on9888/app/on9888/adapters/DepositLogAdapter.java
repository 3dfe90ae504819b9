/*
 * Binds a list of deposit records to the rows of a list view. getView inflates a log row only when
 * no recycled view is offered. It keeps the row's four text views in a ViewHolder stored as the
 * view's tag, then fills them from the record at that position. updateArrayList swaps in a new
 * backing list and tells the list view to redraw.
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
import on9888.app.on9888.models.DepositInfoModels;

public class DepositLogAdapter extends BaseAdapter {

    private Context context;
    private ViewHolder holder;
    /**
     * Backing list. Its size is the row count, and updateArrayList replaces it as a whole rather
     * than editing it in place.
     */
    private ArrayList<DepositInfoModels> depositInfoModelsArrayList;

    public DepositLogAdapter(Context context, ArrayList<DepositInfoModels> depositInfoModelsArrayList) {
        this.context = context;
        this.depositInfoModelsArrayList = depositInfoModelsArrayList;
    }

    @Override
    public int getCount() {
        return depositInfoModelsArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so callers must take records from their own list by
        // position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row already carries its ViewHolder in the tag, so inflating and looking up
        // the views happen only for new rows.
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

        // The position comes from the list view and stays below getCount, so it indexes the
        // current backing list.
        DepositInfoModels singleModel = depositInfoModelsArrayList.get(position);

        holder.amount.setText(singleModel.getCredit());
        holder.date.setText(singleModel.getCreated());
        // Empty remarks are shown as a dash, so the remarks column is never blank.
        holder.remark.setText(singleModel.getRemarks().equals("") ? "-" : singleModel.getRemarks());
        // Status text and colour are chosen separately. "Y" gives accepted in green, "P" gives
        // pending in yellow and "N" gives rejected in red. Any other code gives rejected in
        // yellow, because it falls to the last branch of both checks.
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

    public void updateArrayList(ArrayList<DepositInfoModels> depositInfoModelsArrayList) {
        this.depositInfoModelsArrayList = depositInfoModelsArrayList;
        // Without this call the list view keeps drawing the old row count and contents.
        notifyDataSetChanged();
    }

    static class ViewHolder {
        TextView amount, date, remark, status;
    }
}
