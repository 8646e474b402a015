package com.xiaomi.bbs.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;

/**
 * Opens the app's screens and plug-ins from anywhere. The screens are named by class name, as
 * the manifest registers them, so that this class doesn't hold the screens it opens.
 */
public class UIHelper {
    /**
     * Every intent here names this package and a class name, so the screens it opens must live in
     * this app.
     */
    private static final String PACKAGE = "com.xiaomi.bbs";
    private static final String FORUM_VIEWER = "com.xiaomi.bbs.activity.ForumViewerActivity";
    private static final String CHAT_DETAIL = "com.xiaomi.bbs.activity.ChatDetailActivity";
    private static final String BBS_WEB = "com.xiaomi.bbs.activity.BbsWebActivity";
    private static final String MY_POSTS_LIST = "com.xiaomi.bbs.activity.MyPostsListActivity";
    private static final String PHOTO_VIEWER = "com.xiaomi.bbs.activity.PhotoViewerActivity";
    private static final String PLUGIN_ROOT = "com.xiaomi.bbs.plugin.PluginActivityRoot";
    /** Address of plug-in N's info: the forum API root, the sub-module path and API version 4. */
    private static final String PLUGIN_URL = "https://api.xiaomi.cn/bbsapp/forum/submodule/v/4/plugin/";
    /**
     * The id is handed to the host as is, and USER_PLUGIN is appended to PLUGIN_URL; the same
     * pairing holds for the web plug-in.
     */
    private static final String USER_PLUGIN_ID = "200001";
    private static final int USER_PLUGIN = 2;
    private static final String WEB_PLUGIN_ID = "500001";
    private static final int WEB_PLUGIN = 5;

    public static void viewThread(Context context, String threadId, String boardName, String authorId, int fromType) {
        // Defaults: position 0 and reverse order true.
        viewThread(context, threadId, boardName, authorId, fromType, 0, true);
    }

    public static void viewThread(Context context, String threadId, String boardName, String authorId,
                                  int fromType, int position, boolean reverse) {
        openForumViewer(context, threadId, boardName, authorId, fromType, position, reverse, 0);
    }

    /** An essay opens in the thread screen with content type 1, its id standing as the thread id. */
    public static void viewEssay(Context context, String essayId) {
        // Board, author and from-type are left empty, with position 0 and reverse order true.
        openForumViewer(context, essayId, null, null, 0, 0, true, 1);
    }

    private static void openForumViewer(Context context, String threadId, String boardName, String authorId,
                                        int fromType, int position, boolean reverse, int contentType) {
        // A null context or empty id opens nothing and raises no error.
        if (context == null || TextUtils.isEmpty(threadId)) {
            return;
        }
        // An explicit intent by class name, resolved through the manifest entry.
        Intent intent = new Intent().setClassName(PACKAGE, FORUM_VIEWER);
        intent.putExtra("extra_tid", threadId);
        intent.putExtra("extra_board_name", boardName);
        intent.putExtra("extra_author_id", authorId);
        intent.putExtra("extra_from_type", fromType);
        intent.putExtra("extra_position", position);
        intent.putExtra("extra_reverse", reverse);
        // contentType 0 is a thread and 1 an essay, as the two callers pass them.
        intent.putExtra("extra_content_type", contentType);
        start(context, intent);
    }

    /** A user's page is the user plug-in, without a header, given the user's id and name. */
    public static void gotoUserInfoActivity(Context context, String userId, String userName) {
        Bundle bundle = new Bundle();
        bundle.putString("AuthorId", userId);
        bundle.putString("AuthorName", userName);
        // Header hidden; the plug-in reads the user from "AuthorId" and "AuthorName".
        new PluginBuilder(USER_PLUGIN_ID, USER_PLUGIN).noHeader().withExtBundle(bundle).startActivity(context);
    }

    public static void openChatDetail(Context context, String title, int dialogId, String authorId) {
        // Unlike openForumViewer this has no null check, so context must not be null.
        Intent intent = new Intent().setClassName(PACKAGE, CHAT_DETAIL);
        intent.putExtra("extra_title", title);
        intent.putExtra("extra_dialog_id", dialogId);
        intent.putExtra("extra_author_id", authorId);
        start(context, intent);
    }

