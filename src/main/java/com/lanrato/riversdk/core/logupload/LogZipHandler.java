/*
 * Prepares a log upload and then hands the chunk task to the parent handler's upload logic. On the
 * first part, it sends an init request for an upload id, token and config, then tries to resume an
 * unfinished stored record. Otherwise it zips the SDK log directory and, when the server's sign
 * matches, the game log path from the config into a timestamped staging folder under a
 * "river_logs_upload" directory beside the SDK log directory. It then saves a new UploadInfo
 * record and either uploads it or defers it to wifi through LogStrategy. The record is shared with
 * the parent through setUploadRecord/getUploadRecord, so saveUploadInfo must run before
 * getUploadRecord is read.
 */
package com.lanrato.riversdk.core.logupload;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.lanrato.riversdk.common.encrypt.EncryptUtils;
import com.lanrato.riversdk.common.log.storage.LogPathManager;
import com.lanrato.riversdk.common.utils.FileLogger;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.ZipUtils;
import com.lanrato.riversdk.core.upload.model.InitRequestResult;
import com.lanrato.riversdk.core.upload.model.SdkInfo;
import com.lanrato.riversdk.core.upload.model.UploadConfig;
import com.lanrato.riversdk.core.logupload.db.UploadInfo;
import com.lanrato.riversdk.core.logupload.db.UploadInfoManager;
import com.lanrato.riversdk.core.net.chunks.ChunkTask;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 压缩日志处理逻辑
 * <p>
 * 1、通过日志路径，确定到哪个目录，进行何种压缩。
 */
public class LogZipHandler extends LogUploadHttpHandler {

    private static final String TAG = "LogZipHandler";

    private static final String ZIP_SUFFIX = ".zip";

    /**
     * 50 MiB, that is 50 * 1024 * 1024 = 52,428,800 bytes; a game log larger than this is not
     * zipped or copied directly.
     */
    private static final long MAX_ZIP_SIZE = 50 * 1024 * 1024L;

    private static SimpleDateFormat dateFormat;

    @Override
    protected void handleTask(ChunkTask task) throws FileNotExistsException, NetException, ServerReturnException, IOException {
        // A part index above zero means a transfer is already under way, so the parent continues
        // it with no new init request and no repacking.
        if (getCurrentPart() > 0) {
            //断点续传
            super.handleTask(task);
            return;
        }
        //初始化获取到sign签名
        InitRequestResult initRequestResult = LogRequestUtils.createUploadInfo(getRequestParams(), "");
        if (initRequestResult.isSuccess()) {
            setConfig(initRequestResult.getConfig());
        }
        // resumeUpload deletes finished or non-resumable records and fills the task from the first
        // resumable one.
        UploadInfo resumeUploadInfo = resumeUpload(task);
        if (null != resumeUploadInfo) {
            //查询文件符合断点续传，直接断点续传。
            if (resumeUploadInfo.isWaitForWifi()) {
                waitForWifi();
            } else {
                super.handleTask(task);
            }
            return;
        }
        //一个文件都没有，查询新的日志
        if (!initRequestResult.isSuccess() || !initRequestResult.isAllowed()) {
            throw new ServerReturnException(initRequestResult.getMessage());
        }
        UploadConfig config = initRequestResult.getConfig();
        String gameLogDir = config.getPath();
        String sdkLogDir = findSdkLogDir();
        if (StringUtils.isEmpty(sdkLogDir) && StringUtils.isEmpty(gameLogDir)) {
            //SDK暂无日志文件，不上传
            throw new FileNotExistsException("log dir does not exist!!");
        }
        // The trailing separator is needed because packLogs appends the staging folder name
        // directly to this string.
        String logDir = createUploadDir() + File.separator;
        //最终新的日志
        String logPath = packLogs(sdkLogDir, gameLogDir, logDir);
        if (StringUtils.isEmpty(logPath)) {
            //未找到日志文件，不上传。
            FileLogger.deleteDir(logDir);
            throw new FileNotExistsException("zip failed!!");
        }
        File logFile = new File(logPath);
        // The model string from the config becomes the record's upload type, and the part count
        // comes from the zip length and the chunk size.
        saveUploadInfo(initRequestResult.getUploadId(), initRequestResult.getToken(), logFile, initRequestResult.getConfig().getModel());
        if (getUploadRecord().isWaitForWifi()) {
            waitForWifi();
            return;
        }
        //直接进行上传
        task.setFileName(logFile.getName());
        task.setFilePath(logPath);
        // Freshly packed uploads are marked wifi-only, while resumed ones are set to false in
        // resumeUpload.
        task.setWifiOnly(true);
        super.handleTask(task);
    }

