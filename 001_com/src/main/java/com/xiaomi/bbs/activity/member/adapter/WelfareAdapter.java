/*
 * Renders each WelfareResult as a list row and routes button taps back to itself. newView inflates
 * the cell and caches its views in a ViewHolder tag; bindView then fills image, name, tag and tip,
 * and picks the action button from reason, awardType, addressStatus and status. The small listener
 * classes hold the adapter and row and call back into openPropsDetail, copyGoodsCode or
 * openDeliveryAddress, which use the base class's mContext or the clicked view to start pages or
 * write the clipboard.
 */
package com.xiaomi.bbs.activity.member.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.UIHelper;
import com.xiaomi.bbs.activity.member.model.WelfareResult;
import com.xiaomi.bbs.activity.sign.DeliveryAddressFragment;
import com.xiaomi.bbs.adapter.BaseDataAdapter;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.util.Utils;

public class WelfareAdapter extends BaseDataAdapter<WelfareResult> {
    /**
     * Award type codes: 1, 3 and 4 get no button; 2, 5 and 6 each get an action; any other
     * non-null code shows a visible button with empty text and no listener.
     */
    private final int typeOne = 1;
    private final int typeTwo = 2;
    private final int typeThree = 3;
    private final int typeFour = 4;
    private final int typeFive = 5;
    private final int typeSix = 6;

    public WelfareAdapter(Context context) {
        super(context);
    }

    @Override
    public View newView(Context context, int position, final WelfareResult result, ViewGroup parent) {
        // Inflated without a parent; the ViewHolder set as tag lets bindView skip repeated
        // findViewById calls.
        View view =  View.inflate(context, R.layout.product_single_cell, null);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.image = (SimpleDraweeView)view.findViewById(R.id.productImg);
        viewHolder.name = (TextView)view.findViewById(R.id.productName);
        viewHolder.introduction = (TextView)view.findViewById(R.id.productIntroduction);
        viewHolder.tags = (TextView)view.findViewById(R.id.productTags);
        viewHolder.detailButton = (TextView)view.findViewById(R.id.detail);
        view.setTag(viewHolder);
        return view;
    }

    @Override
    public void bindView(View view, int position, WelfareResult result) {
        // Relies on newView having set a ViewHolder tag on this view.
        final ViewHolder viewHolder = (ViewHolder)view.getTag();
        //设置产品图片
        if (URLUtil.isNetworkUrl(result.getPic())) {
            viewHolder.image.setImageURI(result.getPic());
        } else {
            viewHolder.image.setImageURI(Utils.Resources.getDrawableUri(R.color.forum_image_place_holder));
        }
        //设置产品名称
        viewHolder.name.setText(result.getAwardName());

        String reason = result.getReason();
        // Reset on every bind because the else branch below may have made the tag invisible when
        // this view was bound before.
        viewHolder.tags.setVisibility(View.VISIBLE);
        // Only these three reasons get a tag and may show a button; any other reason, null
        // included, takes the else branch.
        if(TextUtils.equals("sign_reward", reason) || TextUtils.equals("gold_exchange", reason) ||
                TextUtils.equals("gold_draw", reason)) {
            if(TextUtils.equals("sign_reward", reason)) {
                viewHolder.tags.setText("签到奖励");
                viewHolder.tags.setBackgroundResource(R.drawable.award_green_tag);
            } else if(TextUtils.equals("gold_exchange", reason)) {
                viewHolder.tags.setText("限量兑换");
                viewHolder.tags.setBackgroundResource(R.drawable.award_orange_tag);
            } else if(TextUtils.equals("gold_draw", reason)) {
                viewHolder.tags.setText("幸运抽奖");
                viewHolder.tags.setBackgroundResource(R.drawable.award_yellow_tag);
            }
            final Integer type = result.getAwardType();
            //type 为1、3、4时,不能操作.
            if(isActionable(type)) {
                viewHolder.detailButton.setVisibility(View.VISIBLE);
                // Stays empty for an actionable type other than 2, 5 or 6.
                String actionName = "";
                //2道具 ,5激活码
                if(type == typeTwo) {
                    actionName = "查看道具";
                    viewHolder.detailButton.setOnClickListener(ViewDetailClickListener.create(WelfareAdapter.this, result));
                } else if(type == typeFive) {
                    actionName = "复制卡密";
                    viewHolder.detailButton.setOnClickListener(CopyCodeClickListener.create(WelfareAdapter.this, result));
                } else if(type == typeSix) {
                    Integer addressStatus = result.getAddressStatus();
                    Integer status = result.getStatus();
                    //根据 address_status != 1 就是已过期.
                    if(addressStatus != null && addressStatus == 1) {
                        actionName = "完善地址";
                        // Bit test: status 3 gives 3 & 2 = 2, so the view label replaces the edit
                        // label; status 1 gives 0 and keeps the edit label; both open the same
                        // page.
                        if(status != null && ((status & 2) != 0)) {
                            //status 含标志位2时只查看地址
                            actionName = "查看地址";
                        }
                        viewHolder.detailButton.setOnClickListener(EditAddressClickListener.create(WelfareAdapter.this, result));
                    } else {
                        //过期
                        actionName = "已过期";
                        // The listener is cleared first so a reused button does not keep an
                        // earlier row's handler; bit 2 restores one just below.
                        viewHolder.detailButton.setOnClickListener(null);
                        if(status != null && (status & 2) != 0) {
                            actionName = "查看地址";
                            viewHolder.detailButton.setOnClickListener(ViewAddressClickListener.create(WelfareAdapter.this, result));
                        }
                    }
                } else {
                    // Cleared for the same reason, since other actionable types have no action.
                    viewHolder.detailButton.setOnClickListener(null);
                }
                viewHolder.detailButton.setText(actionName);
            } else {
                viewHolder.detailButton.setVisibility(View.GONE);
            }
        } else {
            // INVISIBLE rather than GONE keeps the tag's space so rows line up. The button is
            // hidden on this path, so a recycled view does not keep its old button state.
            viewHolder.tags.setVisibility(View.INVISIBLE);
            viewHolder.detailButton.setVisibility(View.GONE);
        }

        // The tip is set to empty when extra is missing so a view bound before does not keep an
        // old tip.
        final WelfareResult.Extra extra = result.getExtra();
        if (extra != null) {
            viewHolder.introduction.setText(String.format("提示：%s",extra.getTips()));
        } else {
            viewHolder.introduction.setText("");
        }

    }

