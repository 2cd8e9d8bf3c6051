/*
 * Started service that turns each start request into one download task, whose id is the md5 of the
 * url, and listens to that task. When the task completes, it opens the file with the system
 * package installer in a new task and stops itself; an error is logged and also stops the service.
 * Destroying the service stops every download.
 */
package com.solnono.android.ui;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import java.io.File;

import unnamed.DownloadInfo;
import unnamed.DownloadListener;
import unnamed.DownloadManager;
import unnamed.DownloadRequest;
import unnamed.FileUtils;
import unnamed.Logger;

/**
 * Downloads the upgrade package named by the extras "url", "title", "desc" (and "md5" when the
 * package's digest is known) through DownloadManager, with its notifications, and hands the
 * finished file to the system installer. A task keeps its id (the md5 of its url), so an
 * interrupted download resumes where it stopped.
 */
public class DService extends Service {

    private DownloadManager downloadManager;

    @Override
    public void onCreate() {
        super.onCreate();
        downloadManager = new DownloadManager(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or a missing url means there is nothing to do, so this start id is stopped
        // and the request is not redelivered.
        String url = intent == null ? null : intent.getStringExtra("url");
        if (url == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        String fileName = Uri.parse(url).getLastPathSegment();
        // Creates the download directory before the request; mkdirs does nothing if the directory
        // already exists.
        new File(DownloadManager.DOWNLOAD_DIR).mkdirs();
        DownloadRequest request = new DownloadRequest()
                .setId(FileUtils.md5OfString(url))
                .setUrl(url)
                .setFileName(fileName == null ? "upgrade.apk" : fileName)
                .setMd5(intent.getStringExtra("md5"))
                .setTitle(intent.getStringExtra("title"))
                .setDescription(intent.getStringExtra("desc"));
        String id = downloadManager.startDownload(request);
        // The listener is tied to the id that startDownload returns, after the task has started.
        downloadManager.setListener(id, listener);
        return START_NOT_STICKY;
    }

    /**
     * One listener serves every task this service starts; only error and completion act, and both
     * stop the whole service.
     */
    private final DownloadListener listener = new DownloadListener() {
        @Override
        public void onStart(DownloadInfo task) {
        }

        @Override
        public void onError(DownloadInfo task, int errorCode) {
            Logger.logError("DService", "download failed, error " + errorCode + ": " + task.getUrl());
            stopSelf();
        }

        @Override
        public void onProgress(DownloadInfo task) {
        }

        @Override
        public void onPause(DownloadInfo task) {
        }

        @Override
        public void onComplete(DownloadInfo task) {
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(Uri.fromFile(new File(task.getFilePath())),
                    "application/vnd.android.package-archive");
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(install);
            stopSelf();
        }
    };

    @Override
    public void onDestroy() {
        downloadManager.stopAll();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
