package com.jaltevia.core;

import android.content.Context;

/**
 * The Java side of the native library karmagame-sdk (loaded by GameApplication): the string and
 * interface tables, the keys and the client credentials all come from it.
 */
public class JniInterface {
    private static final JniInterface instance = new JniInterface();

    public static JniInterface getInstance() {
        return instance;
    }

    private JniInterface() {
    }

    public native void hisoka(Context context);

    public native boolean init();

    public native int getFinalStringCount();

    public native int getInterfaceCount();

    public native String getFinalString(int index);

    public native String getInterfaces(int index);

    public native String getHeroName(String seed);

    public native String getCep();

    public native String getCdp();

    public native String getCId();

    public native String getCSt();
}
