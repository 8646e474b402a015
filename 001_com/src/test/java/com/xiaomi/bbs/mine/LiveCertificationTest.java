package com.xiaomi.bbs.mine;

import static com.xiaomi.bbs.TestSupport.showFragment;
import static com.xiaomi.bbs.TestSupport.signInOnOwnThread;
import static com.xiaomi.bbs.TestSupport.tap;
import static com.xiaomi.bbs.activity.usercenter.NewUserCenterFragmentTest.forumUser;
import static com.xiaomi.bbs.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.view.WindowManager;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.TestSupport;
import com.xiaomi.bbs.activity.BbsFragmentActivity;
import com.xiaomi.bbs.mine.auth.LiveCertificationFragment;
import com.xiaomi.bbs.model.api.UserApi;
import com.xiaomi.bbs.xmsf.account.LoginManager;

import forumserver.ForumServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

/** Job 8's liveness step, from the profile editor's "real person" row, signed in as 10001. */
@RunWith(RobolectricTestRunner.class)
public class LiveCertificationTest {

    @After
    public void signOut() {
        TestSupport.signOut();
    }

    /**
     * The licence server stand-in refuses, so the liveness screen closes with the licence failure,
     * the editor shows it, and the server has certified nobody.
     */
    @Test
    public void licenceRefusalEndsCertificationUncertified() throws Exception {
        ForumServer server = ForumServer.start();
        forumUser(server, "10001").remove("realauth");  // not yet certified, whatever ran before
        signInOnOwnThread("10001");
        LoginManager.getInstance().updateBbsUserInfoDetail(UserApi.getUserInfoDetail().toBlocking().first());
        for (int id : new int[]{Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            Camera.CameraInfo info = new Camera.CameraInfo();  // a phone's two cameras
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
        }

        BbsFragmentActivity editor = showFragment(EditMineRootFragment.class, null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        tap(editor.findViewById(R.id.myprofile_layout_auth));
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(LiveCertificationFragment.class.getName(), started.intent.getStringExtra("fragment"));

        BbsFragmentActivity liveness = Robolectric.buildActivity(BbsFragmentActivity.class, started.intent).setup().get();
        int flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        assertEquals("full screen, kept on", flags, liveness.getWindow().getAttributes().flags & flags);
        assertTrue(waitFor(liveness::isFinishing));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(liveness).getResultCode());
        shadowOf(editor).receiveResult(started.intent, shadowOf(liveness).getResultCode(), shadowOf(liveness).getResultIntent());
        assertEquals("认证失败\n联网授权失败！请检查网络或找服务商", ShadowToast.getTextOfLatestToast());
        assertFalse(forumUser(server, "10001").has("realauth"));
    }
}
