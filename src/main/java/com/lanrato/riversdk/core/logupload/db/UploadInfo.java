package com.lanrato.riversdk.core.logupload.db;

/**
 * A log upload in progress: the server's upload id and token, the last part the server holds,
 * and the file it is for. Kept by UploadInfoManager so an upload can resume.
 */
public class UploadInfo {
    /**
     * How long an upload may be resumed after it was created.
     */
    static final long RESUMABLE_MILLIS = 7 * 24 * 60 * 60 * 1000L;

    private String uploadId;
    private String token;
    private int part;
    private int partCount;
    private String fileName;
    private String filePath;
    private long fileLength;
    /**
     * 1: upload on an unmetered network only (the server's config model); 0: any network.
     */
    private int uploadType;
    long createTime = System.currentTimeMillis();

    public UploadInfo(String uploadId, String token, int part, int partCount, String fileName, String filePath,
                      long fileLength) {
        this(uploadId, token, part, partCount, fileName, filePath, fileLength, 0);
    }

    public UploadInfo(String uploadId, String token, int part, int partCount, String fileName, String filePath,
                      long fileLength, int uploadType) {
        this.uploadId = uploadId;
        this.token = token;
        this.part = part;
        this.partCount = partCount;
        this.fileName = fileName;
        this.filePath = filePath;
        this.fileLength = fileLength;
        this.uploadType = uploadType;
    }

    public String getUploadId() {
        return uploadId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getPart() {
        return part;
    }

    public void setPart(int part) {
        this.part = part;
    }

    public int getPartCount() {
        return partCount;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getFileLength() {
        return fileLength;
    }

    public int getUploadType() {
        return uploadType;
    }

    public boolean isWaitForWifi() {
        return uploadType == 1;
    }

    /**
     * The server holds the last part.
     */
    public boolean isLastPart() {
        return part >= partCount;
    }

    public boolean isCompleted() {
        return isLastPart();
    }

    public boolean isResumable() {
        return System.currentTimeMillis() - createTime < RESUMABLE_MILLIS;
    }

    /**
     * Has what a part upload needs and may still be resumed.
     */
    public boolean isValid() {
        return uploadId != null && !uploadId.isEmpty() && token != null && !token.isEmpty()
                && partCount > 0 && part >= 0 && isResumable();
    }

    @Override
    public String toString() {
        return "UploadInfo{uploadId='" + uploadId + "', part=" + part + ", partCount=" + partCount
                + ", filePath='" + filePath + "', fileLength=" + fileLength + ", uploadType=" + uploadType + '}';
    }
}
