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

import com.solnono.android.MainScreens;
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

import unnamed.DownloadDatabase;
import unnamed.DownloadInfo;
import unnamed.DownloadManager;
import unnamed.FileUtils2;

@RunWith(RobolectricTestRunner.class)
public class DServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final byte[] bytes = new byte[50000];
    private String url;
    private File file;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowStatFs.registerStats("/", 100000, 100000, 100000);
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (i * 31 + 7);
        }
        String name = "app-" + System.nanoTime() + ".apk";
        TestServer.get().setPackage("/pkg/" + name, bytes);
        url = TestServer.get().url() + "pkg/" + name;
        file = new File(DownloadManager.DOWNLOAD_DIR, name);
    }

    private void start(String md5) {
        Robolectric.buildService(DService.class, new Intent(app, DService.class).putExtra("url", url)
                .putExtra("title", "金橙更新").putExtra("desc", "修复问题").putExtra("md5", md5))
                .create().startCommand(0, 1);
    }

    private Intent installer() {
        Wait.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void downloadsThePackageChecksAGivenMd5AndHandsItToTheInstaller() throws Exception {
        start("0123456789abcdef0123456789abcdef");
        Wait.until(() -> file.length() == bytes.length && new DownloadDatabase(app).getAllTasks().isEmpty());
        MainScreens.settle();
        assertNull(shadowOf(app).getNextStartedActivity());

        start(FileUtils2.md5OfFile(file).toUpperCase());
        Intent install = installer();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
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
                out.write(expected[i] = 'x');
            }
        }
        DownloadInfo info = new DownloadInfo();
        info.setId(FileUtils2.md5OfString(url));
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
}
