/*
 * Builds a title-and-checkbox row in code and reads its title, key and default from XML
 * attributes. The checkbox's own change listener is the one place where the state is saved and
 * reported, so a tap on the row (which toggles the box) and a tap on the box itself take the same
 * path. The stored value is read only once, in the constructor, so later changes to it made
 * elsewhere do not show here.
 */
package com.xiaomi.bbs.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.bbs.R;

/**
 * A settings row with a switch. A tap on the row or the switch flips it; with a bpKey the state
 * is read from and written to the default shared preferences under that key (bpDefaultValue when
 * unset), and the listener hears each change.
 */
public class BbsCheckPreference extends LinearLayout {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(View buttonView, boolean isChecked);
    }

    private final TextView mTitle;
    private final CheckBox mCheck;
    private final String mKey;
    private OnCheckedChangeListener mListener;

    public BbsCheckPreference(Context context) {
        this(context, null);
    }

    public BbsCheckPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        mTitle = new TextView(context);
        mCheck = new CheckBox(context);
        // Zero width with weight 1 lets the title take all the room the checkbox leaves.
        addView(mTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(mCheck, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BbsCheckPreference);
        mTitle.setText(a.getString(R.styleable.BbsCheckPreference_bpTitle));
        mKey = a.getString(R.styleable.BbsCheckPreference_bpKey);
        boolean defaultValue = a.getBoolean(R.styleable.BbsCheckPreference_bpDefaultValue, false);
        // recycle hands the array back for reuse, so every read from it has to come before this.
        a.recycle();
        if (!TextUtils.isEmpty(mKey)) {
            // Set before the change listener is attached, so loading the stored value neither
            // writes it back nor calls a listener.
            mCheck.setChecked(prefs().getBoolean(mKey, defaultValue));
        } else {
            mCheck.setChecked(defaultValue);
        }
        mCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!TextUtils.isEmpty(mKey)) {
                    // apply updates the in-memory preferences at once and writes to disk in the
                    // background.
                    prefs().edit().putBoolean(mKey, isChecked).apply();
                }
                if (mListener != null) {
                    // Reports the row itself, not the inner CheckBox, as the view that changed.
                    mListener.onCheckedChanged(BbsCheckPreference.this, isChecked);
                }
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // toggle fires the checkbox's change listener above, which does the saving and
                // reporting.
                mCheck.toggle();
            }
        });
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(getContext());
    }

    public void setOnCheckedChangedListener(OnCheckedChangeListener listener) {
        mListener = listener;
    }
}
