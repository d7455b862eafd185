package com.lanvovex.version;

/**
 * The update server's version info; VersionManager sets each field by reflection from the XML tag of the same name.
 */
public class Version {
    /**
     * Field names must stay equal to the XML tags, because each field is set by reflection from
     * the tag of the same name.
     */
    private String versionName;
    private String downloadUrl;
    // "1" forces the update
    private String level;

    public Version() {
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }
}
