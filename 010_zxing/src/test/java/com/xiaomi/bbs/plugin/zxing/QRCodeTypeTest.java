/*
 * Pins down how QRCodeType.of sorts scanned texts into the kinds DecodeUtil acts on, and what
 * QRCodeType.threadId extracts from thread links.
 */
package com.xiaomi.bbs.plugin.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What kind of result a scanned text is, which decides what the scan screen does with it. */
@RunWith(RobolectricTestRunner.class)
public class QRCodeTypeTest {

    @Test
    public void eachKindOfText() {
        // Both thread link forms, "t-<id>" and "thread/index/tid/<id>", count as thread links.
        assertEquals(QRCodeType.THREAD_ID, QRCodeType.of("http://bbs.xiaomi.cn/t-101"));
        assertEquals(QRCodeType.THREAD_ID, QRCodeType.of("http://bbs.xiaomi.cn/thread/index/tid/102"));
        // On the forum host, the part after '#' picks the kind: plugin gives PLUGIN, while both
        // intent and actionview give INTENT.
        assertEquals(QRCodeType.PLUGIN, QRCodeType.of("http://bbs.xiaomi.cn/#plugin/%7B%22id%22%3A%22800001%22%7D"));
        assertEquals(QRCodeType.INTENT, QRCodeType.of("http://bbs.xiaomi.cn/#intent/intent%3A%23Intent%3Bend"));
        assertEquals(QRCodeType.INTENT, QRCodeType.of("http://bbs.xiaomi.cn/#actionview/%7B%7D"));
        // Any other forum page is BBS_URL and opens in the web plug-in.
        assertEquals(QRCodeType.BBS_URL, QRCodeType.of("http://bbs.xiaomi.cn/forum-3-1.html"));
        assertEquals(QRCodeType.WEB_URL, QRCodeType.of("https://www.example.com/page?a=1"));
        // An address without a scheme still counts as a web address.
        assertEquals(QRCodeType.WEB_URL, QRCodeType.of("www.example.com"));
        assertEquals(QRCodeType.TEXT, QRCodeType.of("Meet at the shop at 10"));
        // Empty and null texts are both NONE, which DecodeUtil ignores.
        assertEquals(QRCodeType.NONE, QRCodeType.of(""));
        assertEquals(QRCodeType.NONE, QRCodeType.of(null));
    }

    @Test
    public void threadIdIsWhatFollowsTheLinksPrefix() {
        assertEquals("101", QRCodeType.threadId("http://bbs.xiaomi.cn/t-101"));
        assertEquals("102", QRCodeType.threadId("http://bbs.xiaomi.cn/thread/index/tid/102"));
        // A forum link that isn't a thread link yields no id.
        assertNull(QRCodeType.threadId("http://bbs.xiaomi.cn/forum-3-1.html"));
    }
}
