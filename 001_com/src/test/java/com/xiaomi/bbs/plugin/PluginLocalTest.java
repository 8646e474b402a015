/*
 * Checks PluginLocal's rules for the stored record of plug-in 300001, using real files. A record
 * counts as newest only when the version matches and its package file still exists. Storing a
 * newer version, or clearing, deletes the stored package.
 */
package com.xiaomi.bbs.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PluginLocalTest {

    private static PluginInfo info(String version) {
        PluginInfo info = new PluginInfo();
        info.id = "300001";
        info.version = version;
        return info;
    }

    /**
     * Creates an empty file at the path PluginLocal derives for this version and then stores the
     * record, so the package exists on disk.
     */
    private static PluginInfo stored(String version) throws Exception {
        PluginInfo info = info(version);
        info.localPath = PluginLocal.getNativePath(info);
        new File(info.localPath).createNewFile();
        PluginLocal.updateNativePlugin(info);
        return info;
    }

    @Test
    public void onlyTheSameVersionWithItsPackageOnTheDeviceIsNewest() throws Exception {
        PluginInfo local = stored("1");
        assertTrue(PluginLocal.isNewest(PluginLocal.getNativePlugin("300001"), info("1")));
        assertFalse(PluginLocal.isNewest(PluginLocal.getNativePlugin("300001"), info("2")));

        new File(local.localPath).delete();
        // Same version, but with the package file gone the record no longer counts as newest.
        assertFalse(PluginLocal.isNewest(PluginLocal.getNativePlugin("300001"), info("1")));
        // findNativePlugin returns null once the file is missing, even though a record was stored.
        assertNull(PluginLocal.findNativePlugin("300001"));
    }

    @Test
    public void aNewerVersionReplacesTheStoredOneAndClearsItsPackage() throws Exception {
        PluginInfo old = stored("1");
        PluginInfo newer = stored("2");

        assertEquals("2", PluginLocal.getNativePlugin("300001").version);
        // Storing version 2 deleted version 1's file.
        assertFalse(new File(old.localPath).exists());
        assertTrue(new File(newer.localPath).exists());

        PluginLocal.clearPlugin(newer);
        assertNull(PluginLocal.getNativePlugin("300001"));
        assertFalse(new File(newer.localPath).exists());
    }
}
