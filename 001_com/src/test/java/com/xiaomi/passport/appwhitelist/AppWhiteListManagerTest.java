package com.xiaomi.passport.appwhitelist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.xiaomi.accountsdk.utils.CloudCoder;
import com.xiaomi.passport.appwhitelist.AppWhiteListManager.CheckPermissionResult.ResultType;

import forumserver.ForumServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileInputStream;
import java.security.KeyStore;

/**
 * The app white list: fetched from the account server stand-in, cached, and fetched again only
 * once a day; each caller's queries are counted against its daily limit.
 */
@RunWith(RobolectricTestRunner.class)
public class AppWhiteListManagerTest {
    private static final int CALLER_UID = 10099;
    private static final String CALLER = "com.example.caller";

    @Test
    public void aCallerIsAllowedOnceTheFetchedListNamesItsSignatureAndSid() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(new FileInputStream(ForumServer.KEY_STORE), ForumServer.STORE_PASSWORD.toCharArray());
        byte[] cert = store.getCertificate(store.aliases().nextElement()).getEncoded();

        Application app = RuntimeEnvironment.getApplication();
        // Every installed app is signed; this one with another key than the caller.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature(new byte[] {1, 2, 3})};
        PackageInfo caller = new PackageInfo();
        caller.packageName = CALLER;
        caller.signatures = new Signature[] {new Signature(cert)};
        shadowOf(app.getPackageManager()).installPackage(caller);
        shadowOf(app.getPackageManager()).setPackagesForUid(CALLER_UID, CALLER);

        // The account server's white list names the caller with its certificate and one sid.
        JsonObject hash = new JsonObject();
        hash.addProperty("md5", CloudCoder.getDataMd5Digest(cert).toUpperCase());
        hash.addProperty("sha1", CloudCoder.getDataSha1Digest(cert).toUpperCase());
        JsonObject entry = new JsonObject();
        entry.addProperty("packageName", CALLER);
        entry.add("signatureHashes", new JsonArray());
        entry.getAsJsonArray("signatureHashes").add(hash);
        entry.add("sids", new JsonArray());
        entry.getAsJsonArray("sids").add("payment");
        JsonObject list = new JsonObject();
        list.add("entries", new JsonArray());
        list.getAsJsonArray("entries").add(entry);
        final JsonObject answer = new JsonObject();
        answer.addProperty("code", 0);
        answer.addProperty("result", "ok");
        answer.add("appWhiteList", list);
        final int[] fetches = new int[1];
        ForumServer.start().on("account.xiaomi.com", "/appConf/getWhiteList", call -> {
            fetches[0]++;
            return ForumServer.Reply.ok(answer);
        });

        AppWhiteListManager manager = AppWhiteListManager.getInstance(app);
        AppWhiteListManager.CheckPermissionResult first =
                manager.checkCallerPermission(app, CALLER_UID, "payment", true);
        assertEquals(ResultType.PENDING_ONLINE_WHITE_LIST_FETCHING, first.type);
        first.await();
        assertEquals(1, fetches[0]);

        assertEquals(ResultType.ALLOW, manager.checkCallerPermission(app, CALLER_UID, "payment", true).type);
        // A sid the list doesn't give is refused without asking the server again the same day.
        assertEquals(ResultType.DENIED_NO_PERMISSION, manager.checkCallerPermission(app, CALLER_UID, "other", true).type);
        assertEquals(1, fetches[0]);
        // The list is cached: a new manager reads it back without fetching.
        AppWhiteListManager reloaded = AppWhiteListManager.newInstanceForTest(new AppWhiteListFetcherManager(),
                new QueryFrequencyManager(), new AppSignatureUtil());
        assertEquals(ResultType.ALLOW, reloaded.checkCallerPermission(app, CALLER_UID, "payment", false).type);
        assertEquals(1, fetches[0]);
    }

    @Test
    public void aCallerPastItsDailyQueriesIsRefused() {
        GlobalSetting.setGlobalContext(RuntimeEnvironment.getApplication());
        QueryFrequencyManager frequency = new QueryFrequencyManager();
        for (int i = 0; i < 1000; i++) {
            assertEquals(true, frequency.checkFrequency("com.example.busy"));
        }
        assertEquals(false, frequency.checkFrequency("com.example.busy"));
        assertEquals(true, frequency.checkFrequency("com.example.quiet"));
    }
}
