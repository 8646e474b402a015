/*
 * Fills the single title card of a product page from a Goods object: the name, the price with its
 * unit, a tag for the trade type, and a row showing stock, join count and a countdown status. The
 * status compares the current Unix time in seconds with the goods' trade start and end times.
 * formatDuration turns the remaining seconds into text in days, hours and minutes.
 */
package com.xiaomi.bbs.activity.product.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.model.Goods;
import com.xiaomi.bbs.util.DensityUtil;
import com.xiaomi.bbs.util.SpannableUtil;

public class ProductTitleAdapter extends DelegateAdapter.Adapter<ProductViewHolder> {

    private String logTag = getClass().getSimpleName();
    private Context context;
    private Goods goods;

    public ProductTitleAdapter(Context context, Goods goods) {
        this.context = context;
        this.goods = goods;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        SingleLayoutHelper helper = new SingleLayoutHelper();
        return helper;
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.product_title_layout, parent, false);
        return new ProductViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ProductViewHolder holder, int position) {
        TextView productName = (TextView) holder.itemView.findViewById(R.id.productName);
        TextView priceView = (TextView) holder.itemView.findViewById(R.id.priceView);
        LinearLayout productSubTitleGroup = (LinearLayout) holder.itemView.findViewById(R.id.productSubTitleGroup);
        TextView tadView = (TextView) holder.itemView.findViewById(R.id.productTagView);

        productName.setText(goods.getGoodsShowName());

        String priceUnit = "";
        // Must not be null, because the comparisons below unbox it.
        Integer tradeWay = goods.getTradeWay();
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // Way 0 prices in 金币 and way 1 in 经验. Any other value logs a warning and leaves the unit
        // empty, so only the spacing follows the price.
        if (tradeWay == 0) {
            priceUnit = "金币";
        } else if (tradeWay == 1) {
            priceUnit = "经验";
        } else {
            Log.w(logTag, "unknow way " + tradeWay);
        }

        // The unit is appended after two spaces as a 12dp grey span. For example, price 100 with
        // way 0 shows "100  金币".
        builder.append(goods.getTradePrice().toString()).append(SpannableUtil.getAbsoluteSizeColorSpan("  " + priceUnit,
                DensityUtil.dip2px(12), 0xFF999999));

        priceView.setText(builder);

        // Trade times are treated as seconds since the epoch, so the current millisecond time is
        // divided by 1000.
        long now = System.currentTimeMillis() / 1000;
        Integer tradeStartTime = goods.getTradeStartTime();
        Integer tradeEndTime = goods.getTradeEndTime();
        // The default once the end time has passed; the two checks below replace it with a
        // countdown to the start or to the end.
        String gooodsStatus = "已结束";
        if (now < tradeStartTime) {
            gooodsStatus = String.format("距开始还有%s", formatDuration(tradeStartTime - now));
        } else if (now < tradeEndTime) {
            gooodsStatus = String.format("距结束还有%s", formatDuration(tradeEndTime - now));
        }

        Integer type = goods.getTradeType();
        // Types 0 and 1 set both the tag text and its background; any other type logs a warning
        // and keeps the tag as inflated.
        if (type == 0) {
            tadView.setText("限量兑换");
            tadView.setBackgroundResource(R.drawable.award_yellow_tag);
        } else if (type == 1) {
            tadView.setText("幸运抽奖");
            tadView.setBackgroundResource(R.drawable.award_orange_tag);
        } else {
            Log.w(logTag, "unknow type" + type);
        }

        ((TextView)productSubTitleGroup.getChildAt(0)).setText(String.format("共%d个", goods.getStock()));
        ((TextView)productSubTitleGroup.getChildAt(1)).setText(String.format("%d人参与", goods.getJoinNum()));
        ((TextView)productSubTitleGroup.getChildAt(2)).setText(gooodsStatus);
    }

    private String formatDuration(long allSeconds) {
        String result;
        // For example, 90061 seconds gives 1 day and shows "1天". 3725 seconds gives 1 hour and 2
        // minutes, shown as "01小时02分钟". 59 seconds shows "00分钟", since leftover seconds are
        // dropped.
        long min = allSeconds / 60;
        long seconds = allSeconds % 60;
        long hours = min / 60;
        long minutes = min % 60;
        long days = hours / 24;
        long hour = hours % 24;
        // When a day or more remains, only whole days are shown; hours and minutes appear only
        // below one day.
        if (days == 0) {
            if (hour == 0) {
                result = String.format("%02d分钟", minutes);
            } else {
                result = String.format("%02d小时%02d分钟", hour, minutes);
            }
        } else {
            result = String.format("%d天", days);
        }
        return result;
    }

    @Override
    public int getItemCount() {
        // The title card is a single item.
        return 1;
    }
}
