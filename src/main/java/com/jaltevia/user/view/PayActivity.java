/*
 * Pass-through activity that launches the one configured payment activity for an order, or reports
 * a failure when that cannot be done. onCreate reads the order from the intent, registers with
 * UserManager, and builds a list of class names from the pay sets JSON. Exactly one entry starts
 * the payment, and any other count reports failure code 33. Failures are sent both as a pay funnel
 * event built by reportFailure and through UserManager.notifyPayFail.
 */
package com.jaltevia.user.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.gson.Gson;
import com.jaltevia.bean.PayEventBean;
import com.jaltevia.bean.UserOrder;
import com.jaltevia.core.GameHelp;
import com.jaltevia.core.GameUtils;
import com.jaltevia.core.JsonKeySorter;
import com.jaltevia.core.KarmaLog;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.StringTables;
import com.jaltevia.user.dialog.LoadingDialog;
import com.jaltevia.user.login.OrderUtils;
import com.jaltevia.user.manager.UserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayActivity extends Activity {

    private long lastClickTime;
    private List<HashMap<String, Object>> adapterList;

    private LoadingDialog progressDialog;

    private LoadingDialog loadingDialog;
    private UserOrder order;
    private boolean paymentStarted = false;
    private boolean payLaunched = false; // Pay activity是否已经启动

    /**
     * Each pay set contributes only its class name entry. If parsing fails partway, the entries
     * read so far are returned, so a malformed list can still yield zero or one entry.
     */
    public List<HashMap<String, Object>> getAdapaterList(Context context) {
        List<HashMap<String, Object>> adapterList = new ArrayList<HashMap<String, Object>>();
        try {
            String payData = GameHelp.getPaySets();
            JSONArray paySets = new JSONArray(payData);
            for (int i = 0; i < paySets.length(); i++) {
                JSONObject json = paySets.getJSONObject(i);
                HashMap<String, Object> item = new HashMap<String, Object>();
                item.put(StringTables.strings[169], json.getString(StringTables.strings[169]));
                adapterList.add(item);
            }
        } catch (Exception ex) {
            KarmaLog.logException("PayActivity-getAdapaterList:" + ex.toString());
        }
        return adapterList;
    }

    /**
     * Clicks within 1000 ms of the last accepted one are rejected without moving the window. With
     * lastClickTime at 5000, a click at 5600 returns true, and a click at 6100 returns false and
     * sets lastClickTime to 6100.
     */
    public synchronized boolean isFastClick() {
        long time = GameHelp.getCurrentTimeMillisLong();
        if (time - lastClickTime < 1000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // 获取订单信息
            order = (UserOrder) this.getIntent().getSerializableExtra(StringTables.strings[70]);
            UserManager m = UserManager.getInstance();
            m.addActivity(this);
            // 获取支付列表适配器
            adapterList = getAdapaterList(this.getApplicationContext());
            if (adapterList.size() == 1) { // 1、有且只有1条渠道--直接拉起
                pay(0);
            } else { //2、超过1条或者没有配置平台
                reportFailure("33", "Not Found A Pay Set");
                UserManager.getInstance().notifyPayFail();
            }
        } catch (Exception e) {
            // Any exception during setup, including a failed cast of the extra, reports code 32
            // with the exception text passed through JsonKeySorter.stripSpecialChars.
            reportFailure("32", JsonKeySorter.stripSpecialChars(e.toString()));
            UserManager.getInstance().notifyPayFail();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Empty override, so the back button does nothing while this activity is shown.
     */
    @Override
    public void onBackPressed() {
    }


    /**
     * No event is sent without an order or a pay ID. A missing transaction ID falls back to the
     * same table string used for the third-party ID, and the retry count is always "0".
     */
    private void reportFailure(String failCode, String failMsg) {
        if(order==null){
            return;
        }
        String payId = order.getPayId();
        if(payId==null){
            return;
        }
        String transId = order.getTransId();
        if(transId==null){
            transId = StringTables.strings[101];
        }
        PayEventBean data = new PayEventBean(payId);
        data.setPayStatus(StringTables.strings[17]);
        data.setFailCode(failCode);
        data.setFailReason(failMsg);
        data.setPlatformTransid(transId);
        data.setThirdTransid(StringTables.strings[101]);
        data.setStep(StringTables.strings[320]);
        data.setProductSn(OrderUtils.getProductSnByMarkMsg(order));
        data.setIap(order.getProductId());
        data.setRetryTimes("0");
        Gson gson = new Gson();
        String payEventMsg = gson.toJson(data);
        GameUtils.reportPayEvent(KarmaSDK.getInstance().getContext(), "sdk_pay_handleCallback", "330004", "SdkPayFunnel", payEventMsg);
    }

    /**
     * An out-of-range position throws, and the catch reports code 32 and notifies failure;
     * payLaunched is set only when openActivity returns normally.
     */
    public void pay(int position) {
        try {
            if (adapterList.size() > 0) {
                String className = String.valueOf(adapterList.get(position).get(StringTables.strings[169]));
                OrderUtils.openActivity(this, Class.forName(className), null, null, order);

                payLaunched = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            KarmaLog.logException("PayActivity-pay()" + ex.toString());
            reportFailure("32", JsonKeySorter.stripSpecialChars(ex.toString()));
            UserManager.getInstance().notifyPayFail();
        }
    }


}
