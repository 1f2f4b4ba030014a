/*
 * Holds display data for one installed package: label, package name, last-update time, APK size in
 * megabytes, system flag and APK path, plus permission entries added after construction. Ten
 * public comparators, ascending and descending for size, name, package, date and system flag, wrap
 * private static compare methods. The descending ones swap the argument order instead of negating
 * the result. getIcon loads the icon on demand through the static PackageManager it shares with
 * InstalledApps.
 */
package appinfo;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

public class AppInfo implements Serializable {
    private String name;
    private String packageName;
    /**
     * Boxed value; the date comparators and getFormattedDate unbox it, so it must not be null for
     * them.
     */
    private Long lastUpdated;
    /**
     * Also boxed, and unboxed by the size comparators and by AppListAdapter's total and display.
     */
    private Double sizeMb;
    private boolean system;
    private String sourcePath;
    /**
     * Starts empty and grows only through addPermission; getPermissions returns this same list, so
     * changes through it change this object.
     */
    private ArrayList<PermissionEntry> permissions;

    /**
     * Constructor
     *
     * @param name        App name
     * @param packageName App package name
     * @param lastUpdated Date when the app was last updated
     * @param sizeMb      Size of the APK in MB
     * @param system      False for user APKs, true for system APKs
     * @param sourcePath  The path to the APK file
     */
    public AppInfo(String name, String packageName, Long lastUpdated, Double sizeMb,
                   boolean system, String sourcePath) {
        permissions = new ArrayList<>();
        this.name = name;
        this.packageName = packageName;
        this.lastUpdated = lastUpdated;
        this.sizeMb = sizeMb;
        this.system = system;
        this.sourcePath = sourcePath;
    }

    private static int compareNameDesc(AppInfo p1, AppInfo p2) {
        // Comparison ignores case, so "apple" and "Apple" tie; Collections.sort is stable and
        // keeps their earlier order.
        return String.CASE_INSENSITIVE_ORDER.compare(p2.getName(), p1.getName());
    }

    private static int comparePackageDesc(AppInfo p1, AppInfo p2) {
        return String.CASE_INSENSITIVE_ORDER.compare(p2.getPackageName(), p1.getPackageName());
    }

    private static int compareDateDesc(AppInfo p1, AppInfo p2) {
        // Long.compare avoids the overflow a subtraction of two epoch times could give.
        return Long.compare(p2.getDate(), p1.getDate());
    }

    private static int compareSystemDesc(AppInfo p1, AppInfo p2) {
        // Boolean.compare puts false before true, so this descending order lists system apps
        // first.
        return Boolean.compare(p2.isSystem(), p1.isSystem());
    }

    private static int compareSizeAsc(AppInfo p1, AppInfo p2) {
        return (Double.compare(p1.getSizeMb(), p2.getSizeMb()));
    }

    private static int compareNameAsc(AppInfo p1, AppInfo p2) {
        return String.CASE_INSENSITIVE_ORDER.compare(p1.getName(), p2.getName());
    }

    private static int comparePackageAsc(AppInfo p1, AppInfo p2) {
        return String.CASE_INSENSITIVE_ORDER.compare(p1.getPackageName(), p2.getPackageName());
    }

    private static int compareDateAsc(AppInfo p1, AppInfo p2) {
        return Long.compare(p1.getDate(), p2.getDate());
    }

    private static int compareSystemAsc(AppInfo p1, AppInfo p2) {
        // User apps, whose flag is false, come first; getLauncherApps sorts with this order.
        return Boolean.compare(p1.isSystem(), p2.isSystem());
    }

    private static int compareSizeDesc(AppInfo p1, AppInfo p2) {
        return (Double.compare(p2.getSizeMb(), p1.getSizeMb()));
    }

    public void addPermission(PermissionEntry permission) {
        this.permissions.add(permission);
    }

    public String getSourcePath() {
        return this.sourcePath;
    }

    /**
     * @return The last updated date formatted as a String suitable for displaying
     */
    public String getFormattedDate() {
        // Builds a new formatter on each call, with the default time zone, so the day shown can
        // differ across zones for the same timestamp.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(this.lastUpdated));
    }

    public Long getDate() {
        return this.lastUpdated;
    }

    public Drawable getIcon(Context c) {
        // Reuses InstalledApps' shared manager, and fills it from the given context if no list has
        // set it yet.
        if (InstalledApps.packageManager == null)
            InstalledApps.packageManager = c.getPackageManager();
        try {
            return InstalledApps.packageManager.getApplicationIcon(this.getPackageName());
        } catch (PackageManager.NameNotFoundException e) {
            // Null when the package is no longer installed, so callers must accept a missing icon.
            return null;
        }
    }

    public String getName() {
        return this.name;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public ArrayList<PermissionEntry> getPermissions() {
        return this.permissions;
    }

    public Double getSizeMb() {
        return this.sizeMb;
    }

    public boolean isSystem() {
        return this.system;
    }

    // Sorting comparators

    public static final Comparator<AppInfo> SIZE_ASC
            = (p1, p2) -> compareSizeAsc(p1, p2);
    public static final Comparator<AppInfo> NAME_ASC
            = (p1, p2) -> compareNameAsc(p1, p2);
    public static final Comparator<AppInfo> PACKAGE_ASC
            = (p1, p2) -> comparePackageAsc(p1, p2);
    public static final Comparator<AppInfo> DATE_ASC
            = (p1, p2) -> compareDateAsc(p1, p2);
    public static final Comparator<AppInfo> SYSTEM_ASC
            = (p1, p2) -> compareSystemAsc(p1, p2);
    public static final Comparator<AppInfo> SIZE_DESC
            = (p1, p2) -> compareSizeDesc(p1, p2);
    public static final Comparator<AppInfo> NAME_DESC
            = (p1, p2) -> compareNameDesc(p1, p2);
    public static final Comparator<AppInfo> PACKAGE_DESC
            = (p1, p2) -> comparePackageDesc(p1, p2);
    public static final Comparator<AppInfo> DATE_DESC
            = (p1, p2) -> compareDateDesc(p1, p2);
    public static final Comparator<AppInfo> SYSTEM_DESC
            = (p1, p2) -> compareSystemDesc(p1, p2);
}
