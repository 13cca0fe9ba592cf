// Stand-in for Helpshift's Core. There is no Helpshift service here: install checks that Core.init
// came first and that the api key, domain and app id are given, else it throws InstallException.
package com.helpshift;

import android.app.Application;
import android.text.TextUtils;

import com.helpshift.exceptions.InstallException;
import com.helpshift.support.Support;

public final class Core {
    private static Support provider;
    private static boolean installed;

    private Core() {
    }

    public static synchronized void init(Support support) {
        provider = support;
    }

    public static synchronized void install(Application application, String apiKey, String domain, String appId,
                                            InstallConfig config) throws InstallException {
        if (provider == null) {
            throw new InstallException("Core.init was not called");
        }
        if (TextUtils.isEmpty(apiKey) || TextUtils.isEmpty(domain) || TextUtils.isEmpty(appId)) {
            throw new InstallException("api key, domain and app id are needed");
        }
        installed = true;
    }

    public static synchronized boolean isInstalled() {
        return installed;
    }

    public static void login(HelpshiftUser helpshiftUser) {
        // no service here to log the user in to
    }
}
