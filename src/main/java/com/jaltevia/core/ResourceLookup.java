/*
 * Looks up resource ids by name in the app's own package through Resources.getIdentifier, taking
 * the type names from the string table, and inflates layouts or reads strings by name. The single
 * lazily made instance keeps the first Context it was given, and later arguments are ignored.
 */
package com.jaltevia.core;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;

/**
 * ResourceLookup
 *
 * 通过资源名称，获取资源Id
 */

public class ResourceLookup {

    private static ResourceLookup instance = null;
    private Resources resources;
    private String packageName;
    private Context context;

    public static ResourceLookup getInstance(Context context) {
        if (instance == null) {
            instance = new ResourceLookup(context);
        }
        return instance;
    }

    private ResourceLookup(Context context) {
        this.resources = context.getResources();
        this.packageName = context.getPackageName();
        this.context = context;
    }

    /**
     * getIdentifier returns 0 when no resource of that type and name exists.
     */
    public int getResourceId(String name) {
        return resources.getIdentifier(name, StringTables.strings[167], packageName);
    }

    public int getLayoutId(String layoutName) {
        return resources.getIdentifier(layoutName, StringTables.strings[198], packageName);
    }

    public View inflateLayout(String layout) {
        LayoutInflater layoutInflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        return layoutInflater.inflate(resources.getLayout(this.getLayoutId(layout)), null);
    }

    /**
     * An unknown name yields id 0, for which Resources.getString throws NotFoundException.
     */
    public String getString(String stringName) {
        int id = getStringId(stringName);
        return resources.getString(id);
    }

    public int getStringId(String stringName) {
        return resources.getIdentifier(stringName, StringTables.strings[174], packageName);
    }
}
