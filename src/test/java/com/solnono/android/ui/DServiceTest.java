/*
 * Tests the app-update download path. DService downloads a package from the stub server, checks an
 * optional MD5, records progress in DownloadDatabase and opens the installer; DownloadTask and
 * DownloadManager are also driven directly. setUp gives each test mounted external storage,
 * storage permissions, free space and a uniquely named 50000-byte package, so url, file and the
 * url-derived task id differ per test. Results are judged from outside: the file on disk, an empty
 * task table, the next started activity, broadcasts and notifications.
 */
package com.solnono.android.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.solnono.android.MainScreens;
import com.solnono.android.TestServer;
import com.solnono.android.Wait;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import unnamed.DownloadDatabase;
import unnamed.DownloadInfo;
import unnamed.DownloadManager;
import unnamed.DownloadRequest;
import unnamed.DownloadTask;
import unnamed.FileUtils;

@RunWith(RobolectricTestRunner.class)
public class DServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled in setUp with a pattern, so a shifted or misplaced chunk shows up in the byte
     * comparisons.
     */
    private final byte[] bytes = new byte[50000];
    private String url;
    private File file;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Root storage reports 100000 blocks, all free and available, so a space check sees room
        // for the package.
        ShadowStatFs.registerStats("/", 100000, 100000, 100000);
        for (int i = 0; i < bytes.length; i++) {
            // Each byte is the low byte of i*31+7: i=0 gives 7, i=1 gives 38, i=9 gives 286,
            // stored as 30; since 31 is odd, every run of 256 indices holds each byte value once.
            bytes[i] = (byte) (i * 31 + 7);
        }
        // A fresh name per test keeps the files, server paths and url-derived task ids of
        // different tests apart.
        String name = "app-" + System.nanoTime() + ".apk";
        TestServer.get().setPackage("/pkg/" + name, bytes);
        url = TestServer.get().url() + "pkg/" + name;
        // The download is expected to land here under the same name, and the tests read this file
        // directly.
        file = new File(DownloadManager.DOWNLOAD_DIR, name);
    }

    /**
     * md5 may be null: the tests below show the installer still opening without it, while a wrong
     * value blocks it; startCommand(0, 1) delivers the intent with flags 0 and start id 1.
     */
    private DService start(String md5) {
        return Robolectric.buildService(DService.class, new Intent(app, DService.class).putExtra("url", url)
                .putExtra("title", "金橙更新").putExtra("desc", "修复问题").putExtra("md5", md5))
                .create().startCommand(0, 1).get();
    }

    private Intent installer() {
        // peek leaves the intent in place, so getNextStartedActivity then returns and removes that
        // same intent.
        Wait.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void downloadsThePackageChecksAGivenMd5AndHandsItToTheInstaller() throws Exception {
        // A well-formed digest that does not match the file: the download still completes and its
        // record goes, but no installer may start.
        start("0123456789abcdef0123456789abcdef");
        Wait.until(() -> file.length() == bytes.length && new DownloadDatabase(app).getAllTasks().isEmpty());
        // settle gives a late installer start time to show up, so the null below is not just
        // early.
        MainScreens.settle();
        assertNull(shadowOf(app).getNextStartedActivity());

        // The file's own digest, upper-cased, must be accepted.
        start(FileUtils.md5OfFile(file).toUpperCase());
        Intent install = installer();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer's data is the downloaded file's own path.
        assertEquals(file.getPath(), install.getData().getPath());
        assertArrayEquals(bytes, Files.readAllBytes(file.toPath()));
        assertTrue(new DownloadDatabase(app).getAllTasks().isEmpty());
    }

    @Test
    public void resumesASavedDownloadWithARangeRequest() throws Exception {
        // A download stopped after 20000 bytes: its record and the partial file, marked, so that
        // only a request for the rest leaves the part in place.
        file.getParentFile().mkdirs();
        byte[] expected = bytes.clone();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            for (int i = 0; i < 20000; i++) {
                // Each write also sets the expected byte, so bytes 0 to 19999 read 'x' in both,
                // and bytes 20000 to 49999 must come from the server.
                out.write(expected[i] = 'x');
            }
        }
        DownloadInfo info = new DownloadInfo();
        // For the service to resume this record, its id must be the url's MD5, the id the test
        // below checks.
        info.setId(FileUtils.md5OfString(url));
        info.setUrl(url);
        info.setFileName(file.getName());
        info.setFilePath(file.getPath());
        info.setTotalLength(bytes.length);
        info.setDownloadedLength(20000);
        new DownloadDatabase(app).saveTask(info);

        start(null);
        installer();
        assertArrayEquals(expected, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void aTaskIdIsTheFullMd5OfItsUrl() {
        // The digest of "a" starts with byte 0x0c.
        assertEquals("0cc175b9c0f1b6a831c399e269772661", FileUtils.md5OfString("a"));
    }

    @Test
    public void aFinishedDownloadIsAnnouncedOnceAndItsNotificationStays() throws Exception {
        // A download saved earlier and not resumed comes before this one in the manager's list.
        DownloadInfo other = new DownloadInfo();
        // A record with only an id, a url and a path, never started.
        other.setId("other");
        other.setUrl(url + "-other");
        other.setFilePath(file.getPath() + "-other");
        new DownloadDatabase(app).saveTask(other);

        start(null);
        installer();
        // getBroadcastIntents holds every broadcast sent in this test; the finish must be
        // announced exactly once, not once per record in the manager's list.
        assertEquals(1, shadowOf(app).getBroadcastIntents().stream().filter(intent ->
                "com.example.downloader.intent.action.DOWNLOAD_COMPLETE".equals(intent.getAction())).count());
        // Exactly one active notification: the finished download's stays up, and none is added for
        // the other record.
        assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void aPackageTheServerDoesNotHaveFailsAndIsNotInstalled() throws Exception {
        // A path for which the stub server has no package.
        url += "x";
        DService service = start(null);
        // The service must stop itself after the failure; settle then leaves time for any
        // installer start to appear.
        Wait.until(() -> shadowOf(service).isStoppedBySelf());
        MainScreens.settle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aDownloadTheBusyPoolTurnsAwayCanStartLater() throws Exception {
        CountDownLatch busy = new CountDownLatch(1);
        // One thread and a SynchronousQueue, which holds nothing, so while the blocker runs every
        // further execute is rejected.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS, new SynchronousQueue<>());
        pool.execute(() -> {
            try {
                // Holds the pool's only thread until the latch opens; an interrupt just ends it.
                busy.await();
            } catch (InterruptedException e) {
            }
        });
        file.getParentFile().mkdirs();
        DownloadInfo info = new DownloadInfo();
        info.setId("busy");
        info.setUrl(url);
        info.setFilePath(file.getPath());
        DownloadTask task = new DownloadTask(app, info, pool, true, true);
        // The full pool turns this start away; the second start below only finishes if that
        // rejection left the task able to start again.
        task.start();
        busy.countDown();
        // The blocker has ended, so the pool's thread is free for the retry.
        Wait.until(() -> pool.getActiveCount() == 0);
        task.start();
        Wait.until(() -> file.length() == bytes.length && new DownloadDatabase(app).getAllTasks().isEmpty());
    }

    @Test
    public void aPauseAndAQuickResumeFinishTheDownloadOnce() throws Exception {
        // A server that sends 10000 bytes, then the rest once resumed; a later request waits for
        // the first one to end.
        CountDownLatch resumed = new CountDownLatch(1);
        CountDownLatch firstDone = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", ex -> {
            // Every request, even the first, must carry a Range header that names only a start:
            // bytes=0- gives 0 and bytes=10000- gives 10000 once non-digits are removed; an end
            // offset would be folded into the number.
            int from = Integer.parseInt(ex.getRequestHeaders().getFirst("Range").replaceAll("\\D", ""));
            // 206 with the length of the rest: 50000 for the first request, 40000 for the resumed
            // one.
            ex.sendResponseHeaders(206, bytes.length - from);
            // Sends bytes from to from+9999 and flushes, so the client has 10000 bytes before the
            // handler blocks.
            ex.getResponseBody().write(bytes, from, 10000);
            ex.getResponseBody().flush();
            try {
                resumed.await();
                // The first request (from 0) waits 0 s on its own latch; the resumed one waits up
                // to 2 s for the first to finish.
                firstDone.await(from > 0 ? 2 : 0, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
            }
            // The rest of the range: 10000 to 49999 for the first request, 20000 to 49999 for the
            // resumed one.
            ex.getResponseBody().write(bytes, from + 10000, bytes.length - from - 10000);
            ex.close();
            firstDone.countDown();
        });
        server.start();
        file.getParentFile().mkdirs();
        DownloadManager manager = new DownloadManager(app);
        String id = manager.startDownload(new DownloadRequest().setId("slow").setFileName(file.getName())
                .setUrl("http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/"));
        // The download is paused once the first 10000 bytes are on disk and the same id is resumed
        // at once; settle lets the resumed request reach the server and block before either
        // request is released.
        Wait.until(() -> file.length() == 10000);
        manager.stopAll();
        manager.startTask(id);
        MainScreens.settle();
        resumed.countDown();
        // An empty task table means the download finished, and the file must match although the
        // stopped connection is released at the same moment.
        Wait.until(() -> new DownloadDatabase(app).getAllTasks().isEmpty());
        assertArrayEquals(bytes, Files.readAllBytes(file.toPath()));
        server.stop(0);
    }
}
