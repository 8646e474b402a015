/*
 * Turns a link whose fragment has the form model/action into an in-app action: parse checks the
 * host against a domain allow-list, then builds a BbsUrl, whose constructor splits the fragment
 * and immediately dispatches it. Depending on the model, this opens a thread, a web page, a plugin
 * described by JSON, a VIEW intent or a parsed intent. The activity passed to parse is kept in a
 * static field that every dispatch branch uses to start activities, so parse must run before any
 * BbsUrl is built.
 */
package com.xiaomi.bbs.util;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.InflateException;

import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.activity.AccountActivity;
import com.xiaomi.bbs.activity.BbsWebActivity;
import com.xiaomi.bbs.activity.UIHelper;
import com.xiaomi.bbs.model.DispatchActionEntity;

import java.net.URL;
import java.net.URLDecoder;
import java.util.Locale;

import org.json.JSONObject;

public class BbsUrlAnalyzer {

    private static final String TAG = BbsUrlAnalyzer.class.getSimpleName();

    /**
     * Host suffixes accepted by isInWhiteList, matched either exactly or as a parent domain.
     */
    public static final String[] WHITE_LIST = {"xiaomi.cn", "mi.cn", "mi.com", "xiaomi.com", "forum.example"};

    /**
     * Set by each parse call and read by analyze; a later parse call replaces it for every
     * following dispatch.
     */
    private static AccountActivity activity;

    public static class BbsUrl {
        private String mAction;
        private String mProtocol;
        private String mHost;
        private int mPort;
        private String mPath;
        private String mQuery;
        private String mRef;

        private String mModel;

        private String url;

        private ContentValues contentValues;

        /**
         * Malformed URLs throw from new URL, and a missing or slash-less fragment throws from
         * splitModelAndAction; parse catches both and returns null, so nothing is dispatched.
         */
        public BbsUrl(String url) throws Exception {
            URL bbsUrl = new URL(url);
            mProtocol = bbsUrl.getProtocol();
            mHost = bbsUrl.getHost();
            mPort = bbsUrl.getPort();
            mPath = bbsUrl.getPath();
            mQuery = bbsUrl.getQuery();
            mRef = bbsUrl.getRef();

            this.url = url;

            contentValues = new ContentValues();

            // Must run before analyze, because every branch there reads mModel and mAction.
            splitModelAndAction();
            analyze();
        }

