package com.xiaomi.bbs.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.xiaomi.bbs.dao.PluginDao;
import com.xiaomi.bbs.model.ForumListItemInfo;
import com.xiaomi.bbs.plugin.PluginInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the screens keep in the app's SQLite database is read back by a new helper, as after a restart. */
@RunWith(RobolectricTestRunner.class)
public class LocalDataTest {

    /** A board's cached list page, written by one list screen and read by the next one opened. */
    @Test
    public void boardListCacheIsReadBackAfterRestart() {
        BbsPostDbAdapter2 before = new BbsPostDbAdapter2(RuntimeEnvironment.getApplication());
        // The code 0 answer's page_count of 3 is what must come back as the page count.
        before.insert("7", "page=1", "{\"code\":0,\"data\":{\"page\":1,\"page_count\":3,\"forum_data\":[]}}");
        // This page is stored with code 500, so reading it must give null.
        before.insert("8", "page=1", "{\"code\":500,\"data\":{\"page\":1}}");
        // The first helper is closed before a second one opens, as after a restart.
        before.closeDb();

        BbsPostDbAdapter2 after = new BbsPostDbAdapter2(RuntimeEnvironment.getApplication());
        ForumListItemInfo page = after.query("7", "page=1");
        assertEquals(Integer.valueOf(3), page.getPageCount());
        // a cached answer whose code is not 0, and a page never stored, give nothing
        assertNull(after.query("8", "page=1"));
        assertNull(after.query("7", "page=2"));
        after.closeDb();
    }

    /** A plug-in's row is kept by id: a second save of the same id replaces the first. */
    @Test
    public void pluginRowIsUpdatedInPlace() {
        PluginInfo info = new PluginInfo();
        info.id = "100099";
        info.version = "1";
        info.md5 = "aaa";
        PluginDao.getInstance().insertOrUpdate(info, 1000L);
        info.md5 = "bbb";
        // The same id is saved with a new md5 and time. Its one row must now hold "bbb".
        PluginDao.getInstance().insertOrUpdate(info, 2000L);

        assertEquals("bbb", PluginDao.getInstance().getMd5("100099"));
        assertEquals(1, PluginDao.getInstance().getPluginInfoList().stream().filter(p -> "100099".equals(p.id)).count());
        // An id that was never saved gives an empty string, not null.
        assertEquals("", PluginDao.getInstance().getMd5("999999"));
    }
}
