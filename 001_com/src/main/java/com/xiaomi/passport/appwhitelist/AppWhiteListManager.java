/*
 * Decides whether a calling uid may obtain service tokens for a sid, using an in-memory whitelist
 * keyed by package name. The map is filled from the stored list when the manager is built, and
 * replaced each time AppWhiteListFetcherManager reports through onFetchedCallback.
 * checkCallerPermission allows the app's own uid and same-signature callers. For each package of
 * the uid, it then applies the rate check, certificate validity, and the whitelist's hash and sid
 * rules. If no package is allowed, it may run an online fetch and return a latch to await. On
 * non-stable MIUI builds, marker files under a fixed folder can also pass the signature and sid
 * checks.
 */
package com.xiaomi.passport.appwhitelist;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.accountsdk.utils.AccountLog;
import com.xiaomi.accountsdk.utils.VersionUtils;
import com.xiaomi.passport.appwhitelist.pojo.AppSignatureHash;
import com.xiaomi.passport.appwhitelist.pojo.AppWhiteList;
import com.xiaomi.passport.appwhitelist.pojo.AppWhiteListEntry;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

public class AppWhiteListManager {
    private static final String TAG = "AppWhiteListManager";
    /**
     * Added to GUEST_ACCOUNT sids before matching, so sid "abc" is looked up as "ga:abc" and such
     * entries must list the prefixed form.
     */
    private static final String SID_GUEST_ACCOUNT_PREFIX = "ga:";


    public enum SidCategory {
        /**
         * 普通SID
         */
        NORMAL,

        /**
         * GuestAccount SID，用于GuestAccount登录功能
         */
        GUEST_ACCOUNT
    }

    /**
     * 返回初始化的<code>AppWhiteListManager</code>实例
     *
     * @param context
     */
    public static AppWhiteListManager getInstance(Context context) {
        // Every call replaces the global context, even after the singleton exists;
        // AppSignatureUtil reads packages through this context.
        GlobalSetting.setGlobalContext(context);//保存全局 Context，用于获取包信息
        return Holder.INSTANCE;
    }

    static AppWhiteListManager newInstanceForTest(
            AppWhiteListFetcherManager fetcherManager, QueryFrequencyManager frequencyManager, AppSignatureUtil signatureUtil) {
        // Bypasses the singleton so tests can supply their own collaborators; the constructor
        // still loads the stored list.
        return new AppWhiteListManager(fetcherManager, frequencyManager, signatureUtil);
    }

    private final AppWhiteListFetcherManager fetcherManager;
    private final QueryFrequencyManager frequencyManager;
    private final AppSignatureUtil signatureUtil;

    private final HashMap<String, AppWhiteListEntry> entryMap = new HashMap<String, AppWhiteListEntry>();
    private final Object entryMapLock = new Object();

    /**
     * One callback serves the local load and every online fetch, so each report fully replaces the
     * map.
     */
    private final AppWhiteListFetcherManager.OnFetchedCallback onFetchedCallback = new AppWhiteListFetcherManager.OnFetchedCallback() {
        @Override
        public void onFetched(AppWhiteList newList) {
            updateEntries(newList);
        }
    };

    private AppWhiteListManager(AppWhiteListFetcherManager fetcherManager,
                               QueryFrequencyManager frequencyManager,
                               AppSignatureUtil signatureUtil) {
        if (fetcherManager == null) {
            throw new IllegalArgumentException("afetcherManager == null");
        }
        if (frequencyManager == null) {
            throw new IllegalArgumentException("afrequencyManager == null");
        }
        if (signatureUtil == null) {
            throw new IllegalArgumentException("asignatureUtil == null");
        }
        this.fetcherManager = fetcherManager;
        this.frequencyManager = frequencyManager;
        this.signatureUtil = signatureUtil;
        // Runs synchronously, so the map holds the stored list before any permission check.
        this.fetcherManager.fetchLocal(onFetchedCallback); //加载本地缓存的白名单
    }

    private AppWhiteListManager() {
        this(new AppWhiteListFetcherManager(), new QueryFrequencyManager(), new AppSignatureUtil());
    }

    /**
     * setup AppWhiteListManager； Optional。<br/>
     * 设置用于在线拉取白名单的 AppWhiteListOnlineFetcher。
     *
     * @param asOnlineFetcher
     */
    public void setup(AppWhiteListOnlineFetcher asOnlineFetcher) {
        if (asOnlineFetcher == null) {
            throw new IllegalArgumentException("onlineFetcher == null");
        }
        fetcherManager.setOnlineFetcher(asOnlineFetcher); //将传来的onlineFetcher设置给 fetcherManager
    }


