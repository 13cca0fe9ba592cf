/*
 * Uploads one file in chunks to a server session that can be resumed, through the steps it
 * overrides in HttpTaskHandler. doTask checks the file and loads or creates the local UploadInfo
 * record, opening a server session when there is none. It can re-read the server's part count,
 * then sets the next part number and passes control to the base class. For each chunk, uploadChunk
 * adds the session params, sends the chunk through the base class and parses the answer.
 * onPartUploaded then stores the confirmed part and moves on, and isUploadFinished deletes the
 * record after the last part.
 */
package com.lanrato.riversdk.core.logupload;

import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.core.logupload.db.UploadInfo;
import com.lanrato.riversdk.core.logupload.db.UploadInfoManager;
import com.lanrato.riversdk.core.upload.model.InitRequestResult;
import com.lanrato.riversdk.core.upload.model.SdkInfo;
import com.lanrato.riversdk.core.upload.model.UploadConfig;
import com.lanrato.riversdk.core.upload.model.UploadRequestResult;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.chunks.BaseTaskHandler;
import com.lanrato.riversdk.core.net.chunks.ChunkTask;
import com.lanrato.riversdk.core.net.chunks.handler.HttpTaskHandler;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传文件处理类
 */
public class LogUploadHttpHandler extends HttpTaskHandler {
    private static final String TAG = "LogUploadHttpHandler";

    /**
     * The local resume record: set from outside, or loaded by file path, or created in doTask;
     * reset clears it.
     */
    private UploadInfo uploadRecord;

    // 当前分片
    private int currentPart = 0;

    /**
     * Answer to the latest chunk, read by onPartUploaded and isUploadFinished.
     */
    private UploadRequestResult partResponse;

    private UploadConfig config;

    private SdkInfo requestParams;

    @Override
    protected int getChunkSize() {
        // Slice is in KiB, so a slice of 512 gives 524288 bytes. A missing config or a zero or
        // negative slice falls back to 256 KiB.
        if (config == null
                || config.getSlice() <= 0) {
            return LogRequestUtils.CHUNK_SIZE;
        }
        return config.getSlice() * 1024;
    }

    @Override
    protected boolean onPartUploaded() {
        boolean result = false;
        if (partResponse != null
                && partResponse.isSuccess()) {
            // The part number from the server replaces the local counter, so the stored part
            // always follows what the server confirmed.
            currentPart = partResponse.getCurrentPart();

            // 每次上传成功后都需要修改数据库
            uploadRecord.setPart(currentPart);
            UploadInfoManager.getInstance().updatePart(uploadRecord.getUploadId(), currentPart);

            result = true;
            // 设置下一轮上传
            currentPart++;
        }
        return result;
    }

    /**
     * partResponse holds this chunk's answer; an empty or unreadable body leaves it null, so the
     * chunk is not taken as uploaded.
     */
    private void parseResponse() {
        partResponse = null;
        if (!TextUtils.isEmpty(responseBody)) {
            try {
                JSONObject json = new JSONObject(responseBody);
                partResponse = new UploadRequestResult();
                partResponse.setCode(json.optInt("code"));
                partResponse.setResult(json.optInt("result"));
                // getJSONObject throws when data is missing, and the catch turns that into a null
                // response.
                JSONObject data = json.getJSONObject("data");
                partResponse.setCurrentPart(data.optInt("part"));
                partResponse.setMessage(json.optString("msg"));
            } catch (JSONException e) {
                e.printStackTrace();
                partResponse = null;
            }
        }
    }

    @Override
    protected void doTask(ChunkTask task) throws BaseTaskHandler.FileNotExistsException,
            BaseTaskHandler.NetException, BaseTaskHandler.ServerReturnException, IOException {
        // An absent or empty file fails at once, before any request is sent.
        File file = new File(taskInfo.getFilePath());
        if (!file.exists() || file.length() == 0) {
            throw new BaseTaskHandler.FileNotExistsException();
        }

        if (uploadRecord == null) {
            uploadRecord = UploadInfoManager.getInstance().queryByFilePath(task.getFilePath());
        }

        // 开启上传，检查文件或者其相关信息是否更新了(文件增加内容后md5 不会改变)，根据实际需要检查
        if (uploadRecord != null) {
            // An invalid record, a changed file length or a record already at its last part is
            // deleted, and doTask runs again; the second pass finds no record and opens a new
            // session.
            if (!uploadRecord.isValid()
                    || uploadRecord.getFileLength() != file.length() // 文件内容更新了?
                    || uploadRecord.isLastPart()) { // 已经上传文件尾，上传异常?
                // 不一致，清空数据重来
                UploadInfoManager.getInstance().delete(uploadRecord.getUploadId());
                uploadRecord = null;

                doTask(task);
                return;
            }

            // 需要确认服务器上文件分块
            if (task.getExtra() == null
                    || (boolean) task.getExtra() == false) {
                syncUploadProgress(uploadRecord);
            }

            // For example, a record at part 3 resumes by sending part 4.
            currentPart = uploadRecord.getPart() + 1;
            super.doTask(task);
        } else {
            // 第一次上传
            createUploadOnServer();

            // A new record starts at part 0, so the first chunk sent is part 1.
            currentPart = uploadRecord.getPart() + 1;

            // 调用父类开始上传
            super.doTask(task);
        }
    }

