/*
 * Builds Spannable text for forum screens: score lines, linkified post bodies, clickable user
 * lists, colored labels, and list titles or user names followed by inline icons. Every icon is a
 * one-character placeholder string carrying a CenteredImageSpan, appended after optional spaces,
 * so callers receive one builder ready for a TextView. The private append helpers are shared by
 * the title and user-name builders, and several public overloads forward to a fuller variant with
 * default arguments. addSpannable2Tv differs from the rest: it writes into the TextView itself and
 * installs click, movement and long-press handling.
 */
package com.xiaomi.bbs.widget.richtext;

import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.BaseActivity;
import com.xiaomi.bbs.activity.UIHelper;
import com.xiaomi.bbs.model.BbsPostInfo;
import com.xiaomi.bbs.model.BbsThreadDetailInfo;
import com.xiaomi.bbs.model.CmsMainEntity;
import com.xiaomi.bbs.model.BbsUserInfoDetail;
import com.xiaomi.bbs.plugin.PluginV2SilentUtil;
import com.xiaomi.bbs.util.Device;
import com.xiaomi.bbs.util.MLLinkify;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.util.Utils;
import com.xiaomi.bbs.widget.CenteredImageSpan;
import com.xiaomi.bbs.widget.MLLinkMovementMethod;
import com.xiaomi.bbs.widget.MLURLSpan;
import com.xiaomi.bbs.widget.smiley.SmileyParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 生成富文本的工具类
 */
public class RichTextUtil {

    /**
     * A clicked URL containing either thread prefix is treated as a thread link, and both prefixes
     * are stripped from it to leave the thread id.
     */
    public static final String THREAD_PREF1 = "http://bbs.forum.example/t-";
    public static final String THREAD_PREF2 = "http://bbs.forum.example/thread/index/tid/";

    public static final String USER_PREF1 = "http://bbs.forum.example/u-detail-";
    public static final String USER_PREF2 = "http://bbs.forum.example/user/detail/miid/";
    public static final String USER_PREF3 = "bbs.forum.example/u-detail-";

    public static final String QANDA_PREF1 = "http://api.community.example/url/wenda-";

    /**
     * Scores above zero get a plus sign and the red color; zero and below keep their plain text in
     * green. The color span length is the digit count of the absolute score plus two. For 5 the
     * text is "+5, " and the span covers "+5,"; for -12 it is "-12, " and covers "-12,"; for 0 it
     * is "0, " and covers all three characters. The user name follows with no color span.
     */
    public static SpannableStringBuilder getRateListItemSpan(Context context, String userName,int score) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        String showMessage = String.valueOf(score);
        int color = context.getResources().getColor(R.color.g_green);

        if (score > 0) {
            color = context.getResources().getColor(R.color.g_red);
            showMessage = String.format("+%d", score);
        }

        SpannableString infoSS = new SpannableString(showMessage + ", ");
        infoSS.setSpan(new ForegroundColorSpan(color), 0, String.valueOf(Math.abs(score)).length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ssb.append(infoSS);
        ssb.append(userName);

        return ssb;
    }