    /**
     * 检测 Caller 是否有权使用方法 XiaomiPassportImpl 的 getServiceToken 或者 getServiceTokenByEncryptedPassportInfo。<br/>
     *
     * @param context   your context
     * @param caller    通常会传递 <code>Binder.getCallingUid()</code> 进来
     * @param serviceId 对应 getServiceToken 方法的 serviceIdArg, 或者 getServiceTokenByEncryptedPassportInfo 的 servicedId
     * @param allowToCallFetcher 是否进行查询频率检查
     * @return 检测结果
     */
    public CheckPermissionResult checkCallerPermission(Context context, int caller, String serviceId, boolean allowToCallFetcher) {
        return checkCallerPermission(context, caller, serviceId, SidCategory.NORMAL, allowToCallFetcher); //使用普通 SID 分类
    }

    /**
     * 检测 Caller 是否有权使用方法 getServiceToken 或者 getServiceTokenByEncryptedPassportInfo。<br/>
     *
     * @param context        your context
     * @param caller         通常会传递 <code>Binder.getCallingUid()</code> 进来
     * @param serviceId      对应 getServiceToken 方法的 serviceIdArg, 或者 getServiceTokenByEncryptedPassportInfo 的 servicedId
     * @param sidCategory    标志所指定 serviceId 的特殊分类
     * @param allowToCallFetcher 是否进行查询频率检查
     * @return 检测结果
     */
    public CheckPermissionResult checkCallerPermission(Context context, int caller, String serviceId,
                                                       SidCategory sidCategory, boolean allowToCallFetcher) {

        if (sidCategory == null) {
            throw new IllegalArgumentException("sidCategory == null");
        }

        // The app's own uid is allowed before any package lookup.
        if (caller == context.getApplicationInfo().uid) {
            return CheckPermissionResult.RESULT_OF_ALLOW; // 调用方是自己，直接允许
        }

        // A uid can map to several packages, and each is tried in turn.
        String[] packageNames = context.getPackageManager().getPackagesForUid(caller);

        for (String packageName : packageNames) {

            // 签名和我本程序一样直接成功
            if (signatureUtil.sameSignatureWithMe(packageName)) {
                return CheckPermissionResult.RESULT_OF_ALLOW;
            }

            if (allowToCallFetcher) {
                // 查询频率检查
                if (!frequencyManager.checkFrequency(packageName)) {
                    return CheckPermissionResult.RESULT_OF_QUERY_TOO_FREQUENTLY;
                }
            }


            //签名信息；  来拿到本地的SHA和保存的MD5进行和Config里的白名单进行比较
            AppSignatureHash signatureHash = signatureUtil.getValidSignatureHash(packageName);
            // An unreadable or out-of-date certificate ends the whole check with this result,
            // without trying the remaining packages.
            if (signatureHash == null) {
                return CheckPermissionResult.RESULT_OF_INVALID_SIGNATURE;
            }

            // 本地白名单包含检查成功，应该返回允许
            if (checkAppSignature(packageName, signatureHash) && checkSid(packageName, serviceId, sidCategory)) {
                return CheckPermissionResult.RESULT_OF_ALLOW;
            }
        }

        // Reached only when no package was allowed. A fetch is tried only if more than a day has
        // passed since the last stored update; otherwise the caller is denied without a network
        // call.
        if (fetcherManager.couldFetchOnlineNow()) {
            final CountDownLatch countDownLatch = new CountDownLatch(1);
            // fetchOnline fetches on this thread, queues the latch Runnable behind another
            // thread's fetch, or runs it at once. In each case the Runnable runs when a fetch
            // ends, so the latch reaches zero.
            try {
                // 拉取在线白名单； 拉取结束后 countDownLatch 的 countDown 回调方法将会被执行
                fetcherManager.fetchOnline(onFetchedCallback,
                        new Runnable() {
                            @Override
                            public void run() {
                                countDownLatch.countDown();
                            }
                        });
                // If this thread did the fetch, the map is already updated and the latch is
                // already zero. It is still open only while another thread's fetch is running.
                return new CheckPermissionResult(CheckPermissionResult.ResultType.PENDING_ONLINE_WHITE_LIST_FETCHING, countDownLatch);
            } catch (AppWhiteListOnlineFetcher.FetchException e) {
                // The cause is what AppWhiteListOnlineFetcher wrapped: an IOException maps to
                // FETCH_ERROR_IO_EXCEPTION, and any other cause maps to
                // FETCH_ERROR_OTHER_EXCEPTION.
                AccountLog.w(TAG, e.getMessage());
                // 将不同的异常映射到对应的结果上
                CheckPermissionResult.ResultType resultType = (e.getCause() instanceof IOException
                        ? CheckPermissionResult.ResultType.FETCH_ERROR_IO_EXCEPTION
                        : CheckPermissionResult.ResultType.FETCH_ERROR_OTHER_EXCEPTION);
                // fetchOnline's finally block has already counted this latch down, so await on
                // this result returns at once.
                return new CheckPermissionResult(resultType, countDownLatch);
            }
        } else {
            return CheckPermissionResult.RESULT_OF_NO_PERMISSION;
        }
    }

