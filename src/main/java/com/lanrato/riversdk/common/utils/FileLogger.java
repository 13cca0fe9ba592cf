package com.lanrato.riversdk.common.utils;

import com.lanrato.riversdk.common.log.storage.LogPathManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The SDK's file log, and the file operations the log upload uses.
 */
public class FileLogger {
    public static final String LOG_FILE = "riversdk.log";

    /**
     * Appends a time-stamped line to riversdk.log in the SDK log folder; does nothing before
     * LogPathManager has a folder.
     */
    public static synchronized void e(String text) {
        String dir = LogPathManager.getLogPath();
        if (StringUtils.isEmpty(dir)) {
            return;
        }
        File folder = new File(dir);
        folder.mkdirs();
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        try (Writer writer = new FileWriter(new File(folder, LOG_FILE), true)) {
            writer.write(time + " E " + text + "\n");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Deletes a file or a folder with all it holds.
     */
    public static void deleteDir(String path) {
        if (StringUtils.isNotEmpty(path)) {
            delete(new File(path));
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * The size of a file, or of all files in a folder; 0 when missing.
     */
    public static long getFileSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFileSize(child);
            }
        }
        return size;
    }

    public static boolean isDirectory(File file) {
        return file != null && file.isDirectory();
    }

    /**
     * Copies one file, creating the destination's folder; false when the source is not a file
     * or the copy fails.
     */
    public static boolean copyFile(String src, String dest) {
        File from = new File(src);
        if (!from.isFile()) {
            return false;
        }
        File to = new File(dest);
        if (to.getParentFile() != null) {
            to.getParentFile().mkdirs();
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        }
    }
}
