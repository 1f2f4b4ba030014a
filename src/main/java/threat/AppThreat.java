package threat;

import java.io.Serializable;

import appinfo.AppInfo;

/**
 * An app flagged by the signature scan, with the name of the threat found. Serializable because
 * the list travels to AppThreatActivity as an intent extra.
 */
public class AppThreat implements Serializable {
    private final AppInfo app;
    private final String threatName;
    public boolean checked;

    public AppThreat(AppInfo app, String threatName) {
        this.app = app;
        this.threatName = threatName;
    }

    public AppInfo getApp() {
        return this.app;
    }

    public String getThreatName() {
        return this.threatName;
    }
}
