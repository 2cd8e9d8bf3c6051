/*
 * Read-only model of an app version record: bundle version strings, a description, download and
 * digest URLs, a release timestamp and a status, exposed through getters only.
 */
package com.solnono.android.net.content;

public class VersionContent implements Entity {
    private String bundleVersion;
    private String bundleVersionString;
    private String description;
    private String downloadUrl;
    private String md5DigestUrl;
    private long releaseTs;
    /**
     * This status belongs to the version record and is separate from the envelope status that
     * ContentWrapper carries.
     */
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
