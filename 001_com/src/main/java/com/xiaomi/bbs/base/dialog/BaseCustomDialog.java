/*
 * Builds a list-style popup around an Android Dialog. This FrameLayout is not itself placed in the
 * Dialog; it owns the Dialog, the inflated content layout, an optional title head and a ListView
 * of DialogInfo rows backed by InfoAdapter. Builder collects settings in DialogParams and applies
 * them to a new instance. setDataList adds the list and sizes it to at most six rows plus half a
 * row. Row clicks go to an OnItemClickListener and move the highlight; MenuOnItemClickCallBack is
 * one such listener, which dismisses the dialog and forwards the list and position.
 */
package com.xiaomi.bbs.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.qanda.util.UiUtil;

import java.util.ArrayList;
import java.util.List;

public class BaseCustomDialog extends FrameLayout implements DialogInterface {
    private static final int MAX_VISIBLE_ITEMS = 6;
    /**
     * Shared between the adapter, which highlights this row, and selectPosition, which sets it; -1
     * means no row is selected.
     */
    private int selectedPosition = -1;
    private View dividerView;
    private Context context;
    private OnItemClickListener itemClickListener;
    private Dialog dialog;
    private View contentView;
    private ViewGroup dialogLayout;
    private BaseCustomDialogHeadView headView;
    private List<DialogInfo> dataList;
    private ListView listView;
    private InfoAdapter adapter;
    /**
     * Read by getView on each bind; when false, rows use tvInfo and show neither the arrow nor the
     * highlight.
     */
    private boolean infoInLeft;

    @SuppressWarnings("unused")
    public BaseCustomDialog(Context context) {
        super(context);
        this.context = context;
        init(Gravity.BOTTOM);
    }

    public BaseCustomDialog(Context context, int gravity) {
        super(context);
        this.context = context;
        init(gravity);
    }

