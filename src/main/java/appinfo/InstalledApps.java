/*
 * Builds AppInfo lists from the PackageManager. The lists cover all installed packages filtered by
 * type, or only packages with a launcher activity, and there are helpers for non-normal
 * permissions and for opening the uninstall screen. Each list builder stores the context's manager
 * in the static packageManager before buildAppInfo uses it, and AppInfo.getIcon reuses that field.
 * buildAppInfo reads label, update time, APK size and system flag, then turns the permissions the
 * package defines and those it requests into PermissionEntry objects. The type argument is 1 for
 * user apps, 2 for system apps and 3 for both; any other value yields an empty list.
 */
package appinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InstalledApps {
    /**
     * Shared mutable state that buildAppInfo reads, so it must be set first, as the public
     * builders do at their start.
     */
    public static PackageManager packageManager = null;

    private static AppInfo buildAppInfo(PackageInfo pInfo) {

        ApplicationInfo app = pInfo.applicationInfo;

        AppInfo appinfo = new AppInfo(packageManager.getApplicationLabel(app).toString(),
                pInfo.packageName,
                pInfo.lastUpdateTime,
                InstalledApps.getSizeMb(app),
                (app.flags & ApplicationInfo.FLAG_SYSTEM) != 0,
                app.sourceDir);

        // Permissions the package declares itself; null when there are none, and the loop is
        // skipped.
        PermissionInfo[] allDefined = pInfo.permissions;
        if (allDefined != null) {
            for (PermissionInfo pi : allDefined) {
                String label = pi.loadLabel(packageManager).toString();
                CharSequence loadedDescription = pi.loadDescription(packageManager);
                String description = (loadedDescription == null) ? "" :
                        loadedDescription.toString();
                PermissionEntry permission =
                        new PermissionEntry(pi.name, label, description, PermissionEntry.getProtectionLevel(pi));
                appinfo.addPermission(permission);
            }
        }

        // Requested names are looked up system-wide, so a permission the package both defines and
        // requests appears twice in its list.
        String[] requested = pInfo.requestedPermissions;
        if (requested != null) {
            for (String r : requested) {
                PermissionInfo pi;
                try {
                    // Names the system does not know throw NameNotFoundException and are skipped
                    // without an entry.
                    pi = packageManager.getPermissionInfo(r, PackageManager.GET_META_DATA);
                    String label = pi.loadLabel(packageManager).toString();
                    CharSequence loadedDescription = pi.loadDescription(packageManager);
                    String description = (loadedDescription == null) ? "" :
                            loadedDescription.toString();
                    PermissionEntry permission =
                            new PermissionEntry(pi.name, label, description, PermissionEntry.getProtectionLevel(pi));
                    appinfo.addPermission(permission);
                } catch (PackageManager.NameNotFoundException e) {
                }
            }
        }
        return appinfo;
    }

    private static Double getSizeMb(ApplicationInfo app) {
        File f = new File(app.sourceDir);
        // Converts bytes using 1024 × 1024, so 5,242,880 bytes give 5.0; a missing file has length
        // 0 and gives 0.0.
        return f.length() / (1024.0 * 1024.0);
    }

    // type: 1 for user apps, 2 for system apps, 3 for both
    public static ArrayList<AppInfo> getInstalledApps(Context c, int type, boolean excludeSelf) {

        ArrayList<AppInfo> res = new ArrayList<>();
        List<PackageInfo> packs;
        packageManager = c.getPackageManager();
        int flags = PackageManager.GET_META_DATA |
                PackageManager.GET_PERMISSIONS;
        packs = packageManager.getInstalledPackages(flags);
        for (PackageInfo pInfo : packs) {
            // excludeSelf leaves this app's own package out.
            if (excludeSelf && pInfo.packageName.equals(c.getPackageName()))
                continue;
            AppInfo appinfo = InstalledApps.buildAppInfo(pInfo);

            // && binds tighter than ||, so the test reads as (type 1 and user app) or (type 2 and
            // system app) or type 3.
            if (type == 1 && !appinfo.isSystem() ||
                    type == 2 && appinfo.isSystem() ||
                    type == 3)
                res.add(appinfo);
        }
        // Largest APK first.
        Collections.sort(res, AppInfo.SIZE_DESC);

        return res;
    }

    public static ArrayList<PermissionEntry> getNonNormalPermissions(AppInfo app) {
        ArrayList<PermissionEntry> res = new ArrayList<>();
        ArrayList<PermissionEntry> permissions = app.getPermissions();
        for (PermissionEntry permission : permissions) {
            if (!permission.isNormal())
                res.add(permission);
        }
        return res;
    }

    public static ArrayList<AppInfo> getNonLauncherApps(Context c) {
        // Both lists exclude this app, so it never appears in the result.
        ArrayList<AppInfo> allApps = getInstalledApps(c, 3, true);
        ArrayList<AppInfo> launcherApps = getLauncherApps(c, 3, true);
        // Package names are compared with List.contains, which is a linear scan for each app.
        ArrayList<String> launcherNames = new ArrayList<>();
        for (AppInfo app : launcherApps)
            launcherNames.add(app.getPackageName());
        ArrayList<AppInfo> res = new ArrayList<>();
        for (AppInfo app : allApps) {
            if (!launcherNames.contains(app.getPackageName()))
                res.add(app);
        }
        return res;
    }

    /**
     * Builds the list of apps that have a launcher activity.
     *
     * @param c                Application context
     * @param type             1 for user apps, 2 for system apps, 3 for both
     * @param excludeSelf Whether to leave this app itself out
     * @return List of launcher apps, user apps first
     */
    public static ArrayList<AppInfo> getLauncherApps(Context c, int type, boolean excludeSelf) {
        ArrayList<AppInfo> res = new ArrayList<>();

        packageManager = c.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> pkgs = packageManager.queryIntentActivities(intent, 0);

        for (ResolveInfo resolveInfo : pkgs) {
            // Resolve results without activity info are skipped.
            if (resolveInfo.activityInfo == null)
                continue;
            String pkgName = resolveInfo.activityInfo.packageName;
            // A package with several launcher activities is resolved once for each activity, so it
            // can appear more than once in the result.
            if (excludeSelf && pkgName.equals(c.getPackageName())) {
                continue;
            }
            try {
                PackageInfo pInfo = packageManager
                        .getPackageInfo(pkgName,
                                PackageManager.GET_META_DATA
                                        | PackageManager.GET_PERMISSIONS);
                AppInfo appinfo = InstalledApps.buildAppInfo(pInfo);
                if (type == 1 && !appinfo.isSystem() ||
                        type == 2 && appinfo.isSystem() ||
                        type == 3)
                    res.add(appinfo);

            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        // User apps come before system apps, and because the sort is stable, query order is kept
        // within each group.
        Collections.sort(res, AppInfo.SYSTEM_ASC);
        return res;

    }

    /**
     * Returns on the first non-normal permission; an app with no permissions gives false.
     */
    public static boolean hasNonNormalPermissions(AppInfo app) {
        ArrayList<PermissionEntry> permissions = app.getPermissions();
        for (PermissionEntry permission : permissions) {
            if (!permission.isNormal())
                return true;
        }
        return false;
    }

    public static void uninstallApp(Activity activity, String packageName) {
        PackageManager pm = activity.getPackageManager();

        Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
        Uri packageUri = Uri.parse("package:" + packageName);
        intent.setData(packageUri);
        intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
        // Falls back to ACTION_DELETE when nothing handles ACTION_UNINSTALL_PACKAGE; if neither
        // resolves, nothing starts.
        if (intent.resolveActivity(pm) != null)
            activity.startActivity(intent);
        else {
            intent = new Intent(Intent.ACTION_DELETE);
            intent.setData(packageUri);
            if (intent.resolveActivity(pm) != null)
                activity.startActivity(intent);
        }
    }
}
