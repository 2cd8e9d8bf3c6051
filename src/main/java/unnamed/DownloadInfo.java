/*
 * Holds one download task as plain mutable fields with getters and setters. DownloadDatabase
 * copies every field except autoStart to and from a table row, so tasks read back from there have
 * autoStart false. getProgress derives a whole percentage from the downloaded and total lengths.
 */
package unnamed;

/**
 * <br/>Description: 下载任务信息, 也是下载数据库中的一行
 *
 */
public class DownloadInfo {

    private String id;
    private String url;
    private String filePath;
    private String fileName;
    private String md5;
    private String title;
    private String description;
    /**
     * Bytes; getProgress treats 0 or less as an unknown total.
     */
    private long totalLength;
    private long downloadedLength;
    /** 1 显示通知, 0 不显示 */
    private int notifyType;
    private boolean autoStart;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getTotalLength() {
        return totalLength;
    }

    public void setTotalLength(long totalLength) {
        this.totalLength = totalLength;
    }

    public long getDownloadedLength() {
        return downloadedLength;
    }

    public void setDownloadedLength(long downloadedLength) {
        this.downloadedLength = downloadedLength;
    }

    public int getNotifyType() {
        return notifyType;
    }

    public void setNotifyType(int notifyType) {
        this.notifyType = notifyType;
    }

    public boolean isAutoStart() {
        return autoStart;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    /** 下载百分比 0-100; 总长度未知时为 0 */
    public int getProgress() {
        // Integer division truncates, so 512 of 2048 bytes gives 51200 / 2048 = 25, and 2047 of
        // 2048 gives 99, so 100 appears only once the lengths are equal. A total of 0 or less
        // returns 0 instead of dividing by zero.
        return totalLength <= 0 ? 0 : (int) (downloadedLength * 100 / totalLength);
    }
}
