/*
 * Shows a titled list dialog of items passed in the fragment arguments and reports which one the
 * user picks or that the dialog was cancelled. onCreate reads the list and the title from the
 * arguments. onCreateDialog fills the adapter from getListAdapter with that list and builds an
 * AlertDialog around it, and clicks map back to the list by position. Subclasses supply the
 * adapter, and the listener is optional; both callbacks check it for null.
 */
package com.xiaomi.bbs.widget.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.xiaomi.bbs.adapter.BaseDataAdapter;

import java.util.ArrayList;

public class BaseAddressChoiceDialog<T> extends DialogFragment {
    public static final String TAG = "BaseAddressChoiceDialog";
    /**
     * Keys read in onCreate; the value under ARGS_DATA must be castable to ArrayList<T>.
     */
    public static final String ARGS_DATA = "args_data";
    public static final String ARGS_TITLE = "args_title";

    public interface IDataChoiceListener<T> {
        void onChoice(T data);
        void onCancel(DialogInterface dialog);
    }

    private ArrayList<T> mData;
    private IDataChoiceListener<T> mListener;
    private String mTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mData = (ArrayList<T>) getArguments().get(ARGS_DATA);
        mTitle = getArguments().getString(ARGS_TITLE);
    }

    /**
     * Override point for subclasses; the returned adapter receives mData in onCreateDialog.
     */
    protected BaseDataAdapter<T> getListAdapter() {

        return null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        BaseDataAdapter<T> adapter = getListAdapter();
        adapter.updateData(mData);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the clicked row's position, so the adapter must list items in the same
                // order as mData.
                T data = mData.get(which);
                if (mListener != null) {
                    mListener.onChoice(data);
                }
            }
        });
        builder.setTitle(mTitle);

        return builder.create();
    }

    /**
     * The listener lives only in a field, so it is not kept when the fragment is recreated from
     * its arguments.
     */
    public void setDataChoiceListener(IDataChoiceListener<T> listener) {
        mListener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (mListener != null) {
            mListener.onCancel(dialog);
        }
    }
}