    /**
     * Checks null before the comparisons, which unbox the Integer.
     */
    private boolean isActionable(final Integer type) {
        return (type != null) && (type != typeOne && type != typeThree && type != typeFour );
    }

    class ViewHolder {
        public SimpleDraweeView image;
        public TextView name;
        public TextView tags;
        public TextView introduction;
        public TextView detailButton;
    }

    /**
     * Builds the detail URL from the prize id and starts the plugin activity with it under
     * root_url, using the adapter's context.
     */
    void openPropsDetail(final String prize) {
        String url = String.format("http://forum.example/app/mempropsdetail/props_id/%s", prize);
        Bundle bundle = new Bundle();
        bundle.putString("root_url", url);
        new UIHelper.PluginBuilder("500001", 5).withExtBundle(bundle)
                .startActivity(mContext);
    }

    /**
     * Shows the toast before writing; the code serves as both clip label and clip text, replacing
     * the current primary clip.
     */
    final void copyGoodsCode(final String code) {
        ToastUtil.show("已复制到剪切板");
        ClipboardManager clipboardManager = (ClipboardManager) mContext
                .getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData goodsCodeClip = ClipData.newPlainText(code,
                code);
        clipboardManager.setPrimaryClip(goodsCodeClip);

    }

    /**
     * Sends the row's ids as strings, with its reason, status and address, to the delivery address
     * fragment, dispatched from the clicked view.
     */
    final void openDeliveryAddress(final View view, final WelfareResult result) {
        Bundle bundle = new Bundle();
        bundle.putString(DeliveryAddressFragment.ID_KEY, "" + result.getId());
        bundle.putString(DeliveryAddressFragment.LOGID_KEY, "" + result.getLogId());
        bundle.putString(DeliveryAddressFragment.AWID_KEY, "" + result.getAwardId());
        bundle.putString(DeliveryAddressFragment.REASON_KEY, result.getReason());
        // putInt unboxes status, so a null status goes as 0, the no-flag value the row's label
        // reads it as; a missing status would make the address page close at once.
        bundle.putInt(DeliveryAddressFragment.STATUS_KEY, result.getStatus() != null ? result.getStatus() : 0);
        // putSerializable needs Address to be Serializable; a null address is stored as null.
        bundle.putSerializable(DeliveryAddressFragment.ADDRESS_DATA_KEY, result.getAddress());
        Utils.DispatchAction.toFragment(view, DeliveryAddressFragment.class.getName(), bundle);
    }
}
