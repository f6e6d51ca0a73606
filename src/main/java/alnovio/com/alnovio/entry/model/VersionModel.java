/*
 * The latest release's version string, notes, download link and force flag, all read-only once
 * filled.
 */
package alnovio.com.alnovio.entry.model;

/**
 * 线上版本。versionNo 形如 "1.0.1"；isforce 为 0 时不可取消。
 */
public class VersionModel {

    private String versionNo;
    private String versionDesc;
    private String downloadUrl;
    private int isforce;

    public String getVersionNo() {
        return versionNo;
    }

    public String getVersionDesc() {
        return versionDesc;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public int getIsforce() {
        return isforce;
    }
}
