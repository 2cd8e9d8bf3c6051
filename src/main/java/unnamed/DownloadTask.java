package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * <br/>Description: 下载任务
 *
 */
public class DownloadTask {

    /** 任务信息  */
    private DownloadInfo info;

    /** 进度通知  */
    NotificationHelper notifier;

    /** http 客户端  */
    OkHttpClient httpClient;

    /** 备份任务数据 */
    private DownloadDatabase database;

    /** 是否可断点续传 */
    private boolean resumable = true;

    /** 下载监听  */
    private DownloadListener listener;

    /** 下载任务完成监听 */
    private FinishListener finishListener;

    /** 下载线程 */
    private volatile DownloadRunnable downloadRunnable;

    /** Held by a running worker, so a worker started after a quick pause waits for the old one */
    private final ReentrantLock workerLock = new ReentrantLock();

    /** 上下文 */
    private Context context;

    private long totalLength = 0;

    private long downloadedLength = 0;

    /** 消息管理: 0 开始, 1 暂停, 2 进度, 3 出错, 4 完成 */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                notifyStart();
            } else if (msg.what == 1) {
                notifyPause();
            } else if (msg.what == 2) {
                notifyProgress();
            } else if (msg.what == 3) {
                notifyError(msg.arg1);
            } else if (msg.what == 4) {
                notifyComplete();
            }

            return true;
        }
    });

    /** 是否在运行  */
    private volatile boolean running = false;

    /** 线程池  */
    private ThreadPoolExecutor executor;

    /**
     * 构造器
     *
     * @param context
     * @param info
     * @param executor
     * @param resumable
     * @param init
     */
    public DownloadTask(Context context, DownloadInfo info, ThreadPoolExecutor executor,
            boolean resumable, boolean init) {

        this.resumable = resumable;
        this.executor = executor;
        totalLength = info.getTotalLength();
        downloadedLength = info.getDownloadedLength();
        this.database = new DownloadDatabase(context);
        this.info = info;
        this.context = context;
        this.notifier = new NotificationHelper(context);
        this.httpClient = HttpClientProvider.getHttpClient();
        // Only new requests pass true. Restored tasks already have a database record.
        if (init) {
            //保存任务
            saveProgress();
        }
    }

    private void notifyError(int errorCode) {
        if (listener != null) {
            listener.onError(getInfo(), errorCode);
        }
        if (info.getNotifyType() == 1) {
            notifier.showError(info.getId());
        }
    }

    /**
     * Persists only when resumable. A task that cannot resume writes no database record here.
     */
    private void saveProgress() {
        if (this.resumable) {
            info.setDownloadedLength(downloadedLength);
            database.saveTask(info);
        }
    }

    private void notifyStart() {
        if (listener != null) {
            listener.onStart(info);
        }
        if (info.getNotifyType() == 1) {
            notifier.showStart(getInfo());
        }
    }

    private void notifyProgress() {
        if (listener != null) {
            listener.onProgress(getInfo());
        }
        if (info.getNotifyType() == 1) {
            notifier.updateProgress(getInfo().getId(), getInfo().getProgress());
        }
    }

    private void notifyPause() {
        // Without resume support, a paused download starts again from byte 0.
        if (!this.resumable) {
            downloadedLength = 0;
        }
        if (listener != null) {
            listener.onPause(info);
        }
    }

    private void notifyComplete() {
        if (listener != null) {
            listener.onComplete(getInfo());
        }
        if (finishListener != null) {
            finishListener.onFinish(getInfo());
        }
        if (info.getNotifyType() == 1) {
            notifier.showComplete(info.getId(), info.getFileName());
        }
    }

    private File getLocalFile() {
        return new File(info.getFilePath());
    }

    public String getId() {
        return info.getId();
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public void setFinishListener(FinishListener finishListener) {
        this.finishListener = finishListener;
    }

    public void setResumable(boolean resumable) {
        this.resumable = resumable;
    }

    /**
     * The null check stops a second runnable while one is pending or running. The start message is
     * queued before the runnable is submitted, so onStart arrives ahead of any progress message.
     * A pool with every thread busy turns the runnable away: the task then fails with error 3 and
     * can be started again.
     */
    public void start() {
        if (downloadRunnable == null) {
            running = true;
            handler.sendEmptyMessage(0);
            downloadRunnable = new DownloadRunnable();
            try {
                executor.execute(downloadRunnable);
            } catch (RejectedExecutionException e) {
                running = false;
                handler.sendMessage(downloadRunnable.createErrorMessage(3));
                downloadRunnable = null;
            }
        }
    }

    /**
     * cancel saves progress and posts the pause message. remove only drops the runnable if it has
     * not begun. A running loop ends when it next sees running as false or another runnable in its
     * place.
     */
    public void stop() {
        if (downloadRunnable != null) {
            running = false;
            downloadRunnable.cancel();
            executor.remove(downloadRunnable);
            downloadRunnable = null;
        }
    }

    /**
     * Copies the live counter into info so callers see the current byte count.
     */
    public DownloadInfo getInfo() {
        info.setDownloadedLength(downloadedLength);
        return info;
    }

    /**
     * <br/>Description: 下载结束监听
     *
     */
    public interface FinishListener {
        void onFinish(DownloadInfo task);
    }

    /**
     * <br/>Description: 下载线程
     *
     */
    class DownloadRunnable implements Runnable {
        /** 本地输出 */
        private RandomAccessFile outputFile;

        private BufferedInputStream inputStream;

        /** http响应 */
        private Response response;

        /** 响应body */
        private ResponseBody responseBody;

        private Request request;

        private Request.Builder requestBuilder;

        /** 上次进度 */
        private int lastPercent = -1;

        /**
         * 错误码: 1 存储不可用, 2 空间不足, 3 下载失败, 4 md5校验失败, 5 文件不存在, 6 响应为空
         */
        private Message createErrorMessage(int errorCode) {
            // Message.obtain takes a message from the shared pool instead of allocating one.
            Message msg = Message.obtain();
            msg.arg1 = errorCode;
            msg.what = 3;
            return msg;
        }

        /**
         * Make the actual http connection
         *
         * @throws Exception
         */
        private void connect() throws Exception {
            requestBuilder = new Request.Builder().url(info.getUrl());
            File downloadFile = getLocalFile();
            // Mode "rwd" creates the file if it is missing, so the exists() check below holds
            // whenever this open succeeds.
            outputFile = new RandomAccessFile(downloadFile, "rwd");
            if (resumable && downloadFile.exists()) {
                // Writing resumes at the saved offset, and the Range header asks only for the
                // rest. For example, 1048576 bytes saved sends "bytes=1048576-".
                outputFile.seek(downloadedLength);
                // add range headers
                requestBuilder.addHeader("Range", "bytes=" + downloadedLength + "-");
            } else {
                downloadedLength = 0;
            }

            request = requestBuilder.build();
            response = httpClient.newCall(request).execute();
            responseBody = response.body();
            // An error status fails the download. A server that ignores the range sends the
            // whole file, which is written from byte 0.
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            if (response.code() != 206) {
                outputFile.seek(0);
                downloadedLength = 0;
            }

            if (totalLength <= 0) {
                totalLength = responseBody.contentLength();
            }

            if (totalLength > 0) {
                info.setTotalLength(totalLength);
            }

            saveProgress();
        }

        private void closeStreams() {
            try {
                if (inputStream != null) {
                    inputStream.close();
                } else if (responseBody != null) {
                    responseBody.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                if (outputFile != null) {
                    outputFile.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        public void cancel() {
            if (totalLength > 0) {
                saveProgress();
            }

            handler.sendEmptyMessage(1);
        }

        @Override
        public void run() {
            workerLock.lock();
            try {
                if (!FileUtils.isStorageAvailable(context, info.getFilePath())) {
                    handler.sendMessage(createErrorMessage(1));
                    return;
                }

                connect();

                // An empty body or an unknown length (-1) ends with error 6 before any byte is
                // written.
                if (responseBody == null || responseBody.contentLength() < 1) {
                    handler.sendMessage(createErrorMessage(6));
                    return;
                }

                // Needs strictly more free bytes than the full total length, even when resuming.
                if (!FileUtils.hasEnoughSpace(totalLength, info
                        .getFilePath())) {
                    handler.sendMessage(createErrorMessage(2));
                    return;
                }

                inputStream = new BufferedInputStream(responseBody.byteStream());
                byte data[] = new byte[4096];
                int count;

                // read() runs before running is checked, so after stop() the chunk just read is
                // not written. A runnable that a quick stop and start replaced ends here too.
                while (((count = inputStream.read(data)) != -1) && running && downloadRunnable == this) {
                    outputFile.write(data, 0, count);
                    downloadedLength += count;

                    // Integer percent: 512000 of 2048000 bytes gives 25. A message is posted only
                    // when the value rises, so a download sends at most 101 progress messages.
                    int percent = (int) ((downloadedLength * 100) / totalLength);
                    if (percent > lastPercent) {
                        lastPercent = percent;
                        handler.sendEmptyMessage(2);
                    }
                }
                // Only an exact byte match finishes the task. If the stream ends early or the loop
                // is stopped, this block posts nothing and the database record stays.
                if (downloadedLength == totalLength) {
                    if (!getLocalFile().exists()) {
                        handler.sendMessage(createErrorMessage(5));
                        downloadedLength = 0;
                        saveProgress();
                    } else if (!TextUtils.isEmpty(info.getMd5()) && !FileUtils.verifyMd5(info.getMd5(), getLocalFile())) {
                        handler.sendMessage(createErrorMessage(4));
                    } else {
                        handler.sendEmptyMessage(4);
                    }
                    // delete task
                    database.deleteTask(info.getId());
                    downloadRunnable = null;
                    running = false;
                }

            } catch (Exception ex) {
                // A task that cannot resume restarts from zero next time. A resumable one keeps
                // the offset reached before the failure.
                if (!resumable) {
                    downloadedLength = 0;
                }

                saveProgress();

                executor.remove(downloadRunnable);
                running = false;
                downloadRunnable = null;
                handler.sendMessage(createErrorMessage(3));
                ex.printStackTrace();

            } finally {
                // Runs after the early returns as well, so the file opened in connect() and the
                // response body are closed on every path, and a task that ended early can start again.
                closeStreams();
                if (downloadRunnable == this) {
                    running = false;
                    downloadRunnable = null;
                }
                workerLock.unlock();
            }
        }
    }
}
