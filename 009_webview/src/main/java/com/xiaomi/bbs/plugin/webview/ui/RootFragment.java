/*
 * Hosts a web page inside the plugin and lets that page drive the host activity's top-right menu
 * through named events. The root URL is read from the fragment arguments once the activity exists,
 * then loaded. Page script calls reach handleEvent, which moves the work onto the UI thread and
 * dispatches on the event name to hide or set up the menu, start an activity, or copy text.
 * JsonData turns each event's JSON payload into text, an icon name and an Intent. The icon and
 * text click listeners share mJumpIntent, so the last setup that sets either of them decides where
 * both go.
 */
package com.xiaomi.bbs.plugin.webview.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.bbs.activity.BaseActivity;
import com.xiaomi.bbs.plugin.webview.util.BitmapUtils;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.util.ToastUtil;

import java.io.Serializable;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class RootFragment extends WebFragment {

    /**
     * Filled by handleIntent and loaded once in onActivityCreated.
     */
    private String mRootUrl;

    /**
     * A drawable id for the menu icon; setBitmap acts only when it is above zero, so both the -1
     * set by hideMenu and the 0 that getIdentifier returns for an unknown name mean no icon.
     */
    private int iconResId;
    private String text;
    private Intent mJumpIntent;
    private final String HIDE_MENU = "hide_menu";
    private final String SETUP_MENU = "setup_menu";
    private final String JUMP = "jump";
    private final String COPYTOCLIPBOARD = "copyToClipboard";
    private BaseActivity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // handleIntent must run before loadUrl because it fills mRootUrl, and activity must be
        // assigned before the menu calls, which all dereference it. On first run iconResId is 0
        // and text is null, so setBitmap and setText do nothing and hideMenu leaves both menu
        // views hidden.
        handleIntent();
        loadUrl(mRootUrl);
        activity = (BaseActivity) getActivity();
        activity.canSlideFinish(false);
        setBitmap();
        setText();
        hideMenu();
    }

    /**
     * Hides both views and clears their state so a later setup does not bring back a stale icon or
     * label; the click listeners stay attached.
     */
    private void hideMenu() {
        activity.getMenuIv().setVisibility(View.GONE);
        activity.getRightTv().setVisibility(View.GONE);
        iconResId = -1;
        text = null;
    }

    private void setBitmap() {
        if (iconResId > 0) {
            setMenuRes(iconResId);
            ImageView menuIv = activity.getMenuIv();
            menuIv.setVisibility(View.VISIBLE);
            menuIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    jump(mJumpIntent);
                }
            });
        }
    }

    /**
     * A null intent, from a missing or unparsable payload, gives an error toast. Any exception
     * from startActivity, such as no activity matching the intent, gives a different toast instead
     * of a crash.
     */
    private void jump(Intent intent) {
        if (intent == null) {
            ToastUtil.show("错误的参数");
        } else {
            try {
                startActivity(intent);
            } catch (Exception e) {
                ToastUtil.show("无法跳转，请尝试升级app");
            }
        }
    }

    private void setMenuRes(int id) {
        activity.setMenuBitmap(BitmapUtils.getThumbBitmap(getActivity(),id,50,50));
    }

    private void setText() {
        if (!TextUtils.isEmpty(text)) {
            TextView rightTv = activity.getRightTv();
            rightTv.setVisibility(View.VISIBLE);
            rightTv.setText(text);
            rightTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    jump(mJumpIntent);
                }
            });
        }
    }

    private void handleIntent() {
        Bundle arguments = getArguments();
        // The arguments must hold a bundle under this key, or this line fails. A missing root_url
        // key falls back to the built-in error page.
        Bundle extraBundle = arguments.getBundle("extra_string_array");
        mRootUrl = extraBundle.getString("root_url", "http://bbs.xiaomi.cn/error.html");
    }

    @Override
    public boolean handleEvent(final String event, final String data) {
        // A null event is dropped. Every other event is queued, and false is returned before the
        // Runnable runs, so the value returned never depends on the event.
        if (event == null) return false;
        // Methods marked @JavascriptInterface run off the main thread, and every branch touches
        // views or the activity, so the work is posted to the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (HIDE_MENU.equals(event)) {
                    hideMenu();
                } else if (SETUP_MENU.equals(event)) {
                    // Setup always starts from a cleared menu and may then show text, an icon, or
                    // both. For example, data {"text":"Share","ext":{"intent":"..."}} shows only
                    // the text view.
                    hideMenu();
                    if (data != null) {
                        JsonData jsonData = new JsonData(data);
                        if (!TextUtils.isEmpty(jsonData.text)) {
                            text = jsonData.text;
                            mJumpIntent = jsonData.getIntent();
                            setText();
                        }
                        if (!TextUtils.isEmpty(jsonData.icon)) {
                            String packageName = "com.xiaomi.bbs.plugin.webview";
                            // Looks up the drawable by name within the plugin package's resources;
                            // an unknown name yields 0 and setBitmap skips it.
                            iconResId = getResources().getIdentifier(
                                    jsonData.icon, "drawable", packageName);
                            mJumpIntent = jsonData.getIntent();
                            setBitmap();
                        }
                    }
                } else if (JUMP.equals(event)) {
                    JsonData jsonData = new JsonData(data);
                    Intent intent = jsonData.getIntent();
                    jump(intent);
                } else if (COPYTOCLIPBOARD.equals(event)) {
                    JsonData jsonData = new JsonData(data);
                    if (!TextUtils.isEmpty(jsonData.text)) {
                        ClipboardManager clipboard = (ClipboardManager) getActivity()
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData data = ClipData.newPlainText(jsonData.text, jsonData.text);
                        clipboard.setPrimaryClip(data);
                    }
                }
            }
        });
        return false;
    }

    /**
     * If the payload does not parse, every field stays null, so the callers' isEmpty checks fail
     * and getIntent returns null. optString returns "" for a missing key.
     */
    private class JsonData {
        String text;
        String icon;
        HashMap<String,String> ext;

        public JsonData(String data){
            JSONObject dataJSON = null;
            try {
                dataJSON = new JSONObject(data);
            } catch (JSONException e) {
                LogUtil.e("JsonData", e.getMessage());
                return;
            }
            text = dataJSON.optString("text");
            icon = dataJSON.optString("icon");
            JSONObject extJSON = dataJSON.optJSONObject("ext");
            if (extJSON != null){
                ext = new HashMap<String, String>(extJSON.length());
                // Only the "intent" entry is copied, although the map is sized to the whole ext
                // object.
                String intent = extJSON.optString("intent");
                ext.put("intent", intent);
            }
        }

        public Intent getIntent(){
            Intent intent = null;
            if (ext != null) {
                String intentString = ext.get("intent");
                try {
                    // Parses an intent URI string; a syntax error is logged and leaves intent
                    // null.
                    intent = Intent.parseUri(intentString, 0);
                } catch (URISyntaxException e) {
                    LogUtil.e("getIntent", e.getMessage());
                }
            }
            if (intent != null) {
                // The explicit component and selector are cleared and BROWSABLE is added, so the
                // page cannot name a target class directly and the intent resolves through intent
                // filters.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                // The fragment's own arguments bundle and pluginInfo are passed on, so the started
                // activity gets the same plugin context.
                Bundle bundle = getArguments();
                if (bundle != null) {
                    Set<String> keys = bundle.keySet();
                    for (String key : keys) {
                        LogUtil.d("bundle:", String.format("%s\t\t%s", key, bundle.get(key)+""));
                    }
                    Bundle extra_bundle = bundle.getBundle("extra_string_array");
                    Serializable pluginInfo = bundle.getSerializable("pluginInfo");
                    intent.putExtra("extra_string_array", extra_bundle);
                    intent.putExtra("pluginInfo", pluginInfo);
                }
                // NEW_TASK is added to every intent that is returned.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            return intent;
        }
    }
}
