package com.lanrato.riversdk.common.log.storage;

import android.content.Context;

import java.io.File;

/**
 * Where the log files live: the SDK's own log folder and the game's log folder, side by side
 * under riversdk_logs in the app's files folder. Paths are "" until init has a context.
 */
public class LogPathManager {
    public static final String BACKUP_SUFFIX = ".bak";
    private static final String ROOT_DIR = "riversdk_logs";
    private static volatile File root;

    public static void init(Context context) {
        if (context != null) {
            root = new File(context.getApplicationContext().getFilesDir(), ROOT_DIR);
        }
    }

    /**
     * The SDK log folder (FileLogger creates it with the first line).
     */
    public static String getLogPath() {
        return dir("sdk", "");
    }

    /**
     * The game log folder, or a path inside it when name is not empty.
     */
    public static String getGameLogPath(String name) {
        return dir("game", name);
    }

    /**
     * The backup kept beside a log file or folder (its path plus ".bak"), or null when there is
     * none.
     */
    public static File findBackupFile(String path) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        File backup = new File(path + BACKUP_SUFFIX);
        return backup.exists() ? backup : null;
    }

    private static String dir(String child, String name) {
        if (root == null) {
            return "";
        }
        File dir = new File(root, child);
        if (name == null || name.isEmpty()) {
            return dir.getAbsolutePath();
        }
        return new File(dir, name).getAbsolutePath();
    }
}