    /**
     * Linkifies rawString and gives each resulting MLURLSpan a click handler chosen by its scheme.
     * It then shows the text in tv with link navigation and copy on long press. URLSpans of any
     * other type keep their own behaviour.
     */
    public static void addSpannable2Tv(final FragmentActivity activity, TextView tv, String rawString) {
        Spannable spannableString = new SpannableStringBuilder(rawString);
        MLLinkify.addLinks(spannableString, 31, null);

        for (URLSpan urlSpan : spannableString.getSpans(0, spannableString.length(), URLSpan.class)) {
            if (!(urlSpan instanceof MLURLSpan)) {
                continue;
            }

            final MLURLSpan mlurlSpan = (MLURLSpan) urlSpan;
            final Uri uri = Uri.parse(mlurlSpan.getURL());
            final List<String> mMatchedStrings = new ArrayList<>();
            if (uri != null) {
                String scheme = uri.getScheme();
                if (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https") ||
                        scheme.equalsIgnoreCase("rtsp")) {
                    if (!mMatchedStrings.contains(uri.toString())) {
                        mMatchedStrings.add(uri.toString());
                    }

                    // Thread links open the in-app thread view, and .mp4 links try an external
                    // player. Every other web link opens the plugin screen with the URL under
                    // "root_url". That includes an .mp4 link whose player launch threw.
                    mlurlSpan.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            String rootUrl = mlurlSpan.getURL();
                            if ((!TextUtils.isEmpty(rootUrl) && (rootUrl.contains(THREAD_PREF1) || rootUrl.contains(THREAD_PREF2)))) {
                                // For a URL that is THREAD_PREF1 followed by 4567, tid becomes
                                // "4567". Only the prefixes are removed, so anything after the id
                                // stays in tid.
                                String tid = rootUrl.replace(THREAD_PREF1, "").replace(THREAD_PREF2, "");
                                UIHelper.viewThread(activity, tid, "", "", 0);
                                return;
                            } else {

                                // .mp4 links are opened in an external player
                                if (!TextUtils.isEmpty(rootUrl) && rootUrl.endsWith(".mp4")) {
                                    try {
                                        // When no app can play video/mp4 this call throws, and the
                                        // catch lets control fall through to the plugin screen
                                        // instead of returning.
                                        openWithOutPlayer(activity, rootUrl);
                                        return;
                                    } catch(Exception e) {
                                        e.printStackTrace();
                                    }

                                }

                                Bundle extBundle = new Bundle();
                                extBundle.putString("root_url", rootUrl);
                                new UIHelper.PluginBuilder("500001", 5).withExtBundle(extBundle).startActivity(activity);
                            }

                        }
                    });

                } else if (scheme.equalsIgnoreCase("mailto")) {
                    if (!mMatchedStrings.contains(uri.toString())) {
                        mMatchedStrings.add(uri.toString());
                    }
                    mlurlSpan.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (uri != null && mMatchedStrings != null && !mMatchedStrings.isEmpty()) {
                                // The mailto URI is rebuilt from the scheme-specific part, so only
                                // the address portion of the link reaches the mail app. The extra
                                // tags the intent with this app's package name.
                                final Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("mailto:" + uri.getSchemeSpecificPart()));
                                intent.putExtra(Browser.EXTRA_APPLICATION_ID, activity.getPackageName());

                                try {
                                    activity.startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    // Reached when no installed app handles the mailto intent.
                                    ToastUtil.show(R.string.no_email_client);
                                }
                            }
                        }
                    });
                }
            }
        }

        // The text goes through SmileyParser rather than straight into tv. The movement method set
        // next lets taps reach the clickable spans; without it the listeners above are never
        // called.
        SmileyParser.setText(tv, spannableString);
        tv.setMovementMethod(MLLinkMovementMethod.getInstance());
        tv.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                TextView tv = (TextView) v;
                CharSequence text = tv.getText();
                // The whole text is copied as a plain string, so spans are dropped. Returning
                // false leaves the long press unconsumed.
                copyToClipboard(activity, text.toString());
                return false;
            }

        });

    }

    public static void addSpannable2Tv(final FragmentActivity activity, TextView tv, BbsThreadDetailInfo.MsgFrag mMsgFrag) {
        // Surrounding whitespace is trimmed before linkifying; mMsgFrag and its content must not
        // be null.
        addSpannable2Tv(activity, tv, mMsgFrag.content.trim());
    }

    /**
     * 用外部播放器打开视频
     */
    private static void openWithOutPlayer(FragmentActivity activity, String uri) {
        // NEW_TASK is added to the intent. Data and MIME type are set in one call because setData
        // and setType each clear the other.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.parse(uri), "video/mp4");
        activity.startActivity(intent);
    }

    private static void copyToClipboard(FragmentActivity activity, String string) {
        // The clipboard gets the text, then a confirmation toast is shown.
        ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(string);
        ToastUtil.show(activity, "已复制到剪贴板");
    }

    public static SpannableStringBuilder getBbsActivityAllPassedUsers(final String tid, final BaseActivity activity,
                                                                      String pre, String main, final int color) {

        // Returns pre as plain text followed by main as a colored, non-underlined clickable span.
        // Tapping main puts tid in a Bundle and runs a silent plugin check against a URL that
        // embeds Device.BBS_VERSION.
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        SpannableString mainSS = new SpannableString(main);
        NoLineClickSpan nlcs = new NoLineClickSpan(color) {
            @Override
            public void onClick(View widget) {
                Bundle bundle = new Bundle();
                bundle.putString("extra_bbs_tid", tid);
                String url3V4 = String.format("%s/pv/%d", "https://api.forum.example/bbsapp/forum/submodule/v/4/plugin/14",
                        Device.BBS_VERSION);
                PluginV2SilentUtil.slientCheck(url3V4, bundle, activity);
            }
        };

        // INCLUSIVE_EXCLUSIVE means text later inserted at the start of main joins the clickable
        // range, while text inserted at its end does not.
        mainSS.setSpan(nlcs, 0, main.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb.append(pre);
        ssb.append(mainSS);
        return ssb;
    }

    public static SpannableString getPhotoViewerPointerText(String text, int color, final int px) {
        SpannableString selector = new SpannableString(text);
        selector.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // This one-argument AbsoluteSizeSpan takes px as raw pixels, unlike coloredText.
        selector.setSpan(new AbsoluteSizeSpan(px), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return selector;
    }

    public static SpannableString getNewsReaderAndListPostType(String text, int color) {
        SpannableString selector = new SpannableString(text);
        selector.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return selector;
    }

    public static SpannableStringBuilder getNewsListItemAuthor(Context context, String author, int vip, int vipLevel) {
        // Gives the author name and a space, then the VIP level icon when vip and vipLevel
        // qualify.
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(author);
        ssb.append(" ");
        appendVipLevelImage(context, vip, vipLevel, ssb);
        return ssb;
    }

    /**
     * @param digest    1-3 时显示“精”图标（置顶时不显示）
     * @param stampType 7-爆料、 8-分享、 9-官方、
     *                  10-精、 12-热、
     *                  13-荐、  20-AD
     */
    public static SpannableStringBuilder getNewsListItemTitle(Context context, String title, int isTop, int digest, int stampType) {
        // Pieces are appended in a fixed order: title, top icon or digest icon, optional stamp,
        // then a trailing space, with a space before each icon. For example, title "Hi" with isTop
        // 1, digest 2 and stampType 9 gives "Hi", space, top icon, space, official stamp, space.
        // The digest icon is skipped because temp was set by the top mark.
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(title);

        boolean temp = false;
        if (isTop > 0) {
            ssb.append(" ");

            SpannableString imgSS = new SpannableString("d");
            imgSS.setSpan(new CenteredImageSpan(context, R.drawable.post_top),
                    0, "d".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append(imgSS);
            temp = true;
        }

        if (!temp && digest >= 1 && digest <= 3) {
            ssb.append(" ");

            SpannableString imgSS = new SpannableString("d");
            int icon = R.drawable.cms_jing;
            // Digest values 1 to 3 all keep the same cms_jing icon, since the switch never changes
            // icon.
            switch (digest) {
                default:
                    break;
            }
            imgSS.setSpan(new CenteredImageSpan(context, icon),
                    0, "d".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            ssb.append(imgSS);
        }

        // Stamp types not listed, such as 0 or 11, add nothing before the trailing space.
        switch (stampType) {
            case 7:
                appendStamp(context, R.drawable.cms_baoliao, ssb);
                break;
            case 8:
                appendStamp(context, R.drawable.cms_fenxiang, ssb);
                break;
            case 9: //官方
                appendStamp(context, R.drawable.cms_guanfang, ssb);
                break;
            case 10: //精
                appendStamp(context, R.drawable.cms_jing, ssb);
                break;
            case 12: //热
                appendStamp(context, R.drawable.cms_re, ssb);
                break;
            case 13: //荐
                appendStamp(context, R.drawable.cms_jian, ssb);
                break;
            case 20:
                appendStamp(context, R.drawable.cms_ad, ssb);
                break;
            default:
                break;
        }

        ssb.append(" ");

        return ssb;
    }

    private static void appendStamp(Context context, @DrawableRes int stampDrawableId,
                                    SpannableStringBuilder ssb) {
        // Each stamp is a space followed by a one-character placeholder carrying the stamp image.
        ssb.append(" ");
        SpannableString imgSS = new SpannableString("d");
        imgSS.setSpan(new CenteredImageSpan(context, stampDrawableId),
                0, "d".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(imgSS);
    }

    public static SpannableStringBuilder getNewsListItemTitle(Context context, String title, BbsPostInfo postInfo) {
        // Follows the same top and digest rules as the int overload, reading both values from
        // postInfo, but adds no stamp. postInfo must not be null.
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(title);

        boolean temp = false;
        if (postInfo.getTop() > 0) {
            ssb.append(" ");

            SpannableString imgSS = new SpannableString("d");
            imgSS.setSpan(new CenteredImageSpan(context, R.drawable.post_top),
                    0, "d".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append(imgSS);
            temp = true;
        }

        if (!temp && postInfo.getDigest() >= 1 && postInfo.getDigest() <= 3) {
            ssb.append(" ");

            SpannableString imgSS = new SpannableString("d");
            int icon = R.drawable.cms_jing;
            switch (postInfo.getDigest()) {
                default:
                    break;
            }
            imgSS.setSpan(new CenteredImageSpan(context, icon),
                    0, "d".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            ssb.append(imgSS);
        }

        ssb.append(" ");

        return ssb;
    }

    /**
     * Same as the BbsPostInfo overload, for a CMS entry: its top and digest marks, no stamp.
     */
    public static SpannableStringBuilder getNewsListItemTitle(Context context, String title, CmsMainEntity entity) {
        return getNewsListItemTitle(context, title, entity.getTop(), entity.getDigest(), 0);
    }

    public static SpannableString coloredText(String title, int color, int px) {
        SpannableString selector = new SpannableString(title);
        selector.setSpan(new ForegroundColorSpan(color), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Passing true makes AbsoluteSizeSpan read px as density-independent pixels, not raw
        // pixels, despite the parameter name.
        selector.setSpan(new AbsoluteSizeSpan(px, true), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return selector;
    }

    public static Spannable getMsgReaded(int color, String content) {
        // For content "Hi" the text is "Hi New", and both spans cover offsets 3 to 6, which is
        // exactly "New". The foreground is the fixed color -1 and the background is the given
        // color.
        Spannable spn = new SpannableString(content + " New");
        spn.setSpan(new ForegroundColorSpan(-1), content.length() + 1,
                content.length() + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spn.setSpan(new BackgroundColorSpan(color), content.length() + 1,
                content.length() + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spn;
    }

    @NonNull
    public static SpannableStringBuilder getUserHeadSpan(Context context, BbsUserInfoDetail userInfo, boolean isSeKeyExit) {
        SpannableStringBuilder userNameBuilder = new SpannableStringBuilder();
        userNameBuilder.append(userInfo.username);

        int imagePosition;
        // With isSeKeyExit the name ends in a newline and imagePosition starts at 0, so the first
        // icon starts the new line without leading spaces. Otherwise it starts at 1, and every
        // icon gets two spaces before it.
        if (isSeKeyExit) {
            userNameBuilder.append("\n");
            imagePosition = 0;
        } else {
            imagePosition = 1;
        }
        if (userInfo.gender != 0) {
            // Gender 1 shows the male icon and any other non-zero value shows the female icon; 0
            // shows none.
            int genderIconId = userInfo.gender == 1 ? R.drawable.male_icon : R.drawable.female_icon;

            //4、添加性别图片
            appendImage(context, userNameBuilder, genderIconId, imagePosition != 0);
            imagePosition++;
        }
        if (userInfo.isAuthUser) {
            //5、添加认证图片
            imagePosition++;
            // imagePosition is already incremented before this call, so beSpace is true here even
            // when this is the first icon after the newline. For example, isSeKeyExit true, gender
            // 0 and an auth user move imagePosition from 0 to 1, and the auth icon gets leading
            // spaces.
            appendImage(context, userNameBuilder, R.drawable.auth_icon, imagePosition != 0);
            imagePosition++;
        }

        //6、添加用户群组图片
        String groupTitle = userInfo.groupTitle;
        // Passes -1 as the image span's maxWidth, not the Integer.MAX_VALUE that the shorter
        // overload supplies.
        appendGroupTitleImage(context, groupTitle, userNameBuilder, imagePosition != 0, -1);

        return userNameBuilder;
    }

    /**
     * When beSpace is true, two spaces go in before the placeholder. maxWidth is handed to the
     * three-argument CenteredImageSpan constructor.
     */
    private static void appendImage(Context context, SpannableStringBuilder title, int imageId, boolean beSpace, int maxWidth) {
        SpannableString imgSS = new SpannableString("d");
        imgSS.setSpan(new CenteredImageSpan(context, imageId, maxWidth),
                0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (beSpace) {
            title.append("  ");
        }

        title.append(imgSS);
    }

    private static void appendImage(Context context, SpannableStringBuilder title, int imageId, boolean beSpace) {
        SpannableString imgSS = new SpannableString("d");
        imgSS.setSpan(new CenteredImageSpan(context, imageId),
                0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (beSpace) {
            title.append("  ");
        }

        title.append(imgSS);
    }

    private static void appendImage(Context context, SpannableStringBuilder title, int imageId) {
        // This shortest form always adds the two leading spaces.
        appendImage(context, title, imageId, true);
    }

    private static void appendGroupTitleImage(Context context, String groupTitle, SpannableStringBuilder builder, boolean beSpace) {
        appendGroupTitleImage(context, groupTitle, builder, beSpace, Integer.MAX_VALUE);
    }

    private static void appendGroupTitleImage(Context context, String groupTitle, SpannableStringBuilder builder, boolean beSpace, int maxWidth) {
        // The drawable is found by position: the title's index in R.array.bbs_group_titles plus
        // one gives the name suffix, so the first entry maps to "group_title_1". A null, empty or
        // unlisted title appends nothing, not even the spaces.
        if (!TextUtils.isEmpty(groupTitle)) {
            String[] groupTitles = context.getResources().getStringArray(R.array.bbs_group_titles);
            int index = Arrays.asList(groupTitles).indexOf(groupTitle);
            if (index != -1) {
                int id = index + 1;
                String drawableName = "group_title_" + id;
                int titleImageId = Utils.Resources.getDrawableId(context, drawableName);
                appendImage(context, builder, titleImageId, beSpace, maxWidth);
            }
        }
    }

    private static void appendGroupTitleImage(Context context, String groupTitle, SpannableStringBuilder builder) {
        appendGroupTitleImage(context, groupTitle, builder, true);
    }

    private static void appendVipLevelImage(Context context, int vip, int vipLevel, SpannableStringBuilder userNameBuilder) {
        SpannableString ss = new SpannableString("u");
        // An icon appears only when vip is 2 and vipLevel is above 2. Level 5, for example,
        // resolves the drawable named "user_bbs_level5"; otherwise the builder is unchanged.
        if (vip == 2 && vipLevel > 2) {
            int icon_resource_id = Utils.Resources.getDrawableId(context, "user_bbs_level" + vipLevel);
            ss.setSpan(new CenteredImageSpan(context, icon_resource_id),
                    0, "u".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            userNameBuilder.append(ss);
        }
    }

    public static SpannableStringBuilder getReplyItemUserName(Context context, String username, int vip, int vipLevel,
                                                              String groupTitle) {
        // Produces the name and a space, then the VIP icon if it qualifies. Last comes the group
        // title icon with two leading spaces and the Integer.MAX_VALUE width from the overload
        // chain.
        SpannableStringBuilder userNameBuilder = new SpannableStringBuilder();
        userNameBuilder.append(username);
        userNameBuilder.append(" ");

        appendVipLevelImage(context, vip, vipLevel, userNameBuilder);

        appendGroupTitleImage(context, groupTitle, userNameBuilder);

        return userNameBuilder;
    }

    public static SpannableStringBuilder getEssayAuthorUserName(Context context, String username, String groupTitle) {
        // Produces the name and a space, then the group title icon with the same defaults as in
        // reply items.
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(username).append(" ");
        appendGroupTitleImage(context, groupTitle, ssb);
        return ssb;
    }

}
