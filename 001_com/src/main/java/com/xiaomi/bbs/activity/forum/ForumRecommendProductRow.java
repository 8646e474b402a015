/*
 * Shows the first recommended product of a thread content item as a card with image, name,
 * description, price, unit suffix and button label. bind fills the views from
 * wrap.content.getProducts(). A click anywhere on the row parses the product's action string as
 * JSON and hands it to Utils.DispatchAction.dispatch along with the hosting activity. Only
 * products.get(0) is used, so later entries are ignored. The row's Context must be an
 * AccountActivity, because the dispatch step casts it.
 */
package com.xiaomi.bbs.activity.forum;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.AccountActivity;
import com.xiaomi.bbs.activity.forum.model.ForumRecommendProduct;
import com.xiaomi.bbs.model.DispatchActionEntity;
import com.xiaomi.bbs.util.DensityUtil;
import com.xiaomi.bbs.util.ImageUtil;
import com.xiaomi.bbs.util.Utils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ForumRecommendProductRow  extends RelativeLayout implements ForumViewItem {
    private SimpleDraweeView productImage;
    private TextView productName;
    private TextView productDesc;
    private TextView productPrice;
    private TextView productUnit;
    private TextView  detailButton;

    public ForumRecommendProductRow(Context context) {
        this(context, null);
    }

    public ForumRecommendProductRow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForumRecommendProductRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.new_forum_viewer_recommend_product_item, this);
        productImage = (SimpleDraweeView) findViewById(R.id.productImg);
        productName = (TextView) findViewById(R.id.productName);

        productDesc = (TextView) findViewById(R.id.productDes);
        productPrice = (TextView) findViewById(R.id.productPriceView);
        productUnit = (TextView) findViewById(R.id.productUnit);

        detailButton = (TextView) findViewById(R.id.productDetailBtn);
    }

    @Override
    public void initLayout(int type, ForumRowFactory.ForumRowWrap wrap) {
        int padding = getResources().getDimensionPixelOffset(R.dimen.forumDefaultPadding);
        setPadding(padding, padding, padding, padding);
    }

    @Override
    public void bind(ForumRowFactory.ForumRowWrap wrap) {
        // A null wrap hides the row; a later wrap with products shows it again.
        if (wrap != null) {
            List<ForumRecommendProduct> products = wrap.content.getProducts();
            // A null or empty list returns without touching the views or the visibility, so the
            // row keeps whatever it showed before.
            if (products != null && !products.isEmpty()) {
                setVisibility(VISIBLE);
                ForumRecommendProduct product = products.get(0);
                String pic = product.getPic();
                // Picture values that are not network URLs, including null and empty, leave the
                // image view unchanged.
                if (URLUtil.isNetworkUrl(pic)) {
                    // Requests a compressed image from the image helper, sized to 133dp in pixels
                    // at quality 75, instead of the full-size original.
                    String imgUrl = ImageUtil.xmTFSCompressWithQa(pic, DensityUtil.dip2px(133), 75);
                    productImage.setImageURI(imgUrl);
                }

                productName.setText(product.getName());

                productDesc.setText(product.getDesc());

                Float minPrice = product.getMinPrice();
                Float maxPrice = product.getMaxPrice();

                // If either price is missing, both the price and unit views keep their earlier
                // text.
                if (minPrice != null && maxPrice != null) {
                    // Formats with two decimals, so 99.9 becomes "99.90"; only the minimum is
                    // shown, even for a price range.
                    productPrice.setText(String.format("%.2f", minPrice));
                    // This compares Float values, so equal prices show a plain unit and a
                    // price range shows the starting-price suffix.
                    if (minPrice.floatValue() == maxPrice.floatValue()) {
                        productUnit.setText("元");
                    } else {
                        productUnit.setText("元起");
                    }
                }

                detailButton.setText(product.getButton());

                // The lambda captures this product, and each bind replaces the earlier listener,
                // so a click always dispatches the product last bound.
                setOnClickListener(view -> onProductClick(product, view));
            }
        } else {
            setVisibility(View.GONE);
        }
    }

    final void onProductClick(ForumRecommendProduct product, View view) {
        dispatchAction(product);
    }

    private void doNothing() {

    }

    /**
     * Parses product.getAction() into a JSONObject, wraps it in DispatchActionEntity and
     * dispatches it. Malformed JSON is caught and only printed, so the click then has no visible
     * effect.
     */
    private void dispatchAction(ForumRecommendProduct product) {

        String action = product.getAction();
        try {
            JSONObject object = new JSONObject(action);
            DispatchActionEntity dActionEntity = new DispatchActionEntity(object);
            // This cast throws ClassCastException if the view was created with a context that is
            // not an AccountActivity.
            Utils.DispatchAction.dispatch(dActionEntity, (AccountActivity) getContext());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
