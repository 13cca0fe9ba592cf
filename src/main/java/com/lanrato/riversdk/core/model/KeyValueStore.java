/*
 * A contract for storing and reading named int, long, String and boolean values against a Context,
 * with each read taking a fallback value, plus a bulk save of a Bundle.
 */
package com.lanrato.riversdk.core.model;

import android.content.Context;
import android.os.Bundle;

public interface KeyValueStore {

    int readInt(Context context, String name, int defaultValue);

    long readLong(Context context, String name, long defaultValue);

    void saveBundle(Context context, Bundle bundle);

    void saveString(Context context, String name, String value);

    void saveBoolean(Context context, String name, boolean value);

    String readString(Context context, String name, String defaultValue);

    void saveInt(Context context, String name, int value);

    void saveLong(Context context, String name, long value);

    boolean readBoolean(Context context, String name, boolean value);
}
