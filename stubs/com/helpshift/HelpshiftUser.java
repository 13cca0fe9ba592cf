// Stand-in for Helpshift's HelpshiftUser: a user by identifier and email.
package com.helpshift;

public final class HelpshiftUser {
    private final String identifier;
    private final String email;

    private HelpshiftUser(String identifier, String email) {
        this.identifier = identifier;
        this.email = email;
    }

    @Override
    public String toString() {
        return "HelpshiftUser " + identifier + " " + email;
    }

    public static final class Builder {
        private final String identifier;
        private final String email;

        public Builder(String identifier, String email) {
            this.identifier = identifier;
            this.email = email;
        }

        public HelpshiftUser build() {
            return new HelpshiftUser(identifier, email);
        }
    }
}