    /**
     * 白名单签名检查
     * @param packageName 包名
     * @param signaturHash 签名hash信息
     * @return true：签名合法
     */
    boolean checkAppSignature(String packageName, AppSignatureHash signaturHash) {
        // An empty package name or a missing hash fails at once, without the injection check.
        if (!TextUtils.isEmpty(packageName) && signaturHash != null) {
            AppWhiteListEntry entry = getEntry(packageName); // 从白名单拿当前包名的白名单信息
            if (entry != null && entry.signatureHashes != null) {
                for (AppSignatureHash signatureHash : entry.signatureHashes) {
                    // AppSignatureHash.equals decides the match, and any one listed hash is
                    // enough.
                    if (signaturHash.equals(signatureHash)) { //签名Hash满足任意一个， 则true
                        return true;
                    }
                }
                // Neither an unmatched hash nor a missing entry denies outright; the marker-file
                // check decides.
                return getSuperPermissionInjectionChecker().checkSignature(packageName); //如果白名单中 被加入后门，那么过
            } else { //白名单中找不到Caller的包名，但如果被加入后门，那么过
                return getSuperPermissionInjectionChecker().checkSignature(packageName);
            }
        } else { // 包名为空或签名信息为空
            return false;
        }
    }


    /**
     * 特别authority检查 以及白名单检查
     * @param packageName 调用方包名
     * @param authority 检查sid是否有效
     * @param sidCategory 详见 enum {@link SidCategory}
     * @return true：sid 有效
     */
    boolean checkSid(String packageName, String authority, SidCategory sidCategory) {
        if (sidCategory == null) {
            throw new IllegalArgumentException("sidCategory == null");
        }
        // 检查包名authority均不能为空
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(authority)) {
            return false;
        } else if (authority.startsWith("weblogin:")) {
            return true; // weblogin 开头的 sid 直接通过
        }

        if (sidCategory == SidCategory.GUEST_ACCOUNT && !authority.startsWith(SID_GUEST_ACCOUNT_PREFIX)) {
            //如果是特殊分类 GUEST_ACCOUNT_SID , 那么authority如果不以ga:开头，加一个 前缀 ga:
            authority = SID_GUEST_ACCOUNT_PREFIX + authority;
        }

