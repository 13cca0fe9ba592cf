/*
 * Progress dialog whose content view is a layout inflated through the shared ResourceLookup, which
 * the constructor fetches so it is ready when onCreate sets the content.
 */
package com.jaltevia.user.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import com.jaltevia.core.ResourceLookup;
import com.jaltevia.core.StringTables;

public class LoadingDialog extends ProgressDialog {
    private ResourceLookup resources;
    public LoadingDialog(Context context) {
        super(context);
        resources = ResourceLookup.getInstance(context);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(resources.inflateLayout(StringTables.strings[168]));
    }

}
