package com.dratelin.model.stats;

/**
 * The user that tracking events are sent for: the identity provider, the user name there and
 * the audience. DEFAULT is the anonymous user.
 */
public class TrackingUser {

    /** Roles of the API, serialized by name; this app sets none. */
    public enum Role {
    }

    public static final TrackingUser DEFAULT = new Builder().build();

    private final String provider;
    private final String username;
    private final TrackingAudience audience;

    private TrackingUser(Builder builder) {
        provider = builder.provider;
        username = builder.username;
        audience = builder.audience;
    }

    public static class Builder {
        private String provider;
        private String username;
        private TrackingAudience audience;

        public Builder provider(String provider) {
            this.provider = provider;
            return this;
        }

        public Builder username(String username) {
            this.username = username;
            return this;
        }

        public Builder audience(TrackingAudience audience) {
            this.audience = audience;
            return this;
        }

        public TrackingUser build() {
            return new TrackingUser(this);
        }
    }
}
