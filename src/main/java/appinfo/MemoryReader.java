package appinfo;

import android.app.ActivityManager;
import android.content.Context;
import android.text.format.Formatter;

import solbevel.fixbugsandproblems.App;

/**
 * A helper class that obtains overall memory data for the system
 */
public class MemoryReader {

    /**
     * General memory data
     */
    public static class MemoryStats {
        public long total;
        public long used;
        public long available;

        /**
         * used is derived once here. Example: total 8,000,000,000 and available 3,000,000,000 give
         * used 5,000,000,000 bytes.
         */
        public MemoryStats(long total, long available) {
            this.total = total;
            this.available = available;
            this.used = total-available;
        }

        /**
         * Obtain a formatted representation of the total capacity
         */
        public String formatTotal(Context context) {
            // Formats in the context's locale, with units such as "7.5 GB".
            return Formatter.formatShortFileSize(context, total);
        }

        /**
         * Obtain a formatted representation of the amount used
         */
        public String formatUsed(Context context) {
            return Formatter.formatShortFileSize(context, used);
        }

        /**
         * Obtain the percent of memory used as an int
         */
        public int getUsedPercent() {
            // Multiplies before dividing so integer division does not drop to 0. Example: 5e9 *
            // 100 / 8e9 = 62. A total of 0 throws ArithmeticException.
            return (int) (used * 100 / total);
        }
    }

    public static MemoryStats getMemoryStats() {
        // Get memory info
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        // getMemoryInfo fills memInfo in place.
        App.getActivityManager().getMemoryInfo(memInfo);
        return new MemoryStats(memInfo.totalMem, memInfo.availMem);
    }
}
