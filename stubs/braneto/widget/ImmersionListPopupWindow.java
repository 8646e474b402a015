/*
 * Stand-in for the phone system framework's ImmersionListPopupWindow (outside code): a list in a
 * pop-up shown below its anchor, on a plain white background where the framework blurs the screen.
 */
package braneto.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

public class ImmersionListPopupWindow extends PopupWindow {
    private final Context mContext;
    private final ListView mListView;

    public ImmersionListPopupWindow(Context context) {
        super(context);
        mContext = context;
        mListView = new ListView(context);
        setContentView(mListView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
    }

    public void setAdapter(ListAdapter adapter) {
        mListView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mListView.setOnItemClickListener(listener);
    }

    protected Drawable getBlurBackground(Context context, View anchor) {
        return new ColorDrawable(0xffffffff);
    }

    public void show(View anchor, ViewGroup parent) {
        setBackgroundDrawable(getBlurBackground(mContext, anchor));
        showAsDropDown(anchor);
    }

    public void dismiss(boolean animate) {
        dismiss();
    }
}
