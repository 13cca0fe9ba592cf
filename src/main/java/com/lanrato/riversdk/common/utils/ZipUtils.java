package com.lanrato.riversdk.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips a file or a folder.
 */
public class ZipUtils {

    /**
     * Writes srcPath (a file, or a folder with what it holds) into the zip at zipPath; entries
     * are named from the source's own name down. False when the source is missing or is a folder
     * with no content.
     */
    public static boolean zip(String srcPath, String zipPath) throws IOException {
        File src = new File(srcPath);
        if (!src.exists() || src.isDirectory() && FileLogger.getFileSize(src) == 0) {
            return false;
        }
        File zipFile = new File(zipPath);
        if (zipFile.getParentFile() != null) {
            zipFile.getParentFile().mkdirs();
        }
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
            add(out, src, src.getName());
        } catch (IOException e) {
            zipFile.delete();
            throw e;
        }
        return true;
    }

    private static void add(ZipOutputStream out, File file, String name) throws IOException {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    add(out, child, name + "/" + child.getName());
                }
            }
            return;
        }
        out.putNextEntry(new ZipEntry(name));
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        out.closeEntry();
    }
}