    /**
     * 创建服务器上传记录
     */
    private void createUploadOnServer() throws BaseTaskHandler.NetException, BaseTaskHandler.ServerReturnException {
        InitRequestResult result = LogRequestUtils.createUploadInfo(getRequestParams(), "");
        if (result.isFailed()) {
            throw new BaseTaskHandler.NetException(result.getMessage());
        } else if (!result.isSuccess() || !result.isAllowed()) {
            throw new BaseTaskHandler.ServerReturnException(result.getMessage());
        }

        // 本地存储上传记录
        String token = result.getToken();
        String uploadId = result.getUploadId();
        File file = new File(taskInfo.getFilePath());
        // The part count is fixed here from the current length and chunk size; if the length
        // changes later, doTask discards the record.
        uploadRecord = new UploadInfo(uploadId, token, 0, LogRequestUtils.calculatePartCount(file.length(), getChunkSize()), file.getName(), file.getAbsolutePath(), file.length());
        UploadInfoManager.getInstance().insert(uploadRecord);
    }

    /**
     * 向服务器请求上传进度
     */
    private void syncUploadProgress(UploadInfo uploadRecord) throws BaseTaskHandler.NetException {
        int progress = LogRequestUtils.getUploadProgress(getRequestParams(), uploadRecord.getUploadId());
        // -1 covers both a failed request and an unreadable answer, and both are reported as a
        // network error.
        if (progress == -1) {
            throw new BaseTaskHandler.NetException();
        } else {
            if (uploadRecord.getPart() != progress) {
                uploadRecord.setPart(progress);
                UploadInfoManager.getInstance().updatePart(uploadRecord.getUploadId(), progress);
            }

            // The completed size and the read position both move to the end of the server's last
            // part; for example, 3 parts of 262144 bytes give 786432.
            long completedSize = progress * getChunkSize();
            taskInfo.setCompletedSize(completedSize);
            taskInfo.setStartPosition(completedSize);
        }
    }

    /**
     * 上传分片
     *
     * @param data 分片数据
     */
    @Override
    protected void uploadChunk(byte[] data, ChunkTask task) throws Exception {
        // 每个分块加上参数Token，Token失效时重新申请
        boolean isLast = currentPart == uploadRecord.getPartCount();
        // isLast is 1 only when the part number equals the record's part count; with 3 parts, part
        // 3 is sent with isLast 1.
        Map<String, String> requestParam = buildPartParams(uploadRecord.getUploadId(),
                uploadRecord.getToken(),
                isLast ? 1 : 0, currentPart,
                getCurrentChunkSize());

        task.setParams(requestParam);
        super.uploadChunk(data, task);
        // Parsed right after sending, so onPartUploaded and isUploadFinished see this chunk's
        // answer.
        parseResponse();
        if (partResponse != null) {
            // A rejected token is renewed and then reported as a failure, so the chunk is not
            // counted as uploaded.
            if (partResponse.isTokenInvalid()) {
                refreshToken(uploadRecord.getUploadId());
            } else if (!partResponse.isSuccess()) {
                throw new BaseTaskHandler.ServerReturnException(partResponse.getMessage());
            }
        }
    }

    /**
     * token 过期或无效，重新创建一个
     */
    private void refreshToken(String uploadId) throws Exception {
        InitRequestResult result = LogRequestUtils.createUploadInfo(getRequestParams(), uploadId);
        if (result.isFailed()
                || !result.isSuccess()
                || !result.isAllowed()) {
            throw new BaseTaskHandler.ServerReturnException(result.getMessage());
        }

        // 更新存储数据中的 token
        String token = result.getToken();
        uploadRecord.setToken(token);
        UploadInfoManager.getInstance().updateToken(uploadId, token);

        // Throws even after a successful renewal, so the current chunk counts as failed; the new
        // token is stored first, so later requests for this record carry it.
        throw new Exception("Invalid token!!");
    }

    @Override
    protected boolean isUploadFinished() {
        boolean finished = false;
        // Finishing needs both a successful answer and a record at its last part; the record is
        // then deleted, so the file is not resumed again.
        if (partResponse != null
                && partResponse.isSuccess()
                && uploadRecord.isLastPart()) {

            UploadInfoManager.getInstance().delete(uploadRecord.getUploadId());

            finished = true;
        }
        return finished;
    }

    private Map<String, String> buildPartParams(String uploadId, String token, int isLast, int partNumber,
                                                long size) {
        // Each chunk request carries the base values plus the session id, token, part number,
        // last-part flag and the chunk's byte size.
        Bundle b = LogRequestUtils.buildBaseParams(getRequestParams());
        b.putString("uploadId", uploadId);
        b.putString("token", token);
        b.putString("partNumber", String.valueOf(partNumber));
        b.putString("isLast", String.valueOf(isLast));
        b.putString("size", String.valueOf(size));

        return RequestEntity.obtain(b);
    }

    @Override
    protected void reset() {
        // Clears this handler's resume state and the manager's uploading marks after the base
        // reset.
        super.reset();
        uploadRecord = null;
        currentPart = 0;
        partResponse = null;

        UploadInfoManager.getInstance().clearUploading();
    }

    protected int getCurrentPart() {
        return currentPart;
    }

    public UploadInfo getUploadRecord() {
        return uploadRecord;
    }

    public void setUploadRecord(UploadInfo uploadRecord) {
        this.uploadRecord = uploadRecord;
    }

    public UploadConfig getConfig() {
        return config;
    }

    public void setConfig(UploadConfig config) {
        this.config = config;
    }

    public SdkInfo getRequestParams() {
        return requestParams;
    }

    public void setRequestParams(SdkInfo params) {
        this.requestParams = params;
    }
}
