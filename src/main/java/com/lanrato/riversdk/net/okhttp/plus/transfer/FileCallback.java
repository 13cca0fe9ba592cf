package com.lanrato.riversdk.net.okhttp.plus.transfer;

import com.lanrato.riversdk.net.okhttp.plus.model.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Result of a download into dirPath/fileName, with the same hooks as UploadCallback: onUIStart,
 * onUIProgress at each new percent while the file is written, onUIFinish, then onSuccess with the
 * file or onFailure (a partly written file is removed).
 */
public abstract class FileCallback {
    private final String dirPath;
    private final String fileName;

    public FileCallback(String dirPath, String fileName) {
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public abstract void onSuccess(File file);

    public abstract void onFailure(Exception e);

    public abstract void onUIStart();

    public abstract void onUIFinish();

    public abstract void onUIProgress(Progress progress);

    /**
     * Writes the response body to the target file and returns it.
     */
    public File saveFile(Response response) throws IOException {
        File dir = new File(dirPath);
        dir.mkdirs();
        File file = new File(dir, fileName);
        ResponseBody body = response.body();
        long total = body.contentLength();
        long done = 0;
        long lastPercent = -1;
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                if (total > 0 && done * 100 / total != lastPercent) {
                    lastPercent = done * 100 / total;
                    onUIProgress(new Progress(done, total));
                }
            }
        } catch (IOException | RuntimeException e) {
            file.delete();
            throw e;
        }
        return file;
    }
}
