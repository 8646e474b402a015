/*
 * Hosts a plugin's fragment inside this activity. onCreate reads the extras, applies window flags
 * and starts a PluginInfoLoader for the plugin id and uri. onLoadFinished passes the fetched info
 * to PluginUtils.syncPlugin together with handler. A message with what 100 carries the ready info
 * and triggers installRunEnv and installPlugin, and 200 shows a retry tip. installPlugin loads the
 * fragment class through the plugin class loader and puts it into android.R.id.primary. A failure
 * gets one automatic retry and then a retry button; both go through onClick, which drops the
 * failed plugin and reloads. Intercepted starts open another instance that shows a different
 * fragment of the same plugin.
 */
package com.xiaomi.bbs.plugin;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.dao.PluginDao;
import com.xiaomi.bbs.loader.BaseResult;
import com.xiaomi.bbs.loader.ProgressNotifiable;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.widget.CommonButton;
import com.xiaomi.bbs.widget.EmptyLoadingViewPlus;

import java.util.Timer;

public class PluginActivityRoot extends PluginActivityBase implements
        LoaderManager.LoaderCallbacks<PluginInfoLoader.PluginResult>, ProgressNotifiable {
    private static final int LOADER_ID = 1;
    public static final String EXTRA_PLUGIN_ID = "extra_plugin_id";
    public static final String EXTRA_PLUGIN_URI = "extra_plugin_uri";
    public static final String EXTRA_PLUGIN_HEADER = "extra_plugin_header";
    public static final String EXTRA_STRING_ARRAY = "extra_string_array";
    public static final String EXTRA_WINDOW_FLAGS = "extra_window_flags";
    public static final String EXTRA_WINDOW_MASK = "extra_window_mask";
    /** The plug-in fragment to show in place of the root one (a plug-in's InterceptFragment start). */
    public static final String EXTRA_PLUGIN_FRAGMENT = "extra_plugin_fragment";
    /** The action with which a plug-in fragment starts another of its fragments; the data is XMPlugin://CLASS. */
    public static final String ACTION_INTERCEPT = "com.xiaomi.bbs.plugin.startInterceptActivity";

    /**
     * Default returned when the flags or mask extra is missing; both must differ from it before
     * any window flags are applied.
     */
    public static final int INVALID_WINDOW_PARAM = -1024;
    PluginInfoLoader infoLoader;

    private EmptyLoadingViewPlus loadingView;
    private TextView emptyText;

    boolean loaded = false;

    /**
     * Set after the fragment is committed; it stops installPlugin from adding a second fragment
     * and stops onClick from clearing a plugin that is showing.
     */
    boolean pluginShown = false;
    private String pluginId;
    private String pluginUri;
    /**
     * When non-null, replaces the plugin's rootFragment and makes the intent's extras pass on to
     * the fragment's arguments.
     */
    private String fragmentClass;

    private View progressContainer;
    private CommonButton retryButton;

    private boolean showHeader;

    /**
     * Bundle that holds the window flags and mask, and is also handed on to the plugin fragment.
     */
    private Bundle stringArrayExtra;

    Fragment pluginFragment;

    Timer timer;
    private final int loadTimeout = 900;
    /**
     * Info of the last plugin whose fragment failed to load; onClick clears its cached class
     * loader and local copy before reloading.
     */
    private PluginInfo failedPluginInfo = null;
    /**
     * Allows exactly one automatic retry per activity instance; a second failure shows the retry
     * tip instead.
     */
    private boolean hasRetried = false;

    /**
     * Set when the activity object is constructed; the TIME TICK logs report milliseconds elapsed
     * since then.
     */
    long startTime = System.currentTimeMillis();

    /**
     * Receives the syncPlugin result. Every message first stops the loading view; 100 installs the
     * plugin, 200 shows the retry tip, and other values only stop loading.
     */
    Handler handler = new Handler() {
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            loadingView.stopLoading(true);
            loadingView.onFinish();

            switch (msg.what) {
                case 100:
                    PluginInfo info = (PluginInfo) msg.obj;

                    if (installRunEnv(info)) {
                        // mPluginInfo is assigned only after installRunEnv, so during install
                        // getClassLoader still returns the host loader and that becomes the new
                        // plugin loader's parent.
                        mPluginInfo = info;
                        installPlugin();
                    } else {
                        setTipRetry(getResources().getString(R.string.try_again));
                    }
                    break;
                case 200:
                    setTipRetry(getResources().getString(R.string.try_again));
                    break;
                default:
                    break;
            }
        }

        ;
    };

    protected void onCreate(Bundle savedInstanceState) {
        // Saved state is not passed on, so the framework restores no fragments from a previous
        // instance and the plugin is always loaded again.
        super.onCreate(null);
        Intent current = getIntent();
        Bundle bd = current.getExtras();
        // The launching intent must carry extras; with none, bd is null and onCreate throws.
        pluginId = bd.getString(EXTRA_PLUGIN_ID);
        pluginUri = bd.getString(EXTRA_PLUGIN_URI);
        showHeader = bd.getBoolean(EXTRA_PLUGIN_HEADER, true);
        stringArrayExtra = bd.getBundle(EXTRA_STRING_ARRAY);
        fragmentClass = bd.getString(EXTRA_PLUGIN_FRAGMENT);
        applyWindowFlags();

        PluginDao.getInstance().insertOrUpdate(PluginLocal.getNativePlugin(pluginId), System.currentTimeMillis());
        if (!showHeader) {
            getTitleBar().setVisibility(View.GONE);
        }
        // Cleared so that loadPluginInfo starts the loader and the getters return host objects
        // while the layout is set up.
        mPluginInfo = null;
        setCustomContentView(R.layout.plugin_root);
        loadingView = (EmptyLoadingViewPlus) findViewById(R.id.loading);
        progressContainer = findViewById(R.id.browser_progress_tainer);
        emptyText = (TextView) findViewById(R.id.empty_text);
        retryButton = (CommonButton) findViewById(R.id.button);

        setTipViewGone();

        setTitle("");
        loadPluginInfo();
    }

    /**
     * For example, flags containing FLAG_FULLSCREEN on KitKat or later also turn off the
     * translucent status bar and tints and remove the root padding; setFlags then changes only the
     * bits set in mask.
     */
    private void applyWindowFlags() {
        if (stringArrayExtra != null) {
            int flags = stringArrayExtra.getInt(EXTRA_WINDOW_FLAGS, INVALID_WINDOW_PARAM);
            int mask = stringArrayExtra.getInt(EXTRA_WINDOW_MASK, INVALID_WINDOW_PARAM);
            if (flags != INVALID_WINDOW_PARAM
                    && mask != INVALID_WINDOW_PARAM) {
                if ((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN
                        && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    setTranslucentStatus(false);
                    tintManager.setStatusBarTintEnabled(false);
                    tintManager.setNavigationBarTintEnabled(false);
                    getBaseRootView().setPadding(0, 0, 0, 0);
                }
                getWindow().setFlags(flags, mask);

            }
        }
    }

    protected void loadPluginInfo() {
        if (mPluginInfo == null) {
            // initLoader reuses an existing loader with the same id instead of creating a new one.
            getSupportLoaderManager().initLoader(LOADER_ID, null, this);
        }
    }

    protected void setTipViewGone() {
        if (progressContainer != null) {
            progressContainer.setVisibility(View.GONE);
        }
    }

    protected void setTipRetry(String tip) {
        if (progressContainer != null) {
            progressContainer.setVisibility(View.VISIBLE);
            emptyText.setText(tip);
            retryButton.setText(getResources().getString(R.string.try_again));
            retryButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    PluginActivityRoot.this.onClick(v);
                }
            });
        }
    }

    /**
     * Also used by the automatic retry with a null view. Unless the plugin is showing, it drops
     * the failed plugin's cached loader and local copy so the reload starts fresh; infoLoader must
     * already exist from onCreateLoader.
     */
    public void onClick(View aV) {
        if (!pluginShown && failedPluginInfo != null) {
            clearCachedClassLoaderByInfo(failedPluginInfo);
            PluginLocal.clearPlugin(failedPluginInfo);
            failedPluginInfo = null;
        }
        infoLoader.reload();
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        LogUtil.d("TIME TICK", "onCreateLoader:" + (System.currentTimeMillis() - startTime));
        // Only LOADER_ID gets a loader, configured with the id and uri taken from the intent.
        if (id == LOADER_ID) {
            infoLoader = new PluginInfoLoader(this);
            infoLoader.setProgressNotifiable(this);
            infoLoader.setPlugin_id(pluginId);
            infoLoader.setPlugin_uri(pluginUri);
            return infoLoader;
        } else {
            return null;
        }
    }

    @Override
    public void onLoadFinished(Loader<PluginInfoLoader.PluginResult> loader, PluginInfoLoader.PluginResult data) {
        LogUtil.d("TIME TICK", "onLoadFinished:" + (System.currentTimeMillis() - startTime));
        if (data.mPluginInfo != null) { // a failed request has no info: onError has shown the retry tip
            // The result comes back later as a message to handler.
            PluginUtils.getInstance().syncPlugin(data.mPluginInfo, handler);
        }
    }

    protected void installPlugin() {
        // The Handler binds to the calling thread's looper, so the work runs after the current
        // message has finished, for example after handler's dispatch returns.
        Handler mHandler = new Handler();
        mHandler.post(new Runnable() {
            public void run() {
                if (!pluginShown) {
                    LogUtil.d("TIME TICK", "installPlugin begin:" + (System.currentTimeMillis() - startTime));

                    try {
                        // When the environment check passes, this pauses up to 50 ms on a local
                        // lock; no other code can notify it, so it is a fixed pause.
                        final Object locker = new Object();
                        synchronized (locker) {
                            if (checkPluginEnv()) {
                                try {
                                    locker.wait(50);
                                } catch (Exception e) {

                                }
                            }
                        }
                        // An intercepted fragment name takes priority over the plugin's root
                        // fragment.
                        String fragCls = fragmentClass != null ? fragmentClass : mPluginInfo.rootFragment;
                        ClassLoader classLoader = mGetClassLoader();
                        if (classLoader != null) {
                            // The class must be a support Fragment with a public no-argument
                            // constructor; otherwise the exception goes to the catch below.
                            pluginFragment = (Fragment) classLoader.loadClass(fragCls)
                                    .newInstance();

                            Bundle bd = new Bundle();
                            if (fragmentClass != null) { // an intercepted start hands on the bundle it was given
                                // putAll comes first, so pluginInfo and the string-array bundle
                                // below overwrite intent extras with the same keys.
                                bd.putAll(getIntent().getExtras());
                            }
                            bd.putSerializable("pluginInfo", mPluginInfo);
                            if (stringArrayExtra != null) {
                                bd.putBundle(PluginActivityRoot.EXTRA_STRING_ARRAY, stringArrayExtra);
                            }

                            pluginFragment.setArguments(bd);

                            FragmentTransaction ft = getSupportFragmentManager()
                                    .beginTransaction();

                            ft.replace(android.R.id.primary, pluginFragment, pluginFragment.getClass().getSimpleName());


                            // Allows the commit even after state has been saved, since this posted
                            // runnable may run late.
                            ft.commitAllowingStateLoss();
                            setTipViewGone();
                            pluginShown = true;
                        } else {
                            setTipRetry(getResources().getString(R.string.try_again));
                        }
                    } catch (Exception e) {
                        // The first failure resets state and posts onClick(null), which clears the
                        // failed plugin and reloads; a later failure shows the retry tip.
                        e.printStackTrace();
                        failedPluginInfo = mPluginInfo;
                        mPluginInfo = null;
                        pluginShown = false;
                        if (hasRetried) {
                            setTipRetry(getResources().getString(R.string.try_again));
                        } else {
                            hasRetried = true;
                            loadingView.post(new Runnable() {
                                @Override
                                public void run() {
                                    onClick(null);
                                }
                            });
                        }
                    }
                    LogUtil.d("TIME TICK", "installPlugin:" + (System.currentTimeMillis() - startTime));
                }
            }

        });
    }


    @Override
    public void startLoading(boolean refresh) {
        try {
            // Shows the loading animation and hides any retry tip when the loader starts;
            // exceptions here are ignored.
            loadingView.startLoading(false);
            setTipViewGone();
        } catch (Exception e) {

        }


    }

    @Override
    public void stopLoading(boolean hasError) {

    }

    @Override
    public void init(boolean completed, boolean hasError) {

    }

    @Override
    public void onError(boolean refresh, final BaseResult.ResultStatus error, Handler.Callback callback) {
        try {
            // A loader error shows the retry tip; onLoadFinished then gets no plugin info and does
            // nothing.
            setTipRetry(getResources().getString(R.string.try_again));
        } catch (Exception e) {

        }
    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onLoaderReset(Loader<PluginInfoLoader.PluginResult> loader) {
    }

    /**
     * A plug-in fragment's start of another of its fragments opens a screen of the same plug-in that
     * shows it, with the start's extras as its arguments.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        if (ACTION_INTERCEPT.equals(intent.getAction()) && intent.getData() != null) {
            intent = new Intent(intent).setAction(null).setData(null).setClass(this, PluginActivityRoot.class)
                    .putExtra(EXTRA_PLUGIN_ID, pluginId).putExtra(EXTRA_PLUGIN_URI, pluginUri)
                    .putExtra(EXTRA_PLUGIN_FRAGMENT, intent.getData().getAuthority());
        }
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    public void onBackPressed() {
        // Back goes to the fragment first; the activity handles it only if the fragment is
        // missing, does not implement PluginBackCallback, or returns false.
        if (pluginFragment == null
                || !(pluginFragment instanceof PluginBackCallback)
                || !((PluginBackCallback) pluginFragment).onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops messages already queued for this handler so they are not processed after
            // destroy.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
