package com.dratelin.model.stats;

import java.util.HashSet;
import java.util.Set;

/**
 * What is known of the user's audience: the tags of the user's interests.
 */
public class TrackingAudience {

    /** Demographic values of the API, serialized by name; this app sets none. */
    public enum Ethnicity {
    }

    public enum MaritalStatus {
    }

    public enum Education {
    }

    public enum Gender {
    }

    private final Set<String> tags;

    private TrackingAudience(Builder builder) {
        tags = builder.tags;
    }

    public static class Builder {
        private Set<String> tags = new HashSet<>();

        public Builder tags(Set<String> tags) {
            this.tags = new HashSet<>(tags);
            return this;
        }

        public TrackingAudience build() {
            return new TrackingAudience(this);
        }
    }
}
