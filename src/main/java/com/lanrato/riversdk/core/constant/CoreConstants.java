package com.lanrato.riversdk.core.constant;

/**
 * Values shared by the SDK parts; each SDK's own constants extend this class.
 */
public class CoreConstants {

    /**
     * The events server base, set at SDK init.
     */
    public static String eventsApiUrl;

    private static final String UPLOAD_BASE_URL = "https://uploads.example/sdkLog/";

    /**
     * The base that the log-upload paths (createUpload, uploadPart, resumeUpload) go under.
     */
    public static String getUploadBaseUrl() {
        return UPLOAD_BASE_URL;
    }
}
