/*
 * Read-only description of a release: two version strings, a description, download and digest
 * URLs, a release timestamp and an int status.
 */
package com.solnono.android.net.response;

public class VersionContent implements Entity {

    private String bundleVersion;

    private String bundleVersionString;

    private String description;

    private String downloadUrl;

    private String md5DigestUrl;

    /**
     * releaseTs is a long and reads 0 when the JSON omits it; status likewise reads 0.
     */
    private long releaseTs;

    private int status;

    public String getBundleVersion() {
        return bundleVersion;
    }

    public String getBundleVersionString() {
        return bundleVersionString;
    }

    public String getDescription() {
        return description;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getMd5DigestUrl() {
        return md5DigestUrl;
    }

    public long getReleaseTs() {
        return releaseTs;
    }

    public int getStatus() {
        return status;
    }
}
