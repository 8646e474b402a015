package com.xiaomi.bbs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.util.UIAdapter;

/**
 * A row of the user centre's lists (threads, drafts, messages), inflated from a layout whose root
 * is the subclass. It finds the row's common views once inflated: the cover shown over the first
 * row, the coloured dot, the title, the read and reply counts with their icons, and the date.
 * Each subclass binds its own item.
 */
public abstract class BaseUserCentralMessageItem<T> extends RelativeLayout {

    protected View cover;
    protected ImageView color;
    protected TextView title;
    protected View readNumIcon;
    protected View postNumIcon;
    protected TextView readCntTv;
    protected TextView commentCntTv;
    protected TextView postDateTv;

    /** Radius of the coloured dot: 8 dip. */
    protected int colorImageRadius = UIAdapter.getInstance().getHeightPixelFromDip(8);

    public BaseUserCentralMessageItem(Context context) {
        super(context);
    }

    public BaseUserCentralMessageItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseUserCentralMessageItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        // The views are found only after inflation, so they are null before that. An id missing
        // from the layout leaves its field null.
        super.onFinishInflate();
        cover = findViewById(R.id.cover);
        // The layout's color view must be an ImageView, and its title, count and date views
        // TextViews, or these casts fail.
        color = (ImageView) findViewById(R.id.color);
        title = (TextView) findViewById(R.id.title);
        readNumIcon = findViewById(R.id.read_num_icon);
        postNumIcon = findViewById(R.id.post_num_icon);
        readCntTv = (TextView) findViewById(R.id.read_count);
        commentCntTv = (TextView) findViewById(R.id.comment_count);
        postDateTv = (TextView) findViewById(R.id.post_date);
    }

    /**
     * Each subclass fills the found views from its own item type.
     */
    public abstract void bind(T data);

    /** The cover shows over the first row; it only turns invisible, so rows keep their size. */
    public void showCover() {
        // Needs a cover view with id cover in the layout.
        cover.setVisibility(View.VISIBLE);
    }

    public void hiddenCover() {
        cover.setVisibility(View.INVISIBLE);
    }
}
