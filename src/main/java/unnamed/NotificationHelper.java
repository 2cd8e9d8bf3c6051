/*
 * Shows one status-bar notification per task id: showStart creates and keeps a builder, progress,
 * error and completion updates reuse it, and completion drops it. Notification ids come from a
 * counter shared by every instance, so tasks with separate helpers still get distinct ids, while
 * each instance remembers the id it gave each task.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.solmero.android.downloader.R;

import java.util.HashMap;
import java.util.Map;

/**
 * <br/>Description: 下载通知管理
 *
 */
public class NotificationHelper {
	/** 通知管理  */
	private NotificationManager notificationManager;

	/** 上下文 */
	private Context context;

	/** 任务通知对象 */
	private Map<String, NotificationCompat.Builder> builders = null;

	/** 通知id  */
	private Map<String, Integer> notificationIds = null;

	/** 最近分配的通知id  */
	private static int nextId = 10010;

	/**
	 * 构造器
	 *
	 * @param context
	 */
	public NotificationHelper(Context context) {
		this.context = context;
		this.notificationManager = (NotificationManager)this.context.getSystemService(Context.NOTIFICATION_SERVICE);

		builders = new HashMap<>();
		notificationIds = new HashMap<>();
	}

	/**取消通知**/
	public void cancelNotification(String taskId) {
		// Any exception is swallowed; cancelling an unknown task just allocates it an id and
		// returns.
		try {
            notificationManager.cancel(getNotificationId(taskId));
            builders.remove(taskId);
        } catch (Exception e) {}
	}

	/**更新进度**/
	public void updateProgress(String taskId, int progress) {
		NotificationCompat.Builder builder = builders.get(taskId);
		// Does nothing unless showStart ran and completion has not dropped the builder; progress
		// is a percent out of 100.
		if (builder != null) {
			builder.setProgress(100, progress, false);
			builder.setOngoing(true);
			notificationManager.notify(getNotificationId(taskId), builder.build());
		}
	}

	/**显示下载完成消息**/
	public void showComplete(String taskId, String filename) {
		NotificationCompat.Builder builder = builders.get(taskId);
		if (builder != null) {
			builder.setTicker(context.getString(R.string.complete_download, filename));
			builder.setOngoing(false);
			builder.setSmallIcon(android.R.drawable.stat_sys_download_done);
			notificationManager.notify(getNotificationId(taskId), builder.build());
		}
		// The completion notification stays. Its builder is removed, but the id mapping stays, so
		// a later showStart for the task reuses the same notification id.
		builders.remove(taskId);
	}

	/**显示开始下载消息**/
	public void showStart(DownloadInfo task) {
		// A task already holding a builder keeps its notification, so a second start while it is
		// held changes nothing.
		if (!builders.containsKey(task.getId())) {
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
					.setContentTitle(task.getTitle())
					.setContentText(task.getDescription())
					.setTicker(context.getString(R.string.start_download, task.getFileName()))
					.setSmallIcon(android.R.drawable.stat_sys_download)
					.setWhen(System.currentTimeMillis())
					.setProgress(100, 0, true)
					.setOngoing(true)
					.setAutoCancel(false);
			notificationManager.notify(getNotificationId(task.getId()), builder.build());
			builders.put(task.getId(), builder);
		}
	}

	/**
	 * 显示下载出错消息
	 *
	 * @param taskId
	 */
	public void showError(String taskId) {
		NotificationCompat.Builder builder = builders.get(taskId);
		// The builder is kept, so a restarted task's progress updates the same notification and
		// showStart skips it.
		if (builder != null) {
			builder.setTicker(context.getString(R.string.download_error));
			builder.setOngoing(false);
			notificationManager.notify(getNotificationId(taskId), builder.build());
		}
	}

	/**
	 * 获取任务对应通知id
	 *
	 * @param taskId
	 * @return
	 */
	public int getNotificationId(String taskId) {
		int id = 0;
		// The first request for a task allocates an id: with the counter at 10010, the first task
		// gets 10011 and the next new task 10012.
		if (notificationIds.containsKey(taskId)) {
			id = notificationIds.get(taskId);
		} else {
			++nextId;
			notificationIds.put(taskId, nextId);
			id = nextId;
		}
		return id;
	}
}
