/*
 * Supplies the rows of an AutoCompleteTextView drop-down as single-line TextViews, styled from the
 * activity's English or other-language font settings depending on isEnglish. Each constructor
 * first derives one row height as 2.2 times the chosen font size, then uses it to size the
 * drop-down so that it either wraps all rows or is capped near the activity's maximum height. Rows
 * are filled by looking up each filtered item's index in rawList and showing the string at that
 * index in strings, formatted by the activity for non-English rows.
 */
package com.zalnotor.adapters;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.eltefen.km.DictionaryActivity;

import java.util.List;

public class AutoCompleteAdapter extends ArrayAdapter<String>
{
    private final DictionaryActivity dictionaryActivity;
    private final List<String> strings;
    private final List<String> rawList;
    /**
     * Row height in pixels, fixed at construction; for a 20px font it is 44.
     */
    private final int textBoxHeight;
    private boolean isEnglish;

    /**
     * The superclass filters over rawList, while rows and the height estimate read from objects,
     * so both lists must stay index-aligned; a row shows the object at its raw item's index.
     */
    public AutoCompleteAdapter(DictionaryActivity dictionaryActivity, AutoCompleteTextView autoCompleteTextView, int textViewResourceId, List<String> rawList, List<String> objects, boolean isEnglish)
    {
        super(dictionaryActivity, textViewResourceId, rawList);
        this.dictionaryActivity = dictionaryActivity;
        strings = objects;
        this.rawList = rawList;
        this.isEnglish = isEnglish;

        // Must run after isEnglish is assigned, because getContentHeight branches on it.
        textBoxHeight = getContentHeight();
        autoCompleteTextView.setDropDownHeight(getDropdownHeight(dictionaryActivity.getMaxDrowdownHeight()));
    }

    /**
     * A single list serves as both the filter source and the display strings, so each item shows
     * itself.
     */
    public AutoCompleteAdapter(DictionaryActivity dictionaryActivity, AutoCompleteTextView autoCompleteTextView, int textViewResourceId, List<String> objects, boolean isEnglish)
    {
        super(dictionaryActivity, textViewResourceId, objects);
        this.dictionaryActivity = dictionaryActivity;
        strings = objects;
        rawList = objects;
        this.isEnglish = isEnglish;

        textBoxHeight = getContentHeight();
        autoCompleteTextView.setDropDownHeight(getDropdownHeight(dictionaryActivity.getMaxDrowdownHeight()));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;
        ViewHolder holder;
        try
        {
            if (convertView != null)
            {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            } else
            {
                // Only new rows are styled; recycled rows keep the style they got here and only
                // have their text replaced below.
                view = new TextView(getContext());
                holder = new ViewHolder();
                holder.textView = (TextView) view;
                holder.textView.setSingleLine(true);
                holder.textView.setGravity(Gravity.CENTER_VERTICAL);
                holder.textView.setMaxHeight(textBoxHeight);
                holder.textView.setMinimumHeight(textBoxHeight);
                holder.textView.setTextColor(dictionaryActivity.getMainTextColor());

                if (isEnglish)
                {
                    holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dictionaryActivity.getEnglishFontSize());
                    // Horizontal padding is a third of the font size on each side, so a 30px font
                    // gives 10px left and right.
                    holder.textView.setPadding((int) (dictionaryActivity.getEnglishFontSize() / 3), 0, (int) (dictionaryActivity.getEnglishFontSize() / 3), 0);
                } else
                {
                    holder.textView.setTypeface(dictionaryActivity.getToTypeface());
                    holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dictionaryActivity.getOtherFontSize());
                    holder.textView.setPadding((int) (dictionaryActivity.getOtherFontSize() / 3), 0, (int) (dictionaryActivity.getOtherFontSize() / 3), 0);
                }
                view.setTag(holder);
            }

            if (isEnglish)
            {
                // indexOf returns the first match, so when rawList holds duplicate strings every
                // copy shows the object at the first one's index; getItem comes from the filtered
                // list, so position alone cannot be used.
                holder.textView.setText(strings.get(rawList.indexOf(getItem(position))));
            } else
            {
                holder.textView.setText(dictionaryActivity.getFormattedString(strings.get(rawList.indexOf(getItem(position)))));
            }

            return view;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return view;
        }
    }

    private int getContentHeight()
    {
        int contentHeight;
        if(isEnglish)
            contentHeight = (int) (dictionaryActivity.getEnglishFontSize() * 2.2f);
        else
            contentHeight = (int) (dictionaryActivity.getOtherFontSize() * 2.2f);

        return contentHeight;
    }

    public int getDropdownHeight(int maxDropdownHeight)
    {
        int dropdownHeight;

        // Each row is counted as textBoxHeight plus 5px.
        if (((textBoxHeight + 5) * strings.size()) > maxDropdownHeight)
        {
            // With textBoxHeight 44, ten strings and a maximum of 300: 49 * 10 = 490 exceeds 300,
            // so the height is 49 * min(300 / 44 = 6, 10) = 294.
            dropdownHeight = (textBoxHeight + 5) * Math.min(maxDropdownHeight / textBoxHeight, strings.size());
        } else
        {
            // When all rows fit, the drop-down wraps its content instead of taking a fixed height.
            dropdownHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        return dropdownHeight;
    }

    class ViewHolder
    {
        TextView textView;
    }
}
