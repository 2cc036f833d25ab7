/*
 * Builds the rows of a share-or-copy option list, each showing the English text, a separator, the
 * activity-formatted other text and a share or copy label. Positions 0 to 2 are share options and
 * 3 to 5 are copy options, each trio covering both texts, the other text only and the English text
 * only, with the row's position choosing which views are visible. On SDK versions below 11 only
 * the three share rows are counted. Because getItem and getItemId return fixed placeholders, a
 * caller can tell the choice only from the clicked position.
 */
package com.zalnotor.adapters;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltefen.km.DictionaryActivity;
import com.eltefen.km.R;

public class ShareCopyAdapter extends BaseAdapter
{
    private final DictionaryActivity dictionaryActivity;

    private LayoutInflater mInflater;

    private String englishText;
    private String otherText;

    public ShareCopyAdapter(DictionaryActivity dictionaryActivity, String englishText, String otherText)
    {
        this.dictionaryActivity = dictionaryActivity;
        this.englishText = englishText;
        this.otherText = otherText;

        mInflater = LayoutInflater.from(dictionaryActivity);
    }

    @Override
    public int getCount()
    {
        // Positions 3 to 5, the copy rows, are offered only from SDK 11 on.
        return Build.VERSION.SDK_INT >= 11 ? 6 : 3;
    }

    @Override
    public Object getItem(int position)
    {
        // No backing items exist; the position itself identifies the option.
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0L;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        try
        {
            ViewHolder holder;
            if (convertView == null)
            {
                convertView = mInflater.inflate(R.layout.share_content, null);
                holder = new ViewHolder();
                holder.tvEng = convertView.findViewById(R.id.tv_eng);
                holder.tvSeparator = convertView.findViewById(R.id.tv_colon);
                holder.tvOther = convertView.findViewById(R.id.tv_other);
                holder.tvOption = convertView.findViewById(R.id.tv_option);

                // Typeface, gravity and spacing are applied once when the row is created, and
                // recycled rows keep them.
                holder.tvOther.setTypeface(dictionaryActivity.getToTypeface());
                holder.tvOther.setGravity(dictionaryActivity.getGravity());
                if(dictionaryActivity.getPackageName().endsWith(".bn")) {
                    // Extra line spacing is 0.4 times the current text size, so a 40px text gets
                    // 16px more per line.
                    holder.tvOther.setLineSpacing(holder.tvOther.getPaint().getTextSize() * 0.4f, 1);
                }

                convertView.setTag(holder);
            } else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            // Both texts are set on every call, since a recycled row may have been built for
            // another position.
            holder.tvEng.setText(englishText);
            holder.tvOther.setText(dictionaryActivity.getFormattedString(otherText));

            // Every case sets all three visibilities, because a recycled row may still have views
            // hidden by another position.
            switch (position)
            {
                case 0: // Share all
                    holder.tvEng.setVisibility(View.VISIBLE);
                    holder.tvSeparator.setVisibility(View.VISIBLE);
                    holder.tvOther.setVisibility(View.VISIBLE);
                    holder.tvOption.setText(dictionaryActivity.getString(R.string.share));
                    break;

                case 1: // Share other only
                    holder.tvEng.setVisibility(View.GONE);
                    holder.tvSeparator.setVisibility(View.GONE);
                    holder.tvOther.setVisibility(View.VISIBLE);
                    holder.tvOption.setText(dictionaryActivity.getString(R.string.share));
                    break;

                case 2: // Share English only
                    holder.tvEng.setVisibility(View.VISIBLE);
                    holder.tvSeparator.setVisibility(View.GONE);
                    holder.tvOther.setVisibility(View.GONE);
                    holder.tvOption.setText(dictionaryActivity.getString(R.string.share));
                    break;

                case 3: // Copy all
                    holder.tvEng.setVisibility(View.VISIBLE);
                    holder.tvSeparator.setVisibility(View.VISIBLE);
                    holder.tvOther.setVisibility(View.VISIBLE);
                    holder.tvOption.setText(dictionaryActivity.getString(R.string.copy));
                    break;

                case 4: // Copy other only
                    holder.tvEng.setVisibility(View.GONE);
                    holder.tvSeparator.setVisibility(View.GONE);
                    holder.tvOther.setVisibility(View.VISIBLE);
                    holder.tvOption.setText(dictionaryActivity.getString(R.string.copy));
                    break;

                case 5: // Copy English only
                    holder.tvEng.setVisibility(View.VISIBLE);
                    holder.tvSeparator.setVisibility(View.GONE);
                    holder.tvOther.setVisibility(View.GONE);
                    holder.tvOption.setText(dictionaryActivity.getString(R.string.copy));
                    break;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // If inflating fails for a new row, convertView is still null here and null is returned.
        return convertView;
    }

    class ViewHolder
    {
        TextView tvEng;
        TextView tvSeparator;
        TextView tvOther;
        TextView tvOption;
    }
}
