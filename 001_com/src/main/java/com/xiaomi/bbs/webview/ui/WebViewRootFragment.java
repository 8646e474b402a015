/*
 * Hosts a web page and turns the named events that its script sends into native actions on the
 * hosting activity. At creation it reads the start URL and the cache choice from the argument
 * bundle, sets up the page, and registers a fixed list of event executors. Each incoming event is
 * run on the UI thread: a matching executor handles it first, and only unmatched events reach the
 * built-in menu, jump and clipboard cases. Menu state (icon, right-hand text and the intent both
 * launch) is kept in fields and reset before each new menu setup. Payloads are JSON objects whose
 * "ext" entries become the extras of a plugin launch.
 */
package com.xiaomi.bbs.webview.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.xiaomi.bbs.activity.BaseActivity;
import com.xiaomi.bbs.activity.UIHelper;
import com.xiaomi.bbs.model.BbsUserInfoDetail;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.webview.executor.ApiExecutor;
import com.xiaomi.bbs.webview.executor.ControllerExecutor;
import com.xiaomi.bbs.webview.executor.EventExecutor;
import com.xiaomi.bbs.webview.executor.ShareExecutor;
import com.xiaomi.bbs.webview.executor.ThreadExecutor;
import com.xiaomi.bbs.webview.executor.TransferExecutor;
import com.xiaomi.bbs.webview.executor.WxPayExecutor;
import com.xiaomi.bbs.webview.util.BitmapUtils;
import com.xiaomi.bbs.xmsf.account.LoginManager;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Web fragment that routes page events to executors and built-in handlers, and answers provider
 * queries from the page.
 */
public class WebViewRootFragment extends WebFragment {
    private BaseActivity activity;

    private static final Gson gson = new Gson();
    /**
     * Intent launched by both the menu icon and the right-hand text, rebuilt on each "setup_menu"
     * event that carries text or an icon.
     */
    private Intent menuIntent;
    /**
     * Drawable id for the menu icon; the icon is shown only when it is positive, and -1 marks a
     * cleared menu.
     */
    private int menuIconRes;
    private String rightText;

