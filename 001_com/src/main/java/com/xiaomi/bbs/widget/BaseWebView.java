package com.xiaomi.bbs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The app's web view, used in layouts under this name.
 */
public class BaseWebView extends WebView {

    /**
     * Keeps the platform's plain-context constructor, for creating the view in code.
     */
    public BaseWebView(Context context) {
        super(context);
    }

    /**
     * The constructor a layout inflater calls.
     */
    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Also takes a default style attribute, for styled subclasses and inflation.
     */
    public BaseWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
