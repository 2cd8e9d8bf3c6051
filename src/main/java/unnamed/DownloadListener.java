package unnamed;

/**
 * <br/>Description: 下载监听
 *
 */
public interface DownloadListener {

    /** 准备下载 */
    void onStart(DownloadInfo task);

    /** 出错 */
    void onError(DownloadInfo task, int errorCode);

    /** 下载进度 */
    void onProgress(DownloadInfo task);

    /** 暂停下载 */
    void onPause(DownloadInfo task);

    /** 下载完毕 */
    void onComplete(DownloadInfo task);
}