    private final String hideMenuEvent = "hide_menu";
    private final String setupMenuEvent = "setup_menu";
    private final String jumpEvent = "jump";
    private final String copyToClipboardEvent = "copyToClipboard";
    /**
     * Checked in insertion order by handleEvent, so the first executor whose event name matches
     * wins; set to null in onDestroy.
     */
    private List<EventExecutor> executors = new ArrayList<EventExecutor>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // initWebSettings must run before loadUrl because it is what sets mRootUrl from the
        // arguments. On a first creation menuIconRes is 0 and rightText is null, so both setup
        // calls show nothing, and resetMenu then hides both views.
        super.onActivityCreated(savedInstanceState);
        initWebSettings();
        loadUrl(mRootUrl);
        activity = (BaseActivity) getActivity();
        activity.canSlideFinish(false);
        setupMenuIcon();
        setupRightText();
        resetMenu();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Executors are built after super.onCreateView, so they receive the WebView created there.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        executors.add(new ShareExecutor(this, mWebView));
        executors.add(new ApiExecutor(this, mWebView));
        executors.add(new ThreadExecutor(this, mWebView));
        executors.add(new TransferExecutor(this, mWebView));
        executors.add(new ControllerExecutor(this, mWebView));
        executors.add(new WxPayExecutor(this, mWebView));
        return v;
    }

    /**
     * Hides both toolbar controls and clears their state, so a later setup starts from nothing.
     */
    private void resetMenu() {
        activity.getMenuIv().setVisibility(View.GONE);
        activity.getRightTv().setVisibility(View.GONE);
        menuIconRes = -1;
        rightText = null;
    }

    private void setupMenuIcon() {
        // Zero, the value getIdentifier returns for an unknown name, also fails this test, so an
        // unknown icon name leaves the icon hidden.
        if (menuIconRes > 0) {
            setMenuIcon(menuIconRes);
            ImageView menu = activity.getMenuIv();
            menu.setVisibility(View.VISIBLE);
            menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchPlugin(menuIntent);
                }
            });
        }
    }

    /**
     * Expects the plugin id under "extra_plugin_id" and the extras bundle under
     * "extra_string_array", which is how PluginPayload.toIntent fills the intent. Any exception
     * during launch becomes a toast instead of a crash, and a null intent gives a different toast.
     */
    private void launchPlugin(Intent intent) {
        if (intent != null) {
            try {
                UIHelper.PluginBuilder builder = new UIHelper.PluginBuilder(intent.getStringExtra("extra_plugin_id"),
                        3);
                builder.withExtBundle(intent.getBundleExtra("extra_string_array")).startActivity(getContext());
            } catch (Exception e) {
                ToastUtil.show("无法跳转，请尝试升级app");
            }
        } else {
            ToastUtil.show("错误的参数");
        }
    }

    /**
     * Scales the drawable to 50 by 50 dp before handing it to the activity.
     */
    private void setMenuIcon(int icon) {
        activity.setMenuBitmap(BitmapUtils.getThumbBitmap(getActivity(), icon, 50, 50));
    }

    private void setupRightText() {
        if (!TextUtils.isEmpty(rightText)) {
            TextView textView = activity.getRightTv();
            textView.setVisibility(View.VISIBLE);
            textView.setText(rightText);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchPlugin(menuIntent);
                }
            });
        }
    }

    private void initWebSettings() {
        // Both the arguments and the nested "extra_string_array" bundle must be present; a missing
        // root_url falls back to a fixed error page and caching defaults to on.
        Bundle args = getArguments();
        Bundle stringBundle = args.getBundle("extra_string_array");
        mRootUrl = stringBundle.getString("root_url", "http://forum.example/error.html");
        boolean webviewCache = stringBundle.getBoolean("webview_cache", true);
        WebSettings settings = mWebView.getSettings();

        // With caching on, the normal cache mode plus app cache and DOM storage are used; with it
        // off, every load goes to the network.
        if (webviewCache) {
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            configureAppCache(settings);
            configureDOMStorage(settings);
        } else {
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
    }

    @Override
    public boolean handleEvent(final String event, final String data) {
        if (event != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked before the executor list is touched, because the runnable may run
                    // after the fragment has been detached or destroyed.
                    if (!isActivityAlive()) {
                        return;
                    }
                    for (EventExecutor executor : executors) {
                        if (TextUtils.equals(executor.eventName(), event)) {
                            executor.exec(data);
                            return;
                        }
                    }

                    if (hideMenuEvent.equals(event)) {
                        resetMenu();
                    } else if (setupMenuEvent.equals(event)) {
                        // A new menu setup always clears the old one first. Text is applied before
                        // the icon, so when the payload has both, both controls show and launch
                        // the same intent.
                        resetMenu();
                        if (data != null) {
                            PluginPayload payload = new PluginPayload(data);
                            if (!TextUtils.isEmpty(payload.text)) {
                                rightText = payload.text;
                                menuIntent = payload.toIntent();
                                setupRightText();
                            }
                            if (!TextUtils.isEmpty(payload.icon)) {
                                Resources resources = getResources();
                                // Looks the drawable up by name in a fixed plugin package rather
                                // than in this app's own package.
                                int id = resources.getIdentifier(payload.icon, "drawable", "com.xiaomi.bbs.plugin.webview");
                                menuIconRes = id;
                                menuIntent = payload.toIntent();
                                setupMenuIcon();
                            }
                        }
                    } else if(jumpEvent.equals(event)) {
                        // A jump payload without a parsable "ext.intent" yields a null intent,
                        // which launchPlugin reports with a toast.
                        PluginPayload extra = new PluginPayload(data);
                        Intent intent = extra.toIntent();
                        launchPlugin(intent);
                    } else if (copyToClipboardEvent.equals(event)) {
                        PluginPayload extra = new PluginPayload(data);
                        if(!TextUtils.isEmpty(extra.text)) {
                            ClipboardManager clipboard = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                            // The copied text is used both as the clip label and as its content;
                            // empty or missing text copies nothing.
                            clipboard.setPrimaryClip(ClipData.newPlainText(extra.text, extra.text));
                        }
                    }
                }
            });
        }
        return false;
    }

    @Override
    public String handleProvider(String key, String args) {
        if (TextUtils.equals("userInfo", key)) {
            BbsUserInfoDetail userInfo = LoginManager.getInstance().getBbsUserInfoDetail();
            if (userInfo == null) {
                // If the first lookup gives null, the same lookup is tried once more, and any
                // exception is logged and treated as no user.
                try {
                    userInfo = fetchUserInfo();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (userInfo == null) {
                return "";
            }
            JSONObject object = new JSONObject();
            try {
                object.put("username", userInfo.username);
                object.put("avatar", userInfo.avatar);
            } catch (JSONException e) {
                e.printStackTrace();
                return "";
            }
            return object.toString();
        }
        return "";
    }

    private boolean isActivityAlive() {
        return activity != null && !activity.isFinishing() && isAdded();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Loading a blank page stops the current page; any failure is ignored so that the
            // executors are still destroyed.
            mWebView.loadUrl("about:blank");
        } catch (Exception ignored) {
        }
        for(EventExecutor executor: executors) {
            executor.destroy();
        }
        executors = null;
    }


    private BbsUserInfoDetail fetchUserInfo() throws Exception {
        return LoginManager.getInstance().getBbsUserInfoDetail();
    }

    /**
     * JSON payload from page events. If parsing fails, every field stays null, which the callers
     * treat as empty.
     */
    private class PluginPayload {
        public String text;
        public String icon;
        public JSONObject ext;

        public PluginPayload(String data) {
            JSONObject object = null;
            try {
                object = new JSONObject(data);
            } catch (JSONException e) {
                LogUtil.e("JsonData", e.getMessage());
                return;
            }
            // optString gives an empty string for a missing key, so text and icon are never null
            // after a successful parse.
            this.text = object.optString("text");
            this.icon = object.optString("icon");
            this.ext = object.optJSONObject("ext");
        }


        /**
         * Returns null unless "ext" holds an "intent" entry that parses as an intent URI. For
         * example, ext {"intent":"<uri>","id":"7"} parses the URI and adds "id"="7" to the string
         * bundle, since "intent" itself is removed from the params first.
         */
        public Intent toIntent() {
            Map<String, String> params = new HashMap<String, String>();
            Intent intent = null;
            if (ext != null) {
                for (Iterator<String> keyIterator = ext.keys(); keyIterator.hasNext();) {
                    Object key = keyIterator.next();
                    String k = key == null ? null : key.toString();
                    if (k != null) {
                        params.put(k, ext.optString(k));
                    }
                }
                String intentStr = params.remove("intent");
                try {
                    intent = intentStr == null ? null : Intent.parseUri(intentStr, 0);
                } catch (URISyntaxException e) {
                    LogUtil.e("getIntent", e.getMessage());
                }
            }
            if (intent != null) {
                Bundle bundle = getArguments();
                if (bundle != null) {
                    for (String key: bundle.keySet()) {
                        LogUtil.d("bundle:", String.format("%s\t\t%s", key, "" + bundle.get(key)));
                    }
                    // The params are written into the nested bundle taken from the fragment's own
                    // arguments, which is also where initWebSettings read root_url from.
                    Bundle stringBundle = bundle.getBundle("extra_string_array");
                    for (String key: params.keySet()) {
                        stringBundle.putString(key, "" + params.get(key));
                    }
                    Serializable info = bundle.getSerializable("pluginInfo");
                    intent.putExtra("extra_string_array", stringBundle);
                    intent.putExtra("pluginInfo", info);
                }
                // The new-task flag is added whenever an intent exists, even when there are no
                // arguments to copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            return intent;
        }
    }

    private static Object deserialize(String data) throws IOException {
        JsonReader reader = new JsonReader(new StringReader(data));
        try {
            reader.beginObject();
            String className = reader.nextName();
            Class<?> clazz = Class.forName(className);
            return gson.fromJson(reader, clazz);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        } finally {
            reader.close();
        }
    }

}
