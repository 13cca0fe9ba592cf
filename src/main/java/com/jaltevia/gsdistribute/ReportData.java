/*
 * Sends analytics event records to a server as signed form posts and keeps a local database table
 * in step with each result. upload takes one live record, fills its empty fields, wraps it in a
 * one-element JSON array, signs it and sends it on a TaskExecutor thread through uploadNewGS.
 * reportHistory gathers stored rows, first by a history query and then by a current one, writes
 * each row's earlier failure reason into the record, and sends them in batches through uploadNewGS
 * or uploadGS as isNewGS selects. On success the matching rows are deleted by a key digest of
 * event id and time; on failure markUploadFailed writes a reason onto those same rows. The static
 * hasHistoryData flag persists across calls and lets later runs skip the history query.
 */
package com.jaltevia.gsdistribute;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.jaltevia.bean.UploadDataBean;
import com.jaltevia.core.ConnectionNet;
import com.jaltevia.core.Digests;
import com.jaltevia.core.GameHelp;
import com.jaltevia.core.JsonKeySorter;
import com.jaltevia.core.KarmaLog;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.StringTables;
import com.jaltevia.core.TaskExecutor;
import com.jaltevia.gs.bean.GSBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 数据上报
 */
public class ReportData {

    private static String TAG = "GSReportData ";

    /**
     * Starts true and is set false only when a history query yields no rows; nothing in this class
     * sets it back, so later history queries in the same process are skipped.
     */
    private static boolean hasHistoryData = true;

