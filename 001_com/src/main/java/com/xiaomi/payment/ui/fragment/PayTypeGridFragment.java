/*
 * Shows the pay types passed in the fragment arguments as a grid and returns the one the user
 * taps. handleArguments stores the serialized task result, doInflateView finds the grid and empty
 * views, and doActivityCreated then fills the adapter from that result, so it relies on both
 * having run first. A tap puts the chosen type in a bundle under "pay_type_chosen", sets RESULT_OK
 * and finishes. When there are no types, only a toast is shown and no click listener is attached,
 * so nothing can be chosen.
 */
package com.xiaomi.payment.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.xiaomi.payment.R;
import com.xiaomi.payment.data.PaymentUtils;
import com.xiaomi.payment.recharge.RechargeType;
import com.xiaomi.payment.task.RechargeTypeTask;
import com.xiaomi.payment.ui.adapter.RechargeGridAdapter;
import com.xiaomi.payment.ui.decorator.Patternable;
import com.xiaomi.payment.ui.item.RechargeGridItem;

import java.util.ArrayList;

public class PayTypeGridFragment extends BaseProcessFragment implements Patternable {
    /**
     * Filled from the stored result in doActivityCreated and handed to the adapter; this class
     * only appends to it.
     */
    private ArrayList<RechargeType> mAllPayTypes = new ArrayList<>();
    private RechargeTypeTask.Result mPayTypeResult;
    private GridView mGridView;
    private RechargeGridAdapter mGridAdapter;
    private View mEmptyView;
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // Clicks before the adapter exists are ignored, though the listener is only attached
            // after the adapter is set.
            if (mGridAdapter != null) {
                // The chosen type is read from the cell view, not looked up by position, so every
                // cell must be a RechargeGridItem or the cast fails.
                RechargeType pt = ((RechargeGridItem) view).getRechargeType();
                Bundle args = new Bundle();
                args.putSerializable("pay_type_chosen", pt);
                setResult(Activity.RESULT_OK, args);
                finish();
            }
        }
    };

    @Override
    public void doCreate(Bundle savedInstanceState) {
        super.doCreate(savedInstanceState);
        setTitle(R.string.mibi_direct_pay_group_title);
        // On tablets the back button keeps its default setting.
        if (!PaymentUtils.isPad()) {
            // if phone, hide back in ActionBar
            setShowBack(false);
        }
    }

    @Override
    public boolean handleArguments(Bundle args) {
        // Stays null when the argument is missing; doActivityCreated treats null like an empty
        // list.
        mPayTypeResult = (RechargeTypeTask.Result) args.getSerializable("pay_type_result");
        return super.handleArguments(args);
    }

    @Override
    public View doInflateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.mibi_recharge_grid, container, false);
        mGridView = (GridView) v.findViewById(R.id.gridview);
        mEmptyView = v.findViewById(R.id.empty);
        return v;
    }

    @Override
    public void doActivityCreated(Bundle savedInstanceState) {
        super.doActivityCreated(savedInstanceState);
        setBackButtonText(R.string.mibi_cancel);
        // In the empty case the grid and empty view keep their layout visibility.
        if (null != mPayTypeResult && mPayTypeResult.mRechargeTypes.size() > 0) {
            mGridView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
            for (RechargeType pt : mPayTypeResult.mRechargeTypes) {
                mAllPayTypes.add(pt);
            }
            // An existing adapter is reused and only gets new data.
            if (mGridAdapter == null) {
                mGridAdapter = new RechargeGridAdapter(getActivity());
            }
            mGridView.setAdapter(mGridAdapter);
            mGridView.setOnItemClickListener(mOnItemClickListener);
            mGridAdapter.updateData(mAllPayTypes);
        } else {
            Toast.makeText(getActivity(),
                    getString(R.string.mibi_direct_pay_novalid_method), Toast.LENGTH_SHORT).show();
        }
    }
}
