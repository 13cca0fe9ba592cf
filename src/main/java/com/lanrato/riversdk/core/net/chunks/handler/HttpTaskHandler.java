package com.lanrato.riversdk.core.net.chunks.handler;

import com.lanrato.riversdk.core.net.NetRequestManager;
import com.lanrato.riversdk.core.net.chunks.BaseTaskHandler;
import com.lanrato.riversdk.core.net.chunks.ChunkTask;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends the task's file from its start position in chunks of getChunkSize(), one multipart POST
 * to the task's target URL each: the task's params as text parts and the chunk as the part
 * "file". After each chunk onPartUploaded must confirm it; the task ends when isUploadFinished.
 */
public abstract class HttpTaskHandler extends BaseTaskHandler {
    private static final MediaType OCTET_STREAM = MediaType.get("application/octet-stream");

    /**
     * The body of the last chunk's answer.
     */
    protected String responseBody;

    private long currentChunkSize;

    @Override
    protected void doTask(ChunkTask task) throws FileNotExistsException, NetException,
            ServerReturnException, IOException {
        File file = new File(task.getFilePath());
        if (!file.isFile()) {
            throw new FileNotExistsException(task.getFilePath());
        }
        long total = file.length();
        long position = task.getStartPosition();
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            while (position < total) {
                byte[] chunk = new byte[(int) Math.min(getChunkSize(), total - position)];
                in.seek(position);
                in.readFully(chunk);
                currentChunkSize = chunk.length;
                try {
                    uploadChunk(chunk, task);
                } catch (IOException e) {
                    throw new NetException(e.toString());
                } catch (FileNotExistsException | NetException | ServerReturnException e) {
                    throw e;
                } catch (Exception e) {
                    throw new ServerReturnException(e.getMessage());
                }
                if (!onPartUploaded()) {
                    throw new ServerReturnException("part not accepted: " + responseBody);
                }
                position += chunk.length;
                task.setCompletedSize(position);
                task.setStartPosition(position);
                task.getTaskHandlerListener().onProgress(position, total);
                if (isUploadFinished()) {
                    return;
                }
            }
        }
        throw new ServerReturnException("the file ended before the upload finished");
    }

    /**
     * Posts one chunk with the task's params; keeps the answer in responseBody.
     */
    protected void uploadChunk(byte[] data, ChunkTask task) throws Exception {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        Map<String, String> params = task.getParams();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                body.addFormDataPart(e.getKey(), e.getValue() == null ? "" : e.getValue());
            }
        }
        body.addFormDataPart("file", task.getFileName(), RequestBody.create(data, OCTET_STREAM));
        Request request = new Request.Builder().url(task.getTargetUrl()).post(body.build()).build();
        try (Response response = NetRequestManager.getInstance().getOkHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + response.message());
            }
            responseBody = response.body().string();
        }
    }

    /**
     * Bytes of the chunk being sent.
     */
    protected long getCurrentChunkSize() {
        return currentChunkSize;
    }

    /**
     * Whether the server took the chunk just sent.
     */
    protected abstract boolean onPartUploaded();

    /**
     * Whether the chunk just sent was the last one.
     */
    protected abstract boolean isUploadFinished();

    @Override
    protected void reset() {
        super.reset();
        responseBody = null;
        currentChunkSize = 0;
    }
}