    //匹配过后的本地日志路径
    private String findSdkLogDir() {
        String sdkLog = LogPathManager.getLogPath();
        if (StringUtils.isEmpty(sdkLog)) {
            return "";
        }
        File sdk = new File(sdkLog);
        if (!sdk.exists() || sdk.isFile()) {
            //不存在或者不是文件夹
            return "";
        }
        return sdkLog;
    }

    /**
     * A model that is not an integer leaves type 0, and below Android 5.0 the type is forced to 0.
     * For example, model "1" on API 28 gives type 1, and "x" gives 0. The record starts at part 0.
     */
    private void saveUploadInfo(String uploadId, String token, File zipFile, String model) {
        int type = 0;
        try {
            type = Integer.parseInt(model);
        } catch (Exception e) {
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            type = 0;
        }
        UploadInfo record = new UploadInfo(uploadId, token, 0, LogRequestUtils.calculatePartCount(zipFile.length(), getChunkSize())
                , zipFile.getName(), zipFile.getAbsolutePath(), zipFile.length(), type);
        setUploadRecord(record);
        UploadInfoManager.getInstance().insert(record);
    }

    //压缩日志操作
    private String packLogs(String sdkLog, String gameLog, String logDir) {
        // The timestamp pattern is yyyy_MM_dd-HH_mm_ss. The staging folder riversdk_log_<time>
        // holds <time>_gamelog.zip and <time>_sdklog.zip.
        String time = getDateFormat().format(new Date());
        File logZipDir = new File(logDir + "riversdk_log_" + time);
        //暂存地址
        logZipDir.mkdir();
        String zipDir = logZipDir.getAbsolutePath();
        String gameZipFile = "";
        // The game log is packed only when checkSign passes, so a config with a mismatched sign
        // yields an upload of the SDK log alone.
        if (!TextUtils.isEmpty(gameLog) && checkSign()) {
            gameZipFile = zipGameLog(gameLog, zipDir + File.separator + time + "_gamelog" + ZIP_SUFFIX);
        }
        String sdkZipFile = zipSdkLog(sdkLog, zipDir + File.separator + time + "_sdklog" + ZIP_SUFFIX);

        // When both parts exist, the whole staging folder is zipped into <time>_riversdk_log.zip
        // next to it. When only one exists, that part's path inside the staging folder is returned
        // as is.
        if (!TextUtils.isEmpty(sdkZipFile) && !TextUtils.isEmpty(gameZipFile)) {
            //都存在， 全压缩，先生成总目录，再拷贝
            File logZipFile = new File(logDir, time + "_riversdk_log" + ZIP_SUFFIX);
            return chooseZipResult(zipDir, logZipFile.getAbsolutePath(), gameZipFile);
        }
        //仅一个存在
        if (TextUtils.isEmpty(gameZipFile)) {
            //游戏日志不存在，上传一份SDK的压缩包
            return sdkZipFile;
        }
        if (TextUtils.isEmpty(sdkZipFile)) {
            //SDK日志压缩不存在，上传一个游戏日志
            return gameZipFile;
        }
        //正常情况下不会出现。
        return "";
    }

    /**
     * If combining succeeds, the staging folder is deleted. If it fails, the folder stays and only
     * the game zip is returned, so the SDK zip is left out of the upload.
     */
    private String chooseZipResult(String zipDir, String zipFile, String gameZipFile) {
        if (zip(zipDir, zipFile)) {
            FileLogger.deleteDir(zipDir);
            return zipFile;
        }
        return gameZipFile;
    }

    //暂时仅拷贝压缩一份
    private String zipSdkLog(String sdkLog, String zipFile) {
        if (zip(sdkLog, zipFile)) {
            return zipFile;
        }
        //再次获取备份日志
        File backupFile = findBackupFile(sdkLog);
        if (null == backupFile) {
            return "";
        }
        //压缩备份文件
        if (zip(backupFile.getAbsolutePath(), zipFile)) {
            return zipFile;
        }
        return copyToBackup(backupFile, zipFile);
    }

