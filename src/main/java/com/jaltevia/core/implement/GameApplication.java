/*
 * Starts the SDK only in the app's main process, which it recognizes by comparing the process name
 * read from /proc with the package name. Setup runs in a fixed order: native library load at class
 * init, the JniInterface call, loading the string table that later steps index into, settling a
 * launch id, loading properties, then initApplication. The launch id comes from shared preferences
 * if it was stored earlier. Otherwise a background thread stores the advertising id or, if that
 * fails, a prefix plus a random UUID. initGameApplication repeats this sequence for hosts that do
 * not use this class as their Application.
 */
package com.jaltevia.core.implement;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.jaltevia.core.GameHelp;
import com.jaltevia.core.GameUtils;
import com.jaltevia.core.JniInterface;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.StringTables;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.UUID;

public class GameApplication extends MultiDexApplication {

    static {
        // Runs once per process when the class is initialized, before attachBaseContext, in every
        // process, main or not.
        System.loadLibrary("karmagame-sdk");
    }

    /**
     * Set in attachBaseContext and reused by onCreate for the main-process check.
     */
    private String packageName = null;
    private String processName = "";

    @Override
    protected void attachBaseContext(Context base) {
        packageName = base.getPackageName();
        processName = getProcessName();
        // MultiDex.install(base) is called before the base context is attached, in every process.
        MultiDex.install(base);
        super.attachBaseContext(base);
        // If the process name cannot be read, this returns here. The same is true in any process
        // other than the main one, so no SDK setup runs there.
        if (TextUtils.isEmpty(processName)) {
            return;
        }
        if (processName.equals(packageName)) {
            System.out.println("Playkit Application\u7ebf\u7a0b\uff1a" + Thread.currentThread().getId());

            try {
                KarmaSDK.getInstance().initSmallLanguageNumber();
                JniInterface.getInstance().hisoka(this);
                // Must come before every StringTables.strings read below; strings[33] names the
                // preference entry that holds the launch id.
                StringTables.loadTables();
                String key = StringTables.strings[33];
                // An id already settled in this process is kept. Otherwise a stored id is restored
                // on this thread, and only when none is stored does the background lookup start.
                if (!KarmaSDK.getInstance().getLaunchBean().getIsLaunchFinish()) {
                    String launchId = GameUtils.getDefaultPref(this, key);
                    if (!TextUtils.isEmpty(launchId)) {
                        KarmaSDK.getInstance().getLaunchBean().setLaunchId(launchId);
                        KarmaSDK.getInstance().getLaunchBean().setLaunchFinish(true);
                    } else {
                        // 优先使用广告ID，失败时拼接新的UUID值
                        new Thread() {
                            @Override
                            public void run() {
                                boolean needReplaceNewId = false;
                                // Built before the lookup so the finally block can use it: a
                                // string-table prefix followed by a random UUID.
                                String needReplaceLaunchId = StringTables.strings[34] + UUID.randomUUID().toString();
                                try {
                                    // getAdvertisingIdInfo blocks and throws IllegalStateException
                                    // if called on the main thread, which is why it runs on a
                                    // separate thread.
                                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(base);
                                    String adId = adInfo.getId();
                                    // The preference goes in as one array element joining key,
                                    // strings[4] and the id.
                                    GameUtils.putDefaultPrefs(GameApplication.this, new String[]{key + StringTables.strings[4] + adId});
                                    KarmaSDK.getInstance().getLaunchBean().setLaunchId(adInfo.getId());
                                    KarmaSDK.getInstance().getLaunchBean().setLaunchFinish(true);
                                } catch (IllegalStateException e) {
                                    needReplaceNewId = true;
                                } catch (GooglePlayServicesRepairableException e) {
                                    needReplaceNewId = true;
                                } catch (IOException e) {
                                    needReplaceNewId = true;
                                } catch (GooglePlayServicesNotAvailableException e) {
                                    needReplaceNewId = true;
                                } catch (Exception e) {
                                    needReplaceNewId = true;
                                } catch (Throwable e) {
                                    // Errors also mark the fallback, which finally stores before
                                    // the error is rethrown and ends the thread.
                                    needReplaceNewId = true;
                                    throw e;
                                } finally {

                                    // The fallback is stored only when the lookup failed and no id
                                    // was settled in the meantime, so a found advertising id is
                                    // never replaced.
                                    if (needReplaceNewId && !KarmaSDK.getInstance().getLaunchBean().getIsLaunchFinish()) {
                                        GameUtils.putDefaultPrefs(GameApplication.this, new String[]{key + StringTables.strings[4] + needReplaceLaunchId});
                                        KarmaSDK.getInstance().getLaunchBean().setLaunchId(needReplaceLaunchId);
                                        KarmaSDK.getInstance().getLaunchBean().setLaunchFinish(true);
                                    }
                                }
                            }
                        }.start();
                    }
                }
                // Runs right after the thread starts, without waiting, so the launch id may still
                // be unset during the rest of setup.
                GameHelp.loadProperties(base);
            } catch (Exception e) {
                // Any setup exception is printed and swallowed, and the app keeps starting with
                // the SDK partly set up.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate() {
        // Reads the process name again rather than relying on the value from attachBaseContext.
        processName = getProcessName();
        if (TextUtils.isEmpty(processName)) {
            return;
        }
        if (processName.equals(packageName)) {
            // super.onCreate runs only in the main process; other processes skip it as well as the
            // SDK.
            super.onCreate();
            System.out.println("Playkit PlayApplication oncreate call");
            // Runs after the attachBaseContext setup, so the string tables and properties are
            // normally loaded by now, but it is called even if that setup threw.
            KarmaSDK.getInstance().initApplication(getApplicationContext(), this);
        }
    }


    /**
     * This is for host applications that do not extend this class. It repeats the
     * attachBaseContext setup, but it does not call MultiDex.install or attach a context. It also calls
     * initApplication itself, which onCreate does otherwise.
     */
    public static void initGameApplication(Application application) {
        String packageName = application.getPackageName();
        String processName = getProcessName();
        if (TextUtils.isEmpty(processName)) {
            return;
        }
        // Uses the caller's Application wherever the subclass path uses this or base.
        if (processName.equals(packageName)) {
            System.out.println("Playkit Application\u7ebf\u7a0b\uff1a" + Thread.currentThread().getId());

            try {
                KarmaSDK.getInstance().initSmallLanguageNumber();
                JniInterface.getInstance().hisoka(application);
                StringTables.loadTables();
                String key = StringTables.strings[33];
                if (!KarmaSDK.getInstance().getLaunchBean().getIsLaunchFinish()) {
                    String launchId = GameUtils.getDefaultPref(application, key);
                    if (!TextUtils.isEmpty(launchId)) {
                        KarmaSDK.getInstance().getLaunchBean().setLaunchId(launchId);
                        KarmaSDK.getInstance().getLaunchBean().setLaunchFinish(true);
                    } else {
                        // 优先使用广告ID，失败时拼接新的UUID值
                        new Thread() {
                            @Override
                            public void run() {
                                boolean needReplaceNewId = false;
                                String needReplaceLaunchId = StringTables.strings[34] + UUID.randomUUID().toString();
                                try {
                                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(application);
                                    String adId = adInfo.getId();
                                    GameUtils.putDefaultPrefs(application, new String[]{key + StringTables.strings[4] + adId});
                                    KarmaSDK.getInstance().getLaunchBean().setLaunchId(adInfo.getId());
                                    KarmaSDK.getInstance().getLaunchBean().setLaunchFinish(true);
                                } catch (IllegalStateException e) {
                                    needReplaceNewId = true;
                                } catch (GooglePlayServicesRepairableException e) {
                                    needReplaceNewId = true;
                                } catch (IOException e) {
                                    needReplaceNewId = true;
                                } catch (GooglePlayServicesNotAvailableException e) {
                                    needReplaceNewId = true;
                                } catch (Exception e) {
                                    needReplaceNewId = true;
                                } catch (Throwable e) {
                                    needReplaceNewId = true;
                                    throw e;
                                } finally {

                                    if (needReplaceNewId && !KarmaSDK.getInstance().getLaunchBean().getIsLaunchFinish()) {
                                        GameUtils.putDefaultPrefs(application, new String[]{key + StringTables.strings[4] + needReplaceLaunchId});
                                        KarmaSDK.getInstance().getLaunchBean().setLaunchId(needReplaceLaunchId);
                                        KarmaSDK.getInstance().getLaunchBean().setLaunchFinish(true);
                                    }
                                }
                            }
                        }.start();
                    }
                }
                GameHelp.loadProperties(application);
                // Sits inside the try, so any earlier setup failure skips it, unlike onCreate in
                // the subclass path.
                KarmaSDK.getInstance().initApplication(application.getApplicationContext(),application);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 获取进程名称
     */
    public static String getProcessName() {
        try {
            // Reads the first line of /proc/<pid>/cmdline, which is the package name for the main
            // process or the package name plus a suffix such as :remote for others.
            File file = new File("/proc/" + android.os.Process.myPid() + "/" + "cmdline");
            BufferedReader reader = new BufferedReader(new FileReader(file));
            // cmdline ends in NUL bytes rather than a newline, and trim removes them because they
            // are at or below the space character.
            String processName = reader.readLine().trim();
            reader.close();
            return processName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any failure ends here, including an empty file that makes readLine return null, and
        // callers treat the empty name as a reason to skip setup.
        return "";
    }
}