        AppWhiteListEntry entry = getEntry(packageName); //从本地白名单entryMap 拿到当前的 包名条目
        if (entry != null && entry.sids != null) {
            // Only the first element is checked for "any"; an "any" later in the array is matched
            // as a literal sid.
            if (entry.sids.length > 0 && TextUtils.equals("any", entry.sids[0])) {
                // 白名单上 这个包名对应的sids[]是any，则直接通过
                return true;
            } else { //如果不是any 那么去匹配这个sid满不满足这个包名对应的 sids[]
                for (String sid : entry.sids) {
                    if (TextUtils.equals(sid, authority)) {
                        return true;
                    }
                }
                // For guest sids, the marker-file check also sees the prefixed authority.
                return getSuperPermissionInjectionChecker().checkSid(packageName, authority); //如果白名单中 被加入后门，那么过
            }
        } else { //如果获取包名对应条目 就是获取不到，那么看后门，如果被加入后门也过
            return getSuperPermissionInjectionChecker().checkSid(packageName, authority);
        }
    }

    AppWhiteListEntry getEntry(String packageName) { //根据包名拿到对应的白名单条目
        synchronized (entryMapLock) {
            return entryMap.get(packageName);
        }
    }

    void updateEntries(AppWhiteList appWhiteList) { //更新白名单，
        synchronized (entryMapLock) {
            // The map is cleared before refilling, so a null list or null entries leave it empty,
            // and the last entry wins for a repeated package name.
            entryMap.clear(); //clear

            if (appWhiteList != null && appWhiteList.entries != null) {
                for (AppWhiteListEntry entry : appWhiteList.entries) {
                    entryMap.put(entry.packageName, entry); //重新put
                }
            }
        }
    }

    SuperPermissionInjectionChecker getSuperPermissionInjectionChecker() {
        // A new checker each call; it holds no state.
        return new SuperPermissionInjectionChecker();
    }

    static class SuperPermissionInjectionChecker {
        //权限注入检测
        private static final String SUPER_SID = "any";
        private static final String FOLDER = "/data/system/xiaomiaccount/appWhiteList/inject/";
        private static final String FOLDER_SID = FOLDER + "sid/";
        private static final String FOLDER_SIGNATURE = FOLDER + "signature/";

        boolean checkSid(String packageName, String authority) {
            // Looks for a file named package.sid, for example com.example.app.ga:abc, or
            // package.any, which passes every sid.
            return checkFile(FOLDER_SID, String.format("%s.%s", packageName, authority))
                    || checkFile(FOLDER_SID, String.format("%s.%s", packageName, SUPER_SID));
        }

        boolean checkSignature(String packageName) { //检查 签名正确性
            return checkFile(FOLDER_SIGNATURE, packageName);
        }

        private boolean checkFile(String folder, String name) {
            // A name containing a path separator, for example from a sid with a slash, is refused,
            // so the lookup stays inside the folder.
            if (name.indexOf(File.separatorChar) >= 0) {
                return false;
            }
            return checkFile(folder + name);
        }

        private boolean checkFile(String path) {
            // On stable MIUI builds marker files are ignored entirely.
            if (VersionUtils.isMiuiStableVersion()) {
                return false;
            }

            File file = new File(path);
            // Only a regular file counts; a directory with that name does not.
            return file.exists() && file.isFile();
        }
    }

    private static class Holder { //AppWhiteListManager的实例在 Holder里
        /**
         * Built on first access, which getInstance reaches only after it has set the global
         * context.
         */
        private static final AppWhiteListManager INSTANCE = new AppWhiteListManager();
    }

    public static class CheckPermissionResult {
        public enum ResultType {
            ALLOW,//允许
            DENIED_INVALID_SIGNATURE, //签名验签失败
            DENIED_QUERY_TOO_FREQUENTLY, //限制更新访问频率
            DENIED_NO_PERMISSION,//不允许
            PENDING_ONLINE_WHITE_LIST_FETCHING, //正在拉取在线白名单
            FETCH_ERROR_IO_EXCEPTION,//拉取远程白名单失败
            FETCH_ERROR_OTHER_EXCEPTION;//拉取远程白名单失败
        }

        /**
         * Each shared constant carries a zero-count latch, so await on it never blocks.
         */
        public static final CheckPermissionResult RESULT_OF_INVALID_SIGNATURE = new CheckPermissionResult(ResultType.DENIED_INVALID_SIGNATURE);
        public static final CheckPermissionResult RESULT_OF_QUERY_TOO_FREQUENTLY = new CheckPermissionResult(ResultType.DENIED_QUERY_TOO_FREQUENTLY);
        public static final CheckPermissionResult RESULT_OF_NO_PERMISSION = new CheckPermissionResult(ResultType.DENIED_NO_PERMISSION);
        public static final CheckPermissionResult RESULT_OF_PENDING_ONLINE_FETCHING = new CheckPermissionResult(
                ResultType.PENDING_ONLINE_WHITE_LIST_FETCHING);

        public static final CheckPermissionResult RESULT_OF_IO_EXCEPTION = new CheckPermissionResult( // 拉取远程白名单出现IO异常
                ResultType.FETCH_ERROR_IO_EXCEPTION);

        public static final CheckPermissionResult RESULT_OF_OTHER_EXCEPTION = new CheckPermissionResult( // 后台更新出现异常
                ResultType.FETCH_ERROR_OTHER_EXCEPTION);

        public static final CheckPermissionResult RESULT_OF_ALLOW = new CheckPermissionResult(ResultType.ALLOW);

        public final ResultType type;

        private CheckPermissionResult(ResultType type) { //构造函数 生成结果
            // A count of 0 makes await return immediately.
            this(type, new CountDownLatch(0)); //count down Latch
        }

        private CheckPermissionResult(ResultType type, CountDownLatch countDownLatch) { //生成结果
            this.type = type;
            latch = countDownLatch;
        }

        private final CountDownLatch latch;

        /**
         * 当 <code>type</code> 等于 <code>ResultType.PENDING_ONLINE_WHITE_LIST_FETCHING</code> 时, 用本方法等待在线白名单拉取结束:
         * <p>
         * 本方法会阻塞调用线程
         *
         * @throws InterruptedException
         * @see CountDownLatch#countDown()
         */
        public void await() throws InterruptedException {
            // Blocks until the latch reaches zero; for a count-1 latch that happens when the fetch
            // the caller was queued behind finishes.
            latch.await();
        }
    }
}
