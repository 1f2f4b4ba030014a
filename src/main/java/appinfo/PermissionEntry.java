/*
 * Holds one permission's name, display label, description and base protection level. The
 * constructor tidies the label, and isNormal separates normal permissions from the rest.
 */
package appinfo;

import android.annotation.TargetApi;
import android.content.pm.PermissionInfo;
import android.os.Build;

import java.io.Serializable;

public class PermissionEntry implements Serializable {

    private String name;

    private String label;

    private String description;

    private int protectionLevel;

    public PermissionEntry(String name, String label, String description, int protectionLevel) {
        this.name = name;
        this.label = label;
        this.description = description;
        this.protectionLevel = protectionLevel;
        try {
            // A real label only gets its first letter capitalised. When the label equals the name,
            // the part after the last dot is kept, and underscores become spaces in lowercase with
            // a capital first letter, so "android.permission.READ_CONTACTS" becomes "Read
            // contacts".
            if (!label.equals(name)) {
                this.label = this.label.substring(0, 1).toUpperCase() +
                        this.label.substring(1);
            } else {
                if (this.label.contains("."))
                    this.label = this.label.substring(this.label.lastIndexOf('.') + 1);
                if (this.label.contains("_")) {
                    this.label = this.label.replace("_", " ").toLowerCase();
                    this.label = this.label.substring(0, 1).toUpperCase() +
                            this.label.substring(1);
                }
            }
        } catch (StringIndexOutOfBoundsException e) {
            // An empty label makes substring(0, 1) throw, and the raw name is used instead.
            this.label = this.name;
        }
    }

    @TargetApi(Build.VERSION_CODES.P)
    public static int getProtectionLevel(PermissionInfo pi) {
        // Both branches give the base level without flag bits: getProtection on API 28 and later,
        // and the masked field before that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            return pi.getProtection();
        else
            return (pi.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE);
    }

    public String getLabel() {
        return this.label;
    }

    public boolean isNormal() {
        return protectionLevel == PermissionInfo.PROTECTION_NORMAL;
    }
}
