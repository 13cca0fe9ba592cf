/*
 * Continues log uploads that were deferred until wifi. It uploads the record already set on the
 * handler, or else the first stored record that is unfinished, resumable and of upload type 1. It
 * fetches the config only when none is held. If there is nothing to send, it marks itself waiting
 * and sets state 3.
 */
package com.lanrato.riversdk.core.logupload;

import android.util.Log;

import com.lanrato.riversdk.core.upload.model.InitRequestResult;
import com.lanrato.riversdk.core.logupload.db.UploadInfo;
import com.lanrato.riversdk.core.logupload.db.UploadInfoManager;
import com.lanrato.riversdk.core.net.chunks.ChunkTask;

import java.io.IOException;
import java.util.List;

public class WifiUploadHandler extends LogUploadHttpHandler {
    private static final String TAG = "WIFIUploadHandler";

    @Override
    protected void handleTask(ChunkTask task) throws FileNotExistsException, NetException, ServerReturnException, IOException {

        if (getCurrentPart() > 0) {
            //断点续传,
            super.handleTask(task);
            return;
        }

        // A record already set on the handler is uploaded as wifi-only, whatever its upload type.
        UploadInfo local = getUploadRecord();
        if (local != null) {
            task.setFileName(local.getFileName());
            task.setFilePath(local.getFilePath());
            task.setWifiOnly(true);
            initAndUpload(task);
        } else if (null != findLocalWifiUpload(task)) {
            initAndUpload(task);
        } else {
            setWaitingWifi(true);
            setUploadState(3);
        }
    }

    private void initAndUpload(ChunkTask task) throws FileNotExistsException, NetException, ServerReturnException, IOException {
        // A config obtained earlier is reused; an init failure leaves it null and the upload still
        // proceeds.
        if (getConfig() == null) {
            InitRequestResult initRequestResult = LogRequestUtils.createUploadInfo(getRequestParams(), "");

            if (initRequestResult.isSuccess()) {
                setConfig(initRequestResult.getConfig());
            }
        }
        //上传
        super.handleTask(task);
    }

    /**
     * Unlike LogZipHandler.resumeUpload, records that do not match are left in the database.
     */
    private UploadInfo findLocalWifiUpload(ChunkTask task) {
        //检测本地符合断点续传的文件
        List<UploadInfo> uploadInfos = UploadInfoManager.getInstance().getUploadInfos();
        if (null == uploadInfos || uploadInfos.size() == 0) {
            return null;
        }
        for (UploadInfo uploadInfo : uploadInfos) {
            //检测文件是否上传完成以及是否在有限期内，只上传类型为1的文件
            if (!uploadInfo.isCompleted() && uploadInfo.isResumable() && uploadInfo.getUploadType() == 1) {
                Log.e(TAG, "getLocalWifiUploadInfo uploadInfo=" + uploadInfo.toString());
                setUploadRecord(uploadInfo);
                //直接进行上传
                task.setFileName(uploadInfo.getFileName());
                task.setFilePath(uploadInfo.getFilePath());
                //修改属性标识
                task.setWifiOnly(false);
                return uploadInfo;
            }
        }
        return null;
    }
}
