package appinfo;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;

/**
 * A helper class that obtains storage data: the data partition's use, and the cache and thumbnail
 * folders that the junk cleaner empties.
 */
public class StorageInfoProvider {

    private static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Use of the data partition, with the same figures and formatting as memory use.
     */
    public static class StorageStats extends MemoryReader.MemoryStats {

        public StorageStats(long total, long available) {
            super(total, available);
        }
    }

    /**
     * Bytes found in the cache folders and in the thumbnail folder, and the folders themselves.
     */
    public static class StorageSizes {
        public long cacheBytes;
        public long fileBytes;
        private final ArrayList<String> dirs = new ArrayList<>();

        public ArrayList<String> getDirs() {
            return dirs;
        }
    }

    public static StorageStats getStorageStats(Context context) {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return new StorageStats(stat.getTotalBytes(), stat.getAvailableBytes());
    }

    /**
     * Caches: this app's own cache folder and each Android/data/(package)/cache on shared storage.
     * Files: the thumbnail cache DCIM/.thumbnails on shared storage. Missing folders are left out.
     */
    public static StorageSizes getStorageSizes(Context context) {
        StorageSizes sizes = new StorageSizes();
        File shared = Environment.getExternalStorageDirectory();
        ArrayList<File> caches = new ArrayList<>();
        caches.add(context.getCacheDir());
        File[] packages = new File(shared, "Android/data").listFiles();
        if (packages != null) {
            for (File dir : packages)
                caches.add(new File(dir, "cache"));
        }
        for (File dir : caches) {
            if (dir.isDirectory()) {
                sizes.cacheBytes += sizeOf(dir);
                sizes.dirs.add(dir.getPath());
            }
        }
        File thumbnails = new File(shared, "DCIM/.thumbnails");
        if (thumbnails.isDirectory()) {
            sizes.fileBytes = sizeOf(thumbnails);
            sizes.dirs.add(thumbnails.getPath());
        }
        return sizes;
    }

    private static long sizeOf(File file) {
        File[] children = file.listFiles();
        if (children == null)
            return file.length();
        long size = 0;
        for (File child : children)
            size += sizeOf(child);
        return size;
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static boolean deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children)
                deleteFile(child);
        }
        return file.delete();
    }

    /**
     * True when the storage permissions are granted; otherwise asks for them with request code 124
     * and returns false.
     */
    public static boolean hasStoragePermission(Activity activity) {
        for (String permission : STORAGE_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS, 124);
                return false;
            }
        }
        return true;
    }

    /**
     * True when this app is the external storage manager; otherwise opens the system's all-files
     * access screen for this package with request code 125 and returns false.
     */
    @RequiresApi(Build.VERSION_CODES.R)
    public static boolean hasStorageManagerAccess(Activity activity) {
        if (Environment.isExternalStorageManager())
            return true;
        Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, 125);
        return false;
    }
}