    //游戏path可能是全路径，也可能是相对于游戏日志目录的路径
    private String zipGameLog(String path, String zipFile) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        File log = new File(path);
        if (!log.exists()) {
            File dir = new File(LogPathManager.getGameLogPath(""));
            log = new File(dir, path);
            if (!log.exists()) {
                //相对路径也找不到
                return "";
            }
        }
        long size = FileLogger.getFileSize(log);
        if (size <= 0) {
            //文件大小
            return "";
        }
        // A directory is zipped; if that fails, it is copied only when it is 50 MiB or smaller.
        // There is no backup lookup for directories.
        if (FileLogger.isDirectory(log)) {
            //如果是日志文件夹直接拷贝压缩，不满足条件也无法再次备份
            if (zip(log.getAbsolutePath(), zipFile)) {
                return zipFile;
            }
            if (size <= MAX_ZIP_SIZE) {
                //文件夹不能再次强制备份
                return copyToBackup(log, zipFile);
            }
            return "";
        }
        //正常的日志文件
        if ((size <= MAX_ZIP_SIZE) && zip(log.getAbsolutePath(), zipFile)) {
            return zipFile;
        }
        File backupFile = findBackupFile(log.getAbsolutePath());
        if (null == backupFile) {
            return "";
        }
        //压缩备份文件
        if (zip(backupFile.getAbsolutePath(), zipFile)) {
            return zipFile;
        }
        return copyToBackup(backupFile, zipFile);
    }

    /**
     * The copy goes into the zip's parent directory. For example, "app.log" becomes "app_copy.log"
     * in the staging folder. An empty string signals that the copy failed.
     */
    private String copyToBackup(File backupFile, String zipFile) {
        //拷贝文件
        String name = backupFile.getName();
        // a name without an extension (such as a log folder's) gets "_copy" at its end
        int dot = name.lastIndexOf(".") < 0 ? name.length() : name.lastIndexOf(".");
        String dest = name.substring(0, dot) + "_copy" + name.substring(dot);
        dest = new File(new File(zipFile).getParentFile().getAbsolutePath(), dest).getAbsolutePath();
        if (!FileLogger.copyFile(backupFile.getAbsolutePath(), dest)) {
            return "";
        }
        return dest;
    }

    /**
     * An IOException is reported as false so that callers move on to their next fallback.
     */
    private boolean zip(String from, String dest) {
        try {
            return ZipUtils.zip(from, dest);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private File findBackupFile(String filePath) {
        return LogPathManager.findBackupFile(filePath);
    }

    //在日志目录的上级目录中创建压缩文件日志存放目录
    private String createUploadDir() {
        String cacheDir = LogPathManager.getLogPath();
        File cache = new File(cacheDir);
        File dir = new File(cache.getParentFile(), "river_logs_upload");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * The formatter is created once and shared by every instance, because the field is static.
     */
    private SimpleDateFormat getDateFormat() {
        if (null == dateFormat) {
            dateFormat = new SimpleDateFormat("yyyy_MM_dd-HH_mm_ss", Locale.getDefault());
        }
        return dateFormat;
    }

    /**
     * Records are checked in list order, and each finished or expired one met before the first
     * resumable one is deleted from the database. Records after the resumable one are not
     * examined.
     */
    private UploadInfo resumeUpload(ChunkTask task) {
        List<UploadInfo> uploadInfos = UploadInfoManager.getInstance().getUploadInfos();
        if (null == uploadInfos || uploadInfos.size() == 0) {
            return null;
        }
        for (UploadInfo uploadInfo : uploadInfos) {
            //检测文件是否上传完成以及是否在有限期内
            if (!uploadInfo.isCompleted() && uploadInfo.isResumable()) {
                Log.e(TAG, "start resumeUpload uploadInfo=" + uploadInfo.toString());
                setUploadRecord(uploadInfo);
                //直接进行上传
                task.setFileName(uploadInfo.getFileName());
                task.setFilePath(uploadInfo.getFilePath());
                //修改属性标识，
                task.setWifiOnly(false);
                return uploadInfo;
            } else {
                UploadInfoManager.getInstance().delete(uploadInfo.getUploadId());
            }
        }
        return null;
    }

    private boolean checkSign() {
        SdkInfo sdkInfo = getRequestParams();
        UploadConfig uploadConfig = getConfig();
        if (null == uploadConfig || null == sdkInfo) {
            //参数缺失也验证不通过
            return false;
        }
        //sign签名：App_ID + Channel_ID + model + level + path
        String sign = sdkInfo.getAppId() + sdkInfo.getChannelId() + uploadConfig.getModel() + uploadConfig.getLevel() + uploadConfig.getPath();
        sign = EncryptUtils.encrypt(sign);
        return uploadConfig.getSign().equals(sign);
    }

    /**
     * Sets the inherited waiting flag and state -1, then passes the current record and config to
     * LogStrategy.uploadOnWifi.
     */
    private void waitForWifi() {
        Log.d(TAG, "task upload need in wifi");
        waitingForWifi = true;
        setUploadState(-1);
        LogStrategy.uploadOnWifi(getUploadRecord(), getConfig());
    }

}
