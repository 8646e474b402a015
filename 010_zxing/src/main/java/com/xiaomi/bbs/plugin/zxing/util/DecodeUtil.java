package com.xiaomi.bbs.plugin.zxing.util;

import com.xiaomi.bbs.activity.BaseActivity;
import com.xiaomi.bbs.activity.UIHelper;
import com.xiaomi.bbs.plugin.zxing.QRCodeType;
import com.xiaomi.bbs.plugin.zxing.ZxingResultFragment;
import com.xiaomi.bbs.util.BbsUrlAnalyzer;

/**
 * Acts on a scanned text by its kind: a forum thread opens in the thread screen, another forum
 * page in the web plug-in, a forum plug-in or app link goes to the app's link analyzer, and any
 * other address or text shows in the result dialog.
 */
public class DecodeUtil {

    private static final String RESULT_DIALOG_TAG = "zxing_result";

    public static void handleDecodeSuccess(BaseActivity activity, String result) {
        // NONE, which an empty or null text gives, falls to default and does nothing.
        QRCodeType type = QRCodeType.of(result);
        switch (type) {
            case THREAD_ID:
                // threadId gives null for a text that is not a thread link, so it is only called
                // for THREAD_ID.
                UIHelper.viewThread(activity, QRCodeType.threadId(result), "", "", 0);
                break;
            case BBS_URL:
                UIHelper.openWebView(activity, result);
                break;
            case PLUGIN:
            case INTENT:
                BbsUrlAnalyzer.parse(activity, result);
                break;
            case WEB_URL:
            case TEXT:
                // The tests find this dialog by RESULT_DIALOG_TAG; only WEB_URL shows it as a
                // link.
                new ZxingResultFragment.ZxingResultFragmentBuilder()
                        .setIsurl(type == QRCodeType.WEB_URL)
                        .setResult(result)
                        .create()
                        .show(activity.getSupportFragmentManager(), RESULT_DIALOG_TAG);
                break;
            default:
                break;
        }
    }
}
