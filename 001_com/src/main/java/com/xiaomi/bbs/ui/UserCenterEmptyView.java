/*
 * An empty-state layout that inflates its content off the main thread. Each constructor starts an
 * AsyncLayoutInflater, and UserCenterInflateListener later attaches the result, sets inflated and
 * looks up the tips text. Until then setEmptyTips ignores its text, so a tip set before inflation
 * finishes is lost.
 */
package com.xiaomi.bbs.ui;

import android.content.Context;
import android.support.v4.view.AsyncLayoutInflater;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xiaomi.bbs.R;

public class UserCenterEmptyView extends RelativeLayout {
    private TextView tipsView;

    public UserCenterEmptyView(Context context) {
        super(context);
        inflateLayout(context);
    }

    public UserCenterEmptyView(Context context, AttributeSet attrs){
        super(context, attrs);
        inflateLayout(context);
    }

    public UserCenterEmptyView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        inflateLayout(context);
    }

    /**
     * Inflates the same layout at once into a detached view, without touching this instance's
     * children, tipsView or inflated flag.
     */
    public View newView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.user_center_empty_layout, parent,false);
    }

    private void inflateLayout(Context context) {
        AsyncLayoutInflater layoutInflater = new AsyncLayoutInflater(context);
        layoutInflater.inflate(R.layout.user_center_empty_layout, this, UserCenterInflateListener.create(this));
    }

    /**
     * Set by UserCenterInflateListener once the layout is attached; it guards tipsView, which
     * stays null until then.
     */
    boolean inflated;
    final void findViews() {
        tipsView = (TextView)findViewById(R.id.tvEmptyTips);
    }

    public void setEmptyTips(String text) {
        if (inflated) {
            tipsView.setText(text);
        }
    }
}
