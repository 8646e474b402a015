/*
 * Runs feedback with a bug report through its two halves in Robolectric. SyncService, handed a
 * draft with need_bugreport set, broadcasts the dump request and starts DumpBugreportTimerService
 * without posting anything; a completion intent to BbsReceiver then starts SyncService again, and
 * handling that intent uploads the report and posts the feedback. The server's feedback threads
 * and uploads are compared before and after, and BbsReceiver's static flags must be clear at the
 * end.
 */
package com.xiaomi.bbs.business.feedback.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.xiaomi.bbs.activity.member.MemberCenterFragmentTest;
import com.xiaomi.bbs.qanda.util.FeedbackBroadcastUtil;
import com.xiaomi.bbs.xmsf.account.LoginManager;
import com.xiaomi.passport.accountmanager.MiAccountManager;

import forumserver.ForumServer;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Feedback sent with a bug report asks the system for the dump and starts its timer; when
 * the dump's completion comes to BbsReceiver, SyncService posts the feedback with the report
 * uploaded and named in its options.
 */
@RunWith(RobolectricTestRunner.class)
public class BbsReceiverTest {

    @After
    public void signOut() {
        // resetStatus clears BbsReceiver's static status so the next test starts with it reset,
        // before the two sign-outs.
        BbsReceiver.resetStatus();
        LoginManager.getInstance().logout();
        MiAccountManager.get(RuntimeEnvironment.getApplication()).signOut();
    }

    @Test
    public void theDumpsResultIsAttachedToTheFeedback() throws Exception {
        ForumServer server = ForumServer.start();
        MemberCenterFragmentTest.signIn("10001");
        Application app = RuntimeEnvironment.getApplication();
        JsonObject feedback = server.data.getAsJsonObject("feedback");
        // The thread count before sending: the first half must leave it unchanged and the second
        // must add exactly one.
        int threads = feedback.getAsJsonArray("threads").size();

        // what the form hands SyncService when its bug-report box is ticked
        FeedbackDraft draft = new FeedbackDraft("621", "11", "Phone reboots at night", "{\"79\":\"Around 3 am\"}", new Uri[0]);
        // The draft travels as its JSON form, and need_bugreport sends the service into the dump
        // path rather than posting at once.
        Intent send = new Intent(app, SyncService.class).setAction(SyncService.NEW_FEEDBACK)
                .putExtra("feedback_draft", draft.toJson()).putExtra("need_bugreport", true);
        SyncService service = Robolectric.buildService(SyncService.class, send).create().get();
        // onHandleIntent is called directly, so the work runs on the test thread; the most recent
        // broadcast must be the dump request.
        service.onHandleIntent(send);
        assertEquals(FeedbackBroadcastUtil.ACTION_DUMPLOG,
                shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
        assertEquals(DumpBugreportTimerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(threads, feedback.getAsJsonArray("threads").size());

        // the system's dump is done
        File report = new File(app.getCacheDir(), "bugreport-2026-01-01-000000.zip");
        // A real file in the cache directory, whose path becomes the completion intent's data.
        Files.write(report.toPath(), "dumpstate".getBytes());
        new BbsReceiver().onReceive(app, new Intent("miui.intent.action.BUGREPORT_COMPLETE", Uri.parse(report.getPath())));
        Intent resume = shadowOf(app).getNextStartedService();
        assertEquals(SyncService.class.getName(), resume.getComponent().getClassName());
        // The resumed intent is handled on the same service instance, which then uploads the
        // report and posts the feedback.
        service.onHandleIntent(resume);

        JsonArray all = feedback.getAsJsonArray("threads");
        assertEquals(threads + 1, all.size());
        JsonObject posted = all.get(all.size() - 1).getAsJsonObject();
        assertEquals("Phone reboots at night", posted.get("title").getAsString());
        JsonArray files = feedback.getAsJsonArray("uploads");
        // The newest upload's aid must be the value under key 83 of the options JSON and appear in
        // attachnew, tying the uploaded report to this feedback.
        String aid = files.get(files.size() - 1).getAsJsonObject().get("aid").getAsString();
        assertEquals(aid, new JSONObject(posted.get("options").getAsString()).getString("83"));
        assertTrue(posted.get("attachnew").getAsString().contains(aid));
        // Both flags must be false again once the feedback is sent.
        assertTrue(!BbsReceiver.mIsBuildingLog && !BbsReceiver.mIsSending);
    }
}
