/*
 * Static entry points for sharing: direct sends to Weibo and to WeChat chat or Moments, building
 * the ordered entry list for the dialog's top row, opening ShareDialog, and sending plain text
 * through the system chooser. The list from getShareList matches the shareList parameter of
 * showShareDialog.
 */
package com.xiaomi.bbs.share;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.share.shareplatforms.ShareEntry;
import com.xiaomi.bbs.share.shareplatforms.ShareEssayEntry;
import com.xiaomi.bbs.share.shareplatforms.ShareMoreEntry;
import com.xiaomi.bbs.share.shareplatforms.ShareWechatEntry;
import com.xiaomi.bbs.share.shareplatforms.ShareWeiBoEntry;

import java.util.ArrayList;
import java.util.List;

public class ShareUtil {

    public static void shareToWeibo(Context context,String uid,String tid, String content,String imageUrl) {
        // Passes the thread id, content and image URL to ShareWeiBoEntry.
        ShareWeiBoEntry.shareToWeiBo(context, tid, content, imageUrl);
    }

    public static void shareToWeiXin(Context context,String uid,String tid, String content,String imageUrl) {
        // WXSceneSession sends to a WeChat chat; shareToWXCircle below uses WXSceneTimeline, which
        // posts to Moments.
        ShareWechatEntry.shareToWX(context, tid,content,imageUrl, null, SendMessageToWX.Req.WXSceneSession);
    }

    public static void shareToWXCircle(Context context,String uid,String tid, String content,String imageUrl) {
        ShareWechatEntry.shareToWX(context, tid,content,imageUrl, null, SendMessageToWX.Req.WXSceneTimeline);
    }

    /**
     * Order sets the top row: the essay entry first, then whatever ShareEntry.resolveEntry yields
     * for the thread link, then the "more" entry last; description is passed for several of the
     * text arguments.
     */
    public static List<ShareEntry> getShareList(Context context, String imageUrl, String description, String authorId,String tid) {
        List<ShareEntry> list = new ArrayList<>();

        list.add(new ShareEssayEntry("微贴", ContextCompat.getDrawable(context, R.drawable.publish_essay_icon_bold), description, imageUrl));
        // the platforms' entries send the thread's own link with its title and picture
        list.addAll(ShareEntry.resolveEntry(context, String.format("http://forum.example/t-%s", tid), description, imageUrl, description));
        list.add(new ShareMoreEntry(context.getString(R.string.share_more), ContextCompat.getDrawable(context, R.drawable.share_more), description, tid));

        return list;
    }

    /*
    * 弹出底部分享列表
     */
    public static void showShareDialog(Context context, String uid,  String tid,String shareDesctiption, boolean isCollected, boolean isDigested, boolean stick, boolean isManageHidden, boolean showReport,List<ShareEntry>shareList ) {
        // setData builds the rows, so it runs before show; uid becomes the author id compared
        // against the logged-in user.
        ShareDialog dialog = new ShareDialog(context);
        dialog.setData(tid, isCollected,isDigested, stick,uid,shareDesctiption, isManageHidden,showReport,shareList);
        dialog.show();
    }

    /**
     * 直接分享一段文本
     * @param context
     * @param text 待分享文本
     * @param topicId
     */
    public static void shareInPlainText(Context context, String text, String topicId) {
        // Fills the format_share_topic string resource with the text and the topic id.
        String sendText = context.getString(R.string.format_share_topic, text, topicId);
        Intent sendIntent = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, sendText)
                .setType("text/plain");
        // No chooser title is given, so the system shows its default heading.
        context.startActivity(Intent.createChooser(sendIntent, null));
    }

    /**
     * Callback for a share's outcome, each method receiving a string.
     */
    public interface ShareListener {
        void onResult(String result);

        void onError(String message);

        void onCancel(String message);
    }
}
