/*
 * Describes an update-check reply: whether an upgrade exists, whether it is forced, the file to
 * fetch, the version text and the release notes.
 */
package vip.shishuo.model;

public class VersionBean {
    private boolean hasUpgrade;
    private boolean upgradeConstraint;
    private String file;
    private String version;
    private String upgradeContent;

    public boolean isHasUpgrade() {
        return hasUpgrade;
    }

    public boolean isUpgradeConstraint() {
        return upgradeConstraint;
    }

    public String getFile() {
        return file;
    }

    public String getVersion() {
        return version;
    }

    public String getUpgradeContent() {
        return upgradeContent;
    }
}
