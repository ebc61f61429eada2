/*
 * Holds the single allowStatistics choice as a Boolean, so true, false and unset null are three
 * distinct states.
 */
package at.dradatro.server.comm.resources.data.settings;

/**
 * Body of Service.PRIVACY_SETTINGS.
 */
public class PrivacySettings {
    private Boolean allowStatistics;

    public Boolean getAllowStatistics() {
        return allowStatistics;
    }

    public void setAllowStatistics(Boolean allowStatistics) {
        this.allowStatistics = allowStatistics;
    }
}
