/*
 * Shows a dialog with a grid of three share targets, WeChat, Moments and Weibo, and sends the
 * content stored for the tapped target through ShareUtil. One of the show overloads fills
 * customShareContent before the dialog appears. It either copies plain fields under every key,
 * parses a JSON payload in handlerJson, or stores common content with per-platform overrides. The
 * grid position picks a key (0 for wx, 1 for fc, 2 for wb); when that entry is missing, the tap
 * only closes the dialog.
 */
package com.xiaomi.bbs.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.adapter.BaseDataAdapter;
import com.xiaomi.bbs.share.ShareUtil;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.util.Utils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SharePopupWindow extends DialogFragment {
    private View rootView;
    /**
     * Changes which share calls run; in HD mode the WeChat and Moments shares are sent without an
     * icon.
     */
    private boolean HD_MODE;
    private ShareUtil shareUtil;

    /**
     * Holder for one platform's share fields. The fields are public and the grid click handler
     * reads them directly; any of them may be null or empty.
     */
    public static class ShareContent {
        public String content;
        public String title;
        public String url;
        public String icon;
        public String imgUrl;
        public Bitmap bitmap;

        public ShareContent(String content, String title, String url, String imgUrl, Bitmap bitmap, String icon) {
            this.content = content;
            this.title = title;
            this.url = url;
            this.imgUrl = imgUrl;
            this.bitmap = bitmap;
            this.icon = icon;
        }

        public String getContent() {
            return content;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public String getImgUrl() {
            return imgUrl;
        }


        public Bitmap getBitmap() {
            return bitmap;
        }

        public String getIcon() {
            return icon;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        @Override
        public String toString() {
            return "ShareContent{" +
                    "content='" + content + '\'' +
                    ", title='" + title + '\'' +
                    ", url='" + url + '\'' +
                    ", imgUrl='" + imgUrl + '\'' +
                    ", bitmap=" + bitmap +
                    ", icon='" + icon + '\'' +
                    '}';
        }
    }

    ;

    /**
     * Reads the data object and, for each of wx, wb and fc found in it, stores a ShareContent
     * built from its string fields; optString turns an absent field into an empty string. Keys
     * missing from data keep whatever was stored earlier. JSON that fails to parse is only logged
     * and leaves the map unchanged.
     */
    private void handlerJson(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONObject dataObject = jsonObject.optJSONObject("data");
            String[] keys = {"wx", "wb", "fc"};
            if (null != dataObject) {
                for (int i = 0; i < keys.length; i++) {
                    JSONObject object = dataObject.optJSONObject(keys[i]);
                    if (null != object) {
                        String content = object.optString("content");
                        String title = object.optString("title");
                        String url = object.optString("url");
                        String imgUrl = object.optString("imgUrl");
                        String icon = object.optString("icon");
                        if (TextUtils.isEmpty(icon))//如果json里没有图片传，则使用默认
                            icon = SHARE_DEFAULT_URL;
                        // Content from JSON never carries a bitmap, so null is passed for it.
                        ShareContent shareContent = new ShareContent(content, title, url, imgUrl, null, icon);
                        customShareContent.put(keys[i], shareContent);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private String jsonData;
    public static final String SHARE_DEFAULT_URL = "http://cdn.example/b2c-bbs-cms/2015/1106/20151106011508472.jpg";
    /**
     * Share content keyed by platform code (wx, fc, wb, qq, qz). Entries are replaced but never
     * cleared, so a reused dialog keeps any key that a later show call does not overwrite.
     */
    private HashMap<String, ShareContent> customShareContent = new HashMap<String, ShareContent>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window settings are applied before inflating: no title bar, a transparent window
        // background, and taps outside the dialog do not close it.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().setCanceledOnTouchOutside(false);
        // Inflated without a parent, so the layout root's own layout attributes are not applied.
        rootView = inflater.inflate(R.layout.share_popupwindow, null);
        initView();
        return rootView;
    }

    private void initView() {
        rootView.findViewById(R.id.share_popupwindow_close).setBackgroundDrawable(getResources().getDrawable(R.drawable.bbs_activity_submit_close));
        rootView.findViewById(R.id.share_popupwindow_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        GridView gv = (GridView) rootView.findViewById(R.id.share_grid_view);
        // The order here fixes each target's grid position, and the click handler's switch depends
        // on it; reordering or adding entries needs matching cases there.
        SHARE[] data = new SHARE[]{
                SHARE.WEIXIN,
                SHARE.CIRCLE,
                SHARE.WEIBO
        };
        mAdapter mAdapter = new mAdapter(getActivity());
        gv.setAdapter(mAdapter);
        mAdapter.updateData(new ArrayList<SHARE>(Arrays.asList(data)));
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 reads wx, 1 reads fc and 2 reads wb, matching the order of data
                // above.
                switch (position) {
                    case 0:
                        ShareContent content = customShareContent.get("wx");
                        if (content != null) {

                            if (HD_MODE) {
                                ShareUtil.shareToWeiXin(getActivity(), content.content, content.title, content.url, null);
                            } else {
                                shareUtil.shareToWeiXin(getActivity(), content.content, content.title, content.url, content.icon);
                            }
                        }
                        break;
                    case 1:
                        ShareContent circleContent = customShareContent.get("fc");
                        if (circleContent != null) {

                            if (HD_MODE) {
                                ShareUtil.shareToWXCircle(getActivity(), circleContent.content, circleContent.title, circleContent.url, null);
                            } else {
                                ShareUtil.shareToWXCircle(getActivity(), circleContent.content, circleContent.title, circleContent.url, circleContent.icon);
                            }
                        }
                        break;
                    case 2:
                        ShareContent weiboContent = customShareContent.get("wb");
                        if (weiboContent != null) {
                            if (HD_MODE) {
                                shareUtil.shareToWeibo(getActivity(), weiboContent.content, weiboContent.title, weiboContent.url, weiboContent.imgUrl);
                            } else {
                                shareUtil.shareToWeibo(getActivity(), weiboContent.content, weiboContent.title, weiboContent.url, weiboContent.imgUrl);
                            }
                        }
                        break;
                    default:
                        ToastUtil.show("暂时没有更多");
                }
                // Runs after every tap, whether or not content was found for the target.
                SharePopupWindow.this.dismiss();

            }
        });
    }

    /**
     * Switches HD mode on; setHD can set it either way. The flag is read when a target is tapped,
     * so changing it while the dialog is open affects the next tap.
     */
    public void hdMode() {
        this.HD_MODE = true;
    }

    public void setHD(boolean hd) {
        this.HD_MODE = hd;
    }

    /**
     * Stores a separate ShareContent with the same fields under each of five keys, replacing
     * anything stored before, and then shows the dialog.
     */
    public void show(FragmentManager manager, String tag, String content, String title, String url, String imgUrl, Bitmap bitmap, String icon) {
        String[] keys = {"wx", "wb", "fc", "qq", "qz"};
        for (String key : keys) {
            ShareContent shareContent = new ShareContent(content, title, url, imgUrl, bitmap, icon);
            customShareContent.put(key, shareContent);
        }
        show(manager, tag);
    }

    /**
     * Keys the payload lacks keep their older entries, and a payload that fails to parse still
     * shows the dialog.
     */
    public void show(FragmentManager manager, String tag, String jsonData) {
        this.jsonData = jsonData;
        handlerJson(jsonData);
        show(manager, tag);
    }

    /**
     * Each target carries a display title and a drawable resource name, which bindView resolves to
     * an id at bind time.
     */
    private enum SHARE {
        WEIXIN("微信", "share_icon_wx"),
        CIRCLE("朋友圈", "share_icon_fc"),
        WEIBO("新浪微博", "share_icon_wb"),
        QQ("QQ", "share_icon_qq"),
        QZONE("QQ空间", "share_icon_qz"),
        MORE("更多", "share_icon_more");

        private String title;
        private String icon;

        private SHARE(String title, String icon) {
            this.title = title;
            this.icon = icon;
        }

        public String getIcon() {
            return icon;
        }

        public String getTitle() {
            return title;
        }
    }

    private class mAdapter extends BaseDataAdapter<SHARE> {
        private LayoutInflater inflater;

        public mAdapter(Context context) {
            super(context);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View newView(Context context, int position, SHARE item, ViewGroup parent) {
            return inflater.inflate(R.layout.share_item, null);
        }

        @Override
        public void bindView(View view, int position, SHARE item) {

            // Resolves the drawable by name, e.g. share_icon_wx for WEIXIN, then sets the row's
            // title and icon.
            int rid = Utils.Resources.getDrawableId(SharePopupWindow.this.getContext(), item.getIcon());
            ((TextView) view.findViewById(com.xiaomi.passport.R.id.title)).setText(item.getTitle());
            ((ImageView) view.findViewById(R.id.icon)).setImageDrawable(SharePopupWindow.this.getContext().getResources().getDrawable(rid));
        }
    }

    /**
     * Encodes the bitmap as PNG, where the quality argument has no effect, and returns the bytes.
     * The bitmap must not be null. With needRecycle it is recycled after encoding and must not be
     * used again.
     */
    public static byte[] bmpToByteArray(Bitmap data, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        data.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            data.recycle();
        }

        // Taking the bytes after recycling is fine, because compress has already written them into
        // the stream.
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The common content goes under every key, then each platform's own content over it; shown
     * for the web page's share bridge.
     */
    public void show(FragmentManager manager, String tag, ShareContent content, java.util.Map<String, ShareContent> perPlatform) {
        // All five keys hold the same object, so changing one entry's fields changes them all.
        for (String key : new String[]{"wx", "wb", "fc", "qq", "qz"}) {
            customShareContent.put(key, content);
        }
        // perPlatform keys outside the five above are added as well, and a null value in it
        // replaces that key's common content, so tapping that target shares nothing. A null map
        // leaves the common content under every key.
        if (perPlatform != null) {
            customShareContent.putAll(perPlatform);
        }
        show(manager, tag);
    }
}