    /**
     * The record is mutated by fillDefaults and serialized on the caller thread; only the network
     * call and the database writes that follow it run on the TaskExecutor.
     */
    public static void upload(final Handler handler, final Context context, UploadDataBean bean) {
        KarmaLog.logMessage(TAG, "fuck start new uploadData");
        Gson gson = new Gson();
        List<UploadDataBean> beans = new ArrayList<>();
        fillDefaults(bean);
        beans.add(bean);
        final String json = gson.toJson(beans);
        //获取时间字符串,并生成MD5
        final String time = GameHelp.getCurrentTimeMillisString();
        // The JSON string is serialized once and reused, so the text posted is exactly the text
        // that was signed together with the key and timestamp.
        final String sign = Digests.digestHex(String.format("%s-%s-%s", GameHelp.getGsKey(), time, json));
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The returned code is not used here; the outcome is kept only as a deleted row or
                // as a failure reason written by markUploadFailed.
                uploadNewGS(time, json, sign, context);
            }
        });
    }

    /**
     * Returns 200 only when both the outer response code and the code inside its result text are
     * 200, and 0 otherwise. jsonStr must be a JSON array of UploadDataBean, because both the
     * success and failure paths parse it back to rebuild the row keys.
     */
    public static int uploadNewGS(String time, String jsonStr, String sign, Context context) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("jsonArray", jsonStr);
            params.put("timestamp", time);
            params.put(StringTables.strings[150], sign);
            // When postForm returns null, no branch below runs, so the method returns 0 and no
            // failure reason is written.
            JSONObject object = ConnectionNet.postForm(GameHelp.getGsUrl(null) + "data/reports/app.json", params, context);
            if (object != null) {
                // The response carries a numeric code and a result string, and that string is
                // itself JSON that is parsed again once the outer code is 200.
                int code = object.optInt(StringTables.strings[26], 0);
                String result = object.optString(StringTables.strings[27], "");
                KarmaLog.logMessage(TAG, "NewGS什么结果：" + result);
                if (code == 200) {
                    // Result text that is not valid JSON throws here and is recorded by the catch
                    // block as code 400.
                    JSONObject resultJson = new JSONObject(result);
                    int resultCode = resultJson.optInt(StringTables.strings[74], 0);
                    String errorMsg = resultJson.optString(StringTables.strings[214], "");
                    if (resultCode == 200) {
                        KarmaLog.logMessage(TAG, "GSNew单条数据上报成功");
                        Gson gson = new Gson();
                        List<UploadDataBean> uploadedBeans = gson.fromJson(jsonStr, new TypeToken<List<UploadDataBean>>() {
                        }.getType());
                        List<String> keys = new ArrayList<>();
                        for (UploadDataBean dataBean : uploadedBeans) {
                            // A row key is the digest of event id, a separator and event time, so
                            // only rows stored under the same digest are deleted.
                            String key = Digests.digestHex(dataBean.getEventId() + StringTables.strings[232] + dataBean.getEventTime());
                            keys.add(key);
                        }
                        //多条数据上传成功，从数据库直接clean
                        if (uploadedBeans.size() != 1) {
                            KarmaSDK.getInstance().getDatabase(context).deleteRowsBatch(StringTables.strings[113], keys);
                        }
                        //单条上传成功清除行
                        else if (uploadedBeans.size() == 1) {
                            KarmaLog.logMessage(TAG, "GSNew单条数据上报成功准备删除start");
                            KarmaSDK.getInstance().getDatabase(context).deleteRows(StringTables.strings[113], keys.get(0));
                            KarmaLog.logMessage(TAG, "GSNew单条上报成功删除完毕finish");
                        }
                        return 200;
                    } else {
                        //上传失败，记录失败原因
                        markUploadFailed(jsonStr, String.valueOf(resultCode), errorMsg, true);
                    }
                } else {
                    // A non-200 outer code stores the raw result text as the reason.
                    markUploadFailed(jsonStr, String.valueOf(code), result, true);
                }
            }
        } catch (Exception e) {
            // Any exception, including a JSON parse error, is recorded as code 400 with the
            // exception text as the reason.
            markUploadFailed(jsonStr, String.valueOf(400), e.toString(), true);
        }
        return 0;
    }

    /**
     * 上传数据到服务器并处理返回结果
     */
    public static int uploadGS(String time, String jsonStr, String sign, Context context) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put(StringTables.strings[149], jsonStr);
            params.put(StringTables.strings[109], time);
            params.put(StringTables.strings[150], sign);
            params.put(StringTables.strings[151], null);

            // The URL is built with the SDK's own context, not the context passed in, which is
            // used only for the post itself.
            String url = GameHelp.getGsUrl(KarmaSDK.getInstance().getContext()) + StringTables.interfaces[1];
            JSONObject result = ConnectionNet.postForm(url, params, context);
            if (result != null) {
                int code = result.optInt(StringTables.strings[26], 0);
                String resultStr = result.optString(StringTables.strings[27], "");
                if (code == 200) {
                    JSONObject json = new JSONObject(resultStr);
                    String status = json.optString(StringTables.strings[152], "");
                    String errorMsg = json.optString(StringTables.strings[247], "");
                    if (status.equals(StringTables.strings[153])) {
                        Gson gson = new Gson();
                        List<GSBean> listGSBean = gson.fromJson(jsonStr, new TypeToken<List<GSBean>>() {
                        }.getType());
                        List<String> keys = new ArrayList<>();
                        for (GSBean gsBean : listGSBean) {
                            String key = Digests.digestHex(gsBean.getEventId() + StringTables.strings[232] + gsBean.getThirteenTime());
                            keys.add(key);
                        }
                        //多条数据上传成功，从数据库直接clean
                        if (listGSBean.size() != 1) {
                            KarmaSDK.getInstance().getDatabase(context).deleteRowsBatch("TB_GSDataFix", keys);
                        }
                        //单条上传成功清除行
                        else if (listGSBean.size() == 1) {
                            KarmaLog.logMessage(TAG, "GS单条数据上报成功准备删除start");
                            KarmaSDK.getInstance().getDatabase(context).deleteRows("TB_GSDataFix", keys.get(0));
                            KarmaLog.logMessage(TAG, "GS单条上报成功删除完毕finish");
                        }
                        return 200;
                    } else {
                        //上传失败，记录失败原因
                        markUploadFailed(jsonStr, status, errorMsg, false);
                    }
                } else {
                    // A non-200 outer code stores the raw result text as the reason, the same as
                    // uploadNewGS.
                    markUploadFailed(jsonStr, String.valueOf(code), resultStr, false);
                }
            }
        } catch (Exception e) {
            markUploadFailed(jsonStr, String.valueOf(400), e.toString(), false);
        }
        return 0;
    }

    /**
     * Builds the reason as code-<code>-<text>; and then runs it through stripSpecialChars, so code
     * 500 with text busy starts as code-500-busy; before stripping. isNewGs picks both the bean
     * type used to parse jsonStr and the table that is updated.
     */
    public static void markUploadFailed(String jsonStr, String code, String resultStr, boolean isNewGs) {
        if (isNewGs) {
            String reason = "code-" + code + "-" + resultStr + ";";
            reason = JsonKeySorter.stripSpecialChars(reason);
            Gson gson = new Gson();
            List<UploadDataBean> uploadListGSBean = gson.fromJson(jsonStr, new TypeToken<List<UploadDataBean>>() {
            }.getType());
            List<String> uploadKeys = new ArrayList<>();
            for (UploadDataBean gsBean : uploadListGSBean) {
                String key = Digests.digestHex(gsBean.getEventId() + StringTables.strings[232] + gsBean.getEventTime());
                uploadKeys.add(key);
            }
            //记录失败原因
            if (uploadListGSBean.size() != 1) {
                KarmaLog.logMessage(TAG, "GSNew多条上报失败数据准备update失败原因start");
                KarmaSDK.getInstance().getDatabase(KarmaSDK.getInstance().getContext()).updateRowsBatch(StringTables.strings[113], uploadKeys, reason);
            } else if (uploadListGSBean.size() == 1) {
                KarmaLog.logMessage(TAG, "GSNew单条上报失败数据准备update失败原因start");
                KarmaSDK.getInstance().getDatabase(KarmaSDK.getInstance().getContext()).updateTable(StringTables.strings[113], uploadKeys.get(0), reason);
                KarmaLog.logMessage(TAG, "GSNew单条上报失败数据准备update失败原因finish");
            }
        } else {
            String reason = "code-" + code + "-" + resultStr + ";";
            reason = JsonKeySorter.stripSpecialChars(reason);
            Gson gson = new Gson();
            List<GSBean> uploadListGSBean = gson.fromJson(jsonStr, new TypeToken<List<GSBean>>() {
            }.getType());
            List<String> uploadKeys = new ArrayList<>();
            for (GSBean gsBean : uploadListGSBean) {
                String key = Digests.digestHex(gsBean.getEventId() + StringTables.strings[232] + gsBean.getThirteenTime());
                uploadKeys.add(key);
            }
            //记录失败原因
            KarmaLog.logMessage(TAG, "GS单条上报失败数据准备update失败原因start：reason:" + reason);

            // This uses the same one-key versus batch split as the new format, but on
            // TB_GSDataFix.
            if (uploadListGSBean.size() != 1) {

                KarmaSDK.getInstance().getDatabase(KarmaSDK.getInstance().getContext()).updateRowsBatch("TB_GSDataFix", uploadKeys, reason);
            } else if (uploadListGSBean.size() == 1) {
                KarmaSDK.getInstance().getDatabase(KarmaSDK.getInstance().getContext()).updateTable("TB_GSDataFix", uploadKeys.get(0), reason);
            }
            KarmaLog.logMessage(TAG, "GS单条上报失败数据准备update失败原因finish");
        }
    }

    /**
     * 获取上次上报失败的数据
     */
    private static void loadFailedData(List<String> jsonList, boolean isHistory, boolean isNewGS) {
        if (isHistory && !hasHistoryData) {
            KarmaLog.logMessage(TAG, "已经没有历史失败数据了，跳过查询");
            return;
        }
        Cursor cursor;
        if (isNewGS) {
            cursor = KarmaSDK.getInstance().getDatabase(KarmaSDK.getInstance().getContext())
                    .queryByFirstLoginTime(StringTables.strings[113], isHistory);
        } else {
            cursor = KarmaSDK.getInstance().getDatabase(KarmaSDK.getInstance().getContext())
                    .queryByFirstLoginTime("TB_GSDataFix", isHistory);
        }
        long count = 0;
        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    count++;

                    // count is raised before this check, so the loop stops on the 51st row; with
                    // 80 rows, 50 are appended and count ends at 51, which the log reports.
                    if (count > 50) {
                        break;
                    }
                    String data = cursor.getString(cursor.getColumnIndex(StringTables.strings[157]));
                    String failReason = cursor.getString(cursor.getColumnIndex(StringTables.strings[238]));
                    if (failReason != null && !TextUtils.isEmpty(failReason)) {
                        KarmaLog.logMessage(TAG, "上次上报错误原因:" + failReason);
                        try {
                            // In the old format the reason is appended to an existing attribute
                            // value only when that value does not already contain it, so an
                            // existing code-500-x; plus a new code-404-y; gives
                            // code-500-x;code-404-y;, while a repeated reason adds nothing.
                            if (!isNewGS) {
                                Gson gson = new Gson();
                                GSBean gsBean = gson.fromJson(data, GSBean.class);
                                JsonObject source = gsBean.getSource();
                                // If source has no such member, get returns null and this line
                                // throws; the inner catch then leaves data as stored.
                                JsonObject baseAttr = source.get(StringTables.strings[216]).getAsJsonObject();
                                if (baseAttr == null) {
                                    KarmaLog.logMessage(TAG, "把历史失败原因插入baseAttr为空");
                                } else {
                                    KarmaLog.logMessage(TAG, "把历史失败原因插入baseAttr不为空");
                                    JsonElement element = baseAttr.get(StringTables.strings[241]);
                                    if (element == null) {
                                        baseAttr.addProperty(StringTables.strings[241], failReason);
                                        source.add(StringTables.strings[216], baseAttr);
                                    } else {
                                        String value = element.getAsString();
                                        if (!value.contains(failReason)) {
                                            value += failReason;
                                            baseAttr.addProperty(StringTables.strings[241], value);
                                            source.add(StringTables.strings[216], baseAttr);
                                        }
                                    }
                                }
                                gsBean.setSource(source);
                                data = gson.toJson(gsBean);
                            } else {
                                // In the new format failReason is overwritten rather than
                                // appended, and fillDefaults runs again so that re-serialized
                                // records keep every field.
                                Gson gson = new Gson();
                                UploadDataBean dataBean = gson.fromJson(data, UploadDataBean.class);
                                JsonObject jsonObject = dataBean.getSdkParam();
                                if (jsonObject == null) {
                                    jsonObject = new JsonObject();
                                }
                                jsonObject.addProperty("failReason", failReason);
                                dataBean.setSdkParam(jsonObject);
                                fillDefaults(dataBean);
                                data = gson.toJson(dataBean);
                            }
                        } catch (Exception e) {
                            KarmaLog.logException("ReportData-getUploadDataFromDataBase-gson exception");
                        }
                    } else {
                        KarmaLog.logMessage(TAG, "没有失败原因？？？");
                    }
                    jsonList.add(data);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        KarmaLog.logMessage(TAG, (isHistory ? "历史失败共有" : "本次失败共有") + count + "条");
        // Only a history query with no rows clears the flag; a query that returned rows leaves it
        // true.
        if (isHistory && count == 0) {
            hasHistoryData = false;
        }
    }

    /**
     * 空字段补默认值
     */
    private static void fillDefaults(UploadDataBean dataBean) {
        if (dataBean.getSessionId() == null) {
            dataBean.setSessionId("");
        }
        if (dataBean.getAdid() == null) {
            dataBean.setAdid("");
        }
        String accountId = dataBean.getAccountId();
        if (accountId == null || "0".equals(accountId)) {
            dataBean.setAccountId("");
        }
        String humanId = dataBean.getHumanId();
        if (humanId == null || "0".equals(humanId)) {
            dataBean.setHumanId("");
        }
        if (dataBean.getAllianceId() == null) {
            dataBean.setAllianceId("");
        }
        if (dataBean.getParam() == null) {
            dataBean.setParam(new JsonObject());
        }
        String gameAccountId = dataBean.getGameAccountId();
        if (gameAccountId == null || "0".equals(gameAccountId)) {
            dataBean.setGameAccountId("");
        }
        if (dataBean.getLogType() == null) {
            dataBean.setLogType("");
        }

        if (dataBean.getSdkParam() == null) {
            dataBean.setSdkParam(new JsonObject());
        }

        if (dataBean.getShortId() == null) {
            dataBean.setShortId("");
        }
    }


    /**
     * 从数据库加载历史数据，并且上传
     */
    public static void reportHistory() {
        Context context = KarmaSDK.getInstance().getContext();
        KarmaLog.logMessage(TAG, "上报数据开始" + "--" + KarmaSDK.getInstance().getFirstLoginTime() + "," + KarmaSDK.getInstance().isNewGS());
        List<String> reportDataList = new ArrayList<>();
        loadFailedData(reportDataList, true, KarmaSDK.getInstance().isNewGS());
        loadFailedData(reportDataList, false, KarmaSDK.getInstance().isNewGS());
        int count = reportDataList.size();
        //每批最多1000条
        int postCount = count / 1000;
        int remainder = count % 1000;
        if (count != 0) {
            KarmaLog.logMessage(TAG, "数据共有" + count + "条");
            if (remainder != 0) {
                postCount = postCount + 1;
            }
            for (int postIdx = 0; postIdx < postCount; postIdx++) {
                List<String> sendData = new ArrayList<>();
                for (int i = 0; i < 1000; i++) {
                    int nowCount = (postIdx) * 1000 + i;
                    // In the last partial batch, indices past the remainder are skipped; with 100
                    // records there is one batch, and i from 100 to 999 is skipped.
                    if (postIdx == postCount - 1 && remainder != 0 && i > remainder - 1) {
                        continue;
                    }
                    KarmaLog.logMessage(TAG, "数据当前索引" + nowCount);
                    sendData.add(reportDataList.get(nowCount));
                }
                try {
                    // List.toString joins the record strings with commas inside brackets, which
                    // forms the JSON array text that the upload methods parse back.
                    String json = sendData.toString();
                    String time = GameHelp.getCurrentTimeMillisString();
                    if (KarmaSDK.getInstance().isNewGS()) {
                        // The new-format sign matches the one in upload, while the old format
                        // builds its signed text from a table format string over json, time and a
                        // different key.
                        String sign = Digests.digestHex(String.format("%s-%s-%s", GameHelp.getGsKey(), time, json));
                        uploadNewGS(time, json, sign, context);
                    } else {
                        String sign = Digests.digestHex(String.format(StringTables.strings[148], json, time, GameHelp.getGRp2()));
                        uploadGS(time, json, sign, context);
                    }
                } catch (Exception ex) {
                    KarmaLog.logException("ImplementClass-reportHistoryInfo:" + ex.toString());
                }
            }
        } else {
            KarmaLog.logMessage(TAG, "数据共有0条");
        }
        KarmaLog.logMessage(TAG, "上报数据结束");
    }
}
