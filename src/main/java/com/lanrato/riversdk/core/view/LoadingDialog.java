package com.lanrato.riversdk.core.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

import com.lanrato.riversdk.common.utils.TimeUtils;

/**
 * A spinner over the Activity while a request runs; the back key does not close it.
 */
public class LoadingDialog extends Dialog {
    private final Activity activity;

    public LoadingDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(activity));
        setCancelable(false);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Shows the dialog unless it is already showing or its Activity is going away.
     */
    public void showLoading() {
        if (!isShowing() && TimeUtils.isActivityValid(activity)) {
            show();
        }
    }
}
