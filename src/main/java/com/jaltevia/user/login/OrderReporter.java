/*
 * Reports a completed purchase order to the user server on a background thread and keeps a local
 * database copy until the server confirms it. reportOrder signs a formatted summary of the order
 * with the order's RSA private key. It then builds a JSON payload of order, app, device and
 * platform fields and encrypts it with the order's RSA public key. The signed and encrypted pair
 * is stored under the transaction ID, the ID is recorded in the SDK's transaction ID map, and the
 * pair is posted as a form field. A confirmed reply deletes the stored row and marks the sdk order
 * uploaded; any other reply updates the row's status instead.
 */
package com.jaltevia.user.login;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.jaltevia.bean.DataSDK;
import com.jaltevia.bean.PlatformInfoBean;
import com.jaltevia.bean.UserOrder;
import com.jaltevia.core.ConnectionNet;
import com.jaltevia.core.GameHelp;
import com.jaltevia.core.KarmaLog;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.RsaUtils;
import com.jaltevia.core.StringTables;
import com.jaltevia.user.manager.PluginManager;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderReporter {

    /**
     * Nothing happens when there is no current activity, when the order is null, or when the order
     * has an empty transaction ID. Any exception inside the thread is printed and dropped, leaving
     * whatever database state had been reached.
     */
    public static void reportOrder(final UserOrder userOrder, final String orderId, final String cpExInfo, final String platformName, final String platformAppId, final String platformAppKey, final String platformExtra){
        new Thread(){
            @Override
            public void run() {
                try {
                    Activity activity = PluginManager.getInstance().getActivity();
                    if (activity != null && userOrder != null){
                        // The signature covers only these fields, in the order the format string
                        // expects them; reordering the arguments changes the signed text and so
                        // the signature.
                        String toSign = String.format(StringTables.strings[207], userOrder.getTransId(), orderId, userOrder.getGoodsName(), GameHelp.getCpId(activity), GameHelp.getAppId(activity),
                                userOrder.getAppName(), userOrder.getCpName(), userOrder.getUserId(), userOrder.getMarkMsg(), userOrder.getAmount(), userOrder.getCurrency(),
                                userOrder.getNoticeUrl());
                        KarmaLog.logMessage("GooglePlayActivity -- 辅助测试", toSign);
                        String sign = RsaUtils.sign(toSign, userOrder.getRSA_PRIVATE());
                        JSONObject object = new JSONObject();
                        if (!TextUtils.isEmpty(userOrder.getTransId())) {
                            // 同一订单只上报一次
                            if(KarmaSDK.getInstance().getPayTransIdMap().containsKey(userOrder.getTransId())){
                                // An ID stays in the map after a failed upload too, so a later
                                // call for the same ID stops here.
                                System.out.println("GooglePlayActivity -- Acmeplay服务端订单已上报，忽略重复上报:" + userOrder.getTransId());
                                return;
                            }
                            KarmaLog.logMessage("Acmeplay ", "infor-appname:" + userOrder.getAppName() + ",infor-cpname:" + userOrder.getCpName());
                            object.putOpt(StringTables.strings[62], userOrder.getTransId());
                            object.putOpt(StringTables.strings[35], orderId);
                            object.putOpt(StringTables.strings[47], userOrder.getGoodsName());
                            object.putOpt(StringTables.strings[21], userOrder.getUserId());
                            object.putOpt(StringTables.strings[49], userOrder.getMarkMsg());
                            // Concatenating with an empty string sends the amount as text,
                            // whatever its numeric type.
                            object.putOpt(StringTables.strings[14], userOrder.getAmount() + "");
                            object.putOpt(StringTables.strings[43], userOrder.getCurrency());
                            object.putOpt(StringTables.strings[51], userOrder.getNoticeUrl());
                            object.putOpt(StringTables.strings[52], cpExInfo);
                            object.putOpt(StringTables.strings[55], userOrder.getServerId());
                            object.putOpt(StringTables.strings[294], userOrder.getProductId());
                            object.putOpt(StringTables.strings[67], userOrder.getLanguage());
                            object.putOpt(StringTables.strings[41], GameHelp.getCpId(activity));
                            object.putOpt(StringTables.strings[31], GameHelp.getAppId(activity));
                            object.putOpt(StringTables.strings[32], userOrder.getAppName());
                            object.putOpt(StringTables.strings[42], userOrder.getCpName());
                            String channel = GameHelp.getChannelId(activity);
                            object.putOpt(StringTables.strings[36], channel);
                            object.putOpt(StringTables.strings[45], GameHelp.getLaunchId());
                            object.putOpt(StringTables.strings[110], GameHelp.getAndroidId2(activity));
                            object.putOpt(StringTables.strings[18], GameHelp.getCountryName());
                            object.putOpt(StringTables.strings[65], activity.getPackageName());
                            // Pay type "subs" gives goodsType "1"; any other type gives "0".
                            if (userOrder.getPayType().equals("subs")) {
                                object.putOpt("goodsType", "1");
                            } else {
                                object.putOpt("goodsType", "0");
                            }
                            // Platform details are nested as a Gson-produced JSON string rather
                            // than as a JSON object, so they travel as one escaped string value.
                            PlatformInfoBean obj=new PlatformInfoBean(activity,platformName,platformAppId,platformExtra,platformAppKey);
                            object.putOpt("platformInfo", new Gson().toJson(obj));

                            KarmaLog.logMessage("GooglePlayActivity-", "encrypt:" + object.toString());
                            // The trimmed payload is encrypted from its bytes in the platform
                            // default charset and Base64 encoded; the signature is over the
                            // separate formatted text, not over this payload.
                            String encryptedData = RsaUtils.encryptToBase64(object.toString().trim().getBytes(), userOrder.getRSA_PUBLIC());
                            // The record is built with the SDK's stored context rather than the
                            // activity, as are the database and network calls below.
                            DataSDK db = new DataSDK(KarmaSDK.getInstance().getContext());
                            db.setTransId(userOrder.getTransId());
                            db.setSignedData(sign);
                            db.setEncryptedData(encryptedData);
                            // 上报之前先入库
                            KarmaSDK.getInstance().getDatabase(KarmaSDK.getInstance().getContext()).insertData(StringTables.strings[95], db);
                            // Marked only once the record is stored, so a report that failed before
                            // this point is not turned away when the order is reported again.
                            KarmaSDK.getInstance().getPayTransIdMap().put(userOrder.getTransId(), true);
                            // The request body is a JSON array holding one object with the
                            // signature and the encrypted data, sent as a single form parameter.
                            JSONObject jsonObject = new JSONObject();
                            JSONArray array = new JSONArray();
                            jsonObject.putOpt(StringTables.strings[57], sign);
                            jsonObject.putOpt(StringTables.strings[46], encryptedData);
                            array.put(jsonObject);
                            HashMap<String, String> args = new HashMap<String, String>();
                            args.put(StringTables.strings[44], array.toString());
                            KarmaLog.logMessage("GooglePlayActivity -- ", "开始上报订单");
                            String url = GameHelp.getUserUrl() + StringTables.interfaces[14];
                            JSONObject jsonObject2 = ConnectionNet.postForm(url, args, KarmaSDK.getInstance().getContext());
                            if (jsonObject2.optInt(StringTables.strings[26]) == 200) {
                                String sdkInfos = jsonObject2.optString(StringTables.strings[27]);
                                KarmaLog.logMessage("GooglePlayActivity -- -支付上报结果：", sdkInfos);

                                try {
                                    // 在这里解析sdkInfos获取上报结果
                                    JSONObject jsonObject1 = new JSONObject(sdkInfos);
                                    int code = jsonObject1.optInt(StringTables.strings[54]);// 业务返回码
                                    int sdkCode = jsonObject1.optInt(StringTables.strings[74]);
                                    // Either the business code or the sdk code being 200 counts as
                                    // success; when both are missing they read as 0 and the report
                                    // counts as failed.
                                    if (code == 200 || sdkCode == 200) {
                                        // isFirstCharge defaults to false and is only logged.
                                        boolean isFirstCharge = jsonObject1.optBoolean("isFirstCharge", false);
                                        KarmaLog.logMessage("GooglePlayActivity -- ", "删除google订单" + userOrder.getTransId() + ",是否首充"
                                                + isFirstCharge);
                                        KarmaSDK.getInstance().getDatabase(KarmaSDK.getInstance().getContext()).deleteRows(StringTables.strings[95], userOrder.getTransId());
                                        // The sdk order is marked uploaded by sdkId, separately
                                        // from the transId record above.
                                        KarmaSDK.getInstance().getDatabase(KarmaSDK.getInstance().getContext()).markOrderUploaded(userOrder.getSdkId());
                                    } else {
                                        // 上报失败，更新订单状态
                                        KarmaSDK.getInstance().getDatabase(KarmaSDK.getInstance().getContext()).updateTable(StringTables.strings[95], userOrder.getTransId(),"");
                                    }
                                } catch (JSONException e1) {
                                    // Data that cannot be parsed is handled like a rejected
                                    // report: the row stays and its status is updated with an
                                    // empty value.
                                    KarmaSDK.getInstance().getDatabase(KarmaSDK.getInstance().getContext()).updateTable(StringTables.strings[95], userOrder.getTransId(),"");
                                    e1.printStackTrace();
                                }
                            } else {
                                // An outer code other than 200 also keeps the stored row and
                                // updates its status with an empty value.
                                KarmaSDK.getInstance().getDatabase(KarmaSDK.getInstance().getContext()).updateTable(StringTables.strings[95], userOrder.getTransId(),"");
                            }
                        } else {
                            // An empty transaction ID skips the report entirely, with no database
                            // write and no map entry.
                            System.out.println("GooglePlayActivity -- Acmeplay空订单，忽略上报");
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        }.start();
    }

}