    /**
     * These constructors set context too, since init uses it to build the Dialog.
     */
    @SuppressWarnings("unused")
    public BaseCustomDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(Gravity.BOTTOM);
    }

    @SuppressWarnings("unused")
    public BaseCustomDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init(Gravity.BOTTOM);
    }

    private void init(int gravity) {
        dialog = new Dialog(context, R.style.BaseCustom_Dialog);
        // Inflated with no parent; it becomes the Dialog's content in setGravityLayout.
        contentView = LayoutInflater.from(context).inflate(R.layout.base_custom_dialog_layout, null);

        dialogLayout = (ViewGroup) UiUtil.findViewById(contentView, R.id.alert_dialog_layout);
        // The head and divider are inflated detached and stay off-screen until setTitleText adds
        // them.
        headView = (BaseCustomDialogHeadView) LayoutInflater.from(context).inflate(R.layout.base_custom_dialog_head_view, null);
        dividerView = LayoutInflater.from(context).inflate(R.layout.dialog_divider_line, null);
        listView = new ListView(context);
        dataList = new ArrayList<>();
        adapter = new InfoAdapter();
        // Giving the head a click listener makes it clickable, so taps on it are consumed by the
        // head.
        headView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        setGravityLayout(gravity);
    }

    private void setGravityLayout(int gravity) {
        // Without a window, none of the layout below is applied and the content view is never set.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(gravity);
            // The float dimension is truncated to whole pixels and applied to all four sides of
            // the decor view.
            int padding = (int) getResources().getDimension(R.dimen.dimenPx24);
            window.getDecorView().setPadding(padding, padding, padding, padding);
            WindowManager.LayoutParams lp = window.getAttributes();
            // Full width, with the height wrapping the content and the position set by the given
            // gravity, which is BOTTOM for most constructors.
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            dialog.setContentView(contentView);
        }
    }

    @SuppressWarnings("unused")
    public boolean isShowing() {
        return dialog.isShowing();
    }

    public BaseCustomDialog setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        return this;
    }

    public BaseCustomDialog setInfoInLeft(boolean infoInLeft) {
        this.infoInLeft = infoInLeft;
        return this;
    }

    public BaseCustomDialog setSelectedPosition(int selectedPosition) {
        // Positions outside the current data are ignored, so this takes effect only after
        // setDataList; against the initial empty list every call is dropped.
        adapter.selectPosition(selectedPosition);
        return this;
    }

    public BaseCustomDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public BaseCustomDialog setTitleText(String title) {
        // The head and divider are added on the first call only; later calls just change the
        // title.
        if (headView.getParent() == null) {
            dialogLayout.addView(headView);
            dialogLayout.addView(dividerView);
        }
        headView.setTitle(title);
        return this;
    }

    public BaseCustomDialog setTitleText(int title) {
        // Resolves the resource and then takes the string path, so the head is added at most once
        // either way.
        setTitleText(getResources().getString(title));
        return this;
    }

    public BaseCustomDialog setTitleColor(int color) {
        headView.setTitleColor(color);
        return this;
    }

    public BaseCustomDialog setTitleSizeInPx(int remSize) {
        headView.setTitleSizeInPx(remSize);
        return this;
    }

    private void setupListView() {
        listView.setHeaderDividersEnabled(true);
        // Rows are separated by 1px lines in this color, and the same height feeds the divider sum
        // in adjustListHeight.
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.color_c6c6c6)));
        listView.setDividerHeight(1);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (itemClickListener != null) {
                    // Subtracting the header count turns the adapter row into a data index; no
                    // header views are added to this list here, so the position passes through
                    // unchanged.
                    itemClickListener.OnItemClick(position - listView.getHeaderViewsCount());
                }
                // The listener is told first, and then the tapped row becomes the highlighted one.
                adapter.selectPosition(position - listView.getHeaderViewsCount());
            }
        });
        listView.setAdapter(adapter);
    }

    /**
     * Sizes the list to its rows instead of letting it grow: up to six rows are built through the
     * adapter and measured, and then the dividers are added.
     */
    private void adjustListHeight() {
        // 设置最大可见的item
        int len = MAX_VISIBLE_ITEMS;
        int count = adapter.getCount();
        boolean hasMore;
        if (count > MAX_VISIBLE_ITEMS) {
            hasMore = true;
        } else {
            len = count;
            hasMore = false;
        }
        // 处理最大的显示高度
        int itemHeight = 0;
        int totalHeight = 0;
        for (int i = 0; i < len; i++) {
            View itemView = adapter.getView(i, null, listView);
            // measure(0, 0) passes UNSPECIFIED for both dimensions, so each row reports its
            // natural height.
            itemView.measure(0, 0);
            itemHeight = itemView.getMeasuredHeight();
            totalHeight += itemHeight;
        }
        // len rows have len - 1 gaps: three 100px rows with 1px dividers give 300 + 2 = 302.
        totalHeight += listView.getDividerHeight() * (len - 1);

        // 超出最大数量时多显示半个item
        if (hasMore) {
            // itemHeight holds the last measured row, so eight 100px rows give 600 + 5 + 50 = 655,
            // and the half row hints that more follow.
            totalHeight += itemHeight / 2;
        }
        // The list has layout params only once it has a parent, which is why setDataList adds the
        // list before calling this.
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight;
        listView.setLayoutParams(params);
    }

    public BaseCustomDialog setDataList(List<DialogInfo> dataList) {
        // A null or empty list changes nothing and leaves dialogLayout as it was.
        if (dataList != null && !dataList.isEmpty()) {
            // The adapter reads this field directly, so it shows the caller's list itself.
            this.dataList = dataList;
            setupListView();
            dialogLayout.setVisibility(View.VISIBLE);
            // Adds the list on every call, and Android rejects adding a view that already has a
            // parent, so this is meant for one call; later changes go through updateDataList.
            dialogLayout.addView(listView);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            adjustListHeight();
        }
        return this;
    }

    /**
     * Replaces the rows without adding the list again; it relies on setDataList having added the
     * list first, so that the height can be set.
     */
    public BaseCustomDialog updateDataList(List<DialogInfo> dataList) {
        this.dataList = dataList;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        adjustListHeight();
        return this;
    }

    public void show() {
        dialog.show();
    }

    /**
     * cancel and dismiss delegate to the Dialog, which lets this object stand in wherever a
     * DialogInterface is expected.
     */
    @Override
    public void cancel() {
        dialog.cancel();
    }

    @Override
    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * 列表单击的回调接口
     */
    public interface OnItemClickListener {
        void OnItemClick(int position);
    }

    /**
     * 选择回调
     */
    public interface OnItemSelectedListener {
        void onItemSelected(List<DialogInfo> infoList, int position);
    }

    /**
     * 列表单击的回调接口
     */
    public static class MenuOnItemClickCallBack implements OnItemClickListener {
        private List<DialogInfo> items;
        private OnItemSelectedListener listener;
        @SuppressWarnings("unused")
        private ContextMenu menu;
        private BaseCustomDialog dialog;

        public MenuOnItemClickCallBack(List<DialogInfo> items, OnItemSelectedListener listener, BaseCustomDialog dialog) {
            this.items = items;
            this.listener = listener;
            this.dialog = dialog;
        }

        public MenuOnItemClickCallBack(List<DialogInfo> items, OnItemSelectedListener listener, ContextMenu menu, BaseCustomDialog dialog) {
            this.items = items;
            this.listener = listener;
            this.menu = menu;
            this.dialog = dialog;
        }


        @Override
        public void OnItemClick(int position) {
            // Dismisses before notifying, so the dialog is gone when onItemSelected runs; the
            // position is the data index computed by the list's click handler.
            dialog.dismiss();
            if (listener != null) {
                listener.onItemSelected(items, position);
            }
        }
    }

    /**
     * 参数
     */
    public static class DialogParams {
        private Context context;
        private OnItemClickListener itemClickListener;
        private boolean infoInLeft;
        private String title;
        /**
         * -1 marks the title resource, color or size as unset; a color of -1 is opaque white in
         * ARGB, so passing white here leaves the head's color unchanged.
         */
        private int titleResId = -1;
        private int titleColor = -1;
        private int titleSize = -1;
        private List<DialogInfo> dataList;
        /**
         * Defaults to false, so dialogs built by Builder are not canceled by outside taps unless
         * this is set.
         */
        private boolean canceledOnTouchOutside;

        public DialogParams(Context context) {
            this.context = context;
        }

        /**
         * A title string and a title resource may both be set; the head views are added only
         * once.
         */
        public void apply(BaseCustomDialog dialog) {
            if (itemClickListener != null) {
                dialog.setOnItemClickListener(itemClickListener);
            }
            dialog.setInfoInLeft(infoInLeft);
            if (title != null) {
                dialog.setTitleText(title);
            }
            if (titleResId != -1) {
                // Applied after the string title, so when both are set the resource text is the
                // one shown.
                dialog.setTitleText(titleResId);
            }
            if (titleColor != -1) {
                dialog.setTitleColor(titleColor);
            }
            if (titleSize != -1) {
                dialog.setTitleSizeInPx(titleSize);
            }
            if (dataList != null && !dataList.isEmpty()) {
                dialog.setDataList(dataList);
            }
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        }
    }

    /**
     * 构建器
     */
    @SuppressWarnings("unused")
    public static class Builder {
        private DialogParams params;

        public Builder(Context context) {
            params = new DialogParams(context);
        }

        public Builder setOnItemClickListener(OnItemClickListener itemClickListener) {
            params.itemClickListener = itemClickListener;
            return this;
        }

        public Builder setInfoInLeft() {
            params.infoInLeft = true;
            return this;
        }

        public Builder setTitleText(String title) {
            params.title = title;
            return this;
        }

        public Builder setTitleText(int title) {
            params.titleResId = title;
            return this;
        }

        public Builder setTitleColor(int color) {
            params.titleColor = color;
            return this;
        }

        public Builder setTitleSizeInPx(int remSize) {
            params.titleSize = remSize;
            return this;
        }

        public Builder setDataList(List<DialogInfo> dataList) {
            params.dataList = dataList;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            params.canceledOnTouchOutside = cancel;
            return this;
        }

        public BaseCustomDialog create() {
            // create uses the bottom-gravity constructor; createMiddleDialog below centers the
            // dialog instead.
            BaseCustomDialog dialog = new BaseCustomDialog(params.context);
            params.apply(dialog);
            return dialog;
        }

        public BaseCustomDialog createMiddleDialog() {
            BaseCustomDialog dialog = new BaseCustomDialog(params.context, Gravity.CENTER);
            params.apply(dialog);
            return dialog;
        }

        /**
         * show builds a bottom dialog through create and shows it at once.
         */
        public BaseCustomDialog show() {
            BaseCustomDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }

    /**
     * 列表适配器
     */
    private class InfoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list and an empty list both count as zero rows.
            return dataList != null && !dataList.isEmpty() ? dataList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return dataList != null && !dataList.isEmpty() ? dataList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Inflated against the parent without attaching it, so the row gets layout params
                // from the ListView.
                convertView = LayoutInflater.from(context).inflate(R.layout.dialog_info_layout, parent, false);
                holder = new ViewHolder();
                holder.arrowView = (ImageView) convertView.findViewById(R.id.ivArrowRight);
                holder.leftInfoView = (TextView) convertView.findViewById(R.id.tvLeftInfo);
                holder.infoView = (TextView) convertView.findViewById(R.id.tvInfo);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            DialogInfo info = (DialogInfo) getItem(position);
            if (info != null && holder != null) {
                // In left mode the selected row shows the arrow and the highlight color, while the
                // other rows keep the arrow's space through INVISIBLE; tvInfo is hidden.
                if (infoInLeft) {
                    if (position == selectedPosition) {
                        holder.arrowView.setVisibility(View.VISIBLE);
                        holder.leftInfoView.setTextColor(context.getResources().getColor(R.color.color_33b4ff));
                    } else {
                        holder.arrowView.setVisibility(View.INVISIBLE);
                        holder.leftInfoView.setTextColor(context.getResources().getColor(R.color.color_black_70));
                    }
                    holder.infoView.setVisibility(View.GONE);
                    holder.leftInfoView.setVisibility(View.VISIBLE);
                    holder.leftInfoView.setText(info.getInfo());
                } else {
                    // In the default mode only tvInfo shows; the arrow and the left text are
                    // INVISIBLE and still take up space.
                    holder.arrowView.setVisibility(View.INVISIBLE);
                    holder.leftInfoView.setVisibility(View.INVISIBLE);
                    holder.infoView.setVisibility(View.VISIBLE);
                    holder.infoView.setText(info.getInfo());
                }
            }
            return convertView;
        }

        private class ViewHolder {
            private ImageView arrowView;
            private TextView leftInfoView;
            private TextView infoView;
        }

        public void selectPosition(int position) {
            // Bounds are checked against dataList, so an index from a stale or empty list is
            // dropped and no refresh happens.
            if (position >= 0 && position < dataList.size()) {
                selectedPosition = position;
                notifyDataSetChanged();
            }
        }
    }
}
