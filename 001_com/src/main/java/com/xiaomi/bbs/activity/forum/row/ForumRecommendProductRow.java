/*
 * Shows the first recommended product of a forum row as a card with its image, name, description,
 * price and button label, and makes the whole card run the product's action when tapped. The
 * constructors inflate the layout and cache the child views once. initLayout applies even padding,
 * and bind fills the cached views from the row's content each time the row is reused. A tap parses
 * the product's action string as JSON and passes it, with the hosting activity, to the shared
 * dispatcher.
 */
package com.xiaomi.bbs.activity.forum.row;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.AccountActivity;
import com.xiaomi.bbs.activity.forum.ForumRowFactory;
import com.xiaomi.bbs.activity.forum.ForumViewItem;
import com.xiaomi.bbs.activity.forum.model.ForumRecommendProduct;
import com.xiaomi.bbs.model.DispatchActionEntity;
import com.xiaomi.bbs.util.DensityUtil;
import com.xiaomi.bbs.util.ImageUtil;
import com.xiaomi.bbs.util.Utils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ForumRecommendProductRow extends RelativeLayout implements ForumViewItem {
    private SimpleDraweeView productImageView;
    private TextView productNameView;
    private TextView productDescView;
    private TextView productPriceView;
    private TextView productUnitView;
    private TextView productDetailButton;

    public ForumRecommendProductRow(Context context) {
        this(context, null);
    }

    public ForumRecommendProductRow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForumRecommendProductRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflates into this view itself, so the ids below are found among this row's own
        // children; bind relies on these cached fields being set.
        View.inflate(context, R.layout.new_forum_viewer_recommend_product_item, this);
        productImageView = (SimpleDraweeView) findViewById(R.id.productImg);
        productNameView = (TextView) findViewById(R.id.productName);
        productDescView = (TextView) findViewById(R.id.productDes);
        productPriceView = (TextView) findViewById(R.id.productPriceView);
        productUnitView = (TextView) findViewById(R.id.productUnit);
        productDetailButton = (TextView) findViewById(R.id.productDetailBtn);
    }

    @Override
    public void initLayout(int position, ForumRowFactory.ForumRowWrap data) {
        int padding = getResources().getDimensionPixelOffset(R.dimen.forumDefaultPadding);
        setPadding(padding, padding, padding, padding);
    }

    @Override
    public void bind(ForumRowFactory.ForumRowWrap wrap) {
        // A null wrap hides the row. A product list that is null or empty changes nothing, so the
        // row keeps its current visibility and texts.
        if (wrap == null) {
            setVisibility(GONE);
        } else {
            List<ForumRecommendProduct> products = wrap.content.getProducts();
            if (products != null && !products.isEmpty()) {
                setVisibility(VISIBLE);
                // Only the first product is shown; any further entries are ignored.
                final ForumRecommendProduct product = products.get(0);
                String imageUrl = product.getPic();
                // Only http or https URLs are loaded; anything else, including null or empty,
                // skips the image call and leaves the current image in place.
                if (URLUtil.isNetworkUrl(imageUrl)) {
                    // The URL is rewritten by the image helper with 133 dp converted to pixels and
                    // 75 as its arguments.
                    imageUrl = ImageUtil.xmTFSCompressWithQa(imageUrl, DensityUtil.dip2px(133), 75);
                    productImageView.setImageURI(imageUrl);
                }

                productNameView.setText(product.getName());
                productDescView.setText(product.getDesc());

                Float minPrice = product.getMinPrice();
                Float maxPrice = product.getMaxPrice();
                if (minPrice != null && maxPrice != null) {
                    // Only the minimum price is displayed, with two decimals, e.g. 1999.0 becomes
                    // "1999.00". If either bound is null, the price and unit views keep their
                    // previous text.
                    productPriceView.setText(String.format("%.2f", minPrice));

                    // Float.equals compares values: min 99.0 and max 99.0 show the plain yuan
                    // unit, while 99.0 and 199.0 show the "yuan and up" unit for a starting price.
                    if (!minPrice.equals(maxPrice)) {
                        productUnitView.setText("元起");
                    } else {
                        productUnitView.setText("元");
                    }
                }
                productDetailButton.setText(product.getButton());
                // The listener captures this product, so a later bind replaces it with the new
                // product.
                setOnClickListener(v -> dispatchAction(product));
            }
        }

    }

    private void doNothing() {

    }

    /**
     * A malformed action string is only logged through its stack trace, and the tap does nothing.
     * The context must be an AccountActivity, or the cast throws ClassCastException.
     */
    void dispatchAction(ForumRecommendProduct product) {
        String action = product.getAction();
        try {
            JSONObject obj = new JSONObject(action);
            DispatchActionEntity entity = new DispatchActionEntity(obj);
            Utils.DispatchAction.dispatch(entity, (AccountActivity) getContext());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
