/*
 * A URLSpan whose click can be redirected to a View.OnClickListener, and whose underline can be
 * turned off.
 */
package com.xiaomi.bbs.widget;

import android.os.Parcel;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

public class MLURLSpan extends URLSpan{
	View.OnClickListener mClickListener = null;
	boolean isUnderLineText = true;
	
	public MLURLSpan(Parcel src) {
        super(src);
    }
	
	public MLURLSpan(String url) {
        super(url);
    }
	
	public void setUnderLineText(Boolean isUnderLineText) {
		this.isUnderLineText = isUnderLineText;
	}
    
	@Override
    public void onClick(View widget) {
        // The listener runs only if one is set and the widget is clickable; otherwise URLSpan's
        // default handling of the URL runs.
        if (mClickListener != null && widget.isClickable()) {
            mClickListener.onClick(widget);
        }
        else{
        	super.onClick(widget);
        }
    }
    @Override
    public void updateDrawState(TextPaint ds) {
        // The span always takes the paint's link colour and applies the underline flag, which
        // defaults to underlined.
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(isUnderLineText);
    }
	
	public void setOnClickListener(View.OnClickListener listener) {
		this.mClickListener = listener;
	}
}
