/*
 * A plain TextView subclass that forwards all three standard constructors unchanged;
 * MLMultiImageView uses it for its "more" tile.
 */
package com.xiaomi.bbs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MLTextView extends TextView {

	public MLTextView(Context context) {
		super(context);
	}
	
	public MLTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public MLTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
