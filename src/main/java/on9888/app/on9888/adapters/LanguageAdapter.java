/*
 * Supplies a fixed three-row list of language choices, each row showing a flag image and a
 * language name. The shouldBlack flag can be set only through the second constructor, and it picks
 * which row layout is inflated. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package on9888.app.on9888.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import on9888.app.on9888.R;

public class LanguageAdapter extends BaseAdapter {

    /**
     * Set once at construction and never changed, so every recycled row already has the matching
     * layout.
     */
    private boolean shouldBlack = false;
    private Context context;
    private ViewHolder holder;

    public LanguageAdapter(Context context) {
        this.context = context;
    }

    public LanguageAdapter(Context context, boolean shouldBlack) {
        this.context = context;
        this.shouldBlack = shouldBlack;
    }

    @Override
    public int getCount() {
        // Fixed at three to match cases 0 to 2 in getView. Adding a language needs both a new
        // count and a new case.
        return 3;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflation and view lookups run only for new rows; a recycled row gives back its cached
        // views through the tag.
        if (convertView == null) {
            LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (shouldBlack) {
                convertView = li.inflate(R.layout.list_item_language_black, parent, false);
            } else {
                convertView = li.inflate(R.layout.list_item_language, parent, false);
            }
            holder = new ViewHolder();
            holder.ivFlag = (ImageView) convertView.findViewById(R.id.iv_flag);
            holder.tvLanguage = (TextView) convertView.findViewById(R.id.tv_language);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The position picks the row: 0 is English, 1 is Melayu and 2 is Chinese. Any other
        // position leaves whatever a recycled row last showed.
        switch (position) {
            case 0:
                holder.ivFlag.setImageResource(R.drawable.greatbritain);
                holder.tvLanguage.setText("ENGLISH");
                break;
            case 1:
                holder.ivFlag.setImageResource(R.drawable.malaysia);
                holder.tvLanguage.setText("MELAYU");
                break;
            case 2:
                holder.ivFlag.setImageResource(R.drawable.china);
                holder.tvLanguage.setText("中文");
                break;
            default:

                break;
        }
        return convertView;
    }

    static class ViewHolder {
        ImageView ivFlag;
        TextView tvLanguage;
    }
}
