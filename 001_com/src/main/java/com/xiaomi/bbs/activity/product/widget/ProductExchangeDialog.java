/*
 * Shows a centered dialog announcing a successful product exchange. The constructor inflates the
 * layout and looks up its views, and setData then fills them from an ExchangeResult and attaches
 * the close and action-button listeners. A click on the action button calls back into
 * dispatchAction, which parses the result's action as JSON, dispatches it and dismisses the
 * dialog.
 */
package com.xiaomi.bbs.activity.product.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.AccountActivity;
import com.xiaomi.bbs.activity.product.model.ExchangeResult;
import com.xiaomi.bbs.model.DispatchActionEntity;
import com.xiaomi.bbs.util.DensityUtil;
import com.xiaomi.bbs.util.ImageUtil;
import com.xiaomi.bbs.util.Utils;
import com.xiaomi.bbs.widget.dialog.SimpleDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductExchangeDialog extends SimpleDialog {

    private View dialogView;//layout view
    private View closeButton;//close button
    private SimpleDraweeView productImage;//product imageView;
    private TextView tipsView;//tipsView;
    private TextView button;
    private ExchangeResult exchangeResult;
    private Context context;

    /**
     * The context is kept for dispatchAction, which casts it to AccountActivity, so it must be one
     * or that cast throws ClassCastException.
     */
    public ProductExchangeDialog(@NonNull Context context) {
        super(context, Gravity.CENTER);
        this.context = context;
        dialogView = View.inflate(context, R.layout.product_exchange_success_dialog_layout, null);
        closeButton = dialogView.findViewById(R.id.close);
        productImage = (SimpleDraweeView) dialogView.findViewById(R.id.productImg);
        button = (TextView) dialogView.findViewById(R.id.button);
        tipsView = (TextView) dialogView.findViewById(R.id.tips);
        setContentView(dialogView);
    }

    /**
     * Call after construction; a null result leaves every view and listener untouched, so the
     * close button then does nothing.
     */
    public void setData(ExchangeResult exchangeResult) {
        this.exchangeResult = exchangeResult;
        if (exchangeResult != null) {
            closeButton.setOnClickListener(CloseClickListener.create(this));
            ExchangeResult.Data resultExchangeData = exchangeResult.getData();
            if (resultExchangeData != null) {
                String imageUrl = resultExchangeData.getGoodsIcon();
                // The icon is loaded only for an http or https URL, requested at 46dp converted to
                // pixels; otherwise the image view keeps its previous content.
                if (URLUtil.isNetworkUrl(imageUrl)) productImage.setImageURI(ImageUtil.xmTFSCompressWithQa(imageUrl, DensityUtil.dip2px(46f),75));
                tipsView.setText(String.format("恭喜你获得%s", resultExchangeData.getGoodsName()));
            }
            // Button text and listener are set even when data is null.
            button.setText(exchangeResult.getBtnTxt());
            button.setOnClickListener(ButtonClickListener.create(this, exchangeResult));
        }
    }

    /**
     * On JSONException the dialog stays open and the error is only printed. A null action string
     * only dismisses the dialog.
     */
    final void dispatchAction(String action) {
        if (action == null) {
            dismiss();
            return;
        }
        try {
            JSONObject actionObject = new JSONObject(action);
            DispatchActionEntity dispatchActionEntity = new DispatchActionEntity(actionObject);
            // Without an action_type nothing is dispatched, but the dialog is still dismissed.
            if (dispatchActionEntity != null && dispatchActionEntity.action_type != null) {
                Utils.DispatchAction.dispatch(dispatchActionEntity, (AccountActivity) context);
            }
            dismiss();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
