/*
 * A clickable text span that draws as an underlined link in the hyperlink colour and, when tapped,
 * opens a web page inside the app. The click starts a host activity, PadDialogActivity on pads and
 * CommonActivity otherwise. Extras tell that activity which fragment to show and pass the URL and
 * title as the fragment's arguments.
 */
package com.xiaomi.payment.component;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.xiaomi.payment.R;
import com.xiaomi.payment.data.PaymentUtils;
import com.xiaomi.payment.ui.CommonActivity;
import com.xiaomi.payment.ui.PadDialogActivity;
import com.xiaomi.payment.ui.webview.WebFragment;

public class IntentSpan extends ClickableSpan {

    private Context mContext;
    private String mLinkUrl;
    private String mLinkWebTitle;

    public IntentSpan(Context context, String linkUrl, String linkWebtitle) {
        mContext = context;
        mLinkUrl = linkUrl;
        mLinkWebTitle = linkWebtitle;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(true);
        ds.setColor(mContext.getResources().getColor(
                R.color.mibi_hyperlink_text_color));
    }

    @Override
    public void onClick(View widget) {
        Intent intent;
        if (PaymentUtils.isPad()) {
            intent = new Intent(mContext, PadDialogActivity.class);
        } else {
            intent = new Intent(mContext, CommonActivity.class);
        }

        // The URL and title travel in a Bundle nested under payment_fragment_arguments, next to
        // the fragment's class name.
        Bundle args = new Bundle();
        args.putString("payment_url", mLinkUrl);
        args.putString("payment_web_title", mLinkWebTitle);

        intent.putExtra("payment_fragment", WebFragment.class.getName());
        intent.putExtra("payment_fragment_arguments", args);

        mContext.startActivity(intent);
    }
}