        /**
         * Models are compared ignoring case, and an unknown model does nothing. Errors from
         * parsing or launching are printed rather than thrown, so construction still succeeds.
         */
        private void analyze() {
            LogUtil.d(TAG, "analyzer run: " + toString());
            if ("thread".equalsIgnoreCase(getModel())) {
                LogUtil.d(TAG, "analyzer thread: " + getAction());
                // 帖子详情
                UIHelper.viewThread(activity, getAction(), "", "", 0);
            } else if ("url".equalsIgnoreCase(getModel())) {
                LogUtil.d(TAG, "analyzer url:" + getUrl());
                if ("mipop".equalsIgnoreCase(getAction())) {
                    // mipop浮层，打开对应的URL
                    Intent intent = new Intent(BbsApp.getContext(), BbsWebActivity.class);
                    // Passes the whole original URL, fragment included, to the web screen.
                    intent.putExtra("com.xiaomi.bbs.extra_bbs_url", getUrl());
                    activity.startActivity(intent);
                }
            } else if ("plugin".equalsIgnoreCase(getModel())) {
                LogUtil.d(TAG, "analyzer plugin:" + getAction());

                try {
                    // The action is percent-encoded JSON, for example %7B%7D decodes to {}.
                    String content = URLDecoder.decode(getAction(), "utf-8");
                    JSONObject jsonObject = new JSONObject(content);
                    Utils.DispatchAction.dispatch(new DispatchActionEntity(jsonObject), activity);
                } catch (InflateException e) {
                    ToastUtil.show("打开失败，请检查是否登录");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if ("actionview".equalsIgnoreCase(getModel())) {

                LogUtil.d(TAG, "analyzer actionview:" + getAction());
                try {
                    String content = URLDecoder.decode(getAction(), "utf-8");
                    JSONObject jsonObject = new JSONObject(content);
                    // optString returns "" for a missing key, so no uri means nothing is started,
                    // and no packagename leaves the target unrestricted.
                    String uri = jsonObject.optString("uri");
                    String packageName = jsonObject.optString("packagename");
                    if (!TextUtils.isEmpty(uri)) {
                        try {
                            Uri parsedUri = Uri.parse(uri);
                            Intent intentX = new Intent(Intent.ACTION_VIEW, parsedUri);
                            intentX.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            if (!TextUtils.isEmpty(packageName)) {
                                intentX.setPackage(packageName);
                            }
                            activity.startActivity(intentX);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("intent".equalsIgnoreCase(getModel())) {
                LogUtil.d(TAG, "analyzer intent:" + getAction());
                try {
                    String content = URLDecoder.decode(getAction(), "utf-8");
                    if (!TextUtils.isEmpty(content)) {
                        try {
                            // The decoded action is an intent URI string parsed by
                            // Intent.parseUri.
                            Intent intent = Intent.parseUri(content, 0);
                            // Adding the browsable category, clearing the component and selector,
                            // and removing the URI read/write grant flags means that only
                            // browsable activities found by intent resolution can receive the
                            // intent.
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);
                            intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * The fragment is split on '/': "thread/123" gives model "thread" and action "123", and
         * anything after a second slash is ignored. A null fragment throws NullPointerException,
         * and a fragment without a slash throws ArrayIndexOutOfBoundsException.
         */
        private void splitModelAndAction() {
            String[] array = mRef.split("/");
            mModel = array[0];
            mAction = array[1];
        }

        public String getProtocol() {
            return mProtocol;
        }

        public String getHost() {
            return mHost;
        }

        /**
         * Returns -1 when the URL names no port, as java.net.URL does.
         */
        public int getPort() {
            return mPort;
        }

        public String getPath() {
            return mPath;
        }

        public String getQuery() {
            return mQuery;
        }

        public String getRef() {
            return mRef;
        }

        public String getModel() {
            return mModel;
        }

        public String getAction() {
            return mAction;
        }

        public String getUrl() {
            return url;
        }

        @Override
        public String toString() {
            return "BbsUrl{" +
                    "mAction='" + mAction + '\'' +
                    ", mProtocol='" + mProtocol + '\'' +
                    ", mHost='" + mHost + '\'' +
                    ", mPort=" + mPort +
                    ", mPath='" + mPath + '\'' +
                    ", mQuery='" + mQuery + '\'' +
                    ", mRef='" + mRef + '\'' +
                    ", mModel='" + mModel + '\'' +
                    '}';
        }
    }

    /**
     * Returns null when the host is not allowed or construction throws. A non-null result has
     * already been dispatched.
     */
    public static BbsUrl parse(AccountActivity activity, String url) {
        LogUtil.d(TAG, "analyzer url:" + url);

        BbsUrlAnalyzer.activity = activity;

        BbsUrl bbsUrl = null;
        if (isInWhiteList(url)) {
            try {
                bbsUrl = new BbsUrl(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bbsUrl;
    }

    /**
     * Lowercases the host, then accepts it only if it equals an entry or ends with a dot plus that
     * entry. For example, a.forum.example matches via ".forum.example", but xforum.example does
     * not, since it neither equals the entry nor has the leading dot. Unparseable URLs and empty
     * hosts return false.
     */
    public static boolean isInWhiteList(String url) {
        String host;
        try {
            host = new URL(url).getHost();
        } catch (Exception e) {
            return false;
        }
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        host = host.toLowerCase(Locale.US);
        boolean in = false;
        for (String d : WHITE_LIST) {
            if (host.equals(d) || host.endsWith("." + d)) {
                in = true;
                break;
            }
        }
        return in;
    }
}
