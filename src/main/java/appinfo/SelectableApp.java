/*
 * Pairs an AppInfo with its loaded icon and a checked flag, starting unchecked, for one adapter
 * row.
 */
package appinfo;

import android.graphics.drawable.Drawable;

public class SelectableApp {
    public Drawable icon;
    public AppInfo info;
    public boolean checked;

    public SelectableApp(AppInfo info, Drawable icon) {
        this.checked = false;
        this.info = info;
        this.icon = icon;
    }
}
