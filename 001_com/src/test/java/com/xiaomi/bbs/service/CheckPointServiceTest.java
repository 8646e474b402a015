package com.xiaomi.bbs.service;

import static com.xiaomi.bbs.TestSupport.signInAccount;
import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.util.Utils;
import com.xiaomi.bbs.xmsf.account.LoginManager;

import forumserver.ForumServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The read essays' ids are kept, and sent to the server once the upload interval has passed; the server keeps
 * them, and the sent ones are cleared.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckPointServiceTest {

    /**
     * The log is locked while it is streamed because the server may append to it during the count.
     */
    private static long reveals(ForumServer server) {
        synchronized (server.log) {
            return server.log.stream().filter(l -> l.contains("reveal")).count();
        }
    }

    @Test
    public void readIdsAreUploadedOnlyAfterTheIntervalAndThenCleared() throws Exception {
        ForumServer server = ForumServer.start();
        // the upload is signed with the signed-in user's security
        signInAccount("10001");
        // The local login runs on its own thread while the main looper is idled, in 50 ms joins
        // for up to 100 rounds, so any main-thread work it waits on can run.
        Thread login = new Thread(() -> LoginManager.getInstance().loginLocal());
        login.start();
        for (int i = 0; i < 100 && login.isAlive(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            login.join(50);
        }
        long before = reveals(server);
        Intent intent = new Intent(BbsApp.getContext(), CheckPointService.class)
                .putStringArrayListExtra(CheckPointService.TIDS_KEY, new ArrayList<>(Arrays.asList("101", "102")));

        // the first visit only starts the interval
        Robolectric.buildService(CheckPointService.class, intent).create().get().onHandleIntent(intent);
        // No upload was logged; the first visit only records the checkpoint time.
        assertEquals(before, reveals(server));

        // The checkpoint is moved six minutes back (6 * 60 * 1000 = 360000 ms), so the next visit
        // finds the upload interval passed.
        Utils.Preference.setLongPref(BbsApp.getContext(), "checkpoint", System.currentTimeMillis() - 6 * 60 * 1000);
        Robolectric.buildService(CheckPointService.class, intent).create().get().onHandleIntent(intent);
        assertEquals(before + 1, reveals(server));
        List<String> sent = read(server, "10001");
        // The last two ids the server keeps for the user are 101 then 102, in the order they were
        // read.
        assertEquals(Arrays.asList("101", "102"), sent.subList(sent.size() - 2, sent.size()));

        // the server had them: the next upload sends only what was read since
        Intent next = new Intent(BbsApp.getContext(), CheckPointService.class)
                .putStringArrayListExtra(CheckPointService.TIDS_KEY, new ArrayList<>(Arrays.asList("103")));
        Utils.Preference.setLongPref(BbsApp.getContext(), "checkpoint", System.currentTimeMillis() - 6 * 60 * 1000);
        Robolectric.buildService(CheckPointService.class, next).create().get().onHandleIntent(next);
        // Past the count seen after the first upload only 103 appears, so 101 and 102 were not
        // sent again.
        assertEquals(Arrays.asList("103"), read(server, "10001").subList(sent.size(), read(server, "10001").size()));
    }

    /** The ids that the server keeps as read by uid, in the order it had them. */
    private static List<String> read(ForumServer server, String uid) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : server.data.getAsJsonArray("reveals")) {
            if (e.getAsJsonObject().get("miid").getAsString().equals(uid)) out.add(e.getAsJsonObject().get("tid").getAsString());
        }
        return out;
    }
}
