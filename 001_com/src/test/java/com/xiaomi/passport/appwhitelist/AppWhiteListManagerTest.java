package com.xiaomi.passport.appwhitelist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.google.gson.JsonObject;
import com.xiaomi.passport.appwhitelist.AppWhiteListManager.CheckPermissionResult.ResultType;

import forumserver.ForumServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Base64;

/**
 * The app white list: fetched from the account server stand-in's data, cached, and fetched again only
 * once a day; each caller's queries are counted against its daily limit.
 */
@RunWith(RobolectricTestRunner.class)
public class AppWhiteListManagerTest {
    /**
     * The uid that the caller's package is mapped to below.
     */
    private static final int CALLER_UID = 10099;

    /** The white list fetches that reached the account server stand-in. */
    private static long fetches() {
        // The log is read under its own lock, so the count is not taken while the server is
        // writing to it.
        synchronized (ForumServer.start().log) {
            // Tests compare counts taken before and after, so requests made earlier on the same
            // server do not matter.
            return ForumServer.start().log.stream().filter(r -> r.endsWith(" /appConf/getWhiteList")).count();
        }
    }

    @Test
    public void aCallerIsAllowedOnceTheFetchedListNamesItsSignatureAndSid() throws Exception {
        // the account server's white list names the caller with its certificate and one sid
        JsonObject listed = ForumServer.start().data.getAsJsonArray("app_white_list").get(0).getAsJsonObject();
        String caller = listed.get("packageName").getAsString();
        byte[] cert = Base64.getDecoder().decode(listed.get("certificate").getAsString());
        long before = fetches();

        Application app = RuntimeEnvironment.getApplication();
        // Every installed app is signed; this one with another key than the caller.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature(new byte[] {1, 2, 3})};
        PackageInfo info = new PackageInfo();
        info.packageName = caller;
        info.signatures = new Signature[] {new Signature(cert)};
        shadowOf(app.getPackageManager()).installPackage(info);
        // The manager resolves the uid to this package, then checks that package's signature
        // against the listed certificate.
        shadowOf(app.getPackageManager()).setPackagesForUid(CALLER_UID, caller);

        AppWhiteListManager manager = AppWhiteListManager.getInstance(app);
        AppWhiteListManager.CheckPermissionResult first =
                manager.checkCallerPermission(app, CALLER_UID, "payment", true);
        // With no list yet, the first check answers PENDING while the fetch runs, and await waits
        // for it to finish.
        assertEquals(ResultType.PENDING_ONLINE_WHITE_LIST_FETCHING, first.type);
        first.await();
        // Exactly one fetch reached the server.
        assertEquals(before + 1, fetches());

        assertEquals(ResultType.ALLOW, manager.checkCallerPermission(app, CALLER_UID, "payment", true).type);
        // A sid the list doesn't give is refused without asking the server again the same day.
        assertEquals(ResultType.DENIED_NO_PERMISSION, manager.checkCallerPermission(app, CALLER_UID, "other", true).type);
        assertEquals(before + 1, fetches());
        // The list is cached: a new manager reads it back without fetching.
        AppWhiteListManager reloaded = AppWhiteListManager.newInstanceForTest(new AppWhiteListFetcherManager(),
                new QueryFrequencyManager(), new AppSignatureUtil());
        assertEquals(ResultType.ALLOW, reloaded.checkCallerPermission(app, CALLER_UID, "payment", false).type);
        assertEquals(before + 1, fetches());
    }

    @Test
    public void aCallerPastItsDailyQueriesIsRefused() {
        // Set first, because the frequency manager below is created without any context passed to
        // it.
        GlobalSetting.setGlobalContext(RuntimeEnvironment.getApplication());
        QueryFrequencyManager frequency = new QueryFrequencyManager();
        // Each package gets 1000 allowed queries a day and the 1001st is refused. Another package
        // is counted on its own.
        for (int i = 0; i < 1000; i++) {
            assertEquals(true, frequency.checkFrequency("com.example.busy"));
        }
        assertEquals(false, frequency.checkFrequency("com.example.busy"));
        assertEquals(true, frequency.checkFrequency("com.example.quiet"));
    }
}
