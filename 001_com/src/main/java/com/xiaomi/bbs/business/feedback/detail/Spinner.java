/*
 * A drop-down widget that shows the selected item's text in a TextView and, when tapped, opens a
 * dialog listing the adapter's items. setAdapter has to be called first: it registers a data
 * observer and builds the dialog, which setSelection, the observer and item clicks all use.
 * Choosing an item in the dialog selects it, closes the dialog and reports the position to the
 * listener.
 */
package com.xiaomi.bbs.business.feedback.detail;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.base.dialog.BaseCustomDialog;
import com.xiaomi.bbs.base.dialog.DialogInfo;
import com.xiaomi.bbs.qanda.util.UiUtil;

import java.util.ArrayList;
import java.util.List;

public class Spinner extends FrameLayout implements View.OnClickListener, BaseCustomDialog.OnItemClickListener {

    private TextView textView;
    private BaseCustomDialog dialog;
    private BaseCustomDialog.Builder dialogBuilder;
    private ArrayAdapter adapter;
    /**
     * Inflated but never attached to this view. It holds the adapter and serves as the parent for
     * getView calls.
     */
    private ListView listView;
    /**
     * -1 means nothing is selected yet.
     */
    private int selectedPosition;
    private DataSetObserver dataSetObserver;
    private AdapterView.OnItemSelectedListener itemSelectedListener;

    public Spinner(Context context) {
        super(context);
        initView();
    }

    public Spinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public Spinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.bbs_spinner, this);
        textView = UiUtil.findTextViewById(rootView, R.id.bbs_spinner_view);
        textView.setGravity(Gravity.CENTER_VERTICAL);

        View listLayout = LayoutInflater.from(getContext()).inflate(R.layout.bbs_spinner_list, null);
        listView = (ListView) UiUtil.findViewById(listLayout, R.id.bbs_spinner_listview);
        setOnClickListener(this);

        selectedPosition = -1;
        dialogBuilder = new BaseCustomDialog.Builder(getContext());
        dataSetObserver = new DataSetObserver() {

            @Override
            public void onChanged() {
                // Skips empty adapters. Otherwise it refreshes the shown text and rebuilds the
                // dialog's list from the changed adapter.
                if (adapter == null || adapter.isEmpty()) {
                    return;
                }
                if (selectedPosition != -1) {
                    setSpinnerViewText(selectedPosition);
                }
                dialog.updateDataList(buildDialogInfoList(adapter));
            }

            @Override
            public void onInvalidated() {
                // Clears the shown text but keeps selectedPosition.
                textView.setText(null);
            }
        };

    }

    private List<DialogInfo> buildDialogInfoList(ArrayAdapter adapter) {
        List<DialogInfo> infoList = new ArrayList<>();
        // An empty or missing adapter still yields one blank DialogInfo rather than an empty list.
        if (adapter == null || adapter.isEmpty()) {
            infoList.add(new DialogInfo());
            return infoList;
        }
        DialogInfo info;
        TextView itemView;
        int count = adapter.getCount();
        for (int i = 0; i < count; ++i) {
            // Each item view is cast to TextView, so the adapter's views must be TextViews and
            // their text becomes the dialog entry.
            itemView = (TextView) this.adapter.getView(i, null, listView);
            info = new DialogInfo(itemView.getText().toString());
            infoList.add(info);
        }
        return infoList;
    }

    private void createDialog() {
        // Reads the builder's current state, including any title set earlier through setTitleText.
        dialog = dialogBuilder.setTitleSizeInPx(
                (int) getContext().getResources().getDimension(R.dimen.dimenPx45))
                .setTitleColor(getContext().getResources().getColor(R.color.spinner_default))
                .setInfoInLeft()
                .setOnItemClickListener(this)
                .setDataList(buildDialogInfoList(adapter))
                .setCanceledOnTouchOutside(true)
                .createMiddleDialog();
    }

    public void setAdapter(ArrayAdapter adapter) {
        this.adapter = adapter;
        // The observer is registered before the dialog exists, so a data change before
        // createDialog runs would reach a null dialog.
        this.adapter.registerDataSetObserver(dataSetObserver);
        listView.setAdapter(this.adapter);
        createDialog();
    }

    private void setSpinnerViewText(int position) {
        TextView dialogInfo = (TextView) adapter.getView(position, null, listView);
        textView.setText(dialogInfo.getText());
    }

    public void setSelection(int position) {
        // Positions out of range are ignored. For example, with three items, setSelection(3)
        // leaves the current selection unchanged.
        if (adapter != null && position >= 0 && position < adapter.getCount()) {
            dialog.setSelectedPosition(position);
            selectedPosition = position;
            setSpinnerViewText(selectedPosition);
        }
    }

    public int getSelectedItemPosition() {
        return selectedPosition;
    }

    @Override
    public void onClick(View view) {
        // Clicks before setAdapter has created the dialog are ignored.
        if (dialog != null) {
            dialog.show();
        }
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        itemSelectedListener = listener;
    }

    @Override
    public void OnItemClick(int position) {
        // Runs setSelection before notifying the listener, so getSelectedItemPosition already
        // returns the new position inside the callback.
        setSelection(position);
        dialog.dismiss();

        if (itemSelectedListener != null) {
            // No parent view or row view is passed, and the id is always -1; only the position is
            // meaningful.
            itemSelectedListener.onItemSelected(null, null, position, -1);
        }
    }

    public void setTextSizeInsp(int resid) {
        // The argument is applied directly as a size in sp, not resolved as a resource.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, resid);
    }

    public void setTextSize(int dimenResId) {
        float size = getResources().getDimension(dimenResId);
        // getDimension returns pixels, so the value is applied as pixels.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setTextColor(int colorId) {
        // The argument is a color resource id, resolved before it is applied.
        textView.setTextColor(getResources().getColor(colorId));
    }

    public void setTitleText(int stringResId) {
        if (dialogBuilder != null) {
            // The title goes onto the shared builder, which createDialog reads when setAdapter
            // runs.
            dialogBuilder.setTitleText(stringResId);
        }
    }

    public void setDefaultSelectedText(CharSequence charSequence) {
        // Sets the shown text directly without changing selectedPosition.
        textView.setText(charSequence);
    }

    public void setDefaultSelectedText(int stringId) {
        textView.setText(getResources().getString(stringId));
    }
}
