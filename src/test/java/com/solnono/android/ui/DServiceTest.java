package com.solnono.android.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.solnono.android.TestServer;
import com.solnono.android.Wait;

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
import java.nio.file.Files;
import java.util.Arrays;

import unnamed.DownloadDatabase;
import unnamed.DownloadInfo;
import unnamed.DownloadManager;
import unnamed.FileUtils2;

@RunWith(RobolectricTestRunner.class)
public class DServiceTest {

    private Application app;
    private byte[] bytes;
    private String url;
    private File file;
    private DService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowStatFs.registerStats("/", 100000, 100000, 100000);
        bytes = new byte[50000];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (i * 31 + 7);
        }
        String path = "/pkg/app-" + System.nanoTime() + ".apk";
        TestServer.get().setPackage(path, bytes);
        url = TestServer.get().url() + path.substring(1);
        file = new File(DownloadManager.DOWNLOAD_DIR, path.substring(path.lastIndexOf('/') + 1));
    }

    private void start(String md5) {
        Intent intent = new Intent(app, DService.class).putExtra("url", url)
                .putExtra("title", "金橙更新").putExtra("desc", "修复问题");
        if (md5 != null) {
            intent.putExtra("md5", md5);
        }
        service = Robolectric.buildService(DService.class, intent).create().startCommand(0, 1).get();
    }

    private Intent waitForInstaller() {
        Wait.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void downloadsThePackageAndHandsItToTheInstaller() throws Exception {
        start(null);

        Intent install = waitForInstaller();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(file.getPath(), install.getData().getPath());
        assertArrayEquals(bytes, Files.readAllBytes(file.toPath()));
        // The finished task leaves the downloader's database.
        assertTrue(new DownloadDatabase(app).getAllTasks().isEmpty());
    }

    @Test
    public void resumesASavedDownloadWithARangeRequest() throws Exception {
        // A download stopped after 20000 bytes: its record and the partial file. The part on disk
        // is marked, so only a request for the rest leaves it in place.
        file.getParentFile().mkdirs();
        byte[] marked = new byte[20000];
        Arrays.fill(marked, (byte) 'x');
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.write(marked);
        }
        DownloadInfo info = new DownloadInfo();
        info.setId(FileUtils2.md5OfString(url));
        info.setUrl(url);
        info.setFileName(file.getName());
        info.setFilePath(file.getPath());
        info.setTotalLength(bytes.length);
        info.setDownloadedLength(marked.length);
        info.setNotifyType(1);
        new DownloadDatabase(app).saveTask(info);

        start(null);

        waitForInstaller();
        byte[] expected = bytes.clone();
        System.arraycopy(marked, 0, expected, 0, marked.length);
        assertArrayEquals(expected, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void checksTheMd5WhenOneIsGiven() throws Exception {
        start("0123456789abcdef0123456789abcdef");
        Wait.until(() -> new DownloadDatabase(app).getAllTasks().isEmpty() && file.length() == bytes.length);
        for (int i = 0; i < 20; i++) {
            Thread.sleep(10);
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
        }
        assertNull(shadowOf(app).getNextStartedActivity());

        start(FileUtils2.md5OfFile(file).toUpperCase());
        assertEquals(file.getPath(), waitForInstaller().getData().getPath());
    }
}
