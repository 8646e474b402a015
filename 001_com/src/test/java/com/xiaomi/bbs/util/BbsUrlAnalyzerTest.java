package com.xiaomi.bbs.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.xiaomi.bbs.activity.AccountActivity;
import com.xiaomi.bbs.activity.BbsWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Links whose fragment names a model and an action open the app's own screen, on the forum's own hosts only. */
@RunWith(RobolectricTestRunner.class)
public class BbsUrlAnalyzerTest {

    @Test
    public void forumHostsOpenTheNamedScreenOthersAreLeftAlone() {
        Intent start = new Intent().putExtra("com.xiaomi.bbs.extra_bbs_url", "http://bbs.xiaomi.cn/");
        AccountActivity page = Robolectric.buildActivity(BbsWebActivity.class, start).setup().get();
        // Activities started while the page was set up are drained, so the checks below see only
        // what parse starts.
        while (shadowOf(page).getNextStartedActivity() != null) { }

        // The fragment thread/101 on a forum host opens the thread screen with tid 101.
        assertNotNull(BbsUrlAnalyzer.parse(page, "http://bbs.xiaomi.cn/t#thread/101"));
        Intent thread = shadowOf(page).getNextStartedActivity();
        assertEquals("com.xiaomi.bbs.activity.ForumViewerActivity", thread.getComponent().getClassName());
        assertEquals("101", thread.getStringExtra("extra_tid"));

        // The url model on a listed host opens a web page with the whole link, fragment included.
        BbsUrlAnalyzer.parse(page, "https://www.mi.com/pop#url/mipop");
        assertEquals("https://www.mi.com/pop#url/mipop",
                shadowOf(page).getNextStartedActivity().getStringExtra("com.xiaomi.bbs.extra_bbs_url"));

        // a host that only ends with a listed name, and a host not listed, are not analysed
        assertNull(BbsUrlAnalyzer.parse(page, "http://evilxiaomi.cn/t#thread/101"));
        assertNull(BbsUrlAnalyzer.parse(page, "http://other.example/t#thread/101"));
        // Neither rejected link started any activity.
        assertNull(shadowOf(page).getNextStartedActivity());
    }
}
