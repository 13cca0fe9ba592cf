/*
 * Builds and sends the standalone requests of a chunked log upload: opening or renewing an upload
 * session, and asking how many parts the server already holds. Each request starts from
 * buildBaseParams (a timestamp plus the SDK's game, platform and device values) and adds uploadId.
 * RequestEntity.obtain turns it into a map, and postJson sends it as a POST. The JSON answer is
 * then turned into an InitRequestResult or a part count. calculatePartCount turns a file length
 * into the number of chunks recorded for a new session.
 */
package com.lanrato.riversdk.core.logupload;

import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.GsonHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TimeUtils;
import com.lanrato.riversdk.core.upload.model.InitRequestResult;
import com.lanrato.riversdk.core.upload.model.SdkInfo;
import com.lanrato.riversdk.core.upload.model.UploadConfig;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.core.net.HttpResult;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LogRequestUtils {
    private static final String LOG_TAG = "LogRequestUtils";
    /**
     * Default chunk size of 262144 bytes, used when no positive slice is configured.
     */
    public static final int CHUNK_SIZE = 256 * 1024;

    /**
     * The handler sends an empty uploadId to open a new session, and an existing id to renew that
     * session's token.
     */
    public static InitRequestResult createUploadInfo(SdkInfo sdkInfo, String uploadId) {
        Bundle b = buildBaseParams(sdkInfo);
        b.putString("uploadId", uploadId);
        Map<String, String> params = RequestEntity.obtain(b);
        JSONObject jsonObj = postJson(sdkInfo.getCreateUploadUrl(), params);
        return parseUploadInfo(jsonObj);
    }

    private static InitRequestResult parseUploadInfo(JSONObject jsonObj) {
        LogHelper.i(LOG_TAG, " handleCreateUploadInfoSucc result = " + StringUtils.toJsonString(jsonObj));
        // These defaults stand for a failed request: a null response (a body that is not valid
        // JSON) keeps code -1 and the network error message.
        InitRequestResult entity = new InitRequestResult();
        entity.setMessage("network error!!");
        entity.setCode(-1);
        if (jsonObj != null) {
            int code = jsonObj.optInt("code");
            entity.setCode(code);
            entity.setMessage(jsonObj.optString("msg"));
            entity.setResult(jsonObj.optInt("result"));
            // Only code 1 reads data; any other code keeps the server's code and msg, with no
            // token, uploadId or config.
            if (code == 1) {
                JSONObject data = jsonObj.optJSONObject("data");
                int allowed = data.optInt("isAllowed");
                entity.setAllowed(allowed);
                // Token and uploadId are taken only when isAllowed is 1; otherwise the message is
                // replaced, but the config below is still read.
                if (allowed == 1) {
                    entity.setToken(data.optString("token"));
                    entity.setUploadId(data.optString("uploadId"));
                } else {
                    entity.setMessage("permission denied!!");
                }
                // config arrives as a JSON string inside data and is parsed with Gson; an absent
                // or empty string gives a default UploadConfig instead.
                String configJson = data.optString("config");
                if (!TextUtils.isEmpty(configJson)) {
                    entity.setConfig(GsonHelper.getGson().fromJson(configJson, UploadConfig.class));
                } else {
                    entity.setConfig(new UploadConfig());
                }
            }
        }
        return entity;
    }

    /**
     * Returns the server's uploaded part count, 0 when parts is empty, or -1 when the request
     * failed, code is not 1 or parts is not a number.
     */
    public static int getUploadProgress(SdkInfo sdkInfo, String uploadId) {
        Bundle b = buildBaseParams(sdkInfo);
        b.putString("uploadId", uploadId);
        Map<String, String> params = RequestEntity.obtain(b);
        JSONObject jsonObj = postJson(sdkInfo.getProgressUrl(), params);
        return parseUploadProgress(jsonObj);
    }

    /**
     * 解析上传分片数，返回 -1 表示请求失败
     *
     * @param jsonObj 接口返回 json
     * @return -1 表示请求失败
     */
    private static int parseUploadProgress(JSONObject jsonObj) {
        LogHelper.i(LOG_TAG, " handleGetUploadProgressSucc result = " + StringUtils.toJsonString(jsonObj));
        int result = -1;
        if (jsonObj != null) {
            int code = jsonObj.optInt("code");
            // Any code other than 1 keeps -1.
            if (code == 1) {
                JSONObject data = jsonObj.optJSONObject("data");
                String parts = data.optString("parts");

                // An empty parts value means the server holds nothing yet, so the caller resumes
                // from the first part.
                if (TextUtils.isEmpty(parts)) {
                    result = 0;
                } else {
                    // the whole count; a value that is not a number leaves -1, as a failed request
                    try {
                        result = Integer.parseInt(parts);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    /**
     * 按分片大小计算分片数，至少为 1
     *
     * @param size      文件大小
     * @param chunkSize 分片大小
     * @return 分片数
     */
    public static int calculatePartCount(long size, long chunkSize) {
        int partCount;
        // Rounds up to whole chunks. A 614400-byte file with 262144-byte chunks gives 614400 /
        // 262144 = 2 with a remainder, so 3 parts. An empty or smaller file still counts as one
        // part.
        if (size <= chunkSize) {
            partCount = 1;
        } else {
            partCount = (int) (size % chunkSize == 0 ? size / chunkSize : size / chunkSize + 1);
        }
        return partCount;
    }

    /**
     * Returns a new Bundle on each call, so callers can add their own keys; the session, progress
     * and chunk requests shown all start from these five values.
     */
    public static Bundle buildBaseParams(SdkInfo sdkInfo) {
        String timeStamp = TimeUtils.getTimeStamp();
        String gameCode = sdkInfo.getGameCode();
        String ptCode = sdkInfo.getPtCode();
        String gameId = sdkInfo.getGameId();
        String deviceId = sdkInfo.getDeviceId();

        Bundle b = new Bundle();
        b.putString("timeStamp", timeStamp);
        b.putString("gameCode", gameCode);
        b.putString("gameId", gameId);
        b.putString("ptCode", ptCode);
        b.putString("deviceId", deviceId);

        return b;
    }

    /**
     * Returns null when the body is not valid JSON; both parse methods treat null as a failed
     * request.
     */
    private static JSONObject postJson(String url, Map<String, String> params) {
        JSONObject response = null;
        try {
            HttpResult result = DoRequestUtil.getInstance().postSync(url, params);
            response = new JSONObject(result.getBody());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }
}
