/*
 * Exercises network.DownloadManager against the local forum server, which serves a plugin file
 * also read from disk for byte comparison. A manager with one thread runs its tasks one after
 * another. The Listener blocks on its first progress callback, which holds a task in the running
 * state while the test queues, re-requests or pauses it. waitFor polls for results because tasks
 * finish on the manager's threads. The two tests cover a task waiting behind a running one, which
 * finished tasks stay in the manager, and a paused task resumed into a whole file.
 */
package com.xiaomi.bbs.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import forumserver.ForumServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The rules of network.DownloadManager's tasks: waiting for a thread, running, paused, resumed, done. */
@RunWith(RobolectricTestRunner.class)
public class DownloadStateTest {

    /**
     * The local server serves this path, and served reads the same file from target/plugins to
     * compare bytes.
     */
    private static final String URL = "http://cdn.forum.example/plugins/004_user.apk";

    /** Records what a task tells its listener; the first progress call can be held until released. */
    private static class Listener implements NetworkUtil.OnDownloadProgress {
        /**
         * A copy-on-write list, because callbacks come from download threads while the test thread
         * reads it.
         */
        final List<String> events = new CopyOnWriteArrayList<>();
        /**
         * Counted down on the first progress call, which tells the test the task is running.
         */
        final CountDownLatch started = new CountDownLatch(1);
        /**
         * Until the test counts this down, the download thread waits inside onDownloaded for up to
         * 15 seconds.
         */
        final CountDownLatch release = new CountDownLatch(1);

        @Override
        public void onDownloaded(long downloaded, long total) {
            started.countDown();
            try {
                // The result of the wait is ignored, so after 15 seconds the download goes on even
                // if never released.
                release.await(15, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
        }

        @Override
        public void onCompleted(String file) {
            events.add("completed");
        }

        @Override
        public void onFailed() {
            events.add("failed");
        }

        @Override
        public void onCanceled() {
            events.add("canceled");
        }
    }

    /**
     * Polls every 20 ms for up to 15 seconds, then asserts the condition, so a timeout fails the
     * test instead of hanging it.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private static byte[] served() throws Exception {
        // Called before the expected bytes are read, so the server is listening when the downloads
        // begin.
        ForumServer.start();
        return Files.readAllBytes(new File("target/plugins/004_user.apk").toPath());
    }

    /**
     * With one thread, a second task waits until the first ends; asking again for a running task
     * starts nothing; a finished task stays in the manager only when it is to be kept.
     */
    @Test
    public void secondTaskWaitsForTheThreadAndOnlyKeptTasksStay() throws Exception {
        byte[] file = served();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context context = RuntimeEnvironment.getApplication();
        // With one thread, the second task must wait for the first.
        DownloadManager manager = new DownloadManager(context, 1, null, null);
        File a = new File(context.getCacheDir(), "dl/a.apk");
        File b = new File(context.getCacheDir(), "dl/b.apk");
        Listener first = new Listener();
        Listener second = new Listener();
        // The second listener is released in advance, so its task runs to the end once it gets the
        // thread.
        second.release.countDown();

        // The last argument decides whether the task stays in the manager after finishing: true
        // for a here and false for b below.
        manager.download("a", URL, a.getPath(), first, true, false, true);
        assertTrue(first.started.await(15, TimeUnit.SECONDS));
        // Queued while a is still held in onDownloaded, so with the one thread b is left waiting.
        manager.download("b", URL, b.getPath(), second, true, false, false);
        assertTrue(manager.isResDownloading("a"));
        assertTrue(manager.isResWaitingForDownload("b"));
        // A second request for the running task a starts nothing new, and a stays downloading.
        manager.download("a", URL, a.getPath(), new Listener(), true, false, true);
        assertTrue(manager.isResDownloading("a"));

        first.release.countDown();
        // Waiting for b to complete also means a has finished, since b could run only after a gave
        // up the thread.
        waitFor(() -> second.events.contains("completed"));
        assertEquals(List.of("completed"), first.events);
        assertTrue(manager.isResDownloadComplete("a"));
        // The kept task's downloaded count equals the file's size, so it counted every byte.
        assertEquals(file.length, manager.getDownloaded("a"));
        // b was not to be kept, so the manager removes it some time after it completes.
        waitFor(() -> !manager.isResExist("b"));
        assertArrayEquals(file, Files.readAllBytes(a.toPath()));
        assertArrayEquals(file, Files.readAllBytes(b.toPath()));
    }

    /**
     * A paused task keeps its part of the file and is told it was cancelled; resumed, it asks for
     * the rest, and since the server sends the whole file again, the file is written from the start.
     */
    @Test
    public void pausedTaskResumesIntoAWholeFile() throws Exception {
        byte[] file = served();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context context = RuntimeEnvironment.getApplication();
        DownloadManager manager = new DownloadManager(context, 1, null, null);
        File out = new File(context.getCacheDir(), "dl/paused.apk");
        Listener listener = new Listener();

        manager.download("p", URL, out.getPath(), listener, true, true, true);
        assertTrue(listener.started.await(15, TimeUnit.SECONDS));
        // Paused while held in its first progress call, and the listener is told canceled at once,
        // before the thread is released.
        assertTrue(manager.pauseDownload("p"));
        assertEquals(List.of("canceled"), listener.events);
        // Released only after the pause, so the download thread sees the pause when it returns
        // from onDownloaded.
        listener.release.countDown();
        // running turns false once the download thread has left the task.
        waitFor(() -> !manager.getTask("p").running);
        assertTrue(manager.isResExist("p"));
        assertFalse(manager.isResDownloadingOrWaitForDownloading("p"));
        assertFalse(manager.isResDownloadComplete("p"));
        // Part of the file is on disk: more than zero bytes and fewer than the whole file.
        assertTrue(out.length() > 0 && out.length() < file.length);

        // Resuming asks for the remaining range, but the server replies with the whole file, so
        // the manager writes from the start and the file ends equal byte for byte.
        assertTrue(manager.resumeDownload("p"));
        waitFor(() -> manager.isResDownloadComplete("p"));
        assertArrayEquals(file, Files.readAllBytes(out.toPath()));
    }
}
