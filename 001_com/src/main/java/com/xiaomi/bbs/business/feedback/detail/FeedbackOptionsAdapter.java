/*
 * Adapter for the feedback spinners that shows each ListEntry's display text in one layout row and
 * shows a red "make a choice" hint for the ListEntry.EMPTY entry. The drop-down list reuses the
 * same view, so both look the same.
 */
package com.xiaomi.bbs.business.feedback.detail;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.qanda.util.UiUtil;

public class FeedbackOptionsAdapter extends ArrayAdapter<ListEntry> {
    /**
     * The layout inflated for every row, both the closed spinner and the drop-down.
     */
    private final int layoutResId;

    public FeedbackOptionsAdapter(Context context, int resource) {
        super(context, resource);
        layoutResId = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled convertView is reused; only a new row is inflated.
            convertView = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
        }
        ListEntry item = getItem(position);
        String hint = getContext().getString(R.string.make_choice);
        int color = getContext().getResources().getColor(android.R.color.holo_red_light);
        SpannableString spannableString = getColorString(hint, color);
        // The check uses ==, so only the shared EMPTY instance shows the hint, not an entry that
        // merely equals it.
        CharSequence text = item == ListEntry.EMPTY ? spannableString : item.getDisplay();
        TextView tv = UiUtil.findTextViewById(convertView, R.id.spinner_list_text);
        tv.setText(text);
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Delegates so drop-down rows render exactly like the selected row, including the hint.
        return getView(position, convertView, parent);
    }

    public static SpannableString getColorString(CharSequence charSequence, int color) {
        SpannableString spannableString = new SpannableString(charSequence);
        // The span covers the whole text, from 0 to its length.
        spannableString.setSpan(new ForegroundColorSpan(color), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
}
