// Stand-in for Helpshift's ApiConfig: how a support screen is shown.
package com.helpshift.support;

import java.util.Map;

public final class ApiConfig {
    private ApiConfig() {
    }

    /**
     * Setters here drop their arguments; Helpshift's builder keeps them.
     */
    public static final class Builder {
        public Builder setEnableContactUs(Support.EnableContactUs enableContactUs) {
            return this;
        }

        public Builder setCustomMetadata(Metadata metadata) {
            return this;
        }

        public Builder setShowConversationInfoScreen(boolean show) {
            return this;
        }

        public Builder setCustomIssueFields(Map<String, String[]> customIssueFields) {
            return this;
        }

        public ApiConfig build() {
            return new ApiConfig();
        }
    }
}
