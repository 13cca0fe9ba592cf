// Stand-in for Helpshift's InstallConfig: install settings (in-app notifications on or off).
package com.helpshift;

public final class InstallConfig {
    private InstallConfig() {
    }

    public static final class Builder {
        public Builder setEnableInAppNotification(boolean enable) {
            return this;
        }

        public InstallConfig build() {
            return new InstallConfig();
        }
    }
}
