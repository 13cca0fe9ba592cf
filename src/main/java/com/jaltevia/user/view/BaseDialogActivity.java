/*
 * Activity base class that owns one loading dialog, created on the first show and reused
 * afterwards, and dismisses it when the activity is destroyed.
 */
package com.jaltevia.user.view;

import android.annotation.TargetApi;
import android.app.Activity;

import com.jaltevia.core.KarmaLog;
import com.jaltevia.user.dialog.LoadingDialog;
import com.jaltevia.user.login.OrderUtils;

public class BaseDialogActivity extends Activity {
    private LoadingDialog loadingDialog=null;

    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = OrderUtils.showNonCancelableDialog(new LoadingDialog(this));
        } else {
            System.out.println("不为空");
            loadingDialog.show();
        }
    }

    /**
     * Exceptions from dismiss are logged, not thrown.
     */
    public void dismissLoading() {
        try {
            if (null != loadingDialog && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            KarmaLog.logException(e.toString());
        }
    }
    /**
     * isDestroyed needs API level 17. The checks keep finish from being called on an activity that
     * is already finishing or destroyed.
     */
    @TargetApi(17)
    public void finishSafely() {
        if (!isFinishing() && !isDestroyed()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        KarmaLog.logMessage("BaseKarmaActivity", "-释放onDestroy");
        dismissLoading();
    }

}
