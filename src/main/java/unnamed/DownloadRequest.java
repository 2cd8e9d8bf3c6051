/*
 * Describes a download to start. Each setter returns this, so a request is built in one chained
 * expression. Fields without a setter keep their initial values: filePath stays null,
 * downloadedLength stays 0, and notify and autoStart stay true.
 */
package unnamed;

/**
 * <br/>Description: 下载请求, 交给 DownloadManager.startDownload
 *
 */
public class DownloadRequest {

    private String id;
    private String url;
    private String fileName;
    /** null 时存到 DownloadManager.DOWNLOAD_DIR 下 */
    private String filePath;
    private String md5;
    private String title;
    private String description;
    private boolean notify = true;
    private boolean autoStart = true;
    private long downloadedLength;

    public String getId() {
        return id;
    }

    /**
     * Returning this allows chaining, e.g. new
     * DownloadRequest().setId(id).setUrl(url).setFileName(name).
     */
    public DownloadRequest setId(String id) {
        this.id = id;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public DownloadRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    public String getFileName() {
        return fileName;
    }

    public DownloadRequest setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getMd5() {
        return md5;
    }

    public DownloadRequest setMd5(String md5) {
        this.md5 = md5;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public DownloadRequest setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public DownloadRequest setDescription(String description) {
        this.description = description;
        return this;
    }

    public boolean isNotify() {
        return notify;
    }

    public boolean isAutoStart() {
        return autoStart;
    }

    public long getDownloadedLength() {
        return downloadedLength;
    }
}
