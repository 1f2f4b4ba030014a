package model;

import java.util.ArrayList;

import appinfo.AppInfo;
import appinfo.PermissionEntry;

/**
 * An app found by the permission scan with its non-normal permissions. checked and expanded hold
 * the row's state in PermissionThreatActivity.
 */
public class ThreatEntry {
    private final AppInfo app;
    private final ArrayList<PermissionEntry> permissions;
    public boolean checked;
    public boolean expanded;

    public ThreatEntry(AppInfo app, ArrayList<PermissionEntry> permissions) {
        this.app = app;
        this.permissions = permissions;
    }

    public AppInfo getApp() {
        return this.app;
    }

    public ArrayList<PermissionEntry> getPermissions() {
        return this.permissions;
    }
}
