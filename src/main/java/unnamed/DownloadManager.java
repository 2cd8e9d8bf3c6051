/*
 * Keeps the in-memory list of download tasks, each bound to one shared thread pool and one finish
 * listener, and routes start, stop and listener calls to tasks by id. The constructor builds the
 * pool and the finish listener first, then reloads saved tasks from the database without starting
 * them. startDownload either restarts a task already in the list or deletes any file at the target
 * path and starts a new task there. When a task completes, the finish listener broadcasts its id
 * and file path and drops it from the list.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * <br/>Description: 文件下载管理类
 *
 */
public class DownloadManager {

    /** 下载存储目录 */
    public static final String DOWNLOAD_DIR = Environment.getExternalStorageDirectory().toString() + "/Example/Download";

    /** 下载任务队列  */
    private ArrayList<DownloadTask> tasks = new ArrayList<>();

    /** 管理线程池  */
    private ThreadPoolExecutor executor;

    /** 下载完成监听  */
    private DownloadTask.FinishListener completeListener;

    /** 是否可断点续传  */
    private boolean resumable = true;

    /** 上下文 */
    private Context context;

    /**
     * 构造器
     *
     * @param context
     */
    public DownloadManager(Context context) {
        this.context = context;
        init();
    }

    /**
     * 是否允许开启下载任务
     *
     * @param id 任务id
     * @param fileName  文件名称
     * @param filePath  存储路径
     * @return
     */
    private int canStartDownload(String id, String fileName, String filePath) {
        // Returns 0 when a task with this id is already listed, so the caller restarts it instead
        // of creating a duplicate; otherwise it clears the target file and returns 1, letting a
        // new download begin on an empty path.
        int size = tasks.size();
        for (int i = 0; i < size; ++i) {
            DownloadTask task = tasks.get(i);
            if (task.getId().equals(id)) {
                //同一任务不允许开启下载器
                return 0;
            }
        }
        //清除同路径同名文件
        if (filePath == null ) {
            File f = new File(DOWNLOAD_DIR , fileName);
            if (f.exists()) {
                f.delete();
            }
        } else {
            File f = new File(filePath);
            if (f.exists()) {
                f.delete();
            }
        }
        return 1;
    }

    /**
     * 恢复未完成的下载任务
     *
     * @param context
     */
    private void restoreTasks(Context context) {
        // Stops whatever is listed before the list is replaced; on the call from init the list is
        // still empty.
        stopAll();
        tasks = new ArrayList<>();
        ArrayList<DownloadInfo> list = new DownloadDatabase(context).getAllTasks();
        if (list.size() > 0) {
            int size = list.size();
            for (int i = 0; i < size; ++i) {
                DownloadInfo info = list.get(i);
                // init is false, so a restored entry is not saved again, and it is not started
                // here: startAll or startTask must be called to resume it.
                DownloadTask task = new DownloadTask(context, info, executor, resumable, false);
                task.setFinishListener(completeListener);
                tasks.add(task);
            }
        }
    }

    private void init() {
        // One core thread, at most five, and a SynchronousQueue that holds nothing: a start while
        // five downloads run is rejected, which the task reports as error 3.
        executor = new ThreadPoolExecutor(1, 5, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
        completeListener = new DownloadTask.FinishListener() {

            @Override
            public void onFinish(DownloadInfo task) {
                // One broadcast is sent, for the entry whose id matches. The loop breaks right
                // after the removal, so the shifted indices are never read.
                int size = tasks.size();
                for (int i = 0; i < size; ++i) {
                    DownloadTask t = tasks.get(i);
                    if (t.getId().equals(task.getId())) {
                        Intent intent = new Intent();
                        intent.setAction("com.example.downloader.intent.action.DOWNLOAD_COMPLETE");
                        intent.putExtra("extra_download_id", task.getId());
                        intent.putExtra("extra_file_path", task.getFilePath());
                        context.sendBroadcast(intent);
                        tasks.remove(t);
                        break;
                    }
                }
            }
        };

        // Runs last, because restored tasks need both the executor and completeListener built
        // above.
        restoreTasks(context);
    }

    public String startDownload(DownloadRequest downloadRequest) {
        String id = downloadRequest.getId();
        int flag = canStartDownload(id, downloadRequest.getFileName(), downloadRequest.getFilePath());
        // 0 means the id is already listed, so the existing task is started again instead, keeping
        // its stored progress; start does nothing if that task is already running.
        if (flag != 1) {
            startTask(id);
        } else {
            DownloadInfo info = new DownloadInfo();
            // This zero is overwritten below by the request's downloaded length, which becomes the
            // stored value.
            info.setDownloadedLength(0);
            info.setTotalLength(0);
            info.setMd5(downloadRequest.getMd5());
            info.setFileName(downloadRequest.getFileName());
            info.setTitle(downloadRequest.getTitle());
            info.setDescription(downloadRequest.getDescription());
            info.setId(id);
            info.setUrl(downloadRequest.getUrl().toString());
            info.setNotifyType(downloadRequest.isNotify() ? 1: 0);
            info.setAutoStart(downloadRequest.isAutoStart());
            info.setDownloadedLength(downloadRequest.getDownloadedLength());

            if (downloadRequest.getFilePath() == null) {
                info.setFilePath(DOWNLOAD_DIR + "/" + downloadRequest.getFileName());
            } else {
                info.setFilePath(downloadRequest.getFilePath());
            }

            // init is true, so the constructor saves the task info when resumable is set.
            DownloadTask task = new DownloadTask(context, info, executor, this.resumable, true);
            task.setFinishListener(completeListener);
            //设置是否可断点续传
            if (resumable) {
                task.setResumable(true);
            } else {
                task.setResumable(false);
            }
            task.start();
            // Added after start, so a task the pool rejected still stays listed and can be
            // restarted by id.
            tasks.add(task);
        }
        return id;
    }

    public void startAll() {
        for (DownloadTask task : tasks) {
            task.start();
        }
    }

    public void startTask(String id) {
        int size = tasks.size();
        for (int i = 0; i < size; ++i) {
            DownloadTask task = tasks.get(i);
            if (task.getId().equals(id)) {
                task.start();
                break;
            }
        }
    }

    /**
     * Only a task still in the list gets the listener; a finished task has been removed, so the
     * call is then ignored.
     */
    public void setListener(String taskId, DownloadListener listener) {
        int size = tasks.size();
        for (int i = 0; i < size; ++i) {
            DownloadTask task = tasks.get(i);
            if (task.getId().equals(taskId)) {
                task.setListener(listener);
                break;
            }
        }
    }

    /**
     * Tasks stay listed after stopping; stop only acts on a task that has a runnable.
     */
    public void stopAll() {
        int size = tasks.size();
        for (int i = 0; i < size; ++i) {
            tasks.get(i).stop();
        }
    }
}
