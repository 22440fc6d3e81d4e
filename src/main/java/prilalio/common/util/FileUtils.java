/*
 * File helpers for reading a text asset into a string, summing the sizes of the files under a
 * folder, formatting a byte count with a unit, and deleting a folder tree. The folder methods
 * recurse into subfolders and treat a null listing as empty.
 */
package prilalio.common.util;

import android.content.Context;
import android.text.TextUtils;

import prilalio.common.util.io.IoUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;

public class FileUtils {
    // 读取 assets 中的文本文件
    public static String readAssetFile(Context context, String fileName) {
        // Returns null for a missing context or an empty name. It also returns null, after the
        // catch below, when opening or reading the asset throws IOException.
        if (context == null || TextUtils.isEmpty(fileName)) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        BufferedReader br = null;
        InputStreamReader isr = null;
        try {
            isr = new InputStreamReader(context.getResources()
                    .getAssets().open(fileName));
            br = new BufferedReader(isr);
            String line = null;
            while ((line = br.readLine()) != null) {
                // readLine drops line endings, so a newline is added back after every line,
                // including the last. Files with "\r\n" endings come out with "\n" only.
                sb.append(line).append("\n");
            }
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on both the successful return and the IOException path.
            IoUtils.closeQuietly(br, isr);
        }

        return null;
    }

    public static String readFile(Context context, String fileName) {
        return readAssetFile(context, fileName);
    }

    /**
     * The total size in bytes of the files in a folder and its subfolders.
     */
    public static long getFolderSize(File file) {
        long size = 0;
        // listFiles returns null for a plain file or an unreadable folder, so such input adds 0. A
        // plain file passed here directly yields 0, not its length.
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                size += child.isDirectory() ? getFolderSize(child) : child.length();
            }
        }
        return size;
    }

    public static String formatFileSize(long size) {
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            // The thresholds are powers of 1024. For example, 1536 bytes gives "1.50KB", and 1023
            // bytes gives "1023B".
            return String.format(Locale.CHINA, "%.2fKB", size / 1024.0);
        } else if (size < 1024 * 1024 * 1024) {
            return String.format(Locale.CHINA, "%.2fMB", size / 1024.0 / 1024);
        }
        return String.format(Locale.CHINA, "%.2fGB", size / 1024.0 / 1024 / 1024);
    }

    /**
     * Deletes the files and subfolders of a folder, then the folder itself.
     */
    public static boolean deleteDirectory(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File child : files) {
                if (child.isDirectory()) {
                    deleteDirectory(child);
                } else {
                    child.delete();
                }
            }
        }
        // The results of the child deletes are not checked. If any child remains, the folder is
        // not empty and this call returns false.
        return dir.delete();
    }
}