    /** The threads of a user, given by id. */
    public static void showMyPostsList(Context context, String authorId) {
        Intent intent = new Intent().setClassName(PACKAGE, MY_POSTS_LIST);
        intent.putExtra("extra_author_id", authorId);
        start(context, intent);
    }

    /** One picture, tapped in a list, in the photo viewer. */
    public static void previewSingleImage(Activity activity, View view, Uri uri, int width, int height) {
        ArrayList<String> urls = new ArrayList<>();
        // uri must not be null. The viewer gets a one-item list at index 0.
        urls.add(uri.toString());
        Intent intent = new Intent().setClassName(PACKAGE, PHOTO_VIEWER);
        intent.putStringArrayListExtra("ext_data_list", urls);
        intent.putExtra("ext_cur_index", 0);
        // An empty subject leaves the viewer's title blank.
        intent.putExtra("ext_subject", "");
        start(activity, intent);
    }

    /** A page of the web in the app's web screen. */
    public static void viewUrl(Context context, String url) {
        Intent intent = new Intent().setClassName(PACKAGE, BBS_WEB);
        intent.putExtra("com.xiaomi.bbs.extra_bbs_url", url);
        start(context, intent);
    }

    /** A forum web page in the web plug-in, which opens its root_url. */
    public static void openWebView(Context context, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("root_url", url);
        // The header stays shown, the builder's default.
        new PluginBuilder(WEB_PLUGIN_ID, WEB_PLUGIN).withExtBundle(bundle).startActivity(context);
    }

    private static void start(Context context, Intent intent) {
        // Starting an activity from a context that isn't an Activity needs FLAG_ACTIVITY_NEW_TASK,
        // or Android rejects the start.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Starts the plug-in host with a plug-in's id and info address, whether the host shows its
     * header, and the extras handed on to the plug-in. The host runs in the app's process in
     * either mode: the manifest registers one host.
     */
    public static class PluginBuilder {
        private final String pluginId;
        private final String pluginUrl;
        /**
         * The header is shown unless noHeader or setHeader(false) is called.
         */
        private boolean header = true;
        private boolean process;
        private Bundle extBundle;

        public PluginBuilder(String pluginId, String pluginUrl) {
            this.pluginId = pluginId;
            this.pluginUrl = pluginUrl;
        }

        public PluginBuilder(String pluginId, int plugin) {
            // The info address is PLUGIN_URL with the number appended, e.g. plug-in 2 gives an
            // address ending in "/plugin/2".
            this(pluginId, PLUGIN_URL + plugin);
        }

        public PluginBuilder setHeader(boolean header) {
            this.header = header;
            return this;
        }

        public PluginBuilder noHeader() {
            return setHeader(false);
        }

        public PluginBuilder setProcess(boolean process) {
            this.process = process;
            return this;
        }

        public PluginBuilder withProcess() {
            return setProcess(true);
        }

        public PluginBuilder withExtBundle(Bundle extBundle) {
            this.extBundle = extBundle;
            return this;
        }

        public Intent build(Context context) {
            Intent intent = new Intent().setClassName(PACKAGE, PLUGIN_ROOT);
            intent.putExtra("extra_plugin_id", pluginId);
            intent.putExtra("extra_plugin_uri", pluginUrl);
            intent.putExtra("extra_plugin_header", header);
            // The extras travel as one Bundle under "extra_string_array"; with none set, the key
            // is absent.
            if (extBundle != null) {
                intent.putExtra("extra_string_array", extBundle);
            }
            return intent;
        }

        public void startActivity(Context context) {
            // A null context starts nothing.
            if (context != null) {
                start(context, build(context));
            }
        }

        public void startActivityForResult(Fragment fragment, int requestCode) {
            // The fragment must be attached to an activity; the result arrives in that fragment's
            // onActivityResult with requestCode.
            fragment.startActivityForResult(build(fragment.getActivity()), requestCode);
        }
    }
}
